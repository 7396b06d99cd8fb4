/*
 * Keeps a log of SDK activity as a JSON array, persisted as one string in preferences. The single
 * shared instance loads the saved array when it is first created. Each logEntry builds an entry
 * with time, type and error and adds type-specific extras. It then appends the entry to the
 * in-memory array and rewrites the whole array to preferences, so the stored log grows with every
 * call.
 */
package com.sybenor.android.sdk;

import android.os.Build;

import co.evrato.mercury.tools.PrefsTools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TectonicLogManager {
    /**
     * Formats entry timestamps in the device's default locale; DATE_FORMAT_PATTERN holds the same
     * pattern as text.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd 'T' HH:mm:ss Z", Locale.getDefault());
    private static final String DATE_FORMAT_PATTERN = "yyyy-MM-dd 'T' HH:mm:ss Z";

    /**
     * Created lazily by getInstance; the constructor is private, so this is the only instance.
     */
    private static TectonicLogManager mInstance;
    /**
     * In-memory copy of every entry; the constructor replaces this initial empty array with the
     * stored one.
     */
    private JSONArray mLogData = new JSONArray();

    private TectonicLogManager() {
        mLogData = getLogs();
    }

    public static TectonicLogManager getInstance() {
        if (mInstance == null) mInstance = new TectonicLogManager();
        return mInstance;
    }

    public static class ENTRY {
        public static final String TIME = "time";
        public static final String TYPE = "type";
        public static final String ERROR = "error";
    }

    public static class ENTRY_EXTRA {
        public static final String OS = "os";
        public static final String VERSION = "version";
        public static final String NUMBER = "number";
        public static final String CONTESTANT = "contestant";
    }

    public static class EVENT {
        public static final String INIT = "init";
        public static final String LOGIN = "login";
        public static final String REGISTER = "register";
        public static final String CONNECTED = "connected";
        public static final String DISCONNECTED = "disconnected";
        public static final String POLL_OPEN = "poll open";
        public static final String VOTE_OPEN = "vote open";
        public static final String POLL_CLOSED = "poll closed";
        public static final String VOTE_CLOSED = "vote closed";
        public static final String VOTE_SENT = "vote sent";
        public static final String VOTES_LEFT_CHANGED = "votes left";
    }

    /**
     * A null error is stored as the string "false", so every entry has an error field. JSON
     * failures are printed, and the partly filled entry is still returned.
     */
    private JSONObject makeDefaultEntry(String type, String error) {
        JSONObject entry = new JSONObject();
        try {
            String formattedDate = DATE_FORMAT.format(new Date());
            entry.put(ENTRY.TIME, formattedDate);
            entry.put(ENTRY.TYPE, type);
            entry.put(ENTRY.ERROR, error == null ? "false": error);
        } catch(JSONException e){
            e.printStackTrace();
        }

        return entry;
    }

    private void appendAndSave(JSONObject entry) {
        mLogData.put(entry);
        writeTectonicLog(mLogData);
    }

    /**
     * Extras depend on type: init adds the OS release, "votes left" adds extra as number, and
     * "vote sent" adds it as contestant. For those two, extra must be an Integer; anything else
     * throws ClassCastException, which is caught, and the entry is saved without the extra field.
     */
    public void logEntry(String type, String error, Object extra) {
        JSONObject entry = makeDefaultEntry(type, error);

        // special processing
        try {
            switch (type) {
                case EVENT.INIT:
                    entry.put(ENTRY_EXTRA.OS, "Android " + Build.VERSION.RELEASE);
                    entry.put(ENTRY_EXTRA.VERSION, "v");
                    break;
                case EVENT.VOTES_LEFT_CHANGED:
                    if (extra != null)
                        entry.put(ENTRY_EXTRA.NUMBER, (int)extra);
                    break;
                case EVENT.VOTE_SENT:
                    if (extra != null)
                        entry.put(ENTRY_EXTRA.CONTESTANT, (int)extra);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The entry is saved even when the extra processing failed.
        appendAndSave(entry);
    }

    /**
     * Missing or unparsable stored text gives an empty array instead of an exception.
     */
    public JSONArray getLogs() {
        try {
            return new JSONArray(readTectonicLog());
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    /**
     * saves the logs provided in the preferences
     */
    private static void writeTectonicLog(JSONArray logs) {
        // Stores the full serialized array under "key_logs", which readTectonicLog reads back.
        PrefsTools.writeString("key_logs", logs.toString());
    }


    /**
     * reads the saved logs from the preferences
     */
    private static String readTectonicLog() {
        return PrefsTools.readString("key_logs");
    }
}
