/*
 * Compares two snapshots of ChatState lists for DiffUtil. Rows match by chatId and their contents
 * match by equals. A row that matches but has changed contents gets a ChatPayload built from its
 * old and new states.
 */
package app.diff

import androidx.recyclerview.widget.DiffUtil
import chat.ChatState

class ChatDiffCallback(
    private val oldList: List<ChatState>,
    private val newList: List<ChatState>
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = oldList.size
    override fun getNewListSize(): Int = newList.size

    override fun areItemsTheSame(oldPosition: Int, newPosition: Int): Boolean {
        val oldItem = oldList[oldPosition]
        val newItem = newList[newPosition]
        // Identity rests on chatId alone, so a chat whose other fields all change is still treated
        // as the same row, not as a removal plus an insertion.
        return oldItem.chatId == newItem.chatId
    }

    override fun areContentsTheSame(oldPosition: Int, newPosition: Int): Boolean =
        oldList[oldPosition] == newList[newPosition]

    /**
     * DiffUtil asks for this only when areItemsTheSame is true and areContentsTheSame is false.
     */
    override fun getChangePayload(oldPosition: Int, newPosition: Int): Any? {
        val oldItem = oldList[oldPosition]
        val newItem = newList[newPosition]
        return ChatPayload(oldItem, newItem)
    }

    class ChatPayload(oldItem: ChatState, newItem: ChatState)
}
