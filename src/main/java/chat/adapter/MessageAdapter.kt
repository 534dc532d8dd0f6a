/*
 * Drives a RecyclerView of chat messages ordered newest first, with an optional loading row after
 * the last message. Most updates copy the list, reset the cached group position of rows whose
 * neighbours changed, sort by time and let DiffUtil dispatch the changes; setMessages instead
 * appends without sorting. Binding works out each message's bubble position and new-day flag from
 * its neighbours and writes them onto the message. getTopOffset later reads that stored position
 * to choose spacing. View holders come from the injected factory.
 */
package chat.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.chat.holders.DateViewHolder
import app.chat.holders.ProgressViewHolder
import app.chat.message.Message
import app.chat.message.MessagePosition
import app.chat.message.MessageViewType
import app.decoration.SpacingItemDecoration.SpacingProvider
import app.diff.MessageDiffCallback
import app.extensions.DateHelper
import app.extensions.dpToPxFromInt
import chat.ui.holder.BaseMessageViewHolder

internal class MessageAdapter(
    private val parent: ViewGroup,
    private val showLoadMoreUpHeader: Boolean,
    private val chatViewHolderFactory: ChatAdapter
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), SpacingProvider {

    /**
     * Index 0 is the newest message after any sorted update; the loading row is never stored here.
     */
    val messages = mutableListOf<Message>()
    /**
     * Passed to every BaseMessageViewHolder on bind so it can mark the matching reply.
     */
    var highlightId: Int? = null
    /**
     * When true, one extra row at index messages.size shows the loading indicator.
     */
    private var notifyItemChanged = false


    override fun getItemViewType(position: Int): Int {
        // The loading row is the last position, so it is checked before any message lookup.
        if (notifyItemChanged && position == itemCount - 1) return MessageViewType.LOADING.viewType
        val message = getMessageAt(position)
        val viewType = message?.viewType ?: MessageViewType.NONE
        return viewType.viewType
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return chatViewHolderFactory.onCreateViewHolder(parent, viewType)
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ProgressViewHolder) {
            holder.applyIndicatorColor()
            return
        }

        val message = getMessageAt(position) ?: return

        if (holder is DateViewHolder) {
            holder.bind(message)
            return
        }

        // With newest-first order, position + 1 is the older neighbour and position - 1 the newer
        // one.
        val nextMessage = getMessageAt(position + 1)
        val previousMessage = getMessageAt(position - 1)

        // Compares with the older neighbour only, so the oldest message (no next) always counts as
        // a new day.
        val isNewDay = !DateHelper.isSameDay(message.timeMilliseconds, nextMessage?.timeMilliseconds)
        val isDifferentFromNext = !isSameGroup(message, nextMessage)
        val isDifferentFromPrev = !isSameGroup(previousMessage, message)

        // Example: if a message groups with its newer neighbour but not with its older one, it is
        // FIRST; if it groups with both, it is MIDDLE.
        val newPosition = when {
            isDifferentFromNext && isDifferentFromPrev -> MessagePosition.SINGLE
            isDifferentFromNext && !isDifferentFromPrev -> MessagePosition.FIRST
            !isDifferentFromNext && !isDifferentFromPrev -> MessagePosition.MIDDLE
            !isDifferentFromNext && isDifferentFromPrev -> MessagePosition.LAST
            else -> MessagePosition.SINGLE
        }

        // The computed values are stored on the message itself, and getTopOffset depends on them.
        message.apply {
            positionInGroup = newPosition
            this.isNewDay = isNewDay
        }

        if (holder is BaseMessageViewHolder) {
            holder.updateReplyId(highlightId)
            holder.bind(message, isNewDay, newPosition)
        }
    }


    override fun getItemCount(): Int = messages.size + (if (notifyItemChanged) 1 else 0)
    /**
     * A row that is not yet bound keeps whatever position it had, and rows reset to NONE get the
     * larger 10dp gap.
     */
    override fun getTopOffset(position: Int): Int {
        val message = try {
            getMessageAt(position)
        } catch (e: Exception) {
            null
        }

        if (message == null) return 0
        if (message.viewType == MessageViewType.LOADING) return 0
        if (message.viewType == MessageViewType.SYSTEM) return 0
        if (
            (message.positionInGroup == MessagePosition.MIDDLE) ||
            (message.positionInGroup == MessagePosition.LAST)
        ) {
            return parent.context.dpToPxFromInt(3)
        }
        return parent.context.dpToPxFromInt(10)
    }

    override fun getBottomOffset(position: Int): Int {
        // Position 0 is the newest message; it gets 28dp when the load-more header is shown,
        // otherwise 10dp.
        if (showLoadMoreUpHeader && position == 0) return parent.context.dpToPxFromInt(28)
        return if (!showLoadMoreUpHeader && position == 0) parent.context.dpToPxFromInt(10) else 0
    }

    fun markAsRead(messagesIds: List<Int>) {
        val allSentMessages = messages.toMutableList()

        for (index in allSentMessages.indices.reversed()) {
            val message = allSentMessages[index]
            if (message.serverId in messagesIds) {
                allSentMessages.removeAt(index)
                // A copy is swapped in rather than editing the stored instance, so the diff sees a
                // distinct old and new item.
                allSentMessages.add(index, Message(message).apply { isRead = true })
            }
        }

        applyDiff(allSentMessages)
    }

    fun setMessages(data: MutableList<Message>) {
        val oldData = messages
        // The diff is computed before messages is cleared, because oldData refers to the same
        // list.
        val diffResult = DiffUtil.calculateDiff(MessageDiffCallback(oldData, oldData + data))

        val allSentMessages = messages.toMutableList()

        val itemCountBeforeAdd = allSentMessages.size
        allSentMessages.addAll(data)
        // Resets the group position of the first appended message, since its neighbour changed.
        clearBubbleAt(itemCountBeforeAdd, allSentMessages)

        messages.clear()
        messages.addAll(allSentMessages)

        diffResult.dispatchUpdatesTo(this)
    }
    fun clearMessages() {
        val currentSize = messages.size
        messages.clear()
        notifyItemRangeRemoved(0, currentSize)
    }
    fun upsertMessages(messages: List<Message>) {
        val allMessages = this.messages.toMutableList()
        val toAppend = mutableListOf<Message>()

        for (newMessage in messages) {
            val existingIndex = indexOfMessage(newMessage, this.messages)
            // A merged message may change how its older neighbour groups, so that neighbour's
            // bubble is reset.
            if (existingIndex in 0 until itemCount) {
                allMessages[existingIndex] = allMessages[existingIndex].mergeWith(
                    newMessage
                )
                clearBubbleAt(existingIndex + 1, allMessages)
                continue
            }

            toAppend.add(newMessage)
        }
        // When nothing is new, the merged list is applied; otherwise the new messages go through
        // prependMessages.
        if (toAppend.isEmpty()) applyDiff(allMessages) else prependMessages(toAppend)
    }

    fun removeMessage(message: Message) {
        val index = indexOfMessage(message, messages)
        if (index in 0 until itemCount) {
            messages.removeAt(index)
            notifyItemRemoved(index)

            val allMessages = messages.toMutableList()
            // After removal, index holds the former older neighbour and index - 1 the newer one;
            // both are reset because they used to border the removed message.
            clearBubbleAt(index, allMessages)
            clearBubbleAt(index - 1, allMessages)
            applyDiff(allMessages)
        }
    }

    fun getFirstMessageId(): Int {
        // Returns -1 when the list is empty.
        return messages.getOrNull(0)?.serverId ?: -1
    }

    fun setLoading(value: Boolean) {
        if (notifyItemChanged != value) {
            notifyItemChanged = value
            // The loading row is inserted or removed at messages.size, just past the last message.
            if (notifyItemChanged) notifyItemInserted(messages.size)
            else notifyItemRemoved(messages.size)
        } else if (value && notifyItemChanged != value) notifyItemChanged(itemCount - 1)
    }

    private fun prependMessages(messages: List<Message>) {
        val allMessages = this.messages.toMutableList()
        allMessages.addAll(0, messages)
        // messages.size is now the index of the first previously stored message, whose newer
        // neighbour just changed.
        clearBubbleAt(messages.size, allMessages)

        applyDiff(allMessages)
    }

    // Replaces the message at the given position with a copy whose group position is reset.
    private fun clearBubbleAt(
        position: Int,
        allSentMessages: MutableList<Message>
    ) {
        // Out-of-range positions, such as -1 from removeMessage at index 0, do nothing.
        allSentMessages.getOrNull(position)?.let { message ->
            val new = Message(message).apply {
                positionInGroup = MessagePosition.NONE
            }
            allSentMessages.removeAt(position)
            allSentMessages.add(position, new)
        }
    }

    private fun getMessageAt(position: Int) = messages.getOrNull(position)

    private fun isSameGroup(first: Message?, second: Message?): Boolean {
        // A missing neighbour never groups, so the first and last rows are treated as group edges.
        if (first == null || second == null) return false

        return first.isFromTech() == second.isFromTech()
                && first.agentId == second.agentId
                && first.authorRole == second.authorRole
                && DateHelper.isSameDay(first.timeMilliseconds, second.timeMilliseconds)
    }

    /**
     * Matches on serverId once the server gave one (unsent messages have -1), otherwise on a
     * non-blank id, and returns -1 if
     * nothing matches.
     */
    private fun indexOfMessage(message: Message, messages: List<Message>): Int {
        return messages.indexOfFirst { item ->
            (item.serverId > 0 && item.serverId == message.serverId)
                    || (item.id.isNotBlank() && item.id == message.id)
        }
    }
    private fun applyDiff(newData: List<Message>) {
        // The diff runs before messages is replaced, so it compares the current list with the
        // sorted one.
        val sortedData = newData.sortedWith(MessageComparator())
        val diff = DiffUtil.calculateDiff(MessageDiffCallback(messages, sortedData))
        messages.clear()
        messages.addAll(sortedData)
        diff.dispatchUpdatesTo(this)
    }

    // Orders messages newest first.
    private class MessageComparator : Comparator<Message> {
        override fun compare(first: Message, second: Message): Int {
            // Equal timestamps compare as 0, and sortedWith is stable, so such messages keep their
            // relative order.
            return compareValues(second.timeMilliseconds, first.timeMilliseconds)
        }
    }
}
