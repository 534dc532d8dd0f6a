/*
 * Sorts chat states newest first: a timestamp of 200 comes before 100.
 */
package app.chats

import chat.ChatState

/** Newest chat first. */
internal class ChatComparator : Comparator<ChatState> {
    override fun compare(a: ChatState, b: ChatState): Int = b.timestamp.compareTo(a.timestamp)
}
