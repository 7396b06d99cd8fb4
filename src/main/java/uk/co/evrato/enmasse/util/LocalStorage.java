package uk.co.evrato.enmasse.util;

import java.io.File;

import uk.co.evrato.enmasse.core.Enmasse;

/**
 * Stores string values in a file inside the cache directory.
 */
public class LocalStorage {

    public static final String KEY_SESSION_ID = "key_session_id";

    /**
     * The path depends on the Enmasse singleton, so its cache directory must be available before
     * any read or write.
     */
    private static String storageFilePath() {
        return Enmasse.getInstance().getCacheDirPath() + File.separator + "enmasse_storage.ser";
    }

    /**
     * Writes a key-document pair of {@link String} for later retrieval.
     */
    public static void writeString(String key, String value) {
        // Every write reads and rewrites the whole file; concurrent writers can lose each other's
        // updates.
        LRUCache<String, Object> map = FileTools.read(storageFilePath());
        map.put(key, value);
        FileTools.write(storageFilePath(), map);
    }

    /**
     * Retrieves a String value for a given key.
     *
     * @param key the key to look for
     * @return the corresponding value if any or {@code null} otherwise.
     */
    public static String readString(String key) {
        LRUCache<String, Object> map = FileTools.read(storageFilePath());
        Object string = map.get(key);
        // Non-String values stored under the key throw ClassCastException here.
        return string != null ? (String) string : null;
    }
}
