package app.extensions

import java.io.IOException
import retrofit2.HttpException

/**
 * The chat the message was sent to is gone (404 or 410): the message can only go into a new chat.
 */
fun isPermanentError(e: Exception): Boolean = e is HttpException && (e.code() == 404 || e.code() == 410)

/**
 * A failure that may pass on a later attempt: no connection, a timeout, or a server-side error.
 */
fun isRetryableError(e: Exception): Boolean = e is IOException || (e is HttpException && e.code() >= 500)
