/*
 * Frame layout, hidden at first, whose height follows the bottom system window inset reported to
 * its parent, starting at 250 dp. Once attached, it sets the parent's insets listener, which
 * resizes this view for each positive bottom inset and passes the insets on unchanged. show
 * reapplies the height.
 */
package app.insets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import app.extensions.dpToPxFromInt

open class InsetAwareFrameLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    private var lastHeight: Int? = null

    init {
        visibility = GONE
        setNewHeight(context.dpToPxFromInt(250))
    }

    private fun setNewHeight(newHeight: Int) {
        // Zero or negative input falls back to the last stored height, or else 250 dp. For
        // example, a hidden view whose height is 0 lands here when show is called.
        val height = if (newHeight <= 0) lastHeight ?: context.dpToPxFromInt(250) else newHeight

        if (layoutParams == null) {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, height)
        }
        layoutParams?.run {
            // The first call creates params already at this height, so lastHeight is only set on a
            // later change.
            if (this.height != height) {
                this.height = height
                lastHeight = height
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        ViewCompat.setOnApplyWindowInsetsListener(parent as View) { _, insets ->
            val systemWindowInsetBottom = insets.systemWindowInsetBottom
            if (systemWindowInsetBottom > 0) {
                setNewHeight(newHeight = systemWindowInsetBottom)
            }

            insets
        }
    }

    // The bottom edge is always passed to the parent as 0
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, 0)
    }

    fun hide() {
        visibility = GONE
    }

    fun show() {
        visibility = VISIBLE
        setNewHeight(newHeight = height)
    }

    val isContentVisible: Boolean
        get() = visibility == VISIBLE
}
