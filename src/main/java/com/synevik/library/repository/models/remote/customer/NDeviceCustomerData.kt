/*
 * Gson-mapped customer resource with optional attributes and a type whose constructor default is
 * "customer".
 */
package com.synevik.library.repository.models.remote.customer

import com.google.gson.annotations.SerializedName
import com.synevik.library.core.models.user.HCUser

data class NDeviceCustomerData(
    @SerializedName("attributes")
    var attributes: NDeviceCustomerAttributes? = null,
    @SerializedName("type")
    val type: String = "customer"
) {
    /**
     * Wraps the user in new attributes; the type keeps its default.
     */
    constructor(user: HCUser) : this(
        attributes = NDeviceCustomerAttributes(
            user = user
        )
    )
}
