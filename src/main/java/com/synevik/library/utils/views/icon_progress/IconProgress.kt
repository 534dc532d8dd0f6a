/*
 * Shows a file icon that swaps, with a fade and scale, to a progress ring and an optional cancel
 * button while loading. setLoading drives the swap through each view's ViewPropertyAnimator, and
 * the three nested listeners set a view to GONE once its hide animation ends. The author flag
 * picks the tint that onThemeChanged applies to both icon and ring. The cancellable flag is read
 * on each setLoading call, so the show and hide of one load take matching branches only if it
 * stays unchanged between them.
 */
package com.synevik.library.utils.views.icon_progress

import android.animation.Animator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.DrawableRes
import app.chatstyle.MessageDrawables
import app.databinding.HcIconProgressBinding

class IconProgress @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), MessageDrawables.ThemeListener {

    private val binding = HcIconProgressBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Picks the author or non-author tint in onThemeChanged; setting it does not recolor anything
     * until the next theme callback.
     */
    private var author = false
    /**
     * Read on every setLoading call: true swaps the icon for the cancel button, false only shrinks
     * the icon to half size and back.
     */
    var cancellable = true

    fun setAuthor(author: Boolean) {
        this.author = author
    }

    override fun onThemeChanged(controller: MessageDrawables) {
        val color = controller.getFileIconColor(author)
        binding.hcIcon.setColorFilter(color)
        binding.progressBar.setForegroundStrokeColor(color)
    }

    fun setLoading(isLoading: Boolean) {
        if (isLoading) {
            binding.hcProgressBarContainer.visibility = View.VISIBLE
            // The fade always starts from 0, even if an earlier fade-out was only part way
            // through.
            binding.hcProgressBarContainer.alpha = 0f
            // animate() returns the same animator for a view, so clearing the listener stops a
            // pending ProgressContainerHideListener from setting the container GONE after it has
            // been shown again.
            binding.hcProgressBarContainer.animate()
                .setListener(null)
                .alpha(1f)
                .setDuration(ANIMATION_DURATION)
                .start()
        } else {
            // The container keeps its place in layout until the fade ends; the listener then sets
            // it GONE.
            binding.hcProgressBarContainer.animate()
                .alpha(0f)
                .setDuration(ANIMATION_DURATION)
                .setListener(ProgressContainerHideListener(binding))
                .start()
        }

        if (cancellable) {
            if (isLoading) {
                binding.hcActionCancel.visibility = View.VISIBLE
                binding.hcActionCancel.alpha = 0f
                // The cancel button grows from half size while the icon shrinks away, so the two
                // swap over the same duration.
                binding.hcActionCancel.scaleX = 0.5f
                binding.hcActionCancel.scaleY = 0.5f
                binding.hcActionCancel.animate()
                    .setListener(null)
                    .scaleX(1f)
                    .scaleY(1f)
                    .alpha(1f)
                    .setDuration(ANIMATION_DURATION)
                    .start()

                binding.hcIcon.animate()
                    .scaleX(0.5f)
                    .scaleY(0.5f)
                    .alpha(0f)
                    .setDuration(ANIMATION_DURATION)
                    .setListener(IconHideListener(binding))
                    .start()
            } else {
                // Only scale is animated here; ActionHideListener hides the button once the shrink
                // ends.
                binding.hcActionCancel.animate()
                    .scaleX(0.5f)
                    .scaleY(0.5f)
                    .setDuration(ANIMATION_DURATION)
                    .setListener(ActionHideListener(binding))
                    .start()

                // Reset before the show so the icon always grows back from half size and zero
                // alpha, whatever state the earlier hide left it in.
                binding.hcIcon.alpha = 0f
                binding.hcIcon.scaleX = 0.5f
                binding.hcIcon.scaleY = 0.5f
                binding.hcIcon.visibility = View.VISIBLE

                binding.hcIcon.animate()
                    .setListener(null)
                    .alpha(1f)
                    .scaleX(1f)
                    .scaleY(1f)
                    .setDuration(ANIMATION_DURATION)
                    .start()
            }
        } else {
            // With no cancel button the icon stays visible and only shrinks to half size while
            // loading.
            if (isLoading) {
                binding.hcIcon.animate()
                    .scaleX(0.5f)
                    .scaleY(0.5f)
                    .setDuration(ANIMATION_DURATION)
                    .start()
            } else {
                binding.hcIcon.animate()
                    .scaleX(1f)
                    .scaleY(1f)
                    .setDuration(ANIMATION_DURATION)
                    .start()
            }
        }
    }

    fun setImageResource(@DrawableRes icon: Int) {
        binding.hcIcon.setImageResource(icon)
    }

    fun setAction(action: () -> Unit) {
        // Replaces any earlier click handler; the given action runs on each tap of the cancel
        // button.
        binding.hcActionCancel.setOnClickListener { action() }
    }

    // Progress is given as a fraction of 1 and shown as a percentage
    fun setProgress(progress: Float) {
        // For example, 0.37 is passed to the bar as 37.
        binding.progressBar.setProgress(progress * 100)
    }

    /**
     * Nested rather than inner, so each listener holds only the binding and not the enclosing
     * view.
     */
    private class ProgressContainerHideListener(
        private val binding: HcIconProgressBinding
    ) : Animator.AnimatorListener {
        override fun onAnimationStart(animator: Animator) {
        }

        override fun onAnimationEnd(animator: Animator) {
            binding.hcProgressBarContainer.visibility = View.GONE
        }

        override fun onAnimationCancel(animator: Animator) {
        }

        override fun onAnimationRepeat(animator: Animator) {
        }

    }

    private class IconHideListener(
        private val binding: HcIconProgressBinding
    ) : Animator.AnimatorListener {
        override fun onAnimationStart(animator: Animator) {
        }

        override fun onAnimationEnd(animator: Animator) {
            binding.hcIcon.visibility = View.GONE
        }

        override fun onAnimationCancel(animator: Animator) {
        }

        override fun onAnimationRepeat(animator: Animator) {
        }

    }

    private class ActionHideListener(
        private val binding: HcIconProgressBinding
    ) : Animator.AnimatorListener {
        override fun onAnimationStart(animator: Animator) {
        }

        override fun onAnimationEnd(animator: Animator) {
            binding.hcActionCancel.visibility = View.GONE
        }

        override fun onAnimationCancel(animator: Animator) {
        }

        override fun onAnimationRepeat(animator: Animator) {
        }

    }

    companion object {
        /**
         * Milliseconds shared by every fade and scale in setLoading.
         */
        private const val ANIMATION_DURATION: Long = 220L
    }
}
