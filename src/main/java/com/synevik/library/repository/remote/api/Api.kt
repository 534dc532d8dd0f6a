/*
 * Retrofit interface that declares the HTTP calls the library makes to the chat backend. It
 * extends ChatApi and overrides four of its methods, giving each one a route here. Paths are
 * relative, so Retrofit resolves each one against the base URL it was built with. Routes fall into
 * several groups: application and device setup, customer chats, broadcast chats and their
 * messages, broadcast tracking events, departments and file upload. Calls that return a model
 * throw on a non-2xx reply. Calls that return Response<Unit> hand back the status for the caller
 * to check.
 */
package com.synevik.library.repository.remote.api

import com.synevik.library.repository.models.remote.application.GetApplicationResponse
import com.synevik.library.repository.models.remote.chats.chat_list_item.NChatResponse
import com.synevik.library.repository.models.remote.chats.chat_list_item.NChatsResponse
import com.synevik.library.repository.models.remote.chats.unread.HUnreadChatsCount
import com.synevik.library.repository.models.remote.customer.NDeviceOut
import com.synevik.library.repository.models.remote.departments.NDepartmentsResponse
import com.synevik.library.repository.models.remote.device.new_api.NDeviceResponse
import com.synevik.library.repository.models.remote.messages.NMessagesResponse
import com.synevik.library.repository.models.remote.messages.NSentResponse
import com.synevik.library.repository.models.upload.NResponseUpload

import api.ChatApi

import chat.message.ConversationPayload
import chat.message.MessageBody
import chat.message.MessageDto

import okhttp3.MultipartBody
import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.QueryMap

/**
 * Makes generic types such as Map<String, Any> compile to Map<String, Object> without wildcards,
 * which Retrofit needs to accept the parameter types.
 */
@JvmSuppressWildcards
internal interface Api: ChatApi{

    @GET("api/v2/applications/{appId}")
    suspend fun getApplicationAsync(@Path("appId") appId: Int): GetApplicationResponse

    /**
     * Returns the raw body without conversion; the caller reads it and must close it.
     */
    @GET("time")
    suspend fun getSeverTimeAsync(): ResponseBody

    @GET("api/v2/ping")
    suspend fun pingOnlineAsync(): String

    @POST("api/v2/devices")
    suspend fun registerDeviceAsync(@Body data: NDeviceOut): NDeviceResponse

    @PATCH("api/v2/devices/{deviceId}")
    suspend fun updateUserAsync(@Path("deviceId")deviceId: Int, @Body data: NDeviceOut): NDeviceResponse

    /**
     * Response<Unit> keeps a non-2xx status from throwing; the caller must check isSuccessful.
     */
    @POST("api/v2/devices/{deviceId}/events")
    suspend fun customerEventAsync(@Path("deviceId")deviceId: Int, @Body jsonData: HashMap<String, Any>): Response<Unit>

    @GET("new-api/customer/unread-chats")
    suspend fun getUnreadChatsCountAsync(): HUnreadChatsCount

    @DELETE("new-api/customer/auth")
    suspend fun logoutAsync(): Response<Unit>

    /**
     * A single multipart part, so the part passed in must carry its own form field name and
     * content type.
     */
    @Multipart
    @POST("uploadcare")
    suspend fun uploadFileAsync(@Part filePart: MultipartBody.Part): NResponseUpload

    /**
     * The annotations on this override give the ChatApi method its route; callers holding only
     * ChatApi reach this endpoint.
     */
    @POST("new-api/customer/chat/{chatId}/messages")
    override suspend fun sendMessageAsync(@Path("chatId") chatId: Int, @Body message: MessageDto): NSentResponse

    @POST("new-api/customer/chat")
    override suspend fun createChatAsync(@Body chat: ConversationPayload): NChatResponse

