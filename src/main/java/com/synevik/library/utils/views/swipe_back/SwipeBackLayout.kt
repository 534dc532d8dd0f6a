/*
 * Wraps a ViewDragHelper so the first child can be dragged along one axis, chosen by the mode,
 * while the other axis stays pinned at 0. Touches are intercepted and passed to the helper. While
 * the child moves, the listener gets the fraction of the size dragged. On release the child
 * settles either off-screen or back to 0, and computeScroll drives that settle frame by frame.
 */
package com.synevik.library.utils.views.swipe_back

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.customview.widget.ViewDragHelper
import kotlin.math.abs

/**
 * Lets the first child be dragged away; released past a quarter of the size it slides off and the
 * listener hears onSwipeEdgeReached, otherwise it settles back.
 */
class SwipeBackLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    enum class DragDirectMode { VERTICAL, HORIZONTAL }

    enum class DragEdge { LEFT, TOP, RIGHT, BOTTOM }

    interface SwipeListener {
        /** scrollPercent is 0..1 of the size; offset is the signed drag distance in px. */
        fun onSwipeProgress(scrollPercent: Float, dragEdge: Float)
        fun onSwipeEdgeReached(dragEdge: DragEdge)
    }

    private var mode = DragDirectMode.VERTICAL
    private var listener: SwipeListener? = null
    private val vertical get() = mode == DragDirectMode.VERTICAL
    /**
     * Height in vertical mode, else width; it is read at each use, so a mode change applies from
     * the next drag.
     */
    private val size get() = if (vertical) height else width

    private val dragHelper: ViewDragHelper = ViewDragHelper.create(this, 1f, object : ViewDragHelper.Callback() {
        // Only the first child can be captured; any other child is never dragged.
        override fun tryCaptureView(child: View, pointerId: Int) = child === getChildAt(0)

        override fun clampViewPositionVertical(child: View, top: Int, dy: Int) = if (vertical) top else 0

        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int) = if (vertical) 0 else left

        override fun getViewVerticalDragRange(child: View) = if (vertical) height else 0

        override fun getViewHorizontalDragRange(child: View) = if (vertical) 0 else width

        override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
            val offset = if (vertical) top else left
            // The fraction is capped at 1; with size 800 and offset -200 the listener gets 0.25
            // and -200f.
            listener?.onSwipeProgress((abs(offset).toFloat() / size).coerceAtMost(1f), offset.toFloat())
        }

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            val offset = if (vertical) releasedChild.top else releasedChild.left
            // size / 4 is integer division; with size 800, a release at 201 or -201 px slides
            // away, while exactly 200 settles back.
            if (abs(offset) > size / 4) {
                val edge = when {
                    vertical && offset < 0 -> DragEdge.TOP
                    vertical -> DragEdge.BOTTOM
                    offset < 0 -> DragEdge.LEFT
                    else -> DragEdge.RIGHT
                }
                // The child is sent a full size past the side it was dragged toward, which moves
                // it wholly out of the layout.
                val target = if (offset < 0) -size else size
                dragHelper.settleCapturedViewAt(if (vertical) 0 else target, if (vertical) target else 0)
                // The listener is called when the settle starts, before the slide-off animation
                // has finished.
                listener?.onSwipeEdgeReached(edge)
            } else {
                dragHelper.settleCapturedViewAt(0, 0)
            }
            invalidate()
        }
    })

    fun setDragDirectMode(mode: DragDirectMode) {
        this.mode = mode
    }

    fun setOnSwipeBackListener(listener: SwipeListener?) {
        this.listener = listener
    }

    override fun onInterceptTouchEvent(ev: MotionEvent) = dragHelper.shouldInterceptTouchEvent(ev)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        dragHelper.processTouchEvent(event)
        // Returning true keeps the rest of the gesture coming to this layout, so the helper sees
        // the move and up events.
        return true
    }

    override fun computeScroll() {
        // continueSettling(true) advances the settle by one step; a new frame is posted until it
        // reports that the settle is done.
        if (dragHelper.continueSettling(true)) postInvalidateOnAnimation()
    }
}
