/*
 * Links a trivia element to the "Quiz" React component. It builds launch options from the
 * question, options and custom fields, then subscribes once rendering is reported. A countdown
 * runs while the trivia is not stopped, and a vote, results, stop or reveal that already happened
 * is replayed. A reveal sends the correct option as a message.
 */
package co.evrato.fancompanion.react.ui.elements;

import android.os.CountDownTimer;

import co.evrato.fancompanion.react.ui.BaseReactFragment;
import co.evrato.mercury.MLog;

import com.google.gson.JsonObject;

import java.util.Arrays;

import uk.co.evrato.lvis.core.LViS;
import uk.co.evrato.lvis.model.elements.Trivia;
import uk.co.evrato.lvis.model.elements.base.Quiz;

public class QuizQuestionFragment extends BaseReactFragment implements Quiz.Callback {

    private final static String TAG = QuizQuestionFragment.class.getSimpleName();

    /**
     * This is set when the launch options are built. Later calls use it without a null check, so
     * that step must come before rendering is reported.
     */
    private Trivia trivia;

    private CountDownTimer countdownTimer;
    /**
     * Holds the last whole second sent, so each second is sent only once.
     */
    private int tickSeconds = 0;

    @Override
    protected JsonObject getSpecificLaunchOptions() {
        trivia = (Trivia) getElement();

        JsonObject data = new JsonObject();

        data.add("question", trivia.getQuestion());
        data.add("options", trivia.getOptions());
        data.add("fields", trivia.getCustomFields());

        return data;
    }

    @Override
    public void onJsRendered() {
        super.onJsRendered();

        MLog.e(TAG, "onJsRendered");

        // Registering before the replay delivers new events as they come.
        trivia.registerCallback(this);

        if (!trivia.isStopped()) {
            startCountdownTimer();
        }
        restoreVoteState();
    }

    private void restoreVoteState() {
        MLog.d(TAG, "initVoteState");

        if (trivia.hasUserVoted()) {
            onVote();
        }

        if (trivia.hasResults()) {
            onResults();
        }

        if(trivia.isStopped()) {
            onStateChanged(Quiz.State.Stopped);
        }

        if (trivia.isRevealed()) {
            // If the trivia is both stopped and revealed, both state changes are replayed. The
            // second finds the timer already null.
            onStateChanged(Quiz.State.Revealed);
        }
    }

    @Override
    public void onVote() {
        send(TAG, "voted", Arrays.toString(trivia.getUserVote()));
    }

    @Override
    public void onResults() {
        send(TAG, "results", trivia.getResults().toString());
    }

    @Override
    public void onStateChanged(Quiz.State state) {
        // Any state change ends the countdown.
        stopCountdownTimer();
        if (state == Quiz.State.Stopped) {
            send(TAG, "stopped", null);
        }
        if (state == Quiz.State.Revealed) {
            send(TAG, "revealed", String.valueOf(trivia.getCorrectOption()));
        }
    }

    private void startCountdownTimer() {
        MLog.d(TAG, "startCountdownTimer");

        long serverOffset = LViS.getInstance().getServerTime() - System.currentTimeMillis();
        long mEndTime = (trivia.getPublishedAt() + trivia.getDuration()) * 1000 - serverOffset;
        long remainingTime = mEndTime - System.currentTimeMillis();
        // Long division truncates to whole seconds, so 5999 ms gives a 5000 ms timer.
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
                // The field stays set after a natural finish, so a later stop sends another 0.
                send(TAG, "duration", String.valueOf(0));
            }
        }.start();
    }

    private void stopCountdownTimer() {
        MLog.d(TAG, "stopCountdownTimer");

        if (countdownTimer != null) {
            // The final 0 is sent before cancelling, and the cleared field makes a repeated stop
            // do nothing.
            countdownTimer.onFinish();
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopCountdownTimer();
        if (trivia != null) {
            // Passing null removes this fragment as the trivia's callback.
            trivia.registerCallback(null);
        }
    }

    @Override
    protected String getMainComponentName() {
        return "Quiz";
    }

}
