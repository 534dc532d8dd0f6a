/*
 * The indicator drawable uses this view as its callback. Its bounds are set inside the padding on
 * every size change, and it is drawn shifted by the top-left padding. The animation runs only
 * while the view is shown: becoming shown or attached starts it, while hiding or detaching stops
 * it. The show and hide methods either switch visibility at once or fade alpha over 200 ms.
 */
package com.synevik.library.utils.views.indicator

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt
import animation.drawable.AnimatorDrawable

/** Loading indicator: three pulsing dots drawn by an AnimatorDrawable, animated while shown. */
class AVLoadingIndicatorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * With this view as the callback, the drawable's redraw requests reach the view.
     */
    private val indicator: AnimatorDrawable = BallPulseIndicator().also { it.callback = this }

    fun setIndicatorColor(@ColorInt color: Int) {
        indicator.setColor(color)
        invalidate()
    }

    fun show() = showInstantly()

    fun showInstantly() {
        // Cancels a running fade so its end action can't set GONE after this call shows the view.
        animate().cancel()
        alpha = 1f
        visibility = VISIBLE
    }

    fun showSmoothly() {
        // Alpha restarts at 0 only for a view that wasn't visible; a visible view fades from its
        // current alpha.
        if (visibility != VISIBLE) alpha = 0f
        visibility = VISIBLE
        animate().alpha(1f).setDuration(DURATION).start()
    }

    fun hideInstantly() {
        animate().cancel()
        visibility = GONE
    }

    fun hideSmoothly() {
        animate().alpha(0f).setDuration(DURATION).withEndAction { visibility = GONE }.start()
    }

    /**
     * Without this, View would ignore the indicator's requests to invalidate.
     */
    override fun verifyDrawable(who: android.graphics.drawable.Drawable) = who === indicator || super.verifyDrawable(who)

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // For example, a 100 x 40 view with 10 px padding on every side gives 80 x 20 bounds.
        indicator.setBounds(paddingLeft, paddingTop, w - paddingRight, h - paddingBottom)
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // isShown also checks every ancestor, so hiding a parent stops the animation too.
        if (isShown) indicator.start() else if (isAttachedToWindow) indicator.stop()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Restarts the animation when the view is reattached, since detaching stopped it.
        if (isShown) indicator.start()
    }

    override fun onDetachedFromWindow() {
        indicator.stop()
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        // Saving and restoring keeps the padding shift out of later drawing on the same canvas.
        val save = canvas.save()
        canvas.translate(paddingLeft.toFloat(), paddingTop.toFloat())
        indicator.draw(canvas)
        canvas.restoreToCount(save)
    }

    private class BallPulseIndicator : AnimatorDrawable() {
        private val scales = floatArrayOf(1f, 1f, 1f)

        override fun drawContent(canvas: Canvas, paint: Paint) {
            val spacing = 4f
            // For 80 x 20 bounds, r is (20 - 8) / 6 = 2 and the centers sit at x = 32, 40 and 48,
            // so the middle dot is centered.
            val radius = (minOf(boundsWidth, boundsHeight) - spacing * 2) / 6f
            val x = boundsWidth / 2f - (radius * 2 + spacing)
            val y = boundsHeight / 2f
            for (i in 0..2) {
                canvas.save()
                canvas.translate(x + (radius * 2 + spacing) * i, y)
                // Scaling at the translated origin shrinks each dot around its own center.
                canvas.scale(scales[i], scales[i])
                canvas.drawCircle(0f, 0f, radius, paint)
                canvas.restore()
            }
        }

        override fun createAnimators(): ArrayList<ValueAnimator> {
            val animators = ArrayList<ValueAnimator>()
            for (i in 0..2) {
                // Each dot shrinks to 0.3 of its size and back every 750 ms, without end.
                val animator = ValueAnimator.ofFloat(1f, 0.3f, 1f).apply {
                    duration = 750
                    repeatCount = ValueAnimator.INFINITE
                    // Delays of 120, 240 and 360 ms make the pulse travel from the left dot to the
                    // right.
                    startDelay = 120L * (i + 1)
                }
                putUpdateListener(animator) {
                    scales[i] = it.animatedValue as Float
                    invalidate()
                }
                animators.add(animator)
            }
            return animators
        }
    }

    private companion object {
        const val DURATION = 200L
    }
}
