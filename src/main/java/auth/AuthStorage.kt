/*
 * Contract for saving, reading and clearing an access token, a refresh token and registration data
 * for the current user or a given domain.
 */
package auth

import com.synevik.library.repository.models.local.InitModel

interface AuthStorage {

    fun getToken(): TokenInfo?

    fun saveToken(domain: String, token: TokenInfo)

    fun clearCurrentUser()

    fun getRefreshToken(): TokenInfo?

    fun saveRefreshToken(domain: String?, token: TokenInfo)

    fun saveRegistration(model: InitModel?)

    fun getRegistration(): InitModel?

    fun clearUser(domain: String?)

}
