/*
 * Walks the latest tab's grid against the live-voting server, first on a phone-sized screen and
 * then in a tablet landscape test. Cells are found by element id in the adapter's cell list, then
 * scrolled into view and bound before use. Detail screens are React views; their calls into native
 * code are simulated through ReactBridge with maps built the way the JS builds them. Server-side
 * state such as tracker counts, poll votes and published elements is read and changed with control
 * requests. Every effect that crosses threads is polled with waitUntil.
 */
package co.evrato.fancompanion.ui.navigation.latest;

import static co.evrato.fancompanion.Stubs.LVIS;
import static co.evrato.fancompanion.Stubs.control;
import static co.evrato.fancompanion.Stubs.startApp;
import static co.evrato.fancompanion.Stubs.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.react.ReactRootView;
import com.google.android.material.tabs.TabLayout;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.lvis.LViSBridge;
import co.evrato.fancompanion.model.GridCell;
import co.evrato.fancompanion.react.ReactBridge;
import co.evrato.fancompanion.react.ui.elements.ArticleFragment;
import co.evrato.fancompanion.react.ui.elements.PollFragment;
import co.evrato.fancompanion.ui.HomeActivity;
import co.evrato.fancompanion.util.PointsHelper;
import co.evrato.mercury.selfie.SelfieActivity;

