package app.chat.message

/**
 * One page of messages. canRate is true when the page holds a "request_rating" message and no
 * "set_rating" one, so the chat may ask for a rating.
 */
class MessagePage(val messages: List<Message>, val canRate: Boolean)
