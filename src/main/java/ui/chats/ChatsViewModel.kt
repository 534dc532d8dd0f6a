/*
 * Keeps repository flags in step with messaging and socket events. A created chat marks the
 * customer as having chats, and a change in team-online status updates the organization's online
 * state. The view model registers with both sources on construction and unregisters in onCleared,
 * so both registrations last exactly as long as the view model.
 */
package ui.chats

import android.content.Context
import app.message.MessageSender
import app.screen.BaseViewModel
import com.synevik.library.repository.Repository
import com.synevik.library.repository.models.remote.chats.chat_list_item.NChatData
import com.synevik.library.repository.models.socket.new_api.SSettings
import socket.SocketRepository

internal class ChatsViewModel(
    context: Context,
    repository: Repository,
    private val messagesSender: MessageSender
) : BaseViewModel(context, repository),
    MessageSender.MessageListener, SocketRepository.SocketEventListener {

    init {
        messagesSender.addListener(this)
        repository.socketRepository.addListener(this)
    }

    override fun onCleared() {
        super.onCleared()
        messagesSender.removeListener(this)
        repository.socketRepository.removeListener(this)
    }

    override fun onChatCreated(chatData: NChatData) {
        // Only ever sets the flag to true; nothing here clears it.
        repository.setCustomerHaveChats(true)
    }

    override fun onTeamOnlineChanged(settings: SSettings) {
        repository.setOrganizationOnline(settings.teamOnline)
    }
}
