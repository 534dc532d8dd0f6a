/*
 * Adds an Authorization header built from the stored registration's product id and secret to each
 * request, and runs inside BaseInterceptor's error handling.
 */
package app.network.interceptor

import auth.AuthStorage
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class AuthInterceptor(private val secureRepository: AuthStorage) : BaseInterceptor() {

    override fun process(chain: Interceptor.Chain): Response {
        val request: Request = chain.request()
        // Without a registration, the header is still sent with product 0 and an empty secret.
        val productId = secureRepository.getRegistration()?.id ?: 0
        val secret = secureRepository.getRegistration()?.secret.orEmpty()
        val authHeader = "Bearer product=\"$productId\" secret=\"$secret\""

        val authRequest = request.newBuilder()
            .addHeader("Authorization", authHeader)
            .method(request.method(), request.body())
            .build()

        return chain.proceed(authRequest)
    }
}
