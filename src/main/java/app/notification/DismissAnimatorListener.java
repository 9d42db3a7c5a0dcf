package app.notification;

import android.animation.Animator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Finishes the content container's slide. After a show it marks the banner visible. After a hide
 * it restores the banner's height, hides it and resets state.
 */
class DismissAnimatorListener implements Animator.AnimatorListener {
    final InternalNotificationManager m;
    final boolean show;

    DismissAnimatorListener(InternalNotificationManager m, boolean show) {
        this.m = m;
        this.show = show;
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (show) {
            m.notificationVisible = true;
        } else {
            m.bannerView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            m.bannerView.setVisibility(View.GONE);
            if (m.emptyContainer != null) {
                m.emptyContainer.setVisibility(View.GONE);
            }
            m.resetState();
        }
        m.contentContainer.setLayerType(View.LAYER_TYPE_NONE, null);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // A cancelled slide is handled as finished so the state is still updated.
        onAnimationEnd(animation);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
