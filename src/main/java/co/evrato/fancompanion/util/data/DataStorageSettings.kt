/*
 * Implements DataStorageRepository by passing each key straight to one of three sources: Android
 * resources through the injected AndroidResourceManager, app settings through AppSettings, or
 * persisted key-value storage through PrefsTools. Integer resource ids go to resources and string
 * keys go to settings or storage, so the delegate decides defaults and persistence.
 */
package co.evrato.fancompanion.util.data

import co.evrato.fancompanion.lvis.AppSettings
import co.evrato.fancompanion.util.AndroidResourceManager
import co.evrato.mercury.tools.PrefsTools

class DataStorageSettings(private val androidResourceManager: AndroidResourceManager) :
    DataStorageRepository {

    override fun getStringFromAndroidResource(key: Int): String = androidResourceManager.getString(key)

    override fun getBooleanFromAndroidResource(key: Int): Boolean = androidResourceManager.getBoolean(key)

    override fun getStringFromSettings(key: String): String = AppSettings.getString(key)

    override fun getBooleanFromSettings(key: String): Boolean = AppSettings.getBoolean(key)

    /**
     * Every storage read and write below goes through PrefsTools, so a value written with a write
     * method is read back by the matching get method using the same key.
     */
    override fun getStringFromStorage(key: String): String = PrefsTools.readString(key)

    override fun getStringSetFromStorage(key: String): MutableSet<String> = PrefsTools.readSet(key)

    override fun getIntFromStorage(key: String) = PrefsTools.readInt(key)

    override fun getLongFromStorage(key: String): Long = PrefsTools.readLong(key)

    override fun getBooleanFromStorage(key: String): Boolean = PrefsTools.readBoolean(key)

    override fun writeStringToStorage(key: String, value: String) =
        PrefsTools.writeString(key, value)

    override fun writeStringSetToStorage(key: String, value: MutableSet<String>) =
        PrefsTools.writeSet(key, value)

    override fun writeIntToStorage(key: String, count: Int) = PrefsTools.writeInt(key, count)

    override fun writeBooleanToStorage(key: String, value: Boolean) =
        PrefsTools.writeBoolean(key, value)

    override fun getStringFromAndroidResource(key: Int, vararg args: Any): String =
        androidResourceManager.getString(key, *args)
}
