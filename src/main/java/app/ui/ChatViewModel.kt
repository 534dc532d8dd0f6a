package app.ui

import android.content.Context
import app.form.FormState
import app.screen.BaseViewModel
import com.synevik.library.repository.Repository

/**
 * The chat screen's pre-chat state: the form fields the application settings ask for, less what
 * the user already gave.
 */
internal class ChatViewModel(
    context: Context,
    repository: Repository,
    private val formState: FormState
) : BaseViewModel(context, repository) {

    init {
        formState.setFields(repository.getDorveNoData(), repository.getUser())
    }

    /** The pre-chat form comes before a new chat's first message. */
    val isFormRequired: Boolean
        get() = formState.requiresAttention

}
