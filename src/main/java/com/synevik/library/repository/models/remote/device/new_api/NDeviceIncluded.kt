/*
 * Included entry of a device response; its attributes parse as a nullable HCUser.
 */
package com.synevik.library.repository.models.remote.device.new_api

import com.google.gson.annotations.SerializedName
import com.synevik.library.core.models.user.HCUser

data class NDeviceIncluded(
    @SerializedName("id") val id: String = "",
    @SerializedName("type") val type: String = "",
    @SerializedName("attributes") val attributes: HCUser? = null
) {
    /**
     * Parses the string id: "42" gives 42, and a non-numeric or empty id gives -1.
     */
    val idInt: Int get() = id.toIntOrNull() ?: -1
}
