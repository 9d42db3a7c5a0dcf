/*
 * A RecyclerView that sends smooth scrolls to its custom layout managers and can block scrolling
 * on each axis through two flags. It also catches failures in its layout pass. When the superclass
 * layout throws, the error is reported to CrashReporter. If the app and the list are in a settled
 * state, the adapter is also asked to call notifyDataSetChanged, which schedules a fresh layout.
 */
package com.example.myapp.UserInterface.Shared;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.MainActivity;

public class MyRecyclerView extends RecyclerView {

    public MyRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Both flags start as true, so the list scrolls like a plain RecyclerView until a setter turns
     * an axis off.
     */
    private boolean verticalScrollAllowed = true;
    private boolean horizontalScrollAllowed = true;

    public MyRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Chooses the path by the layout manager's type: each custom manager receives this view and
     * the target position. Any other manager, or none, falls back to the stock
     * smoothScrollToPosition.
     */
    public void smoothScrollToPositionAdapted(int position) {
        if (this.getLayoutManager() instanceof MyLinearLayoutManager) {
            ((MyLinearLayoutManager) this.getLayoutManager()).startVerticalSmoothScroll(this, position);
        } else if (this.getLayoutManager() instanceof MyGridLayoutManager) {
            ((MyGridLayoutManager) this.getLayoutManager()).startSmoothScrollTo(this, position);
        } else {
            super.smoothScrollToPosition(position);
        }
    }

    public void setCanScrollHorizontally(boolean canScrollHorizontal) {
        horizontalScrollAllowed = canScrollHorizontal;
    }

    public void setCanScrollVertically(boolean canScrollVertical) {
        verticalScrollAllowed = canScrollVertical;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // A disabled axis reports false for every direction. An enabled axis returns whatever the
        // superclass reports.
        return horizontalScrollAllowed && super.canScrollHorizontally(direction);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return verticalScrollAllowed && super.canScrollVertically(direction);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Every Throwable from the layout pass is caught here, so onLayout never passes a layout
        // error on to its caller.
        try {
            super.onLayout(changed, l, t, r, b);
        } catch (Throwable throwable) {
            try {
                // Layout failed: try to recover by refreshing the adapter when it is safe to do so
                if (this.getAdapter() != null) {
                    // Recovery runs only when the main activity reports it is ready, the layout
                    // manager is attached, and the list is neither computing a layout nor smooth
                    // scrolling.
                    // RecyclerView rejects data-change notifications made while it is computing a
                    // layout.
                    if (MainActivity.getInstance().isInitialized()
                            && MainActivity.getInstance().isLoaded() && getContext() != null) {
                        if (this.getLayoutManager() != null && this.getLayoutManager().isAttachedToWindow()) {
                            if (!isComputingLayout() && !this.getLayoutManager().isSmoothScrolling()) {
                                this.getAdapter().notifyDataSetChanged();
                            }
                        }
                    }
                }
            } catch (Throwable recoveryError) {
                // A failure during recovery is reported on its own, so the original layout error
                // below is still reported afterwards.
                CrashReporter.report(recoveryError);
            }
            // The original layout error is reported whether or not the adapter refresh ran.
            CrashReporter.report(throwable);
        }
    }
}
