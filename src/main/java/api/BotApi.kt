/*
 * Posts a bot reply body to the base URL's root path and returns the send result, which may be
 * null.
 */
package api

import chat.message.Message
import com.synevik.library.repository.models.remote.messages.NSentResponse
import retrofit2.http.Body
import retrofit2.http.POST

interface BotApi {
    @POST("/")
    suspend fun sendBotResponse(
        @Body botResponse: Message.BotResponseBody
    ): NSentResponse?
}
