package co.evrato.fancompanion;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import co.evrato.fancompanion.ui.HomeActivity;
import co.evrato.fancompanion.ui.SplashActivity;

/** Test helpers: the stub servers' control endpoints (stubs/start.sh) and waiting on the main looper. */
public final class Stubs {

    public static final String LVIS = "https://" + BuildConfig.LVIS_HOST;
    public static final String TECTONIC = BuildConfig.TECTONIC_URL;

    private static ActivityController<HomeActivity> app;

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

    /**
     * Starts the app as the launcher does: SplashActivity loads the settings from the live-voting
     * replacement and asks for HomeActivity, which is then created, shown and left to connect.
     */
    public static HomeActivity startApp() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent[] next = new Intent[1];
        waitUntil("HomeActivity", 10000, () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        app = Robolectric.buildActivity(HomeActivity.class, next[0]).setup().visible();
        return app.get();
    }

    /** Closes the app that startApp started: its screens stop listening to the SDKs' shared bridges. */
    public static void stopApp() {
        app.pause().stop().destroy();
    }

    /**
     * Runs the main looper, moving its clock on with real time, until the condition holds; fails
     * after the timeout.
     */
    public static void waitUntil(String what, long timeoutMs, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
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
