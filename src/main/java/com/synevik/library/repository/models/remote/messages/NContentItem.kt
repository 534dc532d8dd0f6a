package com.synevik.library.repository.models.remote.messages

import com.google.gson.annotations.SerializedName

/**
 * Model of message html content item
 */
data class NContentItem(

    /**
     * Inner text of element
     */
    @SerializedName("text")
    val text: String? = null,

    /**
     * Id of item
     */
    @SerializedName("id")
    val id: Int? = null,

    /**
     * Kind of item
     */
    @SerializedName("kind")
    val kind: String? = null,

    /**
     * Type of content item element
     */
    @SerializedName("type")
    val type: String? = null,

    /**
     * href link
     */
    @SerializedName("href")
    val href: String? = null,

    /**
     * Source link
     */
    @SerializedName("src")
    val src: String? = null,

    /**
     * code of text
     */
    @SerializedName("code")
    val code: String? = null,

    /**
     * Field to determine if element is inline
     */
    @SerializedName("inline")
    val inline: Boolean? = null,

    /**
     * Format of item
     */
    @SerializedName("format")
    val format: String? = null,

    /**
     * Models of inner elements for current item
     */
    @SerializedName("children")
    val children: List<NContentItem>? = null
)
