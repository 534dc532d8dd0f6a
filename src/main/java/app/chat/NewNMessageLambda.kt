/*
 * Maps a nullable message to a message item and emits it as MessageAppended. Unlike
 * NewMessageLambda, it makes no chat id check.
 */
package app.chat

import app.chat.event.MessageBatch
import com.synevik.library.repository.models.mappers.messages.NMessageToMessageItemMapper
import com.synevik.library.repository.models.remote.messages.NMessage

internal class NewNMessageLambda(
    private val message: NMessage?,
    private val chatViewModel: ChatViewModel
) {

    suspend operator fun invoke() {

        // A null message ends the call before the mapper is created.
        if (this.message == null) return

        NMessageToMessageItemMapper()
            .toMessageItem(this@NewNMessageLambda.message).let { messageItem ->
                this.chatViewModel.newMessageEvent.setValue(
                    MessageBatch.MessageAppended(messageItem)
                )
            }
    }
}
