package com.synevik.library.utils.views.toolbar

import android.animation.Animator

internal class AnimationEndListener(
    private val onEnd: (() -> Unit)?
) : Animator.AnimatorListener {

    override fun onAnimationRepeat(animation: Animator?) {}

    override fun onAnimationEnd(animation: Animator?) {
        onEnd?.invoke()
    }

    /**
     * onEnd runs whether the animation finishes or is cancelled.
     */
    override fun onAnimationCancel(animation: Animator?) {
        onEnd?.invoke()
    }

    override fun onAnimationStart(animation: Animator?) {}

}
