/*
 * Wires the app's SharedPreferences-backed stores into Koin. registerSingletons adds four
 * qualified SharedPreferences definitions and six store singletons, each bound to an interface
 * type and built by its own definition object that receives the scope and parameters. The private
 * create functions pair a SharedPreferences instance, plus Gson where needed, with a concrete
 * store class, and each public provide function forwards to exactly one of them. Every
 * registration is a single, so each bound type yields one shared instance per Koin container.
 */
package app.di

import android.content.Context
import android.content.SharedPreferences
import app.chat.screen.ChatScreenState
import app.chat.screen.ChatScreenStateImpl
import app.chat.storage.SharedPrefsUserSessionStore
import app.chat.storage.UserSessionStore
import app.domain.DomainStore
import app.domain.SharedPrefsDomainStore
import auth.AuthStorage
import auth.PrefsAuthStorage
import com.google.gson.Gson
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import storage.AdvancedSettingsRepository
import storage.CacheStoreImpl
import storage.SecureStore
import storage.SecureStoreImpl

object SharedPreferencesModule {

    /**
     * MODE_PRIVATE keeps the file readable only by this app, and asking again with the same name
     * returns the same preferences instance within a process.
     */
    private fun openPreferences(context: Context, name: String): SharedPreferences =
        context.getSharedPreferences(name, Context.MODE_PRIVATE)

    private fun createKeyValueStore(preferences: SharedPreferences, gson: Gson): AuthStorage =
        PrefsAuthStorage(preferences, gson)

    private fun createPreferenceStore(preferences: SharedPreferences): DomainStore =
        SharedPrefsDomainStore(preferences)

    private fun createSecureStore(preferences: SharedPreferences, gson: Gson): SecureStore =
        SecureStoreImpl(preferences, gson)

    private fun createConfigStore(preferences: SharedPreferences, gson: Gson): UserSessionStore =
        SharedPrefsUserSessionStore(preferences, gson)

    private fun createCacheStore(preferences: SharedPreferences, gson: Gson): AdvancedSettingsRepository =
        CacheStoreImpl(preferences, gson)

    private fun createAppInfoSource(): ChatScreenState =
        ChatScreenStateImpl()

    fun registerSingletons(module: Module) {
        // The named qualifiers tell the four SharedPreferences definitions apart; a lookup must
        // give the matching name, for example get<SharedPreferences>(named("client")), because an
        // unqualified lookup does not match them.
        module.single<SharedPreferences>(named("secure")) { SdkPreferencesDefinition.createSdkPreferences(this, it) }
        module.single<SharedPreferences>(named("settings")) { SettingsPreferencesDefinition.createSettingsPreferences(this, it) }
        module.single<SharedPreferences>(named("advanced")) { SettingsAPreferencesDefinition.createSettingsAPreferences(this, it) }
        module.single<SharedPreferences>(named("client")) { ClientPreferencesDefinition.createClientPreferences(this, it) }
        // Binding by interface means consumers must request AuthStorage, DomainStore and the other
        // interface types, not the concrete Prefs or Impl classes.
        module.single<AuthStorage> { SecureStorageDefinition.createSecureStorage(this, it) }
        module.single<DomainStore> { SecurePreferencesDefinition.createSecurePreferences(this, it) }
        module.single<SecureStore> { SettingsStorageDefinition.createSettingsStorage(this, it) }
        module.single<UserSessionStore> { ClientStorageDefinition.createClientStorage(this, it) }
        module.single<AdvancedSettingsRepository> { AdvancedStorageDefinition.createAdvancedStorage(this, it) }
        // Here this is the resolving Scope and it is the ParametersHolder from the get call; both
        // are forwarded unchanged to each definition object.
        module.single<ChatScreenState> { ConfigDefinition.createConfig(this, it) }
    }

    fun provideAppInfoSource(): ChatScreenState = createAppInfoSource()

    fun provideCacheStore(preferences: SharedPreferences, gson: Gson): AdvancedSettingsRepository =
        createCacheStore(preferences, gson)

    fun provideConfigStore(preferences: SharedPreferences, gson: Gson): UserSessionStore =
        createConfigStore(preferences, gson)

    fun provideSecureStore(preferences: SharedPreferences, gson: Gson): SecureStore =
        createSecureStore(preferences, gson)

    fun providePreferenceStore(preferences: SharedPreferences): DomainStore =
        createPreferenceStore(preferences)

    fun provideKeyValueStore(preferences: SharedPreferences, gson: Gson): AuthStorage =
        createKeyValueStore(preferences, gson)

    fun provideSharedPreferences(context: Context, name: String): SharedPreferences =
        openPreferences(context, name)
}
