/*
 * View model that only forwards its context and repository to BaseViewModel.
 */
package app.filepicker

import android.content.Context
import app.screen.BaseViewModel
import com.synevik.library.repository.Repository

class RepositoryHolder(
    context: Context,
    repository: Repository
) : BaseViewModel(context, repository)
