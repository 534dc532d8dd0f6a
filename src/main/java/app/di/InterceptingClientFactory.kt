/*
 * Builds an OkHttpClient for Koin from a scope-resolved cache and domainStore plus an
 * AuthInterceptor created here.
 */
package app.di

import app.network.interceptor.AuthInterceptor
import okhttp3.OkHttpClient
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object InterceptingClientFactory : (Scope, ParametersHolder) -> OkHttpClient {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): OkHttpClient {
        return NetworkModule.createOkHttpClient(
            cache = scope.get(),
            domainStore = scope.get(),
            interceptor = AuthInterceptor(scope.get()),
        )
    }
}
