/*
 * Registers one shared FormState with Koin, built by its no-argument constructor through
 * provideConfig.
 */
package app.di

import app.form.FormState
import org.koin.core.module.Module

internal object ConfigModule {
    private fun createConfig(): FormState = FormState()

    fun provideConfig(): FormState = createConfig()

    fun defineBeans(module: Module) {
        module.single<FormState> { provideConfig() }
    }
}
