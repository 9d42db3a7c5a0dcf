/*
 * A LinearLayoutManager that reports layout and scroll errors to CrashReporter and swallows them,
 * and turns off predictive item animations. It offers one smooth scroll per direction, each
 * bringing the target position to the start edge. isAutoMeasureEnabled answers from this class's
 * own flag rather than from the superclass.
 */
package com.example.myapp.UserInterface.Shared;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.example.myapp.Analytics.CrashReporter;

public class MyLinearLayoutManager extends LinearLayoutManager {
    /**
     * Written only by setAutoMeasureEnabled, so isAutoMeasureEnabled returns false until that
     * setter is called with true.
     */
    private boolean autoMeasureEnabled;

    public MyLinearLayoutManager(Context context) {
        super(context);
    }

    public MyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context,orientation,reverseLayout);
    }

    public MyLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Used by startVerticalSmoothScroll; it overrides only the vertical snap, so the horizontal
     * snap keeps the superclass rule.
     */
    private class VerticalSnapScroller extends LinearSmoothScroller {

        public VerticalSnapScroller(Context context) {
            super(context);
        }

        public PointF computeScrollVectorForPosition(int targetPosition) {
            return MyLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
        }

        @Override
        protected int getVerticalSnapPreference() {
           return SNAP_TO_START;
        }
    }


    /**
     * Used by startHorizontalSmoothScroll; it overrides only the horizontal snap, so the vertical
     * snap keeps the superclass rule.
     */
    private class HorizontalSnapScroller extends LinearSmoothScroller {

        public HorizontalSnapScroller(Context context) {
            super(context);
        }

        public PointF computeScrollVectorForPosition(int targetPosition) {
            return MyLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
        }

        @Override
        protected int getHorizontalSnapPreference() {
           return SNAP_TO_START;
        }
    }

    @Override
    public void setAutoMeasureEnabled(boolean enabled) {
        super.setAutoMeasureEnabled(enabled);
        autoMeasureEnabled=enabled;
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return this.autoMeasureEnabled;
    }

    public void startHorizontalSmoothScroll(RecyclerView recyclerView, int position) {

        // Each call makes a new scroller with the RecyclerView's context, and startSmoothScroll
        // replaces any smooth scroll already running.
        LinearSmoothScroller linearSmoothScroller = new HorizontalSnapScroller(recyclerView.getContext());
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }

    public void startVerticalSmoothScroll(RecyclerView recyclerView, int position) {
        LinearSmoothScroller linearSmoothScroller = new VerticalSnapScroller(recyclerView.getContext());
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (Throwable ex) {
            // Layout errors are reported and not rethrown, so the exception never reaches
            // RecyclerView.
            CrashReporter.report(ex);
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            return super.scrollHorizontallyBy(dx, recycler, state);
        } catch (Throwable ex) {
            CrashReporter.report(ex);
            // After a failed scroll 0 is returned, meaning no distance was consumed.
            return 0;
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            return super.scrollVerticallyBy(dy, recycler, state);
        } catch (Throwable ex) {
            CrashReporter.report(ex);
            return 0;
        }
    }
}
