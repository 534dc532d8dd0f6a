/*
 * Supplies ChatScreenState from SharedPreferencesModule.provideAppInfoSource without resolving
 * anything from the Koin scope.
 */
package app.di

import app.chat.screen.ChatScreenState
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ConfigDefinition {
    fun createConfig(scope: Scope, parameters: ParametersHolder): ChatScreenState = SharedPreferencesModule.provideAppInfoSource()
}
