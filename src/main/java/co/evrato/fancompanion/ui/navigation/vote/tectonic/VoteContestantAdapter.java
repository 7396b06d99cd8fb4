/*
 * Serves a ViewPager one VoteContestantFragment per contestant image and relays the size measured
 * by the first page to an outer listener. Only the fragment at position 0 gets this adapter as its
 * size listener. That fragment reports on every layout pass, so onPageSizeChanged passes on one
 * new, nonzero size and then stays silent until needNewSize is called.
 */
package co.evrato.fancompanion.ui.navigation.vote.tectonic;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import android.util.Pair;

import co.evrato.fancompanion.ui.navigation.vote.tectonic.models.Contestant;

public class VoteContestantAdapter extends FragmentStatePagerAdapter implements IListenerSizing {
    private Contestant[] contestants;
    /**
     * Set once a size has been passed on, and cleared only by needNewSize.
     */
    private boolean sizeReported = false;
    private IListenerSizing sizeListener;
    private Pair<Integer, Integer> lastSize = Pair.create(0, 0);

    VoteContestantAdapter(FragmentManager manager, Contestant[] contestants,
                          IListenerSizing sizeListener) {
        super(manager);
        this.contestants = contestants;
        this.sizeListener = sizeListener;
    }

    @Override
    public int getCount() {
        return contestants.length;
    }

    @Override
    public Fragment getItem(int position) {
        return VoteContestantFragment.newInstance(
            contestants[position].getImg(), position == 0 ? this : null);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "Page " + position;
    }

    @Override
    public float getPageWidth(int position) {
        return super.getPageWidth(position);
    }

    @Override
    public void onPageSizeChanged(int width, int height) {
        if (!sizeReported) {
            // A zero width or height means layout is not done. A size equal to the last one is
            // not passed on again.
            if (width != 0 && height != 0 && (width != lastSize.first || height != lastSize.second)) {
                sizeReported = true;
                lastSize = Pair.create(width, height);
                if (sizeListener != null) {
                    sizeListener.onPageSizeChanged(width, height);
                }
            }
        }
    }

    /**
     * Lets the next nonzero size through, but a report equal to lastSize is still dropped because
     * lastSize is kept.
     */
    public void needNewSize() {
        sizeReported = false;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Every page is rebuilt on notifyDataSetChanged, so position 0 gets a new fragment wired
        // to this adapter.
        return POSITION_NONE;
    }
}
