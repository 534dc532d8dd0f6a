/*
 * Keeps the domain under one "domain" key in the given SharedPreferences.
 */
package app.domain

import android.content.SharedPreferences

class SharedPrefsDomainStore(private val prefs: SharedPreferences) : DomainStore {
    override fun getDomain(): String? {
        return prefs.getString("domain", null)
    }

    override fun saveDomain(value: String?) {
        // apply writes in the background; a null value removes the key.
        prefs.edit().putString("domain", value).apply()
    }
}
