/*
 * Runs the given callback when an animation ends; cancel, repeat and start events are ignored.
 */
package app.ads

import android.animation.Animator

internal class AnimatorEndListener(private val callback: () -> Unit) : Animator.AnimatorListener {
    override fun onAnimationEnd(animator: Animator) {
        callback()
    }

    override fun onAnimationCancel(animator: Animator) {}

    override fun onAnimationRepeat(animator: Animator) {}

    override fun onAnimationStart(animator: Animator) {}
}
