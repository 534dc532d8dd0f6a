/*
 * Maps a batch of outgoing message models to message items with one mapper instance. It then emits
 * them together as a single MessageListLoaded batch on the view model's new-message event. An
 * empty input still emits an empty batch.
 */
package app.chat

import app.chat.event.MessageBatch
import chat.message.Message as MessageOutModel
import com.synevik.library.repository.models.mappers.messages.MessageOutModelToMessageItemMapper

internal class MapOutMessagesLambda(
    private val messages: List<MessageOutModel>,
    private val chatViewModel: ChatViewModel
) {

    suspend operator fun invoke() {

        val mapper = MessageOutModelToMessageItemMapper()

        val messageItems = this@MapOutMessagesLambda.messages.map {
            mapper.map(it)
        }

        this@MapOutMessagesLambda.chatViewModel.newMessageEvent.setValue(
            MessageBatch.MessageListLoaded(messageItems)
        )
    }
}
