/*
 * Models one poll: its question, options, timing and voting limits are fixed at construction, and
 * later events are recorded on it, namely stop, reveal of the correct option and votes breakdowns.
 * Each event method logs the event, stores its data and then notifies the single registered
 * Callback, so the callback reads up-to-date values through the getters. Votes go out through the
 * Enmasse singleton using only the poll ID. Identity rests solely on pollId, so a poll built from
 * just an ID compares equal to a fully populated one.
 */
package uk.co.evrato.enmasse.model;

import java.util.Arrays;
import java.util.Map;

import uk.co.evrato.enmasse.core.Enmasse;
import uk.co.evrato.enmasse.util.ELog;
import uk.co.evrato.enmasse.util.Misc;

/**
 * A {@code Poll} holds its content data and state. Each time it is stopped, revealed
 * or given a votes breakdown, the appropriate callback from {@link Poll.Callback} is triggered.
 */
public class Poll {

    private String channel;
    private long pollId;
    private long startTime;
    private int duration;
    private String question;
    private String[] options;
    private String param;
    private boolean requiresValidatedUser;
    private int minVoteOptions;
    private int maxVoteOptions;
    private long stopTime;
    private long revealTime;
    /**
     * Stays 0 until reveal runs, so before a reveal it cannot be told apart from a revealed option
     * 0.
     */
    private int correctOption;
    /**
     * Overall per-option counts from the latest breakdown; null until votesBreakdown first runs.
     */
    private int[] counters;
    private Map<String, int[]> countersPerSource;
    private Map<String, Integer> votersPerSource;
    private boolean finalBreakdown;
    private long votesBreakdownTime;

    private Callback mCallback;

    /**
     * Leaves every field except pollId at its default (null, 0 or false). Because equals and
     * hashCode use only pollId, such an instance still works as a lookup key for a full poll.
     */
    public Poll(long pollId) {
        this.pollId = pollId;
    }

    public Poll(String channel,
         long pollId,
         long startTime,
         int duration,
         String question,
         String[] options,
         String param,
         boolean validated,
         int minVoteOptions,
         int maxVoteOptions) {
        this.channel = channel;
        this.pollId = pollId;
        this.startTime = startTime;
        this.duration = duration;
        this.question = question;
        this.options = options;
        this.param = param;
        this.requiresValidatedUser = validated;
        this.minVoteOptions = minVoteOptions;
        this.maxVoteOptions = maxVoteOptions;
    }

    /**
     * Only one {@link Callback} can be registered per {@code Poll} object; registering
     * another one replaces the previous one.
     *
     * @param callback the callback to register.
     */
    public void registerCallback(Callback callback) {
        this.mCallback = callback;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setRevealTime(long revealTime) {
        this.revealTime = revealTime;
    }

    public void setStopTime(long stopTime) {
        this.stopTime = stopTime;
    }

    public String getChannel() {
        return channel;
    }

    public long getPollId() {
        return pollId;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getDuration() {
        return duration;
    }

    public String getQuestion() {
        return question;
    }

    public String[] getOptions() {
        return options;
    }

    public String getParam() {
        return param;
    }

    public boolean isRequiresValidatedUser() {
        return requiresValidatedUser;
    }

    public int getMinVoteOptions() {
        return minVoteOptions;
    }

    public int getMaxVoteOptions() {
        return maxVoteOptions;
    }

    public long getStopTime() {
        return stopTime;
    }

    public long getRevealTime() {
        return revealTime;
    }

    public int getCorrectOption() {
        return correctOption;
    }

    public int[] getCounters() {
        return counters;
    }

    public Map<String, int[]> getCountersPerSource() {
        return countersPerSource;
    }

    public Map<String, Integer> getVotersPerSource() {
        return votersPerSource;
    }

    public boolean isFinalBreakdown() {
        return finalBreakdown;
    }

    public long getVotesBreakdownTime() {
        return votesBreakdownTime;
    }

    public void stop(long timestamp) {
        ELog.d(Enmasse.TAG, "poll=" + pollId + " stop");
        this.stopTime = timestamp;
        // State is set before the callback fires, so onStopped sees the new stop time. With no
        // callback registered, the event is stored silently.
        if (mCallback != null) {
            mCallback.onStopped();
        }
    }

    public void reveal(int correctOption, long timestamp) {
        ELog.d(Enmasse.TAG, "poll=" + pollId + " reveal correctOption=" + correctOption);
        this.correctOption = correctOption;
        this.revealTime = timestamp;
        if (mCallback != null) {
            mCallback.onRevealed();
        }
    }

    public void votesBreakdown(int[] counters, Map<String, int[]> countersPerSource,
            Map<String, Integer> votersPerSource, boolean finalBreakdown, long timestamp) {
        // Both maps must be non-null. This string is built before ELog checks whether logging is
        // enabled, and building it iterates both maps.
        ELog.d(Enmasse.TAG, "poll=" + pollId
                + " votesBreakdown counters=" + Arrays.toString(counters)
                + " countersPerSource=" + Misc.getDebugString(countersPerSource)
                + " votersPerSource=" + Arrays.toString(votersPerSource.entrySet().toArray())
        );
        // The arrays and maps are kept by reference, not copied, and each call wholly replaces the
        // previous breakdown, including the finalBreakdown flag.
        this.counters = counters;
        this.countersPerSource = countersPerSource;
        this.votersPerSource = votersPerSource;
        this.finalBreakdown = finalBreakdown;
        this.votesBreakdownTime = timestamp;
        if (mCallback != null) {
            mCallback.onVotesBreakdown();
        }
    }

    /**
     * Sends the given votes for the given options through {@link Enmasse}.
     *
     * @param options the identifiers of the options which you would like to vote for
     * @param votes   the amount of votes to assign to each of the corresponding options
     */
    public void vote(int[]options, int[]votes) {
        ELog.d(Enmasse.TAG, "poll=" + pollId
                + " vote options=" + Arrays.toString(options)
                + " votes=" + Arrays.toString(votes));
        // This poll's own fields are left unchanged; only its ID and the two arrays are handed to
        // Enmasse.
        Enmasse.getInstance().vote(getPollId(), options, votes);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Poll poll = (Poll) o;

        // Only the ID is compared, so two polls with the same ID but different channels or
        // questions are equal.
        return pollId == poll.pollId;

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit ID into 32 bits by XOR-ing its high and low halves, the same result as
        // Long.hashCode. For example, pollId 2^32+1 gives 1 XOR 1 = 0.
        return (int) (pollId ^ (pollId >>> 32));
    }

    /**
     * The callback methods take no arguments, so implementations read the new state back through
     * the poll's getters.
     */
    public interface Callback {
        void onStopped();
        void onRevealed();
        void onVotesBreakdown();
    }
}
