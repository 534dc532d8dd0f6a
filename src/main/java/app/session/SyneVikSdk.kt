/*
 * Gives host apps one entry point to the chat SDK. Nearly every call and property forwards to a
 * SessionController injected through Koin. getKoin is overridden so that lookup uses
 * ConfigLoader's container instead of the global one. The few members that do more are the
 * visibility checks, which read fragment state directly, pushes, which go to a context extension,
 * and the methods that launch an activity from the stored context.
 */
package app.session

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import app.chat.ChatFragment
import app.settings.ConfigLoader
import app.extensions.showPushNotification
import app.pending.ChatsListFragment
import com.google.firebase.messaging.RemoteMessage
import com.synevik.library.R
import com.synevik.library.core.Callback
import com.synevik.library.core.SyneVik
import com.synevik.library.core.models.user.HCUser
import com.synevik.library.core.options.HCOptions
import com.synevik.library.core.options.design.HCTheme
import com.synevik.library.ui.screens.knowledge_base.article.HcKbArticleActivity
import com.synevik.library.ui.screens.main.SyneVikMainActivity
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class SyneVikSdk(private val context: Context) : KoinComponent {

    /**
     * inject is lazy, so the controller is resolved through getKoin on first access, not when the
     * object is created.
     */
    private val service: SessionController by inject()

    override fun getKoin(): Koin {
        return ConfigLoader.getKoin()
    }

    val isReady: Boolean
        get() = service.getState() == SyneVik.State.READY

    val isChatsListVisible: Boolean
        get() = ChatsListFragment.isFirstLaunch()
    val isChatVisible: Boolean
        get() = ChatFragment.isOpened()

    fun initialize(
        organisation: String,
        apiKeyId: Int,
        secret: String,
        hcUser: HCUser?,
        callback: Callback<Any?>?,
        options: HCOptions?
    ) {
        service.initialize(organisation, apiKeyId, secret, hcUser, callback, options)
    }

    fun reinitialize() {
        service.reinitialize()
    }

    fun updateUser(user: HCUser?, force: Boolean, userCallback: Callback<HCUser?>?) {
        // The wrapper lets callers pass a null userCallback, in which case results are dropped.
        val callback = object : Callback<HCUser?>() {
            override fun onSuccess(hcUser: HCUser?) {
                userCallback?.onSuccess(hcUser)
            }

            override fun onError(e: String) {
                userCallback?.onError(e)
            }
        }
        service.refreshUser(user, force, callback)
    }

    fun requestUnreadCount(callback: Callback<Int?>) {
        service.getUnreadChatsCount(callback)
    }

    val user: HCUser?
        get() = service.getUser()

    val chatUrl: String?
        get() = service.getLastChatUrl()

    fun resetSession() {
        service.closeChat()
    }

    fun trackEvent(
        eventName: String,
        eventData: Map<String, Any>?,
        callback: Callback<Any?>?
    ) {
        service.trackEvent(eventName, eventData, callback)
    }

    fun logout(callback: Callback<Any?>?) {
        service.logout(callback)
    }

    val theme: HCTheme
        get() = service.getTheme()

    /**
     * Options are saved before the activity starts, so the screen reads the new settings.
     */
    fun initAndStart(options: HCOptions?, callback: Callback<Any?>? = null) {
        service.saveOptions(options)
        startMainActivity(callback)
    }

    fun handlePush(message: RemoteMessage, intents: List<Intent>?) {
        // The optional intents end up beneath the main activity when the user taps the
        // notification.
        context.showPushNotification(message, intents)
    }

    val state: SyneVik.State
        get() = service.getState()

    fun sendMessage(
        integrationId: String?,
        deleteToken: Boolean,
        callback: Callback<String?>?
    ) {
        service.sendMessage(integrationId, deleteToken, callback)
    }

    fun openArticle(article: Int) {
        context.apply {
            val intent = HcKbArticleActivity.newIntent(this, article).apply {
                // NEW_TASK is required when starting an activity from a non-Activity context;
                // EXCLUDE_FROM_RECENTS keeps the screen out of the recents list.
                this.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
            }
            val options = ActivityOptions.makeCustomAnimation(
                this,
                R.anim.anim_hc_slide_in_bottom,
                R.anim.anim_hc_none
            )
            startActivity(intent, options.toBundle())
        }
    }

    private fun startMainActivity(callback: Callback<Any?>?) {
        // The callback reports success before the activity is launched, so it never learns whether
        // startActivity succeeded.
        callback?.onSuccess(null)

        context.apply {
            val intent = SyneVikMainActivity.newIntent(this).apply {
                this.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
            }
            val options = ActivityOptions.makeCustomAnimation(
                this,
                R.anim.anim_hc_slide_in_bottom,
                R.anim.anim_hc_none
            )
            startActivity(intent, options.toBundle())
        }
    }

}
