package uk.co.evrato.lvis.util;

/**
 * Decides from a poll's reveal_results_mode whether its results may be shown.
 */
public final class RevealHelper {

	public static final String ALWAYS = "always";
	public static final String AFTER_VOTE = "after_vote";
	public static final String AFTER_CLOSE = "after_close";
	public static final String NEVER = "never";

	private RevealHelper() {}

	/**
	 * "after_vote" reveals once the user voted or the poll closed, "after_close" once it closed,
	 * "never" not at all; any other mode, or none, reveals at once.
	 */
	public static boolean areResultsRevealed(String mode, boolean hasUserVoted, boolean isClosed) {
		if (AFTER_VOTE.equals(mode)) {
			return hasUserVoted || isClosed;
		} else if (AFTER_CLOSE.equals(mode)) {
			return isClosed;
		} else if (NEVER.equals(mode)) {
			return false;
		}
		return true;
	}
}
