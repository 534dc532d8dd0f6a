// Stands in for com.gapps.library.utils (an oEmbed video-preview library): recognizes links to
// videos on the known hostings (YouTube, Vimeo), each with its oEmbed endpoint.
package com.gapps.library.utils

internal class VideoHosting(val name: String, val pattern: Regex, val oembedEndpoint: String)

internal val videoHostings = listOf(
    VideoHosting(
        "YouTube",
        Regex("""(?:https?://)?(?:www\.|m\.)?(?:youtube\.com/(?:watch\?(?:\S*&)?v=|embed/|shorts/)|youtu\.be/)[\w-]{11}\S*"""),
        "https://www.youtube.com/oembed"
    ),
    VideoHosting(
        "Vimeo",
        Regex("""(?:https?://)?(?:www\.|player\.)?vimeo\.com/(?:[a-z]+/)*\d{6,11}\S*"""),
        "https://vimeo.com/api/oembed.json"
    ),
)

internal fun findVideoHosting(url: String?): VideoHosting? =
    url?.trim()?.let { link -> videoHostings.firstOrNull { it.pattern.matches(link) } }

/** True when the whole text (trimmed) is a link to a video on a known hosting. */
fun String?.isVideoUrl(): Boolean = findVideoHosting(this) != null
