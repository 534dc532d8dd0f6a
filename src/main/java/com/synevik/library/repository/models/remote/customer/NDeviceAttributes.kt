/*
 * Gson model of a device's attributes under snake_case JSON keys, where every field is nullable
 * and defaults to null.
 */
package com.synevik.library.repository.models.remote.customer

import android.os.Build
import com.google.gson.annotations.SerializedName
import com.synevik.library.repository.models.local.Device

data class NDeviceAttributes(
    @SerializedName("sessions")
    val sessions: Int? = null,

    @SerializedName("app_version")
    val appVersion: String? = null,

    @SerializedName("device_id")
    val deviceId: String? = null,

    @SerializedName("device_manufacturer")
    val deviceManufacturer: String? = null,

    @SerializedName("id")
    val id: Int? = null,

    @SerializedName("sdk_version")
    val sdkVersion: String? = null,

    @SerializedName("locale")
    val locale: String? = null,

    @SerializedName("device_name")
    val deviceName: String? = null,

    @SerializedName("device_model")
    val deviceModel: String? = null,

    @SerializedName("os_version")
    val osVersion: String? = null,

    @SerializedName("timezone")
    val timezone: String? = null
) {

    /**
     * Builds the payload from a possibly null local Device. If the device, its data or its
     * attributes are null, every copied field becomes null, but deviceName still comes from
     * Build.MODEL and never from the stored device. The stored attributes' id fills deviceId. The
     * deviceId parameter fills id only when it is positive, so 7 gives 7, while 0 or -1 give null.
     */
    constructor(
        device: Device?,
        deviceId: Int,
    ) : this(
        sessions = device?.data?.attributes?.sessions,
        appVersion = device?.data?.attributes?.appVersion,
        deviceId = device?.data?.attributes?.id,
        deviceManufacturer = device?.data?.attributes?.deviceManufacturer,
        id = if (deviceId > 0) deviceId else null,
        sdkVersion = device?.data?.attributes?.sdkVersion,
        locale = device?.data?.attributes?.locale,
        deviceName = Build.MODEL,
        deviceModel = device?.data?.attributes?.deviceModel,
        osVersion = device?.data?.attributes?.osVersion,
        timezone = device?.data?.attributes?.timezone,
    )
}
