/*
 * Wraps the app's default SharedPreferences for typed reads and writes keyed by string. Every
 * method looks up the store through a static context that setAppContext sets, so setAppContext
 * must be called before any other method. Writes use commit, which saves synchronously, and its
 * success result is ignored.
 */
package co.evrato.mercury.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

public class PrefsTools {

    private static Context appContext;

    /**
     * Holds the context for the life of the process; passing the application context avoids
     * keeping an activity alive.
     */
    public static void setAppContext(Context context) {
        appContext = context;
    }

    /**
     * Registers on the same default store that every read and write here uses, so the listener
     * sees changes made through this class.
     */
    public static void setListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        sharedPreferences.registerOnSharedPreferenceChangeListener(listener);
    }

    public static String readString(String key) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);

        // A missing key gives an empty string, so absence and a stored empty value look the same.
        return sharedPreferences.getString(key, "");
    }

    public static void writeString(String key, String value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void writeBoolean(String key, Boolean value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static Boolean readBoolean(String key) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);

        // A missing key reads as false.
        return sharedPreferences.getBoolean(key, false);
    }

    public static Set<String> readSet(String key) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);

        // A missing key yields a new empty HashSet on each call.
        return sharedPreferences.getStringSet(key, new HashSet<String>());
    }

    public static void writeSet(String key, Set<String> value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putStringSet(key, value);
        editor.commit();
    }

    public static int readInt(String key) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);

        // A missing key reads as 0, the same as a stored zero; readLong behaves the same way.
        return sharedPreferences.getInt(key, 0);
    }

    public static long readLong(String key) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);

        return sharedPreferences.getLong(key, 0);
    }

    public static void writeInt(String key, int value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Removes every key in the default store, including values that SecurePrefsTools writes
     * through this class.
     */
    public static void clearAll() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();
    }
}
