package app.chats

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorInt
import androidx.annotation.Px
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.synevik.library.R
import app.databinding.ChatItem
import app.databinding.ProgressItem
import chat.Agent
import chat.ChatState
import app.chat.message.Message
import app.chat.message2.ChatMessageFormatter
import app.chatstyle.MessageDrawables
import app.decoration.SpacingItemDecoration
import app.diff.ChatDiffCallback
import app.draft.DDraftMessage
import app.extensions.AttachmentLabels
import app.extensions.DateHelper
import app.extensions.bindAvatar
import app.extensions.dpToPx
import app.extensions.setVisibleOrInvisible
import top.defaults.drawabletoolbox.DrawableBuilder

open class ChatListAdapter(
    private val context: Context,
    private val themeModel: ThemeModel,
    private val themeController: MessageDrawables,
    private val listener: Listener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), SpacingItemDecoration.SpacingProvider {
    private val chats = mutableListOf<ChatState>()
    private var showProgress = false
    private var clickLocked = false
    private val handler = Handler(Looper.getMainLooper())
    private val clickUnlocker = object : Runnable {
        override fun run() {
            clickLocked = false
            handler.removeCallbacks(this)
        }
    }

    private fun getChat(position: Int) = chats.getOrNull(position)

    /**
     * The count is reported before the diff. The diff needs chats to still hold the old contents,
     * so the list is swapped only after dispatching.
     */
    private fun updateChats(newChats: MutableList<ChatState>) {
        listener.onChatsCountChanged(newChats.size)
        // Sorting is skipped for zero or one chat, since there is nothing to order.
        if (newChats.size > 1) {
            newChats.sortWith(ChatComparator())
        }
        val result = DiffUtil.calculateDiff(ChatDiffCallback(chats, newChats))
        result.dispatchUpdatesTo(this)
        chats.clear()
        chats.addAll(newChats)
    }

    override fun getItemViewType(position: Int): Int {
        super.getItemViewType(position)
        return when {
            // The progress row is always the final position, and only while showProgress is set.
            showProgress && position == itemCount - 1 -> R.layout.item_hc_progress
            else -> R.layout.item_hc_chat
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            R.layout.item_hc_chat -> ChatViewHolder(
                ChatItem.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )

            R.layout.item_hc_progress -> ProgressViewHolder(
                ProgressItem.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )

            else -> throw IllegalArgumentException("unknown view type $viewType")
        }

    fun mergeChats(data: List<ChatState>) {
        // distinctBy keeps the first occurrence, so a chat already in the list wins over an
        // incoming copy with the same chatId. For example, [A(1)] merged with [A'(1), B(2)] gives
        // [A, B].
        val distinctChats = (chats + data).distinctBy { it.chatId }
        updateChats(ArrayList(distinctChats))
    }

    fun clearChats() {
        // The size is read before clearing, because the removal range needs the old count.
        val size = chats.size
        chats.clear()
        notifyItemRangeRemoved(0, size)
    }

    /**
     * The progress row adds one position after the chats.
     */
    override fun getItemCount() = chats.size + if (showProgress) 1 else 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        if (viewType == R.layout.item_hc_chat) {
            (holder as ChatViewHolder).bind(getChat(position), themeModel, themeController, listener)
        } else if (viewType == R.layout.item_hc_progress) {
            (holder as ProgressViewHolder).bind(themeModel, themeController)
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // Only the first payload is used. An empty payload list falls back to a full bind.
        if (payloads.isNotEmpty()) {
            when (val payload = payloads.first()) {
                is DraftPayload -> {
                    val chat = getChat(position)
                    // The draft is stored on the chat so a later full bind shows the same preview.
                    chat?.message = payload.text
                    (holder as ChatViewHolder).bindPayload(
                        payload.text,
                        chat?.lastMessage,
                        themeController,
                        listener
                    )
                }

                else -> {
                    val chat = getChat(position)
                    (holder as ChatViewHolder).bind(chat, themeModel, themeController, listener)
                }
            }
        } else {
            onBindViewHolder(holder, position)
        }
    }

    override fun getTopOffset(position: Int): Int = 0
    override fun getBottomOffset(position: Int): Int {
        // Only the last row gets 80 dp of bottom space.
        return if (position == itemCount - 1) {
            context.dpToPx(80f)
        } else {
            0
        }
    }

    inner class ChatViewHolder(private val binding: ChatItem) :
        RecyclerView.ViewHolder(binding.root) {
        private fun bindPreview(bodyPreview: String?) {
            binding.lastMessageView.text = ChatMessageFormatter.formatDraftMessage(
                context,
                bodyPreview.orEmpty()
            )
        }

        fun bindPayload(
            preview: String?,
            message: Message?,
            themeController: MessageDrawables,
            listener: Listener
        ) {
            // With no last message, nothing changes, even when a draft preview is given.
            if (message == null) {
                return
            }
            // A blank draft falls back to the last message.
            if (preview.isNullOrBlank()) {
                bindLastMessage(message, themeController, listener)
            } else {
                bindPreview(preview)
            }
        }

        private fun bindStatus(chat: ChatState) {
            binding.statusView.setVisibleOrInvisible(chat.isEnded)
        }

        private fun bindAvatar(contact: Agent?, themeModel: ThemeModel) {
            val color = when {
                // A null or zero avatar colour uses the theme colour instead.
                contact?.avatarColor != null && contact.avatarColor != 0 -> contact.avatarColor
                else -> themeModel.avatarBackgroundColor
            }
            binding.avatarView.bindAvatar(
                url = contact?.avatar,
                name = contact?.name ?: "?",
                backgroundColor = color,
                defaultDrawable = contact?.avatarDrawable
            )
        }

        private fun applyTheme(themeModel: ThemeModel) {
            binding.fullNameView.setTextColor(themeModel.titleColor)
            binding.lastMessageView.setTextColor(themeModel.subtitleColor)
            binding.timeView.setTextColor(themeModel.timeColor)
            binding.statusView.setTextColor(themeModel.statusColor)
            binding.onlineStatusView.setColors(
                -1,
                themeModel.badgeBorderColor,
                Color.parseColor("#5ad782"),
            )
        }

        private fun bindUnread(
            @Px unreadCornerRadius: Int,
            chat: ChatState,
            @ColorInt unreadBackgroundColor: Int,
            @ColorInt unreadTextColor: Int
        ) {
            binding.unreadView.background = DrawableBuilder()
                .rectangle()
                .cornerRadius(unreadCornerRadius)
                .solidColor(unreadBackgroundColor)
                .build()
            binding.unreadView.setTextColor(unreadTextColor)
            // INVISIBLE rather than GONE keeps the badge's space in the layout when there are no
            // unread messages.
            if (chat.unreadCount == 0) {
                binding.unreadView.visibility = View.INVISIBLE
            } else {
                binding.unreadView.visibility = View.VISIBLE
                binding.unreadView.text = chat.unreadCount.toString()
            }
        }

        private fun bindLastMessage(
            lastMessage: Message?, themeController: MessageDrawables,
            listener: Listener
        ) {
            // "..." is shown while there is no last message.
            if (lastMessage == null) {
                binding.lastMessageView.text = "..."
            } else {
                val contact = listener.getContact(lastMessage.agentId)
                val defaultContact = listener.defaultContact
                val formatted = when {
                    // Tech messages get full formatting. Others show only their first part, and a
                    // message with no parts leaves the text empty.
                    lastMessage.isFromTech() -> ChatMessageFormatter.formatMessage(
                        itemView.context,
                        lastMessage,
                        defaultContact?.id,
                        contact
                    )

                    else -> lastMessage.messageParts.firstOrNull()?.let { mainPart ->
                        AttachmentLabels.describePart(
                            context,
                            mainPart,
                            themeController.attachmentIconsColor,
                        )
                    }
                }
                binding.lastMessageView.text = formatted
            }
        }

        fun bind(
            chat: ChatState?,
            themeModel: ThemeModel,
            themeController: MessageDrawables,
            listener: Listener
        ) {
            // Views are recycled, so visibility is reset to VISIBLE on every non-null bind.
            if (chat == null) {
                binding.root.visibility = View.GONE
                return
            }
            binding.root.visibility = View.VISIBLE
            val departmentId = chat.departmentId
            val department = listener.getContact(departmentId)
            // With no departmentId, the badge is hidden without asking the listener.
            val isDepartmentOnline = departmentId?.let { listener.isOnline(it) } ?: false
            binding.onlineStatusView.visibility =
                if (isDepartmentOnline) View.VISIBLE else View.GONE
            binding.fullNameView.text = department?.fullName
            binding.timeView.text = DateHelper.formatLocal(chat.timestamp, itemView.context)
            bindAvatar(department, themeModel)
            bindUnread(
                themeModel.unreadCornerRadius,
                chat,
                themeModel.unreadBackgroundColor,
                themeModel.unreadTextColor
            )
            bindStatus(chat)
            // A non-blank draft takes precedence over the last message.
            if (chat.message.isNullOrBlank()) {
                bindLastMessage(chat.lastMessage, themeController, listener)
            } else {
                bindPreview(chat.message)
            }
            applyTheme(themeModel)

            // Ignores repeated clicks until the unlocker runs 300 ms later
            itemView.setOnClickListener {
                // clickLocked lives on the adapter, so one click blocks clicks on every row until
                // it is unlocked.
                if (clickLocked) return@setOnClickListener
                clickLocked = true
                listener.onChatClicked(chat)
                handler.postDelayed(clickUnlocker, 300)
            }
        }
    }

    class ProgressViewHolder(private val binding: ProgressItem) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(themeModel: ThemeModel, themeController: MessageDrawables) {
            binding.progressIndicator.apply {
                setIndicatorColor(
                    themeModel.progressColor
                )
                show()
            }
        }
    }

    fun setShowProgress(
        show: Boolean
    ) {
        val old = showProgress
        if (old != show) {
            showProgress = show
            // The progress row sits right after the last chat
            if (old) notifyItemRemoved(chats.size) else notifyItemInserted(chats.size)
        } else if (show && old != show) {
            notifyItemChanged(itemCount - 1)
        }
    }

    fun addChatToTop(chat: ChatState) {
        // After sorting in updateChats, the chat's final position depends on ChatComparator, not
        // on index 0.
        val newChats = ArrayList(chats).apply { add(0, chat) }
        updateChats(newChats)
    }

    fun updateChat(chat: ChatState) {
        var index = chats.indexOfFirst { it.chatId == chat.chatId }
        // An unknown chatId is ignored.
        if (index < 0 || index >= itemCount) {
            return
        }
        val newChats = ArrayList(chats)
        newChats[index] = chat
        updateChats(newChats)
    }

    fun removeChat(chat: ChatState) {
        var index = chats.indexOfFirst { it.chatId == chat.chatId }
        if (index < 0 || index >= itemCount) {
            return
        }
        // The removal is notified directly. The updateChats call that follows then diffs the
        // shortened list against itself and mainly reports the new count.
        chats.removeAt(index)
        notifyItemRemoved(index)
        updateChats(ArrayList(chats))
    }

    fun updateDraft(draftMessage: DDraftMessage) {
        // Rebinds only the preview text through a payload instead of the whole row. Unknown chats
        // are ignored.
        val index = chats.indexOfFirst { it.chatId == draftMessage.chatId }
        if (index >= 0) {
            notifyItemChanged(index, DraftPayload(draftMessage.text))
        }
    }

    /**
     * A null or blank text makes the row show the last message again.
     */
    class DraftPayload(
        val text: String?
    )

    interface Listener {
        /**
         * The id may be null, as when a chat has no department.
         */
        fun getContact(contactId: Int?): Agent?
        val defaultContact: Agent?
        fun onChatsCountChanged(size: Int)
        fun onChatClicked(chat: ChatState)
        fun isOnline(id: Int): Boolean
    }

    class ThemeModel(
        @Px
        val unreadCornerRadius: Int,
        @ColorInt
        val unreadBackgroundColor: Int,
        @ColorInt
        val unreadTextColor: Int,
        @ColorInt
        val titleColor: Int,
        @ColorInt
        val subtitleColor: Int,
        @ColorInt
        val timeColor: Int,
        @ColorInt
        val statusColor: Int,
        @ColorInt
        val avatarBackgroundColor: Int,
        @ColorInt
        val progressColor: Int,
        @ColorInt
        val badgeBorderColor: Int,
    )
}
