/* Stand-in for Fotoapparat 1.x's Loggers (see io.fotoapparat.Fotoapparat). */
package io.fotoapparat.log;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class Loggers {

    public static Logger loggers(final Logger... loggers) {
        return message -> {
            for (Logger logger : loggers) logger.log(message);
        };
    }

    public static Logger logcat() {
        return message -> Log.d("Fotoapparat", message);
    }

    /** Appends to fotoapparat.txt in the app's external files directory. */
    public static Logger fileLogger(Context context) {
        final File file = new File(context.getExternalFilesDir(null), "fotoapparat.txt");
        return message -> {
            try (FileWriter writer = new FileWriter(file, true)) {
                writer.write(message + "\n");
            } catch (IOException e) {
                Log.w("Fotoapparat", "file logger", e);
            }
        };
    }
}
