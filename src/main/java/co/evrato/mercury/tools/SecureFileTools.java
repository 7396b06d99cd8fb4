/*
 * Stores encrypted string values in a key-value map that FileTools reads and writes. Each write
 * loads the whole map, replaces one entry and saves the whole map back.
 */
package co.evrato.mercury.tools;

import android.content.Context;
import android.text.TextUtils;

import co.evrato.mercury.MLog;

import java.util.Map;

public class SecureFileTools {

    private static final String logTag = "SecureFileTools";

    public static void setAppContext(Context context) {
        FileTools.setAppContext(context);
    }

    public static void writeString(String key, String value) {
        MLog.d(logTag, "writeString key=" + key);

        String encryptedValue;
        // Null and empty values are stored as they are, without encryption.
        if (!TextUtils.isEmpty(value)) {
            encryptedValue = EncryptionTools.encrypt(value);

        } else {
            encryptedValue = value;
        }

        Map data = FileTools.read();
        data.put(key, encryptedValue);
        FileTools.write(data);
    }

    public static String readString(String key) {
        Map data = FileTools.read();
        String value;
        if (data.containsKey(key)) {
            value = (String) data.get(key);
        } else {
            // A missing key returns null; a stored empty value comes back as "".
            value = null;
        }

        if (!TextUtils.isEmpty(value)) {
            value = EncryptionTools.decrypt(value);
        }

        MLog.d(logTag, "readString key=" + key);
        return value;
    }
}
