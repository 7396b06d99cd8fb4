/*
 * Wraps a single Auth0SDK instance that is built from a JSON config asset, a fixed package string
 * and a stored FCM token. SDK success and failure callbacks carry integer ids. These are turned
 * into AuthenticationResult or AuthenticationError values and passed to whatever observer is
 * current. The class is reached through getInstance, which keeps one provider and replaces its
 * context and observer on each later call. The other public methods pass straight through to the
 * SDK.
 */
package co.evrato.fancompanion.ui.navigation.vote.evrato

import android.app.Activity

import co.evrato.fc.mid_auth0.Auth0Error
import co.evrato.fc.mid_auth0.Auth0Observer
import co.evrato.fc.mid_auth0.Auth0Result
import co.evrato.fc.mid_auth0.Auth0SDK
import co.evrato.mercury.tools.PrefsTools
import co.evrato.mercury.tools.StreamTools

class AuthenticationProvider(var context: Activity, var observer: AuthenticationObserver) {

    private val sdk = Auth0SDK.getInstance(
            context,
            StreamTools.readTextStream(context.assets.open("MID-config.json")),
            object : Auth0Observer {
                override fun onSuccess(result: Auth0Result) {
                    // The observer is read from the provider at callback time, so an observer
                    // swapped in by getInstance receives events from the SDK that was created
                    // earlier. Ids that byId does not know are ignored.
                    AuthenticationResult.byId(result.id)?.let {
                        this@AuthenticationProvider.observer.onSuccess(it)
                    }
                }

                override fun onFailure(error: Auth0Error) {
                    AuthenticationError.byId(error.id)?.let {
                        this@AuthenticationProvider.observer.onFailure(it)

                        // The observer is told about the failure first. After that, too many
                        // registration attempts also log the SDK out.
                        if (it == AuthenticationError.SignerTooManyRegistrationAttempts) {
                            logOut()
                        }
                    }
                }
            },
            "com.example.app",
            PrefsTools.readString("key_fcm_token")
    )

    interface AuthenticationObserver {
        fun onSuccess(result: AuthenticationResult)
        fun onFailure(error: AuthenticationError)
    }

    fun checkCredentials() {
        sdk.checkCredentials()
    }

    fun authenticate() {
        sdk.authenticate()
    }

    fun hasValidCredentials() : Boolean = sdk.hasValidCredentials()

    fun getExternalIdentity(): String? = sdk.externalIdentity

    fun release() {
        sdk.release()
        synchronized(AuthenticationProvider) {
            if (instance === this) {
                instance = null
            }
        }
    }

    fun logOut() {
        sdk.logOut()
    }

    companion object {

        @Volatile private var instance: AuthenticationProvider? = null

        fun getInstance(context: Activity, observer: AuthenticationObserver) : AuthenticationProvider {
            // If an instance already exists, it is reused and only its context and observer fields
            // change. The SDK built in its initializer keeps the Activity it was first given.
            instance?.let {
                it.context = context
                it.observer = observer
                return it
            }

            return synchronized(this) {
                AuthenticationProvider(context, observer).also { instance = it }
            }
        }
    }
}
