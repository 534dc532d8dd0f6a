/*
 * Gson model of one chat message from the server, plus three fields that are not mapped to JSON
 * keys. The predicate methods classify the message by comparing the `from` and `type` strings and
 * the numeric `type` and `sendingType` of the attached broadcast. Several predicates build on each
 * other, so the manual and auto broadcast checks also require an agent sender.
 */
package com.synevik.library.repository.models.remote.messages

import com.google.gson.annotations.SerializedName
import com.synevik.library.repository.models.time.TimeData

open class NMessage(

    @SerializedName("id")
    val id: Int = 0,

    @SerializedName("broadcastId")
    val broadcastId: Int? = null,

    @SerializedName("cid")
    var cid: String? = null,

    @SerializedName("subject")
    val subject: String? = null,

    @SerializedName("agent")
    val agent: Int? = null,

    @SerializedName("read")
    val read: Boolean = false,

    @SerializedName("createdAt")
    val createdAt: TimeData = TimeData(),

    @SerializedName("updatedAt")
    val updatedAt: TimeData? = null,

    @SerializedName("notifyByEmail")
    val notifyByEmail: Boolean = false,

    @SerializedName("edited")
    val edited: Boolean = false,

    @SerializedName("customerNotified")
    val customerNotified: Boolean = false,

    @SerializedName("isResendIfUnseenDisabled")
    private val isResendIfUnseenDisabled: String? = null,

    @SerializedName("chat")
    val chat: Int = 0,

    @SerializedName("optionSelectionReply")
    val botReply: NBotReply? = null,

    @SerializedName("broadcastChat")
    val broadcastChat: Int = 0,

    @SerializedName("externalId")
    val externalId: String? = null,

    @SerializedName("accessibleByCustomers")
    val accessibleByCustomers: Boolean = true,

    @SerializedName("type")
    val type: String? = null,

    @SerializedName("unreadMessagesCount")
    val unreadMessagesCount: Int = 0,

    @SerializedName("from")
    val from: String = "",

    @SerializedName("parameters")
    val parameters: NChatBotParameters? = null,

    @SerializedName("content")
    val content: List<NContentItem>? = null,

    @SerializedName("broadcast")
    var broadcast: NBroadcast? = null
) {

    // A blank or whitespace-only value reads back as null, so callers need to test only for null.
    // Gson writes the backing field directly, so the stored raw string is unchanged. Unlike the
    // three text fields below, this property can also be set from outside the class.
    @SerializedName("markdownText")
    var markdownText: String? = null
        get() = field?.let { if (it.isBlank()) null else it }

    // Uses the same blank-to-null getter, but the private setter means outside code cannot assign
    // it.
    @SerializedName("text")
    var text: String? = null
        get() = field?.let { if (it.isBlank()) null else it }
        private set

    @SerializedName("htmlText")
    var htmlText: String? = null
        get() = field?.let { if (it.isBlank()) null else it }
        private set

    @SerializedName("emailText")
    var emailText: String? = null
        get() = field?.let { if (it.isBlank()) null else it }
        private set

    var techDataInfo: NTechData? = null

    // isKnowledgeBaseMessage is true only when this is non-null and the type is "knowledgeBase".
    var attachmentsData: NMessageAttachment? = null

    var files: List<NFile>? = null

    // Returns the raw string read from JSON, or null when the key was absent.
    fun isResendIfUnseenDisabled(): String? = isResendIfUnseenDisabled

    fun isMessageFromAgent(): Boolean = from == "agent"

    fun isMessageFromCustomer(): Boolean = from == "customer"

    fun isKnowledgeBaseMessage(): Boolean = type == "knowledgeBase" && attachmentsData != null

    fun isSimpleMessage(): Boolean = type == "message"

    fun isEmailMessage(): Boolean = type == "email"

    fun isPrivateMessage(): Boolean = type == "private"

    fun isTechMessage(): Boolean = type == "tech"

    // For example, from "agent", type "message" and customerNotified true gives true. Changing any
    // one of these gives false.
    fun isResentIfUnseen(): Boolean = isMessageFromAgent() && isSimpleMessage() && customerNotified

    // Depends only on whether a broadcast is attached, so a customer message carrying a broadcast
    // is still false.
    fun isBroadcastMessage() = isMessageFromAgent() && broadcast != null

    // A null broadcast makes `?.` yield null, and null == 2 is false.
    fun isBroadcastManualMessage() = isBroadcastMessage() && broadcast?.sendingType == 2

    fun isBroadcastAutoMessage() = isBroadcastMessage() && broadcast?.sendingType == 1

    // These three check only the broadcast's type and not the sender, and each is false when
    // broadcast is null.
    fun isBroadcastEmailMessage() = broadcast?.type == 2

    fun isBroadcastChatMessage() = broadcast?.type == 1

    fun isTriggerMessage() = broadcast?.type == 3

    // Needs sendingType 1 and type 1, whereas the two manual checks below need sendingType 2.
    fun isTargetedAutoMessage() = isBroadcastAutoMessage() && isBroadcastChatMessage()

    fun isChatManualMessage() = isBroadcastManualMessage() && isBroadcastChatMessage()

    fun isEmailManualMessage() = isBroadcastManualMessage() && isBroadcastEmailMessage()

    fun isOptionSelection(): Boolean = type == "optionSelection"

}
