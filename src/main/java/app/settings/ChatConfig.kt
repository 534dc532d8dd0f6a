/*
 * Holds chat feature flags and view-type settings that Gson reads from JSON keys of the same
 * names. Every parameter has a default, so Kotlin generates a no-argument constructor that Gson
 * can use, and keys missing from the JSON keep these defaults.
 */
package app.settings

import com.google.gson.annotations.SerializedName

class ChatConfig(

    @SerializedName("allowErrorLogging")
    val allowErrorLogging: Boolean = false,

    @SerializedName("allowBranding")
    val allowBranding: Boolean? = null,

    @SerializedName("allowNetworkLogging")
    val allowNetworkLogging: Boolean = false,

    @SerializedName("allowPing")
    val allowPing: Boolean = true,

    @SerializedName("allAgentsOnline")
    val allAgentsOnline: Boolean = false,

    @SerializedName("messageTypeLogEnabled")
    val messageTypeLogEnabled: Boolean = false,

    @SerializedName("chatViewType")
    val chatViewType: Int = -1,

    @SerializedName("defaultViewType")
    val defaultViewType: Int = -1
)
