/*
 * Drives ReconnectionView on Robolectric's paused main looper, so nothing runs until the test
 * moves the clock. AppSettings supplies the strings: the countdown string formats the seconds
 * left, and the template wraps that result. show(ms) starts a countdown, and each advance lets
 * exactly the due ticks run. A later show restarts the count from its own value, and close stops
 * the ticks and hides the label.
 */
package co.evrato.fancompanion.ui.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.lvis.AppSettings;

import com.google.gson.JsonParser;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class ReconnectionViewTest {

    /**
     * idleFor runs every main-looper task due within millis of the paused clock, so advance(0)
     * runs only tasks already due, such as the first tick that show posts.
     */
    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void countsWholeSecondsDownToZeroThenRetriesAndHidesOnClose() {
        // AppSettings is static state, so it is set before the view is built and shown. "%ds"
        // turns 2 into "2s", which fills the "%s" of the template.
        AppSettings.init(new JsonParser().parse("{\"all\":{"
                + "\"theme_localizable_reconnection_template_string\":\"Reconnecting in %s\","
                + "\"theme_localizable_reconnection_countdown_string\":\"%ds\","
                + "\"theme_localizable_retrying_string\":\"Retrying\"}}").getAsJsonObject());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReconnectionView view = new ReconnectionView(activity);
        activity.setContentView(view);
        TextView countdown = view.findViewById(R.id.reconnection_countdown);
        View label = view.getChildAt(0);

        // Only whole seconds count, so 2500 ms starts at 2. Ticks at 0, 1000 and 2000 ms show 2, 1
        // and 0, and the tick at 3000 ms replaces the count with the retrying string.
        view.show(2500);
        advance(0);
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals("Reconnecting in 2s", countdown.getText().toString());
        advance(1000);
        assertEquals("Reconnecting in 1s", countdown.getText().toString());
        advance(1000);
        assertEquals("Reconnecting in 0s", countdown.getText().toString());
        advance(1000);
        assertEquals("Retrying", countdown.getText().toString());

        // A new show restarts the count; close stops it and fades the label out.
        view.show(5000);
        advance(0);
        assertEquals("Reconnecting in 5s", countdown.getText().toString());
        view.close();
        // Advancing the full 5000 ms after close leaves the text at 5s, which proves that no tick
        // is still posted.
        advance(5000);
        assertEquals("Reconnecting in 5s", countdown.getText().toString());
        assertEquals(View.GONE, label.getVisibility());
    }
}
