/*
 * Wraps an application id in a relationship shape; type is filled in unless it is given.
 */
package com.synevik.library.repository.models.remote.customer

import com.google.gson.annotations.SerializedName

/**
 * The device's application relationship: {"data":{"type":"application","id":<applicationId>}}.
 */
data class NDeviceApplication(
    @SerializedName("data")
    val data: Data
) {
    /**
     * NDeviceApplication(7) gives {"data":{"type":"application","id":7}}.
     */
    constructor(applicationId: Int) : this(Data(id = applicationId))

    data class Data(
        @SerializedName("type")
        val type: String = "application",
        @SerializedName("id")
        val id: Int
    )
}
