/*
 * Store of the FCM and SNS values: single strings and string sets (FcmSNSDataStorage).
 */
package co.evrato.fancompanion.util.data

interface FcmSNSStorageRepository {
    fun addStringAsSetToStorage(key: String, value: String)
    fun addStringToStorage(key: String, value: String?)
    fun getStringFromStorage(key: String): String
    fun getStringSetFromStorage(key: String): MutableSet<String>
    fun removeStringOfSetFromStorage(key: String, value: String)
}