/** The latest tab from the app's start, against the live-voting replacement (stubs/start.sh). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LatestFragmentTest {

    /**
     * These fields are set by start() and used by the helpers, so each test must call start()
     * first.
     */
    private HomeActivity home;
    private LatestFragment latest;
    private RecyclerView grid;

    @Test
    public void gridCellsOpenTheirScreensVoteReactFilterAndLoadTheNextPage() throws Exception {
        start();
        // text() waits until the field is non-empty before reading it, so the assertion does not
        // race the cell's binding.
        assertEquals("@showhosts", text(holder(205), R.id.instagram_author_name));
        assertEquals("Rehearsals are done: see you tonight!", text(holder(204), R.id.tweet_text));

        holder(203).itemView.performClick();
        waitUntil("article", 2000, () -> latest.getDetailFragment() instanceof ArticleFragment && latest.getDetailFragment().isResumed());
        // The article view receives its element as JSON in the React root's payload property,
        // including the element id and the tracker URL.
        JsonObject payload = new JsonParser().parse(root().getAppProperties().getString("payload")).getAsJsonObject();
        assertEquals(203, payload.get("element_id").getAsLong());
        assertEquals(LVIS + "/tracker", payload.get("tracker_url").getAsString());
        ReactBridge bridge = RMApplication.reactBridge;
        // Each bridge call takes a map shaped like the JS one. Five points mark the element as
        // having points, onShare opens a chooser, and onOpenUri with /selfie starts
        // SelfieActivity.
        bridge.onScoreIncrease(js("payload", List.of(5)));
        assertTrue(PointsHelper.isElementHasPoints(latest.getDetailFragment().getElement()));
        bridge.onShare(js());
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(home).getNextStartedActivity().getAction());
        bridge.onOpenUri(js("payload", List.of("/selfie")));
        assertEquals(SelfieActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Back must close the detail screen before the grid cells are clicked again.
        home.onBackPressed();
        waitUntil("closed", 2000, () -> latest.getDetailFragment() == null);

        // The reaction and the view reach the content tracker.
        JsonObject before = tracked(203);
        ((ViewGroup) holder(203).itemView.findViewById(R.id.emojies_inner_layout)).getChildAt(0).performClick();
        // The first emoji is the love reaction. The tracker's count must be exactly one above the
        // snapshot taken before the click.
        waitUntil("reaction", 5000, () -> count(tracked(203), "love") == count(before, "love") + 1);
        // A views count above zero shows the tracker also recorded element 203 being viewed.
        assertTrue(tracked(203).get("views").getAsInt() > 0);

        // The other tiles' click actions.
        holder(207).itemView.performClick();
        // Cells 207, 209 and 208 open the get-the-look screen, a screen dismissed by its close
        // button, and the ad's link as an outside activity.
        waitUntil("get the look", 2000, () -> latest.isGTLFragmentOpen());
        holder(209).itemView.performClick();
        waitUntil("ssto", 2000, () -> home.findViewById(R.id.close_button) != null);
        home.findViewById(R.id.close_button).performClick();
        assertTrue(!latest.isSSTOFragmentOpen());
        holder(208).itemView.performClick();
        assertEquals(LVIS + "/ads/mpu", shadowOf(home).getNextStartedActivity().getDataString());

        // The last cell of the first page is the ad scroller; reaching it loads the next page.
        assertEquals(-1, index(101));
        // Element 101 is absent until holder(212) scrolls to the scroller and binds it, which
        // loads the scroller page and then brings in the second page.
        assertEquals(LVIS + "/ads/scroller", shadowOf((WebView) holder(212).itemView.findViewById(R.id.web_view)).getLastLoadedUrl());
        waitUntil("second page", 10000, () -> index(101) >= 0);

        holder(104).itemView.performClick();
        waitUntil("poll", 2000, () -> latest.getDetailFragment() instanceof PollFragment && latest.getDetailFragment().isResumed());
        ReactContext react = root().getReactInstanceManager().getCurrentReactContext();
        // The poll is told its JS has rendered before the vote for option 0 is sent.
        bridge.onJsRendered(js());
        bridge.onVote(js("payload", List.of(0)));
        // The results event that the app emits to JS must carry the same counts the server reports
        // for poll 5001.
        waitUntil("results", 10000, () -> emitted(react, "results") != null);
        JsonObject server = new JsonParser().parse(control(LVIS, "votes", "{\"poll\":5001}")).getAsJsonObject();
        assertEquals(server.get("counts"), new JsonParser().parse((String) emitted(react, "results")).getAsJsonObject().get("payload"));
        home.onBackPressed();

        // The contestant panel filters by a tag; the filter screen's first entry shows everyone.
        home.findViewById(R.id.contestant_filter_name_layout).performClick();
        ViewGroup panel = home.findViewById(R.id.contestant_filter_container);
        ((ViewGroup) panel.getChildAt(1)).getChildAt(0).findViewById(R.id.clickable_layout).performClick();
        waitUntil("filtered", 2000, () -> latest.getAdapterCells().size() == 1 && index(203) == 0);
        home.findViewById(R.id.filter_button).performClick();
        waitUntil("filter screen", 2000, () -> home.findViewById(R.id.islanders_container) != null);
        ((ViewGroup) ((ViewGroup) home.findViewById(R.id.islanders_container)).getChildAt(0)).getChildAt(0).performClick();
        waitUntil("everyone", 2000, () -> !latest.isFilterOpen() && index(101) >= 0 && index(212) >= 0);

        // The Discover tab lists the grid's cells per tag; a tap opens the element.
        ((TabLayout) home.findViewById(R.id.discover_tabs)).getTabAt(1).select();
        waitUntil("discover", 2000, () -> home.findViewById(R.id.discover_row_container) != null);
        ViewGroup rows = home.findViewById(R.id.discover_row_container);
        ViewGroup samsPicks = rows.getChildAt(1).findViewById(R.id.discover_cells);
        // Two discover rows, each led by the named article. Tapping the first cell of row 1 opens
        // an ArticleFragment.
        assertEquals(2, rows.getChildCount());
        assertEquals("The week in numbers", ((TextView) samsPicks.getChildAt(0).findViewById(R.id.cell_text)).getText().toString());
        ViewGroup alexsPicks = rows.getChildAt(0).findViewById(R.id.discover_cells);
        assertEquals("Backstage with the band", ((TextView) alexsPicks.getChildAt(0).findViewById(R.id.cell_text)).getText().toString());
        samsPicks.getChildAt(0).performClick();
        waitUntil("discovered", 2000, () -> latest.getDetailFragment() instanceof ArticleFragment);
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-mdpi")
    public void onTabletsTheFirstElementOpensInTheRightPaneAndLiveChangesReachTheGrid() throws Exception {
        start();
        // On a wide landscape screen the first element opens on its own in detail_container, the
        // pane beside the grid.
        waitUntil("first element", 5000, () -> latest.getDetailFragment() instanceof ArticleFragment);
        assertEquals(R.id.detail_container, ((View) root().getParent()).getId());

        // A template for data element 290 of content type article, with its title filled in by
        // String.format; publish and update both use it.
        String article = "{\"event\":\"e1a70002\",\"element\":{\"id\":290,\"type\":\"data\",\"content_type\":\"article\","
                + "\"custom_fields\":{\"title_text\":\"%s\"}}}";
        control(LVIS, "publish", String.format(article, "Breaking news"));
        // The finally block revokes 290 even when an assertion fails, so the server does not keep
        // the element.
        try {
            TextView popup = home.findViewById(R.id.popup_new_items);
            // A published element goes to index 0 and the new-items popup settles at translationY
            // 0.
            waitUntil("published", 5000, () -> index(290) == 0 && popup.getTranslationY() == 0);
            assertEquals("New item", popup.getText().toString());
            control(LVIS, "update", String.format(article, "Updated news"));
            // An update changes the title in place, and the cell at index 0 must reflect it.
            waitUntil("updated", 5000, () -> "Updated news".equals(LViSBridge.Parser.getDataTitleText(latest.getAdapterCells().get(0).getElement())));
        } finally {
            control(LVIS, "revoke", "{\"event\":\"e1a70002\",\"id\":290}");
        }
        waitUntil("revoked", 5000, () -> index(290) == -1);
    }

    private void start() throws Exception {
        home = startApp();
        latest = home.getLatestFragment();
        grid = home.findViewById(R.id.grid);
        // Waiting for 212 means the whole first page is in the adapter before any test step runs.
        waitUntil("the first page", 10000, () -> index(212) >= 0);
    }

    /**
     * A linear scan of the adapter's cells by element id that skips null entries; it returns -1
     * when the id is absent.
     */
    private int index(long elementId) {
        List<GridCell> cells = latest.getAdapterCells();
        for (int i = 0; i < cells.size(); i++) {
            if (cells.get(i) != null && cells.get(i).getElement().getId() == elementId) return i;
        }
        return -1;
    }

    /** The grid's cell of that element, scrolled into view and bound. */
    private RecyclerView.ViewHolder holder(long elementId) throws InterruptedException {
        // The index is read once, and each poll scrolls again until the view holder at that
        // position has been bound.
        int i = index(elementId);
        RecyclerView.ViewHolder[] holder = new RecyclerView.ViewHolder[1];
        waitUntil("cell " + elementId, 5000, () -> {
            grid.scrollToPosition(i);
            return (holder[0] = grid.findViewHolderForAdapterPosition(i)) != null;
        });
        return holder[0];
    }

    private static String text(RecyclerView.ViewHolder holder, int id) throws InterruptedException {
        TextView view = holder.itemView.findViewById(id);
        waitUntil("text", 5000, () -> view.getText().length() > 0);
        return view.getText().toString();
    }

    private ReactRootView root() {
        return (ReactRootView) latest.getDetailFragment().getView();
    }

    /** A call's parameters as the latest tab's JS sends them. */
    private static com.facebook.react.bridge.ReadableMap js(Object... keyValues) {
        // Every call carries is_live false, copied into a HashMap because Map.of is immutable.
        // Arguments come as key and value pairs, so js("payload", List.of(5)) gives {is_live:
        // false, payload: [5]}.
        Map<String, Object> map = new java.util.HashMap<>(Map.of("is_live", false));
        for (int i = 0; i < keyValues.length; i += 2) map.put((String) keyValues[i], keyValues[i + 1]);
        return Arguments.makeNativeMap(map);
    }

    private static JsonObject tracked(long element) {
        try {
            // Asks the server for the element's tracker record. Any exception becomes an
            // AssertionError so the method can be used inside waitUntil lambdas.
            return new JsonParser().parse(control(LVIS, "tracker", "{\"event\":\"e1a70002\",\"element\":" + element + "}")).getAsJsonObject();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static int count(JsonObject tracked, String reaction) {
        JsonObject reactions = tracked.getAsJsonObject("reactions");
        // A reaction that was never recorded counts as zero.
        return reactions.has(reaction) ? reactions.get(reaction).getAsInt() : 0;
    }

    private static Object emitted(ReactContext context, String name) {
        Object data = null;
        // Keeps the value of the last event with that name, or null when there is none.
        for (Map.Entry<String, Object> event : context.getEmittedEvents()) {
            data = name.equals(event.getKey()) ? event.getValue() : data;
        }
        return data;
    }
}
