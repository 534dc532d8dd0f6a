/*
 * Holds the backend domain settings, which the URL getters splice into base addresses, and builds
 * the Koin modules that wire the app's singletons. Each module is created with createdAtStart =
 * false and hands its Module to a register function. That function belongs either to a private
 * object here (DatabaseModule, CustomerModule, NetworkModule) or to an object of the app.di
 * package. Inside NetworkModule, small factory objects fetch their dependencies from the Koin
 * scope by type and qualifier name, then pass them to the app.di.NetworkModule provider functions.
 * Singletons are built lazily on first request, so each dependency only has to be loaded in some
 * module by then.
 */
package app.di

import android.app.Application
import android.content.Context
import api.AuthApi
import api.BotApi
import api.KnowledgeBaseApi
import app.chat.storage.UserSessionStore
import app.domain.DomainStore
import app.message.MessageSender
import app.network.interceptor.TokenRefreshInterceptor
import app.repository.StorageRepository
import auth.AuthStorage
import com.gapps.library.api.VideoService
import com.google.gson.Gson
import com.synevik.library.repository.remote.api.Api
import com.synevik.library.repository.storage.database.HcSdkDatabase
import okhttp3.Cache
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import support.api.SupportApiService

/**
 * Domain settings for the backend URLs and the Koin modules built from them.
 */
object ServerConfig {

    var domain: String = "com"
    var crunchDomain: String = "com"

    /** Base URL for the general gateway endpoints. */
    fun getGatewayUrl(): String {
        return "https://gateway.synevik.$domain"
    }

    /** Base URL for the DPS service endpoints. */
    fun getDpsUrl(): String {
        // Shares domain with the gateway URL; only the host label before "synevik" differs.
        return "https://_dps_.synevik.$domain"
    }

    /** Base URL of uploaded files, by their upload id: the file CDN (tests point it at the backend stand-in). */
    var filesUrl: String = "https://ucarecdn.com"

    /** Base URL for the crunch-specific DPS service. */
    fun getCrunchDpsUrl(): String {
        return "https://_dps_.crunch.$crunchDomain"
    }

    /**
     * The lambda's receiver is the Module being built, so passing this lets
     * NetworkModule.defineBeans add its definitions straight into networkModule.
     */
    val networkModule = org.koin.dsl.module(createdAtStart = false) {
        app.di.ServerConfig.NetworkModule.defineBeans(this)
    }

    val databaseModule = org.koin.dsl.module(createdAtStart = false) {
        app.di.ServerConfig.DatabaseModule.register(this)
    }

    val sharedPreferencesModule = org.koin.dsl.module(createdAtStart = false) {
        app.di.SharedPreferencesModule.registerSingletons(this)
    }

    val apiClientModule = org.koin.dsl.module(createdAtStart = false) {
        app.di.ApiClientModule.registerSingletons(this)
    }

    val remoteDataModule = org.koin.dsl.module(createdAtStart = false) {
        app.di.RemoteDataModule.registerSingletons(this)
    }

    val repositoryModule = org.koin.dsl.module(createdAtStart = false) {
        app.di.RepositoryModule.registerDefinitions(this)
    }

    val customerModule = org.koin.dsl.module(createdAtStart = false) {
        app.di.ServerConfig.CustomerModule.register(this)
    }

    val configModule = org.koin.dsl.module(createdAtStart = false) {
        app.di.ConfigModule.defineBeans(this)
    }

    /**
     * Refers to the existing app.di.appModule value rather than building a new module, so both
     * names point at one Module instance.
     */
    val appModule = app.di.appModule

    // ---------------- DatabaseModule ----------------

    private object DatabaseModule {

        private fun createDatabase(application: Application, inMemory: Boolean): HcSdkDatabase {
            return HcSdkDatabase.create(application, inMemory)
        }

        /**
         * Only forwards to createDatabase, which only forwards to HcSdkDatabase.create; the two
         * layers add nothing to the result.
         */
        fun provideDatabase(application: Application, inMemory: Boolean): HcSdkDatabase {
            return createDatabase(application, inMemory)
        }

        private fun createRepository(database: HcSdkDatabase): StorageRepository {
            return StorageRepository(database)
        }

        fun provideRepository(database: HcSdkDatabase): StorageRepository {
            return createRepository(database)
        }

        fun register(module: org.koin.core.module.Module) {
            // One database per Koin container; inMemory is fixed to false here, so this definition
            // never requests the in-memory variant.
            module.single<HcSdkDatabase> {
                provideDatabase(
                    androidApplication(),
                    false
                )
            }
            // Resolves the HcSdkDatabase single above, so the repository shares that one database
            // instance with any other consumer.
            module.single<StorageRepository> {
                provideRepository(
                    get<HcSdkDatabase>()
                )
            }
        }
    }


    // ---------------- CustomerModule ----------------

    private object CustomerModule {

        private fun createCustomer(context: Context, api: Api, bot: BotApi): MessageSender {
            // The fourth and fifth constructor arguments keep their defaults
            return MessageSender(
                context = context,
                api = api,
                botApi = bot,
                sender = "customer",
            )
        }

        fun provideCustomer(context: Context, api: Api, bot: BotApi): MessageSender {
            return createCustomer(context, api, bot)
        }

        fun register(module: org.koin.core.module.Module) {
            // Koin matches type and name together, so only Api under "device" and BotApi under
            // "gateway" satisfy these lookups; unnamed definitions of those types would not.
            module.single<MessageSender> {
                provideCustomer(
                    androidContext(),
                    get<Api>(qualifier = named("device")),
                    get<BotApi>(qualifier = named("gateway")),
                )
            }
        }
    }

