/*
 * Contract for a message store that is filled, drained and inspected by order.
 */
package app.message

import chat.message.Message

interface MessageQueue {
    fun add(message: Message)
    fun take(order: Int?): Message?
    fun takeFirst(): Message?
    fun listFor(order: Int?): List<Message>
}
