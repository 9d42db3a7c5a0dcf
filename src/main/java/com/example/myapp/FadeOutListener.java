/*
 * When the overlay fade-out animation ends, posts work to the overlay view that applies the
 * requested visibility, removes every pending callback and message from the activity's handler,
 * and clears the activity's current page.
 */
package com.example.myapp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class FadeOutListener extends AnimatorListenerAdapter {
	final FadeOutRunnable fadeOutRunnable;

	FadeOutListener(FadeOutRunnable fadeOutRunnable) {
		this.fadeOutRunnable = fadeOutRunnable;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		super.onAnimationEnd(animation);

		fadeOutRunnable.activity.overlayClickBlocker.post(() -> {
			fadeOutRunnable.activity.overlayClickBlocker.setVisibility(fadeOutRunnable.visibility);
			if (fadeOutRunnable.activity.handler != null) {
				fadeOutRunnable.activity.handler.removeCallbacksAndMessages(null);
			}
			fadeOutRunnable.activity.currentPage = null;
		});
	}
}
