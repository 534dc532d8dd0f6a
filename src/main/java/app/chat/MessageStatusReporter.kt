/*
 * Records click, open and reply events for chat broadcasts in a repository, picking the auto or
 * manual repository call by broadcast type. Each report method launches its own coroutine on this
 * object and returns at once. Repository exceptions are caught and printed, so callers never see a
 * failure. Opened and replied reports use the broadcast given at construction, while clicks take
 * their type and id as arguments.
 */
package app.chat

import app.chat.message.Message
import app.chat.message.Message.Broadcast.BroadcastType
import com.synevik.library.repository.Repository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class MessageStatusReporter(
    private val repository: Repository,
    private val broadcastData: Message.Broadcast,
    private val listener: Listener,
) : CoroutineScope {

    /**
     * The context holds only a dispatcher and no Job, so launched coroutines have no shared parent
     * that could cancel them.
     */
    override val coroutineContext: CoroutineContext get() = Dispatchers.Default

    fun reportClicked(
        type: Message.Broadcast.BroadcastType?,
        id: Int?,
    ) {
        // If either the id or the type is null, the method returns before anything is launched.
        if (id == null) return
        val requireId = id
        if (type == null) return

        launch {
            try {
                // Only TARGETED and MANUAL_CHAT reach the repository; any other type does nothing,
                // here and in the other report methods.
                when (type) {
                    BroadcastType.TARGETED -> {
                        repository.setAutoMessageClicked(requireId)
                    }

                    BroadcastType.MANUAL_CHAT -> {
                        repository.setManualMessageClicked(requireId)
                    }

                    else -> Unit
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun reportOpened() {
        launch {
            try {
                when (broadcastData.type) {
                    BroadcastType.TARGETED -> {
                        repository.setAutoMessageOpened(broadcastData.id)
                    }

                    BroadcastType.MANUAL_CHAT -> {
                        repository.setManualMessageOpened(broadcastData.id)
                    }

                    else -> Unit
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun reportReplied() {
        launch {
            try {
                when (broadcastData.type) {
                    BroadcastType.TARGETED -> {
                        repository.setAutoMessageReplied(broadcastData.id)
                    }

                    BroadcastType.MANUAL_CHAT -> {
                        repository.setManualMessageReplied(broadcastData.id)
                    }

                    else -> Unit
                }

                // Runs on a Default dispatcher thread, even when the type matched no branch, but
                // is skipped when the repository call throws.
                listener.onCompleted()

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    interface Listener {
        fun onCompleted()
    }
}
