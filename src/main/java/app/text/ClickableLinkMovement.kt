/*
 * Makes ClickableSpans in a TextView respond to taps while keeping the text unselectable. On
 * finger lift it maps the touch point to a character offset and clicks the first span there. It
 * returns false for every action, so the view still gets each event. getInstance creates one
 * shared instance on first use.
 */
package app.text

import android.text.Selection
import android.text.Spannable
import android.text.method.BaseMovementMethod
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.widget.TextView

class ClickableLinkMovement : BaseMovementMethod() {

    override fun canSelectArbitrarily(): Boolean = false

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> return false
            MotionEvent.ACTION_CANCEL -> return false
            MotionEvent.ACTION_UP -> {
                val x = event.x.toInt()
                val y = event.y.toInt()
                // Moves from view to layout coordinates: x 120 with 16 px left padding and scrollX
                // 0 gives 104.
                val clickableOnX = x - widget.totalPaddingLeft + widget.scrollX
                val clickableOnY = y - widget.totalPaddingTop + widget.scrollY


                val layout = widget.layout
                val line = layout.getLineForVertical(clickableOnY)
                val offset = layout.getOffsetForHorizontal(line, clickableOnX.toFloat())
                val links = buffer.getSpans(offset, offset, ClickableSpan::class.java)
                // The offset snaps to the nearest character even beyond the line's end, so the
                // getLineMax check ignores taps in the blank space to its right.
                if (links.isNotEmpty() && layout.getLineMax(line) >= clickableOnX) {
                    links[0].onClick(widget)
                }
            }
        }
        return false
    }

    override fun initialize(widget: TextView, text: Spannable) {
        Selection.removeSelection(text)
    }

    companion object {
        private var instance: ClickableLinkMovement? = null

        fun getInstance(): ClickableLinkMovement? {
            if (instance == null) {
                instance = ClickableLinkMovement()
            }
            return instance
        }
    }

}
