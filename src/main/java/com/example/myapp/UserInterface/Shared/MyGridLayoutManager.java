/*
 * A GridLayoutManager that reports layout and scroll errors to CrashReporter instead of letting
 * them propagate, and turns off predictive item animations. With setAdjustSpan(true), each
 * onMeasure compares the item count with the span count given at construction and shrinks the span
 * count to fit. startSmoothScrollTo scrolls so the target's top aligns with the list's top.
 */
package com.example.myapp.UserInterface.Shared;

import R.UsersListAdapter;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.example.myapp.Analytics.CrashReporter;

public class MyGridLayoutManager extends GridLayoutManager {
    /**
     * Span count from construction, or from XML attributes in the attribute constructor; it is the
     * upper bound for the adjusted span count.
     */
    private final int initialSpanCount;
    private boolean adjustSpan;

    public MyGridLayoutManager(Context context, int spanCount) {
        super(context,spanCount);
        this.initialSpanCount=spanCount;
    }

    public MyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context,spanCount,orientation,reverseLayout);
        this.initialSpanCount=spanCount;
    }

    public void setAdjustSpan(boolean val) {
        adjustSpan=val;
    }

    public MyGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.initialSpanCount = getSpanCount();
    }

    private class GridSnapScroller extends LinearSmoothScroller {

        public GridSnapScroller(Context context) {
            super(context);
        }

        /**
         * Directions come from the owning manager's scroll vector for the target position.
         */
        public PointF computeScrollVectorForPosition(int targetPosition) {
            return MyGridLayoutManager.this.computeScrollVectorForPosition(targetPosition);
        }

        @Override
        protected int getVerticalSnapPreference() {
           return SNAP_TO_START;
        }
    }

    public void startSmoothScrollTo(RecyclerView recyclerView, int position) {

        LinearSmoothScroller linearSmoothScroller = new GridSnapScroller(recyclerView.getContext());
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }
    @Override
    public boolean supportsPredictiveItemAnimations() {
        // RecyclerView runs no predictive item animations for this manager.
        return false;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {

        try {
            super.onLayoutChildren(recycler, state);
        } catch (Throwable ex) {
            // The error is swallowed after reporting, with UsersListAdapter.stableIdCounter added
            // to its message.
            CrashReporter.report(new Exception("ID_COUNTER " + UsersListAdapter.stableIdCounter+"- "+ex.getMessage(),ex));
        }
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        super.onMeasure(recycler,state, widthSpec, heightSpec);
        if(adjustSpan) {
            if (initialSpanCount > 0) {
                int itemCount = getItemCount();
                if (itemCount > 0) {
                    int spanCount = getSpanCount();
                    // The span count becomes the smaller of initialSpanCount and the item count:
                    // with 3 initial spans, 2 items give 2 spans and 5 items give 3. Zero items
                    // leave it unchanged, and setSpanCount is called only when the count differs.
                    if (itemCount >= initialSpanCount) {
                        if (spanCount != initialSpanCount)
                            setSpanCount(initialSpanCount);
                    } else {
                        if (spanCount != itemCount)
                            setSpanCount(itemCount);
                    }
                }
            }
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            return super.scrollHorizontallyBy(dx, recycler, state);
        } catch (Throwable ex) {
            CrashReporter.report(ex);
            // Returning 0 reports no distance consumed after a failed scroll.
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
