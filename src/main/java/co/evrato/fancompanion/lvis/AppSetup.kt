/*
 * The newer code's name for the app settings: reads go to AppSettings, which SplashActivity fills
 * from the project's settings.json, with its defaults ("" and false for a missing key).
 */
package co.evrato.fancompanion.lvis

object AppSetup {

    @JvmStatic
    fun getString(key: String): String = AppSettings.getString(key)

    @JvmStatic
    fun getBoolean(key: String): Boolean = AppSettings.getBoolean(key)
}
