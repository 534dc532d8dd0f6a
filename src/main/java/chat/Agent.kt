package chat

import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import app.extensions.initials
import com.synevik.library.core.models.user.HCUser

/**
 * The UI user model: an agent, the customer, or the support-team placeholder. The stored agent
 * fields (id, avatar url, fullName, online and visibility flags) come from data.agent.Agent.
 */
class Agent() : data.agent.Agent() {

    /**
     * The customer as HCUser knows them; the server id becomes id.
     */
    constructor(user: HCUser) : this() {
        id = user.serverId
        fullName = user.name ?: ""
        initials = user.name.initials()
        email = user.email
        userId = user.userId
    }

    var initials: String = "?"
    @ColorInt var avatarColor: Int = 0
    var avatarDrawable: Drawable? = null
    var isSupportTeam: Boolean = false
    var isVisibleInChat: Boolean = false
    var userId: String? = null

    // Customer fields
    var deviceId: Int = 0
    var generatedName: String? = null
    var telegramUsername: String? = null
    var telegramBotUsername: String? = null
    var countryCode: String? = null
    var country: String? = null
    var city: String? = null
    var email: String? = null
    var isUnsubscribed: Boolean = false
    var isBlocked: Boolean = false
    var hasChats: Boolean = false
    var lastOpenedChatId: Int? = null

    var name: String by this::fullName
    @get:ColorInt var placeholderBackgroundColor: Int by this::avatarColor

    /**
     * null while there is no avatar url.
     */
    val avatarUrl: String?
        get() = avatar.ifEmpty { null }
    val photo: String?
        get() = avatarUrl

    /**
     * The full name; a blank one falls back to the server-generated name when [generated] is set.
     */
    fun displayName(generated: Boolean): String =
        fullName.ifBlank { if (generated) generatedName.orEmpty() else fullName }

    companion object {
        private val colors = intArrayOf(
            0xFF4184F3.toInt(), 0xFF5AD782.toInt(), 0xFFF5A623.toInt(), 0xFFE4572E.toInt(),
            0xFF9B59B6.toInt(), 0xFF17A2B8.toInt(), 0xFFE83E8C.toInt(), 0xFF6C757D.toInt()
        )

        /**
         * A fixed avatar color for the id, so one user keeps one color.
         */
        @ColorInt
        fun defaultColor(id: Int): Int = colors[Math.floorMod(id, colors.size)]
    }
}
