/*
 * Wraps the token payload under data, defaulting to an empty NAuthData, plus a nullable
 * customer_id.
 */
package com.synevik.library.repository.models.remote.auth

import com.google.gson.annotations.SerializedName

data class NAuthResponse(
    @SerializedName("data") val data: NAuthData = NAuthData(),
    @SerializedName("customer_id") val customerId: Int? = null
)
