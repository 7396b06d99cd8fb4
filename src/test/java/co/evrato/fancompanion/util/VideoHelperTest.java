/*
 * End-to-end tests of video tiles in the latest grid, run from app start against an HTTPS ad
 * server on localhost that records every request path. Each test first reads the server's hit
 * count and then looks only at later hits, so traffic from earlier tests is ignored. play taps a
 * tile and builds the VideoPlayerActivity that the tap started. tile polls until the element's
 * cell has a bound view holder. Ad tags and media are compared as an ordered list, and tracking
 * beacons are compared as a set. Every control change to a server is undone in a finally block.
 */
package co.evrato.fancompanion.util;

import static co.evrato.fancompanion.Stubs.LVIS;
import static co.evrato.fancompanion.Stubs.control;
import static co.evrato.fancompanion.Stubs.startApp;
import static co.evrato.fancompanion.Stubs.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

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
import java.util.List;
import java.util.stream.Collectors;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.model.GridCell;
import co.evrato.fancompanion.ui.HomeActivity;
import co.evrato.fancompanion.ui.navigation.latest.LatestFragment;
import co.evrato.mercury.videoplayer.activity.VideoPlayerActivity;
import co.evrato.mercury.videoplayer.grid.GridVideoPlayer;
import uk.co.evrato.lvis.core.LViS;

/** Video tiles of the latest grid from the app's start, against the ad server replacement (stubs/ads). */
@RunWith(RobolectricTestRunner.class)
public class VideoHelperTest {

    /**
     * Base of the ad server. Its /control/hits endpoint reports the recorded paths, and the
     * expected landing URL is built on it.
     */
    private static final String ADS = "https://localhost:8447";

    @Test
    public void aVideoTilePlaysTheAdsWithTheirTrackingThenTheContentAndFinishes() throws Exception {
        HomeActivity home = startApp();
        // Hits counted before playback, so that requests(since) and hits(since) return only this
        // test's traffic.
        int since = hitCount();
        VideoPlayerActivity player = play(home, 103);

        View overlay = player.findViewById(co.evrato.itv.videoplayer.R.id.overlay);
        waitUntil("the pre-roll's overlay", 10000, () -> overlay.getVisibility() == View.VISIBLE);
        // A down touch on the visible overlay counts as an ad click: the player starts the
        // pre-roll's landing page and reports /track/preroll/click.
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(ADS + "/landing/preroll", shadowOf(player).getNextStartedActivity().getDataString());
        // The player finishes only after the ads and the content have played through.
        waitUntil("the end", 20000, player::isFinishing);

        // Expected order: pre-roll tag and media, then the sponsor wrapper, which leads to the
        // sponsor tag and media, then video 103, then a tag that returns no ad.
        assertEquals(Arrays.asList("/vast/preroll.xml", "/media/preroll.mp4?ms=2000", "/vast/sponsor-wrapper.xml",
                "/vast/sponsor.xml", "/media/sponsor.mp4?ms=1000", "/media/103.mp4?ms=3000", "/vast/noad.xml"), requests(since));
        // Beacons can arrive after the player has finished, so they are polled. containsAll
        // ignores their order and any extra hits.
        waitUntil("the tracking", 5000, () -> hits(since).containsAll(Arrays.asList(
                "/track/preroll/impression", "/track/preroll/fullscreen", "/track/preroll/start", "/track/preroll/firstQuartile",
                "/track/preroll/midpoint", "/track/preroll/thirdQuartile", "/track/preroll/click", "/track/preroll/complete", "/track/sponsor-wrapper/impression",
                "/track/sponsor/impression", "/track/sponsor-wrapper/complete", "/track/sponsor/complete")));
    }

    @Test
    public void aFailedAdFetchGoesStraightToTheContent() throws Exception {
        HomeActivity home = startApp();
        int since = hitCount();
        // The ad server stays offline for 30 seconds. The finally block sets 0 so that later tests
        // find it online even when the wait fails.
        control(ADS, "offline", "{\"seconds\": 30}");
        try {
            waitUntil("the end", 20000, play(home, 103)::isFinishing);
        } finally {
            control(ADS, "offline", "{\"seconds\": 0}");
        }
        // The tags are still requested, but with the fetches failing no ad media is requested and
        // playback moves on to video 103.
        assertEquals(Arrays.asList("/vast/preroll.xml", "/vast/sponsor-wrapper.xml", "/media/103.mp4?ms=3000",
                "/vast/noad.xml"), requests(since));
    }

