/*
 * Holds the Gson-mapped application response and derives chat feature flags and settings from the
 * nested attributes inside applicationData. Each getter reads through a chain of nullable links
 * and substitutes a fixed fallback when any link is null. Callers therefore always get non-null
 * values, even when the payload or its attributes are missing.
 */
package com.synevik.library.repository.models.remote.application

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.synevik.library.repository.models.remote.application.dorveno.GdprModel
import com.synevik.library.repository.models.remote.application.dorveno.NDorveNoSettings

class GetApplicationResponse {
    @SerializedName("data")
    @Expose
    var applicationData: ApplicationData? = null

    @SerializedName("included")
    @Expose
    var included: List<Any>? = null

    @SerializedName("agents")
    @Expose
    var agents: Agents? = null

    @SerializedName("is_mobile")
    @Expose
    var isMobile: Boolean? = null

    @SerializedName("is_team_online")
    @Expose
    var isTeamOnline: Boolean? = null

    @SerializedName("is_chat_visible")
    @Expose
    var isChatVisible: Boolean? = null

    @SerializedName("operating_hours")
    @Expose
    var operatingHours: Any? = null

    /**
     * The elvis return exits the whole function, so missing attributes or a missing flag give true
     * rather than a negated default.
     */
    fun isBrandingEnabled(): Boolean {
        return !(applicationData?.attributes?.brandingDisabled
            ?: return true)
    }

    fun isAttachmentsEnabled(): Boolean = applicationData?.attributes?.allowFileAttachment ?: true

    fun isRatingRequestEnabled(): Boolean = true

    fun isWaitingMessageEnabled(): Boolean = applicationData?.attributes?.isWaitingMessageEnabled ?: true

    /**
     * A missing disabled flag defaults to true and is then negated, so absent attributes yield
     * false here.
     */
    fun isEndChatEnabled(): Boolean = !(applicationData?.attributes?.isEndChatDisabled ?: true)

    /**
     * Picks the "online" or "offline" entry from the settings map; a missing map, missing key or
     * null entry falls back to a default-constructed NDorveNoSettings.
     */
    fun getCurrentDorveNoSettings(isOnline: Boolean): NDorveNoSettings {
        val dorveNoData = applicationData?.attributes?.dorveNoData ?: return NDorveNoSettings()
        return if (isOnline) {
            dorveNoData["online"] as NDorveNoSettings?
        } else {
            dorveNoData["offline"] as NDorveNoSettings?
        } ?: NDorveNoSettings()
    }

    fun getGdprModel(): GdprModel {
        val onlineEnabled = applicationData?.attributes?.gdprAcceptance ?: true
        val offlineEnabled = applicationData?.attributes?.gdprAcceptanceOffline ?: true
        val policyLink = applicationData?.attributes?.gdprPolicyLink

        return GdprModel(onlineEnabled, offlineEnabled, policyLink)
    }

    /**
     * Both tab values fall back to 1 when attributes are absent.
     */
    val chatType: Int
        get() = applicationData?.attributes?.tabsOption ?: 1

    val defaultChatTab: Int
        get() = applicationData?.attributes?.showDefault ?: 1
}
