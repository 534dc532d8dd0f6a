/*
 * Base for the interceptors. Subclasses implement process, and intercept wraps it so that calls
 * never throw. Successful responses pass through unchanged, unsuccessful ones are rebuilt around
 * their body text, and any exception becomes a response with code 999.
 */
package app.network.interceptor

import android.util.Log
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody

abstract class BaseInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        return try {
            val response = process(chain)
            if (response.isSuccessful) {
                response
            } else {
                // string() consumes the body, so a fresh body is built from the text. A null body
                // becomes the text "null".
                val rawBody = response.body()?.string().toString()
                    .also { Log.d("BaseInterceptor", it) }
                Response.Builder()
                    .request(chain.request())
                    .protocol(Protocol.HTTP_1_1)
                    .code(response.code())
                    .message(rawBody)
                    .body(ResponseBody.create(null, rawBody))
                    .build()
            }
        } catch (ex: Exception) {
            Response.Builder()
                .request(chain.request())
                .protocol(Protocol.HTTP_1_1)
                .code(999)
                .message("Error")
                .body(ResponseBody.create(null, "{$ex}"))
                .build()
        }
    }

    abstract fun process(chain: Interceptor.Chain): Response
}
