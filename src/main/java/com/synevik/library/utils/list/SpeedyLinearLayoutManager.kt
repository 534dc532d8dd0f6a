/*
 * A LinearLayoutManager whose smooth scrolls run at a fixed pace of 175 ms per inch instead of the
 * scroller's default. The constructors pass straight through to the superclass. Only
 * smoothScrollToPosition is changed.
 */
package com.synevik.library.utils.list

import android.content.Context
import android.util.AttributeSet
import android.util.DisplayMetrics

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

internal class SpeedyLinearLayoutManager : LinearLayoutManager {

    constructor(context: Context?) : super(context)

    constructor(
        context: Context?,
        orientation: Int,
        reverseLayout: Boolean
    ) : super(context, orientation, reverseLayout)

    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State, position: Int) {
        val smoothScroller = SpeedScroller(recyclerView.context).apply {
            // The target position must be set before startSmoothScroll, or the scroller has no
            // position to scroll toward.
            targetPosition = position
        }
        startSmoothScroll(smoothScroller)
    }

    class SpeedScroller(context: Context) : LinearSmoothScroller(context) {

        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
            // Milliseconds per pixel. For example, at 420 dpi this gives 175 / 420 ≈ 0.417 ms per
            // pixel, so 1000 px takes about 417 ms. A larger constant gives a slower scroll.
            return MILLISECONDS_PER_INCH / displayMetrics.densityDpi
        }
    }

    companion object {
        private const val MILLISECONDS_PER_INCH = 175F
    }
    
}
