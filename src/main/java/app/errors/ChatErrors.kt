package app.errors

import retrofit2.HttpException

/** A 403 or 404 answer means the chat is gone or no longer the customer's, so the screen closes. */
fun Exception.shouldDismissChat() = this is HttpException && (code() == 403 || code() == 404)
