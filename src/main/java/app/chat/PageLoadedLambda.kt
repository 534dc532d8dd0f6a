/*
 * Runs once a message page arrives but acts only when the constructor's requestOffset is zero. For
 * an opened chat, a broadcast on the first message installs a MessageStatusReporter and reports it
 * opened. In every zero-offset case the chat is marked read.
 */
package app.chat

import app.chat.message.Message

internal class PageLoadedLambda(
    private val requestOffset: Int,
    private val chatViewModel: ChatViewModel
) {

    operator fun invoke(requestOffset: Int, messageList: List<Message>) {
        if (this.requestOffset != 0) return

        if (this.chatViewModel.isChatOpened) {
            // Without a first message or its broadcast, no reporter is set and the code goes
            // straight to marking the chat read.
            messageList.firstOrNull()?.broadcast?.let {
                this.chatViewModel.setListener(
                    MessageStatusReporter(
                        this.chatViewModel.chatRepository,
                        it,
                        this.chatViewModel
                    )
                )

                this.chatViewModel.listener?.reportOpened()
            }
        }

        this.chatViewModel.markChatRead()
    }
}
