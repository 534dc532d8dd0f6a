/*
 * Holds one chat list item that Gson fills from the JSON keys named in each SerializedName
 * annotation. Every constructor parameter has a default, so keys missing from the payload keep
 * those defaults. Two derived flags classify the chat from its type and department. Customer
 * attribute objects can be attached after parsing.
 */
package com.synevik.library.repository.models.remote.chats.chat_list_item

import com.google.gson.annotations.SerializedName
import com.synevik.library.repository.models.remote.customer.NCustomerDefaultAttributes
import com.synevik.library.repository.models.remote.customer.NCustomerExtraAttributes
import com.synevik.library.repository.models.remote.messages.NMessage
import com.synevik.library.repository.models.time.TimeData

data class NChatData(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("broadcastChat") val broadcastChatId: Int? = null,
    @SerializedName("heardFrom") val heardFrom: TimeData? = null,
    @SerializedName("dateToSort") val dateToSort: TimeData? = null,
    @SerializedName("status") val status: Int = 0,
    @SerializedName("applicationId") val applicationId: Int? = null,
    @SerializedName("createdAt") val createdAt: TimeData = TimeData(),
    @SerializedName("lastMessageAt") val lastMessageAt: TimeData? = null,
    @SerializedName("lastMessage") val lastMessage: NMessage? = null,
    @SerializedName("customer") val customer: NCustomer = NCustomer(),
    @SerializedName("agent") val agent: Int? = null,
    @SerializedName("lastCommunicatedAgentId") val lastCommunicatedAgentId: Int? = null,
    @SerializedName("communicatedAgents") val communicatedAgents: List<Int>? = null,
    @SerializedName("closedBy") val closedBy: String? = null,
    @SerializedName("lastCustomerSubject") val lastCustomerSubject: Any? = Any(),
    @SerializedName("notes") val notes: Any? = Any(),
    @SerializedName("closedAt") val closedAt: TimeData? = null,
    @SerializedName("unreadMessagesCount") val unreadMessagesCount: Int? = null,
    @SerializedName("type") val type: String? = null,
    @SerializedName("rating") val rating: Int? = null,
    @SerializedName("department") val department: Int? = null,
) {

    /**
     * Declared outside the constructor, so equals, hashCode, copy and toString ignore them; they
     * stay null until set.
     */
    var attributesDefault: NCustomerDefaultAttributes? = null
    var attributesExtra: NCustomerExtraAttributes? = null

    /**
     * Exact string match; a null or differently cased type yields false, whatever broadcastChatId
     * holds.
     */
    val isBroadcastChat: Boolean
        get() = type == "broadcastChat"

    /**
     * Any non-null department counts, including 0.
     */
    val isDepartmentChat: Boolean
        get() = department != null
}