    private object NetworkModule {
        /**
         * Combines the shared Gson with the OkHttpClient named "auth"; defineBeans stores the
         * AuthApi under "auth", which is the name KbFactory asks for.
         */
        private object AuthApiFactory {
            fun create(
                scope: Scope,
                params: ParametersHolder,
            ): AuthApi {
                val gson = scope.get<Gson>()
                val client: OkHttpClient = scope.get<OkHttpClient>(qualifier = named("auth"))
                return app.di.NetworkModule.provideAuthService(gson, client)
            }
        }

        /**
         * Builds the TokenRefreshInterceptor from AuthApi "auth" plus three unnamed stores; it is
         * registered without a name, so lookups of that type must omit a qualifier.
         */
        private object KbFactory {
            fun create(
                scope: Scope,
                params: ParametersHolder,
            ): TokenRefreshInterceptor {
                val authApi = scope.get<AuthApi>(qualifier = named("auth"))
                val domainStore = scope.get<DomainStore>()
                val userSession = scope.get<UserSessionStore>()
                val authStorage = scope.get<AuthStorage>()
                return app.di.NetworkModule.provideRepository(
                    authApi = authApi,
                    domainStore = domainStore,
                    sessionStore = userSession,
                    authStorage = authStorage,
                )
            }
        }

        /**
         * Its KnowledgeBaseApi is built on the "organization" client but registered as "kb", the
         * name GatewayFactory requests.
         */
        private object OrganizationFactory {
            fun create(
                scope: Scope,
                params: ParametersHolder,
            ): KnowledgeBaseApi {
                val gson = scope.get<Gson>()
                val client: OkHttpClient = scope.get<OkHttpClient>(qualifier = named("organization"))
                return app.di.NetworkModule.provideKbService(gson, client)
            }
        }

        /**
         * Its BotApi is built on the "device" client and registered as "gateway", the name both
         * GatewayFactory and CustomerModule's MessageSender use.
         */
        private object DeviceFactory {
            fun create(
                scope: Scope,
                params: ParametersHolder,
            ): BotApi {
                val gson = scope.get<Gson>()
                val client: OkHttpClient = scope.get<OkHttpClient>(qualifier = named("device"))
                return app.di.NetworkModule.provideGatewayService(gson, client)
            }
        }

        /**
         * Needs the Android context and the OkHttpClient named "video"; the VideoService is
         * registered unnamed.
         */
        private object VideoServiceFactory {
            fun create(
                scope: Scope,
                params: ParametersHolder,
            ): VideoService {
                val context = scope.androidContext()
                val client: OkHttpClient = scope.get<OkHttpClient>(qualifier = named("video"))
                return app.di.NetworkModule.provideVideoService(context, client)
            }
        }

        /**
         * Requests four named beans, and each lookup runs that bean's own factory if needed, so
         * the first SupportApiService request builds the whole chain once.
         */
        private object GatewayFactory {
            fun create(
                scope: Scope,
                params: ParametersHolder,
            ): SupportApiService {
                val device = scope.get<Api>(qualifier = named("device"))
                val organization = scope.get<Api>(qualifier = named("organization"))
                val kb = scope.get<KnowledgeBaseApi>(qualifier = named("kb"))
                val gateway = scope.get<BotApi>(qualifier = named("gateway"))
                return app.di.NetworkModule.provideFacade(
                    deviceApi = device,
                    organizationApi = organization,
                    kbApi = kb,
                    gatewayApi = gateway,
                )
            }
        }

        /**
         * Unnamed Gson single, so AuthApiFactory, OrganizationFactory and DeviceFactory all
         * receive this one instance.
         */
        private object GsonFactory {
            fun create(
                scope: Scope,
                params: ParametersHolder,
            ): Gson {
                return app.di.NetworkModule.provideGson()
            }
        }

        private object CacheFactory {
            fun create(
                scope: Scope,
                params: ParametersHolder,
            ): Cache {
                // Needs an Android context in the container, so androidContext must be set up
                // before the first Cache request.
                val context = scope.androidContext()
                return app.di.NetworkModule.provideCache(context)
            }
        }

        /**
         * The order of the single calls below sets no creation order: each lambda runs only when
         * its type and name are first requested.
         */
        @JvmName(name = "defineBeans")
        fun defineBeans(module: org.koin.core.module.Module) {
            // Inside each lambda, this is the resolving Scope and it is the request's
            // ParametersHolder, both handed on to the factory.
            module.single(named("auth")) { AuthApiFactory.create(this, it) }
            module.single { KbFactory.create(this, it) }
            module.single(named("kb")) { OrganizationFactory.create(this, it) }
            module.single(named("gateway")) { DeviceFactory.create(this, it) }
            module.single { VideoServiceFactory.create(this, it) }
            module.single { GatewayFactory.create(this, it) }
            module.single { GsonFactory.create(this, it) }
            // single, so every client shares one Cache over the cacheDir.
            module.single { CacheFactory.create(this, it) }
            // The auth client has no token interceptor: creating a token goes through it.
            module.single(named("device")) { OkHttpClientFactory(this, it) }
            // OrganizationFactory asks for an OkHttpClient under this name.
            module.single(named("organization")) { InterceptingClientFactory(this, it) }
            // VideoServiceFactory asks for an OkHttpClient under this name.
            module.single(named("video")) { CacheOnlyClientFactory(this, it) }
            // AuthApiFactory asks for an OkHttpClient under this name.
            module.single(named("auth")) { CachedClientFactory(this, it) }
            // Reuses the "device" name of the client definition. Koin keys a definition by type
            // and name, so the two stay separate only while the factories return different types.
            module.single(named("device")) { DeviceApiFactory(this, it) }
            module.single(named("organization")) { OrganizationApiFactory(this, it) }
        }
    }

}
