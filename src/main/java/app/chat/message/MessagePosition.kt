package app.chat.message

/**
 * Where a message sits in a run of messages from the same author.
 */
enum class MessagePosition {
    NONE, SINGLE, FIRST, MIDDLE, LAST
}
