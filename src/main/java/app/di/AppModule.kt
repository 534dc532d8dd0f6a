package app.di

import app.article.ArticleViewModel
import app.category.CategoryDetailViewModel
import chat.ChatViewModel
import ui.chats.ChatsViewModel
import com.synevik.library.ui.screens.main.MainViewModel
import app.filepicker.RepositoryHolder
import app.kb2.KbViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import pending.ChatListViewModel
import app.dorveno.ui.DorveNoViewModel
import screen.ScreenViewModel
import app.session.SessionController

/**
 * Koin module that registers each screen's view model as a factory,
 * resolving its dependencies from the Koin scope.
 */
internal val appModule = module {
    // Each get() is resolved by parameter type, and an unregistered type fails only when that view
    // model is first requested.
    viewModel { SessionController(androidContext(), get()) }
    viewModel { ChatViewModel(androidContext(), get(), get(), get(), get()) }
    viewModel { ChatListViewModel(androidContext(), get()) }
    viewModel { DorveNoViewModel(androidContext(), get(), get()) }
    viewModel { MainViewModel(androidContext(), get(), get()) }
    // Fully qualified because chat.ChatViewModel is already imported under the same simple name.
    viewModel { ui.ChatViewModel(androidContext(), get()) }
    viewModel { RepositoryHolder(androidContext(), get()) }
    viewModel { ArticleViewModel(androidContext(), get()) }
    viewModel { KbViewModel(androidContext(), get()) }
    // Callers must pass categoryId and mode through parametersOf in this order, because Koin
    // destructures them by position.
    viewModel { (categoryId: Int, mode: CategoryDetailViewModel.Mode) ->
        CategoryDetailViewModel(androidContext(), get(), categoryId, mode)
    }
    viewModel { ChatsViewModel(androidContext(), get()) }
    viewModel { ScreenViewModel(androidContext(), get()) }
}
