/*
 * Clips a FrameLayout's children to a rounded rectangle whose four corners can each be rounded or
 * square. The radius and corner flags are read from XML attributes during construction. They can
 * be changed later through radius and setCornersEnabled, and both call invalidate so that
 * dispatchDraw rebuilds the clip path on the next draw.
 */
package com.synevik.library.utils.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.FrameLayout
import com.synevik.library.R

@Suppress("MemberVisibilityCanBePrivate")
class HCRoundCornerLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    private var topLeftEnabled = true
    private var topRightEnabled = true
    private var bottomLeftEnabled = true
    private var bottomRightEnabled = true
    private var cornerRadius = 10f

    var radius: Float
        get() = cornerRadius
        set(value) {
            // Setting radius invalidates so the clip is redrawn with the new value. The value is
            // in pixels.
            cornerRadius = value
            invalidate()
        }

    init {
        setupAttributes(attrs)
    }

    private fun setupAttributes(attrs: AttributeSet?) {
        // The 10f in the field initializer is always replaced here. With no hc_cornerRadius
        // attribute, the radius becomes 10 dp converted to pixels, for example 20 px at density 2.
        val defRadius = dpToPx(10f)

        val typedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.HCRoundCornerLayout
        )

        cornerRadius = typedArray.getDimension(
            R.styleable.HCRoundCornerLayout_hc_cornerRadius,
            defRadius
        )

        // A combined hc_topEnabled attribute takes precedence. When it is present,
        // hc_topLeftEnabled and hc_topRightEnabled are ignored.
        if (typedArray.hasValue(R.styleable.HCRoundCornerLayout_hc_topEnabled)) {
            typedArray.getBoolean(R.styleable.HCRoundCornerLayout_hc_topEnabled, true).let {
                topLeftEnabled = it
                topRightEnabled = it
            }
        } else {
            // A missing attribute defaults to true, so every corner is rounded unless the XML
            // turns it off.
            topLeftEnabled = typedArray.getBoolean(R.styleable.HCRoundCornerLayout_hc_topLeftEnabled, true)
            topRightEnabled = typedArray.getBoolean(R.styleable.HCRoundCornerLayout_hc_topRightEnabled, true)
        }

        if (typedArray.hasValue(R.styleable.HCRoundCornerLayout_hc_bottomEnabled)) {
            typedArray.getBoolean(R.styleable.HCRoundCornerLayout_hc_bottomEnabled, true).let {
                bottomLeftEnabled = it
                bottomRightEnabled = it
            }
        } else {
            bottomLeftEnabled = typedArray.getBoolean(R.styleable.HCRoundCornerLayout_hc_bottomLeftEnabled, true)
            bottomRightEnabled = typedArray.getBoolean(R.styleable.HCRoundCornerLayout_hc_bottomRightEnabled, true)
        }

        // Recycle only after every attribute has been read, because the typed array cannot be used
        // afterwards.
        typedArray.recycle()
    }

    private fun dpToPx(dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics)

    override fun dispatchDraw(canvas: Canvas) {
        // Saving before clipPath lets restoreToCount undo the clip, so it does not leak into later
        // drawing on the same canvas.
        val checkpoint = canvas.save()

        val path = Path()
        val rect = RectF(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat())
        // addRoundRect takes eight values, an x and y radius for each corner, in the order
        // top-left, top-right, bottom-right, bottom-left. Bottom-right therefore fills indices 4
        // and 5.
        val radii = floatArrayOf(
            0f, 0f, // Top left radius in px
            0f, 0f, // Top right radius in px
            0f, 0f, // Bottom right radius in px
            0f, 0f  // Bottom left radius in px
        )

        if (topLeftEnabled) {
            radii[0] = cornerRadius
            radii[1] = cornerRadius
        }
        if (topRightEnabled) {
            radii[2] = cornerRadius
            radii[3] = cornerRadius
        }
        if (bottomRightEnabled) {
            radii[4] = cornerRadius
            radii[5] = cornerRadius
        }
        if (bottomLeftEnabled) {
            radii[6] = cornerRadius
            radii[7] = cornerRadius
        }

        path.addRoundRect(rect, radii, Path.Direction.CW)

        canvas.clipPath(path)
        // Exceptions from drawing the children are printed and swallowed. The finally block
        // restores the canvas in every case.
        try {
            super.dispatchDraw(canvas)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            canvas.restoreToCount(checkpoint)
        }
    }

    /**
     * The argument order here differs from the radii array order, where bottom-right precedes
     * bottom-left.
     */
    fun setCornersEnabled(
        topLeft: Boolean,
        topRight: Boolean,
        bottomLeft: Boolean,
        bottomRight: Boolean
    ) {
        this.topLeftEnabled = topLeft
        this.topRightEnabled = topRight
        this.bottomLeftEnabled = bottomLeft
        this.bottomRightEnabled = bottomRight
        invalidate()
    }

    companion object
}
