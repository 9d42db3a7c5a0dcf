/*
 * Drives one slot-machine reel: a vertical RecyclerView of digit rows that ignores touch, is
 * configured after a delay, and is moved only by rollToItem. rollToItem computes a target row,
 * scrolls to it and marks the wheel as rolling; when the ScrollIdleListener reports idle, onIdle
 * snaps to that row, clears the flag and, after a one-second debounce, tells the outer callback.
 * The row count lives in a static field shared by every wheel and read by the adapter.
 */
package app.slotmachine;

import app.config.LayoutConfig;
import app.util.AppUtils;
import app.util.Logger;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.example.myapp.DrawableIds;
import com.example.myapp.LayoutIds2;
import com.example.myapp.MainActivity;
import com.example.myapp.MyApplication;
import com.example.myapp.Shared.SlotMachine.SlotMachineSliderLayoutManager;

public class SlotMachineWheel implements ScrollIdleListener.IdleCallback {
    /**
     * Static, so shared by all wheels; with the default 2 and wheelSize 10, updateItemCount sets
     * totalItems to 2 * 2 * 10 = 40 rows.
     */
    public static int visibleCount = 2;
    public static int wheelSize = 10;
    static int totalItems;
    SlotMachineSliderLayoutManager layoutManager;
    boolean started = false;
    /**
     * Set only when rollToItem scrolls with animation.
     */
    int targetItemId = -1;
    ScrollIdleListener.IdleCallback idleCallback;
    private RecyclerView recyclerView;
    private Handler handler;
    private boolean noDelay = false;
    private boolean rolling = false;
    /**
     * Row last targeted by rollToItem; it is -1 until the first roll, and computed rows are never
     * negative, so the first roll always passes the change check.
     */
    int newPosition = -1;

    public SlotMachineWheel(View wheelContainer, ScrollIdleListener.IdleCallback idleCallback, int layoutResId, int initialDelay) {
        updateItemCount(visibleCount, null);
        this.idleCallback = idleCallback;
        setupRecyclerView(wheelContainer, layoutResId, initialDelay);
    }

    private void setupRecyclerView(View wheelContainer, int layoutResId, int initialDelay) {

        // Without a container no RecyclerView is kept, and onIdle and rollToItem then do nothing.
        if (wheelContainer == null) {
            return;
        }
        this.recyclerView = wheelContainer.findViewById(layoutResId);

        // this stops user input from being able to scroll the view
        RecyclerView.SimpleOnItemTouchListener stopUserTouch = new RecyclerView.SimpleOnItemTouchListener() {
              @Override
              public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                  return true;
              }
          };

        layoutManager = new SlotMachineSliderLayoutManager(MyApplication.getInstance(), RecyclerView.VERTICAL, false, true, 120, 1.7f, visibleCount, recyclerView);

        RecyclerView.Adapter<WheelAdapter.WheelViewHolder> adapter = new WheelAdapter(visibleCount);
        // A fresh adapter has no observers; stable ids must be set before setAdapter registers
        // one.
        if (!adapter.hasObservers()) {
            adapter.setHasStableIds(true);
        }

        ScrollIdleListener scrollIdleListener = new ScrollIdleListener(this);

        Drawable background = ContextCompat.getDrawable(MainActivity.getInstance(), DrawableIds.wheelBackground);


        // Setup runs after initialDelay / 8 ms, e.g. 800 gives 100 ms.
        recyclerView.postDelayed(() -> {
            if(AppUtils.needsLegacyWorkAround()) {
                recyclerView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                recyclerView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            recyclerView.setHasFixedSize(true);
            recyclerView.setItemViewCacheSize(10);
            recyclerView.setDrawingCacheEnabled(true);
            recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            recyclerView.addOnItemTouchListener(stopUserTouch);
            recyclerView.setLayoutManager(this.layoutManager);
            recyclerView.setAdapter(adapter);
            recyclerView.addOnScrollListener(scrollIdleListener);
            // Posted so the jump to row 0 runs after the adapter and layout manager have been
            // attached.
            recyclerView.post(() -> recyclerView.scrollToPosition(0));
            recyclerView.setBackground(background);
        }, initialDelay / 8);
    }

