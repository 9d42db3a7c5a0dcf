package gestures;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that turns an upward fling into onSwipeTop(). Subclasses override onSwipeTop;
 * other gestures are ignored. The detector claims the touch from the first down event on, so it
 * sees the whole gesture even when the touches are forwarded from another view.
 */
public abstract class SwipeTouchListener implements View.OnTouchListener {

    // Minimum travel and speed that count as a swipe rather than a tap or a slow drag.
    private static final int SWIPE_DISTANCE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    private final GestureDetector gestureDetector;

    public SwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    /** Called on the main thread when an upward swipe ends. */
    public void onSwipeTop() {
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Without claiming the down event the detector never reports the fling.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1 == null || e2 == null) {
                return false;
            }
            float diffY = e2.getY() - e1.getY();
            float diffX = e2.getX() - e1.getX();
            // Mostly vertical, far and fast enough, and upwards (y grows downwards).
            if (Math.abs(diffY) > Math.abs(diffX)
                    && Math.abs(diffY) > SWIPE_DISTANCE_THRESHOLD
                    && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD
                    && diffY < 0) {
                onSwipeTop();
                return true;
            }
            return false;
        }
    }
}
