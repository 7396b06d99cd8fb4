/*
 * Covers the vote tab (tab index 2) against the Tectonic voting server and the ad server, plus one
 * plain check of VoteContestantAdapter's page sizing. Each server test first sets the server up
 * through control calls. It then sets the device's ANDROID_ID, starts the app and waits through
 * the TecServiceHost for screens, dialogs and toasts, reading the server's tallies back with
 * counts(). tapVote lets 1.1 s of the Robolectric clock pass before each tap because the screen
 * drops taps that come too close together, and vote() waits for the votes-left figure to change.
 * tearDown removes the vote fragment before it closes the host.
 */
package co.evrato.fancompanion.ui.navigation.vote.tectonic;

import static co.evrato.fancompanion.Stubs.TECTONIC;
import static co.evrato.fancompanion.Stubs.control;
import static co.evrato.fancompanion.Stubs.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.sybenor.android.sdk.TecServiceHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.lvis.AppSettings;
import co.evrato.fancompanion.ui.HomeActivity;
import co.evrato.fancompanion.ui.navigation.vote.tectonic.models.Contestant;

/**
 * The vote tab from the app's start, against the voting server's replacement (stubs/tectonic) and
 * the ad server's (stubs/ads, the unlock video), all started by stubs/start.sh.
 */
@RunWith(RobolectricTestRunner.class)
public class TectonicVoteFragmentTest {
    /**
     * A new instance per test means each test gets its own host, which tearDown closes.
     */
    private final TecServiceHost host = new TecServiceHost();
    private HomeActivity home;

