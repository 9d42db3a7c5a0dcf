// Stand-in for looping-layout's LoopingLayoutManager (com.bekawestberg.loopinglayout.library), which
// no package registry reached here serves. A RecyclerView.LayoutManager whose list wraps around:
// after the last item comes the first again, in both scroll directions, without end. Each adapter
// item is shown at most once at a time. reverseLayout runs through the items in the opposite order.
package com.bekawestberg.loopinglayout.library;

import android.content.Context;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import kotlin.jvm.functions.Function3;

public class LoopingLayoutManager extends RecyclerView.LayoutManager
        implements RecyclerView.SmoothScroller.ScrollVectorProvider {

    public static final int HORIZONTAL = RecyclerView.HORIZONTAL;
    public static final int VERTICAL = RecyclerView.VERTICAL;

    /** Directions a smooth-scroll direction decider answers. */
    public static final int TOWARDS_LOWER_INDICES = -1;
    public static final int TOWARDS_HIGHER_INDICES = 1;

    private final int orientation;
    private final boolean reverseLayout;

    /** (targetPosition, layoutManager, itemCount) -> direction (sign is what counts). */
    private Function3<Integer, LoopingLayoutManager, Integer, Integer> smoothScrollDirectionDecider;

    /** The first laid-out item and the screen offset of its leading edge (at or before the start). */
    private int anchorPosition;
    private int anchorOffset;
    private boolean anchorSet;

    public LoopingLayoutManager(Context context) {
        this(context, VERTICAL, false);
    }

    public LoopingLayoutManager(Context context, int orientation, boolean reverseLayout) {
        this.orientation = orientation;
        this.reverseLayout = reverseLayout;
    }

    public int getOrientation() {
        return orientation;
    }

    public boolean getReverseLayout() {
        return reverseLayout;
    }

    public void setSmoothScrollDirectionDecider(
            Function3<Integer, LoopingLayoutManager, Integer, Integer> decider) {
        this.smoothScrollDirectionDecider = decider;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return orientation == VERTICAL
                ? new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                : new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public boolean canScrollVertically() {
        return orientation == VERTICAL;
    }

    @Override
    public boolean canScrollHorizontally() {
        return orientation == HORIZONTAL;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (state.getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            anchorSet = false;
            return;
        }
        if (!anchorSet) {
            anchorPosition = 0;
            anchorOffset = start();
            anchorSet = true;
        }
        fill(recycler, state.getItemCount());
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dy, recycler, state);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dx, recycler, state);
    }

    /** The list never ends, so every scroll is taken whole. */
    private int scrollBy(int delta, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0 || delta == 0 || state.getItemCount() == 0) {
            return 0;
        }
        anchorOffset -= delta;
        fill(recycler, state.getItemCount());
        return delta;
    }

    @Override
    public void scrollToPosition(int position) {
        anchorPosition = position;
        anchorOffset = start();
        anchorSet = true;
        requestLayout();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        androidx.recyclerview.widget.LinearSmoothScroller scroller =
                new androidx.recyclerview.widget.LinearSmoothScroller(recyclerView.getContext());
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        if (getChildCount() == 0) {
            return null;
        }
        int direction;
        // With no decider set, this stub only compares the target with the anchor index, so it can
        // go the long way round the loop; the library starts with a default decider that estimates
        // the shorter way instead.
        if (smoothScrollDirectionDecider != null) {
            Integer decided = smoothScrollDirectionDecider.invoke(targetPosition, this, getItemCount());
            direction = decided != null ? Integer.signum(decided) : 0;
        } else {
            direction = targetPosition >= anchorPosition ? TOWARDS_HIGHER_INDICES : TOWARDS_LOWER_INDICES;
        }
        if (reverseLayout) {
            direction = -direction;
        }
        return orientation == VERTICAL ? new PointF(0, direction) : new PointF(direction, 0);
    }

    /** Lays the items out from the anchor on, wrapping past the last item, until the end is covered. */
    private void fill(RecyclerView.Recycler recycler, int itemCount) {
        detachAndScrapAttachedViews(recycler);
        anchorPosition = wrap(anchorPosition, itemCount);
        final int start = start();
        final int end = end();

        // An anchor that moved past the start gets the items before it in front.
        int guard = 0;
        while (anchorOffset > start && guard++ < itemCount * 4) {
            int previous = wrap(anchorPosition - step(), itemCount);
            View view = recycler.getViewForPosition(previous);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int size = mainSize(view);
            detachAndScrapView(view, recycler);
            if (size <= 0) {
                break;
            }
            anchorPosition = previous;
            anchorOffset -= size;
        }

        int edge = anchorOffset;
        int position = anchorPosition;
        int laid = 0;
        guard = 0;
        while (edge < end && laid < itemCount && guard++ < itemCount * 4) {
            View view = recycler.getViewForPosition(position);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int size = mainSize(view);
            if (edge + size <= start) {
                // wholly before the start: it becomes available for the far end
                removeAndRecycleView(view, recycler);
                edge += size;
                anchorPosition = wrap(position + step(), itemCount);
                anchorOffset = edge;
                position = anchorPosition;
                if (size <= 0) {
                    break;
                }
                continue;
            }
            if (orientation == VERTICAL) {
                int left = getPaddingLeft();
                layoutDecoratedWithMargins(view, left, edge, left + crossSize(view), edge + size);
            } else {
                int top = getPaddingTop();
                layoutDecoratedWithMargins(view, edge, top, edge + size, top + crossSize(view));
            }
            edge += size;
            laid++;
            position = wrap(position + step(), itemCount);
        }

        for (RecyclerView.ViewHolder holder : new ArrayList<>(recycler.getScrapList())) {
            recycler.recycleView(holder.itemView);
        }
    }

    private int step() {
        return reverseLayout ? -1 : 1;
    }

    private static int wrap(int position, int itemCount) {
        int wrapped = position % itemCount;
        return wrapped < 0 ? wrapped + itemCount : wrapped;
    }

    private int start() {
        return orientation == VERTICAL ? getPaddingTop() : getPaddingLeft();
    }

    private int end() {
        return orientation == VERTICAL ? getHeight() - getPaddingBottom() : getWidth() - getPaddingRight();
    }

    private int mainSize(View view) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        return orientation == VERTICAL
                ? getDecoratedMeasuredHeight(view) + params.topMargin + params.bottomMargin
                : getDecoratedMeasuredWidth(view) + params.leftMargin + params.rightMargin;
    }

    private int crossSize(View view) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        return orientation == VERTICAL
                ? getDecoratedMeasuredWidth(view) + params.leftMargin + params.rightMargin
                : getDecoratedMeasuredHeight(view) + params.topMargin + params.bottomMargin;
    }
}
