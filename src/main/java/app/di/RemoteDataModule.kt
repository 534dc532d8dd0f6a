/*
 * Registers one RoomDataSource per Koin container, wrapping whatever StorageRepository the
 * container resolves.
 */
package app.di

import app.repository.StorageRepository
import data.repository.RoomDataSource
import org.koin.core.module.Module

object RemoteDataModule {

    private fun createRemoteDataSource(repository: StorageRepository): RoomDataSource =
        RoomDataSource(repository)

    fun registerSingletons(module: Module) {
        // get() resolves StorageRepository only when RoomDataSource is first requested.
        module.single { provideRemoteDataSource(get()) }
    }

    fun provideRemoteDataSource(repository: StorageRepository): RoomDataSource =
        createRemoteDataSource(repository)
}
