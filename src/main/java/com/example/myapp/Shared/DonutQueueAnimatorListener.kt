/*
 * Moves a PreferencesDonutSelector through its queue of selected keys, one animation at a time.
 */
package com.example.myapp.Shared

import android.animation.Animator

//! a listener for queued animations waiting for onAnimationEnd to trigger
class DonutQueueAnimatorListener internal constructor(private val mDonutSelector: PreferencesDonutSelector) : Animator.AnimatorListener {

    /**
     * Drops the head key; an empty queue calls callback.onDismiss if a callback is set, otherwise
     * the selector is reset and redrawn for the next key. selectedKeys must be non-empty or
     * removeAt(0) throws.
     */
    override fun onAnimationEnd(animation: Animator) {
        mDonutSelector.selectedKeys.removeAt(0)

        if (mDonutSelector.selectedKeys.isEmpty()) {
            val callback = mDonutSelector.callback
            callback?.onDismiss()
            return
        }
        mDonutSelector.reset()
        mDonutSelector.invalidate()
    }
    override fun onAnimationStart(animation: Animator) {
        // Sets locked at start; this listener does not clear it.
        mDonutSelector.locked = true
    }
    override fun onAnimationCancel(animation: Animator) {}
    override fun onAnimationRepeat(animation: Animator) {}
}
