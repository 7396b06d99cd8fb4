/*
 * Reads a stream fully into memory through an 8 KB buffer and decodes the bytes as UTF-8 only at
 * the end, so multi-byte characters split across reads stay intact.
 */
package co.evrato.mercury.tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamTools {

    private StreamTools() {
    }

    /**
     * Reads the whole stream as UTF-8 text and closes it.
     */
    public static String readTextStream(InputStream inputStream) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = inputStream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            inputStream.close();
        }
    }
}
