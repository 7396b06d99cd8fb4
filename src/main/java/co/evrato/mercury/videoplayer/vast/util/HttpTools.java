package co.evrato.mercury.videoplayer.vast.util;

import co.evrato.mercury.MLog;

/**
 * HTTP for VAST, over the helper library's HttpTools: tracking pings sent in the background, and
 * documents fetched in the caller's thread.
 */
public class HttpTools {

    private static final String TAG = HttpTools.class.getSimpleName();

    /**
     * Sends a GET to a tracking url on a thread of its own; the answer is dropped.
     */
    public static void httpGetURL(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MLog.d(TAG, "ping " + url + (httpGetString(url) == null ? " failed" : " sent"));
            }
        }).start();
    }

    /**
     * @return the answer's body, or null when the request fails
     */
    public static String httpGetString(String url) {
        try {
            return co.evrato.mercury.tools.HttpTools.httpGet(url);
        } catch (Exception e) {
            MLog.e(TAG, url + ": " + e);
            return null;
        }
    }
}
