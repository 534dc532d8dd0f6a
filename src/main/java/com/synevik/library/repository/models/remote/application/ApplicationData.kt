/*
 * Gson model for one application record: its type, id, nested AppAttributes settings and customer
 * authentication secret, each left null when the response lacks its key.
 */
package com.synevik.library.repository.models.remote.application

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ApplicationData {
    @SerializedName("type")
    @Expose
    var type: String? = null
    @SerializedName("id")
    @Expose
    var id: Int? = null
    @SerializedName("attributes")
    @Expose
    var attributes: AppAttributes? = null
    @SerializedName("customer_authentication_secret")
    @Expose
    var customerAuthenticationSecret: String? = null
}
