/*
 * Keeps an encrypted access token and the AES secret keys in one private SharedPreferences file.
 * The token passes through CoreEncryptionTool on save and on read, and clearAccessToken removes
 * only the token entry, leaving the secret keys in place.
 */
package co.evrato.fc.mid_core.storage

import android.content.Context
import android.content.SharedPreferences
import co.evrato.fc.mid_core.encryption.CoreEncryptionTool
import com.tozny.crypto.android.AesCbcWithIntegrity
import java.io.UnsupportedEncodingException
import java.security.GeneralSecurityException

class CoreStorageRepository(private val context: Context) : CoreStorageService {
    private val coreSharedPreferences: SharedPreferences = context.getSharedPreferences(
        CoreStorageKeys.MID_SHARED_PREFERENCES,
        Context.MODE_PRIVATE
    )

    @Throws(UnsupportedEncodingException::class, GeneralSecurityException::class)
    override fun saveAccessToken(value: String) {
        val editor = coreSharedPreferences.edit()
        // A new CoreEncryptionTool is built on each call, for saving and reading alike.
        editor.putString(
            CoreStorageKeys.MID_ACCESS_TOKEN,
            CoreEncryptionTool(context).encrypt(value)
        )
        editor.apply()
    }

    @Throws(UnsupportedEncodingException::class)
    override fun getAccessToken(): String? {
        // This is null when no token was saved or after clearAccessToken, and that null is passed
        // to decrypt as is.
        val data = coreSharedPreferences.getString(CoreStorageKeys.MID_ACCESS_TOKEN, null)
        return CoreEncryptionTool(context).decrypt(data)
    }

    override fun clearAccessToken() {
        val editor = coreSharedPreferences.edit()
        editor.remove(CoreStorageKeys.MID_ACCESS_TOKEN)
        editor.apply()
    }

    // Reuses the stored keys, or generates and stores new ones on first use
    @Throws(GeneralSecurityException::class)
    override fun getSecretKeys(): AesCbcWithIntegrity.SecretKeys {
        val secretKeysString = coreSharedPreferences.getString(CoreStorageKeys.MID_SECRET_KEYS, null)
        var secretKeys: AesCbcWithIntegrity.SecretKeys
        // An empty stored string is treated like a missing one, so new keys are generated and
        // overwrite it.
        if (secretKeysString == null || secretKeysString.isEmpty()) {
            secretKeys = AesCbcWithIntegrity.generateKey()
            val editor = coreSharedPreferences.edit()
            // Stored in the string form that AesCbcWithIntegrity.keys parses back in the else
            // branch.
            editor.putString(CoreStorageKeys.MID_SECRET_KEYS, secretKeys.toString())
            editor.apply()
        } else {
            secretKeys = AesCbcWithIntegrity.keys(secretKeysString)
        }
        return secretKeys
    }

}
