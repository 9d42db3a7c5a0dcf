/*
 * Fades the activity's overlay click blocker to fully transparent and passes the target visibility
 * to FadeOutListener, which applies it once the fade has finished.
 */
package com.example.myapp;

import android.view.animation.AccelerateInterpolator;

class FadeOutRunnable implements Runnable {
	final MainActivity activity;
	final int visibility;

	FadeOutRunnable(MainActivity activity, int visibility) {
		this.activity = activity;
		this.visibility = visibility;
	}

	@Override
	public void run() {
		// The fade begins 980 ms after run() and lasts 400 ms, so the visibility change follows
		// about 1.38 s later.
		activity.overlayClickBlocker.animate()
				.alpha(0.0f)
				.setDuration(400)
				.setStartDelay(980)
				.setInterpolator(new AccelerateInterpolator())
				.setListener(new FadeOutListener(this))
				.start();
	}
}
