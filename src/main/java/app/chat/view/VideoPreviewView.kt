/*
 * Shows a link preview for a video URL, built from a fixed layout binding. On creation the view
 * asks the listener to fetch preview data. When the result arrives it stores the model and renders
 * either the title and thumbnail or a generated placeholder image. Clicks pass the stored model to
 * the listener, which may be null before the fetch completes. Long clicks are forwarded to the
 * listener and always consumed. Text size and typeface are applied only when given.
 */
package app.chat.view

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import app.databinding.HcPartVideoBinding
import app.chatstyle.MessageDrawables
import app.extensions.DimenUtils
import app.extensions.ImageLoader2
import app.extensions.animateVisible
import app.extensions.getColorCompat
import com.gapps.library.api.models.video.VideoPreviewModel
import com.synevik.library.R
import com.synevik.library.utils.views.messages.HcMessageView

internal class VideoPreviewView(
    context: Context,
    private val videoUrl: String,
    private val textSize: Float = 0f,
    private val typeface: Typeface? = null,
    private val listener: HcMessageView.TextListener? = null
) : FrameLayout(context), MessageDrawables.ThemeListener {

    /**
     * Stays null until fetchPreview calls back, so an early click passes null to onPreviewClick.
     */
    var videoPreviewModel: VideoPreviewModel? = null

    private val binding = HcPartVideoBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        setup()
    }

    private fun setup() {
        listener?.fetchPreview(videoUrl) {
            videoPreviewModel = it
            // A title equal to "Not found" is treated as a failed fetch, the same as a null url.
            renderPreview(it.url, it.thumbnailUrl, it.videoTitle, it.videoTitle == "Not found")
        }
        with(binding.previewTitle) {
            // A size of 0 is the default and leaves the size from the layout; other values are
            // read as pixels.
            if (textSize != 0f) setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            typeface?.run { setTypeface(this) }
        }

        setOnClickListener {
            listener?.onPreviewClick(videoPreviewModel)
        }
        setOnLongClickListener {
            listener?.onPreviewLongClick()
            // Returning true consumes the long click, so the normal click does not also fire.
            return@setOnLongClickListener true
        }
    }

    private fun renderPreview(url: String?, thumbnailUrl: String?, title: String?, fetchingFailed: Boolean) {
        // On failure a "404" bitmap sized from the preview dimens replaces the thumbnail, and the
        // title is left unchanged.
        if (fetchingFailed || url == null) {
            val imgBackgroundColor = context.getColorCompat(R.color.hc_color_not_found_other)
            val tintColor = context.getColorCompat(android.R.color.black)
            val width = DimenUtils.getDimenPx(context, R.dimen.hc_max_preview_elements_wight)
            val height = DimenUtils.getDimenPx(context, R.dimen.hc_video_preview_height)
            ImageLoader2.createBitmap("404", imgBackgroundColor, tintColor, width, height).also {
                binding.image.setImageBitmap(it)
            }
        } else {
            binding.previewTitle.apply {
                text = title
                // Animates in only when the title is hidden, so a repeated render does not replay
                // the animation.
                if (visibility != View.VISIBLE) {
                    animateVisible(200)
                }
            }
            ImageLoader2.loadImage(binding.image, thumbnailUrl)
        }
    }

    override fun onThemeChanged(themeController: MessageDrawables) {

    }
}
