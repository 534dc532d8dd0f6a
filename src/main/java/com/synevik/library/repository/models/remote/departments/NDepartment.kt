/*
 * Gson model of one department: its numeric id and its name.
 */
package com.synevik.library.repository.models.remote.departments

import com.google.gson.annotations.SerializedName

data class NDepartment(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("name") val name: String = ""
)
