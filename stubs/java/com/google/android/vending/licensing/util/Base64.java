// Stand-in for Google Play licensing's Base64 (LVL; not served): standard alphabet, padded, no
// line breaks.
package com.google.android.vending.licensing.util;

public class Base64 {

    public static String encode(byte[] source) {
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }
}
