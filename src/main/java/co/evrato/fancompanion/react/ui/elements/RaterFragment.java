/*
 * Shows a poll in the "Rater" component, keeping all inherited poll behaviour unchanged.
 */
package co.evrato.fancompanion.react.ui.elements;

public class RaterFragment extends PollFragment {

    private final static String TAG = RaterFragment.class.getSimpleName();

    @Override
    protected String getMainComponentName() {
        return "Rater";
    }

}
