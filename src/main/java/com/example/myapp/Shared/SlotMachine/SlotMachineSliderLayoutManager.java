package com.example.myapp.Shared.SlotMachine;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class SlotMachineSliderLayoutManager extends LinearLayoutManager {
    int displayMode;
    boolean curved;
    private float speedScale;

    private final float shrinkFactor = 0.35F;

    /*
     * Distance from the center, relative to half the layout size, over which children fade and shrink
     */
    private final float fadeRange = 1.05F;
    private boolean scaleChildren;
    private final float fitDivisionFactor;

    public SlotMachineSliderLayoutManager(Context context, int orientation, boolean reverseLayout, boolean curved, float speedScale, float fitDivisionFactor, int displayMode, RecyclerView rv) {
        super(context, orientation, reverseLayout);

        this.curved = curved;

        this.speedScale = speedScale;
        // fitDivisor is static and holds the most recently constructed manager's value; each
        // ItemCenterSmoothScroller uses the factor of the manager that created it.
        fitDivisor = fitDivisionFactor;
        this.fitDivisionFactor = fitDivisionFactor;

        this.displayMode = displayMode;
    }

    public void setScaleChildren(boolean flag) {
        scaleChildren = flag;
    }

    /**
     * Alpha and scale are set only while scrolling, so children laid out before the first scroll
     * keep their defaults.
     */
    @Override public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Keep track of if we scrolled or not.
        int scrolled;

        // Without curving, children keep whatever alpha and scale they already have.
        if (! curved) {
            scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        }
        else {
            // A curved manager in vertical orientation never scrolls horizontally.
            switch (getOrientation()) {
                case HORIZONTAL:
                    scrolled = super.scrollHorizontallyBy(dx, recycler, state);

                    final float midpointX = getWidth() / 2.0F;
                    final float backEndX = fadeRange * midpointX;
                    for (int i = 0; i < getChildCount(); i++) {
                        View child = getChildAt(i);
                        float centerX = (float) (getDecoratedRight(child) + getDecoratedLeft(child)) / 2.0F;
                        // Distance is capped at fadeRange times half the width, so scale runs from
                        // 1 down to 0.65 and alpha down to 0.7. At width 1000, a child centered at
                        // 100 is 400 of at most 525 away, giving scale about 0.73 and alpha about
                        // 0.77.
                        float distanceFromCenterX = Math.min(backEndX, Math.abs(midpointX - centerX));
                        float scaleX = (1F + -0.35000002F * (distanceFromCenterX) / (backEndX - 0.0F));
                        float fade = (1F + -0.3F * (distanceFromCenterX) / (backEndX - 0.0F));
                        child.setAlpha(fade);
                        if (scaleChildren) {
                            child.setScaleX(scaleX);
                            child.setScaleY(scaleX);
                        }
                    }
                    break;
                default:
                    scrolled = 0;
            }
        }

        return scrolled;
    }

    @Override public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled;
        // Tilt and scale apply whether or not the manager is curved. A horizontal manager never
        // scrolls vertically.
        switch (getOrientation()) {
            case VERTICAL:
                scrolled = super.scrollVerticallyBy(dy, recycler, state);

                float midpoint = getHeight() / 2.0F;
                float fadeDistance = fadeRange * midpoint;
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    float childMid = (getDecoratedBottom(child) + getDecoratedTop(child)) / 2.0F;
                    // Positive above the center. A child 200 px above gets rotationX 340, and one
                    // 200 px below gets 380, the same tilt as 20.
                    float distanceFromCenter = midpoint - childMid;
                    // Tilt children around the X axis in proportion to their distance from the center
                    child.setRotationX(360.0F - distanceFromCenter / 10.0F);

                    if (scaleChildren) {
                        // Uses the same capped curve as the horizontal case, so scale stays
                        // between 0.65 and 1.
                        float scale = 1.0F + -0.35000002F * (Math.min(fadeDistance, Math.abs(distanceFromCenter)) - 0.0F) / (fadeDistance - 0.0F);

                        if (scale < 0) {
                            scale = 0;
                        } else if (scale > 10) {
                            scale = 10;
                        }

                        child.setScaleX(scale);
                        child.setScaleY(scale);
                    }
                }
                break;
            default:
                scrolled = 0;
        }
        return scrolled;
    }


    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final int position) {
        LinearSmoothScroller smoothScroller = new ItemCenterSmoothScroller(recyclerView.getContext()) {
            {
                divisor = fitDivisionFactor;
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // The result is milliseconds per pixel, so a larger speedScale scrolls more
                // slowly. A speedScale of 25 at 480 dpi gives about 0.052 ms per pixel.
                return speedScale / displayMetrics.densityDpi;
            }
        };
        // A failed start is swallowed, so neither a scroll nor an error reaches the caller.
        try {
            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        } catch (Exception exception) {
            // Failures to start the scroll are ignored
        }

    }

    /*
     * Divisor used to place the target item within the box; 2.0F centers it
     */
    static float fitDivisor = 2.0F;

    private static abstract class ItemCenterSmoothScroller extends LinearSmoothScroller {
        float divisor = fitDivisor;

        ItemCenterSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // Moves the view's 1/divisor point onto the box's. With a box of 0 to 1000, a view
            // of 100 to 300 and divisor 2, the result is 500 − 200 = 300. snapPreference is
            // ignored and the int cast truncates.
            return (int)(boxStart + ((boxEnd - boxStart) / divisor) - (viewStart + ((viewEnd - viewStart) / divisor)));
        }
    }
}
