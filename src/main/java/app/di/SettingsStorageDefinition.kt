/*
 * Builds the SecureStore from the SharedPreferences resolved under the "settings" qualifier and
 * the unqualified gson dependency, through SharedPreferencesModule.provideSecureStore.
 */
package app.di

import storage.SecureStore
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object SettingsStorageDefinition {
    fun createSettingsStorage(scope: Scope, parameters: ParametersHolder): SecureStore =
            SharedPreferencesModule.provideSecureStore(
                    preferences = scope.get(qualifier = named("settings")),
                    gson = scope.get()
            )
}
