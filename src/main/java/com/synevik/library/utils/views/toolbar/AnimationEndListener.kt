/*
 * Runs an optional callback once per animation run, whether that run finishes normally or is
 * cancelled.
 */
package com.synevik.library.utils.views.toolbar

import android.animation.Animator

internal class AnimationEndListener(
    private val onEnd: (() -> Unit)?
) : Animator.AnimatorListener {

    private var cancelled = false

    override fun onAnimationRepeat(animation: Animator?) {}

    override fun onAnimationEnd(animation: Animator?) {
        // Android reports an end right after a cancel, so this flag skips that second callback.
        if (cancelled) {
            cancelled = false
            return
        }
        onEnd?.invoke()
    }

    override fun onAnimationCancel(animation: Animator?) {
        cancelled = true
        onEnd?.invoke()
    }

    override fun onAnimationStart(animation: Animator?) {}

}
