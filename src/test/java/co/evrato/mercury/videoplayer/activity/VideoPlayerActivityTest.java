package co.evrato.mercury.videoplayer.activity;

import static co.evrato.fancompanion.Stubs.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import co.evrato.fancompanion.ui.SplashActivity;
import co.evrato.fancompanion.util.VideoHelper;
import co.evrato.itv.videoplayer.R;

/** The player against the ad server replacement (stubs/ads) and the settings of stubs/lvis. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    private static final String ADS = "https://localhost:8447";
    private static final String CONTENT = ADS + "/media/103.mp4?ms=3000";

    @Test
    public void playsTheAdsWithTheirTrackingThenTheContentAndFinishes() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil("the settings", 10000, () -> shadowOf(splash).getNextStartedActivity() != null);
        int since = hitCount();

        VideoHelper.openExternalVideoPlayer(splash, CONTENT, true, false);
        Intent intent = shadowOf(splash).getNextStartedActivity();
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();

        View overlay = player.findViewById(R.id.overlay);
        play("the pre-roll's overlay", () -> overlay.getVisibility() == View.VISIBLE);
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(ADS + "/landing/preroll", shadowOf(player).getNextStartedActivity().getDataString());
        play("the end", player::isFinishing);

        List<String> hits = hits(since);
        List<String> requests = new ArrayList<>();
        for (String hit : hits) {
            if (!hit.startsWith("/track/")) {
                requests.add(hit.replaceAll("\\?r=\\d{10}$", ""));
            }
        }
        assertEquals(Arrays.asList("/vast/preroll.xml", "/media/preroll.mp4?ms=2000", "/vast/sponsor-wrapper.xml",
                "/vast/sponsor.xml", "/media/sponsor.mp4?ms=1000", "/media/103.mp4?ms=3000", "/vast/noad.xml"), requests);
        waitUntil("the tracking", 5000, () -> hits(since).containsAll(Arrays.asList(
                "/track/preroll/impression", "/track/preroll/fullscreen", "/track/preroll/start", "/track/preroll/midpoint",
                "/track/preroll/click", "/track/preroll/complete", "/track/sponsor-wrapper/impression",
                "/track/sponsor/impression", "/track/sponsor-wrapper/complete", "/track/sponsor/complete")));
    }

    @Test
    public void aFailedAdFetchGoesStraightToTheContent() throws Exception {
        int since = hitCount();
        HashMap<VideoType, String> urls = new HashMap<>();
        for (VideoType type : VideoType.values()) {
            urls.put(type, "");
        }
        urls.put(VideoType.PreRollAd, ADS + "/vast/missing.xml");
        urls.put(VideoType.Content, ADS + "/media/content.mp4?ms=1000");
        Intent intent = new Intent().putExtra(VideoPlayerActivity.KEY_VIDEO_PLAYER_SOURCE, new VideoPlayerSource(null, urls, false));

        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        play("the end", player::isFinishing);

        assertEquals(Arrays.asList("/vast/missing.xml", "/media/content.mp4?ms=1000"), hits(since));
    }

    /** Runs the main looper with the clock at about real speed (the ad's quartile timer is real time). */
    private static void play(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; !done.getAsBoolean(); i++) {
            if (i > 400) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private static int hitCount() {
        return control(0).get("count").getAsInt();
    }

    private static List<String> hits(int since) {
        List<String> hits = new ArrayList<>();
        for (JsonElement hit : control(since).getAsJsonArray("hits")) {
            hits.add(hit.getAsString());
        }
        return hits;
    }

    private static JsonObject control(int since) {
        try (InputStream in = new URL(ADS + "/control/hits?since=" + since).openStream()) {
            return new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
