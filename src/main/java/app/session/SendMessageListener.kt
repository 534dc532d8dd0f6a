package app.session

import com.synevik.library.core.Callback
import com.synevik.library.repository.models.remote.chats.chat_list_item.NChatData
import com.synevik.library.repository.models.remote.messages.NMessage
import app.message.MessageSender
import app.message.MessageSender.MessageListener

/**
 * Callback adapter for one send; it answers once and then unregisters itself from messagesSender.
 */
class SendMessageListener(
    private val callback: Callback<String?>?,
    private val messagesSender: MessageSender
) : MessageListener {

    override fun onMessageSent(message: NMessage?) {
        callback?.onSuccess(message?.text)
        messagesSender.removeListener(this)
    }

    override fun onChatCreated(chatData: NChatData) {
        callback?.onSuccess(chatData.lastMessage?.text)
        messagesSender.removeListener(this)
    }

    override fun onError(messageCode: String) {
        callback?.onError("error_message_sending")
        messagesSender.removeListener(this)
    }
}
