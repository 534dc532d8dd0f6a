package app.extensions

import java.io.IOException
import retrofit2.HttpException
import retrofit2.Response

/**
 * Runs a server call. A network failure (IOException) is retried until [attempts] calls have
 * been made; an unsuccessful Response is thrown as HttpException, and an empty result as an
 * IllegalStateException.
 */
object RequestRunner {

    suspend fun <T> request(attempts: Int = 1, block: suspend () -> T?): T {
        var failure: IOException? = null
        repeat(attempts) {
            val result = try {
                block()
            } catch (e: IOException) {
                failure = e
                return@repeat
            }
            if (result is Response<*> && !result.isSuccessful) throw HttpException(result)
            return result ?: throw IllegalStateException("Empty response")
        }
        throw failure ?: IllegalArgumentException("attempts must be positive")
    }
}
