/*
 * Gson model for a socket event that reports changes to a user's state, keyed by id.
 */
package com.synevik.library.repository.models.socket.new_api.onliner

import com.google.gson.annotations.SerializedName

data class SUserChanged(

        @SerializedName("id")
        val id: Int = 0,

        @SerializedName("online")
        val online: Boolean? = null,

        @SerializedName("blocked")
        val isBlocked: Boolean? = null,

        @SerializedName("unsubscribed")
        val isUnsubscribed: Boolean? = null
){

    /**
     * Treats an absent online flag as offline, so callers never handle null here.
     */
    fun isOnline() = online ?: false

}
