/*
 * Builds the user session store from the SharedPreferences resolved under the "client" qualifier
 * and the unqualified gson dependency, through SharedPreferencesModule.provideConfigStore.
 */
package app.di

import app.chat.storage.UserSessionStore
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object ClientStorageDefinition {
    fun createClientStorage(scope: Scope, parameters: ParametersHolder): UserSessionStore =
            SharedPreferencesModule.provideConfigStore(
                    preferences = scope.get(qualifier = named("client")),
                    gson = scope.get()
            )
}
