/*
 * Completes the bottom container's slide for the banner. When a show ends, the manager is marked
 * as having a visible banner. When a hide ends, the banner is collapsed and hidden, and resetState
 * then frees the manager for the next queued request.
 */
package app.notification;

import android.animation.Animator;
import android.view.View;
import android.view.ViewGroup;

class BottomAnimatorListener implements Animator.AnimatorListener {
    final InternalNotificationManager manager;
    final boolean show;

    BottomAnimatorListener(InternalNotificationManager manager, boolean show) {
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
            manager.emptyContainer.setVisibility(View.GONE);
            manager.resetState();
        }
        // Runs in both directions and drops the layer that animateBanner put on the container for
        // the slide.
        manager.bottomContainer.setLayerType(View.LAYER_TYPE_NONE, null);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // A cancelled slide is finished exactly like one that ended.
        onAnimationEnd(animation);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
