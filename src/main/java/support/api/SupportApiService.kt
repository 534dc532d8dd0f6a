/*
 * Exposes support-chat, device, knowledge-base and upload endpoints as suspend functions, each
 * forwarding to one of the injected clients. Most methods wrap their call in RequestRunner.request
 * and either return the result as is or unwrap its data field, so callers get plain models. The
 * class keeps no mutable state of its own beyond the clients passed in, and no method here depends
 * on another being called first.
 */
package support.api

import app.extensions.DateHelper
import app.extensions.RequestRunner
import com.synevik.library.repository.models.remote.application.GetApplicationResponse
import com.synevik.library.repository.models.remote.chats.chat_list_item.NChatData
import com.synevik.library.repository.models.remote.chats.chat_list_item.NChatResponse
import com.synevik.library.repository.models.remote.customer.NDeviceOut
import com.synevik.library.repository.models.remote.departments.NDepartmentsData
import com.synevik.library.repository.models.remote.device.new_api.NDeviceResponse
import com.synevik.library.repository.models.remote.knowledge_base.article.NArticlePreview
import com.synevik.library.repository.models.remote.knowledge_base.article.NKbArticle
import com.synevik.library.repository.models.remote.knowledge_base.categories.NKbCategory
import com.synevik.library.repository.models.remote.knowledge_base.rating.NRatingResponse
import com.synevik.library.repository.models.remote.knowledge_base.search.NKbSearchResponse
import com.synevik.library.repository.models.remote.messages.NMessagesResponse
import com.synevik.library.repository.models.upload.NResponseUpload
import com.synevik.library.repository.remote.api.Api
import api.BotApi
import api.KnowledgeBaseApi
import java.util.Locale
import okhttp3.MultipartBody

/**
 * Both Api instances have the same type, but each endpoint goes to one of them: chat, message,
 * event and user-update calls go to apiDevice, while departments, device registration and
 * application lookup go to apiProduct.
 */
