/*
 * Holds a push notification's data as a parcelable, Gson-mapped model, built either by
 * deserialization or from a Firebase RemoteMessage data map. The type decides whether a push
 * counts as a message or a deeplink, and the deeplink URL is exposed only for deeplink pushes.
 */
package com.synevik.library.repository.models.push

import android.os.Parcelable
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.annotations.SerializedName
import emoji.EmojiManager
import synevik.image.buildUrl
import kotlinx.parcelize.Parcelize

@Parcelize
internal data class HCPushDataModel(
    @SerializedName("app")
    val app: String = "",

    @SerializedName("type")
    val type: String = "",

    @SerializedName("color")
    val color: String = "#ffea6069",

    @SerializedName("authorName")
    val authorName: String = "",

    @SerializedName("avatar")
    val avatar: String? = null,

    @SerializedName("text")
    val text: String? = null,

    @SerializedName("chatId")
    val chatId: Int = 0,

    @SerializedName("isNewChat")
    val isNewChat: Boolean = false,

    @SerializedName("isBroadcast")
    val isBroadcast: Boolean = false,

    @SerializedName("sender")
    val from: String = "",

    @SerializedName("fileType")
    val fileType: String? = null,

    @SerializedName("organization")
    val organization: String? = null,

    @SerializedName("badge")
    val badge: Int = 0,

    @SerializedName("deeplink")
    private val deeplink: String? = null

) : Parcelable {

    /**
     * Defaults here differ from the primary constructor: a missing chatId becomes -1 rather than
     * 0, and a missing badge becomes 1 rather than 0. A chatId or badge that is not an integer
     * also falls back, because toIntOrNull returns null.
     */
    constructor(message: RemoteMessage) : this(
        app = message.data["app"] ?: "agent",
        type = message.data["type"] ?: "message",
        color = message.data["color"] ?: "#ffea6069",
        authorName = message.data["authorName"] ?: "Agent",
        avatar = message.data["avatar"]?.let { buildUrl(0, it) },
        text = EmojiManager.replaceShortcodes(message.data["text"]),
        chatId = message.data["chatId"]?.toIntOrNull() ?: -1,
        isNewChat = message.data["isNewChat"]?.toBoolean() ?: false,
        isBroadcast = message.data["isBroadcast"]?.toBoolean() ?: false,
        from = message.data["sender"] ?: "agent",
        fileType = message.data["fileType"],
        organization = message.data["organization"],
        badge = message.data["badge"]?.toIntOrNull() ?: 1,
        deeplink = message.data["deeplink"]
    )

    fun isMessage(): Boolean {
        return type == "message"
    }

    fun isDeeplink(): Boolean {
        return type == "deeplink"
    }

    fun getDeeplinkUrl(): String? {
        return if (isDeeplink()) deeplink else null
    }

}
