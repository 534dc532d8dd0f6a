/*
 * Base throwable carrying only a message, open for subclasses.
 */
package app.error

open class AppException constructor(message: String) : Throwable(message)
