/*
 * Keeps FCM and SNS strings and string sets in a private SharedPreferences file of its own. To
 * update a set, the code reads it, changes a copy and writes it back under the same key with
 * apply, which updates memory at once and saves to disk in the background.
 */
package co.evrato.fancompanion.util.data

import android.content.Context
import android.content.SharedPreferences

class FcmSNSDataStorage(context: Context) : FcmSNSStorageRepository {
    private val preferences: SharedPreferences =
        context.getSharedPreferences("fcm_sns_shared_prefs", Context.MODE_PRIVATE)

    /**
     * Adding a value that is already present leaves the stored set unchanged, since sets drop
     * duplicates.
     */
    override fun addStringAsSetToStorage(key: String, value: String) {
        // Work on a copy: the set returned by SharedPreferences must not be modified
        val currentSet = getStringSetFromStorage(key).toMutableSet()
        currentSet.add(value)
        with(preferences.edit().remove(key)) {
            putStringSet(key, currentSet)
            apply()
        }
    }

    override fun addStringToStorage(key: String, value: String?) {
        with(preferences.edit().remove(key)) {
            putString(key, value)
            apply()
        }
    }

    /**
     * A missing key yields the empty-string default.
     */
    override fun getStringFromStorage(key: String): String = preferences.getString(key, "") as String

    override fun getStringSetFromStorage(key: String): MutableSet<String> =
        preferences.getStringSet(key, mutableSetOf()) as MutableSet<String>

    override fun removeStringOfSetFromStorage(key: String, value: String) {
        // Work on a copy: the set returned by SharedPreferences must not be modified
        val currentSet = getStringSetFromStorage(key).toMutableSet()
        currentSet.remove(value)
        with(preferences.edit().remove(key)) {
            putStringSet(key, currentSet)
            apply()
        }
    }
}
