/*
 * Holds a bearer token with the domain it belongs to and an expiry measured in seconds from its
 * creation time.
 */
package auth

class TokenInfo(
    var domain: String? = null,
    val token: String,
    private var expiresIn: Int = 0,
    private val createdAt: Long = System.currentTimeMillis()
) {
    /**
     * Compares whole elapsed seconds with expiresIn. Created 10,500 ms ago with expiresIn 9, this
     * gives 10 > 9, so the token is expired. With the default of 0, it expires after one full
     * second.
     */
    val isExpired get() = (System.currentTimeMillis() - createdAt) / 1000 > expiresIn

    override fun toString() = "Bearer $token"

    override fun hashCode(): Int {
        var result = domain?.hashCode() ?: 0
        result = 31 * result + token.hashCode()
        result = 31 * result + expiresIn
        result = 31 * result + createdAt.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TokenInfo) return false

        if (domain != other.domain) return false
        if (token != other.token) return false
        if (expiresIn != other.expiresIn) return false
        if (createdAt != other.createdAt) return false

        return true
    }
}
