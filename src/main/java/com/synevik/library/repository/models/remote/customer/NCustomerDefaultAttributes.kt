package com.synevik.library.repository.models.remote.customer

import com.google.gson.annotations.SerializedName

/**
 * Flat keys as in NCustomerExtraAttributes; a missing key gives no tags.
 */
data class NCustomerDefaultAttributes(
    @SerializedName("customer.tagsData")
    val customerTagsData: List<NTag> = emptyList()
)
