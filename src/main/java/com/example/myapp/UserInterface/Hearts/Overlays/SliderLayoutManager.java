/*
 * A LinearLayoutManager for sliders that scales visible children by their distance from the center
 * after each scroll, and drives smooth scrolls with its own scrollers. Horizontal scrolls rescale
 * through scaleVisibleChildren when scaleChildren is set, while vertical scrolls rescale inline
 * and also turn off clipping. The three scrollers are created lazily and kept for reuse. They
 * align targets by snapDivisor instead of a snap preference, so the point at 1/snapDivisor of a
 * view lines up with the same fraction of the list.
 */
package com.example.myapp.UserInterface.Hearts.Overlays;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.example.myapp.MyApplication;

public class SliderLayoutManager extends LinearLayoutManager {

    /**
     * Smooth scroller whose speed is a fixed number of milliseconds per pixel; a value of 0 falls
     * back to the superclass speed.
     */
    private class SpeedScroller extends LinearSmoothScroller {
        private float speedPerPixel;

        public SpeedScroller(Context context, float speedPerPixel) {
            super(context);
            this.speedPerPixel = speedPerPixel;
        }

        /**
         * The snap preference is ignored. Every snap uses the owning manager's snapDivisor.
         */
        private int getDividerForPreference(int snapPreference) {
            return snapDivisor;
        }

        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {

            int dividerValue = getDividerForPreference(snapPreference);
            // Aligns the point at 1/divisor of the view with the same point of the box: divisor 2,
            // view 100..200 and box 0..400 give 200 - 150 = 50. snapDivisor must not be 0, since
            // integer division by 0 throws.
            int viewHalf = viewStart + (viewEnd - viewStart) / dividerValue;
            int boxHalf = boxStart + (boxEnd - boxStart) / dividerValue;
            return boxHalf - viewHalf;
        }

        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            return speedPerPixel == 0 ? super.calculateSpeedPerPixel(displayMetrics) : speedPerPixel;
        }
    }

    private final float minFactor = 0.25f;
    private final float maxFactor = 0.99f;

    boolean scaleChildren = false;
    private float dpSpeed;
    /**
     * The constructor writes this field. Each manager's scrollers use its own divisor.
     */
    int snapDivisor = 2;
    private float scaleFactor;

    private RecyclerView.Recycler recycler = null;

    public SliderLayoutManager(Context context, int orientation, boolean reverseLayout, boolean scaleChildren, float dpSpeed, int snapDivisor, float scaleFactor) {
        super(context, orientation, reverseLayout);
        this.scaleChildren = scaleChildren;
        this.dpSpeed = dpSpeed;
        this.snapDivisor=snapDivisor;
        this.scaleFactor=scaleFactor;
    }

    private SpeedScroller densityScroller;

    private SpeedScroller standardScroller;
    private SpeedScroller preciseScroller;

    private SpeedScroller getDensityScroller() {
        // Speed scales with screen density: dpSpeed 25 on a 160 dpi screen gives 25 / 160 =
        // 0.15625 ms per pixel, and a 480 dpi screen gives a third of that.
        if (densityScroller == null)
            densityScroller = new SpeedScroller(MyApplication.getInstance(), dpSpeed / MyApplication.getInstance().getResources().getDisplayMetrics().densityDpi);
        return densityScroller;
    }

    private SpeedScroller getStandardScroller() {
        if (standardScroller == null)
            standardScroller = new SpeedScroller(MyApplication.getInstance(),MyApplication.getInstance().hasLowMemory() ? 0.2f:0.1f);
        return standardScroller;
    }

    private SpeedScroller getPreciseScroller() {
        if (preciseScroller == null)
            preciseScroller = new SpeedScroller(MyApplication.getInstance(),MyApplication.getInstance().hasLowMemory() ? 0.0001f:0.00001f);
        return preciseScroller;
    }

    public void scaleVisibleChildren() {
        if (scaleChildren && getOrientation() == RecyclerView.HORIZONTAL) {
            float mid = getWidth() / 2.0f;
            float maxDistance = mid * maxFactor;

            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child == null)
                    continue;

                // children shrink with their distance from the center
                float childMid = (getDecoratedLeft(child) + getDecoratedRight(child)) / 2.0f;
                float distance = Math.min(maxDistance, Math.abs(mid - childMid));

                // Scale falls linearly from 1.125 at the center to 0.875 at maxDistance. With a
                // width of 1000, mid is 500 and maxDistance 495, so a child centered at 250 gets
                // 1.125 - 0.25 * 250 / 495, about 0.999.
                float scale = 1.125f - minFactor * distance / maxDistance;

                if (scale < 0.5f)
                    scale = 0.5f;
                else if (scale > 1.5f)
                    scale = 1.5f;


                // A width of 0 makes maxDistance and distance both 0, so distance / maxDistance is
                // NaN. NaN also passes the clamp, because its comparisons are false.
                if (Float.isNaN(scale)) {
                    continue;
                }

                child.setPivotY((float) (getDecoratedBottom(child) + getDecoratedTop(child)) / 2 * 1.15f);

                child.setScaleX(scale);
                child.setScaleY(scale);
            }
        }
    }

    public void scrollWithPrecision(int position, boolean fast) {
        // fast picks the near-instant precise scroller, otherwise the standard one; both are
        // shared instances retargeted on each call.
        if (fast) {
            getPreciseScroller().setTargetPosition(position);
            startSmoothScroll(getPreciseScroller());
        } else {
            getStandardScroller().setTargetPosition(position);
            startSmoothScroll(getStandardScroller());
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        this.recycler = recycler;
        super.onLayoutChildren(recycler, state);
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Scaling runs after the scroll, so it uses child positions with dx applied.
        int value = super.scrollHorizontallyBy(dx, recycler, state);
        scaleVisibleChildren();
        return value;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Only vertical orientation scrolls here; in any other orientation nothing is consumed and
        // 0 is returned. The scaling below runs whatever value scaleChildren holds.
        if (getOrientation() == RecyclerView.VERTICAL) {
            int value = super.scrollVerticallyBy(dy, recycler, state);
            float mid = getHeight() / 2.0f;
            float maxDistance = mid * maxFactor;

            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // Clipping is turned off on each ViewGroup child and on its parent, so content is
                // not cut at the child's or the parent's bounds.
                if (child instanceof ViewGroup) {
                    ((ViewGroup) child).setClipChildren(false);
                    ((ViewGroup) child).setClipToPadding(false);
                    if (child.getParent() instanceof ViewGroup) {
                        ((ViewGroup) child.getParent()).setClipChildren(false);
                        ((ViewGroup) child.getParent()).setClipToPadding(false);
                    }
                }
                float childMid = (getDecoratedTop(child) + getDecoratedBottom(child)) / 2.0f;
                float distance = Math.min(maxDistance, Math.abs(mid - childMid));

                // Scale goes from 1.0 at the center to 0.75 at maxDistance. For a height of 800,
                // mid is 400 and maxDistance 396, so a child 198 pixels from the center gets 1 -
                // 0.25 * 198 / 396 = 0.875.
                float scale = 1.0f - minFactor * distance / maxDistance;

                child.setScaleX(scale);
                child.setScaleY(scale);
            }
            return value;
        }
        return 0;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                       int position) {
        // Smooth scrolls requested by RecyclerView use the density-based speed and the snapDivisor
        // alignment.
        getDensityScroller().setTargetPosition(position);
        startSmoothScroll(getDensityScroller());
    }
}
