package app.di

import android.content.SharedPreferences
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Opens the SharedPreferences named "hc.sdk.settings" through SharedPreferencesModule, using the
 * Android context that Koin was started with.
 */
internal object SettingsPreferencesDefinition {
    fun createSettingsPreferences(scope: Scope, parameters: ParametersHolder): SharedPreferences =
            SharedPreferencesModule.provideSharedPreferences(scope.androidContext(), "hc.sdk.settings")
}
