/*
 * Feeds a ViewPager one VoteContestantFragment per poll answer, passing the answer's picture URL
 * through UrlTools.fixUrl and attaching no size listener.
 */
package co.evrato.fancompanion.ui.navigation.vote.tectonic;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import co.evrato.fancompanion.model.Answer;
import co.evrato.mercury.tools.UrlTools;

import java.util.List;

public class PollAnswersAdapter extends FragmentStatePagerAdapter {

    /**
     * Held by reference, not copied; getCount reads its size on each call.
     */
    private List<Answer> answers;

    public PollAnswersAdapter(FragmentManager fm, List<Answer> answers) {
        super(fm);
        this.answers = answers;
    }

    @Override
    public int getCount() {
        return answers.size();
    }

    @Override
    public Fragment getItem(int position) {
        return VoteContestantFragment.newInstance(UrlTools.fixUrl(answers.get(position).answersPicURL));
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
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and rebuild every page on notifyDataSetChanged
        // instead of keeping existing fragments.
        return POSITION_NONE;
    }
}
