/*
 * Builds an OkHttpClient for Koin from a cache and a domainStore, both resolved from the
 * requesting scope and passed to NetworkModule.createOkHttpClient.
 */
package app.di

import okhttp3.OkHttpClient
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CachedClientFactory : (Scope, ParametersHolder) -> OkHttpClient {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): OkHttpClient {
        return NetworkModule.createOkHttpClient(
            cache = scope.get(),
            domainStore = scope.get(),
        )
    }
}
