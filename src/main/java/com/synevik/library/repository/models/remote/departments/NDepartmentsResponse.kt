/*
 * Top-level departments payload, which wraps the online and offline lists under data.
 */
package com.synevik.library.repository.models.remote.departments

import com.google.gson.annotations.SerializedName

data class NDepartmentsResponse(
    @SerializedName("data") val data: NDepartmentsData = NDepartmentsData()
)
