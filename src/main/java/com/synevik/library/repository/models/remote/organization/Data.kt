/*
 * Maps one JSON resource entry of type, id, attributes and links; strings default to empty and
 * nested objects to default instances.
 */
package com.synevik.library.repository.models.remote.organization

import com.google.gson.annotations.SerializedName

data class Data(
    @SerializedName("type")
    val type: String = "",
    @SerializedName("id")
    val id: String = "",
    @SerializedName("attributes")
    val attributes: Attributes = Attributes(),
    @SerializedName("links")
    val links: NLinks = NLinks()
)
