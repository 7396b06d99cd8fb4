// Stand-in for Google Play licensing (LVL; not served): the policy that keeps the licence
// server's answers, obfuscated, in the app's preferences. The stand-in server always refuses, so
// there is no answer to keep.
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy {

    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
    }
}
