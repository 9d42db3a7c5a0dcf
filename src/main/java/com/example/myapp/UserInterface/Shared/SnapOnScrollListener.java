/*
 * Tracks the adapter position that a SnapHelper currently snaps to and tells a listener only when
 * that position changes. Depending on Behavior, the check runs on every scroll callback or only
 * when scrolling comes to rest. Both paths use dispatchSnapPosition, which compares the new
 * position with lastSnapPosition.
 */
package com.example.myapp.UserInterface.Shared;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

public class SnapOnScrollListener extends RecyclerView.OnScrollListener {

    private final SnapHelper snapHelper;
    private final Behavior behavior;
    private final SnapPositionListener positionListener;
    /**
     * Starts at NO_POSITION, so the first check that finds a snap view always notifies the
     * listener.
     */
    private int lastSnapPosition = RecyclerView.NO_POSITION;

    public SnapOnScrollListener(SnapHelper snapHelper, Behavior behavior, SnapPositionListener positionListener) {
        this.snapHelper = snapHelper;
        this.behavior = behavior;
        this.positionListener = positionListener;
    }

    private void dispatchSnapPosition(RecyclerView recyclerView) {
        // Stays NO_POSITION when there is no layout manager or no snap view. That value is also
        // reported if it differs from the last one, for example after the list is emptied.
        int currentSnapPosition = RecyclerView.NO_POSITION;

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager != null) {
            View snapView = snapHelper.findSnapView(layoutManager);
            if (snapView != null) {
                currentSnapPosition = layoutManager.getPosition(snapView);
            }
        }

        // Duplicate positions are filtered out here, so repeated scroll callbacks over the same
        // item produce a single notification.
        if (lastSnapPosition != currentSnapPosition) {
            positionListener.onSnapPositionChanged(currentSnapPosition);
            lastSnapPosition = currentSnapPosition;
        }
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        if (behavior == Behavior.NOTIFY_ON_SCROLL_STATE_IDLE
                && newState == RecyclerView.SCROLL_STATE_IDLE) {
            dispatchSnapPosition(recyclerView);
        }
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        if (behavior == Behavior.NOTIFY_ON_SCROLL) {
            dispatchSnapPosition(recyclerView);
        }
        super.onScrolled(recyclerView, dx, dy);
    }

    public enum Behavior {
        NOTIFY_ON_SCROLL,
        NOTIFY_ON_SCROLL_STATE_IDLE
    }

    public interface SnapPositionListener {
        void onSnapPositionChanged(int position);
    }
}
