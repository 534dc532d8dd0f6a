/*
 * Wraps customer attributes under a "data" key for Gson, and can build that wrapper from an
 * HCUser.
 */
package com.synevik.library.repository.models.remote.customer

import com.google.gson.annotations.SerializedName
import com.synevik.library.core.models.user.HCUser

data class NDeviceCustomer(
    @SerializedName("data")
    val data: NDeviceCustomerData? = null
) {

    constructor(data: HCUser) : this(
        data = NDeviceCustomerData(data)
    )
}
