/*
 * Wraps HttpURLConnection for GET requests, JSON POST requests and downloading a file into the app
 * cache. Each request starts in open, which sets 15-second connect and read timeouts, and post
 * builds on open by sending the body. The public methods read the response through StreamTools and
 * disconnect in finally. downloadAndCache does its work on a new thread and hands the result to an
 * Observer.
 */
package co.evrato.mercury.tools;

import android.content.Context;
import android.util.Pair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Observer;

import co.evrato.mercury.MLog;

public class HttpTools {

    private static final String logTag = "HttpTools";
    private static final int TIMEOUT_MILLIS = 15000;

    private HttpTools() {
    }

    /**
     * Returns the response body; a status of 400 or above throws.
     */
    public static String httpGet(String url) throws IOException {
        HttpURLConnection connection = open(url);
        try {
            return StreamTools.readTextStream(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Posts a JSON body and returns the response body; a status of 400 or above throws.
     */
    public static String httpPost(String url, String json) throws IOException {
        HttpURLConnection connection = post(url, json);
        try {
            return StreamTools.readTextStream(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Posts a JSON body and returns the status code with the response body, which for a status of
     * 400 or above is the error body.
     */
    public static Pair<Integer, String> httpPostExtra(String url, String json) throws IOException {
        HttpURLConnection connection = post(url, json);
        try {
            int code = connection.getResponseCode();
            // For an error status getInputStream would throw, so the body comes from
            // getErrorStream instead. That stream is null when the server sent no body, and that
            // case gives an empty string.
            InputStream body = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            return new Pair<>(code, body == null ? "" : StreamTools.readTextStream(body));
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Downloads the file once into the cache directory, named by the URL's hash plus the
     * extension, and reports its path to the observer from a background thread, or null if the
     * download failed.
     */
    public static void downloadAndCache(final Context context, final String url, final String extension, final Observer observer) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = null;
                try {
                    // Hashing the URL gives each URL one stable file name, so a later call for the
                    // same URL finds the file and skips the network.
                    File file = new File(context.getCacheDir(), StringTools.sha1(url) + extension);
                    if (!file.exists()) {
                        // Bytes go to a .part file and are renamed only after the whole body has
                        // arrived, so an interrupted download never leaves a file that the exists
                        // check would take as complete.
                        File part = new File(file.getPath() + ".part");
                        HttpURLConnection connection = open(url);
                        try {
                            InputStream in = connection.getInputStream();
                            OutputStream out = new FileOutputStream(part);
                            try {
                                byte[] buffer = new byte[8192];
                                for (int n; (n = in.read(buffer)) != -1; ) {
                                    out.write(buffer, 0, n);
                                }
                            } finally {
                                out.close();
                                in.close();
                            }
                        } finally {
                            connection.disconnect();
                        }
                        // renameTo reports failure only by returning false, so it is turned into
                        // an exception to reach the catch below with path still null.
                        if (!part.renameTo(file)) {
                            throw new IOException("can't rename " + part);
                        }
                    }
                    path = file.getAbsolutePath();
                } catch (Exception e) {
                    MLog.e(logTag, "downloadAndCache " + url + " failed: " + e);
                }
                // Runs on this worker thread in every case, with null as the Observable and a null
                // path after any failure. Callers must switch threads themselves before touching
                // views.
                observer.update(null, path);
            }
        }).start();
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        return connection;
    }

    private static HttpURLConnection post(String url, String json) throws IOException {
        HttpURLConnection connection = open(url);
        // setDoOutput must come before getOutputStream. The body is fully written and closed here,
        // before callers read the response code or stream.
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        OutputStream out = connection.getOutputStream();
        try {
            out.write(json.getBytes("UTF-8"));
        } finally {
            out.close();
        }
        return connection;
    }
}
