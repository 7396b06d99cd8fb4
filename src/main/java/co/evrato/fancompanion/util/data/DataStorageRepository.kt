/*
 * Key-value access for the helpers: Android resources by id, the app settings and the persisted
 * preferences by key (DataStorageSettings).
 */
package co.evrato.fancompanion.util.data

interface DataStorageRepository {
    fun getStringFromAndroidResource(key: Int): String
    fun getStringFromAndroidResource(key: Int, vararg args: Any): String
    fun getBooleanFromAndroidResource(key: Int): Boolean
    fun getStringFromSettings(key: String): String
    fun getBooleanFromSettings(key: String): Boolean
    fun getStringFromStorage(key: String): String
    fun getStringSetFromStorage(key: String): MutableSet<String>
    fun getIntFromStorage(key: String): Int
    fun getLongFromStorage(key: String): Long
    fun getBooleanFromStorage(key: String): Boolean
    fun writeStringToStorage(key: String, value: String)
    fun writeStringSetToStorage(key: String, value: MutableSet<String>)
    fun writeIntToStorage(key: String, count: Int)
    fun writeBooleanToStorage(key: String, value: Boolean)
}
