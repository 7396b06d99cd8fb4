/*
 * Encrypts and decrypts strings with AES-CBC plus a MAC, fetching the secret keys from storage on
 * every call; ciphertext travels as the string form of CipherTextIvMac, which decrypt parses back.
 */
package co.evrato.fc.mid_core.encryption

import android.content.Context
import co.evrato.fc.mid_core.storage.CoreStorageRepositoryProvider
import com.tozny.crypto.android.AesCbcWithIntegrity
import java.io.UnsupportedEncodingException
import java.security.GeneralSecurityException

class CoreEncryptionTool(val context: Context) {

    @Throws(UnsupportedEncodingException::class, GeneralSecurityException::class)
    fun encrypt(original: String): String {
        val secretKeys = CoreStorageRepositoryProvider.provideStorageRepository(context).getSecretKeys()
        val encrypted = AesCbcWithIntegrity.encrypt(original, secretKeys)
        return encrypted.toString()
    }

    @Throws(UnsupportedEncodingException::class)
    fun decrypt(encrypted: String?): String? {
        // Null or empty input is returned as is, with no key lookup.
        if (encrypted.isNullOrEmpty()) {
            return encrypted
        }

        val secretKeys = CoreStorageRepositoryProvider.provideStorageRepository(context).getSecretKeys()
        // Parsing expects the exact string that encrypt produced.
        val cipherText = AesCbcWithIntegrity.CipherTextIvMac(encrypted)
        return AesCbcWithIntegrity.decryptString(cipherText, secretKeys)
    }
}
