/*
 * Assembles the Repository and registers it with MessageDrawables in a Koin module.
 * registerDefinitions binds each type to a factory object in this package. The Repository factory
 * resolves its dependencies from the scope and calls createRepository, which forwards them to
 * buildRepository and then to the Repository constructor. Both registrations are singletons, so
 * Koin creates each object once per container, on first request, and reuses it afterwards.
 */
package app.di

import app.chat.screen.ChatScreenState
import app.chat.storage.UserSessionStore
import app.chatstyle.MessageDrawables
import app.domain.DomainStore
import storage.AdvancedSettingsRepository
import storage.SecureStore
import auth.AuthStorage
import com.synevik.library.repository.Repository
import data.repository.RoomDataSource
import org.koin.core.module.Module
import socket.SocketRepository
import support.api.SupportApiService

internal object RepositoryModule {

    /**
     * Passes the arguments to the Repository constructor in its positional order. That order
     * differs from this method's own parameter list: supportApiService comes before domainStore,
     * and roomDataSource comes before advancedSettingsRepository. Keep it matched to the
     * constructor when either side changes.
     */
    private fun buildRepository(
            domainStore: DomainStore,
            supportApiService: SupportApiService,
            authStorage: AuthStorage,
            userSessionStore: UserSessionStore,
            secureStore: SecureStore,
            roomDataSource: RoomDataSource,
            advancedSettingsRepository: AdvancedSettingsRepository,
            socketRepository: SocketRepository,
            chatScreenState: ChatScreenState
    ): Repository = Repository(
            supportApiService,
            domainStore,
            authStorage,
            userSessionStore,
            secureStore,
            roomDataSource,
            advancedSettingsRepository,
            socketRepository,
            chatScreenState
    )

    /**
     * Uses named arguments, so the differing parameter orders of this method and buildRepository
     * cannot swap dependencies of the same type by accident.
     */
    fun createRepository(
            domainStore: DomainStore,
            supportApiService: SupportApiService,
            authStorage: AuthStorage,
            userSessionStore: UserSessionStore,
            secureStore: SecureStore,
            advancedSettingsRepository: AdvancedSettingsRepository,
            socketRepository: SocketRepository,
            chatScreenState: ChatScreenState,
            roomDataSource: RoomDataSource
    ): Repository =
            buildRepository(
                domainStore = domainStore,
                supportApiService = supportApiService,
                authStorage = authStorage,
                userSessionStore = userSessionStore,
                secureStore = secureStore,
                advancedSettingsRepository = advancedSettingsRepository,
                socketRepository = socketRepository,
                roomDataSource = roomDataSource,
                chatScreenState = chatScreenState
            )

    /**
     * Adds only the Repository and MessageDrawables definitions. The preference and storage
     * objects that Repository needs must be registered elsewhere in the same Koin container.
     */
    fun registerDefinitions(module: Module) {
        // Inside the lambda, this is the resolving Scope and it is the ParametersHolder given at
        // the call site.
        module.single<Repository> {
            RepositoryDefinition.createRepository(this, it)
        }

        module.single<MessageDrawables> {
            AndroidContextDefinition.createContextHolder(this, it)
        }
    }
}
