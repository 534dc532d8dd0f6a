/*
 * Describes a customer as Gson reads it from a chat list item's JSON, with contact, location and
 * status fields plus a nested links object. The only mutable state is the color property, which
 * sits outside the constructor.
 */
package com.synevik.library.repository.models.remote.chats.chat_list_item

import com.google.gson.annotations.SerializedName
import com.synevik.library.repository.models.time.TimeData

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor, and fields
 * missing from the JSON keep these defaults, such as id -1. Each Any-typed field takes whatever
 * JSON shape arrives, or else holds a non-null placeholder object.
 */
data class NCustomer(
    @SerializedName("id") val id: Int = -1,
    @SerializedName("name") val name: String? = null,

    @SerializedName("telegramUsername") val telegramUsername: String? = null,
    @SerializedName("telegramBotUsername") val telegramBotUsername: String? = null,

    @SerializedName("deviceId") val deviceId: Int = 0,
    @SerializedName("lastOpenedChatId") val lastOpenedChatId: Int? = null,
    @SerializedName("generatedName") val generatedName: String? = null,

    @SerializedName("email") val email: String = "",
    @SerializedName("userId") val userId: Any? = Any(),
    @SerializedName("company") val company: Any? = Any(),
    @SerializedName("phone") val phone: Any? = Any(),
    @SerializedName("securityHash") val securityHash: Any? = Any(),
    @SerializedName("firstSeen") val firstSeen: TimeData? = null,
    @SerializedName("createdWith") val createdWith: String = "",
    @SerializedName("hostname") val hostname: Any? = Any(),
    @SerializedName("country") val country: String? = null,
    @SerializedName("countryCode") val countryCode: String? = null,
    @SerializedName("region") val region: String = "",
    @SerializedName("regionCode") val regionCode: String = "",
    @SerializedName("city") val city: String? = null,
    @SerializedName("locale") val locale: String = "",
    @SerializedName("lastSeen") val lastSeen: Any? = Any(),
    @SerializedName("firstLaunch") val firstLaunch: Any? = Any(),
    @SerializedName("blocked") val isBlocked: Boolean = false,
    @SerializedName("unsubscribed") val isUnsubscribed: Boolean = false,
    @SerializedName("online") val online: Boolean? = null,
    @SerializedName("hasChats") val hasChats: Boolean? = null,


    @SerializedName("links") val links: NCustomerLinks = NCustomerLinks()
) {
    // Because it is declared in the body, equals, hashCode, copy and toString all ignore it.
    @SerializedName("color")
    var color: String? = null
        set(value) {
            // Null assignments from Kotlin code are dropped, so once a color is set it can't be
            // cleared this way. Gson writes the field by reflection and skips this check.
            if(value != null) field = value
        }
}
