/*
 * Gson model for an agents response: agent entries under data, plus a meta block.
 */
package com.synevik.library.repository.models.remote.application

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Agents {
    /**
     * Gson turns each string key of the data object into an Int, and the field stays null when
     * data is missing.
     */
    @SerializedName("data")
    @Expose
    var agentsData: Map<Int, NApplicationAgent>? = null
    @SerializedName("meta")
    @Expose
    var meta: Meta? = null
}
