package uk.co.evrato.enmasse.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * A class for printing messages to stdout by tag. The following example...
 * <p>
 * <blockquote><pre>
 * ELog.enableTags(new String [] {
 *     Enmasse.TAG,
 *     WebSocketTransport.TAG
 * });
 *
 * ELog.d(WebSocketTransport.TAG, "This is a debug text");
 * </pre></blockquote>
 * <p>
 * ...would produce output like the following, with the time and the tag:
 * <p>
 * <blockquote><pre>
 * 20:15:04 &lt;tag&gt; This is a debug text
 * </pre></blockquote>
 */
public final class ELog {

    private static boolean enabled;
    private static List<String> enabledTags;
    private static Callback callback;

    static {
        enabled = false;
        enabledTags = new ArrayList<>();
    }

    /**
     * SimpleDateFormat is not thread-safe, and this single instance is shared by every caller of
     * d.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");

    private ELog() {}

    public static void registerCallback(Callback callback) {
        ELog.callback = callback;
    }

    /**
     * Messages that reference any tags that are not provided in enabledTags will not be displayed.
     *
     * @param enabledTags the list of tags for which this class
     *                    will display messages
     */
    public static void enableTags(String[] enabledTags) {
        // Once set, enabled is never cleared here; disabling means passing an empty array.
        ELog.enabled = true;
        // Arrays.asList wraps the caller's array, so later changes to that array change the
        // filter.
        ELog.enabledTags = Arrays.asList(enabledTags);
    }

    public static void d(String tag, String message) {
        // Tags are compared with equals, so the string content must match exactly.
        if (enabled && enabledTags.contains(tag)) {
            String msg = dateFormat.format(new Date()) + " " + tag + " " + message;
            if (callback != null) {
                // The callback receives the same formatted text that is printed, time and tag
                // included.
                callback.onLogged(msg);
            }
            System.out.println(msg);
        }
    }

    public interface Callback {
        void onLogged(String message);
    }
}
