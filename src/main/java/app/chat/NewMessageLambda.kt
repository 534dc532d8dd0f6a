/*
 * Handles one incoming message for the current chat and drops messages for other chats. A
 * "request_rating" message only schedules the waiting notice. Any other message is handled by the
 * view model and emitted as a one-item MessageListLoaded batch, and a message with an agent also
 * hides the waiting message.
 */
package app.chat

import app.chat.event.MessageBatch
import com.synevik.library.repository.models.mappers.messages.NMessageToMessageItemMapper
import com.synevik.library.repository.models.remote.messages.NMessage

internal class NewMessageLambda(
    private val message: NMessage,
    private val chatViewModel: ChatViewModel
) {

    suspend operator fun invoke() {
        val chatId = this@NewMessageLambda.message.chat

        if (chatId != this@NewMessageLambda.chatViewModel.chatId) return

        NMessageToMessageItemMapper()
            .toMessageItem(this@NewMessageLambda.message).let { messageItem ->
                if (this@NewMessageLambda.message.text == "request_rating") {
                    // This return leaves invoke itself, so the rating request is never emitted or
                    // handled as a regular message.
                    this@NewMessageLambda.chatViewModel.scheduleWaitingNoticeFor()
                    return
                }

                this@NewMessageLambda.chatViewModel.handleMessageFor(messageItem)

                this@NewMessageLambda.chatViewModel.newMessageEvent.setValue(
                    MessageBatch.MessageListLoaded(listOf(messageItem))
                )

                // Only a message with a non-null agent hides the waiting message, and only after
                // it has been emitted.
                if (this@NewMessageLambda.message.agent != null)
                    this@NewMessageLambda.chatViewModel.hideWaitingMessageFor()
            }
    }
}