    @POST("new-api/customer/broadcast-chat/{chatId}/reply")
    override suspend fun replyBroadcastChatAsync(@Path("chatId") chatId: Int, @Body chat: HashMap<String, Any>): NChatResponse

    /**
     * The only route here under new-api/agent; the body map is sent as JSON as given.
     */
    @PUT("new-api/agent/chat/{id}")
    suspend fun setChatStatusAsync(@Path("id") id: Int, @Body body: Map<String, Any>): NChatResponse

    /**
     * Each map entry becomes one query parameter, with its value sent as its string form; an empty
     * map sends none.
     */
    @GET("new-api/customer/chat")
    suspend fun searchChatsAsync(@QueryMap params: Map<String, Any>): NChatsResponse

    @GET("new-api/customer/chat/{id}")
    suspend fun getChatAsync(@Path("id") id: Int): NChatResponse

    @GET("new-api/customer/broadcast-chat/{id}")
    suspend fun getBroadcastChatAsync(@Path("id") id: Int): NChatResponse

    /**
     * Paging or filter options go in params; the broadcast version below takes the same shape of
     * query.
     */
    @GET("new-api/customer/chat/{id}/messages")
    suspend fun getChatMessagesAsync(@Path("id") id: Int, @QueryMap params: Map<String, Any>): NMessagesResponse

    @GET("new-api/customer/broadcast-chat/{id}/messages")
    suspend fun getBroadcastChatMessagesAsync(@Path("id") id: Int, @QueryMap params: Map<String, Any>): NMessagesResponse

    @PUT("new-api/customer/chat/{chatId}")
    suspend fun updateChatAsync(@Path("chatId") chatId: Int, @Body params: Map<String, Any>): Response<Unit>

    /**
     * Marks the chat read on the server; there is no body, so success shows only in the status.
     */
    @PUT("new-api/customer/chat/{chatId}/read")
    suspend fun readChatAsync(@Path("chatId") chatId: Int): Response<Unit>

    @PUT("new-api/customer/broadcast-chat/{chatId}/read")
    suspend fun readBroadcastChatAsync(@Path("chatId") chatId: Int): Response<Unit>

    /**
     * Manual-message tracking calls use the v3 routes, while the matching auto-message calls use
     * v2; each pair takes the same broadcastId.
     */
    @POST("api/v3/manual-messages/clicked/{broadcastId}")
    suspend fun setManualMessageClickedAsync(@Path("broadcastId") broadcastId: Int): Response<Unit>

    @POST("api/v2/auto-messages/clicked/{broadcastId}")
    suspend fun setAutoMessageClickedAsync(@Path("broadcastId") broadcastId: Int): Response<Unit>

    @POST("api/v3/manual-messages/replied/{broadcastId}")
    suspend fun setManualMessageRepliedAsync(@Path("broadcastId") broadcastId: Int): Response<Unit>

    @POST("api/v2/auto-messages/replied/{broadcastId}")
    suspend fun setAutoMessageRepliedAsync(@Path("broadcastId") broadcastId: Int): Response<Unit>

    @POST("api/v3/manual-messages/opened/{broadcastId}")
    suspend fun openManualMessageAsync(@Path("broadcastId") broadcastId: Int): Response<Unit>

    @POST("api/v2/auto-messages/opened/{broadcastId}")
    suspend fun openAutoMessageAsync(@Path("broadcastId") broadcastId: Int): Response<Unit>

    /**
     * The argument named broadcastId fills the {appId} segment.
     */
    @GET("new-api/application/{appId}/departments")
    suspend fun loadDepartments(@Path("appId") broadcastId: Int): NDepartmentsResponse

    /**
     * Both path segments must be filled: chatId picks the chat and messageId the message to
     * replace with the body.
     */
    @PUT("new-api/customer/chat/{chatId}/messages/{messageId}")
    override suspend fun updateMessageAsync(@Path("chatId")chatId: Int, @Path("messageId") messageId: Int, @Body message: MessageBody): NSentResponse
}
