package co.evrato.mercury.tools;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

import co.evrato.mercury.MLog;

/**
 * Keeps one map of strings in a file of the app's files directory, for SecureFileTools.
 */
public class FileTools {

    private static final String logTag = "FileTools";
    private static final String FILE_NAME = "mercury_file_tools.dat";

    private static Context appContext;

    public static void setAppContext(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Returns the stored map, or an empty one when there is no file or it can't be read.
     */
    @SuppressWarnings("unchecked")
    public static HashMap<String, String> read() {
        File file = getFile();
        if (file.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                return (HashMap<String, String>) in.readObject();
            } catch (Exception e) {
                MLog.e(logTag, "read failed: " + e);
            }
        }
        return new HashMap<>();
    }

    public static void write(Map<String, String> data) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(getFile()))) {
            out.writeObject(data);
        } catch (Exception e) {
            MLog.e(logTag, "write failed: " + e);
        }
    }

    private static File getFile() {
        return new File(appContext.getFilesDir(), FILE_NAME);
    }
}
