/*
 * Gson model of one setting: an attribute with visible and required flags and a phrase key;
 * missing keys keep these defaults.
 */
package com.synevik.library.repository.models.remote.application.dorveno

import com.google.gson.annotations.SerializedName

data class NDorveNoSettingItem(
    @SerializedName("attribute") val attribute: String = "",
    @SerializedName("visible") val visible: Boolean = false,
    @SerializedName("required") val required: Boolean = false,
    @SerializedName("phrase_key") val phraseKey: String = ""
)
