package com.synevik.library.repository.models.local

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Gson model that wraps one DeviceData object under the JSON key data.
 */
class Device {
    @SerializedName("data")
    @Expose
    var data: DeviceData? = null
}