    @Test
    public void theGridPlayerStartsMutedOnTheVisibleCellAndPausesWithTheBackStack() throws Exception {
        // Publishes element 299 with autoplay and no ads, whose media is served by the ad server.
        // The finally block revokes it so that other tests' grids never contain it.
        control(LVIS, "publish", "{\"event\": \"e1a70002\", \"element\": {\"id\": 299, \"type\": \"data\", \"content_type\": \"video\","
                + " \"custom_fields\": {\"title_text\": \"Autoplay\", \"autoplay\": \"true\", \"noads\": \"true\","
                + " \"video_url\": \"" + ADS + "/media/299.mp4?ms=60000\"}}}");
        try {
            HomeActivity home = startApp();
            ImageView mute = tile(home, 299).findViewById(co.evrato.itv.videoplayer.R.id.mute_view);
            // The mute button appears with the first frame, and its volume-off drawable shows that
            // grid autoplay starts muted.
            waitUntil("the first frame", 10000, () -> mute.getVisibility() == View.VISIBLE);
            assertEquals(co.evrato.itv.videoplayer.R.drawable.ic_volume_off, shadowOf(mute.getDrawable()).getCreatedFromResId());

            GridVideoPlayer grid = VideoHelper.getGridVideoPlayer();
            home.openProfile(null);
            // The back stack changes once the profile's transaction has run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The position read after the profile opens must stay the same through a second of
            // clock, which shows the player is paused. After back it must have grown.
            long paused = grid.getPosition();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(paused, grid.getPosition());
            home.onBackPressed();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(grid.getPosition() > paused);
        } finally {
            control(LVIS, "revoke", "{\"event\": \"e1a70002\", \"id\": 299}");
        }
    }

    /** Taps the element's tile in the latest grid and starts the player activity it asks for. */
    private static VideoPlayerActivity play(HomeActivity home, long elementId) throws Exception {
        // getNextStartedActivity returns the intent the tap started and removes it from the queue.
        tile(home, elementId).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
    }

    private static View tile(HomeActivity home, long elementId) throws InterruptedException {
        // A one-slot array lets the lambda hand back the holder it finds, since a lambda may only
        // capture effectively final locals.
        RecyclerView.ViewHolder[] holder = new RecyclerView.ViewHolder[1];
        waitUntil("the tile of " + elementId, 10000, () -> {
            // The grid and its cells of the latest fragment that the activity holds now.
            LatestFragment latest = home.getLatestFragment();
            // The fragment's view may not exist yet, so the poll tries again.
            if (latest.getView() == null) {
                return false;
            }
            RecyclerView grid = latest.getView().findViewById(R.id.grid);
            List<GridCell> cells = latest.getAdapterCells();
            for (int i = 0; i < cells.size(); i++) {
                // Null cells are progress placeholders and are skipped.
                if (cells.get(i) != null && cells.get(i).getElement().getId() == elementId) {
                    // Scrolling lays the cell out on a later pass. Until then
                    // findViewHolderForAdapterPosition returns null and the poll repeats.
                    grid.scrollToPosition(i);
                    return (holder[0] = grid.findViewHolderForAdapterPosition(i)) != null;
                }
            }
            return false;
        }, () -> "among " + home.getLatestFragment().getAdapterCells().stream()
                .map(cell -> cell == null ? "progress" : String.valueOf(cell.getElement().getId())).collect(Collectors.toList())
                + " (LViS events " + LViS.getInstance().getAllEvents().size() + ")");
        return holder[0].itemView;
    }

    /**
     * The requests for ad tags and for the media of the ads and of video 103 (the server is shared:
     * other players may fetch other media meanwhile), without the tags' random numbers.
     */
    private static List<String> requests(int since) {
        List<String> requests = new ArrayList<>();
        for (String hit : hits(since)) {
            // Keeps every /vast/ path and the media of preroll, sponsor and 103. The dot after the
            // name means "/media/299.mp4?ms=60000" is dropped.
            if (hit.matches("/(vast/|media/(preroll|sponsor|103)\\.).*")) {
                // Removes a trailing ?r= followed by exactly ten digits, so
                // "/vast/preroll.xml?r=0123456789" becomes "/vast/preroll.xml".
                requests.add(hit.replaceAll("\\?r=\\d{10}$", ""));
            }
        }
        return requests;
    }

    private static int hitCount() {
        // Asked from 0, the server's count field is the total number of hits so far, which serves
        // as the since mark.
        return hitsSince(0).get("count").getAsInt();
    }

    private static List<String> hits(int since) {
        List<String> hits = new ArrayList<>();
        for (JsonElement hit : hitsSince(since).getAsJsonArray("hits")) {
            hits.add(hit.getAsString());
        }
        return hits;
    }

    private static JsonObject hitsSince(int since) {
        // Any network or parse failure becomes an AssertionError, so the test fails at this point.
        try (InputStream in = new URL(ADS + "/control/hits?since=" + since).openStream()) {
            return new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
