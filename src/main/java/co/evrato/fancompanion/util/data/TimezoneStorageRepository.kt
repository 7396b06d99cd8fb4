/*
 * The first-run flag and the last known UTC offset of the timezone check (TimezoneDataStorage).
 */
package co.evrato.fancompanion.util.data

interface TimezoneStorageRepository {
    fun isInitialStart(): Boolean
    fun setInitialStart()
    fun getLastKnownOffset(): Int
    fun writeLastKnownOffset(value: Int)
}
