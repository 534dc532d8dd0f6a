/*
 * Builds an OkHttpClient for Koin from a cache, a domainStore and a tokenInterceptor, all three
 * resolved from the requesting scope.
 */
package app.di

import okhttp3.OkHttpClient
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object OkHttpClientFactory : (Scope, ParametersHolder) -> OkHttpClient {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): OkHttpClient {
        return NetworkModule.createOkHttpClient(
            cache = scope.get(),
            domainStore = scope.get(),
            tokenInterceptor = scope.get(),
        )
    }
}
