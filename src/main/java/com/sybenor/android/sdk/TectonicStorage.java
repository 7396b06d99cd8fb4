/*
 * Records completed polls as a string set stored through PrefsTools under one key. Entries are
 * either the bare poll id or apiKey + "." + id, and the two forms never match each other. After
 * markPollCompleted(7), isPollCompleted(7, "abc") looks for "abc.7" and returns false.
 */
package com.sybenor.android.sdk;

import co.evrato.mercury.tools.PrefsTools;

import java.util.HashSet;
import java.util.Set;

public class TectonicStorage {
    private static final String KEY_COMPLETED_POLLS = "key_completed_polls";
    public static final String KEY_LOGS = "key_logs";

    public static boolean isPollCompleted(int pollId) {
        Set<String> polls = PrefsTools.readSet(KEY_COMPLETED_POLLS);
        return polls.contains(String.valueOf(pollId));
    }

    public static void markPollCompleted(int pollId) {
        // Copies into a new HashSet before adding, so the set PrefsTools returned is left
        // unmodified; the whole set is then written back.
        Set<String> polls = new HashSet<>(PrefsTools.readSet(KEY_COMPLETED_POLLS));
        polls.add(String.valueOf(pollId));
        PrefsTools.writeSet(KEY_COMPLETED_POLLS, polls);
    }

    public static boolean isPollCompleted(int pollId, String apiKey) {
        Set<String> polls = PrefsTools.readSet(KEY_COMPLETED_POLLS);
        return polls.contains(apiKey + "." + String.valueOf(pollId));
    }

    public static void markPollCompleted(int pollId, String apiKey) {
        Set<String> polls = new HashSet<>(PrefsTools.readSet(KEY_COMPLETED_POLLS));
        polls.add(apiKey + "." + String.valueOf(pollId));
        PrefsTools.writeSet(KEY_COMPLETED_POLLS, polls);
    }
}
