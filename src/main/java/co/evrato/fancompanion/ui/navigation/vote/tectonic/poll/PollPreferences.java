package co.evrato.fancompanion.ui.navigation.vote.tectonic.poll;

import android.content.Context;

import com.sybenor.android.sdk.TectonicStorage;

/**
 * Remembers the polls the user has voted in, per service, in the Tectonic SDK's store of
 * completed polls.
 */
public class PollPreferences {
    private static PollPreferences instance;

    public static PollPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new PollPreferences();
        }
        return instance;
    }

    /**
     * The SDK's store only records completion, so a poll once marked voted stays voted.
     */
    public void saveVoteStateForPollViaId(String pollId, String serviceId, boolean voted) {
        if (voted) {
            TectonicStorage.markPollCompleted(Integer.parseInt(pollId), serviceId);
        }
    }
}
