/*
 * Builds the HTTP stack and registers it with Koin: one Gson and one disk Cache feed per-role
 * OkHttp clients, which back singleton Retrofit services and a VideoService, and four of those
 * services are combined into SupportApiService. The clients are factories that differ only in
 * which interceptors they add. The token refresh interceptor depends on the auth Api, whose client
 * leaves that interceptor out. Koin resolves each definition on first get, so the declaration
 * order inside defineBeans does not change how the graph is built.
 */
package app.di

import android.content.Context
import app.domain.DomainStore
import app.network.interceptor.AuthInterceptor
import app.network.interceptor.DomainInterceptor
import app.network.interceptor.TokenRefreshInterceptor
import app.settings.ConfigLoader
import auth.AuthStorage
import app.chat.storage.UserSessionStore
import com.gapps.library.api.VideoService
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.synevik.library.repository.models.remote.messages.NMessage
import com.synevik.library.repository.models.time.TimeData
import com.synevik.library.repository.remote.api.Api
import com.synevik.library.repository.remote.deserializers.NMessageItemDeserializer
import com.synevik.library.repository.remote.deserializers.TimeDataDeserializer
import com.synevik.library.utils.gson.LowercaseEnumTypeAdapterFactory
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import api.AuthApi
import api.BotApi
import api.KnowledgeBaseApi
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import support.api.SupportApiService

/**
 * Network DI module.
 *
 * Exposes the factories for the HTTP stack (cache, Gson, OkHttp clients, Retrofit services)
 * and registers them as Koin definitions in [defineBeans].
 */
internal object NetworkModule {

    /**
     * Caps the HTTP response cache in context.cacheDir at 10 * 1024 * 1024 = 10,485,760 bytes,
     * after which OkHttp evicts older entries.
     */
    private fun createCache(context: Context): Cache {
        // 10MB
        return Cache(context.cacheDir, 10 * 1024 * 1024)
    }

    /**
     * defineBeans calls createCache directly, as it does the other create functions, so changing
     * this or any other provide function does not alter the registered Koin beans.
     */
    fun provideCache(context: Context): Cache = createCache(context)

    /**
     * Every parameter is optional and a null argument skips that feature, so a call with no
     * arguments gives a client with only the timeouts and, if enabled, logging.
     */
    internal fun createOkHttpClient(
        cache: Cache? = null,
        domainStore: DomainStore? = null,
        interceptor: Interceptor? = null,
        tokenInterceptor: TokenRefreshInterceptor? = null
    ): OkHttpClient {
        // OkHttp runs application interceptors in the order they are added: domain rewrite, then
        // the extra interceptor, then token refresh, then logging, so the log shows each request
        // as the earlier interceptors left it.
        val builder = OkHttpClient.Builder().apply {
            // Each timeout is 3 minutes and applies separately to connecting, to reads and to
            // writes.
            connectTimeout(3, TimeUnit.MINUTES)
            readTimeout(3, TimeUnit.MINUTES)
            writeTimeout(3, TimeUnit.MINUTES)

            cache?.let { this.cache(it) }

            domainStore?.let {
                addInterceptor(DomainInterceptor(it))
            }

            interceptor?.let { addInterceptor(it) }
            tokenInterceptor?.let { addInterceptor(it) }

            // The flag is read each time a client is built, so a later change affects only clients
            // created afterwards.
            if (ConfigLoader.isAllowNetworkLogging) {
                addInterceptor(
                    HttpLoggingInterceptor().apply {
                        // BODY logs the headers and full bodies of both requests and responses.
                        level = HttpLoggingInterceptor.Level.BODY
                    }
                )
            }
        }

        return builder.build()
    }

    /**
     * The TimeData and NMessage deserializers are registered before the enum factory. Lenient mode
     * lets the parser accept JSON that strict mode would reject, and IDENTITY keeps JSON keys
     * equal to the Kotlin field names.
     */
    private fun createGson(): Gson =
        GsonBuilder()
            .registerTypeAdapter(TimeData::class.java, TimeDataDeserializer())
            .registerTypeAdapter(NMessage::class.java, NMessageItemDeserializer())
            .registerTypeAdapterFactory(LowercaseEnumTypeAdapterFactory())
            .setFieldNamingPolicy(FieldNamingPolicy.IDENTITY)
            .setLenient()
            .create()

    fun provideGson(): Gson = createGson()

    /**
     * Every Retrofit service shares this Gson converter and coroutine call adapter.
     * Retrofit.Builder.baseUrl throws IllegalArgumentException unless the URL's path ends in a
     * slash.
     */
    private fun <T> createRetrofitService(
        baseUrl: String,
        gson: Gson,
        client: OkHttpClient,
        serviceClass: Class<T>
    ): T {
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .client(client)
            .build()
            .create(serviceClass)
    }

    // DEVICE and ORGANIZATION
    private fun createApi(gson: Gson, client: OkHttpClient): Api =
        createRetrofitService(ServerConfig.getDpsUrl(), gson, client, Api::class.java)

    // AUTH
    private fun createAuthService(gson: Gson, client: OkHttpClient): AuthApi =
        createRetrofitService(ServerConfig.getDpsUrl(), gson, client, AuthApi::class.java)

    // GATEWAY
    private fun createGatewayService(gson: Gson, client: OkHttpClient): BotApi =
        createRetrofitService(ServerConfig.getGatewayUrl(), gson, client, BotApi::class.java)

