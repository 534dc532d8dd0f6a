/*
 * Wraps a list of messages as one of three kinds: a whole loaded list, a single prepended message
 * or a single appended message. getFirstMessage throws on an empty list.
 */
package app.chat.event

import app.chat.message.Message

internal sealed class MessageBatch(private val messages: List<Message>) {

  fun getFirstMessage(): Message {
    return messages.first()
  }

  fun getMessages(): List<Message> {
    return messages
  }

  class MessageListLoaded(messages: List<Message>) : MessageBatch(messages)

  class MessagePrepended(message: Message) : MessageBatch(listOf(message))

  class MessageAppended(message: Message) : MessageBatch(listOf(message))
}
