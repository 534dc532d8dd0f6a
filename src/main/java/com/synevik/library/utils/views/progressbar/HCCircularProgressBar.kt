/*
 * Draws progress as one arc, clockwise from twelve o'clock, whose sweep follows a stored value
 * clamped to 0..100. The color and progress setters store their value and invalidate. onDraw works
 * out the stroke width and the arc bounds from the current size on every draw.
 */
package com.synevik.library.utils.views.progressbar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt

/** Circular progress arc; progress runs from 0 to 100. */
class HCCircularProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        color = Color.WHITE
    }
    private val rect = RectF()
    private var progress = 0f

    fun setForegroundStrokeColor(@ColorInt color: Int) {
        paint.color = color
        invalidate()
    }

    fun setProgress(progress: Float) {
        this.progress = progress.coerceIn(0f, 100f)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // The stroke is a twelfth of the shorter side, and the oval is inset by that much so the
        // round caps stay inside the view; a 120x120 view gets a 10 px stroke and bounds 10..110.
        val stroke = minOf(width, height) / 12f
        paint.strokeWidth = stroke
        rect.set(stroke, stroke, width - stroke, height - stroke)
        // The arc starts at -90°, the top; progress 25 sweeps 360 * 25 / 100 = 90°.
        canvas.drawArc(rect, -90f, 360f * progress / 100f, false, paint)
    }
}
