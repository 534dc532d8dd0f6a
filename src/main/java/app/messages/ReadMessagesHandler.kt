/*
 * Collects message ids under a task id and reports them as one batch on the main thread once
 * delayMillis passes with no new id for that task. schedule finds or creates the ReadMessagesTask
 * in pendingTasks and re-posts it. When the task runs, it hands its list to Callback2 and drops
 * itself from pendingTasks, so the next schedule for that id starts a fresh batch.
 */
package app.messages

import android.os.Handler
import android.os.Looper
import android.util.SparseArray
import app.log.Logger

class ReadMessagesHandler(
    private val delayMillis: Long = 300,
    private val callback: Callback2,
) {

    private val handler = Handler(Looper.getMainLooper())
    private val pendingTasks = SparseArray<ReadMessagesTask>()
    private val removeCallback: (taskId: Int) -> Unit = {
        try {
            pendingTasks.remove(it)
        } catch (e: Exception) {}
    }

    fun schedule(taskId: Int, messageId: Int) {
        val task = pendingTasks.get(taskId) ?: ReadMessagesTask(taskId, callback, removeCallback).also {
            pendingTasks.put(taskId, it)
        }
        task.addMessageId(messageId)

        // Cancel first so each call restarts the delay and only one run per task stays queued.
        handler.removeCallbacks(task)
        handler.postDelayed(task, delayMillis)
    }

    interface Callback2 {
        fun onMessagesRead(messageId: Int, messageIds: List<Int>)
    }

    class ReadMessagesTask(
        private val messageId: Int,
        private val callback: Callback2,
        private val removeCallback: (taskId: Int) -> Unit
    ) : Runnable {

        private val messageIds = ArrayList<Int>()

        override fun run() {
            callback.onMessagesRead(messageId, messageIds)
            removeCallback(messageId)
            Logger.debug("HCReadMessagesHandler", "messagesSent: $messageId, ids: $messageIds")
        }

        fun addMessageId(id: Int) {
            messageIds.add(id)
        }
    }

    companion object {
    }
}
