/*
 * Runs SplashActivity against the live-voting server. On success it loads the settings, whose tabs
 * must come in the order shown, and starts HomeActivity. When the server is offline it shows an
 * error text and a retry button and starts nothing until a retry succeeds.
 */
package co.evrato.fancompanion.ui;

import static co.evrato.fancompanion.Stubs.LVIS;
import static co.evrato.fancompanion.Stubs.control;
import static co.evrato.fancompanion.Stubs.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.lvis.AppSettings;

/** The start: settings from the live-voting replacement (stubs/start.sh must have run). */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void loadsTheSettingsAndOpensHome() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A one-element array lets the lambda keep the intent it saw, because a lambda may only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        waitUntil("HomeActivity", 10000, () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);

        assertEquals(HomeActivity.class.getName(), next[0].getComponent().getClassName());
        List<String> tabs = new ArrayList<>();
        for (AppSettings.Tab tab : AppSettings.getTabs()) {
            tabs.add(tab.type);
        }
        assertEquals(Arrays.asList("latest", "live", "vote", "shop", "more"), tabs);
    }

    @Test
    public void showsTheErrorAndRetriesWhenTheServerCannotBeReached() throws Exception {
        // Takes the server offline for thirty seconds, longer than the ten-second wait, so the
        // error has to show before the server could recover.
        control(LVIS, "offline", "{\"seconds\": 30}");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View retry = splash.findViewById(R.id.retry_button);
        waitUntil("the error", 10000, () -> retry.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.error_text).getVisibility());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Zero seconds brings the server back at once, so the retry that follows can reach it.
        control(LVIS, "offline", "{\"seconds\": 0}");
        retry.performClick();
        // peek leaves the intent queued, so the next line can still take it with
        // getNextStartedActivity.
        waitUntil("HomeActivity", 10000, () -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
