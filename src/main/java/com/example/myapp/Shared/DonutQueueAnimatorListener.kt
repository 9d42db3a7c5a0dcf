package com.example.myapp.Shared

import android.animation.Animator

//! a listener for queued animations waiting for onAnimationEnd to trigger
class DonutQueueAnimatorListener internal constructor(private val mDonutSelector: PreferencesDonutSelector) : Animator.AnimatorListener {

    override fun onAnimationEnd(animation: Animator) {
        // Drops the key whose animation just finished. The list must not be empty at this point.
        mDonutSelector.mSelectedKeys.removeAt(0)

        // When the queue is empty the selector is neither reset nor unlocked, and only the dismiss
        // callback runs.
        if (mDonutSelector.mSelectedKeys.isEmpty()) {
            val callback = mDonutSelector.mCallback
            callback?.onDismiss()
            return
        }
        mDonutSelector.reset()
        mDonutSelector.invalidate()
    }
    override fun onAnimationStart(animation: Animator) {
        mDonutSelector.mIsLocked = true
    }
    override fun onAnimationCancel(animation: Animator) {}
    override fun onAnimationRepeat(animation: Animator) {}
}
