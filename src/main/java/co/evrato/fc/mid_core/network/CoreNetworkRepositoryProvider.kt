/*
 * Builds a CoreNetworkRepository over a fresh CoreNetworkService from the given context and base
 * URL on every call.
 */
package co.evrato.fc.mid_core.network

import android.content.Context

object CoreNetworkRepositoryProvider {

    fun provideNetworkRepository(context : Context, baseUrl : String) : CoreNetworkRepository {
        return CoreNetworkRepository(
                CoreNetworkService.Factory.create(
                context,
                baseUrl
            )
        )
    }

}
