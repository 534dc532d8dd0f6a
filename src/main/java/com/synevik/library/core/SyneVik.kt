/*
 * Exposes one static entry point for the chat library, with Java-friendly overloads, and forwards
 * almost every call to a lazily created SyneVikSdk controller. initService must run first: it
 * builds the controller, a private Koin dependency graph, image loading, a notification channel
 * and emoji support, and then asks the controller to reinitialize. Until then the controller is
 * null, so each delegating call does nothing and getters fall back to defaults such as State.IDLE
 * or a default theme. closeChat and both trackEvent overloads also require isInitialized, which
 * additionally needs the Koin graph and a ready controller.
 */
package com.synevik.library.core

import android.content.Context
import android.content.Intent
import android.text.format.DateFormat
import android.util.Log
import androidx.core.provider.FontRequest
import androidx.emoji.text.EmojiCompat
import androidx.emoji.text.FontRequestEmojiCompatConfig
import app.config.AppConfig
import app.di.ServerConfig
import app.extensions.createNotificationChannel
import app.extensions.DateHelper
import app.extensions.ImageLoader2
import app.log.Logger
import app.session.SyneVikSdk
import app.settings.ConfigLoader
import com.google.firebase.messaging.RemoteMessage
import com.synevik.library.R
import com.synevik.library.core.models.user.HCUser
import com.synevik.library.core.options.HCOptions
import com.synevik.library.core.options.design.HCTheme
import emoji.EmojiManager
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.KoinApplication
import org.koin.core.logger.Level
import org.koin.dsl.koinApplication

object SyneVik {

    const val EVENTS = "HC_EVENTS"
    const val STATE = "HC_STATE"
    const val EVENT_TYPE = "HC_EVENT_TYPE"
    const val STATE_TYPE = "HC_STATE_TYPE"
    internal const val SCREEN_TYPE = "HC_SCREEN_TYPE"
    const val EVENT_DATA = "HC_EVENT_DATA"
    const val URL = "HC_URL"
    const val UNREAD_CHATS = "UNREAD_CHATS"
    const val REMOTE_MESSAGE = "REMOTE_MESSAGE"
    const val TAG = "SyneVik"

    /**
     * Set only inside initService; because it is lateinit, it must be checked with isInitialized
     * before use, as isInitialized and the guard in initService do.
     */
    lateinit var koinApp: KoinApplication

    /**
     * Null until initService runs; every delegating method uses a safe call, so earlier calls are
     * dropped or return a fallback value.
     */
    private var controller: SyneVikSdk? = null

    //Initialization and chat controlling methods
    @JvmStatic
    @JvmOverloads
    fun initialize(organization: String, appId: Int, secret: String, user: HCUser? = null, options: HCOptions? = null, callback: Callback<Any?>? = null) {
        // Does nothing, and never invokes the callback, when initService has not yet created the
        // controller.
        controller?.initialize(organization, appId, secret, user, callback, options)
    }

    internal fun initService(context: Context) {
        // Makes repeated calls no-ops once both the controller and the Koin graph exist; if only
        // one of them exists, the whole setup runs again.
        if (controller != null && ::koinApp.isInitialized) return
        // The authority is the host app's package plus a fixed suffix, e.g. com.example.app gives
        // com.example.app.filepicker.provider.
        AppConfig.setFileProviderAuthority(context.applicationContext.packageName + ".filepicker.provider")
        // Read once here, so a later change to the device's 24-hour setting is not picked up by
        // this path.
        DateHelper.use24Hour = DateFormat.is24HourFormat(context)
        ConfigLoader.loadConfig(context)
        // Assigned before koinApp; isInitialized stays false until both exist and the controller
        // reports that it is ready.
        controller = SyneVikSdk(context)
        koinApp = koinApplication {
            androidContext(context)
            // Koin's own logging is limited to errors.
            androidLogger(Level.ERROR)
            modules(
                listOf(
                    ServerConfig.databaseModule, ServerConfig.configModule, ServerConfig.networkModule, ServerConfig.customerModule,
                    ServerConfig.sharedPreferencesModule, ServerConfig.apiClientModule, ServerConfig.repositoryModule, ServerConfig.remoteDataModule,
                    ServerConfig.appModule
                )
            )
        }
        ImageLoader2.init(context)
        createNotificationChannel(context)
        initEmojiCompat(context)
        // Runs last, after the Koin graph, image loader, channel and emoji setup all exist: a stored
        // session is initialized again.
        controller?.reinitialize()
    }

