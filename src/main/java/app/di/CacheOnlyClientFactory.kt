/*
 * Builds an OkHttpClient for Koin from a cache resolved by type from the requesting scope, with no
 * other arguments passed to NetworkModule.createOkHttpClient.
 */
package app.di

import okhttp3.OkHttpClient
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CacheOnlyClientFactory : (Scope, ParametersHolder) -> OkHttpClient {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): OkHttpClient {
        return NetworkModule.createOkHttpClient(
            cache = scope.get(),
        )
    }
}
