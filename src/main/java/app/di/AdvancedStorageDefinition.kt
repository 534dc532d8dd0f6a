/*
 * Builds the advanced settings repository from the SharedPreferences resolved under the "advanced"
 * qualifier and the unqualified gson dependency from the same Koin scope.
 */
package app.di

import storage.AdvancedSettingsRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object AdvancedStorageDefinition {
    fun createAdvancedStorage(scope: Scope, parameters: ParametersHolder): AdvancedSettingsRepository =
            SharedPreferencesModule.provideCacheStore(
                    preferences = scope.get(qualifier = named("advanced")),
                    gson = scope.get()
            )
}
