/*
 * Storage contract for the access token and secret keys; the Throws annotations declare these
 * checked exceptions for Java callers, since Kotlin has no checked exceptions.
 */
package co.evrato.fc.mid_core.storage

import com.tozny.crypto.android.AesCbcWithIntegrity
import java.io.UnsupportedEncodingException
import java.security.GeneralSecurityException

interface CoreStorageService {
    @Throws(UnsupportedEncodingException::class, GeneralSecurityException::class)
    fun saveAccessToken(value: String)
    @Throws(UnsupportedEncodingException::class)
    fun getAccessToken(): String?
    fun clearAccessToken()
    @Throws(GeneralSecurityException::class)
    fun getSecretKeys(): AesCbcWithIntegrity.SecretKeys
}
