package co.evrato.mercury.tools;

import android.text.TextUtils;

import com.tozny.crypto.android.AesCbcWithIntegrity;

import co.evrato.mercury.MLog;

/**
 * Encrypts the values that SecurePrefsTools stores, with keys made on first use and kept in the
 * preferences. A value that can't be decrypted reads as an empty string.
 */
public class EncryptionTools {

    private static final String logTag = "EncryptionTools";
    private static final String KEY_SECRET_KEYS = "key_secret_keys";

    public static String encrypt(String value) {
        try {
            return AesCbcWithIntegrity.encrypt(value, getSecretKeys()).toString();
        } catch (Exception e) {
            MLog.d(logTag, "encrypt failed: " + e);
            return "";
        }
    }

    public static String decrypt(String value) {
        try {
            return AesCbcWithIntegrity.decryptString(new AesCbcWithIntegrity.CipherTextIvMac(value), getSecretKeys());
        } catch (Exception e) {
            MLog.d(logTag, "decrypt failed: " + e);
            return "";
        }
    }

    private static AesCbcWithIntegrity.SecretKeys getSecretKeys() throws Exception {
        String keys = PrefsTools.readString(KEY_SECRET_KEYS);
        if (TextUtils.isEmpty(keys)) {
            AesCbcWithIntegrity.SecretKeys secretKeys = AesCbcWithIntegrity.generateKey();
            PrefsTools.writeString(KEY_SECRET_KEYS, secretKeys.toString());
            return secretKeys;
        }
        return AesCbcWithIntegrity.keys(keys);
    }
}
