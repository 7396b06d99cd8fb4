/*
 * Builds the top-level menu screen: a ViewPager with two tabbed pages, the Xplore menu and the
 * More menu, linked to a TabLayout. The layout and the background depend on
 * RMApplication.isTablet. The pages are hosted by the child fragment manager, so they live inside
 * this fragment.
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

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;

public class MenuFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(RMApplication.isTablet ? R.layout.fragment_menu_tablet : R.layout.fragment_menu, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        if (RMApplication.isTablet) {
            view.setBackgroundResource(R.drawable.bg_ice_tablet);
        }

        ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getActivity(), R.color.water_blue));

        MenuItemTabsAdapter adapter = new MenuItemTabsAdapter(getChildFragmentManager());
        adapter.addItem(getString(R.string.menu_xplore), new XploreMenuFragment());
        adapter.addItem(getString(R.string.menu_more), new MoreMenuFragment());
        
        pager.setAdapter(adapter);
        // The limit equals the page count, 2 here, so neither page is destroyed while the other is
        // shown.
        pager.setOffscreenPageLimit(adapter.getCount());
        tabLayout.setupWithViewPager(pager);

        // Runs after setupWithViewPager, which builds the tabs from the adapter's titles; a custom
        // view set earlier would be lost when those tabs are rebuilt.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(R.layout.view_latest_tab);
            }
        }
    }
}
