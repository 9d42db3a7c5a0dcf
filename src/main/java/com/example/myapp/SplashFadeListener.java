/*
 * Completes the splash fade-out. Once the alpha animation stops, the splash is hidden through its
 * own message queue and restored to full alpha, the bottom bar is recomputed, and
 * MainActivity.onCreateHook is called.
 */
package com.example.myapp;

import app.util.Logger;

import android.animation.Animator;
import android.view.View;

/**
 * Finishes the splash fade-out started in hideSplashScreenView.
 */
class SplashFadeListener implements Animator.AnimatorListener {
    final NavigationManager navigationManager;
    private boolean ended;

    SplashFadeListener(NavigationManager navigationManager){
        this.navigationManager = navigationManager;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        ended = false;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Cancel calls this method, and a cancelled animator also reports its end, so the flag
        // lets the work run once per run.
        if (ended) {
            return;
        }
        ended = true;
        if(MainActivity.getInstance().isActivityAlive()) {

            navigationManager.splashView.post(() -> {
                navigationManager.splashView.setVisibility(View.GONE);
                // Alpha returns to 1 so the next show starts opaque.
                navigationManager.splashView.setAlpha(1.0f);
                navigationManager.updateBottomBar(false);

                Logger.log(NavigationManager.TAG, "idlingResDebug:     hideSplashScreenViewsNew() - onAnimationEnd - calling decrementUiBlockingIdlingResForTesting()");
                MainActivity.getInstance().onCreateHook();
            });
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        onAnimationEnd(animation);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

}
