/*
 * Exercises the menu tab (tab index 4) of a started app against the LVIS and Tectonic servers. The
 * first test covers the Xplore items and the More page: a web page whose buttons call the page's
 * Android JavaScript interface, sub-items under Help, the voting history list, and the tap
 * sequence that turns on secret mode. The second casts a real vote from the vote tab, reads it
 * back in the history, sends a problem report through its form, and checks the stored report and
 * its uploaded logs on the server side. The helpers find the menu pages inside the pager's adapter
 * and the menu item fragment placed over the tabs in fragment_container.
 */
package co.evrato.fancompanion.ui.navigation.menu;

import static co.evrato.fancompanion.Stubs.LVIS;
import static co.evrato.fancompanion.Stubs.TECTONIC;
import static co.evrato.fancompanion.Stubs.click;
import static co.evrato.fancompanion.Stubs.control;
import static co.evrato.fancompanion.Stubs.find;
import static co.evrato.fancompanion.Stubs.startApp;
import static co.evrato.fancompanion.Stubs.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.google.android.material.tabs.TabLayout;
import com.sybenor.android.sdk.TecServiceHost;
import com.sybenor.android.sdk.TectonicLogManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import co.evrato.fancompanion.BuildConfig;
import co.evrato.fancompanion.R;
import co.evrato.fancompanion.lvis.AppSettings;
import co.evrato.fancompanion.ui.HomeActivity;

