package app.pending

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.draft.DDraftMessage
import app.screen.BaseViewModel
import chat.Agent
import chat.ChatState
import com.synevik.library.repository.Repository
import com.synevik.library.repository.models.LoadingState
import com.synevik.library.repository.models.mappers.chat.NChatDataListToChatItemsListMapper
import com.synevik.library.repository.models.mappers.chat.SChatChangedToChatInfoMapper
import com.synevik.library.repository.models.remote.chats.chat_list_item.NChatData
import com.synevik.library.repository.models.socket.new_api.SChatChanged
import com.synevik.library.repository.models.socket.new_api.SUnreadMessagesCount
import kotlinx.coroutines.launch
import socket.SocketRepository

/**
 * Chats list: pages from the server, live chat changes from the socket (batched by
 * [PendingChatTracker]), drafts from Room.
 */
internal class ChatListViewModel(context: Context, repository: Repository) :
    BaseViewModel(context, repository), PendingChatTracker.ChatListener {

    /** 0 added, 1 updated, 2 removed. */
    val chatEvents = MutableLiveData<Pair<Int, ChatState>>()
    val firstPageState = MutableLiveData<LoadingState<List<ChatState>>>()
    val nextPageState = MutableLiveData<LoadingState<List<ChatState>>>()
    val reloadTrigger = MutableLiveData<Boolean>()
    val draftMessages: LiveData<DDraftMessage?> = repository.getDraftMessagesLiveData()

    private val tracker = PendingChatTracker(this)
    private val chats = mutableMapOf<Int, ChatState>()

    val myself: Agent? get() = repository.myself

    /** Loaded chats with unread messages. */
    val unreadChatsCount: Int get() = chats.values.count { it.unreadCount > 0 }

    // Held here: the socket keeps its listeners weakly.
    private val socketListener = object : SocketRepository.SocketEventListener {
        override fun onChatAdded(new: NChatData) {
            launch { NChatDataListToChatItemsListMapper(repository).mapToChatItems(listOf(new)).forEach(tracker::track) }
        }

        override fun onChatChanged(changed: SChatChanged) {
            launch { tracker.track(SChatChangedToChatInfoMapper().mapToChatInfo(changed)) }
        }

        override fun onUnreadMessagesCount(data: SUnreadMessagesCount) {
            launch { tracker.track(ChatState(chatId = data.chat, unreadCount = data.unreadMessagesCount)) }
        }

        override fun onChatDeleted(deleted: NChatData) {
            launch { NChatDataListToChatItemsListMapper(repository).mapToChatItems(listOf(deleted)).forEach(tracker::chatRemoved) }
        }
    }

    init {
        repository.socketRepository.addListener(socketListener)
    }

    fun loadFirstPage() {
        firstPageState.value = LoadingState.Loading()
        launch {
            firstPageState.value = loadPage(0)
        }
    }

    fun loadNextPage(page: Int) {
        nextPageState.value = LoadingState.Loading()
        launch {
            nextPageState.value = loadPage(page)
        }
    }

    private suspend fun loadPage(page: Int): LoadingState<List<ChatState>> = try {
        val list = repository.getChatsPage(page, PAGE_SIZE)
        if (page == 0) {
            chats.clear()
            tracker.clearPendingIds()
        }
        list.forEach { chats[it.chatId] = it }
        tracker.addPendingIds(list.map { it.chatId })
        LoadingState.Loaded(list)
    } catch (e: Exception) {
        LoadingState.Error(message = e.message)
    }

    /** Rebinds the shown chats (times, online marks). */
    fun refresh() {
        reloadTrigger.value = true
    }

    fun isAgentOnline(agentId: Int): Boolean = repository.getAgent(agentId)?.isOnline == true

    fun getSupportTeamName2(): String = repository.supportTeamName

    override fun onChatAdded(chat: ChatState) {
        chats[chat.chatId] = chat
        chatEvents.value = 0 to chat
    }

    override fun onChatUpdated(chat: ChatState) {
        chats[chat.chatId] = chat
        chatEvents.value = 1 to chat
    }

    override fun onChatRemoved(chat: ChatState) {
        chats.remove(chat.chatId)
        chatEvents.postValue(2 to chat)
    }

    override suspend fun loadChat(chatId: Int): ChatState? =
        runCatching { repository.loadChat(chatId, false) }.getOrNull()

    override fun onCleared() {
        repository.socketRepository.removeListener(socketListener)
        super.onCleared()
    }

    companion object {
        private const val PAGE_SIZE = 20
    }
}
