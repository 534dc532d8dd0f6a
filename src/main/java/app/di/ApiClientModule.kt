/*
 * Registers one SocketRepository per Koin container, built from the container's Gson through
 * provideApiClient.
 */
package app.di

import com.google.gson.Gson
import org.koin.core.module.Module
import socket.SocketRepository

object ApiClientModule {

    private fun createApiClient(gson: Gson): SocketRepository =
        SocketRepository(gson)

    fun registerSingletons(module: Module) {
        // get() fails at first resolution unless Gson is registered.
        module.single { provideApiClient(get()) }
    }

    fun provideApiClient(gson: Gson): SocketRepository = createApiClient(gson)
}
