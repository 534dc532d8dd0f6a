/*
 * Wraps a resource's self link, defaulting to a new NSelf.
 */
package com.synevik.library.repository.models.remote.organization

import com.google.gson.annotations.SerializedName

data class NLinks(
    @SerializedName("self")
    val self: NSelf = NSelf()
)
