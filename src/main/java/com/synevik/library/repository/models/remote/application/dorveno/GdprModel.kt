/*
 * Chooses the online or offline enable flag by the organization's connection state, then also
 * requires a url.
 */
package com.synevik.library.repository.models.remote.application.dorveno

class GdprModel (
    val isEnabled: Boolean = true,
    val isEnabledOffline: Boolean = true,
    val url: String? = null
) {
    fun getEnabledState(isOrganizationOnline: Boolean): Boolean {
        val isEnabled = (isOrganizationOnline && isEnabled)
                || (!isOrganizationOnline && isEnabledOffline)
        // A null or blank url always yields false, even when the chosen flag is true.
        return isEnabled && !url.isNullOrBlank()
    }
}
