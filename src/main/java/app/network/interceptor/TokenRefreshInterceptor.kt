/*
 * Attaches an access token to every request, obtaining one first if needed. Under a shared lock, a
 * stored unexpired token is reused. An expired one is renewed with the refresh token, and a new
 * session is created when either token is missing or renewal fails. New tokens and the customer id
 * are saved, so requests waiting on the lock then find a valid token.
 */
package app.network.interceptor

import api.AuthApi
import auth.AuthStorage
import auth.TokenInfo
import app.chat.storage.UserSessionStore
import app.domain.DomainStore
import com.synevik.library.repository.models.remote.auth.NAuthResponse
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class TokenRefreshInterceptor(
    private val api: AuthApi,
    private val domainRepository: DomainStore,
    val customerRepository: UserSessionStore,
    val secureRepository: AuthStorage
) : BaseInterceptor() {

    /**
     * The lock keeps concurrent requests from refreshing at the same time.
     */
    private val refreshing = Any()

    override fun process(chain: Interceptor.Chain): Response {
        val tokenInfo = synchronized(refreshing) {
            val tmpToken = secureRepository.getToken()
            if (tmpToken == null) {
                saveAuthResponse(refreshSession())
            } else if (!tmpToken.isExpired) {
                tmpToken
            } else {
                val refreshToken = secureRepository.getRefreshToken()
                if (refreshToken == null) {
                    saveAuthResponse(refreshSession())
                } else {
                    saveAuthResponse(refreshWithTokens(refreshToken, tmpToken))
                }
            }
        }

        val request: Request = chain.request()
        val authRequest = request.newBuilder()
            .addHeader("Authorization", tokenInfo?.toString().orEmpty())
            .method(request.method(), request.body())
            .build()

        return chain.proceed(authRequest)
    }

    private fun refreshSession(): NAuthResponse? {
        val domain = domainRepository.getDomain()
        if (domain != null) {
            val userModelId = customerRepository.getUserModelId()
            val userInfo = customerRepository.getDeviceIdWithLiveInfo()
            val deviceId = userInfo.first
            val isLiveChat = userInfo.second
            // The stored user id is sent as the customer id only when there is no user model id or
            // the session is live chat; with a model id and no live chat it is null.
            val userId = if (userModelId == null || isLiveChat) customerRepository.getUserId() else null
            val productId = secureRepository.getRegistration()?.id ?: 0
            val secret = secureRepository.getRegistration()?.secret.orEmpty()
            val authHeader = "Bearer product=\"$productId\" secret=\"$secret\""
            return try {
                api.createAuth(
                    organizationName = domain,
                    userId = userModelId,
                    customerId = userId,
                    os = deviceId,
                    headers = mutableMapOf("Authorization" to authHeader)
                )
                    .execute()
                    .body()
            } catch (ex: Exception) {
                ex.printStackTrace()
                null
            }
        } else {
            // A missing domain throws, and BaseInterceptor reports it as code 999.
            throw RuntimeException("Domain not found")
        }
    }

    private fun refreshWithTokens(refreshToken: TokenInfo, currentToken: TokenInfo): NAuthResponse? {
        return try {
            api.refreshAuth(
                refreshToken = refreshToken.token,
                headers = mapOf("Authorization" to currentToken.toString())
            )
                .execute()
                .body()
                .also {
                    // A null body is turned into an exception so that it falls back to a new
                    // session.
                    if (it == null) throw IllegalStateException()
                }
        } catch (e: Exception) {
            refreshSession()
        }
    }

    private fun saveAuthResponse(authResponse: NAuthResponse?): TokenInfo? {
        val auth = authResponse?.data
        val customerId = authResponse?.customerId?.toInt()
        val domain = domainRepository.getDomain()
        if (domain != null) {
            // Access and refresh tokens share the same expiresIn and are stored per domain. Only
            // the access token is returned.
            val token = auth?.run { TokenInfo(domain, accessToken, expiresIn) }
            val refreshToken = auth?.run { TokenInfo(domain, this.refreshToken, expiresIn) }

            token?.let { secureRepository.saveToken(domain, it) }
            refreshToken?.let { secureRepository.saveRefreshToken(domain, it) }
            customerId?.let { customerRepository.setUserId(it) }
            return token
        } else {
            throw RuntimeException("Domain not found")
        }
    }

}
