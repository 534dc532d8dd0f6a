/*
 * Splits departments into online and offline lists, each empty by default when not supplied.
 */
package com.synevik.library.repository.models.remote.departments

import com.google.gson.annotations.SerializedName

data class NDepartmentsData(
    @SerializedName("online") val online: List<NDepartment> = emptyList(),
    @SerializedName("offline") val offline: List<NDepartment> = emptyList()
)
