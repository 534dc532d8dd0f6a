/*
 * Keeps the SecureStore settings in one SharedPreferences file: the three flags as booleans and
 * the two objects as Gson JSON strings, each under its own key. Each setter writes through the
 * core-ktx edit block, which applies the change without committing synchronously. clear empties
 * the whole file, so every later read falls back to its default or null.
 */
package storage

import android.content.SharedPreferences
import androidx.core.content.edit
import com.google.gson.Gson
import com.synevik.library.core.options.HCOptions
import com.synevik.library.repository.models.remote.application.AppAttributes

class SecureStoreImpl(private val prefs: SharedPreferences, private val gson: Gson) : SecureStore {

    /**
     * With nothing stored, branding and attachments read true and the rating request reads false.
     */
    override var brandingEnabled: Boolean
        get() = prefs.getBoolean("branding_enabled", true)
        set(value) = prefs.edit { putBoolean("branding_enabled", value) }

    override var attachmentsEnabled: Boolean
        get() = prefs.getBoolean("attachments_enabled", true)
        set(value) = prefs.edit { putBoolean("attachments_enabled", value) }

    override var ratingRequestEnabled: Boolean
        get() = prefs.getBoolean("rating_request_enabled", false)
        set(value) = prefs.edit { putBoolean("rating_request_enabled", value) }

    override var appAttributes: AppAttributes?
        get() = read("app_attributes", AppAttributes::class.java)
        set(value) = write("app_attributes", value)

    override var options: HCOptions?
        get() = read("options_data", HCOptions::class.java)
        set(value) = write("options_data", value)

    override fun clear() = prefs.edit { clear() }

    /**
     * An absent key gives null without calling Gson.
     */
    private fun <T> read(key: String, type: Class<T>): T? =
        prefs.getString(key, null)?.let { gson.fromJson(it, type) }

    // Null removes the key.
    private fun write(key: String, value: Any?) =
        prefs.edit { putString(key, value?.let { gson.toJson(it) }) }
}
