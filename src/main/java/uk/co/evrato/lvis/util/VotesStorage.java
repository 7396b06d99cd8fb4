package uk.co.evrato.lvis.util;

import java.io.File;

import uk.co.evrato.enmasse.util.FileTools;
import uk.co.evrato.enmasse.util.LRUCache;
import uk.co.evrato.lvis.core.LViS;

/**
 * Keeps the user's vote per EnMasse poll id in a file of the cache directory.
 */
public final class VotesStorage {

	private VotesStorage() {}

	private static String storageFilePath() {
		return LViS.getInstance().getCacheDirPath() + File.separator + "lvis_votes.ser";
	}

	public static synchronized void saveVote(long pollId, int[] vote) {
		LRUCache<String, Object> map = FileTools.read(storageFilePath());
		map.put(String.valueOf(pollId), vote);
		FileTools.write(storageFilePath(), map);
	}

	/** Returns the stored vote, or null when the user has not voted on this poll. */
	public static synchronized int[] readVote(long pollId) {
		LRUCache<String, Object> map = FileTools.read(storageFilePath());
		return (int[]) map.get(String.valueOf(pollId));
	}
}
