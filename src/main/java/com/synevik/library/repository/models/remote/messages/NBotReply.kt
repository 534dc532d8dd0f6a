/*
 * Models a bot reply holding one nullable state string, read by Gson.
 */
package com.synevik.library.repository.models.remote.messages

import com.google.gson.annotations.SerializedName

/**
 * Open so other reply models can extend it.
 */
open class NBotReply(
    @SerializedName("state")
    val state: String? = null
)
