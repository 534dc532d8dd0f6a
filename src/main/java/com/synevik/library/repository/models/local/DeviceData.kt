/*
 * Gson model of a device entry with its type, attribute block and relationships. Of these, only
 * attributes is public.
 */
package com.synevik.library.repository.models.local

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DeviceData {
    @SerializedName("type")
    @Expose
    private var type: String? = null

    @SerializedName("attributes")
    @Expose
    var attributes: Attributes? = null

    @SerializedName("relationships")
    @Expose
    private var relationships: Relationships? = null
}
