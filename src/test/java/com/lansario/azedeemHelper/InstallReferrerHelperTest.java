/*
 * Robolectric tests that drive InstallReferrerHelper through the fake service from
 * InstallReferrerExample, checking the number getState returns at each step. One test connects and
 * reads the referrer, one starts with nothing registered, and one covers a lost service and a
 * refused bind.
 */
package com.lansario.azedeemHelper;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerHelperTest {
    private final InstallReferrerHelper helper = new InstallReferrerHelper();

    @Test
    public void connectsReadsTheReferrerAndEnds() throws Exception {
        InstallReferrerExample.installPlayStore("gclid=abc123");
        helper.startConnection(getApplication());
        // State is 1 here because the bind result has not yet been delivered on the main looper.
        assertEquals(1, helper.getState());
        shadowOf(getMainLooper()).idle();
        assertEquals(2, helper.getState());
        assertEquals("gclid=abc123", helper.getInstallReferrer());
        helper.endConnection();
        // endConnection unbinds exactly one connection. A helper that has ended cannot be started
        // again, so the second call throws.
        assertEquals(1, shadowOf(getApplication()).getUnboundServiceConnections().size());
        assertThrows(Exception.class, () -> helper.startConnection(getApplication()));
    }

    @Test
    public void unsupportedConnectsWithAnEmptyReferrer() throws Exception {
        // With no service registered, the state is 2 and the referrer is "" at once, with no
        // looper idling.
        helper.startConnection(getApplication());
        assertEquals(2, helper.getState());
        assertEquals("", helper.getInstallReferrer());
    }

    @Test
    public void lostServiceAndRefusedBindingReportFailed() throws Exception {
        InstallReferrerExample.installPlayStore("");
        helper.startConnection(getApplication());
        shadowOf(getMainLooper()).idle();
        // Calls onServiceDisconnected on the first bound connection, which acts as if the service
        // was lost after connecting.
        shadowOf(getApplication()).getBoundServiceConnections().get(0).onServiceDisconnected(null);
        assertEquals(3, helper.getState());
        InstallReferrerHelper refused = new InstallReferrerHelper();
        // The SecurityException from bindService does not escape startConnection. The helper
        // reports state 3 instead.
        shadowOf(getApplication()).setThrowInBindService(new SecurityException());
        refused.startConnection(getApplication());
        assertEquals(3, refused.getState());
    }
}
