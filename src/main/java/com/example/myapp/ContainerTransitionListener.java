/*
 * Reacts to the container transform that showPromoTileFullscreen attaches to the promo tile's
 * shared element. Its start triggers the fullscreen page's header animation. Its end or cancel
 * detaches the listener and, half a second later on the main thread, clears the
 * transitionInProgress flag that blocks a second promo transition.
 */
package com.example.myapp;

import app.util.Logger;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.transition.Transition;

import app.main.PromoTileFullscreenFragment;

import com.google.android.material.transition.MaterialContainerTransform;

class ContainerTransitionListener implements Transition.TransitionListener {
    final NavigationManager navigationManager;
    final PromoTileFullscreenFragment fragment;
    final MaterialContainerTransform transform;

    ContainerTransitionListener(NavigationManager navigationManager, PromoTileFullscreenFragment fragment, MaterialContainerTransform transform) {
        this.navigationManager = navigationManager;
        this.fragment = fragment;
        this.transform = transform;
    }

    @Override
    public void onTransitionCancel(@NonNull Transition transition) {
        Logger.log(NavigationManager.TAG, "backPressedDebug:    mctEnter - onTransitionCancel");

        onTransitionEnd(transition);
    }

    @Override
    public void onTransitionEnd(@NonNull Transition transition) {
        Logger.log(NavigationManager.TAG, "backPressedDebug:    mctEnter - onTransitionEnd");
        // The same transform object is both the shared-element enter and the return transition, so
        // removing the listener here keeps the return run from restarting the header animation.
        transform.removeListener(this);

        // Cancel routes here too, so the flag is cleared either way. Until then,
        // showPromoTileFullscreen returns without navigating.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            navigationManager.transitionInProgress = false;
        }, 500);
    }

    @Override
    public void onTransitionPause(@NonNull Transition transition) {
        Logger.log(NavigationManager.TAG, "backPressedDebug:    mctEnter - onTransitionPause");

    }

    @Override
    public void onTransitionResume(@NonNull Transition transition) {
        Logger.log(NavigationManager.TAG, "backPressedDebug:    mctEnter - onTransitionResume");

    }

    @Override
    public void onTransitionStart(@NonNull Transition transition) {
        Logger.log(NavigationManager.TAG, "backPressedDebug:    mctEnter - onTransitionStart");
        fragment.startHeaderAnimation();
    }
}