internal class SupportApiService(
    private val apiDevice: Api,
    private val apiProduct: Api,
    private val kbApi: KnowledgeBaseApi,
    private val botApi: BotApi
) {

    suspend fun pingOnline() {
        // pingOnlineAsync is called directly, without RequestRunner.request, and its result is
        // discarded.
        apiDevice.pingOnlineAsync()
    }

    suspend fun getUnreadChatsCount(): Int {
        // Unwraps two levels: the data object of the response, then its unreadChatsCount.
        return RequestRunner.request { apiDevice.getUnreadChatsCountAsync() }.data.unreadChatsCount
    }

    /**
     * Builds a body shaped as {"data": [{"attributes": {"name", "created_at", "data"}}]} and sends
     * it with chatId passed as the deviceId argument; the returned string is the event name given,
     * not anything read from the response.
     */
    suspend fun trackCustomerEvent(chatId: Int, name: String, data: Map<String, Any?>?): String {
        // created_at is the current time formatted with DateHelper.timePattern, with the default
        // locale's country code passed to formatDate; the caller's data map may be null.
        val internalData = hashMapOf<String, Any?>(
            "name" to name,
            "created_at" to DateHelper.formatDate(DateHelper.now(), DateHelper.timePattern, Locale.getDefault().country),
            "data" to data
        )

        val eventAttrs = hashMapOf<String, Any?>().apply {
            this["attributes"] = internalData
        }

        val body = hashMapOf<String, Any>().apply {
            // The array holds exactly one element, so each call records a single event.
            this["data"] = arrayOf(eventAttrs)
        }

        // let discards the response and yields name, so a successful call with name "purchase"
        // returns "purchase".
        return RequestRunner.request {
            apiDevice.customerEventAsync(
                deviceId = chatId,
                jsonData = body
            )
        }.let { name }
    }

    suspend fun getServerTime(): String {
        // string() reads the whole body as text, and use closes the body afterwards, including
        // when reading throws.
        return RequestRunner.request { apiDevice.getSeverTimeAsync() }.use { it.string() }
    }

    suspend fun updateChatRating(chatId: Int, rating: Int) {
        RequestRunner.request {
            // Rating and closing both go through updateChatAsync with a one-key map, so only that
            // one field is sent in each case.
            apiDevice.updateChatAsync(chatId, hashMapOf("rating" to rating))
        }
    }

    suspend fun closeChat(chatId: Int) {
        RequestRunner.request {
            // Closing is expressed as setting the chat's status field to 5.
            apiDevice.updateChatAsync(chatId, hashMapOf("status" to 5))
        }
    }

    suspend fun loadDepartments(companyId: Int): NDepartmentsData {
        return RequestRunner.request {
            apiProduct.loadDepartments(companyId)
        }.data
    }

    suspend fun updateUser(deviceId: Int, device: NDeviceOut): NDeviceResponse {
        return RequestRunner.request {
            apiDevice.updateUserAsync(deviceId, device)
        }
    }

    suspend fun registerDevice(device: NDeviceOut): NDeviceResponse {
        return RequestRunner.request {
            apiProduct.registerDeviceAsync(device)
        }
    }

    suspend fun getApplication(companyId: Int): GetApplicationResponse {
        return RequestRunner.request {
            apiProduct.getApplicationAsync(companyId)
        }
    }

    suspend fun searchChats(query: HashMap<String, Any>): List<NChatData> {
        return RequestRunner.request {
            // The query map is passed through unchanged, and the list is taken from the response's
            // data field.
            apiDevice.searchChatsAsync(query)
        }.data
    }

    suspend fun setChatRead(chatId: Int, broadcast: Boolean) {
        RequestRunner.request {
            // The branch sits inside the lambda so both variants share one RequestRunner.request
            // call; broadcast chats are marked read through their own endpoint.
            if (broadcast) {
                apiDevice.readBroadcastChatAsync(chatId)
            } else {
                apiDevice.readChatAsync(chatId)
            }
        }
    }

    suspend fun getBroadcastChat(chatId: Int): NChatResponse {
        return RequestRunner.request {
            apiDevice.getBroadcastChatAsync(chatId)
        }
    }

    suspend fun getChat(chatId: Int): NChatResponse {
        return RequestRunner.request {
            apiDevice.getChatAsync(chatId)
        }
    }

    /**
     * Broadcast and regular chats have parallel endpoint pairs for details and messages, chosen by
     * the caller according to the chat kind, as setChatRead does with its flag.
     */
    suspend fun getBroadcastChatMessages(chatId: Int, query: HashMap<String, Any>): NMessagesResponse {
        return RequestRunner.request {
            apiDevice.getBroadcastChatMessagesAsync(chatId, query)
        }
    }

    suspend fun getChatMessages(chatId: Int, query: HashMap<String, Any>): NMessagesResponse {
        return RequestRunner.request {
            apiDevice.getChatMessagesAsync(chatId, query)
        }
    }

    suspend fun logout() {
        RequestRunner.request {
            apiDevice.logoutAsync()
        }
    }

    /**
     * Manual and auto messages each have clicked, opened and replied calls keyed by their own id;
     * all six discard the response.
     */
    suspend fun setManualMessageClicked(messageId: Int) {
        RequestRunner.request {
            apiDevice.setManualMessageClickedAsync(messageId)
        }
    }

    suspend fun setAutoMessageClicked(messageId: Int) {
        RequestRunner.request {
            apiDevice.setAutoMessageClickedAsync(messageId)
        }
    }

    suspend fun openAutoMessage(autoMessageId: Int) {
        RequestRunner.request {
            apiDevice.openAutoMessageAsync(autoMessageId)
        }
    }

    suspend fun setAutoMessageReplied(autoMessageId: Int) {
        RequestRunner.request {
            apiDevice.setAutoMessageRepliedAsync(autoMessageId)
        }
    }

    suspend fun setManualMessageReplied(manualMessageId: Int) {
        RequestRunner.request {
            apiDevice.setManualMessageRepliedAsync(manualMessageId)
        }
    }

    suspend fun openManualMessage(manualMessageId: Int) {
        RequestRunner.request {
            apiDevice.openManualMessageAsync(manualMessageId)
        }
    }

    /**
     * Despite the name, this fetches the knowledge-base config through getConfig and discards the
     * result.
     */
    suspend fun syncKbCategories() {
        RequestRunner.request {
            kbApi.getConfig()
        }
    }

    suspend fun getKbCategories(): List<NKbCategory> {
        return RequestRunner.request {
            kbApi.getCategories()
        }.data
    }

    suspend fun getKbCategoryDetails(categoryId: Int): NKbCategory {
        return RequestRunner.request {
            kbApi.getCategoryDetails(categoryId)
        }.data
    }

    suspend fun getKbArticle(articleId: Int): NKbArticle {
        return RequestRunner.request {
            kbApi.getArticle(articleId)
        }.data
    }

    suspend fun getKbArticlePreview(articleId: Int): NArticlePreview {
        // This and rateKbArticle are the only calls here that pass a number to
        // RequestRunner.request; the preview is returned whole, without unwrapping data as
        // getKbArticle does.
        return RequestRunner.request(5) {
            kbApi.getArticlePreview(articleId)
        }
    }

    suspend fun searchKb(query: String): NKbSearchResponse {
        return RequestRunner.request {
            // The search text is sent in a map under the key searchQuery.
            kbApi.searchArticles(hashMapOf("searchQuery" to query))
        }
    }

    // A positive rateId updates the existing rating, otherwise a new one is created
    suspend fun rateKbArticle(articleId: Int, like: Int, rateId: Int): NRatingResponse {
        // For rateId 12, updateRating gets 12 both as its first argument and as the id field in
        // the body; for rateId 0 or -1, createRating gets only article and type.
        return RequestRunner.request(3) {
            if (rateId > 0) {
                kbApi.updateRating(
                    rateId,
                    hashMapOf(
                        "article" to articleId,
                        "type" to like,
                        "id" to rateId
                    )
                )
            } else {
                kbApi.createRating(
                    hashMapOf(
                        "article" to articleId,
                        "type" to like
                    )
                )
            }
        }
    }

    suspend fun uploadFile(
        formData: MultipartBody.Part
    ): NResponseUpload {
        // Called directly rather than through RequestRunner.request, so whatever that wrapper does
        // to responses is not applied to uploads.
        return apiDevice.uploadFileAsync(formData)
    }

}
