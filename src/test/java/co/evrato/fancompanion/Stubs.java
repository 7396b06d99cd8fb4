package co.evrato.fancompanion;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import co.evrato.fancompanion.ui.HomeActivity;
import co.evrato.fancompanion.ui.SplashActivity;
import com.sybenor.android.sdk.TecServiceHost;
import uk.co.evrato.lvis.core.LViS;

/**
 * Test helpers: the app's start, the stub servers' control endpoints (stubs/start.sh), waiting on
 * the main looper, the GA stand-in's hits, views by their text; shadows for the host's part.
 */
public final class Stubs {

    public static final String LVIS = "https://" + BuildConfig.LVIS_HOST;
    public static final String TECTONIC = BuildConfig.TECTONIC_URL;

    /** The app that startApp started, until its test ends. */
    private static ActivityController<HomeActivity> app;

    private Stubs() {
    }

    /**
     * A text toast as on API 29, the app's target (robolectric.properties): its view holds the
     * TextView. Robolectric's makeText gives no view at any target, and PopupTools reads it.
     */
    @Implements(Toast.class)
    public static class TextToast extends ShadowToast {
        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            Toast toast = ShadowToast.makeText(context, text, duration);
            LinearLayout view = new LinearLayout(context);
            view.addView(new TextView(context));
            toast.setView(view);
            return toast;
        }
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
        return startApp(null);
    }

    /** Starts the app as a notification or a link with this target does (the launch intent's extra). */
    public static HomeActivity startApp(String target) throws Exception {
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
        if (target != null) {
            launch.putExtra("target", target);
        }
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent[] next = new Intent[1];
        waitUntil("HomeActivity", 10000, () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        app = Robolectric.buildActivity(HomeActivity.class, next[0]).setup().visible();
        return app.get();
    }

    /**
     * Ends, when Robolectric terminates a test's application, the app that the test started, as
     * Android ends an app's process: one left running would take the next tests' messages (the
     * Tectonic SDK's events, LViS), and its LViS connection would write into the next test's
     * preferences (a settings digest that they lack reads as changed settings). Registered in
     * robolectric.properties.
     */
    @Implements(Application.class)
    public static class EndingApplication extends ShadowApplication {
        @Implementation
        protected void onTerminate() {
            ActivityController<HomeActivity> started = app;
            app = null;
            if (started != null) {
                started.pause().stop().destroy();
            }
            new TecServiceHost().close();
            LViS.getInstance().close();
        }
    }

    /**
     * Runs the main looper, moving its clock on with real time, until the condition holds; fails
     * after three times the timeout, which leaves room for a loaded machine (a cold start, a
     * reconnect).
     */
    public static void waitUntil(String what, long timeoutMs, BooleanSupplier condition) throws InterruptedException {
        waitUntil(what, timeoutMs, condition, () -> "");
    }

    /** As above; a timeout's message ends with the state that STATE then describes. */
    public static void waitUntil(String what, long timeoutMs, BooleanSupplier condition, Supplier<String> state) throws InterruptedException {
        long end = System.currentTimeMillis() + 3 * timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " " + state.get());
            }
            Thread.sleep(50);
        }
    }

    /** The hits that the GA stand-in kept, from the since-th on, each as "category/action". */
    public static List<String> gaHits(int since) {
        List<Map<String, String>> hits = GoogleAnalytics.getInstance(null).getSentHits();
        List<String> out = new ArrayList<>();
        for (Map<String, String> hit : hits.subList(since, hits.size())) {
            out.add(hit.get("&ec") + "/" + hit.get("&ea"));
        }
        return out;
    }

    /** The first TextView showing this text, depth first, or null. */
    public static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Clicks the view, or the nearest parent that takes clicks, and runs what that posts. */
    public static void click(View view) {
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
