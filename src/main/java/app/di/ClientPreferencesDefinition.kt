/*
 * Opens the SharedPreferences named "hc.sdk.client" through SharedPreferencesModule, using the
 * Android context that Koin was started with.
 */
package app.di

import android.content.SharedPreferences
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ClientPreferencesDefinition {
    fun createClientPreferences(scope: Scope, parameters: ParametersHolder): SharedPreferences =
            SharedPreferencesModule.provideSharedPreferences(scope.androidContext(), "hc.sdk.client")
}
