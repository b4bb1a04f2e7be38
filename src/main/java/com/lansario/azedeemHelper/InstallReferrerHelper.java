/*
 * Wraps the install referrer client behind a polled integer state. startConnection builds the
 * client and begins an asynchronous connection, and the listener callbacks below move the state to
 * connected or failed. Callers poll getState before reading the referrer string. A
 * feature-not-supported result still counts as connected, but it makes getInstallReferrer return
 * an empty string. endConnection must follow startConnection.
 */
package com.lansario.azedeemHelper;

import android.content.Context;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

public class InstallReferrerHelper implements InstallReferrerStateListener {
    /**
     * Allowed once per instance. A second call throws even after endConnection, because the client
     * reference is never cleared.
     */
    public void startConnection(Context context) throws Exception {
        if (_referrerClient != null) {
            throw new Exception("Start connection should be called only once.");
        }

        _referrerClient = InstallReferrerClient.newBuilder(context).build();
        // The state stays STARTING until one of the listener callbacks runs.
        _state = INSTALL_REFERRER_CONNECTION_STATE_STARTING;
        _referrerClient.startConnection(this);
    }

    public int getState() {
        return _state;
    }

    public void endConnection() {
        _referrerClient.endConnection();
    }

    /**
     * Meant to be read once getState reports CONNECTED. It returns an empty string when the
     * feature is unsupported or the client gives null details.
     */
    public String getInstallReferrer() throws RemoteException {
        if (!_isSupported) {
            return "";
        }

        ReferrerDetails response = _referrerClient.getInstallReferrer();
        if (response == null) {
            return "";
        }

        return response.getInstallReferrer();
    }


    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        switch (responseCode) {
            case InstallReferrerResponse.OK:
                _state = INSTALL_REFERRER_CONNECTION_STATE_CONNECTED;
                break;

            case InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                // Treated as connected; getInstallReferrer() then returns an empty string.
                _isSupported = false;
                _state = INSTALL_REFERRER_CONNECTION_STATE_CONNECTED;
                break;

            // Any other response code marks the connection failed.
            default:
                _state = INSTALL_REFERRER_CONNECTION_STATE_FAILED;
                break;
        }
    }

    @Override
    public void onInstallReferrerServiceDisconnected() {
        // A later disconnect overrides an earlier CONNECTED state, and nothing here reconnects.
        _state = INSTALL_REFERRER_CONNECTION_STATE_FAILED;
    }


    private InstallReferrerClient _referrerClient;
    /**
     * No method sets CLOSED again, since endConnection leaves the state unchanged.
     */
    private int _state = INSTALL_REFERRER_CONNECTION_STATE_CLOSED;
    private boolean _isSupported = true;

    // Values reported by getState()
    private final static int INSTALL_REFERRER_CONNECTION_STATE_CLOSED = 0;
    private final static int INSTALL_REFERRER_CONNECTION_STATE_STARTING = 1;
    private final static int INSTALL_REFERRER_CONNECTION_STATE_CONNECTED = 2;
    private final static int INSTALL_REFERRER_CONNECTION_STATE_FAILED = 3;
}
