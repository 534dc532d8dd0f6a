/*
 * Creates a ChatsViewModel from a Koin scope: the Android context, the Repository and the
 * MessageSender are resolved from that scope and handed to the constructor.
 */
package app.di

import android.content.Context
import app.message.MessageSender
import com.synevik.library.repository.Repository
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ui.chats.ChatsViewModel

internal class ChatSettingsViewModelFactory {

    private fun instantiate(
        context: Context,
        repository: Repository,
        messageSender: MessageSender,
    ): ChatsViewModel =
        ChatsViewModel(context, repository, messageSender)

    /**
     * Each call returns a fresh ChatsViewModel; params goes unused, and any missing definition
     * throws during resolution.
     */
    fun create(scope: Scope, params: ParametersHolder): ChatsViewModel =
        instantiate(
            context = scope.androidContext(),
            repository = scope.get<Repository>(),
            messageSender = scope.get<MessageSender>(),
        )
}
