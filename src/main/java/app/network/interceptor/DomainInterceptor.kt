/*
 * Points each request at the stored domain by replacing every "_dps_" in the URL, and adds fixed
 * SDK, User-Agent and Connection headers. A missing domain or an unparseable URL throws
 * IOException, which BaseInterceptor turns into a code 999 response.
 */
package app.network.interceptor

import app.domain.DomainStore
import java.io.IOException
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Response

class DomainInterceptor(private val domainRepository: DomainStore) : BaseInterceptor() {

    override fun process(chain: Interceptor.Chain): Response {
        val originRequest = chain.request()
        val domain = domainRepository.getDomain()
        if (domain != null) {
            val originalUrl = originRequest.url().toString()
            // Substitute the domain placeholder in the request URL
            val urlString = originalUrl.replace("_dps_", domain)
            var domainUrl = HttpUrl.parse(urlString)
            if (domainUrl == null) throw IOException("wrong domain: $urlString")
            val cookieRequest = originRequest.newBuilder()
                .addHeader("SDK-Version", "3.2.3-rc-01")
                .addHeader("User-Agent", "SDK android")
                .addHeader("Connection", "close")
                .url(domainUrl)
                .build()
            return chain.proceed(cookieRequest)
        } else {
            throw IOException("wrong domain: $domain")
        }
    }
}
