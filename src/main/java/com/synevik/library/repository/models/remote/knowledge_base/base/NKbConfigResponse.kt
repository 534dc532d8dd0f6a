/*
 * Config body; data stays null when the key is missing.
 */
package com.synevik.library.repository.models.remote.knowledge_base.base

import com.google.gson.annotations.SerializedName

data class NKbConfigResponse(
    @SerializedName("data") val data: NKbConfigData? = null
)
