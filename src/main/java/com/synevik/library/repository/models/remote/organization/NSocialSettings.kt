/*
 * Holds four social-link values that Gson reads from the JSON keys named in each annotation.
 */
package com.synevik.library.repository.models.remote.organization

import com.google.gson.annotations.SerializedName

/**
 * Each value is typed Any?, so callers must check its runtime type before use.
 */
data class NSocialSettings(

    @SerializedName("facebook")
    val facebook: Any? = Any(),

    @SerializedName("twitter")
    val twitter: Any? = Any(),

    @SerializedName("linkedin")
    val linkedin: Any? = Any(),

    @SerializedName("website")
    val website: Any? = Any()
)
