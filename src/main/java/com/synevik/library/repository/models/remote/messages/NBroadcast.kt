package com.synevik.library.repository.models.remote.messages

import com.google.gson.annotations.SerializedName

/**
 * Model of broadcast attached to message
 */
data class NBroadcast(

    /**
     * Broadcast id
     */
    @SerializedName("id")
    val id: Int = 0,

    /**
     * Broadcast type (1 - chat, 2 - email, 3 - trigger)
     */
    @SerializedName("type")
    val type: Int = 0,

    /**
     * How broadcast was sent (1 - automatically, 2 - manually)
     */
    @SerializedName("sendingType")
    val sendingType: Int = 0,

    @SerializedName("chat")
    val broadcastChat: Int = 0
) {

    /**
     * Values for type and sendingType. These are plain ints, so an unknown value from JSON is kept
     * as-is, and a missing field stays 0, which matches no constant here.
     */
    companion object {

        /**
         * Messengers
         */
        const val TYPE_CHAT = 1

        /**
         * Emails
         */
        const val TYPE_EMAIL = 2

        /**
         * Triggers
         */
        const val TYPE_TRIGGER = 3

        /**
         * Automatic broadcasts
         */
        const val SENDING_AUTO = 1

        /**
         * Manual broadcasts
         */
        const val SENDING_MANUAL = 2
    }
}
