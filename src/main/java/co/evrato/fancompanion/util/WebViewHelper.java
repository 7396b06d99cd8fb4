package co.evrato.fancompanion.util;

/**
 * The user agent that the app's web pages are opened with: the system's HTTP user agent, or null
 * when the system has none.
 */
public class WebViewHelper {

    public static String getUserAgentIfAvailable() {
        return System.getProperty("http.agent");
    }
}
