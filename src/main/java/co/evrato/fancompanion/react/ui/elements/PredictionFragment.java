/*
 * Links a prediction element to a React component. It is like the poll flow, but the countdown
 * runs only for fixed-duration predictions, and a reveal sends the correct option. After rendering
 * is reported, the fragment subscribes to events, starts the countdown if it applies and replays a
 * vote, results, stop or reveal that already happened.
 */
package co.evrato.fancompanion.react.ui.elements;

import android.os.CountDownTimer;

import co.evrato.fancompanion.react.ui.BaseReactFragment;
import co.evrato.mercury.MLog;

import com.google.gson.JsonObject;

import java.util.Arrays;

import uk.co.evrato.lvis.core.LViS;
import uk.co.evrato.lvis.model.elements.Prediction;
import uk.co.evrato.lvis.model.elements.base.Quiz;

public class PredictionFragment extends BaseReactFragment implements Quiz.Callback {

    private final static String TAG = PredictionFragment.class.getSimpleName();

    /**
     * This is set when the launch options are built. onJsRendered and the callbacks use it without
     * a null check.
     */
    protected Prediction mPrediction;

    private CountDownTimer countdownTimer;
    /**
     * Holds the last whole second sent, so each second is sent only once.
     */
    private int tickSeconds = 0;

    @Override
    protected JsonObject getSpecificLaunchOptions() {
        mPrediction = (Prediction) getElement();

        JsonObject data = new JsonObject();
        data.add("question", mPrediction.getQuestion());
        data.add("options", mPrediction.getOptions());
        data.add("fields", mPrediction.getCustomFields());
        data.addProperty("fixed_duration", mPrediction.hasFixedDuration());

        return data;
    }

    @Override
    public void onJsRendered() {
        super.onJsRendered();

        MLog.e(TAG, "onJsRendered");

        mPrediction.registerCallback(this);

        // Without a fixed duration, no countdown runs, so no duration messages are sent.
        if (mPrediction.hasFixedDuration() && !mPrediction.isStopped()) {
            startCountdownTimer();
        }
        restoreVoteState();
    }

    private void restoreVoteState() {
        MLog.d(TAG, "initVoteState");

        if (mPrediction.hasUserVoted()) {
            onVote();
        }

        if (mPrediction.hasResults()) {
            onResults();
        }

        if(mPrediction.isStopped()) {
            onStateChanged(Quiz.State.Stopped);
        }

        if (mPrediction.isRevealed()) {
            // If the prediction is both stopped and revealed, two state changes are replayed. The
            // first stops the timer, and the second finds it already null.
            onStateChanged(Quiz.State.Revealed);
        }
    }

    @Override
    public void onVote() {
        send(TAG, "voted", Arrays.toString(mPrediction.getUserVote()));
    }

    @Override
    public void onResults() {
        send(TAG, "results", mPrediction.getResults().toString());
    }

    @Override
    public void onStateChanged(Quiz.State state) {
        // Any state change ends the countdown, and only Stopped or Revealed sends a message.
        stopCountdownTimer();
        if (state == Quiz.State.Stopped) {
            send(TAG, "stopped", null);
        }
        if (state == Quiz.State.Revealed) {
            // The correct option is sent as its string form.
            send(TAG, "revealed", String.valueOf(mPrediction.getCorrectOption()));
        }
    }

    private void startCountdownTimer() {
        MLog.d(TAG, "startCountdownTimer");

        long serverOffset = LViS.getInstance().getServerTime() - System.currentTimeMillis();
        long mEndTime = (mPrediction.getPublishedAt() + mPrediction.getDuration()) * 1000 - serverOffset;
        long remainingTime = mEndTime - System.currentTimeMillis();
        // Long division truncates to whole seconds, so 9400 ms left becomes a 9000 ms timer.
        remainingTime = Math.round(remainingTime / 1000);

        countdownTimer = new CountDownTimer(remainingTime * 1000, 1000 /*one second*/) {
            @Override
            public void onTick(long millis) {
                int seconds = (int) (millis / 1000);
                // A tick with the same whole second as the last one sent is dropped.
                if (seconds != tickSeconds) {
                    tickSeconds = seconds;
                    send(TAG, "duration", String.valueOf(tickSeconds));
                }
            }

            @Override
            public void onFinish() {
                // This onFinish leaves the field set, so a stop after the timer has run out sends
                // a second duration of 0.
                send(TAG, "duration", String.valueOf(0));
            }
        }.start();
    }

    private void stopCountdownTimer() {
        MLog.d(TAG, "stopCountdownTimer");

        if (countdownTimer != null) {
            // The final 0 is sent before cancelling, and clearing the field makes a repeated stop
            // do nothing.
            countdownTimer.onFinish();
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    @Override
    public void onDestroyView() {
        // The timer stops before the parent tears down the view.
        stopCountdownTimer();
        super.onDestroyView();
        if (mPrediction != null) {
            // Passing null removes this fragment as the prediction's callback.
            mPrediction.registerCallback(null);
        }
    }

    @Override
    protected String getMainComponentName() {
        return "Prediction";
    }
}