    @After
    public void tearDown() throws Exception {
        // The tab goes as it goes with its activity: it detaches from the SDK.
        if (home != null) {
            // The tag follows FragmentPagerAdapter's naming for position 2;
            // commitNowAllowingStateLoss removes the fragment at once, even after its state has
            // been saved.
            Fragment vote = home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":2");
            home.getSupportFragmentManager().beginTransaction().remove(vote).commitNowAllowingStateLoss();
        }
        host.close();
    }

    /** Starts the app on this device id and opens the vote tab; returns its caption. */
    private TextView openVoteTab(String device) throws Exception {
        // The device id has to be set before the app starts so the session begins on that id.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, device);
        home = startApp();
        TabLayout.Tab tab = ((TabLayout) home.findViewById(R.id.tab_layout)).getTabAt(2);
        tab.select();
        return tab.getCustomView().findViewById(R.id.title);
    }

    private View find(int id) {
        return home.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    /** Lets the clock run on, as a user does between two taps. */
    private void elapse(long ms) throws InterruptedException {
        // The limit of ms + 5000 leaves slack beyond the span being waited for.
        long end = SystemClock.elapsedRealtime() + ms;
        host.await(ms + " ms", ms + 5000, () -> SystemClock.elapsedRealtime() >= end);
    }

    /** Taps Vote and confirms for the contestant shown. */
    private void tapVote() throws Exception {
        // 1100 ms keeps each tap more than 1 s after the last one.
        elapse(1100);
        find(R.id.button_vote).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
    }

    /** Votes and waits for the votes-left figure to change. */
    private void vote() throws Exception {
        // The figure is read before the tap, so any change after it counts as the vote landing.
        String left = text(R.id.votes_left_value);
        tapVote();
        host.await("the vote", 10000, () -> !left.equals(text(R.id.votes_left_value)));
    }

    private int tick(int i) {
        ViewGroup ticks = (ViewGroup) find(R.id.ticks_layout);
        // getCreatedFromResId gives the resource id the tick's drawable was made from, which the
        // tests compare with the locked and active icons.
        return shadowOf(((ImageView) ticks.getChildAt(i).findViewById(R.id.tick)).getDrawable()).getCreatedFromResId();
    }

    private static JSONObject counts() throws Exception {
        return new JSONObject(control(TECTONIC, "counts", "{}"));
    }

    @Test
    public void aPagerResizedInHeightAloneGetsItsPagesNewSize() {
        List<String> sizes = new ArrayList<>();
        // With no contestants, the adapter's size callback records each size as "WxH". Worked:
        // 300x400 is reported; after needNewSize, a change of height alone to 300x500 is reported
        // too, so two entries result.
        VoteContestantAdapter adapter = new VoteContestantAdapter(null, new Contestant[0], (width, height) -> sizes.add(width + "x" + height));
        adapter.onPageSizeChanged(300, 400);
        adapter.needNewSize();
        adapter.onPageSizeChanged(300, 500);
        assertEquals(Arrays.asList("300x400", "300x500"), sizes);
    }

    @Test
    public void registerRunsTheLicenceCheckAndShowsItsRefusal() throws Exception {
        control(TECTONIC, "reset", "{}");
        openVoteTab("vote-unregistered");
        // The connection finds the account unregistered and starts the licence check by itself.
        View register = find(R.id.button_register_to_vote);
        // The register button shows enabled once the licence check has run on its own.
        host.await("the licence check", 20000, () -> register.isShown() && register.isEnabled());
        Dialog liveMessage = ShadowDialog.getLatestDialog();
        assertEquals("The lines are open: vote for your favourite skater!",
                ((TextView) liveMessage.findViewById(android.R.id.message)).getText().toString());
        // The toast count is taken before the tap so that exactly one new toast can be asserted.
        int toasts = ShadowToast.shownToastCount();

        register.performClick();

        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(home.getString(R.string.generic_error) + "\n" + home.getString(R.string.error_licensing_verification_failed),
                ShadowToast.getTextOfLatestToast());
        // After the refusal the button stays enabled, and the server has no record of the device.
        assertTrue(register.isEnabled());
        assertFalse(counts().getJSONObject("devices").has("vote-unregistered"));

        // The medium banner on the register screen opens the click URL configured in AppSettings.
        find(R.id.screen_register_to_vote).findViewById(R.id.medium_banner).performClick();
        assertEquals(AppSettings.getString("ad_voting_register_medium_click"), shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void votesUnlocksSponsorVotesThroughTheAdAndSeesTheWindowClose() throws Exception {
        control(TECTONIC, "reset", "{}");
        control(TECTONIC, "register", "{\"deviceId\": \"vote-registered\"}");
        TextView caption = openVoteTab("vote-registered");
        host.await("the vote screen", 20000, () -> find(R.id.screen_vote).isShown());
        host.await("the blinking caption", 3000, () -> caption.getText().toString().equals(home.getString(R.string.open)));
        assertEquals("Vote for Ben Okafor", text(R.id.button_vote));
        // A fresh registered device starts with 5 votes left and a white votes-left title.
        assertEquals("5", text(R.id.votes_left_value));
        assertEquals(Color.WHITE, ((TextView) find(R.id.votes_left_title)).getCurrentTextColor());

        vote();
        assertEquals("4", text(R.id.votes_left_value));
        // The server's count under key 12 reaches 1 after the first vote.
        assertEquals(1, counts().getJSONObject("counts").getInt("12"));
        vote();
        vote();
        assertEquals("2", text(R.id.votes_left_value));
        // Three votes take the figure from 5 to 2, and tick 3 still shows the locked icon.
        assertEquals(R.drawable.icon_vote_locked, tick(3));

        // No free votes left: Vote offers the unlock, whose ad (a video) must run before Continue.
        elapse(1100);
        // With no free votes left, Vote offers the unlock; its dialog's unlock button starts the
        // ad, and the Robolectric clock is moved on before each tap.
        find(R.id.button_vote).performClick();
        elapse(1100);
        ShadowDialog.getLatestDialog().findViewById(R.id.unlock).performClick();
        VideoView video = find(R.id.screen_vote_ad).findViewById(R.id.video_view);
        assertTrue(video.isShown());
        // The video comes from a file whose name ends in .mp4.
        assertTrue(new File(shadowOf(video).getVideoURIString()).getName().endsWith(".mp4"));
        host.await("the ad's countdown", 5000, () -> text(R.id.continue_to_voting_counter).equals("00:05"));
        // Continue stays disabled while the 00:05 countdown runs and is enabled only when the ad
        // ends.
        assertFalse(find(R.id.button_continue_to_voting).isEnabled());
        host.await("the end of the ad", 10000, () -> find(R.id.button_continue_to_voting).isEnabled());
        find(R.id.button_continue_to_voting).performClick();
        host.await("the sponsor votes", 10000, () -> find(R.id.screen_vote).isShown());
        // After the unlock, tick 3 shows the active icon.
        assertEquals(R.drawable.icon_vote_active, tick(3));

        vote();
        assertEquals("1", text(R.id.votes_left_value));
        // One more vote leaves 1 and brings the server count to 4.
        assertEquals(4, counts().getJSONObject("counts").getInt("12"));

        // A refusal shows the dialog of its code: 110, the account's devices are over its limit.
        control(TECTONIC, "settings", "{\"devicesPerAccount\": 0}");
        tapVote();
        host.await("the refusal", 10000, () -> home.getString(R.string.device_limit_reached).equals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()));
        control(TECTONIC, "settings", "{\"devicesPerAccount\": 2}");
        tapVote();
        host.await("the thanks screen", 10000, () -> find(R.id.screen_thanks_for_voting).isShown());
        assertEquals(5, counts().getJSONObject("counts").getInt("12"));

        // Closing the vote window moves the tab to the closed screen, whose info line sums up the
        // votes and devices.
        control(TECTONIC, "window", "{\"voteOpen\": false}");
        host.await("the closed screen", 10000, () -> find(R.id.screen_voting_not_open).isShown());
        assertEquals("You had 5 votes on up to 2 devices", ((TextView) find(R.id.screen_voting_not_open).findViewById(R.id.info)).getText().toString());
        elapse(1100);
        // After another 1.1 s, the tab caption reads Vote again.
        assertEquals("Vote", caption.getText().toString());
    }

    @Test
    public void aStartFromABlockedPlaceShowsTheGeoBlockDialog() throws Exception {
        control(TECTONIC, "reset", "{}");
        // The finally block turns the geo block off even after a failure, so later tests are not
        // blocked.
        control(TECTONIC, "geo", "{\"blocked\": true}");
        try {
            openVoteTab("vote-abroad");
            // A blocked start shows the no-connection screen with the geo-location error in the
            // latest dialog.
            host.await("the geo block", 20000, () -> find(R.id.screen_no_connection).isShown());
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(home.getString(R.string.error_geo_location), ((TextView) dialog.findViewById(R.id.text)).getText().toString());
        } finally {
            control(TECTONIC, "geo", "{\"blocked\": false}");
        }
    }
}
