/*
 * Compares two Message lists for DiffUtil: isSameMessage pairs the rows, and equals decides
 * whether a paired row needs redrawing.
 */
package app.diff

import androidx.recyclerview.widget.DiffUtil
import app.chat.message.Message

class MessageDiffCallback(
    private val oldList: List<Message>,
    private val newList: List<Message>
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = oldList.size
    override fun getNewListSize(): Int = newList.size


    override fun areItemsTheSame(oldPosition: Int, newPosition: Int): Boolean =
        oldList[oldPosition].isSameMessage(newList[newPosition])

    override fun areContentsTheSame(oldPosition: Int, newPosition: Int): Boolean =
        oldList[oldPosition] == newList[newPosition]
}
