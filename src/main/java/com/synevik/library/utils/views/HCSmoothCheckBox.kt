/*
 * A Checkable View whose look follows progress, which runs from 0 (unchecked) to 1 (checked). A
 * click toggles it with a 200 ms animation, while setChecked jumps straight to the end. Both paths
 * tell the listener. onDraw grows the filled disc and fades in the tick in step with progress.
 */
package com.synevik.library.utils.views

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import android.widget.Checkable
import androidx.core.content.ContextCompat
import com.synevik.library.R

/** Round check box: a filled circle with a tick when checked, an outlined circle otherwise. */
class HCSmoothCheckBox @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr), Checkable {

    interface OnCheckedChangeListener {
        fun onCheckedChanged(checkBox: HCSmoothCheckBox, checked: Boolean)
    }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val tick = Path()
    private var checked = false
    /**
     * This is the drawn state. It is kept apart from checked so the picture can lag behind during
     * an animation.
     */
    private var progress = 0f
    private var listener: OnCheckedChangeListener? = null
    private var animator: ValueAnimator? = null
    private val color = ContextCompat.getColor(context, R.color.hc_checkbox_color)

    init {
        setOnClickListener { toggle() }
    }

    fun setOnCheckedChangeListener(listener: OnCheckedChangeListener?) {
        this.listener = listener
    }

    override fun isChecked() = checked

    override fun setChecked(checked: Boolean) = setCheckedState(checked, false)

    override fun toggle() = setCheckedState(!checked, true)

    fun setCheckedState(checked: Boolean, animate: Boolean) {
        // Setting the current value again is a no-op: there is no redraw and no listener call.
        if (this.checked == checked) return
        this.checked = checked
        val target = if (checked) 1f else 0f
        // A running animation is cancelled first, so two animators don't write progress at the
        // same time.
        animator?.cancel()
        if (animate) {
            // The animation starts from the current progress, not from 0 or 1. Toggling back in
            // mid-animation therefore reverses from where the drawing is.
            animator = ValueAnimator.ofFloat(progress, target).apply {
                duration = 200L
                addUpdateListener { progress = it.animatedValue as Float; invalidate() }
                start()
            }
        } else {
            progress = target
            invalidate()
        }
        // The listener is called at once, before any animation has finished.
        listener?.onCheckedChanged(this, checked)
    }

    override fun onDraw(canvas: Canvas) {
        // Sizes follow the smaller side. For example, a 48 x 60 view gets size 48, stroke 4 and a
        // circle radius of 24 - 4 = 20.
        val size = minOf(width, height).toFloat()
        val stroke = size / 12f
        val cx = width / 2f
        val cy = height / 2f
        paint.strokeWidth = stroke
        paint.style = Paint.Style.FILL
        paint.color = Color.WHITE
        canvas.drawCircle(cx, cy, size / 2f - stroke, paint)
        paint.color = color
        // The disc radius grows with progress; in that example it is 10 at progress 0.5.
        canvas.drawCircle(cx, cy, (size / 2f - stroke) * progress, paint)
        paint.style = Paint.Style.STROKE
        canvas.drawCircle(cx, cy, size / 2f - stroke, paint)
        if (progress > 0f) {
            paint.color = Color.WHITE
            tick.reset()
            tick.moveTo(cx - size * 0.2f, cy)
            tick.lineTo(cx - size * 0.05f, cy + size * 0.15f)
            tick.lineTo(cx + size * 0.22f, cy - size * 0.12f)
            // Alpha is set after the color, because setting the color also resets the alpha.
            paint.alpha = (255 * progress).toInt()
            canvas.drawPath(tick, paint)
        }
    }
}
