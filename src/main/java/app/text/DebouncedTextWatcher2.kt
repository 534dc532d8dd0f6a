/*
 * Turns text edits into typing start/stop and text presence events for a Listener, timed on the
 * main looper. afterTextChanged marks typing, re-announces it during long sessions and posts
 * stopTypingTask. onTextChanged cancels that task first, so the stop event fires only after
 * delayMillis without edits.
 */
package app.text

import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher

class DebouncedTextWatcher2(
    private val delayMillis: Long = 1000,
    private val pauseMillis: Long = 2000,
    private val listener: Listener
) : TextWatcher {

    private var wasNotBlank = false
    private var typing = false
    private var lastInputTime = 0L
    private var sessionStartTime = 0L

    init {
        listener.onTextPresenceChanged(false)
    }

    private val handler = Handler(Looper.getMainLooper())
    private val stopTypingTask = Runnable {
        // With the default 1000 ms delay, the stop is accepted once 500 ms have passed since the
        // last edit.
        if (System.currentTimeMillis() > lastInputTime + delayMillis - 500) {
            typing = false
            listener.onTypingChanged(false)
        }
    }

    override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) = Unit
    override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
        handler.removeCallbacks(stopTypingTask)
    }

    override fun afterTextChanged(editable: Editable) {
        // An empty edit while idle sends no true here, yet typing is still set below, so the stop
        // task can later report false.
        if (editable.toString().isNotEmpty() && !typing) {
            listener.onTypingChanged(true)
        }

        if (!typing) sessionStartTime = System.currentTimeMillis()

        // Re-sends typing true during continuous typing: with the default 2000 ms pause, an edit
        // more than 1500 ms after the session start restarts the session and notifies again.
        if (System.currentTimeMillis() > sessionStartTime + pauseMillis - 500) {
            sessionStartTime = System.currentTimeMillis()
            listener.onTypingChanged(true)
        }

        typing = true
        lastInputTime = System.currentTimeMillis()

        handler.postDelayed(stopTypingTask, delayMillis)

        // Presence is reported only when blankness flips, so repeated edits in the same state send
        // nothing.
        when {
            editable.isBlank() && wasNotBlank -> {
                wasNotBlank = false
                listener.onTextPresenceChanged(false)
            }
            !editable.isBlank() && !wasNotBlank -> {
                wasNotBlank = true
                listener.onTextPresenceChanged(true)
            }
        }
    }

    fun cancelPending() {
        handler.removeCallbacksAndMessages(null)
    }

    interface Listener {
        fun onTypingChanged(typing: Boolean)
        fun onTextPresenceChanged(isPresence: Boolean)
    }
}
