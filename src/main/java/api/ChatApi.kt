/*
 * Declares suspend calls that create a chat and that send, update or answer messages in a chat
 * chosen by chatId; each returns a nullable NChatResponse or NSentResponse.
 */
package api

import chat.message.ConversationPayload
import chat.message.MessageBody
import chat.message.MessageDto
import com.synevik.library.repository.models.remote.chats.chat_list_item.NChatResponse
import com.synevik.library.repository.models.remote.messages.NSentResponse
import retrofit2.http.Body
import retrofit2.http.Path

@Suppress("UNUSED")
interface ChatApi {
    /**
     * The only call here without a chatId, because the whole new chat is described by the
     * ConversationPayload body.
     */
    suspend fun createChatAsync(
        @Body chat: ConversationPayload
    ): NChatResponse?

    @Suppress("UNUSED")
    suspend fun sendMessageAsync(
        @Path("chatId") chatId: Int,
        @Body message: MessageDto
    ) : NSentResponse?

    @Suppress("UNUSED")
    suspend fun replyBroadcastChatAsync(
        @Path("chatId") chatId: Int,
        @Body chat: HashMap<String, Any>
    ) : NChatResponse?

    @Suppress("UNUSED")
    suspend fun updateMessageAsync(
        @Path("chatId") chatId: Int,
        @Path("messageId") messageId: Int,
        @Body message: MessageBody,
    ): NSentResponse?


}
