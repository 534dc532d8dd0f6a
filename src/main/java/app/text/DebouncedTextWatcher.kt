/*
 * Runs action on the main thread once typing pauses. Each text change removes the pending check.
 * afterTextChanged records the edit time and posts the check again after delayMillis.
 */
package app.text

import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher

class DebouncedTextWatcher(
    val delayMillis: Long = 1000L,
    val action: () -> Unit
) : Handler(Looper.getMainLooper()), TextWatcher {

    private var lastPostTime: Long = 0

    private val checkRunnable: Runnable = Runnable { runIfElapsed() }

    private fun schedule() {
        lastPostTime = System.currentTimeMillis()
        postDelayed(checkRunnable, delayMillis)
    }

    private fun cancelScheduled() {
        removeCallbacks(checkRunnable)
    }

    // Fires only when the delay since the last edit has (nearly) passed, with 500 ms tolerance
    private fun runIfElapsed() {
        val now = System.currentTimeMillis()
        // With delayMillis 1000 and the last edit at t = 0, action runs for any now after 500.
        if (now > lastPostTime + delayMillis - 500) {
            action()
        }
    }

    override fun beforeTextChanged(
        charSequence: CharSequence?,
        start: Int,
        count: Int,
        after: Int
    ) = Unit

    override fun onTextChanged(
        charSequence: CharSequence?,
        start: Int,
        before: Int,
        count: Int
    ) = cancelScheduled()

    override fun afterTextChanged(e: Editable?) = schedule()

    companion object
}
