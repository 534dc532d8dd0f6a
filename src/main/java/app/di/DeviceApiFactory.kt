/*
 * Supplies Koin with an Api built by NetworkModule.provideApi from the scope's Gson and the
 * OkHttpClient registered under the "device" qualifier.
 */
package app.di

import com.synevik.library.repository.remote.api.Api
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object DeviceApiFactory : (Scope, ParametersHolder) -> Api {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): Api {
        return NetworkModule.provideApi(
            gson = scope.get(),
            client = scope.get(named("device")),
        )
    }
}
