package co.evrato.fancompanion;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** Test helpers: the stub servers' control endpoints (stubs/start.sh) and waiting on the main looper. */
public final class Stubs {

    public static final String LVIS = "https://" + BuildConfig.LVIS_HOST;
    public static final String TECTONIC = BuildConfig.TECTONIC_URL;

    private Stubs() {
    }

    /** POSTs a JSON body to {@code <server>/control/<action>} and returns the answer. */
    public static String control(String server, String action, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server + "/control/" + action).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Runs the main looper until the condition holds; fails after the timeout. */
    public static void waitUntil(String what, long timeoutMs, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }
}
