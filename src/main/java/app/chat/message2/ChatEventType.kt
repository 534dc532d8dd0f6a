/*
 * Lists the chat event kinds a message can carry and turns raw event strings into them. Gson reads
 * and writes each constant by its SerializedName, while fromString matches on constant names;
 * MessageTypeResolver.Builder treats any result other than NONE as a chat event.
 */
package app.chat.message2

import com.google.gson.annotations.SerializedName
import java.util.Locale

enum class ChatEventType(code: Int) {
    @SerializedName("none")
    NONE(-1),
    @SerializedName("conversation_closed")
    CONVERSATION_CLOSED(0),
    @SerializedName("conversation_reopened")
    CONVERSATION_REOPENED(1),
    @SerializedName("conversation_replied")
    CONVERSATION_REPLIED(2),
    @SerializedName("chat_transferred")
    CHAT_TRANSFERRED(3),
    @SerializedName("by")
    BY(4),
    @SerializedName("conversation_started")
    CONVERSATION_STARTED(5),
    @SerializedName("chat_assigned")
    CHAT_ASSIGNED(6),
    @SerializedName("chat_unassigned")
    CHAT_UNASSIGNED(7),
    @SerializedName("set_rating")
    SET_RATING(8),
    @SerializedName("request_rating")
    REQUEST_RATING(9),
    @SerializedName("transcript_sent")
    TRANSCRIPT_SENT(10),
    @SerializedName("client_blocked")
    CLIENT_BLOCKED(11),
    @SerializedName("client_unblocked")
    CLIENT_UNBLOCKED(12),
    @SerializedName("client_subscribed")
    CLIENT_SUBSCRIBED(13),
    @SerializedName("client_unsubscribed")
    CLIENT_UNSUBSCRIBED(14),
    @SerializedName("chat_status_changed")
    CHAT_STATUS_CHANGED(15),
    @SerializedName("resolution_time")
    RESOLUTION_TIME(16),
    ;

    companion object ChatEventTypeParser {
        // Unknown values map to NONE
        fun fromString(text: String?): ChatEventType {
            if (text == null) {
                return ChatEventType.NONE
            }

            var type =
                ChatEventType.NONE
            try {
                // valueOf matches constant names, so "chat_assigned" uppercases to CHAT_ASSIGNED;
                // the root locale keeps the uppercasing the same on every device. A string such as
                // "chat-assigned" throws, and type stays NONE.
                type =
                    ChatEventType.valueOf(text.uppercase(Locale.ROOT))
            } catch (ignored: IllegalArgumentException) {
            }

            return type
        }
    }
}
