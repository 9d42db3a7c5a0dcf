/*
 * Completes the content container's slide for the banner. When a show ends, the manager is marked
 * visible. When a hide ends, the banner's height, the banner and the full-window layer are reset,
 * and resetState lets the queue continue.
 */
package app.notification;

import android.animation.Animator;
import android.view.View;
import android.view.ViewGroup;

class DismissAnimatorListener implements Animator.AnimatorListener {
    final InternalNotificationManager manager;
    final boolean show;

    DismissAnimatorListener(InternalNotificationManager manager, boolean show) {
        this.manager = manager;
        this.show = show;
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (show) {
            manager.notificationVisible = true;
        } else {
            manager.bannerView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            manager.bannerView.setVisibility(View.GONE);
            if (manager.emptyContainer != null) {
                manager.emptyContainer.setVisibility(View.GONE);
            }
            manager.resetState();
        }
        // Runs in both directions and removes the hardware or software layer that animateBanner
        // set for the slide.
        manager.contentContainer.setLayerType(View.LAYER_TYPE_NONE, null);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // A cancel counts as an end, so the visible flag and resetState follow either way.
        onAnimationEnd(animation);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
