// Stand-in for Google Play licensing (LVL, a customised fork with CredentialsCallback; not
// served): the licence server always refuses. checkAccess answers NOT_LICENSED and hands over no
// signed licence data.
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {
    /** LVL's Policy.NOT_LICENSED. */
    private static final int NOT_LICENSED = 0x0231;

    /** Receives the signed licence response and its signature, to pass on to a server. */
    public interface CredentialsCallback {
        void onCredentials(String signedData, String signature);
    }

    private final CredentialsCallback credentialsCallback;

    public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey, CredentialsCallback credentialsCallback) {
        this.credentialsCallback = credentialsCallback;
    }

    public synchronized void checkAccess(LicenseCheckerCallback callback) {
        callback.dontAllow(NOT_LICENSED);
        credentialsCallback.onCredentials(null, null);
    }

    /** Nothing is bound to the licensing service here. */
    public synchronized void onDestroy() {
    }
}
