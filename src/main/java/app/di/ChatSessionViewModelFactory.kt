/*
 * Builds a SessionController from a Koin scope, resolving the Android context, the Repository and
 * the MessageSender there and passing them to the constructor in that order.
 */
package app.di

import android.content.Context
import app.message.MessageSender
import app.session.SessionController
import com.synevik.library.repository.Repository
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class ChatSessionViewModelFactory {

    private fun instantiate(
        context: Context,
        repository: Repository,
        messageSender: MessageSender,
    ): SessionController =
        SessionController(context, repository, messageSender)

    /**
     * Resolution throws if Repository or MessageSender has no definition in scope; params is not
     * read.
     */
    fun create(scope: Scope, params: ParametersHolder): SessionController =
        instantiate(
            context = scope.androidContext(),
            repository = scope.get<Repository>(),
            messageSender = scope.get<MessageSender>(),
        )
}
