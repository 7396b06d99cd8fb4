/*
 * Stores topic string sets in a private SharedPreferences file and lets callers listen for changes
 * to it.
 */
package co.evrato.fancompanion.util.data

import android.content.Context
import android.content.SharedPreferences

class TopicsDataStorage(context: Context) : TopicsStorageRepository {
    private val preferences: SharedPreferences =
        context.getSharedPreferences("topics_shared_prefs", Context.MODE_PRIVATE)

    override fun setListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        // SharedPreferences holds this listener weakly, so the caller must keep its own reference.
        preferences.registerOnSharedPreferenceChangeListener(listener)
    }

    override fun getStringSetFromStorage(key: String): MutableSet<String> =
        preferences.getStringSet(key, mutableSetOf()) as MutableSet<String>

    override fun writeStringSetToStorage(key: String, value: Set<String>) {
        // The whole file is cleared first, so only this key remains afterwards.
        with(preferences.edit().clear()) {
            putStringSet(key, value)
            apply()
        }
    }
}
