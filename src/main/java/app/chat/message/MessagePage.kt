package app.chat.message

/**
 * One page of messages. hasMore tells the caller whether another page request can return more.
 */
class MessagePage(val messages: List<Message>, val hasMore: Boolean)
