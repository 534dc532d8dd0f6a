package app.di

import app.article.ArticleViewModel
import app.category.CategoryDetailViewModel
import app.chat.ChatViewModel
import ui.chats.ChatsViewModel
import com.synevik.library.ui.screens.main.MainViewModel
import app.filepicker.RepositoryHolder
import app.kb2.KbViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import app.pending.ChatListViewModel
import app.dorveno.ui.DorveNoViewModel

/**
 * Koin module that registers each screen's view model as a factory,
 * resolving its dependencies from the Koin scope.
 */
internal val appModule = module {
    // Each get() is resolved by parameter type, and an unregistered type fails only when that view
    // model is first requested.
    // A single: SyneVikSdk and the services inject the one session controller.
    single { ChatSessionViewModelFactory().create(this, it) }
    viewModel { ChatViewModel(androidContext(), get(), get(), get()) }
    viewModel { ChatListViewModel(androidContext(), get()) }
    viewModel { ChatListViewModelFactory().create(this, it) }
    viewModel { DorveNoViewModel(androidContext(), get(), get()) }
    viewModel { MainViewModel(androidContext(), get()) }
    // Fully qualified because app.chat.ChatViewModel is already imported under the same simple name.
    viewModel { app.ui.ChatViewModel(androidContext(), get(), get()) }
    viewModel { RepositoryHolder(androidContext(), get()) }
    viewModel { ArticleViewModel(androidContext(), get()) }
    viewModel { KbViewModel(androidContext(), get()) }
    viewModel { ChatViewModelFactory().create(this, it) }
    viewModel { ChatSettingsViewModelFactory().create(this, it) }
}
