package com.synevik.library.ui.screens.main

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.screen.BaseViewModel
import com.synevik.library.repository.Repository
import com.synevik.library.repository.models.socket.new_api.SUnreadChatsCount
import kotlinx.coroutines.launch
import socket.SocketRepository

class MainViewModel(context: Context, repository: Repository) :
    BaseViewModel(context, repository) {

    /** Home screen of the SDK: which of the chats list and the knowledge base show, and which first. */
    enum class HomeScreenMode {
        CHAT_ONLY, KB_ONLY, CHAT_FIRST, KB_FIRST;

        companion object {
            /** [tabs]: 1 chat, 2 knowledge base, 3 both; [defaultTab] (with both): 2 knowledge base, else chat. */
            fun of(tabs: Int, defaultTab: Int): HomeScreenMode = when (tabs) {
                2 -> KB_ONLY
                3 -> if (defaultTab == 2) KB_FIRST else CHAT_FIRST
                else -> CHAT_ONLY
            }
        }
    }

    data class ScreenState(
        val lastChatId: Int?,
        val isChatAvailable: Boolean,
        val hasValidChatId: Boolean,
        val isLastChatIsBroadcast: Boolean
    )

    private val _unreadCount = MutableLiveData<Int>()
    val unreadCount: LiveData<Int> get() = _unreadCount

    /** A chat id from an intent wins over the chat left open last time. */
    fun buildScreenState(chatId: Int?, isAgent: Boolean?): ScreenState {
        val lastChatId = chatId ?: repository.getLastChatId()
        val isBroadcast = if (chatId != null) isAgent ?: false else repository.isLastChatIsBroadcast()
        return ScreenState(lastChatId, hasChats, lastChatId != null && lastChatId > 0, isBroadcast)
    }

    fun onActivityResumed() {
        repository.socketRepository.addListener(socketListener)
    }

    fun refreshState() {
        launch {
            runCatching { repository.getUnreadChatsCount() }.getOrNull()?.let { _unreadCount.value = it }
        }
    }

    // Held here: the socket keeps its listeners weakly.
    private val socketListener = object : SocketRepository.SocketEventListener {
        override fun onUnreadChatsCount(data: SUnreadChatsCount) {
            _unreadCount.postValue(data.unreadChatsCount)
        }
    }

    override fun onCleared() {
        repository.socketRepository.removeListener(socketListener)
        super.onCleared()
    }
}
