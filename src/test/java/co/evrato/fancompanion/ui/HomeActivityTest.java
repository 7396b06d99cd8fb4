/*
 * Exercises the home screen after startApp. It checks tab selection against the view pager and its
 * page fragments, the ordering rules of GridCellsList, and the reconnection banner shown when the
 * live-voting server drops the connection. The first and last tests need the running server; the
 * list test needs no app at all.
 */
package co.evrato.fancompanion.ui;

import static co.evrato.fancompanion.Stubs.LVIS;
import static co.evrato.fancompanion.Stubs.control;
import static co.evrato.fancompanion.Stubs.startApp;
import static co.evrato.fancompanion.Stubs.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.model.GridCellsList;
import co.evrato.fancompanion.ui.navigation.latest.LatestFragment;
import co.evrato.fancompanion.ui.navigation.live.LiveFragment;
import co.evrato.fancompanion.ui.navigation.menu.MenuFragment;
import co.evrato.fancompanion.ui.navigation.shop.fragments.ShopFragment;
import co.evrato.fancompanion.ui.navigation.vote.tectonic.TectonicVoteFragment;

/** The home screen from the app's start, against the live-voting replacement (stubs/start.sh). */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void eachTabOpensItsOwnScreen() throws Exception {
        HomeActivity home = startApp();
        TabLayout tabs = home.findViewById(R.id.tab_layout);
        ViewPager pager = home.findViewById(R.id.view_pager);
        List<Class<?>> screens = Arrays.asList(LatestFragment.class, LiveFragment.class,
                TectonicVoteFragment.class, ShopFragment.class, MenuFragment.class);
        // One tab per expected screen, in the same order, since index i is compared with both the
        // pager position and the screen class.
        assertEquals(screens.size(), tabs.getTabCount());
        // The hidden back button leaves the header's title and sponsor logo in place.
        View logo = home.findViewById(R.id.sponsor_logo);
        // The logo's left edge and width are captured before any tab switch and compared after the
        // loop, so a tab that shifts the header fails the test.
        int left = logo.getLeft(), width = logo.getWidth();
        assertTrue(width > 0);
        for (int i = 0; i < screens.size(); i++) {
            tabs.getTabAt(i).select();
            // The condition is true from the start, so this wait cannot time out; the checks are
            // the assertions that follow.
            waitUntil("tab " + i, 2000, () -> true);
            assertEquals(i, pager.getCurrentItem());
            // FragmentPagerAdapter tags each page fragment as android:switcher:<pager
            // id>:<position>, which is how the fragment for tab i is found.
            Fragment shown = home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + i);
            assertEquals(screens.get(i), shown.getClass());
            assertTrue(shown.isResumed() && shown.getView().isShown());
        }
        assertEquals(left, logo.getLeft());
        assertEquals(width, logo.getWidth());
    }

    @Test
    public void gridCellsMoveToTheirIndexAndComeInOrderFromAnyList() {
        // Worked case: add(4, "a") with "a" already at index 0 moves it rather than adding a
        // second copy, giving b,c,d,a. Then addAll(1, [x, c]) inserts x at 1 and moves the
        // existing c right after it, giving b,x,c,d,a.
        List<String> cells = new GridCellsList<>();
        cells.addAll(Arrays.asList("a", "b", "c", "d"));
        cells.add(4, "a");
        assertEquals(Arrays.asList("b", "c", "d", "a"), cells);
        cells.addAll(1, List.of("x", "c"));
        assertEquals(Arrays.asList("b", "x", "c", "d", "a"), cells);
    }

    @Test
    public void showsTheReconnectionCountdownWhenTheServerDropsTheConnection() throws Exception {
        HomeActivity home = startApp();
        View label = ((android.view.ViewGroup) home.findViewById(R.id.reconnection_view)).getChildAt(0);
        TextView countdown = home.findViewById(R.id.reconnection_countdown);
        // A grid with items shows the live data arrived before the connection is dropped.
        waitUntil("the grid", 10000, () -> ((androidx.recyclerview.widget.RecyclerView) home.findViewById(R.id.grid)).getAdapter().getItemCount() > 0);

        // After the drop, the banner's first child must show with countdown text, then hide again
        // within fifteen seconds once the client reconnects.
        control(LVIS, "drop", "{}");
        waitUntil("the countdown", 10000, () -> label.getVisibility() == View.VISIBLE && countdown.getText().length() > 0);
        assertTrue(countdown.getText().toString().startsWith("Connection lost. Reconnecting in"));
        waitUntil("the reconnection", 15000, () -> label.getVisibility() != View.VISIBLE);
    }
}
