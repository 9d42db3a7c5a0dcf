// Stand-in for the card listener of the customised SwipeFlingAdapterView fork the app was built
// with (com.lorentzos.flingswipe); the served swipecards 1.0.9 lacks the fork's members. It drags
// the top card with the finger, flings it out to the left or right when let go far enough, and lets
// the buttons select a side (selectLeft / selectRight) with the same exit animation.
package com.lorentzos.flingswipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.concurrent.atomic.AtomicBoolean;

public class FlingCardListener implements View.OnTouchListener {

    /** What the card tells the view that holds it. */
    interface FlingListener {
        /** The card starts leaving; fromButton tells a button selection from a swipe. */
        void onSelected(boolean left, boolean fromButton);

        /** The card has left the screen. */
        void onCardExited(View card, Object dataObject, boolean left);

        /** The card was tapped. */
        void onClick(Object dataObject);

        /** The card turned to this rotation, in degrees (negative: towards the left). */
        void onRotate(float rotationDegrees);
    }

    /**
     * Set by whoever starts a selection (a button tap, or the card leaving), so one card is
     * selected once only.
     */
    public final AtomicBoolean selecting = new AtomicBoolean(false);

    private final View card;
    private final Object dataObject;
    private final float maxRotationDegrees;
    private final long transitionTime;
    private final FlingListener listener;
    private final int touchSlop;

    /** Selections before this uptime are held back (the spam delay after the previous card). */
    private final long acceptSelectionsAt;

    private float downX;
    private float downY;
    private long downTime;
    private boolean dragging;
    private boolean exiting;

    FlingCardListener(View card, Object dataObject, float maxRotationDegrees, long transitionTime,
                      long acceptSelectionsAt, FlingListener listener) {
        this.card = card;
        this.dataObject = dataObject;
        this.maxRotationDegrees = maxRotationDegrees;
        this.transitionTime = transitionTime;
        this.acceptSelectionsAt = acceptSelectionsAt;
        this.listener = listener;
        this.touchSlop = ViewConfiguration.get(card.getContext()).getScaledTouchSlop();
    }

    /** Sends the card out to the right, as a like. */
    public void selectRight() {
        select(false);
    }

    /** Sends the card out to the left, as a dislike. */
    public void selectLeft() {
        select(true);
    }

    public boolean isTouching() {
        return dragging;
    }

    public boolean isExiting() {
        return exiting;
    }

    Object getDataObject() {
        return dataObject;
    }

    private void select(boolean left) {
        if (exiting) {
            return;
        }
        long wait = acceptSelectionsAt - SystemClock.uptimeMillis();
        if (wait > 0) {
            card.postDelayed(() -> select(left), wait);
            return;
        }
        exit(left, true);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (exiting) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                downTime = SystemClock.uptimeMillis();
                dragging = true;
                card.animate().cancel();
                if (card.getParent() != null) {
                    card.getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    return false;
                }
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                card.setTranslationX(dx);
                card.setTranslationY(dy);
                float rotation = rotationFor(dx);
                card.setRotation(rotation);
                listener.onRotate(rotation);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return false;
                }
                dragging = false;
                float moveX = event.getRawX() - downX;
                float moveY = event.getRawY() - downY;
                boolean tap = event.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.abs(moveX) < touchSlop && Math.abs(moveY) < touchSlop
                        && SystemClock.uptimeMillis() - downTime < ViewConfiguration.getLongPressTimeout();
                if (tap) {
                    resetCard();
                    listener.onClick(dataObject);
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.abs(moveX) > exitThreshold()
                        && SystemClock.uptimeMillis() >= acceptSelectionsAt
                        && !selecting.getAndSet(true)) {
                    exit(moveX < 0, false);
                } else {
                    resetCard();
                }
                return true;
            default:
                return false;
        }
    }

    private void exit(boolean left, boolean fromButton) {
        exiting = true;
        selecting.set(true);
        listener.onSelected(left, fromButton);
        View parent = (View) card.getParent();
        float parentWidth = parent != null ? parent.getWidth() : card.getWidth();
        float distance = parentWidth + card.getWidth();
        float targetRotation = (left ? -1 : 1) * maxRotationDegrees * 2;
        listener.onRotate(left ? -maxRotationDegrees : maxRotationDegrees);
        card.animate()
                .translationX(left ? -distance : distance)
                .rotation(targetRotation)
                .setDuration(transitionTime)
                .setListener(new AnimatorListenerAdapter() {
                    private boolean done;

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (!done) {
                            done = true;
                            card.animate().setListener(null);
                            listener.onCardExited(card, dataObject, left);
                        }
                    }
                })
                .start();
    }

    private void resetCard() {
        card.animate()
                .translationX(0)
                .translationY(0)
                .rotation(0)
                .setDuration(Math.max(1, transitionTime / 2))
                .setListener(null)
                .start();
        listener.onRotate(0);
    }

    private float exitThreshold() {
        View parent = (View) card.getParent();
        int width = parent != null && parent.getWidth() > 0 ? parent.getWidth() : card.getWidth();
        return width / 4f;
    }

    private float rotationFor(float dx) {
        View parent = (View) card.getParent();
        int width = parent != null && parent.getWidth() > 0 ? parent.getWidth() : Math.max(1, card.getWidth());
        float rotation = maxRotationDegrees * 2 * dx / width;
        return Math.max(-maxRotationDegrees, Math.min(maxRotationDegrees, rotation));
    }
}