/** The Menu tab from the app's start, against the replacements (stubs/start.sh). */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own host, and tearDown
     * closes it.
     */
    private final TecServiceHost host = new TecServiceHost();
    private HomeActivity home;

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void xploreItemsSubItemsAndSecretMode() throws Exception {
        home = startApp();
        View xplore = menuPage(0);
        View more = menuPage(1);
        assertEquals("v3.0.11550", ((TextView) more.findViewById(R.id.version)).getText().toString());
        // At the start no Backstage item is listed among the Xplore items.
        assertNull(find(xplore, "Backstage"));
        waitUntil("the Xplore images", 5000, () -> ((ImageView) xplore.findViewById(R.id.x_cell_image)).getDrawable() != null);

        click(find(xplore, "About the show"));
        WebView web = shown(WebView.class, R.id.webview);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(LVIS + "/about", url);
        // Each button of the served page hands its payload to the page's "Android" bridge.
        Object bridge = shadowOf(web).getJavascriptInterface("Android");
        // Fetches the same URL the WebView loaded and captures, for each button, the bridge method
        // name and its single-quoted JSON payload.
        Matcher call = Pattern.compile("data-call=\"(\\w+)\" data-payload='([^']*)'").matcher(read(url));
        while (call.find()) {
            // getMethod only finds public methods that take one String; setAccessible lets invoke
            // work even when the bridge's class is not public.
            Method method = bridge.getClass().getMethod(call.group(1), String.class);
            method.setAccessible(true);
            // Each payload is wrapped as {"payload": ...} before it is handed to the bridge
            // method.
            method.invoke(bridge, "{\"payload\": " + call.group(2) + "}");
        }
        // The page's three calls each started an activity, and getNextStartedActivity returns them
        // in the order they started: first a chooser whose inner Intent holds the share text, then
        // the backstage link, then the terms link.
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Watch the show\n" + LVIS + "/about", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(LVIS + "/backstage", shadowOf(home).getNextStartedActivity().getDataString());
        assertEquals(LVIS + "/terms", shadowOf(home).getNextStartedActivity().getDataString());
        // Back leaves the menu item and returns to the tabs, so the next find works on the Xplore
        // page again.
        home.onBackPressed();

        click(find(xplore, "Help"));
        // Tapping Help expands it to show its sub-items, which are only tapped once they are
        // shown.
        waitUntil("the sub-items", 2000, () -> find(xplore, "How to vote").isShown());
        click(find(xplore, "How to vote"));
        assertEquals(LVIS + "/voting_help", shadowOf(shown(WebView.class, R.id.webview)).getLastLoadedUrl());
        home.onBackPressed();
        click(find(xplore, "My votes"));
        shown(ListView.class, R.id.history_list);
        home.onBackPressed();

        // Four rounds of a left tap followed by a right tap on the More page turn on secret mode,
        // which a toast announces.
        for (int i = 0; i < 4; i++) {
            more.findViewById(R.id.left_btn).performClick();
            more.findViewById(R.id.right_btn).performClick();
        }
        assertEquals("Secret mode enabled", ShadowToast.getTextOfLatestToast());
        click(find(more, "Vote settings"));
        // With secret mode on, Vote settings looks for the Tectonic Settings app; none is
        // installed on the test device, so a toast asks for it.
        waitUntil("the Tectonic settings app's absence", 2000, () -> "Please install Tectonic Settings app".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void votingHistoryAfterAVoteAndAProblemReport() throws Exception {
        // A time-based device id is new on every run, so the registered device and the report
        // found later both come from this run; it is set as ANDROID_ID and registered before the
        // app starts.
        String device = "menu-test-" + System.currentTimeMillis();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, device);
        control(TECTONIC, "register", "{\"deviceId\": \"" + device + "\"}");
        home = startApp();
        ((TabLayout) home.findViewById(R.id.tab_layout)).getTabAt(2).select();
        // The screen drops a tap within 1 s of the last one (at first 0); a user's first tap
        // comes long after boot, where Robolectric's clock starts.
        host.await("the vote screen", 20000, () -> home.findViewById(R.id.screen_vote).isShown() && SystemClock.elapsedRealtime() > 1000);
        home.findViewById(R.id.button_vote).performClick();
        // A one-element array lets the wait's lambda hand the confirm view out to the test.
        View[] confirm = new View[1];
        host.await("the vote's confirm dialog", 5000, () -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // Only a dialog that is still showing and has a confirm view counts; the first
                // such dialog ends the scan.
                confirm[0] = dialog.isShowing() ? dialog.findViewById(R.id.confirm) : null;
                if (confirm[0] != null) return true;
            }
            return false;
        });
        confirm[0].performClick();
        // The vote has gone out once the Tectonic log contains "vote sent".
        host.await("the vote", 20000, () -> TectonicLogManager.getInstance().getLogs().toString().contains("vote sent"));

        click(find(menuPage(1), "Help"));
        ViewPager tabs = shown(ViewPager.class, R.id.pager);
        assertEquals(LVIS + "/faq", shadowOf((WebView) page(tabs, 0).findViewById(R.id.webview)).getLastLoadedUrl());
        ((TabLayout) ((View) tabs.getParent()).findViewById(R.id.tab_layout)).getTabAt(1).select();
        ListView list = page(tabs, 1).findViewById(R.id.history_list);
        waitUntil("the rows above the report button", 2000, () -> list.getChildCount() > 0);
        // Row 0 is the newest entry; it is built through the adapter with no view to reuse and
        // must follow the three-line time, type and contestant format.
        String newest = ((TextView) list.getAdapter().getView(0, null, list)).getText().toString();
        assertTrue(newest, newest.matches("Time: .*\nType: vote sent\nContestant: \\d+"));

        page(tabs, 1).findViewById(R.id.button_report).performClick();
        // The history page is item 1 of the Help tabs' adapter, and the report form is its child
        // fragment tagged ReportProblemFragment.
        Fragment history = ((MenuItemTabsAdapter) tabs.getAdapter()).getItem(1);
        waitUntil("the form", 2000, () -> history.getChildFragmentManager().findFragmentByTag("ReportProblemFragment") != null);
        View form = history.getChildFragmentManager().findFragmentByTag("ReportProblemFragment").getView();
        // The same form is sent three times: with an empty email it asks to fill every field, with
        // a half-written address it shows the incorrect-email text, and with a full address the
        // report goes out.
        submit(form, "");
        assertEquals("Please fill in every field.", dialogText());
        submit(form, "alex@");
        assertEquals(home.getString(R.string.incorrect_email), dialogText());
        submit(form, "alex@example.com");
        host.await("the answer", 20000, () -> home.getString(R.string.report_sent_success).equals(ShadowToast.getTextOfLatestToast()));

        JSONArray questions = new JSONObject(control(TECTONIC, "counts", "{}")).getJSONArray("questions");
        // The last question on the server is this report's, and it must carry this run's device id
        // and the question text typed into the form.
        JSONObject question = questions.getJSONObject(questions.length() - 1);
        assertEquals(device, question.getString("deviceId"));
        assertEquals("My vote was not counted", question.getString("question"));
        // The logs are private: the link alone is refused, the bucket's owner reads them.
        String logfile = question.getString("logfile");
        // A plain read of the log link is refused, and read surfaces that refusal as an
        // IOException.
        assertThrows(IOException.class, () -> read(logfile));
        AmazonS3Client owner = new AmazonS3Client(new BasicAWSCredentials(AppSettings.getString("aws_access_key_id"), AppSettings.getString("aws_secret_access_key")));
        owner.setEndpoint(BuildConfig.S3_ENDPOINT);
        // The object key is the log link without the configured URL prefix; the bucket owner's
        // client then reads it with the credentials from AppSettings.
        String key = logfile.substring(AppSettings.getString("s3_url_prefix").length());
        try (InputStream in = owner.getObject(AppSettings.getString("s3_bucket"), key).getObjectContent()) {
            // The uploaded log must equal the app's whole current Tectonic log.
            assertEquals(TectonicLogManager.getInstance().getLogs().toString(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Opens the More tab and returns its Xplore (0) or More (1) page. */
    private View menuPage(int index) throws InterruptedException {
        ((TabLayout) home.findViewById(R.id.tab_layout)).getTabAt(4).select();
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>";
        // position 4 is the tab selected just above.
        Fragment menu = home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":4");
        waitUntil("the menu", 2000, () -> menu.getView() != null);
        return page(menu.getView().findViewById(R.id.pager), index);
    }

    private static View page(ViewPager pager, int index) {
        // Index 0 and 1 are Xplore and More in menuPage, and the FAQ and history pages in the Help
        // tabs.
        return ((MenuItemTabsAdapter) pager.getAdapter()).getItem(index).getView();
    }

    /** Waits for the menu item on top of the tabs and returns its view with the id. */
    private <T extends View> T shown(Class<T> type, int id) throws InterruptedException {
        View[] found = new View[1];
        waitUntil("a view in the menu item", 2000, () -> {
            Fragment item = home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            // The condition holds only when the top fragment in fragment_container is a
            // MenuItemFragment, a view with that id exists and it is shown; the assignment inside
            // stores the view for after the wait.
            return item instanceof MenuItemFragment && (found[0] = item.getView().findViewById(id)) != null && found[0].isShown();
        });
        // type.cast throws a ClassCastException if the found view is not of the requested class.
        return type.cast(found[0]);
    }

    /**
     * Name, phone and question are the same on every send, so only the email decides which answer
     * comes back.
     */
    private static void submit(View form, String email) {
        ((TextView) form.findViewById(R.id.name_text)).setText("Alex");
        ((TextView) form.findViewById(R.id.email_text)).setText(email);
        ((TextView) form.findViewById(R.id.phone_text)).setText("07700900123");
        ((TextView) form.findViewById(R.id.question_text)).setText("My vote was not counted");
        form.findViewById(R.id.button_submit).performClick();
    }

    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text)).getText().toString();
    }

    private static String read(String url) throws Exception {
        // An HTTP error answer makes openStream throw an IOException instead of returning the
        // body.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
