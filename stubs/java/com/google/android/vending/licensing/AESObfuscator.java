// Stand-in for Google Play licensing (LVL; not served): the obfuscator of the stored licence
// answers, keyed by salt, package and device id. Nothing is stored with the stand-in.
package com.google.android.vending.licensing;

public class AESObfuscator {

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
