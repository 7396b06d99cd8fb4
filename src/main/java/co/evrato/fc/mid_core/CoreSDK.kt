/*
 * Signs a device's user into the LViS session: the identity service checks the user by device id,
 * and a result of 1 passes the returned user id, timestamp and signature to User.login. Every
 * outcome reaches the caller through CoreSDKCallback, with failures reduced to an integer code.
 * Request subscriptions are held together until release, and access tokens are written to storage.
 */
package co.evrato.fc.mid_core

import android.content.Context
import co.evrato.fc.mid_core.model.BaseResponse
import co.evrato.fc.mid_core.network.CoreNetworkRepository
import co.evrato.fc.mid_core.network.CoreNetworkRepositoryProvider
import co.evrato.fc.mid_core.storage.CoreStorageRepositoryProvider
import co.evrato.fc.mid_core.storage.CoreStorageService
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import uk.co.evrato.enmasse.util.ResultCallback
import uk.co.evrato.lvis.core.LViS
import uk.co.evrato.lvis.core.User
import java.io.UnsupportedEncodingException
import java.security.GeneralSecurityException

class CoreSDK (context: Context, private val provider: String) {

    interface CoreSDKCallback {
        fun onSuccess()
        fun onFailure(errorCode: Int)
    }

    /**
     * Built during construction from getBaseUrl, so an LViS instance with its assets must exist
     * before CoreSDK is created.
     */
    private val networkRepository: CoreNetworkRepository = CoreNetworkRepositoryProvider.provideNetworkRepository(context, getBaseUrl())
    private val storageRepository: CoreStorageService = CoreStorageRepositoryProvider.provideStorageRepository(context)

    private val compositeDisposable by lazy {
        CompositeDisposable()
    }

    private fun getBaseUrl(): String {
        val info = LViS.getInstance()

        // Takes the first entry of the lvis-id-custom-tab asset array; an empty data string falls
        // back to DEFAULT_BASE_URL.
        val item = info.assets.getAsJsonArray("lvis-id-custom-tab")[0]
        val data = item.asJsonObject["data"].asString

        return if (data.isNullOrEmpty()) DEFAULT_BASE_URL else data
    }

    /**
     * Any login failure is reported as ENMASSE_SESSION_SIGNING_ERROR, and the reason text is
     * dropped.
     */
    private fun loginUser(userId: String, timeStamp: Long, signature: String, callback: CoreSDKCallback) {
        User.login(userId, timeStamp, signature, object : ResultCallback {
            override fun onSuccess(result: Any?) {
                callback.onSuccess()
            }

            override fun onFailure(reason: String) {
                callback.onFailure(CoreError.ENMASSE_SESSION_SIGNING_ERROR)
            }
        })
    }

    fun checkUser(deviceId: String, callback: CoreSDKCallback) {
        // The request runs on the io scheduler and its result is delivered on the main thread, so
        // the server-result callbacks run there.
        compositeDisposable.add(networkRepository.checkUser(LViS.getInstance().projectUuid, "email", provider, deviceId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(Consumer {
                    // Only result 1 means the user was found and signed; any other value, such as
                    // 0, goes unchanged to onFailure.
                    if (it.result == 1) {
                        loginUser(it.data.userId, it.data.timeStamp, it.data.signature, callback)
                    } else {
                        callback.onFailure(it.result)
                    }
                },
                Consumer { e ->
                    if (e is HttpException) {
                        // HTTP errors surface as their status code, e.g. 408 for TOKEN_EXPIRED;
                        // any other throwable becomes APP_SIGNATURE_PARSING.
                        callback.onFailure(e.code())
                    } else {
                        callback.onFailure(CoreError.APP_SIGNATURE_PARSING)
                    }
                }))
    }

    /**
     * Same flow and error mapping as checkUser, against the repository's non-standard check.
     */
    fun checkUserNonStandard(deviceId: String, callback: CoreSDKCallback) {
        compositeDisposable.add(networkRepository.checkUserNonStandard(LViS.getInstance().projectUuid, "email", provider, deviceId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(Consumer {
                if (it.result == 1) {
                    loginUser(it.data.userId, it.data.timeStamp, it.data.signature, callback)
                } else {
                    callback.onFailure(it.result)
                }
            },
            Consumer { e ->
                if (e is HttpException) {
                    callback.onFailure(e.code())
                } else {
                    callback.onFailure(CoreError.APP_SIGNATURE_PARSING)
                }
            }))
    }

    fun cleanAccessToken() {
        storageRepository.clearAccessToken()
    }

    fun release() {
        // Disposes pending requests so their callbacks are not delivered, but keeps the container
        // usable for later checks.
        compositeDisposable.clear()
    }

    @Throws(UnsupportedEncodingException::class, GeneralSecurityException::class)
    fun saveAccessToken(accessToken: String) {
        storageRepository.saveAccessToken(accessToken)
    }

    companion object {
        const val DEFAULT_BASE_URL = "https://identity-service.example/"
    }
}
