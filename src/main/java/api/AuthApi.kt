/*
 * Declares the Retrofit calls that open a customer auth session and renew it with a refresh token;
 * each returns an unexecuted Call<NAuthResponse>.
 */
package api

import com.synevik.library.repository.models.remote.auth.NAuthResponse
import retrofit2.Call
import retrofit2.http.FormUrlEncoded
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.PUT

interface AuthApi {
    /**
     * Retrofit leaves out any form field whose value is null, so a null userId or customerId is
     * not sent at all.
     */
    @POST("new-api/customer/auth")
    @FormUrlEncoded
    fun createAuth(
        @retrofit2.http.Field("organization") organizationName: String,
        @retrofit2.http.Field("user_id") userId: String?,
        @retrofit2.http.Field("customer_id") customerId: Int?,
        @retrofit2.http.Field("device") os: Int,
        @HeaderMap headers: MutableMap<String, String>
    ): Call<NAuthResponse>

    @PUT("new-api/customer/auth")
    @FormUrlEncoded
    fun refreshAuth(
        @retrofit2.http.Field("refresh_token") refreshToken: String,
        @HeaderMap headers: Map<String, String>
    ): Call<NAuthResponse>
}
