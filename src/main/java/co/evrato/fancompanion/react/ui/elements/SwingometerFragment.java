/*
 * Runs a poll in the "Swing" component, also forwarding per-source results and forcing the results
 * to be revealed once rendering is reported.
 */
package co.evrato.fancompanion.react.ui.elements;

public class SwingometerFragment extends PollFragment {

    private static final String TAG = SwingometerFragment.class.getSimpleName();

    @Override
    public void onResults() {
        super.onResults();
        // The parent has already sent the plain results, and the per-source message is skipped
        // when that data is null.
        if(mRegularPoll.getResultsPerSource() != null) {
            send(TAG, "results-per-source", mRegularPoll.getResultsPerSource().toString());
        }
    }

    @Override
    public void onJsRendered() {
        super.onJsRendered();
        // The null check guards the call, and the parent's onJsRendered has already registered
        // this fragment for poll events.
        if(mRegularPoll != null) {
            mRegularPoll.setForceReveal();
        }
    }

    @Override
    protected String getMainComponentName() {
        return "Swing";
    }
}