    @JvmStatic
    @Deprecated("Use showChatScreen(HCOptions) instead", ReplaceWith("SyneVik.showChatScreen(options)"))
    @JvmOverloads
    fun showChatScreen(context: Context, options: HCOptions? = null) {
        // The context argument is ignored; this behaves like the newer overload with no callback.
        controller?.initAndStart(options)
    }

    @JvmStatic
    @JvmOverloads
    fun showChatScreen(options: HCOptions? = null, callback: Callback<Any?>? = null) {
        controller?.initAndStart(options, callback)
    }

    @JvmStatic
    fun isInitialized(): Boolean {
        // All three must hold: a controller, a built Koin graph and the controller's isReady flag;
        // a null from the safe call counts as false.
        return controller != null && ::koinApp.isInitialized && (controller?.isReady ?: false)
    }

    @JvmStatic
    @JvmOverloads
    fun updateUser(user: HCUser? = null, callback: Callback<HCUser?>? = null) {
        controller?.updateUser(user, false, callback)
    }

    @JvmStatic
    @JvmOverloads
    fun forceUpdateUser(user: HCUser? = null, callback: Callback<HCUser?>? = null) {
        controller?.updateUser(user, true, callback)
    }

    @JvmStatic
    fun getUnreadChatsCount(callback: Callback<Int?>) {
        controller?.requestUnreadCount(callback)
    }

    @JvmStatic
    fun getUser(): HCUser? {
        return controller?.user
    }

    @JvmStatic
    fun getChatUrl(): String? {
        return controller?.chatUrl
    }

    @JvmStatic
    fun getTheme(): HCTheme {
        // Without a controller, a fresh DEFAULT theme is built on every call.
        return controller?.theme ?: HCTheme.Builder(HCTheme.Type.DEFAULT).build()
    }

    @JvmStatic
    fun isChatVisible(): Boolean {
        return controller?.isChatVisible ?: false
    }

    @JvmStatic
    fun isChatsListVisible(): Boolean {
        return controller?.isChatsListVisible ?: false
    }

    @JvmStatic
    fun closeChat() {
        // Unlike most delegating methods, this one checks full readiness and logs an error instead
        // of silently doing nothing.
        if ((!isInitialized())) {
            Logger.logError(SYNEVIK_LOG, "Can't close chat. SDK is not initialized")
            return
        }
        val chatVisible = controller?.isChatVisible ?: false
        val chatsListVisible = isChatsListVisible()
        // The session is reset only when either the chat or the chats list is shown; with both
        // hidden, the call has no effect.
        if (chatVisible || chatsListVisible) controller?.resetSession()
    }

    //Tracking methods
    @JvmStatic
    @JvmOverloads
    fun trackEvent(eventName: String, url: String? = null, urlTitle: String? = null, callback: Callback<Any?>? = null) {
        if (!isInitialized()) {
            Logger.logError(SYNEVIK_LOG, "Can't track event. SDK is not initialized")
            // The callback also learns about the failure, so callers are not left waiting for a
            // result.
            callback?.onError("SDK is not initialized")
            return
        }
        // Only non-null arguments go into the map: with url set and urlTitle null, it holds just
        // the url key.
        val params: MutableMap<String, Any> = HashMap()
        url?.let { params.put("url", it) }
        urlTitle?.let { params.put("title", it) }
        controller?.trackEvent(eventName, params, callback)
    }

    @JvmStatic
    @JvmOverloads
    fun trackEvent(eventName: String, data: Map<String, Any>, callback: Callback<Any?>? = null) {
        if (!isInitialized()) {
            Logger.logError(SYNEVIK_LOG, "Can't track event. SDK is not initialized")
            callback?.onError("SDK is not initialized")
            return
        }
        controller?.trackEvent(eventName, data, callback)
    }

