/*
 * Keeps tokens in SharedPreferences as Gson JSON, one entry per domain under a prefix-plus-domain
 * key, while a separate last-user entry records the domain of the most recent write. Reads never
 * take a domain: they first look up the last-user domain. Saving a token for another domain
 * therefore switches what getToken and getRefreshToken return.
 */
package auth

import android.content.SharedPreferences
import androidx.core.content.edit
import com.google.gson.Gson
import com.google.gson.stream.JsonReader
import com.synevik.library.repository.models.local.InitModel

internal class PrefsAuthStorage(
    private val sp: SharedPreferences,
    private val gson: Gson
) : AuthStorage {

    override fun getToken(): TokenInfo? =
        readToken(KEY_TOKEN_PREFIX)

    override fun saveToken(domain: String, token: TokenInfo) {
        writeToken(domain, KEY_TOKEN_PREFIX, token)
    }

    fun removeToken(domain: String) =
        removeValue(domain, KEY_TOKEN_PREFIX)

    override fun getRefreshToken(): TokenInfo? =
        readToken(KEY_REFRESH_TOKEN_PREFIX)

    override fun saveRefreshToken(domain: String?, token: TokenInfo) {
        // With no domain and no recorded last user, the refresh token is dropped without being
        // written.
        val d = domain ?: (lastUser ?: return)

        writeToken(d, KEY_REFRESH_TOKEN_PREFIX, token)
    }

    override fun saveRegistration(model: InitModel?) {
        sp.edit().putString(REGISTRATION_DATA, gson.toJson(model)).apply()
    }

    override fun getRegistration(): InitModel? = sp.getString(REGISTRATION_DATA, null)?.let {
        gson.fromJson(JsonReader(it.byteInputStream().bufferedReader()), InitModel::class.java)
    }

    override fun clearCurrentUser() {
        // Removes only the access token; the refresh token and the last-user entry stay, so
        // getRefreshToken still finds them.
        val domain = lastUser ?: return

        removeToken(domain)
    }

    override fun clearUser(domain: String?) {
        val d = domain ?: lastUser

        try {
            sp.edit()
                .remove(KEY_LAST_USER)
                .remove(USER_EMAIL)
                .remove(KEY_TOKEN_PREFIX + d)
                .remove(KEY_REFRESH_TOKEN_PREFIX + d)
                .apply()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private val lastUser: String? get() = sp.getString(KEY_LAST_USER, null)

    private fun readToken(prefix: String): TokenInfo? {
        val d = lastUser ?: return null
        val json = sp.getString(prefix + d, null) ?: return null
        val reader = JsonReader(json.byteInputStream().bufferedReader())

        return gson.fromJson(reader, TokenInfo::class.java)
    }

    private fun writeToken(domain: String, prefix: String, token: TokenInfo) {
        // Fills in the domain on the caller's own TokenInfo object when it is blank, so the stored
        // JSON carries a domain even when the caller gave none.
        if (token.domain.isNullOrBlank()) {
            token.domain = domain
        }

        sp.edit {
            putString(prefix + domain, gson.toJson(token))
            // Written in the same edit as the token, which makes this domain the one every later
            // read looks up.
            putString(KEY_LAST_USER, domain)
        }
    }

    private fun removeValue(domain: String, prefix: String) {
        sp.edit { remove(prefix + domain) }
    }

    companion object {

        private const val KEY_LAST_USER = "last_user"

        private const val USER_EMAIL = "user_email"

        private const val KEY_TOKEN_PREFIX = "key_token_"
        private const val KEY_REFRESH_TOKEN_PREFIX = "key_refresh_token_"
        private const val REGISTRATION_DATA = "registration_data"

    }
}
