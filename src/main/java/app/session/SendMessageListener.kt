package app.session

import com.synevik.library.core.Callback
import com.synevik.library.repository.models.remote.chats.chat_list_item.NChatData
import com.synevik.library.repository.models.remote.messages.NMessage
import app.message.MessageSender
import app.message.MessageSender.MessageListener
import chat.message.Message

/**
 * Callback adapter for one send, added just before it; it answers once and then unregisters itself from messagesSender.
 */
class SendMessageListener(
    private val callback: Callback<String?>?,
    private val messagesSender: MessageSender
) : MessageListener {

    // The sender holds its listeners weakly: this one stays reachable until it has answered.
    init { waiting += this }

    // Its send is the first one added after it.
    private var cid: String? = null

    override fun onMessagesAdded(data: List<Message>) {
        if (cid == null) cid = data.last().clientId
    }

    override fun onMessageSent(message: NMessage?) {
        if (message?.cid != cid) return
        callback?.onSuccess(message?.text)
        done()
    }

    override fun onChatCreated(chatData: NChatData) {
        if (chatData.lastMessage?.cid != cid) return
        callback?.onSuccess(chatData.lastMessage?.text)
        done()
    }

    override fun onError(messageCode: String) {
        callback?.onError("error_message_sending")
        done()
    }

    private fun done() {
        messagesSender.removeListener(this)
        waiting -= this
    }

    private companion object {
        val waiting: MutableSet<SendMessageListener> = java.util.concurrent.ConcurrentHashMap.newKeySet()
    }
}
