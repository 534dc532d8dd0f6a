// Stands in for com.gapps.library.api.models.video.VideoPreviewModel (an oEmbed video-preview
// library): the preview of one video link, as VideoService reads it from the hosting's oEmbed
// answer.
package com.gapps.library.api.models.video

class VideoPreviewModel(
    /** The video link the preview is for. */
    val url: String?,
    val thumbnailUrl: String? = null,
    val videoTitle: String? = null,
    /** The hosting's name, e.g. YouTube. */
    val videoHosting: String? = null,
    /** The player (embed) link, or the video link when the answer names none. */
    val linkToPlay: String? = null,
)
