package app.screen

import android.content.Context
import android.graphics.Color
import androidx.appcompat.content.res.AppCompatResources
import androidx.lifecycle.ViewModel
import chat.Agent
import com.synevik.library.R
import com.synevik.library.core.models.user.HCUser
import com.synevik.library.core.options.HCOptions
import com.synevik.library.repository.Repository
import com.synevik.library.repository.models.local.Device
import com.synevik.library.repository.models.local.DeviceData
import com.synevik.library.ui.screens.main.MainViewModel.HomeScreenMode
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import app.log.Logger
import mapper.DeviceMapper
import app.push.PushTokenFetcher
import registration.InitResult

/**
 * Base [ViewModel] for core SDK functionality.
 *
 * Provides shared dependencies (context, repository, scope),
 * support agent fallback, and lifecycle-bound coroutine handling.
 *
 * Designed to be inherited by other ViewModels in the SDK.
 */
abstract class BaseViewModel(
    protected val context: Context,
    val repository: Repository
) : ViewModel(),
    CoroutineScope {

    /** Default options provided by the repository. */
    val options: HCOptions = repository.getOptions()

    /**
     * SupervisorJob keeps one failing coroutine from cancelling its siblings. All coroutines start
     * on the main thread.
     */
    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.Main

    /** Fallback support team agent, created on first use. */
    private var supportAgent: Agent? = null

    override fun onCleared() {
        super.onCleared()
        // Cancelling the job also makes any launch after clearing finish without running.
        cancel() // cancel coroutines bound to this ViewModel
    }

    // ------------------- Screen & Chat helpers -------------------

    /**
     * Saves the last visited screen tag.
     * If the screen is NOT the chat screen, also clears the last cached chat id.
     */
    fun recordScreenTag(tag: String) {
        repository.saveLastScreenTag(tag)

        // If we leave chat screen, reset last chat ID
        if (tag != "HcChatFragment") {
            // This is an exact string match, so any other tag, including a differently named chat
            // screen, clears the chat id.
            repository.clearLastChatId()
        }
    }

    /**
     * Determines the current chat view mode.
     */
    val chatViewType: HomeScreenMode
        get() = repository.chatViewType

    /**
     * Finds an [Agent] by its ID.
     * If the ID is null or negative, returns a default "support team" agent.
     */
    fun findAgent(id: Int?): Agent? {
        // Null or negative ids get the support agent, while 0 and above go to the repository.
        if (id == null || id < 0) {
            // The agent is built once per ViewModel. The team name is read only at that first use,
            // so later renames are not reflected.
            if (supportAgent == null) {
                val supportTeamName = repository.supportTeamName
                supportAgent =
                    Agent().apply {
                        // The support team name fills the placeholder in the hc_support_team
                        // string.
                        name = context.getString(R.string.hc_support_team, supportTeamName)
                        avatarColor = Color.parseColor("#f3f3f3")
                        avatarDrawable = AppCompatResources.getDrawable(context, R.drawable.ic_hc_group)
                        isSupportTeam = true
                    }
            }
            return supportAgent
        } else {
            return repository.getAgent(id)
        }
    }

    // ------------------- Device & User helpers -------------------

    /**
     * Builds the current device data for push notifications.
     *
     * @return [InitResult] containing customer ID and registered device info.
     */
    protected suspend fun registerDevice(user: HCUser?): InitResult {
        // This suspends until the token request completes or fails.
        val pushToken = PushTokenFetcher().getPushToken(context)
        // A blank token is only logged. The device is still registered with the blank token.
        if (pushToken.isBlank()) {
            Logger.logError("HCLog", "Firebase token is blank yet. Try to call updateUser later to enable push notifications")
        }

        val deviceOut =
            Device().apply {
                data =
                    DeviceData().apply {
                        attributes = DeviceMapper.toAttributes(
                            context,
                            pushToken
                        )
                    }
            }
        val customerId = repository.customerRepository.getUserId()

        // Falls back to 0 when no init model is stored.
        val initModelId = repository.secureRepository.getRegistration()?.id ?: 0
        val device = DeviceMapper.toDeviceOut(
            deviceOut,
            user,
            customerId,
            initModelId
        )

        return InitResult(customerId, device)
    }

    /** Whether branding is enabled. */
    val isBrandingOn: Boolean
        get() = repository.isBrandingEnabled

    /** Whether the customer has existing chats. */
    val hasChats: Boolean
        get() = repository.isCustomerHasChats()
}
