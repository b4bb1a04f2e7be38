// Example caller with a plain stand-in for the Play Store's referrer service.
package com.lansario.azedeemHelper;

import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerExample {
    /**
     * Registers a package under the component's package name, adds the referrer service with its
     * bind action, and makes any bind to that component receive a binder that answers every
     * request with the given referrer. The tests call it before startConnection so that the
     * helper's bind finds the service.
     */
    static void installPlayStore(String referrer) {
        ComponentName service = new ComponentName("com.android.vending",
                "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = service.getPackageName();
        playStore.setLongVersionCode(80837300);
        var packageManager = shadowOf(getApplication().getPackageManager());
        packageManager.installPackage(playStore);
        packageManager.addServiceIfNotPresent(service);
        // The intent filter lets an intent with this action resolve to the service in the shadow
        // package manager.
        packageManager.addIntentFilterForService(service,
                new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        shadowOf(getApplication()).setComponentNameAndServiceForBindService(
                service, new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle c(Bundle request) {
                Bundle answer = new Bundle();
                answer.putString("install_referrer", referrer);
                return answer;
            }
        });
    }

    @Test
    public void run() throws Exception {
        // Run with, for example, -Dreferrer=gclid=abc123; when the property is not set, nothing is
        // registered.
        String referrer = System.getProperty("referrer");
        if (referrer != null) {
            installPlayStore(referrer);
        }
        InstallReferrerHelper helper = new InstallReferrerHelper();
        helper.startConnection(getApplication());
        // The service connection callback runs only when the main looper is idled, so the state
        // and referrer are read after it.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("state " + helper.getState() + ", referrer " + helper.getInstallReferrer());
        helper.endConnection();
    }
}
