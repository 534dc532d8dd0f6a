/*
 * Declares a view model that adds nothing to BaseViewModel except its constructor.
 */
package app.kb.base

import android.content.Context
import app.screen.BaseViewModel
import com.synevik.library.repository.Repository

internal class ChatListViewModel(context: Context, repository: Repository) :
    BaseViewModel(context, repository)
