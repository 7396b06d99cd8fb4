/*
 * Wraps the Auth0 Android library around a CoreSDK session: the constructor reads domain, scope,
 * audience and client ID from a JSON config, and every outcome goes to one Auth0Observer as an
 * Auth0Result or Auth0Error. A fresh login runs authenticate, which stores the credentials and
 * passes them to parseCredentials; checkCredentials takes the same path from stored credentials.
 * parseCredentials records the token subject, checkEmailVerified gates on the email claim, and
 * authorizeWithToken saves the token into CoreSDK and has it check the user. The Auth0 client and
 * credentials manager are created lazily and shared by all calls.
 */
package co.evrato.fc.mid_auth0

import android.app.Activity
import android.app.Dialog
import android.content.Context

import androidx.annotation.VisibleForTesting

import co.evrato.fc.mid_core.CoreError
import co.evrato.fc.mid_core.CoreSDK

import com.auth0.android.Auth0
import com.auth0.android.Auth0Exception
import com.auth0.android.authentication.AuthenticationAPIClient
import com.auth0.android.authentication.AuthenticationException
import com.auth0.android.authentication.storage.CredentialsManagerException
import com.auth0.android.authentication.storage.SecureCredentialsManager
import com.auth0.android.authentication.storage.SharedPreferencesStorage
import com.auth0.android.callback.BaseCallback
import com.auth0.android.jwt.JWT
import com.auth0.android.provider.AuthCallback
import com.auth0.android.provider.VoidCallback
import com.auth0.android.provider.WebAuthProvider
import com.auth0.android.result.Credentials

import org.json.JSONException
import org.json.JSONObject

/**
 * Entry point for Auth0 SDK.
 */
