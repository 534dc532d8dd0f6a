/*
 * Top-level Gson response: a Data object plus an included list whose elements stay untyped.
 */
package com.synevik.library.repository.models.remote.organization

import com.google.gson.annotations.SerializedName

data class NOrganizationSettingsResponse(
    @SerializedName("data")
    val data: Data = Data(),
    @SerializedName("included")
    val included: List<Any?> = listOf()
)
