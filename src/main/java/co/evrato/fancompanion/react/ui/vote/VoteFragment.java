package co.evrato.fancompanion.react.ui.vote;

import co.evrato.fancompanion.react.ui.elements.PollFragment;

/**
 * Vote tab screen: a poll screen for the current vote element, shown as the "Vote" component.
 */
public class VoteFragment extends PollFragment {

    @Override
    protected String getMainComponentName() {
        return "Vote";
    }
}
