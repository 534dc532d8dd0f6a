/*
 * Renders quoted message content as an indicator image beside a nested HcMessageView. Callers set
 * textListener, typeface, maxWidthParent and maxWidthPercent, then call setParts, which copies
 * those values into the inner view and hands it the content. Later changes to these properties
 * reach the inner view only on the next setParts. A theme change passes the author flag to the
 * inner view and rebuilds the indicator drawable.
 */
package app.chat.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.ImageView
import androidx.annotation.Px
import androidx.constraintlayout.widget.ConstraintLayout
import app.chat.message.MessageContent
import app.chatstyle.MessageDrawables
import com.synevik.library.R
import com.synevik.library.utils.views.messages.HcMessageView

class QuoteView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs), MessageDrawables.ThemeListener {

    private val quoteIndicator: ImageView
    private val textView: HcMessageView

    init {
        inflate(context, R.layout.layout_hc_quote_item, this)
        quoteIndicator = findViewById(R.id.quote_indicator)
        textView = findViewById(R.id.text)
        onInitialize()
    }

    private fun onInitialize() {

    }


    var textListener: HcMessageView.TextListener? = null
    var typeface: Typeface? = null

    private fun getAvailableWidth(): Int {
        val screenWidth = maxWidthParent
        val spacing = context.resources.getDimensionPixelSize(R.dimen.hc_spacing_large)
        // Example: with maxWidthParent 1080, an indicator 24 px wide and spacing of 32 px, the
        // result is 1024. If the indicator has not been laid out yet, its width counts as 0.
        return screenWidth - quoteIndicator.width - spacing
    }

    @Px
    var maxWidthParent: Int = 0

    /**
     * Defaults to two thirds and is copied into the inner view on each setParts.
     */
    var maxWidthPercent: Float = 2f / 3f

    private var author = false
    fun setAuthor(author: Boolean) {
        this.author = author
    }

    override fun onThemeChanged(themeController: MessageDrawables) {
        // The author flag must reach the inner view before its own theme pass, so it picks the
        // matching side's style.
        textView.setAuthor(author)
        textView.onThemeChanged(themeController)
        quoteIndicator.setImageDrawable(themeController.createQuoteDrawable(author))
    }


    fun setParts(messageContents: List<MessageContent>?) {
        with(textView) {
            setTextListener(this@QuoteView.textListener)
            typeface = this@QuoteView.typeface
            maxWidth = getAvailableWidth()
            maxWidthPercent = this@QuoteView.maxWidthPercent
            setParts(messageContents)
        }
    }

}
