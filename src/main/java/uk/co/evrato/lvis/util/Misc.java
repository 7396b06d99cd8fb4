package uk.co.evrato.lvis.util;

import java.util.HashSet;
import java.util.Set;

public final class Misc {

	private Misc() {}

	/** Gives scheme-relative urls such as "//host/a.png" the "http:" scheme; null stays null. */
	public static String fixUrl(String url) {
		if (url != null && !url.startsWith("http:") && !url.startsWith("https:")) {
			return "http:" + url;
		}
		return url;
	}

	/** True when there is at least one index, none is negative and none repeats. */
	public static boolean areValidIndexes(int[] indexes) {
		Set<Integer> seen = new HashSet<>();
		for (int index : indexes) {
			if (index < 0 || !seen.add(index)) {
				return false;
			}
		}
		return indexes.length > 0;
	}

	/** True when every count is at least 1 and all together are at most maxVotes. */
	public static boolean areValidVotes(int[] votes, int maxVotes) {
		int total = 0;
		for (int vote : votes) {
			if (vote < 1) {
				return false;
			}
			total += vote;
		}
		return total <= maxVotes;
	}

	/** 0-based indexes to the server's 1-based ones. */
	public static int[] increaseIndexing(int[] indexes) {
		int[] result = new int[indexes.length];
		for (int i = 0; i < indexes.length; i++) {
			result[i] = indexes[i] + 1;
		}
		return result;
	}

	public static int[] concat(int[] first, int[] second) {
		int[] result = new int[first.length + second.length];
		System.arraycopy(first, 0, result, 0, first.length);
		System.arraycopy(second, 0, result, first.length, second.length);
		return result;
	}
}
