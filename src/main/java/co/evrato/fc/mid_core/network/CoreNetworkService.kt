/*
 * The identity service's user checks as a Retrofit interface: each answers a BaseResponse<User>
 * as an RxJava 2 Observable, and an HTTP error status arrives as HttpException with its code.
 * Factory builds the client for a base URL and sends the access token kept in CoreStorageService
 * as a bearer token with every request. No identity service is rebuilt for this host: a request
 * goes to the base URL from the LViS assets and fails when nothing answers there.
 */
package co.evrato.fc.mid_core.network

import android.content.Context
import co.evrato.fc.mid_core.model.BaseResponse
import co.evrato.fc.mid_core.model.User
import co.evrato.fc.mid_core.storage.CoreStorageRepositoryProvider
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import io.reactivex.Observable
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

interface CoreNetworkService {

    @GET(CoreEndpoints.API_CHECK_USER)
    fun userCheck(
        @Query("projectId") projectId: String,
        @Query("strategy") strategy: String,
        @Query("provider") provider: String,
        @Query("deviceId") deviceId: String
    ): Observable<BaseResponse<User>>

    @GET(CoreEndpoints.API_CHECK_USER_NON_STANDARD)
    fun userCheckNonStandard(
        @Query("projectId") projectId: String,
        @Query("strategy") strategy: String,
        @Query("provider") provider: String,
        @Query("deviceId") deviceId: String
    ): Observable<BaseResponse<User>>

    object Factory {

        fun create(context: Context, baseUrl: String): CoreNetworkService {
            val storage = CoreStorageRepositoryProvider.provideStorageRepository(context)
            val client = OkHttpClient.Builder()
                .addInterceptor { chain ->
                    val request = chain.request().newBuilder()
                    storage.getAccessToken()?.let { request.header("Authorization", "Bearer $it") }
                    chain.proceed(request.build())
                }
                .build()

            return Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(CoreNetworkService::class.java)
        }
    }
}
