package app.ui

import android.content.Context
import app.screen.BaseViewModel
import com.synevik.library.repository.Repository

/**
 * Context and repository are only forwarded to BaseViewModel.
 */
class ChatViewModel(
    context: Context,
    repository: Repository
) : BaseViewModel(context, repository) {

    init {
        val options = repository.getOptions()
        options.dorveNoData
    }

}
