/*
 * expand and collapse animate fraction toward 1 or 0 over 300 ms. Each frame goes through
 * setFraction, which updates the state, visibility and listener, then requests a layout. onMeasure
 * then scales the children's height by fraction.
 */
package com.synevik.library.utils.views.expandablelayout

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * Vertical expand/collapse container: its measured height is the children's height times the
 * expansion fraction. States: 0 collapsed, 1 collapsing, 2 expanding, 3 expanded.
 */
open class HcExpandableLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    interface OnExpansionUpdateListener {
        fun onExpansionUpdate(expansionFraction: Float, state: Int)
    }

    private var listener: OnExpansionUpdateListener? = null
    private var animator: ValueAnimator? = null
    private var fraction = 0f
    var state = 0
        private set

    /**
     * An expansion that is still running counts as expanded.
     */
    val isExpanded get() = state == 2 || state == 3

    fun setOnExpansionUpdateListener(listener: OnExpansionUpdateListener?) {
        this.listener = listener
    }

    fun expand() = animateTo(1f)

    fun collapse() = animateTo(0f)

    open fun onExpansionChanged(expanded: Boolean) {}

    private fun animateTo(target: Float) {
        // Returns early only when the view is idle at the target. A running animation is always
        // replaced, even one heading for the same end.
        if (animator == null && fraction == target) return
        animator?.cancel()
        val expanding = target == 1f
        animator = ValueAnimator.ofFloat(fraction, target).apply {
            duration = 300L
            addUpdateListener { setFraction(it.animatedValue as Float, if (expanding) 2 else 1) }
            start()
        }
        // Subclasses learn the direction when the animation starts, not when it ends.
        onExpansionChanged(expanding)
    }

    private fun setFraction(value: Float, movingState: Int) {
        fraction = value
        // The first frame still holds the start value: only the end value settles the state.
        state = when {
            movingState == 2 && value == 1f -> 3
            movingState == 1 && value == 0f -> 0
            else -> movingState
        }
        // Clearing the animator at rest lets the early return in animateTo see an idle view.
        if (state == 0 || state == 3) animator = null
        // The view is GONE only when fully collapsed; while collapsing it stays VISIBLE as it
        // shrinks.
        visibility = if (state == 0) GONE else VISIBLE
        requestLayout()
        listener?.onExpansionUpdate(value, state)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // For example, children measuring 200 px at fraction 0.25 give a height of 50.
        setMeasuredDimension(measuredWidth, Math.round(measuredHeight * fraction))
    }
}
