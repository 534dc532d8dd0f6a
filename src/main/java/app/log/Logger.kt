/*
 * Wraps Android logging: debug messages are written only while ConfigLoader.isAllowErrorLogging is
 * true, while errors and exceptions are logged unconditionally.
 */
package app.log

import android.util.Log
import app.settings.ConfigLoader

object Logger {
    fun debug(tag: String, message: Any) {
        if (ConfigLoader.isAllowErrorLogging) {
            Log.d(tag, message.toString())
        }
    }

    fun logError(tag: String, message: Any) {
        Log.e(tag, message.toString())
    }

    @JvmStatic
    fun logException(tag: String, exception: Exception) {
        Log.e(tag, "", exception)
    }
}
