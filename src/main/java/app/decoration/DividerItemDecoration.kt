/*
 * Draws a divider drawable between a RecyclerView's children and reserves room for it through item
 * offsets. getItemOffsets reads the orientation from the LinearLayoutManager into a field, and
 * onDraw uses that field to choose a drawing path: vertical lines right of each child, or
 * horizontal lines below each child. An optional filter decides per adapter position whether a
 * divider is drawn, and an optional tint is set on the drawable before drawing.
 */
package app.decoration

import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.annotation.ColorInt
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Custom DividerItemDecoration that supports RecyclerView With Horizontal/Vertical Orientation
 */
class DividerItemDecoration : RecyclerView.ItemDecoration {

    private var divider: Drawable
    /**
     * Both insets shorten the line along its length: from top and bottom for vertical lines, and
     * from left and right for horizontal ones.
     */
    private val insetStart: Int
    private val insetEnd: Int
    private var tintColor: Int? = null
    /**
     * Takes the place of the drawable's intrinsic height only in drawHorizontal; when null, the
     * intrinsic height is used.
     */
    private var dividerHeight: Int? = null
    private var filter: DividerFilter? = null

    /**
     * DividerItemDecoration Orientation
     */
    private var orientation: Int = 0

    constructor(divider: Drawable) : super() {
        this.divider = divider
        insetStart = 0
        insetEnd = 0
    }

    constructor(
        divider: Drawable,
        insetStart: Int,
        insetEnd: Int,
        filter: DividerFilter? = null
    ) : super() {
        this.divider = divider
        this.insetStart = insetStart
        this.insetEnd = insetEnd
        this.filter = filter
    }

    constructor(
        divider: Drawable,
        insetStart: Int,
        insetEnd: Int,
        @ColorInt tintColor: Int?,
        dividerHeight: Int? = null,
        filter: DividerFilter? = null
    ) : super() {
        this.divider = divider
        this.insetStart = insetStart
        this.insetEnd = insetEnd
        this.tintColor = tintColor
        this.filter = filter
        this.dividerHeight = dividerHeight
    }

    /**
     * Returns false for an adapter position whose divider is to be skipped; it can receive
     * RecyclerView.NO_POSITION for a child not bound to the adapter.
     */
    interface DividerFilter {

        fun shouldDraw(position: Int): Boolean
    }

    private fun drawVertical(canvas: Canvas, parent: RecyclerView) {

        val top = parent.paddingTop + insetStart
        val bottom = parent.height - parent.paddingBottom - insetEnd

        val color = tintColor
        if (color != null) {
            // SRC_ATOP paints the tint over the drawable's opaque pixels, and the filter stays set
            // on the drawable after this call.
            divider.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        }

        val childCount = parent.childCount

        for (index in 0 until childCount - 1) { // -1 for do not draw divider under last item

            // Here the filter gets the child's adapter position. A null filter draws every
            // divider.
            if (filter?.shouldDraw(parent.getChildAdapterPosition(parent.getChildAt(index))) != false) {

                val child = parent.getChildAt(index)

                val childParams = child.layoutParams as RecyclerView.LayoutParams

                // The line sits right of each child, and both insets shorten it vertically.
                // Example: right 100, margin 0, width 2 gives left 100, right 102.
                val left = child.right + childParams.rightMargin
                val right = left + divider.intrinsicWidth

                divider.setBounds(left, top, right, bottom)
                divider.draw(canvas)
            }
        }
    }

    private fun drawHorizontal(canvas: Canvas, parent: RecyclerView) {

        val left = parent.paddingLeft + insetStart
        // Example: paddingLeft 8 and insetStart 16 give left 24; width 400, paddingRight 8 and
        // insetEnd 0 give right 392.
        val right = parent.width - parent.paddingRight - insetEnd

        val color = tintColor
        if (color != null) {
            divider.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        }

        val childCount = parent.childCount

        for (index in 0 until childCount - 1) { // -1 don't draw divider under last item

            val child = parent.getChildAt(index)

            // check filter
            val childAdapterPosition = parent.getChildAdapterPosition(child)

            // Comparing with false means both a missing filter and a true result draw the divider.
            if (filter?.shouldDraw(childAdapterPosition) != false) {

                val childParams = child.layoutParams as RecyclerView.LayoutParams

                val top = child.bottom + childParams.bottomMargin
                // Example: bottom 200, bottom margin 4, no dividerHeight and an intrinsic height
                // of 1 give top 204 and bottom 205.
                val bottom = top + (dividerHeight ?: divider.intrinsicHeight)

                divider.setBounds(left, top, right, bottom)
                divider.draw(canvas)
            }
        }
    }

    /**
     * getItemOffsets overwrites this value the next time it handles an item past adapter position
     * 0.
     */
    fun setOrientation(orientation: Int) {
        this.orientation = orientation
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {

        // A horizontal list puts items side by side, so its dividers are vertical lines; the field
        // starts at 0, which equals RecyclerView.HORIZONTAL.
        if (orientation == RecyclerView.HORIZONTAL) {
            drawVertical(canvas, parent)
        } else if (orientation == RecyclerView.VERTICAL) {
            drawHorizontal(canvas, parent)
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {

        super.getItemOffsets(outRect, view, parent, state)

        val adapterPosition = parent.getChildAdapterPosition(view)

        // do not draw divider additional before first item
        if (adapterPosition == 0) {
            // Position 0 gets no leading gap, so each later item reserves the divider's size
            // before itself; this return also skips the orientation update below.
            return
        }

        // The layout manager must be a LinearLayoutManager, because the cast throws otherwise.
        val layoutManager = parent.layoutManager as LinearLayoutManager

        orientation = layoutManager.orientation

        if (orientation == RecyclerView.HORIZONTAL) {
            outRect.left = divider.intrinsicWidth
        } else if (orientation == RecyclerView.VERTICAL) {
            outRect.top = divider.intrinsicHeight
        }
    }
}
