/*
 * Runs a poll in the "EmotionGame" component, adding the full duration and the whole seconds left
 * to the poll's launch options, and forcing the results to be revealed once rendering is reported.
 */
package co.evrato.fancompanion.react.ui.elements;

import com.google.gson.JsonObject;

import uk.co.evrato.lvis.core.LViS;

public class EmoteAlongFragment extends PollFragment {

    private final static String TAG = EmoteAlongFragment.class.getSimpleName();

    @Override
    protected JsonObject getSpecificLaunchOptions() {
        // The parent call sets mRegularPoll, which the lines below read.
        JsonObject custom = super.getSpecificLaunchOptions();

        // The end time is publish time plus duration, in seconds scaled to ms, shifted from server
        // to device clock: publish 1000 s, duration 30 s and offset 5000 ms give 1025000 ms.
        long serverOffset = LViS.getInstance().getServerTime() - System.currentTimeMillis();
        long mEndTime = (mRegularPoll.getPublishedAt() + mRegularPoll.getDuration()) * 1000 - serverOffset;
        long remainingTime = mEndTime - System.currentTimeMillis();
        // An expired poll reports zero rather than a negative count.
        remainingTime = remainingTime >= 0 ? remainingTime : 0;

        custom.addProperty("duration", mRegularPoll.getDuration());
        // Truncating division: 2999 ms left reports 2 seconds.
        custom.addProperty("duration_left", remainingTime / 1000);

        return custom;
    }

    @Override
    public void onJsRendered() {
        super.onJsRendered();
        if(mRegularPoll != null) {
            mRegularPoll.setForceReveal();
        }
    }

    @Override
    protected String getMainComponentName() {
        return "EmotionGame";
    }
}
