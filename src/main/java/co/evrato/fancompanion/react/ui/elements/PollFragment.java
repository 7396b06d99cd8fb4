/*
 * Links a live poll element to a React component. Launch options carry the poll's question,
 * options, custom fields and reveal mode. Once rendering is reported, the fragment subscribes to
 * poll events, starts a countdown and replays a vote, results or stop that already happened.
 * Events and timer ticks become keyed messages.
 */
package co.evrato.fancompanion.react.ui.elements;

import android.os.CountDownTimer;

import co.evrato.fancompanion.react.ui.BaseReactFragment;
import co.evrato.mercury.MLog;

import com.google.gson.JsonObject;

import java.util.Arrays;

import uk.co.evrato.lvis.core.LViS;
import uk.co.evrato.lvis.model.elements.RegularPoll;

public class PollFragment extends BaseReactFragment implements RegularPoll.Callback {

    protected final static String TAG = PollFragment.class.getSimpleName();

    /**
     * This is set when the launch options are built. Later calls use it without a null check, so
     * that step must come before rendering is reported.
     */
    protected RegularPoll mRegularPoll;

    private CountDownTimer countdownTimer;
    /**
     * Holds the last whole second sent, so each second is sent only once.
     */
    private int tickSeconds = 0;

    /**
     * This observer is notified only when the poll stops, and it may be left null.
     */
    public ExternalObserver externalObserver;


    public interface ExternalObserver {
        void onElementStopped();
    }


    @Override
    protected JsonObject getSpecificLaunchOptions() {
        mRegularPoll = (RegularPoll) getElement();

        JsonObject data = new JsonObject();
        data.add("question", mRegularPoll.getQuestion());
        data.add("options", mRegularPoll.getOptions());
        data.add("fields", mRegularPoll.getCustomFields());
        data.addProperty("reveal_results_mode", mRegularPoll.getRevealResultsMode());

        return data;
    }

    @Override
    public void onJsRendered() {
        super.onJsRendered();

        MLog.e(TAG, "onJsRendered");

        // Registering first delivers new events as they come. The replay below covers those that
        // came before rendering.
        mRegularPoll.registerCallback(this);

        if (!mRegularPoll.isStopped()) {
            startCountdownTimer();
        }
        restoreVoteState();
    }

    private void restoreVoteState() {
        MLog.d(TAG, "initVoteState");

        if (mRegularPoll.hasUserVoted()) {
            onVote();
        }

        if (mRegularPoll.hasResults()) {
            onResults();
        }

        if(mRegularPoll.isStopped()) {
            // The replay order is vote, then results, then stop, matching the order in which a
            // poll reaches these states.
            onStateChanged(RegularPoll.State.Stopped);
        }
    }

    @Override
    public void onVote() {
        send(TAG, "voted", Arrays.toString(mRegularPoll.getUserVote()));
    }

    @Override
    public void onResults() {
        send(TAG, "results", mRegularPoll.getResults().toString());
    }

    @Override
    public void onStateChanged(RegularPoll.State state) {
        // Any state change ends the countdown, but only Stopped sends a message and notifies the
        // observer.
        stopCountdownTimer();
        if (state == RegularPoll.State.Stopped) {
            send(TAG, "stopped", null);

            if(externalObserver != null) {
                externalObserver.onElementStopped();
            }
        }
    }

    private void startCountdownTimer() {
        MLog.d(TAG, "startCountdownTimer");

        long serverOffset = LViS.getInstance().getServerTime() - System.currentTimeMillis();
        long mEndTime = (mRegularPoll.getPublishedAt() + mRegularPoll.getDuration()) * 1000 - serverOffset;
        long remainingTime = mEndTime - System.currentTimeMillis();
        // Long division truncates to whole seconds, so 12750 ms becomes 12 and the timer runs for
        // 12000 ms.
        remainingTime = Math.round(remainingTime / 1000);

        countdownTimer = new CountDownTimer(remainingTime * 1000, 1000 /*one second*/) {
            @Override
            public void onTick(long millis) {
                int seconds = (int) (millis / 1000);
                // A tick with the same whole second as the last one sent is dropped; 11987 ms maps
                // to 11.
                if (seconds != tickSeconds) {
                    tickSeconds = seconds;
                    send(TAG, "duration", String.valueOf(tickSeconds));
                }
            }

            @Override
            public void onFinish() {
                send(TAG, "duration", String.valueOf(0));
                // With the field cleared, a later stop does nothing.
                countdownTimer = null;
            }
        }.start();
    }

    private void stopCountdownTimer() {
        MLog.d(TAG, "stopCountdownTimer");

        if (countdownTimer != null) {
            countdownTimer.cancel();
            // Calling onFinish directly sends the final 0 and clears the field.
            countdownTimer.onFinish();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopCountdownTimer();
        if (mRegularPoll != null) {
            // Passing null removes this fragment as the poll's callback.
            mRegularPoll.registerCallback(null);
        }
    }

    @Override
    protected String getMainComponentName() {
        return "Poll";
    }
}
