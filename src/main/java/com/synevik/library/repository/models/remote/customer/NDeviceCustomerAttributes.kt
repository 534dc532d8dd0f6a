/*
 * Gson model of a customer's contact details, user id and custom data under snake_case keys, with
 * every field mutable and nullable.
 */
package com.synevik.library.repository.models.remote.customer

import com.google.gson.annotations.SerializedName
import com.synevik.library.core.models.user.HCUser

data class NDeviceCustomerAttributes(
    @SerializedName("phone")
    var phone: String? = null,

    @SerializedName("email")
    var email: String? = null,

    @SerializedName("name")
    var name: String? = null,

    @SerializedName("company")
    var company: String? = null,

    @SerializedName("user_id")
    var userId: String? = null,

    @SerializedName("custom_data")
    var customData: Map<String, Any>? = null,
) {

    /**
     * Calls the primary constructor with all-null defaults, then overwrites each field from the
     * HCUser in the body.
     */
    constructor(user: HCUser) : this() {
        phone = user.phone
        email = user.email
        name = user.name
        company = user.company
        userId = user.userId
        customData = user.customData
    }
}
