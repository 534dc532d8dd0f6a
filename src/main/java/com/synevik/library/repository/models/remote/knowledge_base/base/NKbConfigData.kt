/*
 * Holds a knowledge base's configuration as read from JSON, with each property bound to its JSON
 * key through Gson's @SerializedName, so Kotlin property names can be changed without changing the
 * wire format.
 */
package com.synevik.library.repository.models.remote.knowledge_base.base

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor; Gson uses it,
 * and keys missing from the JSON keep these defaults (0, "", false or null). Properties typed Any?
 * take Gson's generic form of whatever JSON arrives: a String, a Double for any number, a List or
 * a Map. Callers must check the runtime type before using them.
 */
data class NKbConfigData(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("brandingLink")
    val brandingLink: String = "",
    @SerializedName("application")
    val application: Int = 0,
    @SerializedName("customCss")
    val customCss: Any? = null,
    @SerializedName("customJs")
    val customJs: String = "",
    @SerializedName("description")
    val description: Any? = null,
    @SerializedName("domain")
    val domain: String = "",
    @SerializedName("favicon")
    val favicon: String = "",
    @SerializedName("googleAnalyticsId")
    val googleAnalyticsId: String = "",
    @SerializedName("headerImage")
    val headerImage: Any? = null,
    @SerializedName("headerText")
    val headerText: String = "",
    @SerializedName("locale")
    val locale: String = "",
    @SerializedName("logo")
    val logo: String = "",
    @SerializedName("metaDescription")
    val metaDescription: String = "",
    @SerializedName("metaKeywords")
    val metaKeywords: String = "",
    @SerializedName("ogDescription")
    val ogDescription: String = "",
    @SerializedName("ogId")
    val ogId: Any? = null,
    @SerializedName("ogImage")
    val ogImage: Any? = null,
    @SerializedName("ogTitle")
    val ogTitle: String = "",
    @SerializedName("organization")
    val organization: Int = 0,
    @SerializedName("seoVisible")
    val seoVisible: Boolean = false,
    @SerializedName("socialFacebook")
    val socialFacebook: String = "",
    @SerializedName("socialLinkedin")
    val socialLinkedin: String = "",
    @SerializedName("socialTwitter")
    val socialTwitter: String = "",
    @SerializedName("themeColor")
    val themeColor: String = "",
    @SerializedName("title")
    val title: String = "",
    @SerializedName("unbranding")
    val unbranding: Boolean = false,
    @SerializedName("cname")
    val cname: String = ""
)
