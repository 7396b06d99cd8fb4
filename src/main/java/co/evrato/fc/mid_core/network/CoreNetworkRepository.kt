/*
 * Forwards user check calls to CoreNetworkService unchanged and returns its Observable of
 * BaseResponse<User> without subscribing to it itself.
 */
package co.evrato.fc.mid_core.network

import co.evrato.fc.mid_core.model.BaseResponse
import co.evrato.fc.mid_core.model.User
import io.reactivex.Observable

class CoreNetworkRepository(
    private val networkService : CoreNetworkService
) {

    fun checkUser(
        projectId : String,
        strategy : String,
        provider : String,
        deviceId : String
    ) : Observable<BaseResponse<User>> {
        return networkService.userCheck(projectId, strategy, provider, deviceId)
    }

    /**
     * Same arguments and result type as checkUser, but routed to userCheckNonStandard, and the
     * argument order must match that service method.
     */
    fun checkUserNonStandard(
        projectId : String,
        strategy : String,
        provider : String,
        deviceId : String
    ) : Observable<BaseResponse<User>> {
        return networkService.userCheckNonStandard(projectId, strategy, provider, deviceId)
    }

}
