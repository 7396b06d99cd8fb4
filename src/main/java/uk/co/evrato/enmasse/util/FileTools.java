package uk.co.evrato.enmasse.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Reads and writes a serialized {@link LRUCache} in a file.
 */
public final class FileTools {

    private FileTools() {}

    /**
     * Returns the map stored in the file, or a new empty one when the file is missing or
     * unreadable.
     */
    @SuppressWarnings("unchecked")
    public static synchronized <K, V> LRUCache<K, V> read(String path) {
        File file = new File(path);
        if (file.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                return (LRUCache<K, V>) in.readObject();
            } catch (Exception e) {
                ELog.d("FileTools", "failed to read " + path + " " + e.getMessage());
            }
        }
        return new LRUCache<>();
    }

    public static synchronized void write(String path, LRUCache<?, ?> map) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path))) {
            out.writeObject(map);
        } catch (Exception e) {
            ELog.d("FileTools", "failed to write " + path + " " + e.getMessage());
        }
    }
}
