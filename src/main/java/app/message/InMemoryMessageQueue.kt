/*
 * Keeps messages in one list sorted by time, so taking without an order returns the earliest.
 * Messages can also be taken or listed by their order value. Taking removes the message; listing
 * does not.
 */
package app.message

import chat.message.Message

class InMemoryMessageQueue : MessageQueue {
    private val messages: MutableList<Message> = ArrayList()

    override fun add(message: Message) {
        messages.add(message)
        // Sorting is stable, so messages with equal times stay in arrival order.
        if (messages.size > 1) {
            messages.sortWith(MessageOrderComparator())
        }
    }

    override fun take(order: Int?): Message? {
        return if (order == null) {
            // Returns null when the queue is empty.
            messages.removeFirstOrNull()
        } else {
            val index = messages.indexOfFirst { it.order == order  }
            if (index < 0) {
                null
            } else {
                messages.removeAt(index)
            }
        }
    }

    override fun takeFirst(): Message? {
        return take(null)
    }

    override fun listFor(order: Int?): List<Message> {
        return if (order == null) {
            // Returns the backing list itself, so the caller sees later adds and takes.
            messages
        } else {
            messages.filter { it.order == order }
        }
    }

    // Orders messages by time; messages without a time come first.
    private class MessageOrderComparator: Comparator<Message> {
        override fun compare(left: Message, right: Message): Int {
            return compareValues(left.time, right.time)
        }
    }

}
