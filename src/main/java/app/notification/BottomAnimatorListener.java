package app.notification;

import android.animation.Animator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Same as DismissAnimatorListener for the bottom container. On hide, both listeners may call
 * resetState.
 */
class BottomAnimatorListener implements Animator.AnimatorListener {
    final InternalNotificationManager m;
    final boolean show;

    BottomAnimatorListener(InternalNotificationManager m, boolean show) {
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
            m.emptyContainer.setVisibility(View.GONE);
            m.resetState();
        }
        m.bottomContainer.setLayerType(View.LAYER_TYPE_NONE, null);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // Cancellation counts as completion, so an interrupted slide still resets state.
        onAnimationEnd(animation);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
