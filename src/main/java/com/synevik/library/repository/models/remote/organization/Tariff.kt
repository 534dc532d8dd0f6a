/*
 * Describes one tariff as a type string, an integer id and a nested AttributesX, which Gson fills
 * from matching JSON keys.
 */
package com.synevik.library.repository.models.remote.organization

import com.google.gson.annotations.SerializedName

data class Tariff(

    @SerializedName("type")
    val type: String = "",

    @SerializedName("id")
    val id: Int = 0,

    @SerializedName("attributes")
    val attributes: AttributesX = AttributesX()
)
