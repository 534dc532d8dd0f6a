package app.di

import auth.AuthStorage
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

/**
 * Builds the AuthStorage from the SharedPreferences resolved under the "secure" qualifier, which
 * SecurePreferencesDefinition also uses, and from the unqualified gson dependency.
 */
internal object SecureStorageDefinition {
    fun createSecureStorage(scope: Scope, parameters: ParametersHolder): AuthStorage =
            SharedPreferencesModule.provideKeyValueStore(
                    preferences = scope.get(qualifier = named("secure")),
                    gson = scope.get()
            )
}
