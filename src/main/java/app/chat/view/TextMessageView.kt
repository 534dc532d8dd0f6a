/*
 * Shows a code-style text part in a FrameLayout. An optional typeface is applied once at
 * construction, and long presses go to an optional listener. setCode sets the text and setAuthor
 * sets the flag. onThemeChanged uses that flag to choose the fill background and the text colour,
 * so setAuthor should come before the theme is applied.
 */
package app.chat.view

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import app.chatstyle.MessageDrawables
import app.databinding.LayoutHcPartCodeBinding
import app.text.TextLinkifier
import com.synevik.library.utils.views.messages.HcMessageView

internal class TextMessageView(
    context: Context,
    private val typeface: Typeface? = null,
    private val longClickListener: HcMessageView.TextListener? = null
) : FrameLayout(context), MessageDrawables.ThemeListener {

    private val binding: LayoutHcPartCodeBinding =
        LayoutHcPartCodeBinding.inflate(LayoutInflater.from(context), this)

    init {
        TextLinkifier()
        applyTypeface()
    }

    private fun applyTypeface() {
        with(binding.text) {
            // Only replaces the typeface when one was supplied to the constructor
            if (this@TextMessageView.typeface != null)
                // The supplied constructor typeface replaces the text view's face.
                this.typeface = this@TextMessageView.typeface
            // The long-press handler sits on the inner text view, so presses on the padding around
            // it are not caught.
            setOnLongClickListener(::onLongClick)
        }
    }

    private fun onLongClick(view: View): Boolean {
        longClickListener?.onLongClick()
        // Returning true consumes the press, so no click fires after it.
        return true
    }

    private var author = false
    fun isAuthor() = author
    fun setAuthor(author: Boolean) {
        this.author = author
    }


    override fun onThemeChanged(themeController: MessageDrawables) {
        with(binding.text) {
            background = themeController.createFillDrawable(isAuthor())
            // The text colour comes from the sender side's message style, while the background
            // comes from the fill drawable for that same side.
            setTextColor(themeController.getMessageStyle(isAuthor()).textColor)
        }
    }

    fun setCode(code: String) {
        binding.text.text = code
    }
}
