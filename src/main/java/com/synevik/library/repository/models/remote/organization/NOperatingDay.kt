/*
 * Gson model of one operating day: an enable flag plus from and to kept as raw strings.
 */
package com.synevik.library.repository.models.remote.organization

import com.google.gson.annotations.SerializedName

data class NOperatingDay(
    @SerializedName("is_enabled")
    val isEnabled: Boolean = false,
    @SerializedName("from")
    val from: String = "",
    @SerializedName("to")
    val to: String = ""
)
