/*
 * Holds an is_enabled flag and the list of setting items; missing keys give false and an empty
 * list.
 */
package com.synevik.library.repository.models.remote.application.dorveno

import com.google.gson.annotations.SerializedName

data class NDorveNoSettings(
    @SerializedName("is_enabled") val isEnabled: Boolean = false,
    @SerializedName("settings") val settings: List<NDorveNoSettingItem> = emptyList()
)
