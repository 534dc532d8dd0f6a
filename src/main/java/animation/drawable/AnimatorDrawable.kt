/*
 * Base class for drawables whose frames are driven by ValueAnimator instances that a subclass
 * supplies. start builds the animators once through createAnimators, attaches again each listener
 * registered with putUpdateListener, starts the animators and invalidates. stop strips the
 * listeners and ends the animators. draw hands one shared white, anti-aliased fill Paint to the
 * subclass's drawContent, which can size itself from boundsWidth and boundsHeight.
 */
package animation.drawable

import android.animation.ValueAnimator
import android.animation.ValueAnimator.AnimatorUpdateListener
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable

abstract class AnimatorDrawable : Drawable(), Animatable {
    /**
     * The same Paint object is used for every frame, so any setting a subclass changes in
     * drawContent carries over to later frames; setColor changes only its color.
     */
    private val paint = Paint().also {
        it.color = Color.WHITE
        it.style = Paint.Style.FILL
        it.isAntiAlias = true
    }
    private var initialized = false
    private var currentAlpha = 255
    private var animators: ArrayList<ValueAnimator>? = null
    /**
     * Kept apart from the animators because stopAnimators removes every update listener from them;
     * startAnimators uses this map to attach them again.
     */
    private val updateListeners = hashMapOf<ValueAnimator, AnimatorUpdateListener>()
    /**
     * Holds the last rect passed to onBoundsChange; the empty default makes boundsWidth and
     * boundsHeight 0 until the first bounds change.
     */
    private var bounds: Rect = EMPTY_BOUNDS

    fun setColor(color: Int) {
        paint.color = color
    }

    override fun getAlpha(): Int = currentAlpha

    override fun setAlpha(alpha: Int) {
        currentAlpha = alpha
    }

    override fun getOpacity(): Int = PixelFormat.OPAQUE

    override fun setColorFilter(colorFilter: ColorFilter?) {}

    override fun draw(canvas: Canvas) {
        drawContent(canvas, paint)
    }

    abstract fun drawContent(canvas: Canvas, paint: Paint)

    abstract fun createAnimators(): ArrayList<ValueAnimator>?

    private fun startAnimators() {
        // Precondition: animators is non-null, which start checks before it calls this.
        val size = animators!!.size
        for (i in 0 until size) {
            val animator = animators!![i]
            // If the Animator has a AnimatorUpdateListener, we need to re-add it
            // before the animator starts.
            val updateListener = updateListeners[animator]
            updateListener?.let {
                animator.addUpdateListener(it)
            }
            animator.start()
        }
    }

    /**
     * Stops the animations.
     */
    private fun stopAnimators() {
        if (animators != null) {
            for (animator in animators!!) {
                if (animator?.isStarted == true) {
                    // Make sure the animations are ended but the listeners
                    // won't be notified.
                    animator.removeAllUpdateListeners()
                    animator.end()
                }
            }
        }
    }

    private fun initAnimators() {
        // The flag is set even when createAnimators returns null, so a null result is never
        // retried and every later start returns early.
        if (!initialized) {
            // Create animators
            animators = createAnimators()
            initialized = true
        }
    }

    private fun hasStartedAnimator(): Boolean {
        // The return inside forEach leaves the function at the first element, so only the first
        // animator's state counts; an empty list gives false.
        animators!!.forEach {
            return it.isStarted  // note: it is ValueAnimator
        }
        return false
    }

    /**
     * Starts the animations.
     */
    override fun start() {
        initAnimators()
        if (animators == null) {
            return
        }
        if (hasStartedAnimator()) {
            return
        }
        startAnimators()
        // Requests a redraw once the animators have been started.
        invalidateSelf()
    }

    /**
     * Stops the animations.
     */
    override fun stop() {
        stopAnimators()
    }

    /**
     * @return true if animator running
     * @see Animatable.isRunning
     */
    override fun isRunning(): Boolean {
        // Like hasStartedAnimator, this answers from the first animator only, and it throws
        // NullPointerException while animators is still null, that is, before start or when
        // createAnimators returned null.
        animators!!.forEach {
            return it.isRunning  // note: it is ValueAnimator
        }
        return false
    }

    /**
     * Only records the pairing; the listener is attached at the next start, not now.
     */
    fun putUpdateListener(animator: ValueAnimator, updateListener: AnimatorUpdateListener) {
        updateListeners[animator] = updateListener
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        this.bounds = bounds
    }

    val boundsWidth: Int
        get() = bounds.width()

    val boundsHeight: Int
        get() = bounds.height()

    /**
     * Public wrapper so that code outside the Drawable, such as an update listener, can trigger
     * invalidateSelf.
     */
    fun invalidate() {
        invalidateSelf()
    }

    companion object {
        private val EMPTY_BOUNDS: Rect = Rect()
    }
}
