/*
 * Coil target that resizes its ImageView before each placeholder, result or error drawable is
 * shown. The width is set to a maximum taken from a dimension resource, and the height is scaled
 * from the drawable's own size. All four request callbacks go through applyDrawable. As a
 * lifecycle observer, onStart and onStop flip the started flag and start or stop any Animatable
 * drawable. onDestroy clears the view's request and its drawable.
 */
package com.synevik.library.utils.image.coil.target

import android.graphics.drawable.Animatable
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.widget.ImageView

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import coil.annotation.ExperimentalCoilApi
import coil.clear
import coil.drawable.CrossfadeDrawable
import coil.target.PoolableViewTarget
import coil.transition.TransitionTarget

import com.synevik.library.R

import app.extensions.DimenUtils
import app.extensions.ImageLoader2

@ExperimentalCoilApi
internal class ResizeTarget(override val view: ImageView):
    PoolableViewTarget<ImageView>,
    TransitionTarget,
    DefaultLifecycleObserver
{

    // Stays false until the lifecycle reaches onStart, so an animated drawable loaded earlier is
    // shown stopped.
    private var started: Boolean = false

    override val drawable: Drawable?
        get() = view.drawable

    private fun applyDrawable(drawable: Drawable?) {
        if (drawable != null) {
            val context = view.context
            // Pixel width that the view is always set to, whatever the drawable's own width.
            val maxWidth = DimenUtils.getDimenPx(context, R.dimen.hc_max_message_elements_wight)
            val width: Float
            val height: Float
            if (drawable is CrossfadeDrawable) {
                width = drawable.intrinsicWidth.toFloat()
                height = drawable.intrinsicHeight.toFloat()
            } else if (drawable is BitmapDrawable) {
                width = drawable.intrinsicWidth.toFloat()
                height = drawable.intrinsicHeight.toFloat()
            } else if (drawable is ColorDrawable) {
                width = drawable.bounds.right.toFloat()
                height = drawable.bounds.bottom.toFloat()
            } else {
                width = drawable.intrinsicWidth.toFloat()
                height = drawable.intrinsicHeight.toFloat()
            }

            val newHeight = ImageLoader2.calculateScaledHeight(width, height, maxWidth)
            val layoutParams = view.layoutParams
            // Without layout params the size is left alone. Assigning them back at the next step
            // makes the view request a new layout, which changing the fields alone would not do.
            if (layoutParams != null) {
                layoutParams.height = newHeight
                layoutParams.width = maxWidth
            }
            view.layoutParams = layoutParams
        }

        (view.drawable as? Animatable)?.stop()
        // The old drawable's animation was stopped just above, so it does not keep running after
        // it is replaced.
        view.setImageDrawable(drawable)
        // The new drawable animates only if the lifecycle is started.
        updateAnimationState()
    }

    /** Start or stop the [Animatable] if this [drawable] is animatable. */
    private fun updateAnimationState() {
        val animatable = view.drawable as? Animatable ?: return
        if (started) {
            animatable.start()
        } else {
            animatable.stop()
        }
    }

    override fun onStart(placeholder: Drawable?) = applyDrawable(placeholder)

    override fun onSuccess(result: Drawable) = applyDrawable(result)

    override fun onError(error: Drawable?) = applyDrawable(error)

    // A null drawable skips resizing, so the view keeps its last size while empty.
    override fun onClear() = applyDrawable(null)

    /*
     * Manage the lifecycle of any attached [Animatable].
     */

    override fun onStart(owner: LifecycleOwner) {
        started = true
        updateAnimationState()
    }

    override fun onStop(owner: LifecycleOwner) {
        started = false
        updateAnimationState()
    }

    /*
     * Clear the target when its lifecycle is destroyed.
     */

    override fun onCreate(owner: LifecycleOwner) {}

    override fun onResume(owner: LifecycleOwner) {}

    override fun onPause(owner: LifecycleOwner) {}

    override fun onDestroy(owner: LifecycleOwner) {
        // Cancels Coil's request for this view before the drawable is removed.
        view.clear()
        applyDrawable(null)
    }

}
