/*
 * Gson model of device attributes: identity, locale, session count, timezone, app and OS versions,
 * storage and memory figures, SDK version and network. SerializedName maps each field to a
 * snake_case JSON key, and @Expose marks it for a Gson configured to require that.
 */
package com.synevik.library.repository.models.local

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Attributes {
    /**
     * The Kotlin property id maps to the JSON key device_id.
     */
    @SerializedName("device_id")
    @Expose
    var id: String? = null

    @SerializedName("locale")
    @Expose
    var locale: String? = null

    /**
     * Stays 0 rather than null when the key is absent.
     */
    @SerializedName("sessions")
    @Expose
    var sessions: Int = 0

    @SerializedName("first_launch")
    @Expose
    private var firstLaunch: String? = null

    @SerializedName("last_seen")
    @Expose
    private var lastSeen: String? = null

    @SerializedName("timezone")
    @Expose
    var timezone: String? = null

    @SerializedName("app_version")
    @Expose
    var appVersion: String? = null

    @SerializedName("device_manufacturer")
    @Expose
    var deviceManufacturer: String? = null

    @SerializedName("device_model")
    @Expose
    var deviceModel: String? = null

    @SerializedName("os_version")
    @Expose
    var osVersion: String? = null

    @SerializedName("device_total_space")
    @Expose
    private var deviceTotalSpace: Long? = null

    @SerializedName("device_free_space")
    @Expose
    private var deviceFreeSpace: Long? = null

    @SerializedName("device_free_memory")
    @Expose
    var deviceFreeMemory: Long? = null

    @SerializedName("jailbroken")
    @Expose
    private var jailbroken: Boolean? = null

    @SerializedName("sdk_version")
    @Expose
    var sdkVersion: String? = null

    @SerializedName("network")
    @Expose
    var network: String? = null
}