    //Optional methods
    @JvmStatic
    fun getVersion(): String {
        // Returned as a literal rather than read from build metadata.
        return "3.2.3-rc-01"
    }

    @JvmStatic
    fun getState(): State {
        // IDLE also covers the case where initService has not run.
        return controller?.state ?: State.IDLE
    }

    @JvmStatic
    @JvmOverloads
    fun sendMessage(text: String, forceNewChat: Boolean = false, callback: Callback<String?>? = null) {
        controller?.sendMessage(text, forceNewChat, callback)
    }

    @JvmStatic
    fun logout(callback: Callback<Any?>? = null) {
        controller?.logout(callback)
    }

    //Firebase push notifications handler
    @JvmStatic
    @JvmOverloads
    fun showNotification(message: RemoteMessage, backStackIntentsList: List<Intent>? = null) {
        // Has no effect if initService has not run.
        controller?.handlePush(message, backStackIntentsList)
    }

    @JvmStatic
    @Deprecated(message = "Will be removed soon", ReplaceWith("showNotification(remoteMessage)"))
    fun addNotification(remoteMessage: RemoteMessage) {
        // Forwards the message with no back-stack intents.
        showNotification(remoteMessage)
    }

    internal enum class Screen {
        PRE_CHAT_FORM, CHAT, CHATS_LIST, IMAGE_PREVIEW, FILE_PICKER
    }

    internal enum class Event {
        FIRST_MESSAGE, SCREEN_CLOSED, SCREEN_OPENED, CHAT_CREATED, MESSAGE_SENDING, ON_IMAGE_URL, ON_FILE_URL, ON_ANY_OTHER_URL, ON_UNREAD_COUNT_CHANGED, ON_FIREBASE_NOTIFICATION
    }

    @Suppress("unused")
    enum class State {
        IDLE, READY, LOADING, HIDDEN, ERROR_BLOCKED_USER, ERROR_INITIALIZATION, ERROR_UNKNOWN;

        fun isReady(): Boolean = this == READY

        /**
         * Exactly the three ERROR_ states count as errors; IDLE, LOADING and HIDDEN are neither
         * ready nor errors.
         */
        fun isError(): Boolean = this == ERROR_BLOCKED_USER || this == ERROR_INITIALIZATION || this == ERROR_UNKNOWN

        /**
         * Returns readable labels rather than constant names, e.g. ERROR_BLOCKED_USER gives "User
         * is blocked".
         */
        override fun toString(): String {
            return when (this) {
                IDLE -> "Idle"
                READY -> "Ready"
                LOADING -> "Loading"
                HIDDEN -> "Hidden"
                ERROR_BLOCKED_USER -> "User is blocked"
                ERROR_INITIALIZATION -> "Initialization error"
                ERROR_UNKNOWN -> "Error unknown"
            }
        }
    }

    object KB {
        @JvmStatic
        fun openArticle(articleId: Int) {
            // Like the other delegating calls, this is ignored while the controller is null.
            controller?.openArticle(articleId)
        }
    }

    /**
     * The channel id is fixed, and its visible name comes from a string resource.
     */
    private fun createNotificationChannel(context: Context) = context.createNotificationChannel(
        "com.synevik.sdk.ANDROID.customer", R.string.hc_notification_channel_text
    )

    private fun initEmojiCompat(context: Context) {
        // Requests the emoji font from the Google Play services font provider, which is verified
        // against the certificate array resource.
        val fontRequest = FontRequest(
            "com.google.android.gms.fonts", "com.google.android.gms", "Noto Color Emoji Compat", R.array.com_google_android_gms_fonts_certs
        )

        val config: EmojiCompat.Config = FontRequestEmojiCompatConfig(context, fontRequest)
            .setReplaceAll(true)
            .registerInitCallback(object : EmojiCompat.InitCallback() {
                override fun onInitialized() {
                    Log.d("initEmojiCompat", "done")
                }

                override fun onFailed(throwable: Throwable?) {
                    Log.d("initEmojiCompat", "error")
                    throwable?.printStackTrace()
                }
            })

        // Starts loading the font; the outcome arrives through the callback registered above.
        EmojiCompat.init(config)
        EmojiManager.load(context)
    }

}
