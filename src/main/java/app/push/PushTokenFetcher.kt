package app.push

import android.content.Context
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import app.log.Logger

/**
 * Provides utility methods to fetch and manage Firebase Cloud Messaging tokens.
 * This class is designed to be used in projects where Firebase may not be present,
 * ensuring that the app's functionality is preserved in such scenarios.
 */
class PushTokenFetcher {

    /**
     * Checks if Firebase is available by attempting to load the FirebaseApp class.
     * This ensures that Firebase-related code won't crash if the dependency is missing.
     */
    private val isFirebaseAvailable: Boolean
        get() = try {
            // This runs on every access because the value is not cached. A missing class yields
            // false instead of an error.
            Class.forName("com.google.firebase.FirebaseApp")
            true
        } catch (e: ClassNotFoundException) {
            false
        }

    /**
     * Checks if FirebaseApp is initialized.
     * Returns true if Firebase is available and at least one Firebase app is initialized.
     */
    fun isFirebaseReady(context: Context): Boolean {
        // The && stops early, so FirebaseApp is only touched once its class is known to load.
        return isFirebaseAvailable && FirebaseApp.getApps(context).isNotEmpty()
    }

    /**
     * Retrieves the current FirebaseMessaging token asynchronously.
     * Returns an empty string if Firebase is unavailable or the request fails.
     *
     * @return Firebase push token or empty string if not available.
     */
    suspend fun getPushToken(context: Context): String =
        if (isFirebaseReady(context)) {
            try {
                // A null token and any failed request both become "", so callers cannot tell them
                // apart.
                requestToken() ?: ""
            } catch (e: Exception) {
                ""
            }
        } else {
            // Only this branch logs; a failed request inside the try branch returns "" silently.
            Logger.logError("HCLog", "Firebase disabled")
            ""
        }

    /**
     * Makes a request to the FirebaseMessaging SDK to get a token.
     */
    private suspend fun requestToken(): String? =
        suspendCancellableCoroutine { continuation ->
            try {
                // A failed task can reach both listeners. The isActive checks let only the first
                // resume count, because resuming twice would throw.
                FirebaseMessaging.getInstance().token
                    .addOnCompleteListener(TokenCompleteListener(continuation))
                    .addOnFailureListener(TokenFailureListener(continuation))
            } catch (e: Exception) {
                // If setting up the request throws, the caller is resumed with that exception,
                // which getPushToken turns into "".
                if (continuation.isActive) {
                    continuation.resumeWithException(e)
                }
            }
        }

    /**
     * Deletes the current FirebaseMessaging token asynchronously.
     * Do nothing if Firebase is unavailable.
     */
    suspend fun deleteToken() {
        // This checks only that the class loads, not that an app is initialized as getPushToken
        // requires.
        if (!isFirebaseAvailable) return

        suspendCancellableCoroutine<Unit> { continuation ->
            try {
                FirebaseMessaging.getInstance().deleteToken()
                    .addOnCompleteListener(DeleteCompleteListener(continuation))
                    .addOnFailureListener(DeleteFailureListener(continuation))
                // The caller resumes only when a listener reports that deletion has finished.
            } catch (e: IOException) {
                // Only IOException is caught here; other exceptions propagate to the caller.
                e.printStackTrace()
                if (continuation.isActive) {
                    continuation.resumeWithException(e)
                }
            }
        }
    }

    private class TokenCompleteListener(
        private val continuation: CancellableContinuation<String?>
    ) : OnCompleteListener<String> {
        override fun onComplete(task: Task<String>) {
            try {
                // Reading the result first rethrows the task's failure
                val result = task.result.takeIf { task.isSuccessful }
                // A cancelled caller is not resumed, and the token is dropped.
                if (continuation.isActive) continuation.resume(result)
            } catch (e: Exception) {
                if (continuation.isActive) {
                    continuation.resumeWithException(e)
                }
            }
        }
    }

    private class TokenFailureListener(
        private val continuation: CancellableContinuation<String?>
    ) : OnFailureListener {
        override fun onFailure(e: Exception) {
            if (continuation.isActive) {
                continuation.resumeWithException(e)
            }
        }
    }

    private class DeleteCompleteListener(
        private val continuation: CancellableContinuation<Unit>
    ) : OnCompleteListener<Void> {
        override fun onComplete(task: Task<Void>) {
            try {
                // Reading the result first rethrows the task's failure, so a failed deletion
                // reaches the caller as an exception.
                task.result
                if (continuation.isActive) {
                    continuation.resume(Unit)
                }
            } catch (e: Exception) {
                if (continuation.isActive) {
                    continuation.resumeWithException(e)
                }
            }
        }
    }

    private class DeleteFailureListener(
        private val continuation: CancellableContinuation<Unit>
    ) : OnFailureListener {
        override fun onFailure(e: Exception) {
            if (continuation.isActive) {
                continuation.resumeWithException(e)
            }
        }
    }
}
