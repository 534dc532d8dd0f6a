package app.di

import app.domain.DomainStore
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

/**
 * Builds the DomainStore from the SharedPreferences resolved under the "secure" qualifier.
 * SecureStorageDefinition reads the same qualifier.
 */
internal object SecurePreferencesDefinition {
    fun createSecurePreferences(scope: Scope, parameters: ParametersHolder): DomainStore =
            SharedPreferencesModule.providePreferenceStore(scope.get(qualifier = named("secure")))
}
