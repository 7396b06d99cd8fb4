/*
 * Shows a poll in the "RankingPoll" component, keeping all inherited poll behaviour unchanged.
 */
package co.evrato.fancompanion.react.ui.elements;

public class RankingPollFragment extends PollFragment {

    private final static String TAG = RankingPollFragment.class.getSimpleName();

    @Override
    protected String getMainComponentName() {
        return "RankingPoll";
    }

}
