/*
 * Wraps a function so that each model passed to onVideoPreview is forwarded to it unchanged.
 */
package app.chat

import com.gapps.library.api.models.video.VideoPreviewModel

class VideoPreviewCallback(private val callback: (VideoPreviewModel) -> Unit) {

    fun onVideoPreview(videoPreviewModel: VideoPreviewModel) {
        callback(videoPreviewModel)
    }
}
