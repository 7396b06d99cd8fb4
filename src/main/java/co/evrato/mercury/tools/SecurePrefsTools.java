/*
 * Encrypts string values with EncryptionTools before storing them through PrefsTools, and decrypts
 * them when they are read. setAppContext only forwards to PrefsTools.
 */
package co.evrato.mercury.tools;

import android.content.Context;
import android.text.TextUtils;

public class SecurePrefsTools {

    public static void setAppContext(Context context) {
        PrefsTools.setAppContext(context);
    }

    public static void writeString(String key, String value) {

        String encryptedValue;
        if (!TextUtils.isEmpty(value)) {
            encryptedValue = EncryptionTools.encrypt(value);

        } else {
            encryptedValue = value;
        }
        PrefsTools.writeString(key, encryptedValue);
    }

    public static String readString(String key) {
        String encryptedValue = PrefsTools.readString(key);

        String value;
        if (!TextUtils.isEmpty(encryptedValue)) {
            value = EncryptionTools.decrypt(encryptedValue);

        } else {
            // A missing key reads as "" from PrefsTools and is returned unchanged, as is a stored
            // empty value.
            value = encryptedValue;
        }
        return value;
    }

}
