/*
 * Backs AdvancedSettingsRepository with the given preferences and Gson, and declares no members.
 */
package storage

import android.content.SharedPreferences
import com.google.gson.Gson

class CacheStoreImpl(private val prefs: SharedPreferences, private val gson: Gson) : AdvancedSettingsRepository
