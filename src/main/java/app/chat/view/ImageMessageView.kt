/*
 * Displays one image inside a chat message, taken either from an Attachment or from text that may
 * contain an image link, and reports taps and long presses to an optional TextListener. All the
 * work happens once in init, so the sources are fixed at construction. The attachment wins when
 * both sources are given. When neither is given, the image view is emptied and any Coil request on
 * it is cleared.
 */
package app.chat.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import app.attachment.Attachment
import app.chatstyle.MessageDrawables
import app.databinding.LayoutHcMsgImageBinding
import app.extensions.ImageLoader2
import coil.clear
import com.synevik.library.utils.views.messages.HcMessageView

internal class ImageMessageView(
    context: Context,
    private val url: String? = null,
    private val imageSource: Attachment? = null,
    private val listener: HcMessageView.TextListener? = null
) : FrameLayout(context), MessageDrawables.ThemeListener {

    private val binding: LayoutHcMsgImageBinding =
        LayoutHcMsgImageBinding.inflate(LayoutInflater.from(context), this, true)


    init {
        loadImage()
    }

    private fun loadImage() {
        // Pulls the first image link out of the text, falling back to the whole text
        val link = if (url == null) null else try {
            val urlPattern =
                "(http[s]?:\\/\\/[^\\\\\\n\\s]+(?:\\.(?:png|jpg|jpeg|gif|svg)))[^,;\\s]*\\)?"
            Regex(urlPattern).find(url)?.groups?.get(1)?.value ?: url
        } catch (e: Exception) {
            url
        }

        when {
            imageSource != null -> {
                ImageLoader2.load(binding.hcImage, imageSource)
            }
            url != null -> {
                ImageLoader2.load(binding.hcImage, link ?: url)
            }
            else -> {
                binding.hcImage.setImageBitmap(null)
                binding.hcImage.clear()
            }
        }

        // The click passes the extracted link even when the image came from imageSource, so the
        // listener gets both values.
        setOnClickListener { onLinkClick(link, it) }
        setOnLongClickListener { onLinkLongClick(it) }
    }

    private fun onLinkClick(link: String?, v: View) {
        listener?.onLinkClick(link, imageSource)
    }

    private fun onLinkLongClick(v: View): Boolean {
        listener?.onLongClick()
        // Returning true consumes the long press, so no click follows it.
        return true
    }

    override fun onThemeChanged(themeController: MessageDrawables) {
    }
}