class Auth0SDK(
    context: Activity,
    config: String,
    observer: Auth0Observer,
    auth0Scheme: String,
    deviceId: String,
) {

    private val observer: Auth0Observer = observer
    private val deviceId: String = deviceId
    private val coreSDK: CoreSDK = CoreSDK(context, "authZero")
    private var auth0: Auth0? = null
    private var credentialsManager: SecureCredentialsManager? = null

    /**
     * These stay empty when the config fails to parse, and getAuth0 builds its client from
     * whatever they hold.
     */
    private var domain: String = ""
    private var scope: String = ""
    private var audience: String = ""
    private var clientID: String = ""

    private var scheme: String = ""

    /**
     * Set from the token's sub claim in parseCredentials and used by checkEmailVerified as the key
     * into thanksShown.
     */
    var externalIdentity: String? = null

    /**
     * Account ids already sent ShowThanksForRegistration; kept in memory only, so every new
     * instance starts with an empty set.
     */
    private var thanksShown: MutableSet<String>

    private val activity: Activity = context

    init {
        thanksShown = mutableSetOf()
        scheme = auth0Scheme

        // Any missing key throws JSONException, so configuration is all or nothing: all four
        // values are reset to empty and ConfigurationFailed is reported. The observer is called
        // before the constructor returns.
        try {
            val configJSON = JSONObject(config)

            domain = configJSON.getString("tmohDn0aiau")
            scope = configJSON.getString("pcaetS0ohu")
            audience = configJSON.getString("uAetah0uindec")

            clientID = configJSON.getString("dtddIaurilCo0tnnhaei_")

            observer.onSuccess(Auth0Result.ConfigurationSuccess)
        } catch (e: JSONException) {
            domain = ""
            scope = ""
            audience = ""
            clientID = ""

            observer.onFailure(Auth0Error.ConfigurationFailed)
        }
    }

    @Suppress("unused")
    companion object {
        @Volatile
        var instance: Auth0SDK? = null

        fun getInstance(
            context: Activity,
            config: String,
            observer: Auth0Observer,
            auth0Scheme: String,
            deviceId: String
        ): Auth0SDK {
            // Double-checked locking: once an instance exists, later calls return it and ignore
            // their arguments.
            return instance ?: synchronized(this) {
                instance ?: Auth0SDK(context, config, observer, auth0Scheme, deviceId).also {
                    instance = it
                }
            }
        }
    }

    /**
     * Builds the client once from clientID and domain with OIDC conformance switched on; the lock
     * keeps two threads from each creating a separate client.
     */
    fun getAuth0(): Auth0 {
        val localAuth0 = auth0
        if (localAuth0 != null) {
            return localAuth0
        } else {
            return synchronized(this) {
                val newAuth0 = auth0
                if (newAuth0 == null) {
                    auth0 = Auth0(clientID, domain)
                    auth0?.isOIDCConformant = true
                    auth0!!
                } else {
                    newAuth0
                }
            }
        }
    }

    @Suppress("UNUSED")
    fun authenticate() {
        // Opens the hosted login page with the configured scheme, audience and scope; the outcome
        // arrives on the callback below.
        WebAuthProvider.login(getAuth0())
            .withScheme(scheme)
            .withAudience(audience)
            .withScope(scope)
            .start(
                activity,
                object : AuthCallback {
                    override fun onSuccess(credentials: Credentials) {
                        try {
                            // Credentials are saved before parsing; if saving throws,
                            // RegistrationTokenSaving is reported and parsing is skipped.
                            getCredentialsManager(activity).saveCredentials(credentials)
                        } catch (e: Exception) {
                            observer.onFailure(Auth0Error.RegistrationTokenSaving)
                            return
                        }
                        parseCredentials(credentials)
                    }

                    override fun onFailure(dialog: Dialog) {
                    }

                    override fun onFailure(exception: AuthenticationException?) {
                        // Only a failure that exists and was not a user cancel is reported; a
                        // cancel or a null exception sends nothing to the observer.
                        if (exception?.isAuthenticationCanceled == false) {
                            observer.onFailure(Auth0Error.RegistrationLogin)
                        }
                    }
                }
            )
    }

    fun authorizeWithToken(token: String) {
        // The token must be in CoreSDK before checkUser runs, since the check is made for this
        // device id with the stored token.
        coreSDK.saveAccessToken(token)

        coreSDK.checkUser(deviceId, object : CoreSDK.CoreSDKCallback {
            override fun onSuccess() {
                observer.onSuccess(Auth0Result.Authorized)
            }

            override fun onFailure(statusCode: Int) {
                // Maps CoreSDK status codes to errors; for example 403 gives
                // SignerEmailNotConfirmed, 1002 gives EnmasseSessionSigningError, and an unlisted
                // code such as 502 falls to SignerUnknown.
                val error = when (statusCode) {
                    CoreError.INVALID_USER_ID -> {
                        Auth0Error.SignerInvalidUserId
                    }

                    CoreError.TOKEN_INVALID -> {
                        Auth0Error.SignerTokenInvalid
                    }

                    CoreError.EMAIL_NOT_CONFIRMED -> {
                        Auth0Error.SignerEmailNotConfirmed
                    }

                    CoreError.USER_DOESNT_EXIST -> {
                        Auth0Error.SignerUserDoesntExist
                    }

                    CoreError.TOKEN_EXPIRED -> {
                        Auth0Error.SignerTokenExpired
                    }

                    CoreError.TOO_MANY_REGISTRATION_ATTEMPTS -> {
                        Auth0Error.SignerTooManyRegistrationAttempts
                    }

                    CoreError.INTERNAL_SERVER_ERROR -> {
                        Auth0Error.SignerInternal
                    }

                    CoreError.APP_SIGNATURE_PARSING -> {
                        Auth0Error.AppSignatureParsing
                    }

                    CoreError.ENMASSE_SESSION_SIGNING_ERROR -> {
                        Auth0Error.EnmasseSessionSigningError
                    }

                    else -> {
                        Auth0Error.SignerUnknown
                    }
                }

                observer.onFailure(error)
            }
        })
    }

    fun checkEmailVerified(jwt: JWT, accessToken: String) {
        // A missing claim counts as not verified
        val emailVerified: Boolean = try {
            // If reading the claim throws, AppEmailValidation is reported and the method stops
            // without authorizing.
            jwt.getClaim("https://auth.tv2.dk/email_verified").asBoolean() ?: false
        } catch (e: Exception) {
            observer.onFailure(Auth0Error.AppEmailValidation)
            return
        }

        // An unverified account gets ShowThanksForRegistration once per id: the first call for id
        // u1 adds it to thanksShown, a second call for u1 reports AppEmailNotConfirmed, and so
        // does any call with no identity.
        if (!emailVerified) {
            val accountId: String? = externalIdentity

            if (accountId.isNullOrEmpty() || thanksShown.contains(accountId)) {
                observer.onFailure(Auth0Error.AppEmailNotConfirmed)
            } else {
                thanksShown.add(accountId)
                observer.onSuccess(Auth0Result.ShowThanksForRegistration)
            }
        } else {
            // Only a verified email leads on to CoreSDK authorization.
            authorizeWithToken(accessToken)
        }
    }

    /**
     * Reuses the login path for credentials already stored, so a returning user reaches the same
     * email check and authorization as a fresh login.
     */
    fun checkCredentials() {
        getCredentialsManager(activity).getCredentials(
            object : BaseCallback<Credentials, CredentialsManagerException> {
                override fun onFailure(error: CredentialsManagerException?) {
                    observer.onFailure(Auth0Error.RegistrationTokenRetrieval)
                }

                override fun onSuccess(credentials: Credentials?) {
                    parseCredentials(credentials!!)
                }
            }
        )
    }

    @VisibleForTesting
    internal fun clearLocalCredentials() {
        // Clears both the Auth0 credential store and CoreSDK's access token so neither keeps the
        // old session.
        getCredentialsManager(activity).clearCredentials()
        coreSDK.cleanAccessToken()
    }

    @VisibleForTesting
    internal fun getCredentialsManager(context: Context): SecureCredentialsManager {
        val manager = credentialsManager

        if (manager != null) {
            return manager
        } else {
            return synchronized(this) {
                val newManager = credentialsManager
                if (newManager == null) {
                    credentialsManager = SecureCredentialsManager(
                        context,
                        AuthenticationAPIClient(getAuth0()),
                        SharedPreferencesStorage(context),
                    )
                    return credentialsManager!!
                } else {
                    newManager
                }
            }
        }
    }

    fun hasValidCredentials(): Boolean {
        // Delegates to the credentials manager; it runs neither the email check nor CoreSDK
        // authorization.
        return getCredentialsManager(activity).hasValidCredentials()
    }

    fun logOut() {
        // Ends the hosted session; only on success are local credentials cleared and LoggedOut
        // reported, while a failure is not passed to the observer.
        WebAuthProvider.logout(getAuth0())
            .withScheme(scheme)
            .start(activity, object : VoidCallback {
                override fun onSuccess(payload: Void?) {
                    clearLocalCredentials()
                    observer.onSuccess(Auth0Result.LoggedOut)
                }

                override fun onFailure(error: Auth0Exception?) {
                }
            })
    }

    @VisibleForTesting
    internal fun parseCredentials(credentials: Credentials) {
        val accessToken = credentials.accessToken

        if (!accessToken.isNullOrEmpty()) {
            try {
                val jwt = JWT(accessToken)

                val externalIdentity = jwt.getClaim("sub").asString()
                this.externalIdentity = externalIdentity

                checkEmailVerified(jwt, accessToken)
            } catch (e: Exception) {
                observer.onFailure(Auth0Error.RegistrationTokenParsing)
            }
        }
    }

    /**
     * Only CoreSDK is released; the Auth0 client and credentials manager are left in place.
     */
    fun release() {
        coreSDK.release()
        synchronized(Auth0SDK) {
            if (instance === this) {
                instance = null
            }
        }
    }
}
