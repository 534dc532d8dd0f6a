/*
 * Wraps the Android context registered with Koin in a MessageDrawables instance, which
 * RepositoryModule.registerDefinitions registers as a singleton.
 */
package app.di

import app.chatstyle.MessageDrawables
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object AndroidContextDefinition {
    fun createContextHolder(scope: Scope, parameters: ParametersHolder): MessageDrawables =
            MessageDrawables(
                    scope.androidContext()
            )
}
