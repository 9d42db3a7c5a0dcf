/*
 * Holds the selector's locked flag true while an animation runs and false once it ends. A canceled
 * Animator still calls onAnimationEnd after onAnimationCancel, so a cancel also unlocks.
 */
package com.example.myapp.Shared

import android.animation.Animator

class SelectorAnimationStateListener internal constructor(private val mDonutSelector: PreferencesDonutSelector) : Animator.AnimatorListener {

    override fun onAnimationEnd(animation: Animator) {
        mDonutSelector.locked = false
    }

    override fun onAnimationStart(animation: Animator) {
        mDonutSelector.locked = true
    }

    override fun onAnimationCancel(animation: Animator) {}
    override fun onAnimationRepeat(animation: Animator) {}
}
