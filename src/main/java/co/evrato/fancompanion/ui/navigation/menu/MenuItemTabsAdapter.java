/*
 * Feeds a ViewPager from two parallel lists, so the title and the fragment at one index form one
 * page. addItem appends to both together, which keeps the lists the same length. Items are
 * expected to be added before the adapter is set on a pager.
 */
package co.evrato.fancompanion.ui.navigation.menu;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class MenuItemTabsAdapter extends FragmentPagerAdapter {

    private List<String> titles = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();


    public MenuItemTabsAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addItem(String title, Fragment fragment) {
        titles.add(title);
        fragments.add(fragment);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
