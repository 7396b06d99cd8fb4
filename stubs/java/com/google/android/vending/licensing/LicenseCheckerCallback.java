// Stand-in for Google Play licensing (LVL, a customised fork; not served): the result callback
// of a licence check.
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {

    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
