/*
 * Maps a socket edit event to a message item and emits it as MessageAppended. This happens only
 * when the edit's chat matches the view model's current chat id.
 */
package app.chat

import app.chat.event.MessageBatch
import com.synevik.library.repository.models.mappers.messages.MessageSocketEditToMessageItemMapper
import com.synevik.library.repository.models.socket.new_api.MessageSocketEdit

internal class MessageEditedLambda(
    private val edit: MessageSocketEdit,
    private val chatViewModel: ChatViewModel
) {

    suspend operator fun invoke() {

        val mapper = MessageSocketEditToMessageItemMapper()

        // Edits for any other chat are dropped without emitting anything.
        if (edit.chat != this.chatViewModel.chatId) return

        this.chatViewModel.newMessageEvent.setValue(
            MessageBatch.MessageAppended(
                mapper.map(this@MessageEditedLambda.edit)
            )
        )
    }
}
