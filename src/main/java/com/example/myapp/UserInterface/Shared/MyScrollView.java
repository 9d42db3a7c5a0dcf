/*
 * A ScrollView that shows a top and a bottom indicator view and fades them according to how far
 * the content is scrolled and whether it overflows. registerListeners adds two listeners. The
 * layout listener recomputes the child's height and the scrollable flag, and the scroll listener
 * passes each new scrollY to toggleScrollViewIndicators. bindIndicatorsAndHide finds the
 * indicators in the parent, then after a delay hides them and runs the toggle at offset 0. Only
 * the layout listener writes scrollable and childHeight, so the indicators stay hidden until a
 * layout has happened.
 */
package com.example.myapp.UserInterface.Shared;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import app.util.AppUtils;
import app.util.Logger;

public class MyScrollView extends ScrollView {

    /**
     * Created once and kept, so unregisterListeners removes the same instance that
     * registerListeners added.
     */
    private OnLayoutChangeListener layoutChangeListener;
    /**
     * True when the view is shorter than its child plus top and bottom padding. It is false until
     * the first layout callback runs.
     */
    private boolean scrollable;
    private int childHeight;
    private View topIndicator, bottomIndicator;

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void registerListeners() {
        if (layoutChangeListener == null) {
            layoutChangeListener = (view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                childHeight = getChildAt(0).getHeight();
                // Example: a 500 px tall view with 20 px top and bottom padding and a 470 px child
                // gives 500 < 510, so the view is scrollable.
                scrollable = getHeight() < childHeight + getPaddingTop() + getPaddingBottom();
                Logger.log("MyScrollView", "verifyDebug:" + "    layoutChangeListener() - childHeightCap = " + childHeight
                        + " | isScrollable = " + scrollable);
                // Re-running the toggle with the current offset keeps the indicators in step after
                // a resize, even when no scroll event follows.
                toggleScrollViewIndicators(getScrollY());
            };
        }
        addOnLayoutChangeListener(layoutChangeListener);
        setOnScrollChangeListener((view, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            toggleScrollViewIndicators(scrollY);
        });
    }

    public void unregisterListeners() {
        if (layoutChangeListener != null) {
            removeOnLayoutChangeListener(layoutChangeListener);
        }
        // Passing null clears the scroll listener set in registerListeners.
        setOnScrollChangeListener(null);
    }

    public void bindIndicators(int topIndicatorViewId, int bottomIndicatorViewId) {
        // Uses a delay of 200 milliseconds.
        bindIndicatorsAndHide(topIndicatorViewId, bottomIndicatorViewId, 200);
    }

    public void bindIndicatorsAndHide(int topIndicatorViewId, int bottomIndicatorViewId, long delayTime) {
        // The indicators are searched for under this view's parent, so the parent must be a
        // ViewGroup and the indicator views must sit somewhere below it.
        topIndicator = ((ViewGroup) getParent()).findViewById(topIndicatorViewId);
        bottomIndicator = ((ViewGroup) getParent()).findViewById(bottomIndicatorViewId);
        // The indicators are reset to GONE and alpha 0 first, so at scroll offset 0 the toggle
        // leaves the top indicator fully transparent.
        postDelayed(() -> {
            if (topIndicator != null) {
                topIndicator.setVisibility(View.GONE);
                topIndicator.setAlpha(0f);
            }
            if (bottomIndicator != null) {
                bottomIndicator.setVisibility(View.GONE);
                bottomIndicator.setAlpha(0f);
            }
            toggleScrollViewIndicators(0);
        }, delayTime);
    }

    public void toggleScrollViewIndicators(int scrollY) {
        if (!scrollable) {
            Logger.log("MyScrollView", "verifyDebug: " + "   " + "toggleScrollViewIndicators() - isScrollable == false");
            this.setVerticalScrollBarEnabled(false);
            if (topIndicator != null) {
                Logger.log("MyScrollView", "verifyDebug: " + "   " + "toggleScrollViewIndicators() - isScrollable == false | topIndicator != null");
                topIndicator.setVisibility(View.GONE);
            }
            if (bottomIndicator != null) {
                Logger.log("MyScrollView", "verifyDebug: " + "   " + "toggleScrollViewIndicators() - isScrollable == false | bottomIndicator != null");
                bottomIndicator.setVisibility(View.GONE);
            }
        } else {
            Logger.log("MyScrollView", "verifyDebug: " + "   " + "toggleScrollViewIndicators() - isScrollable == true");
            this.setVerticalScrollBarEnabled(true);
            // Scroll distance over which the top indicator fades in and the bottom indicator fades
            // out.
            float topIndicatorViewShowCap = AppUtils.dpToPixels(24.0F);
            if (topIndicator != null) {
                Logger.log("MyScrollView", "verifyDebug: " + "   " + "toggleScrollViewIndicators() - isScrollable == true | topIndicator != null | topCap = "
                        + topIndicatorViewShowCap + " | scrollY = " + scrollY);
                if (scrollY >= topIndicatorViewShowCap) {
                    topIndicator.setAlpha(1f);
                } else {
                    // Example: if the cap were 60 px, a scrollY of 30 gives alpha 0.5, and any
                    // scrollY of 60 or more gives full opacity.
                    topIndicator.setAlpha((float) scrollY / topIndicatorViewShowCap);

                }
                topIndicator.setVisibility(View.VISIBLE);
            }

            // The bottom fade starts one cap before the offset childHeight minus the view height.
            // Example: childHeight 1000, height 400 and cap 60 give 540; a scrollY of 570 then
            // yields an alpha of 1 - 30/60 = 0.5.
            float bottomIndicatorViewShowCap = (float) childHeight - this.getHeight() - topIndicatorViewShowCap;
            if (bottomIndicator != null) {
                Logger.log("MyScrollView", "verifyDebug: " + "   " + "toggleScrollViewIndicators() - isScrollable == true | bottomIndicator != null" +
                        " | bottomCap = " + bottomIndicatorViewShowCap + " | scrollY = " + scrollY);
                if (scrollY <= bottomIndicatorViewShowCap) {
                    bottomIndicator.setAlpha(1f);
                } else {
                    bottomIndicator.setAlpha(1f - (((float) scrollY - bottomIndicatorViewShowCap) / topIndicatorViewShowCap));
                }
                bottomIndicator.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returning false lets alpha changes skip an offscreen layer for this view.
     */
    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }
}
