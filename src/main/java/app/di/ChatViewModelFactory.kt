/*
 * Produces a CategoryDetailViewModel from a Koin scope by resolving the Android context and the
 * Repository and passing both to its constructor.
 */
package app.di

import android.content.Context
import app.category.CategoryDetailViewModel
import com.synevik.library.repository.Repository
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class ChatViewModelFactory {

    private fun instantiate(context: Context, repository: Repository): CategoryDetailViewModel =
        CategoryDetailViewModel(context, repository)

    /**
     * androidContext() throws if the Koin application was started without an Android context, so
     * this only works after that context is set.
     */
    fun create(scope: Scope, params: ParametersHolder): CategoryDetailViewModel =
        instantiate(
            context = scope.androidContext(),
            repository = scope.get<Repository>(),
        )
}
