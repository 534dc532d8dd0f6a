/*
 * Binds one chat message row in a RecyclerView: the date header, sent-state icon, time, author
 * name, avatar and click handlers, with colors read from the MessageDrawables theme by key.
 * Subclasses must call bind, which stores the message and resolves the author through the
 * ChatCallbacks listener before the avatar and author steps read it. The subclass's bindMessage
 * draws the content. isOutgoing is fixed at construction and decides whether the sent icon shows,
 * whether the author line is hidden and whether the avatar column may collapse.
 */
package chat.ui.holder

import android.graphics.Typeface
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import app.chat.message.Message
import app.chat.message.MessagePosition
import app.chatstyle.MessageDrawables
import app.extensions.bindAvatar
import app.extensions.DateHelper
import synevik.image.buildUrl
import app.settings.ConfigLoader
import chat.Agent
import chat.adapter.ChatCallbacks
import com.goodayapps.widget.AvatarView
import com.synevik.library.R
import com.synevik.library.utils.views.HCRoundCornerLayout
import org.koin.core.Koin
import org.koin.core.component.KoinComponent

abstract class BaseMessageViewHolder(
    view: View,
    protected val themeController: MessageDrawables,
    protected val isOutgoing: Boolean,
    protected val listener: ChatCallbacks
) : RecyclerView.ViewHolder(view), KoinComponent, MessageDrawables.ThemeListener {
    /**
     * These lookups run at construction, so every subclass layout must contain each of these ids.
     */
    private val dateText: TextView = itemView.findViewById(R.id.hc_date_text)
    private val icContainer: View = itemView.findViewById(R.id.hc_ic_container)
    private val messageContainer: View = itemView.findViewById(R.id.main_message_container)
    private val avatarView: AvatarView = itemView.findViewById(R.id.hc_avatar)
    private val messageCardLayout: HCRoundCornerLayout = itemView.findViewById(R.id.hc_card_group_chat_message)
    private val noAvatarSpace: View = itemView.findViewById(R.id.hc_no_avatar_space)
    private val groupChatMessageContainer: LinearLayout = itemView.findViewById(R.id.hc_group_chat_message_container)
    private val sentStatus: AppCompatImageView = itemView.findViewById(R.id.hc_sent_status)
    private val updatedStatus: AppCompatImageView = itemView.findViewById(R.id.hc_updated_status)
    private val timeText: TextView = itemView.findViewById(R.id.hc_text_group_chat_time)
    private val authorText: TextView = itemView.findViewById(R.id.hc_text_author)
    private var replyText: TextView = view.findViewById(R.id.hc_text_re)

    /**
     * Subclasses can read message, author and replyId, but only bind and updateReplyId write them.
     */
    protected var message: Message? = null
        private set
    protected var author: Agent? = null
        private set
    protected var replyId: Int? = null
        private set

    /**
     * Nullable, loaded once per holder, and applied to the date and time text.
     */
    protected val typeface: Typeface? = ResourcesCompat.getFont(
        view.context,
        R.font.open_sans_regular
    )

    /**
     * Koin lookups from this holder resolve against the container that ConfigLoader.getKoin2
     * returns.
     */
    override fun getKoin(): Koin = ConfigLoader.getKoin2()

    /**
     * The header shows the today or yesterday string for those days and a formatted date
     * otherwise; it is removed entirely when showDate is false.
     */
    private fun bindDate(showDate: Boolean, message: Message) {
        dateText.visibility = if (showDate) View.VISIBLE else View.GONE
        if (showDate) {
            val timeMilliseconds = message.timeMilliseconds
            dateText.typeface = typeface
            dateText.text = when {
                DateHelper.isToday(timeMilliseconds) -> itemView.context.getString(R.string.hc_time_today)
                DateHelper.isYesterday(timeMilliseconds) -> itemView.context.getString(R.string.hc_time_yesterday)
                else -> DateHelper.formatDateStyle(timeMilliseconds)
            }
        }
    }

    private fun applyCornerRadius() {
        messageCardLayout.setCornersEnabled(
            topLeft = true,
            bottomLeft = true,
            topRight = true,
            bottomRight = true
        )
    }

    /**
     * The order of cases matters because the pending check wins. With serverId 0 the watch icon
     * shows even if isRead is true. With serverId 5 and private there is no icon. With serverId 5,
     * not private, the icon is done-all when read and done when unread.
     */
    private fun bindSentStatus(message: Message) {
        val isOutgoing = isOutgoing

        sentStatus.visibility = if (isOutgoing) View.VISIBLE else View.GONE
        if (isOutgoing) {
            val resId = when {
                // Messages without a server id are still waiting to be sent
                message.serverId <= 0 -> {
                    R.drawable.hc_ic_watch_later
                }
                message.isPrivate -> {
                    0
                }
                message.isRead -> {
                    R.drawable.hc_ic_done_all
                }
                message.isRead.not() -> {
                    R.drawable.hc_ic_done
                }
                else -> {
                    0
                }
            }
            // Clearing the image keeps an icon from a previously bound message from showing on
            // this recycled holder.
            if (resId != 0) {
                sentStatus.setImageResource(resId)
            } else {
                sentStatus.setImageDrawable(null)
            }
        } else {
            sentStatus.setImageDrawable(null)
        }
    }

    /**
     * For incoming messages, the name shows only on the FIRST or SINGLE message of a group and
     * only when the author has a name.
     */
    private fun bindAuthor(message: Message) {
        authorText.setTextColor(themeController.getColor("chatArea.authorNameColor"))
        if (isOutgoing) {
            authorText.visibility = View.GONE
        } else {
            val displayAuthor = this.author?.name != null && (
                message.positionInGroup == MessagePosition.FIRST ||
                    message.positionInGroup == MessagePosition.SINGLE
                )
            authorText.visibility = if (displayAuthor) View.VISIBLE else View.GONE
            authorText.text = this.author?.name
        }
    }

    /**
     * Outgoing rows with avatars turned off drop the column and show a spacer. Otherwise the
     * column stays: it is visible at LAST or SINGLE and INVISIBLE elsewhere, which keeps its
     * width.
     */
    private fun updateIcContainer(showIc: Boolean, position: MessagePosition) {
        if (!showIc && isOutgoing) {
            icContainer.visibility = View.GONE
            noAvatarSpace.visibility = View.VISIBLE
        } else {
            noAvatarSpace.visibility = View.GONE
            if (position == MessagePosition.LAST || position == MessagePosition.SINGLE) {
                icContainer.visibility = View.VISIBLE
            } else {
                icContainer.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * The avatar is rebound only at SINGLE or LAST, the positions where the column is visible. Its
     * background comes from the theme by agent id, and "?" stands in when there is no full name.
     */
    private fun updateAvatar(position: MessagePosition, agent: Agent?) {
        updateIcContainer(themeController.isAvatarVisible, position)

        val colorId = agent?.id
        val avatarColor = themeController.resolveAvatarBackground(colorId)

        if (position == MessagePosition.SINGLE || position == MessagePosition.LAST) {
            avatarView.bindAvatar(
                url = buildUrl(0, agent?.avatar),
                name = agent?.fullName ?: "?",
                backgroundColor = avatarColor,
                defaultDrawable = agent?.avatarDrawable
            )
        }
    }

    /**
     * The author comes from listener.loadState when the message has no agentId and from
     * getLoadStateAt otherwise; it must be set before updateAvatar and bindAuthor run.
     */
    @CallSuper
    open fun bind(message: Message, showDate: Boolean, position: MessagePosition) {
        this.message = message
        message.isPrivate
        val agentId = this.message?.agentId
        this.author = if (agentId == null) listener.loadState else listener.getLoadStateAt(agentId)

        updatedStatus.visibility = if (message.isEdited) View.VISIBLE else View.GONE
        bindDate(showDate, message)
        bindSentStatus(message)
        timeText.text = message.timeFormatted
        timeText.typeface = typeface

        applyCornerRadius()
        updateAvatar(position, author)

        // Reply text is hidden on every bind, so a subclass that shows replies has to make it
        // visible after calling super.
        replyText.visibility = View.GONE

        bindAuthor(message)
        setLongClickAndClickListeners(messageCardLayout)

        // Tapping the outer container asks the listener to retry, separately from the card's click
        // handler set just above.
        messageContainer.setOnClickListener {
            listener.onRetry()
        }
    }

    @CallSuper
    open fun updateReplyId(replyId: Int?) {
        this.replyId = replyId
    }

    abstract fun bindMessage(message: Message?)

    /**
     * Customer messages get the outgoing-bubble color and all others get the incoming-bubble
     * color.
     */
    open fun getBubbleColor(message: Message): Int =
        if (message.isFromCustomer()) {
            themeController.getColor("chatArea.outcomingBubbleColor")
        } else if (!message.isFromCustomer()) {
            themeController.getColor("chatArea.incomingBubbleColor")
        } else {
            0
        }

    /**
     * onThemeChanged runs first, so the colors set after it are the last applied to these views.
     */
    open fun bindSystemMessage(message: Message) {
        onThemeChanged(themeController)

        groupChatMessageContainer.setBackgroundColor(getBubbleColor(message))

        dateText.setTextColor(themeController.getColor("chatArea.systemMessageColor"))

        val contentColor = themeController.getColor("chatArea.timeTextColor")
        timeText.setTextColor(contentColor)

        sentStatus.setColorFilter(contentColor)
        updatedStatus.setColorFilter(contentColor)
    }

    /**
     * On each view, a long press calls resend and consumes the event, and a plain click calls
     * bindMessage with the stored message.
     */
    protected fun setLongClickAndClickListeners(vararg view: View) {
        view.forEach { item ->
            item.setOnLongClickListener {
                resend()
                true
            }

            item.setOnClickListener {
                bindMessage(message)
            }
        }
    }

    /**
     * Does nothing until a message has been bound; otherwise it passes the author name, which may
     * be null, and the message to onMessageTap.
     */
    open fun resend() {
        val message = message ?: return
        listener.onMessageTap(author?.name, message)
    }
}