    @Override
    public void onIdle() {
        if (this.recyclerView != null) {
            // A smooth scroll can stop short of its target; jumping to newPosition makes the wheel
            // land on the computed row.
            if (rolling) {
                this.recyclerView.scrollToPosition(newPosition);
                Logger.log("CustomScrollListenerForSlotMachineWheel", "rolling end. newPosition end: " + newPosition);
            }
            setRolling(false);

            // The first idle only creates the Handler and turns on child scaling, without
            // notifying the outer callback; later idles cancel any pending notice and post a new
            // one, so idles within one second yield a single call.
            if (handler == null) {
                handler = new Handler();
                if (layoutManager != null) {
                    layoutManager.setScaleChildren(true);
                }
            } else {
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(() -> idleCallback.onIdle(), 1000);
            }
        }
    }

    /**
     * 500 ms until the first roll sets noDelay, 0 afterwards.
     */
    long getScrollDelay() {
        return noDelay ? 0 : 500;
    }

    public RecyclerView getRecyclerView() {
        return this.recyclerView;
    }

    public int getVisibleCount() {
        return visibleCount;
    }

    void updateItemCount(int visibleCount, LayoutConfig layoutConfig) {
        // Only the visibleCount argument is used; e.g. 2 gives 40 rows.
        totalItems = (visibleCount * 2) * wheelSize;
    }

    public boolean setRolling(boolean rolling) {
        this.rolling = rolling;
        return rolling;
    }


    void rollToItem(int targetItemId, int randomRoll, boolean shouldScroll) {
        if (this.recyclerView != null) {
            // Integer division on randomRoll. For example, target 3 and roll 7 give |3 * 10 - 7| =
            // 23, and 23 % 10 shows "3". Rolls below 2 count as roll 2, giving targetItemId.
            int newPosition = Math.abs((Math.max(randomRoll / 2, 1) * 10) - (10 - targetItemId));
            // Repeating the last target row does nothing: there is no scroll, and rolling stays as
            // it was.
            if (newPosition != this.newPosition) {
                this.newPosition = newPosition;
                Logger.log("CustomScrollListenerForSlotMachineWheel", "target_item_id: " + targetItemId + " rounds: " + randomRoll + " newPosition: " + newPosition);
                if (rolling) {
                    Logger.log("CustomScrollListenerForSlotMachineWheel", "rolling");
                }
                // shouldScroll chooses an animated scroll; otherwise the wheel jumps straight to
                // the row.
                if (shouldScroll) {
                    this.recyclerView.smoothScrollToPosition(newPosition);
                    this.targetItemId = targetItemId;
                } else {
                    this.recyclerView.scrollToPosition(newPosition);
                }

                // rolling stays set until onIdle snaps to the row and clears it.
                noDelay = true;
                setRolling(true);
            }
        }
    }

    static class WheelAdapter extends RecyclerView.Adapter {
        int startItem;

        public WheelAdapter(int startItem) {
            this.startItem = startItem;
        }

        public void bindText(WheelViewHolder holder, int position) {
            // Each row shows its position modulo wheelSize, so row 17 shows "7" and the digits
            // repeat every ten rows.
            holder.label.setText(String.valueOf(position % wheelSize));
        }

        @Override
        public WheelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.wheelItem, parent, false);
            return new WheelViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            // Reads the static count set by updateItemCount, so all adapters report the same size.
            return totalItems;
        }

        @Override
        public long getItemId(int position) {
            // Each row's position is its id, so ids are unique across all rows.
            return position;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindText((WheelViewHolder) holder, position);
        }

        public static class WheelViewHolder extends RecyclerView.ViewHolder {
            TextView label;
            public WheelViewHolder(View itemView) {
                super(itemView);
                // The cast means the item layout's root view must be a TextView.
                label = (TextView) itemView;
            }
        }
    }
}
