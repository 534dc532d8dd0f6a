/*
 * Batches chat changes for each chatId and reports them to a ChatListener after a 500 ms delay on
 * the main looper. track sends each ChatState to scheduleTimeout. That method runs a
 * Default-dispatcher coroutine under a mutex, finds or builds a TimeoutTask in timeouts, merges
 * the change into it and posts it. When the task runs, it reports onChatAdded or onChatUpdated
 * according to pendingIds and drops its timeouts entry.
 */
package app.pending

import android.os.Handler
import android.os.Looper
import android.util.SparseArray
import chat.ChatState
import app.chat.message.Message
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.coroutines.CoroutineContext

class PendingChatTracker(
    private val listener: ChatListener
) : CoroutineScope {
    override val coroutineContext: CoroutineContext = Dispatchers.Default
    /**
     * An id missing from this set counts as new: its first timeout reports onChatAdded and then
     * adds the id here.
     */
    private val pendingIds by lazy { mutableSetOf<Int>() }
    private val handler = Handler(Looper.getMainLooper())
    /**
     * The scheduling coroutine and the main-thread callback both use this map, and each access is
     * wrapped in synchronized(timeouts).
     */
    private val timeouts = SparseArray<TimeoutTask?>()
    /**
     * Makes the lookup, creation and put of each task one step, so two changes to the same id
     * cannot build separate tasks.
     */
    private val scheduleMutex = Mutex()

    fun addPendingIds(chatsId: List<Int>) {
        pendingIds += chatsId
    }

    fun clearPendingIds() {
        pendingIds.clear()
    }

    @Synchronized
    fun track(chat: ChatState) {
        if (chat.chatId.isNotPending()) scheduleNew(chat)
        else scheduleUpdate(chat)
    }

    /**
     * Reports the removal at once on the caller's thread and leaves timeouts and pendingIds alone.
     */
    @Synchronized
    fun chatRemoved(chat: ChatState) {
        listener.onChatRemoved(chat)
    }

    private fun scheduleNew(chat: ChatState) {
        scheduleTimeout(chat, null)
    }

    private fun scheduleUpdate(chat: ChatState) {
        scheduleTimeout(chat, null)
    }

    // Collects changes for a chat and reports them once 500 ms have passed.
    private fun scheduleTimeout(chat: ChatState?, previous: ChatState?) {
        // Without a chat or a previous state there is no id to key on, so nothing is scheduled.
        val chatId = chat?.chatId ?: previous?.chatId ?: return
        launch { scheduleMutex.withLock {
            var task = synchronized(timeouts) { timeouts[chatId] }
            if (task == null) {
                // For the first change to this id, the listener's stored copy is the base and the
                // incoming chat is the fallback. If both are null, no task is made.
                val loaded = listener.loadChat(chatId) ?: chat
                task = loaded?.let { loadedChat ->
                    TimeoutTask(loadedChat) { chat ->
                        if (chat.chatId.isNotPending()) {
                            listener.onChatAdded(chat)
                            pendingIds += chat.chatId
                        } else listener.onChatUpdated(chat)

                        synchronized(timeouts) {
                            // Removes any still-queued posts of this task, so the next change
                            // starts a fresh task.
                            timeouts[loadedChat.chatId]?.let { handler.removeCallbacks(it) }
                            timeouts.remove(loadedChat.chatId)
                        }
                    }
                }
            }
            // A new chat is merged through update. With only a previous state, just its last
            // message is copied in.
            if (chat != null) task?.updateChat(chat)
            else previous?.lastMessage?.let { task?.onMessage(it) }
            synchronized(timeouts) { timeouts.put(chatId, task) }
            task?.let { handler.postDelayed(it, 500) }
        } }
    }

    private fun Int.isNotPending() = !pendingIds.contains(this)

    /**
     * A Runnable on the main handler that keeps the chat state merged so far and passes it to
     * onTimeout.
     */
    inner class TimeoutTask(
        private var chat: ChatState,
        private val onTimeout: (ChatState) -> Unit
    ) : Runnable {
        fun updateChat(newChat: ChatState) {
            chat = chat.update(newChat)
        }

        fun onMessage(message: Message) {
            chat.lastMessage = message
        }

        override fun run() {
            onTimeout(chat)
        }
    }

    interface ChatListener {
        fun onChatAdded(chat: ChatState)
        fun onChatUpdated(chat: ChatState)
        fun onChatRemoved(chat: ChatState)
        /**
         * Called inside the scheduling coroutine while scheduleMutex is held.
         */
        suspend fun loadChat(chatId: Int): ChatState?
    }

    companion object
}
