/*
 * The stored topic subscriptions, with a listener for their changes (TopicsDataStorage).
 */
package co.evrato.fancompanion.util.data

import android.content.SharedPreferences

interface TopicsStorageRepository {
    fun setListener(listener: SharedPreferences.OnSharedPreferenceChangeListener)
    fun getStringSetFromStorage(key: String): MutableSet<String>
    fun writeStringSetToStorage(key: String, value: Set<String>)
}
