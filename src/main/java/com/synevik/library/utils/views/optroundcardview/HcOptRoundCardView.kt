package com.synevik.library.utils.views.optroundcardview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.cardview.widget.CardView

/**
 * CardView whose corners can be rounded one by one. With every corner rounded it is a plain
 * CardView; otherwise the card radius is set to 0 and the view is clipped to a path rounding only
 * the chosen corners. Set radius first, then call one of the style or refresh functions.
 */
class HcOptRoundCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CardView(context, attrs, defStyleAttr) {

    // top-left, top-right, bottom-right, bottom-left
    private val corners = booleanArrayOf(true, true, true, true)
    private var cornerRadius = 0f
    private val clipPath = Path()
    private val rect = RectF()

    fun setRadius(radius: Int) {
        this.radius = radius.toFloat()
    }

    fun setRoundedCorners(topLeft: Boolean, topRight: Boolean, bottomRight: Boolean, bottomLeft: Boolean) {
        corners[0] = topLeft
        corners[1] = topRight
        corners[2] = bottomRight
        corners[3] = bottomLeft
        updateShape()
    }

    fun applyCardStyle() = setRoundedCorners(true, true, true, true)

    fun applyTopStyle() = setRoundedCorners(true, true, false, false)

    fun applyBottomStyle() = setRoundedCorners(false, false, true, true)

    fun applyPlainStyle() = setRoundedCorners(false, false, false, false)

    fun applyCorners() = updateShape()

    fun refreshCorners() = updateShape()

    fun setupCard() = updateShape()

    fun setupStyle() = updateShape()

    fun updateShape() {
        if (radius > 0f) cornerRadius = radius
        radius = if (corners.all { it }) cornerRadius else 0f
        invalidate()
    }

    override fun draw(canvas: Canvas) {
        if (radius == 0f && cornerRadius > 0f && corners.any { it }) {
            val r = FloatArray(8) { if (corners[it / 2]) cornerRadius else 0f }
            rect.set(0f, 0f, width.toFloat(), height.toFloat())
            clipPath.reset()
            clipPath.addRoundRect(rect, r, Path.Direction.CW)
            val save = canvas.save()
            canvas.clipPath(clipPath)
            super.draw(canvas)
            canvas.restoreToCount(save)
        } else {
            super.draw(canvas)
        }
    }
}
