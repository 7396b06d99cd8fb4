/*
 * Shows one configured menu item, chosen by its type string: an embedded web page, a set of tabs
 * built from the item's child entries, a voting history list, or, for "tectonic", a hand-off to a
 * listener. setItem and setOnItemClickListener must be called before the view is created, because
 * onViewCreated reads both once. Web pages and voting history go into a frame container through
 * the child fragment manager, while tabs use a ViewPager with MenuItemTabsAdapter. Views and tab
 * selections are reported to RMApplication.globalTracker.
 */
package co.evrato.fancompanion.ui.navigation.menu;

import android.os.Bundle;
import androidx.annotation.Nullable;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import co.evrato.fancompanion.GATracker;
import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.lvis.AppSettings;
import co.evrato.fancompanion.ui.misc.AdvancedWebviewFragment;

public class MenuItemFragment extends Fragment {
    private AppSettings.MenuItem item;
    /**
     * Only consulted for "tectonic" items; if it is null, those items leave the view empty.
     */
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
    
    public void setItem(AppSettings.MenuItem item) {
        this.item = item;
    }

    public AppSettings.MenuItem getItem() {
        return item;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_menu_item, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // A null item leaves the inflated layout as it is, with nothing shown and nothing tracked.
        if (item != null) {

            // Types not listed fall through with no view set up.
            switch (item.type) {
                case "webview":
                    setupWebview(view);
                    RMApplication.globalTracker.trackEvent(item.caption, GATracker.Action.VIEW);
                    break;

                case "tabs":
                    setupTabs(view);
                    break;

                case "voting-history":
                    setupVotingHistory(view);
                    break;

                case "tectonic":
                    if (onItemClickListener != null) {
                        onItemClickListener.onClick(item);
                    }

                    break;
            }

            // Checked apart from the type, so a "/about" item of any type also logs the About
            // event.
            if ("/voting_help".equals(item.uri)) {
                RMApplication.globalTracker.trackEvent(GATracker.Category.XPLORE, GATracker.Action.VOTING_HELP);
            } else if ("/about".equals(item.uri)) {
                RMApplication.globalTracker.trackEvent(GATracker.Category.XPLORE, GATracker.Action.ABOUT);
            }
        }
    }

    private void setupTabs(View view) {
        view.findViewById(R.id.tabs).setVisibility(View.VISIBLE);
        
        ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getActivity(), R.color.water_blue));

        MenuItemTabsAdapter adapter = new MenuItemTabsAdapter(getChildFragmentManager());
        // Each child becomes a page in list order. Children of other types are skipped, and if
        // building one page throws, the exception is printed and the rest still load.
        if (item != null && item.tabs != null) {

            for (AppSettings.MenuItem tabItem : item.tabs) {
                try {
                    
                    switch (tabItem.type) {
                        case "webview":
                            // The webview URL is preferred, with uri as the fallback when it is
                            // null.
                            adapter.addItem(tabItem.caption, AdvancedWebviewFragment.newInstance(tabItem.webviewUrl != null ? tabItem.webviewUrl : tabItem.uri,
                                    false, true));
                            break;

                        case "voting-history":
                            adapter.addItem(tabItem.caption, new VotingHistoryFragment());
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        pager.setAdapter(adapter);
        // Keeps every tab page alive, so switching tabs does not reload web content.
        pager.setOffscreenPageLimit(adapter.getCount());
        tabLayout.setupWithViewPager(pager);

        // Added after setupWithViewPager, when the first tab is already selected, so that first
        // selection is not reported here.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getText() != null) {
                    RMApplication.globalTracker.trackEvent(tab.getText().toString(), GATracker.Action.VIEW);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Logs the first tab directly, because the listener does not see the initial selection.
        if (tabLayout.getTabCount() > 0) {
            TabLayout.Tab firstTab = tabLayout.getTabAt(0);

            if (firstTab != null && firstTab.getText() != null) {
                RMApplication.globalTracker.trackEvent(firstTab.getText().toString(), GATracker.Action.VIEW);
            }
        }
        
        // Make all tabs the same width
        ViewGroup slidingTabStrip = (ViewGroup) tabLayout.getChildAt(0);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            View tabView = slidingTabStrip.getChildAt(i);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tabView.getLayoutParams();
            layoutParams.weight = 1;
            tabView.setLayoutParams(layoutParams);
        }
    }

    private void setupWebview(View view) {
        view.findViewById(R.id.menu_item_frame_layout).setVisibility(View.VISIBLE);

        // commitAllowingStateLoss lets the transaction run even after state has been saved, at the
        // cost that the change can be lost when the fragment is restored.
        getChildFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                .replace(R.id.menu_item_frame_layout, AdvancedWebviewFragment.newInstance(item.webviewUrl != null ? item.webviewUrl : item.uri, false, true))
                .commitAllowingStateLoss();
    }

    private void setupVotingHistory(View view) {
        view.findViewById(R.id.menu_item_frame_layout).setVisibility(View.VISIBLE);
        getChildFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                .replace(R.id.menu_item_frame_layout, new VotingHistoryFragment())
                .commitAllowingStateLoss();    
    }


    /**
     * Implemented by the host to handle items this fragment does not show itself.
     */
    public interface OnItemClickListener {
        void onClick(AppSettings.MenuItem menuItem);
    }

}
