/*
 * Stateless static helpers: separator constants, string and array utilities, a blocking HTTP GET,
 * and debug text for WebSocket frames and maps of int arrays.
 */
package uk.co.evrato.enmasse.util;

import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Map;

public final class Misc {

    public static final String COLON = ":";
    public static final String SLASH = "/";
    public static final String VERTICAL_SLASH = "|";

    /**
     * A single NUL character.
     */
    public static final String MESSAGES_DIVIDER = Character.toString('\0');

    private Misc() {}

    /**
     * Occurrences are counted from 1. For example, "a:b:c" with ':' and 2 returns 3. An occurrence
     * of 0 or less is decremented past zero and never matches, so the method returns -1, as it
     * does when the string has too few matches.
     */
    public static int nthIndexOf(String string, char chr, int occurrence) {
        for (int i = 0; i < string.length(); i++) {
            if (string.charAt(i) == chr && --occurrence == 0) return i;
        }
        return -1;
    }

    /**
     * Splits an array into chunks of at most chunkSize items.
     *
     * @param source    the array to split
     * @param chunkSize the chunk size
     * @return a bi-dimensional array where each of the 1st dimension items represent a chunk
     */
    public static int[][] chunkArray(int[] source, int chunkSize) {

        // Rounds up so the remainder forms its own chunk. A length of 5 with chunkSize 2 gives 3
        // chunks of 2, 2 and 1; an empty source gives zero chunks.
        int chunks = (int) Math.ceil((double) source.length / (double) chunkSize);
        int[][] ret = new int[chunks][];
        for( int i = 0; i < chunks; i++) {

            int start = i*chunkSize;
            int length = Math.min(source.length-start,chunkSize);

            int[] temp = new int[length];
            System.arraycopy(source,start,temp,0,length);
            ret[i] = temp;
        }
        return ret;
    }

    public static String httpGet(String targetURL, int timeout) throws Exception {

        StringBuilder response = new StringBuilder();

        URLConnection connection = new URL(targetURL).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        // Asks the server for an uncompressed body so the stream can be read directly as text
        // lines.
        connection.setRequestProperty("Accept-Encoding", "identity");

        BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
        try {
            String line;
            while ((line = in.readLine()) != null) {
                // readLine strips line endings and "\n" is added back, so the result always ends
                // in a newline and CRLF endings become LF.
                response.append(line + "\n");
            }
        } finally {
            // The reader is closed whether reading succeeds or fails.
            in.close();
        }
        return response.toString();
    }

    public static boolean isInteger(String str) {
        try {
            // Values outside the int range, and null, both throw NumberFormatException here, so
            // either one yields false.
            Integer.valueOf(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Interleaves keys and values with the separator: keys {1,2}, values {5,7} and "," give
     * "1,5,2,7". values must be at least as long as keys.
     */
    public static String concatWithSeparator(int[] keys, int[] values, String separator) {

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < keys.length; i++) {
            sb.append(keys[i]);
            sb.append(separator);
            sb.append(values[i]);
            if (i != keys.length-1) sb.append(separator);
        }

        return sb.toString();
    }

    public static String getDebugString(WebSocketFrame frame) {

        if (frame instanceof TextWebSocketFrame) {
            return ((TextWebSocketFrame) frame).text();
        } else if (frame instanceof CloseWebSocketFrame) {
            return "CloseFrame code=" + String.valueOf(((CloseWebSocketFrame) frame).statusCode());
        } else {
            return frame.getClass().getSimpleName();
        }
    }

    public static String getDebugString(Map<String, int[]> mapOfArrays) {
        StringBuilder result = new StringBuilder("[");
        for (Map.Entry<String, int[]> entry : mapOfArrays.entrySet()) {
            result.append(entry.getKey() + "=" + Arrays.toString(entry.getValue()) + " ");
        }
        // trim removes the trailing space after the last entry; an empty map gives "[]".
        return result.toString().trim() + "]";
    }
}
