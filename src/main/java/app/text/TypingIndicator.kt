/*
 * Keeps the users currently typing and turns them into a colored line of text for a Listener.
 * showUser adds a user and schedules a RemoveUserTask after delayMillis, or restarts that timer if
 * one is pending, so a user stays listed until they go quiet for delayMillis. showUser and each
 * removal both read agentTypingText, whose delegate rebuilds the text from typingUsers on every
 * read. pendingRemovals is keyed by user id, which keeps each id in typingUsers at most once while
 * its removal is pending.
 */
package app.text

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.SparseArray
import androidx.annotation.ColorInt
import androidx.annotation.PluralsRes
import chat.Agent
import com.synevik.library.R
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class TypingIndicator(
    private val context: Context,
    private val listener: Listener,
    private val delayMillis: Long = 2000,
    @ColorInt private val color: Int? = null
) {

    private val ignoredIds = mutableListOf<Int>()
    private var visibleIds = mutableListOf<Int>()
    private val typingTextResId = R.plurals.hc_typing
    private val pendingRemovals = SparseArray<Runnable>()
    private val typingUsers = ArrayList<Agent>()
    private val handler = Handler(Looper.getMainLooper())
    private val typingTextProperty = algorithmOnTypingTextChanged()
    private var agentTypingText by typingTextProperty

    private fun getPluralText(@PluralsRes res: Int, number: Int): String =
        context.resources.getQuantityString(res, number)

    /**
     * Returns the backing list itself, so clear() also empties what a caller holds.
     */
    fun getVisibleIds(): List<Int> {
        return visibleIds
    }

    fun showUser(user: Agent?) {
        if (user == null || ignoredIds.contains(user.id)) return

        val poster = pendingRemovals.get(user.id)

        // Example with the default 2000 ms: calls at 0 and 1500 ms leave one entry and one
        // removal, which now runs at 3500 ms.
        if (poster == null) {
            val userRemoveTask = RemoveUserTask(user)
            pendingRemovals.put(user.id, userRemoveTask)

            handler.postDelayed(userRemoveTask, delayMillis)
            typingUsers.add(user)
        } else {
            handler.removeCallbacks(poster)
            handler.postDelayed(poster, delayMillis)
        }

        listener.onTypingTextChanged(agentTypingText)
    }

    /**
     * Ignored ids only block later showUser calls; users already listed stay until their removal
     * runs.
     */
    fun ignoreIds(vararg ids: Int) {
        ignoredIds.addAll(ids.toList())
    }

    /**
     * Cancels every pending removal on this handler but sends no text change, so the listener
     * keeps its last text.
     */
    fun clear() {
        visibleIds.clear()
        ignoredIds.clear()
        pendingRemovals.clear()
        typingUsers.clear()
        handler.removeCallbacksAndMessages(null)
    }

    interface Listener {
        fun onTypingTextChanged(text: SpannableString?)
    }

    private inner class RemoveUserTask(private val user: Agent) : Runnable {
        override fun run() {
            typingUsers.remove(user)
            pendingRemovals.remove(user.id)

            listener.onTypingTextChanged(agentTypingText)
        }
    }

    private fun algorithmOnTypingTextChanged() =
        object : ReadWriteProperty<Any?, SpannableString?> {
            private var current: SpannableString? = null

            override fun getValue(
                thisRef: Any?,
                property: KProperty<*>
            ): SpannableString? {
                // Null tells the listener nobody is typing.
                if (typingUsers.isEmpty()) return null

                val text: String = when {
                    // A lone user whose id is in visibleIds gets only the quantity-0 plural,
                    // without a name.
                    typingUsers.size == 1 && visibleIds.contains(typingUsers[0].id) -> {
                        getPluralText(typingTextResId, 0)
                    }
                    else -> {
                        // Otherwise names are joined by ", " and followed by the plural for the
                        // count, e.g. users named A and B give "A, B " plus the quantity-2 plural.
                        val sb = StringBuilder()
                        for (i in typingUsers.indices) {
                            sb.append(typingUsers[i].name)

                            if (i != typingUsers.size - 1) {
                                sb.append(",")
                            }

                            sb.append(" ")
                        }

                        sb.append(getPluralText(typingTextResId, typingUsers.size))
                        sb.toString()
                    }
                }

                val result = SpannableString(text)
                color?.let { result.setSpan(ForegroundColorSpan(it), 0, text.length, Spanned.SPAN_COMPOSING) }
                current = result
                return current
            }

            override fun setValue(
                thisRef: Any?,
                property: KProperty<*>,
                value: SpannableString?
            ) {
                // Colors an assigned value the same way getValue colors its built text, then
                // stores it.
                value?.let { color?.let { value.setSpan(ForegroundColorSpan(it), 0, value.length, Spanned.SPAN_COMPOSING) } }
                current = value
            }
        }

    companion object {
    }
}
