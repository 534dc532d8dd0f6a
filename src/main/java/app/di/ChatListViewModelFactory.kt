/*
 * Builds a ChatListViewModel from a Koin scope, pulling the Android context and the Repository out
 * of that scope.
 */
package app.di

import android.content.Context
import app.kb.base.ChatListViewModel
import com.synevik.library.repository.Repository
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class ChatListViewModelFactory {

    private fun instantiate(context: Context, repository: Repository): ChatListViewModel =
        ChatListViewModel(context, repository)

    /**
     * Each call makes a new instance; params is not read, so the result depends only on what the
     * scope resolves.
     */
    fun create(scope: Scope, params: ParametersHolder): ChatListViewModel =
        instantiate(
            context = scope.androidContext(),
            repository = scope.get<Repository>(),
        )
}
