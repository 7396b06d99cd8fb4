/*
 * Persists a first-run flag and a last known offset in a private SharedPreferences file, writing
 * each with apply.
 */
package co.evrato.fancompanion.util.data

import android.content.Context
import android.content.SharedPreferences

class TimezoneDataStorage(context: Context) : TimezoneStorageRepository {
    private val preferences: SharedPreferences =
        context.getSharedPreferences("timezone_shared_prefs", Context.MODE_PRIVATE)

    private val initialStartKey: String = "timezone_initial_start"
    private val lastKnownOffsetKey: String = "timezone_last_known_offset"

    /**
     * The stored flag is inverted, so this stays true until setInitialStart has run once.
     */
    override fun isInitialStart(): Boolean = !preferences.getBoolean(initialStartKey, false)

    override fun setInitialStart() {
        with(preferences.edit()) {
            putBoolean(initialStartKey, true)
            apply()
        }
    }

    /**
     * Returns 0 if no offset was ever written.
     */
    override fun getLastKnownOffset(): Int = preferences.getInt(lastKnownOffsetKey, 0)

    override fun writeLastKnownOffset(value: Int) {
        with(preferences.edit()) {
            putInt(lastKnownOffsetKey, value)
            apply()
        }
    }
}
