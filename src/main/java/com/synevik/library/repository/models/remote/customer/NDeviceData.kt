/*
 * Gson-mapped device resource with optional attributes and relationships, plus a type whose
 * constructor default is "devices".
 */
package com.synevik.library.repository.models.remote.customer

import com.google.gson.annotations.SerializedName

data class NDeviceData(
    @SerializedName("attributes")
    val attributes: NDeviceAttributes? = null,
    @SerializedName("relationships")
    val relationships: NDeviceRelationships? = null,
    @SerializedName("type")
    val type: String = "devices"
)
