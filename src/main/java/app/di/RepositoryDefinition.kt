/*
 * Resolves the nine dependencies of Repository from the Koin scope and passes them to
 * RepositoryModule.createRepository.
 */
package app.di

import com.synevik.library.repository.Repository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object RepositoryDefinition {
    fun createRepository(scope: Scope, parameters: ParametersHolder): Repository =
        RepositoryModule.createRepository(
                domainStore = scope.get(),
                supportApiService = scope.get(),
                authStorage = scope.get(),
                userSessionStore = scope.get(),
                secureStore = scope.get(),
                advancedSettingsRepository = scope.get(),
                socketRepository = scope.get(),
                chatScreenState = scope.get(),
                roomDataSource = scope.get()
        )
}
