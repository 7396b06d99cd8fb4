/*
 * Preference file name plus keys for the token, config and secret keys.
 */
package co.evrato.fc.mid_core.storage

object CoreStorageKeys {

    const val MID_SHARED_PREFERENCES = "mid_core_shared_prefs"
    const val MID_ACCESS_TOKEN = "mid_access_token"
    const val MID_CONFIG = "mid_config"
    const val MID_SECRET_KEYS = "mid_secret_keys"

}
