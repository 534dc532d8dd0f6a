/*
 * Runs the chat session: setup, user update, logout, an online ping loop and the reaction to
 * socket and send events, with public methods that mostly launch their work in coroutines and
 * report through callbacks. initialize leads to initializeSession, which loads application data,
 * subscribes to sockets, updates the user, starts the ping loop and ends in READY or HIDDEN. Every
 * change of state goes through updateState, which keeps the prior value in previousState so that a
 * later visibility event can restore it. Each send adds its own SendMessageListener, while this
 * controller handles the same sender events to record the last chat id and report analytics.
 */
package app.session

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.synevik.library.core.Callback
import com.synevik.library.core.SyneVik
import com.synevik.library.core.SyneVik.State
import com.synevik.library.core.models.user.HCUser
import com.synevik.library.core.options.HCOptions
import com.synevik.library.core.options.design.HCTheme
import com.synevik.library.repository.Repository
import com.synevik.library.repository.models.local.InitModel
import com.synevik.library.repository.models.remote.chats.chat_list_item.NChatData
import com.synevik.library.repository.models.remote.messages.NMessage
import com.synevik.library.repository.models.socket.new_api.SSettings
import com.synevik.library.repository.models.socket.new_api.SUnreadChatsCount
import com.synevik.library.repository.models.socket.new_api.application.SApplicationSettings
import app.extensions.Analytics
import app.extensions.cancelAllNotifications
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.log.Logger
import app.message.MessageSender
import app.message.MessageSender.MessageListener
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import app.push.PushTokenFetcher
import app.screen.BaseViewModel
import app.settings.ConfigLoader
import socket.SocketRepository.SocketEventListener

