/*
 * Lazily created singleton that rains heart-shaped confetti over the activity's particle container
 * using the confetti library's ConfettiManager. The heart bitmaps and the container are taken from
 * MainActivity's instance on first use, so that activity must exist before the first getInstance()
 * call. The manager is built once, on the first makeItRainHearts call. Its start and end callbacks
 * count the active runs and fade the container in and out around each run.
 */
package com.example.myapp;

import util.BitmapUtils;
import app.util.Logger;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import com.github.jinatonic.confetti.ConfettiManager;
import com.github.jinatonic.confetti.ConfettiSource;
import com.github.jinatonic.confetti.ConfettoGenerator;
import com.github.jinatonic.confetti.Utils;
import com.github.jinatonic.confetti.confetto.BitmapConfetto;
import com.github.jinatonic.confetti.confetto.Confetto;

public class ParticleEffects {

	private ConfettiManager effect;

	/**
	 * Incremented when a confetti run starts and decremented when one ends; in this class only the
	 * manager's animation callbacks change it.
	 */
	private int activeCount;

	private final List bitmaps;
	private final ViewGroup container;
	private final boolean enabled;

	private ParticleEffects() {
		// Heart bitmaps are made in the orange and red colours; the 60 and 10 arguments go
		// straight to BitmapUtils.
		bitmaps = BitmapUtils.createHeartBitmaps(new int[] {MainActivity.getInstance().getResources().getColor(ColorStringIds.colorOrange), MainActivity.getInstance().getResources().getColor(ColorStringIds.colorRed)}, 60, 10);
		container = MainActivity.getInstance().findViewById(ResourceIds.particleContainer);
		enabled = true;
	}

	private void fadeInContainer() {
		Logger.log("ParticleEffects", "MatchDebug      makeItRainHearts - fadeInContainer");
		container.setVisibility(View.VISIBLE);
		container.animate()
				 .alpha(1.0f)
				 .setDuration(1000)
				 .setListener(null);
	}

	private void fadeOutContainer() {
		Logger.log("ParticleEffects", "MatchDebug      makeItRainHearts - fadeOutContainer");
		container.animate()
				 .alpha(0f)
				 .setDuration(500)
				 .setListener(new AnimatorListenerAdapter() {
					 @Override
					 public void onAnimationEnd(Animator animation) {
						 Logger.log("ParticleEffects", "MatchDebug      makeItRainHearts - fadeOutContainer - onAnimationEnd");

						 // The container is hidden only after the alpha fade finishes, so the fade
						 // stays visible until it completes.
						 container.setVisibility(View.INVISIBLE);
						 super.onAnimationEnd(animation);
					 }
				 });
	}

	private static volatile ParticleEffects instance;

	/**
	 * Double-checked locking on the volatile field means only one instance is created, even if
	 * threads race on first access.
	 */
	public static ParticleEffects getInstance() {
		if (instance == null || !instance.enabled) {
			synchronized (ParticleEffects.class) {
				if (instance == null) {
					instance = new ParticleEffects();
				}
			}
		}
		return instance;
	}

	public void makeItRainHearts(Context context) {
		if (effect == null) {
			Logger.log("ParticleEffects", "MatchDebug      makeItRainHearts");

			final int size = bitmaps.size();

			// each confetto gets a randomly chosen heart bitmap
			ConfettoGenerator twinkImageFactory = (random) -> new BitmapConfetto((Bitmap) this.bitmaps.get(random.nextInt(size)));

			ConfettiSource emitterConfig = new ConfettiSource(container.getWidth() / 3, -10, container.getWidth() / 3 * 2, -10);
			// Speeds are taken from the container's size when the manager is first built and are
			// never recomputed. For example, an 1800 px tall container gives a vertical velocity
			// of 450 with a deviation of 300.
			effect = new ConfettiManager(context, twinkImageFactory, emitterConfig, container)
					.setNumInitialCount(20)
					.setEmissionDuration(3000)
					.setEmissionRate(30f)
					.setVelocityX(0f, container.getWidth() /6f)
					.setVelocityY(container.getHeight() /4f, container.getHeight() /6f)
					.setInitialRotation(360, 360)
					.setRotationalVelocity(135, 90)
					.setTTL(1500)
					.enableFadeOut(Utils.getDefaultAlphaInterpolator())
					.setTouchEnabled(false)
					.setConfettiAnimationListener(new ConfettiManager.ConfettiAnimationListener() {
						@Override
						public void onAnimationStart(ConfettiManager particleSystem) {
							activeCount++;
							fadeInContainer();
						}

						@Override
						public void onAnimationEnd(ConfettiManager particleSystem) {
							activeCount--;
							fadeOutContainer();
						}

						@Override
						public void onConfettoEnter(Confetto particle) {}

						@Override
						public void onConfettoExit(Confetto particle) {}
					});

		}
		// A run is started only while activeCount is at most 1; further calls are ignored while
		// more runs are active.
		if (activeCount <= 1) {
			effect.animate();
		}
	}
}