    // KNOWLEDGE BASE
    private fun createKbService(gson: Gson, client: OkHttpClient): KnowledgeBaseApi =
        createRetrofitService(ServerConfig.getCrunchDpsUrl(), gson, client, KnowledgeBaseApi::class.java)

    /**
     * Caching is always on for the video service, while its logging follows the same flag as the
     * OkHttp logger.
     */
    private fun createVideoService(context: Context, client: OkHttpClient): VideoService =
        VideoService.Builder().apply {
            with(context)
            httpClient(client)
            enableCache(true)
            enableLog(ConfigLoader.isAllowNetworkLogging)
        }.build()

    /**
     * Builds the TokenRefreshInterceptor from the auth Api and three stores. defineBeans supplies
     * the auth Api that is bound to the client without this interceptor.
     */
    private fun createRepository(
        authApi: AuthApi,
        domainStore: DomainStore,
        sessionStore: UserSessionStore,
        authStorage: AuthStorage
    ): TokenRefreshInterceptor =
        TokenRefreshInterceptor(authApi, domainStore, sessionStore, authStorage)

    /**
     * Argument order matters here because deviceApi and organizationApi have the same type, so the
     * compiler cannot catch a swap.
     */
    private fun createFacade(
        deviceApi: Api,
        organizationApi: Api,
        kbApi: KnowledgeBaseApi,
        gatewayApi: BotApi
    ): SupportApiService =
        SupportApiService(deviceApi, organizationApi, kbApi, gatewayApi)

    fun provideRepository(
        authApi: AuthApi,
        domainStore: DomainStore,
        sessionStore: UserSessionStore,
        authStorage: AuthStorage
    ): TokenRefreshInterceptor = createRepository(authApi, domainStore, sessionStore, authStorage)

    fun provideApi(gson: Gson, client: OkHttpClient): Api = createApi(gson, client)

    fun provideAuthService(gson: Gson, client: OkHttpClient): AuthApi = createAuthService(gson, client)

    fun provideKbService(gson: Gson, client: OkHttpClient): KnowledgeBaseApi = createKbService(gson, client)

    fun provideGatewayService(gson: Gson, client: OkHttpClient): BotApi = createGatewayService(gson, client)

    fun provideVideoService(context: Context, client: OkHttpClient): VideoService =
        createVideoService(context, client)

    fun provideFacade(
        deviceApi: Api,
        organizationApi: Api,
        kbApi: KnowledgeBaseApi,
        gatewayApi: BotApi
    ): SupportApiService =
        createFacade(deviceApi, organizationApi, kbApi, gatewayApi)

    fun defineBeans(module: Module) {
        // HTTP cache (singleton)
        module.single {
            // This is a single, so every client shares one Cache object over the cacheDir.
            createCache(get())
        }

        // Gson (singleton)
        module.single { createGson() }

        // Token refresh interceptor
        module.single {
            // This is a single, so the "device" and "organization" clients share one instance.
            createRepository(
                authApi = get(named("auth")),
                domainStore = get(),
                sessionStore = get(),
                authStorage = get()
            )
        }

        // OkHttp clients
        module.factory(qualifier = named("device")) {
            // Client definitions are factories, so each get(named("device")) builds a new
            // OkHttpClient. The device, kb and gateway services each hold their own instance, and
            // all of them share the single Cache and TokenRefreshInterceptor.
            createOkHttpClient(
                cache = get(),
                domainStore = get(),
                tokenInterceptor = get()
            )
        }
        module.factory(qualifier = named("video")) {
            // This client has no domain rewrite and no token refresh, only the cache, the timeouts
            // and optional logging.
            createOkHttpClient(
                cache = get(),
                domainStore = null,
                tokenInterceptor = null
            )
        }
        // Same as "device" plus AuthInterceptor, which runs after the domain rewrite and
        // before token refresh.
        module.factory(qualifier = named("organization")) {
            createOkHttpClient(
                cache = get(),
                domainStore = get(),
                interceptor = AuthInterceptor(get()),
                tokenInterceptor = get()
            )
        }
        // No token interceptor: creating a token goes through this client.
        module.factory(qualifier = named("auth")) {
            // If this client took tokenInterceptor = get(), resolving the interceptor would need
            // the auth Api, which would need this client again, and resolution would recurse
            // without end.
            createOkHttpClient(
                cache = get(),
                domainStore = get()
            )
        }

        // Retrofit services
        module.single(qualifier = named("device")) {
            // Services are singles, so each one builds its client once on first resolution and
            // keeps it afterwards.
            createApi(get(), get(named("device")))
        }
        module.single(qualifier = named("organization")) {
            createApi(get(), get(named("organization")))
        }
        module.single(qualifier = named("auth")) {
            createAuthService(get(), get(named("auth")))
        }
        module.single(qualifier = named("kb")) {
            // The knowledge base and gateway services reuse the device client configuration,
            // including domain rewrite and token refresh, against their own base URLs.
            createKbService(get(), get(named("device")))
        }
        module.single(qualifier = named("gateway")) {
            createGatewayService(get(), get(named("device")))
        }
        module.single {
            // This service is registered without a qualifier, so it is looked up by type alone.
            createVideoService(context = get(), client = get(named("video")))
        }

        // Facade aggregating the client APIs
        module.single {
            // Both Api arguments share one type, so only the qualifiers tell them apart. Swapping
            // them would send organization calls without AuthInterceptor.
            createFacade(
                deviceApi = get(named("device")),
                organizationApi = get(named("organization")),
                kbApi = get(named("kb")),
                gatewayApi = get(named("gateway"))
            )
        }
    }
}