class SessionController(
    context: Context,
    repository: Repository,
    private val messagesSender: MessageSender
) : BaseViewModel(context, repository), MessageListener, SocketEventListener, KoinComponent {

    /**
     * The state before the latest updateState call; onChatEnabledChanged returns to it when the
     * chat becomes visible again.
     */
    private var state = State.IDLE
    private var previousState = state
    /**
     * Null means no ping loop; startPing starts one only when this is null, and logoutSession
     * cancels it and clears it.
     */
    private var pingJob: Job? = null

    init {
        // Registered from construction, so sends made by any caller reach the handlers at the end
        // of this class.
        messagesSender.addListener(this)
        repository.socketRepository.addListener(this)
    }

    fun initialize(
        organization: String,
        applicationId: Int,
        secret: String,
        user: HCUser?,
        callback: Callback<Any?>? = null,
        options: HCOptions? = null,
        fromCache: Boolean = false
    ) {
        val initModel = InitModel(organization, applicationId, secret)
        // When no user is passed, the stored user is read now, before the coroutine starts.
        val initUser = user ?: getUser()

        launch {
            // reinitialize passes fromCache = true, so data already in the repository is not
            // written again.
            if (!fromCache) {
                repository.saveInitData(initModel)
                repository.saveOptions(options)
            }

            initializeSession(initUser, callback)
        }
    }

    private suspend fun initializeSession(user: HCUser?, callback: Callback<Any?>?) {
        updateState(State.LOADING)

        try {
            repository.loadApplicationData()
            repository.subscribeOrganizationSocket()

            if (!repository.isChatVisible) {
                updateState(State.HIDDEN)
            }

            if (user != null) {
                // True only for a non-blank userId: null or "" gives false, and "42" gives true.
                val isReinitialization = !user.userId.orEmpty().isNullOrBlank()

                updateUser(user, isReinitialization)
                repository.subscribeSocket()
            }

            // Success is reported before the ping starts and before the final state is set, so the
            // state is still LOADING or HIDDEN at this point.
            callback?.onSuccess(Any())

            startPing()

            if (repository.isChatVisible) {
                updateState(State.READY)
            } else {
                // The chat stays HIDDEN; showing it again later returns to READY.
                previousState = State.READY
            }
        } catch (e: Exception) {
            val message = e.localizedMessage ?: "application: unknown error"

            Logger.logError("HCLog", "Initialization error: $message")

            callback?.onError(message)

            // The exact text "user_blocked" comes from the exception that updateUser throws; any
            // other failure counts as an initialization error.
            val newState = if (message == "user_blocked") {
                State.ERROR_BLOCKED_USER
            } else {
                State.ERROR_INITIALIZATION
            }

            updateState(newState)
        }
    }

    /**
     * The finally block runs whether or not the logout succeeds: the ping stops, the callback gets
     * onSuccess(null) and the state becomes READY even after a failure.
     */
    private suspend fun logoutSession(callback: Callback<Any?>? = null) {
        try {
            repository.logout()

            PushTokenFetcher().deleteToken()
        } catch (e: Exception) {
            Logger.logError("logout", e.localizedMessage ?: e.stackTrace)
        } finally {
            pingJob?.cancel()
            pingJob = null

            callback?.onSuccess(null)
            updateState(State.READY)
        }
    }

    private suspend fun updateUser(
        user: HCUser? = null,
        isReinitialization: Boolean = false,
        callback: Callback<HCUser?>? = null
    ) {
        val device = registerDevice(user).device

        // A null user aborts the update with an exception that the caller catches.
        val updatedUser = repository.updateUser(device, isReinitialization)
            ?: throw Exception("Can't update user. User data is null.")

        // The check reads the stored user after the update, so a block that the update has just
        // returned takes effect here.
        if (isUserBlocked()) {
            updateState(State.ERROR_BLOCKED_USER)

            throw Exception("user_blocked")
        }

        // A successful update clears an earlier error, for example ERROR_INITIALIZATION becomes
        // READY.
        if (state.isError()) {
            updateState(State.READY)
        }

        repository.checkCustomerHaveChats()

        callback?.onSuccess(updatedUser)
    }

    /**
     * Does nothing when the config forbids pings or when a loop already runs.
     */
    private fun startPing() {
        if (!ConfigLoader.isAllowPing) {
            return
        }

        if (pingJob == null) {
            pingJob = launch {
                // After a ping the next cycle only logs "pong" and waits
                var isPing = false
                try {
                    while (true) {
                        // Trace: in the foreground with a ready, unblocked customer, the loop
                        // pings, sets isPing and skips the delay; the next pass logs "pong", waits
                        // 30 s and resets isPing. This gives at most one ping per 30 s, and the
                        // other cases only wait.
                        if (isPing) {
                            Logger.debug("PING", "pong")
                        } else if (!isAppInForeground(context)) {
                            Logger.debug("PING", "App is in BG:" + context.packageName + " ")
                        } else if (!repository.isCustomerBlocked && repository.isCustomerInitialized) {
                            repository.startOnlinePing()
                            isPing = true
                            continue
                        }

                        delay(30 * 1000)
                        isPing = false
                    }
                } catch (e: Exception) {
                    // Any exception ends the loop, but pingJob keeps the finished job, so
                    // startPing will not start a new loop until logoutSession clears it.
                    Logger.logException("PING", e)
                }
            }
        }
    }

    private fun isAppInForeground(context: Context): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        // A null process list counts as background; otherwise only a foreground process whose name
        // equals the package name counts.
        val runningAppProcesses = activityManager.runningAppProcesses ?: return false
        val packageName = context.packageName

        for (appProcess in runningAppProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                && appProcess.processName == packageName
            ) {
                return true
            }
        }

        return false
    }

    fun saveOptions(options: HCOptions?) {
        // NonCancellable lets the save finish even if the surrounding scope is cancelled.
        launch(NonCancellable) {
            repository.saveOptions(options)
        }
    }

    fun getUnreadChatsCount(callback: Callback<Int?>) {
        // Answers 0 without a request when there is no initialized customer or the stored user is
        // blocked.
        if (!repository.isCustomerInitialized || isUserBlocked()) {
            Log.w(
                "HCLog",
                "Can't get unread chats count. User is not created or blocked. Return 0"
            )

            callback.onSuccess(0)

            return
        }

        launch {
            try {
                val count = repository.getUnreadChatsCount()

                callback.onSuccess(count)
            } catch (e: Exception) {
                callback.onError(e.localizedMessage ?: "unknown error")
            }
        }
    }

    fun trackEvent(eventName: String, eventData: Map<String, Any?>?, callback: Callback<Any?>?) {
        // With no initialized customer the callback is never called.
        if (!repository.isCustomerInitialized) {
            return
        }

        launch(NonCancellable) {
            try {
                val result = repository.sendCustomerEvent(eventName, eventData)

                callback?.onSuccess(result)
            } catch (e: Exception) {
                e.printStackTrace()

                callback?.onError(e.localizedMessage ?: "Can't track event. Something went wrong.")
            }
        }
    }

    fun sendMessage(message: String?, newChat: Boolean, callback: Callback<String?>?) {
        // Only null is rejected; an empty string is still sent.
        if (message == null) {
            callback?.onError("error_empty_message")

            return
        }

        launch {
            try {
                if (repository.getUser() == null) {
                    // Creates the user first when none is stored, so the send has a customer.
                    updateUser(null)
                }

                var chatId: Int? = repository.getLastChatId()
                // A null chat id starts a new chat: this happens when no last chat is saved or
                // when newChat is true.
                if (chatId == null || newChat) {
                    chatId = null
                }

                // The listener removes itself after its message's sent event or the first error event.
                messagesSender.addListener(SendMessageListener(callback, messagesSender))
                // The listener is added before this call, so the send's new message is the first
                // one it records.
                messagesSender.sendText(chatId, message)
            } catch (e: Exception) {
                Logger.logError("sendMessage", e.localizedMessage ?: e.stackTrace)
                callback?.onError("error_message_sending")
            }
        }
    }

    fun refreshUser(user: HCUser?, logout: Boolean, callback: Callback<HCUser?>?) {
        launch(NonCancellable) {
            try {
                // Logs out only when asked to and when the stored user has an id; logoutSession
                // then sets READY before the new user is applied.
                if (logout && getUser()?.userId != null) {
                    context.cancelAllNotifications()
                    updateState(State.LOADING)
                    logoutSession()
                }

                updateUser(user, callback = callback)
            } catch (e: Exception) {
                callback?.onError(e.localizedMessage ?: "unknown error")
            }
        }
    }

    fun logout(callback: Callback<Any?>?) {
        // Notifications are cleared and LOADING is set at once, before the logout coroutine runs.
        context.cancelAllNotifications()
        updateState(State.LOADING)

        launch(NonCancellable) {
            logoutSession(callback)
        }
    }

    fun getUser(): HCUser? = repository.getUser()

    /**
     * False when there is no stored user.
     */
    fun isUserBlocked(): Boolean = getUser()?.blocked == true

    /**
     * Returns null unless both a last chat id and a domain are stored; the chat id forms the last
     * path segment.
     */
    fun getLastChatUrl(): String? {
        val lastChatId = repository.getLastChatId() ?: return null
        val domain = repository.domainRepository.getDomain() ?: return null

        return "https://$domain.synevik.com/v2/chats/$lastChatId"
    }

    fun getState(): State = state

    fun closeChat() {
        val intent = Intent("HC_BROADCAST")
        intent.putExtra("type", "close")

        // Only receivers registered through LocalBroadcastManager for "HC_BROADCAST" in this
        // process get this broadcast.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    private fun updateState(newState: State) {
        // previousState is overwritten even when newState equals state, and every call sends an
        // analytics event.
        previousState = state
        state = newState

        Analytics.sendState(context, newState)
    }

    fun getTheme(): HCTheme = options.theme

    fun reinitialize() {
        val initData = repository.getInitData()
        val user = repository.getUser()

        // Does nothing unless both the cached init data and a stored user exist.
        if (initData != null && user != null) {
            initialize(initData.organization, initData.id, initData.secret, user, fromCache = true)
        }
    }

    override fun getKoin(): Koin = ConfigLoader.getKoin()

    override fun onUnreadChatsCount(data: SUnreadChatsCount) {
        val extras = HashMap<String, String?>()
        // The count is sent as text, for example 3 becomes "3".
        extras["UNREAD_CHATS"] = "${data.unreadChatsCount}"

        Analytics.sendEvent(context, SyneVik.Event.ON_UNREAD_COUNT_CHANGED, extras = extras)
    }

    override fun onChatEnabledChanged(settings: SSettings) {
        val isEnabled = settings.chatEnabled

        repository.setChatVisibility(isEnabled)

        // An event that does not change visibility leaves the state as it is.
        if (isEnabled == (state != State.HIDDEN)) return

        // Example: READY, then disabled, gives HIDDEN with previousState READY; enabling it again
        // restores READY.
        val newState = if (isEnabled) previousState else State.HIDDEN

        updateState(newState)
    }

    override fun onApplicationSettingsChanged(message: SApplicationSettings) {
        repository.setApplicationsSettings(message)
    }

    override fun onMessageSent(message: NMessage?) {
        val extras = HashMap<String, Any?>()
        extras["data"] = message?.text

        Analytics.sendEvent(context, SyneVik.Event.MESSAGE_SENDING, extras = extras)

        // Saving the chat lets the next sendMessage with newChat false continue it; a null message
        // is only reported.
        message?.let {
            repository.saveLastChatId(it.chat, message.isBroadcastChatMessage())
        }
    }

    override fun onChatCreated(chatData: NChatData) {
        val extras = HashMap<String, Any?>()
        extras["data"] = chatData.lastMessage?.text

        Analytics.sendEvent(context, SyneVik.Event.MESSAGE_SENDING, extras = extras)
        // The new chat becomes the last chat, so later sends reuse it.
        repository.saveLastChatId(chatData.id, chatData.isBroadcastChat)
    }

    override fun onError(messageCode: String) {
        val extras = HashMap<String, String>()
        // The incoming messageCode is not passed on; analytics always gets the same error text.
        extras["error"] = "error_message_sending"

        Analytics.sendEvent(context, SyneVik.Event.MESSAGE_SENDING, extras = extras)
    }
}
