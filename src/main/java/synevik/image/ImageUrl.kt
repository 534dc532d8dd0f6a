/*
 * Turns a stored file reference into a display URL for one of five presentation types. buildUrl
 * returns null for blank input, returns direct image links unchanged, and otherwise dispatches on
 * type. Each helper first tries extractUuid: when a UUID is found, the result is a path under
 * ServerConfig.filesUrl with an operation suffix for that type. Any other reference is appended to
 * a fixed proxy-prefixed hosted-media address.
 */
package synevik.image

import app.di.ServerConfig

/**
 * A type outside 0..4 gives null. fileName is used only by type 4, where a missing name becomes an
 * empty suffix.
 */
fun buildUrl(type: Int, url: String?, fileName: String? = null): String? {
    if (url.isNullOrBlank()) return null

    fun isAvatar(url: String): Boolean {
        // The whole string must match: an http or https scheme, no whitespace or backslash, and a
        // png, jpg, jpeg, gif or svg extension. A bare UUID or a relative path therefore falls
        // through to the type dispatch.
        val avatarPattern = "(http[s]?:\\/\\/[^\\\\\\n\\s]+(?:\\.(?:png|jpg|jpeg|gif|svg)))[^,;\\s]*\\)?"
        return avatarPattern.toRegex().matches(url)
    }

    if (isAvatar(url)) return url

    return when (type) {
        0 -> cropThumbnailUrl(url)
        1 -> resizedHeightUrl(url)
        2 -> originalUrl(url)
        3 -> rawFileUrl(url)
        4 -> inlineUrl(url, fileName ?: "")
        else -> null
    }
}

private fun rawFileUrl(url: String): String? {
    if (url.isBlank()) return null
    val uuid = extractUuid(url)
    return if (uuid != null) {
        String.format("${ServerConfig.filesUrl}/%s/", uuid)
    } else {
        String.format("https://media-proxy.example/https://res.cloudinary.com/sample-cloud/raw/upload/%s", url)

    }
}

private fun originalUrl(url: String): String? {
    if (url.isBlank()) return null
    val uuid = extractUuid(url)
    return if (uuid != null) {
        String.format("${ServerConfig.filesUrl}/%s/", uuid)
    } else {
        String.format("https://media-proxy.example/https://res.cloudinary.com/sample-cloud/%s", url)

    }
}

private fun resizedHeightUrl(url: String): String? {
    if (url.isBlank()) return null
    val uuid = extractUuid(url)
    return if (uuid != null) {
        // The resize suffix is added only on the UUID branch; the fallback returns the same
        // unresized proxy URL as originalUrl.
        String.format("${ServerConfig.filesUrl}/%s/-/resize/x390/", uuid)
    } else {
        String.format("https://media-proxy.example/https://res.cloudinary.com/sample-cloud/%s", url)

    }
}

private fun cropThumbnailUrl(url: String): String? {
    if (url.isBlank()) return null
    fun isAvatar(url: String): Boolean {
        val avatarPattern = "(http[s]?:\\/\\/[^\\\\\\n\\s]+(?:\\.(?:png|jpg|jpeg|gif|svg)))[^,;\\s]*\\)?"
        return avatarPattern.toRegex().matches(url)
    }
    if (isAvatar(url)) return url
    val uuid = extractUuid(url)
    return if (uuid != null) {
        // Both branches apply the same centered 144x144 scale_crop; the fallback places the
        // operation before the wrapped reference.
        String.format("${ServerConfig.filesUrl}/%s/-/scale_crop/144x144/center/", uuid)
    } else {
        String.format("https://media-proxy.example/-/scale_crop/144x144/center/https://res.cloudinary.com/sample-cloud/%s", url)
    }
}

private fun inlineUrl(url: String, fileName: String): String? {
    if (url.isBlank()) return null
    val uuid = extractUuid(url)
    return if (uuid != null) {
        // Example: for "x/123e4567-e89b-12d3-a456-426614174000/y" and fileName "a.pdf", the result
        // is filesUrl + "/123e4567-e89b-12d3-a456-426614174000/-/inline/yes/a.pdf".
        String.format("${ServerConfig.filesUrl}/%s/-/inline/yes/%s", uuid, fileName)
    } else {
        String.format("https://media-proxy.example/https://res.cloudinary.com/sample-cloud/raw/upload/%s", url)

    }
}

fun extractUuid(url: String?): String? {
    if (url == null) return null
    // Finds the first lowercase-hex UUID anywhere in the string; uppercase hex digits don't match.
    // The trailing \S* only widens the overall match, so group 1 is always the 36-character UUID.
    val match =
        "([0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12})\\S*".toRegex().find(url)
            ?: return null
    return match.groups[1]?.value
}
