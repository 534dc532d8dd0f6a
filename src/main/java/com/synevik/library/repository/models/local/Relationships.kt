/*
 * Gson model that links a device entry to its application under the key application.
 */
package com.synevik.library.repository.models.local

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Relationships {
    @SerializedName("application")
    @Expose
    private var application: Application? = null

}
