/*
 * Device record: type, numeric id and attributes, which default to an empty attributes object.
 */
package com.synevik.library.repository.models.remote.device.new_api

import com.google.gson.annotations.SerializedName

data class NDeviceData(
    @SerializedName("type") val type: String = "",
    @SerializedName("id") val id: Int = 0,
    @SerializedName("attributes") val attributes: NDeviceAttributes = NDeviceAttributes()
)
