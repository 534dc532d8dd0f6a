package app.chat

import android.content.Context
import androidx.lifecycle.MutableLiveData
import app.chat.event.ChatEvent
import app.chat.event.MessageBatch
import app.chat.message.Message
import app.extensions.cancelNotifications
import app.chat.message.MessagePage
import app.attachment.Attachment
import chat.Agent
import chat.message.Message as OutMessage
import com.synevik.library.repository.models.remote.chats.chat_list_item.NChatData
import com.synevik.library.repository.models.remote.chats.chat_list_item.NCustomer
import com.synevik.library.repository.models.remote.messages.NMessage
import com.synevik.library.repository.models.socket.new_api.MessageSocketEdit
import com.synevik.library.repository.models.socket.new_api.MessagesSocketDeleted
import app.message.MessageSender
import app.screen.BaseViewModel
import com.synevik.library.repository.Repository
import com.synevik.library.repository.models.LoadingState
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import socket.SocketRepository

/**
 * The chat screen's state: the open chat, its message pages and live events. Pages come from the
 * Repository, live messages from SocketRepository and MessageSender (wired by ChatFragment).
 */
internal class ChatViewModel(
    context: Context,
    repository: Repository,
    val messageSender: MessageSender,
    val socketRepository: SocketRepository,
) : BaseViewModel(context, repository), MessageStatusReporter.Listener, MessageSender.MessageListener,
    SocketRepository.SocketEventListener {

    val chatRepository: Repository get() = repository

    var chatId: Int = -1

    /** True when the open chat is a broadcast chat (its messages and read state use the broadcast endpoints). */
    var isChatOpened = false

    val viewState = MutableLiveData<ChatEvent>()
    val newMessageEvent = MutableLiveData<MessageBatch>()
    /** The first page (shown with the placeholder) and the later pages. */
    val messagesState = MutableLiveData<LoadingState<out List<Message>>>()
    val moreMessagesState = MutableLiveData<LoadingState<out List<Message>>>()
    /** true: the chat asks for a rating; false: the rating was given. */
    val ratingRequested = MutableLiveData<Boolean>()
    /** An agent answered, so the waiting notice goes. */
    val agentAnswered = MutableLiveData<Unit>()
    /** Ids of this chat's messages the agent has read. */
    val readMessages = MutableLiveData<List<Int>>()
    /** Server id of a message of this chat deleted on the server. */
    val deletedMessage = MutableLiveData<Int>()
    /** Id of an unsent message whose upload was cancelled. */
    val canceledMessage = MutableLiveData<String>()
    /** The agent now typing in this chat. */
    val typingAgent = MutableLiveData<Agent?>()

    private var reporter: MessageStatusReporter? = null
    val listener: MessageStatusReporter? get() = reporter
    private var loadingMore = false

    init {
        messageSender.addListener(this)
        socketRepository.addListener(this)
    }

    override fun onCleared() {
        messageSender.removeListener(this)
        socketRepository.removeListener(this)
        if (chatId >= 0) socketRepository.unsubscribeTypingInsight(chatId)
        super.onCleared()
    }

    /** Opens the chat: its queued messages go out and its typing events come in. */
    fun openChat(chatId: Int, isBroadcast: Boolean) {
        this.chatId = chatId
        isChatOpened = isBroadcast
        if (chatId < 0) return
        messageSender.selectChat(chatId)
        socketRepository.subscribeTypingInsight(chatId)
    }

    override fun onMessagesAdded(data: List<OutMessage>) {
        launch { MapOutMessagesLambda(data, this@ChatViewModel)() }
    }

    override fun onMessageSent(message: NMessage?) {
        launch { NewNMessageLambda(message, this@ChatViewModel)() }
    }

    override fun onError(messageCode: String) = viewState.postValue(ChatEvent.ErrorMessage(messageCode))

    override fun onMessageCanceled(message: OutMessage) = canceledMessage.setValue(message.clientId)

    /** The new chat's page replaces the message shown while it was sent (its socket event came before the chat). */
    override fun onChatCreated(chatData: NChatData) {
        if (chatId < 0 || isChatOpened) {
            if (chatId >= 0) socketRepository.unsubscribeTypingInsight(chatId)
            openChat(chatData.id, false)
            loadPage(0)
        }
    }

    override fun onMessageAdded(message: NMessage) {
        launch { NewMessageLambda(message, this@ChatViewModel)() }
    }

    override fun onMessageChanged(changed: MessageSocketEdit) {
        launch { MessageEditedLambda(changed, this@ChatViewModel)() }
    }

    override fun onMessagesDeleted(deleted: MessagesSocketDeleted) {
        if (deleted.chat == chatId) deletedMessage.postValue(deleted.id)
    }

    override fun onMessagesRead(id: Int, messagesIds: List<Int>) {
        if (id == chatId) readMessages.postValue(messagesIds)
    }

    override fun onTyping(typingItem: NCustomer) = typingAgent.postValue(findAgent(typingItem.id))

    /** Tells the agents that the customer is typing text. */
    fun sendTyping(text: String?) {
        if (chatId < 0) return
        val user = repository.getUser()
        socketRepository.sendTyping(chatId, user?.name, socketRepository.getUserId(), null, text)
    }

    /** Keeps the unsent text as the chat's draft (the chats list shows it); the write outlives the screen. */
    fun saveDraft(text: String?) {
        if (chatId >= 0) launch(NonCancellable) { repository.saveDraftMessage(chatId, text) }
    }

    /** In a broadcast chat the text goes out as the broadcast's reply (a new chat), reported once. */
    fun sendText(text: String, departmentId: String? = null) {
        messageSender.sendText(chatId.takeIf { it >= 0 }, text, departmentId = departmentId, isBot = isChatOpened, isInClient = repository.isOrganizationOnline)
        listener?.reportReplied()
    }

    /** Sends the new text of the customer's message [messageId]. */
    fun editText(messageId: Int, text: String) = messageSender.sendText(chatId, text, ordinal = messageId)

    fun sendFile(attachment: Attachment) = messageSender.sendFile(chatId.takeIf { it >= 0 }, attachment)

    fun sendReply(parameters: Message.BotParameters, answer: Message.AnswerVariant?, reply: String? = null) =
        messageSender.sendReply(chatId.takeIf { it >= 0 }, parameters, answer, reply)

    fun setListener(reporter: MessageStatusReporter?) {
        this.reporter = reporter
    }

    /** A reply to the broadcast was reported once: later replies are not reported again. */
    override fun onCompleted() {
        reporter = null
    }

    fun setMessagesStateFor(showState: Boolean, state: LoadingState<out List<Message>>) {
        if (showState) messagesState.postValue(state) else moreMessagesState.postValue(state)
    }

    /** The newest message (first in the page) is the chat's rating request. */
    fun canRequestRatingFor(page: MessagePage) = page.messages.firstOrNull()?.text == "request_rating"

    fun scheduleWaitingNoticeFor() = ratingRequested.postValue(true)

    fun hideWaitingMessageFor() = agentAnswered.postValue(Unit)

    /** A newest message carrying bot parameters asks for an answer. */
    fun handleMessageFor(message: Message?) {
        message?.parameters?.let { viewState.postValue(ChatEvent.ParametersEvent(it)) }
    }

    fun setLoadingMore(loading: Boolean) {
        loadingMore = loading
    }

    fun isLoadingMore() = loadingMore

    /** Loads the page at offset; the first page (offset 0) is shown with the placeholder state. */
    fun loadPage(offset: Int, lastMessageId: Long? = null) {
        if (chatId < 0 || (offset > 0 && loadingMore)) return
        setLoadingMore(offset > 0)
        val onLoaded = PageLoadedLambda(offset, this)
        launch {
            LoadMessagesPageLambda(this@ChatViewModel, offset == 0, "messages", chatId, PAGE_SIZE, offset, lastMessageId) { o, list ->
                onLoaded(o, list)
            }()
        }
    }

    fun markChatRead() {
        launch {
            try {
                repository.setChatReadState(chatId, isChatOpened)
                context.cancelNotifications(chatId)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun rateChat(rating: Int) {
        ratingRequested.value = false
        launch {
            try {
                repository.rateChat(chatId, rating)
            } catch (e: Exception) {
                e.printStackTrace()
                ratingRequested.postValue(true)
                viewState.postValue(ChatEvent.ErrorMessage(e.localizedMessage.orEmpty()))
            }
        }
    }

    fun endChat() {
        launch {
            try {
                repository.endChat(chatId)
                viewState.postValue(ChatEvent.Dismiss)
            } catch (e: Exception) {
                viewState.postValue(ChatEvent.ErrorMessage(e.localizedMessage.orEmpty()))
            }
        }
    }

    companion object {
        const val PAGE_SIZE = 30
    }
}
