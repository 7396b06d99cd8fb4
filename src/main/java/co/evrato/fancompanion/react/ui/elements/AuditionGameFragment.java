/*
 * Runs a poll in the "Bootcamp" component and, when results arrive, also forwards the poll's
 * per-source results.
 */
package co.evrato.fancompanion.react.ui.elements;

public class AuditionGameFragment extends PollFragment {

    private static final String TAG = AuditionGameFragment.class.getSimpleName();


    @Override
    public void onResults() {
        super.onResults();
        // The parent has already sent the plain results; the per-source message is skipped when
        // that data is null.
        if(mRegularPoll.getResultsPerSource() != null) {
            send(TAG, "results-per-source", mRegularPoll.getResultsPerSource().toString());
        }
    }

    @Override
    protected String getMainComponentName() {
        return "Bootcamp";
    }

}
