/*
 * Holds the messages under "data"; an absent key gives an empty list.
 */
package com.synevik.library.repository.models.remote.messages

import com.google.gson.annotations.SerializedName

data class NMessagesResponse(

    @SerializedName("data")
    val data: List<NMessage> = emptyList()

)
