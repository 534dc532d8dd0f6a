/*
 * Wraps device data under the JSON "data" key.
 */
package com.synevik.library.repository.models.remote.customer

import com.google.gson.annotations.SerializedName

data class NDeviceOut(
    @SerializedName("data")
    val data: NDeviceData? = null
) {
    /**
     * Any null link along this chain yields null.
     */
    fun getUserId(): String? = data?.relationships?.customer?.data?.attributes?.userId
}
