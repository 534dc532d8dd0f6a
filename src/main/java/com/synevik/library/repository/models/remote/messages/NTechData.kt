/*
 * Holds the detail fields of a message as Gson maps them from JSON. Each property names its JSON
 * key explicitly through SerializedName.
 */
package com.synevik.library.repository.models.remote.messages

import com.google.gson.annotations.SerializedName
import com.synevik.library.repository.models.time.TimeData

/**
 * Every constructor property except snoozedUntil is nullable and defaults to null; snoozedUntil
 * defaults to a new TimeData instead.
 */
data class NTechData(
    @SerializedName("agentName")
    val agentName: String? = null,
    @SerializedName("by")
    val by: String? = null,
    @SerializedName("agentId")
    val agentId: Int? = null,
    @SerializedName("departmentName")
    val departmentName: String? = null,
    @SerializedName("departmentId")
    val departmentId: Int? = null,
    @SerializedName("agent")
    val agent: String? = null,
    @SerializedName("rating")
    val rating: Int? = null,
    @SerializedName("interval")
    val interval: Int? = null,
    @SerializedName("unit")
    val unit: String? = null,
    @SerializedName("time_to_close")
    val timeToClose: String? = null,
    @SerializedName("snoozedUntil")
    val snoozedUntil: TimeData = TimeData(),
    @SerializedName("status")
    val status: Int? = null
) {

    /**
     * Declared in the body, so the data class's copy, equals, hashCode and toString leave it out;
     * without SerializedName, Gson keys it by its field name.
     */
    var targetAgentName: String? = null

}
