package co.evrato.fancompanion.ui.navigation.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sybenor.android.sdk.TectonicLogManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileReader;
import java.util.List;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.lvis.AppSettings;
import co.evrato.fancompanion.ui.misc.AdvancedWebviewFragment;

/** MenuItemFragment's types that need no HomeActivity, with the sample project's More menu. */
@RunWith(RobolectricTestRunner.class)
public class MenuItemFragmentTest {
    private AppCompatActivity activity;
    private List<AppSettings.MenuItem> more;

    @Before
    public void setUp() throws Exception {
        JsonObject project = new JsonParser().parse(new FileReader("stubs/lvis/project.json")).getAsJsonObject();
        AppSettings.init(project.getAsJsonObject("settings"));
        more = AppSettings.getMoreMenu();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(R.id.container);
        activity.setContentView(container);
    }

    private View open(MenuItemFragment fragment) {
        activity.getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commitNow();
        activity.getSupportFragmentManager().executePendingTransactions();
        return fragment.getView();
    }

    private static MenuItemFragment of(AppSettings.MenuItem item) {
        MenuItemFragment fragment = new MenuItemFragment();
        fragment.setItem(item);
        return fragment;
    }

    @Test
    public void tabsItemShowsAWebviewTabAndAVotingHistoryTab() {
        View view = open(of(more.get(0)));

        assertEquals(View.VISIBLE, view.findViewById(R.id.tabs).getVisibility());
        TabLayout tabs = view.findViewById(R.id.tab_layout);
        assertEquals("FAQ", tabs.getTabAt(0).getText().toString());
        assertEquals("Voting history", tabs.getTabAt(1).getText().toString());
        ViewPager pager = view.findViewById(R.id.pager);
        MenuItemTabsAdapter adapter = (MenuItemTabsAdapter) pager.getAdapter();
        assertTrue(adapter.getItem(0) instanceof AdvancedWebviewFragment);
        assertTrue(adapter.getItem(1) instanceof VotingHistoryFragment);
    }

    @Test
    public void votingHistoryItemListsTheVoteLogNewestFirst() {
        TectonicLogManager.getInstance().logEntry(TectonicLogManager.EVENT.VOTE_SENT, null, 12);
        TectonicLogManager.getInstance().logEntry(TectonicLogManager.EVENT.VOTE_SENT, "No votes left", 13);
        MenuItemFragment fragment = of(more.get(2));
        open(fragment);

        Fragment history = fragment.getChildFragmentManager().findFragmentById(R.id.menu_item_frame_layout);
        ListView list = history.getView().findViewById(R.id.history_list);
        String newest = ((TextView) list.getAdapter().getView(0, null, list)).getText().toString();
        String before = ((TextView) list.getAdapter().getView(1, null, list)).getText().toString();
        assertTrue(newest, newest.matches("Time: .*\nType: vote sent\nError: No votes left\nContestant: 13"));
        assertTrue(before, before.matches("Time: .*\nType: vote sent\nContestant: 12"));
    }

    @Test
    public void tectonicItemIsHandedToTheListener() {
        AppSettings.MenuItem item = new AppSettings.MenuItem();
        item.type = "tectonic";
        AppSettings.MenuItem[] clicked = new AppSettings.MenuItem[1];
        MenuItemFragment fragment = of(item);
        fragment.setOnItemClickListener(menuItem -> clicked[0] = menuItem);
        open(fragment);

        assertSame(item, clicked[0]);
    }
}
