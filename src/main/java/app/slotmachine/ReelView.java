package app.slotmachine;

import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.myapp.LayoutIds2;
import com.example.myapp.MyApplication;
import com.example.myapp.Shared.SlotMachine.SlotMachineSliderLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * One of the three slot reels: a RecyclerView of the win labels repeated round after round. A
 * coil value from the server is an index into the labels; spinTo scrolls some rounds on and stops
 * with that label in the middle, then tells the fragment through the stop callback.
 */
public class ReelView implements ScrollIdleListener.IdleCallback {
    /** Rounds of labels the adapter holds; a spin moves at most SPIN_ROUNDS + 1 rounds on. */
    static final int ROUNDS = 1000;
    static final int SPIN_ROUNDS = 3;

    /** The reels built last, one per view; a newer reel on the same view replaces the older. */
    private static final List<ReelView> reels = new ArrayList<>();

    private final RecyclerView recyclerView;
    private final ScrollIdleListener.IdleCallback stopCallback;
    private final ScrollIdleListener scrollListener;
    private final int[] labels;
    private int currentIndex;
    private boolean spinning;
    /** Set on every reel when the first reel of a play starts, cleared by the reel's own spin. */
    private boolean due;

    public ReelView(View rootView, ScrollIdleListener.IdleCallback stopCallback, int viewId, int[] labels) {
        this.recyclerView = rootView.findViewById(viewId);
        this.stopCallback = stopCallback;
        this.labels = labels != null && labels.length > 0 ? labels : new int[]{0};
        this.scrollListener = new ScrollIdleListener(this);

        // starts one round in, so the first spin can move on from anywhere
        currentIndex = this.labels.length;
        synchronized (reels) {
            for (int i = reels.size() - 1; i >= 0; i--) {
                if (reels.get(i).recyclerView == recyclerView) {
                    currentIndex = reels.get(i).currentIndex;
                    recyclerView.removeOnScrollListener(reels.get(i).scrollListener);
                    reels.remove(i);
                } else if (reels.get(i).recyclerView.getRootView() != recyclerView.getRootView()) {
                    // a reel on a view tree no longer shown, left from an earlier layout
                    reels.remove(i);
                }
            }
            reels.add(this);
        }

        if (recyclerView.getLayoutManager() == null) {
            // the reels only move when a play says so
            recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
                @Override
                public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                    return true;
                }
            });
        }
        // a reel built anew on a view keeps the row the view shows, where it shows it
        Parcelable shown = recyclerView.getChildCount() > 0 ? recyclerView.getLayoutManager().onSaveInstanceState() : null;
        recyclerView.setLayoutManager(new SlotMachineSliderLayoutManager(MyApplication.getInstance(), RecyclerView.VERTICAL, false, true, 60, 1.7f, 1, recyclerView));
        recyclerView.setAdapter(new LabelAdapter(this.labels));
        recyclerView.addOnScrollListener(scrollListener);
        if (shown != null) {
            recyclerView.getLayoutManager().onRestoreInstanceState(shown);
        } else {
            recyclerView.scrollToPosition(currentIndex);
        }
    }

    /** Stops every reel where it is and marks it idle, ready for the intro snap. */
    public static void resetAll() {
        synchronized (reels) {
            for (ReelView reel : reels) {
                reel.recyclerView.stopScroll();
                reel.spinning = false;
                reel.due = false;
            }
        }
    }

    public View getView() {
        return recyclerView;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /** True while the reel turns, and from the start of a play until the reel's own spin has ended. */
    public boolean isSpinning() {
        return spinning || due;
    }

    /** Shows the label index position, rounds rounds in, without animation. */
    public void snapTo(int position, int rounds) {
        currentIndex = rounds * labels.length + Math.floorMod(position, labels.length);
        centre();
    }

    /** Shows the row of currentIndex on the reel's centre line. */
    private void centre() {
        View row = recyclerView.getChildAt(0);
        int rowHeight = row == null ? 0 : row.getHeight();
        ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(currentIndex, (recyclerView.getHeight() - rowHeight) / 2);
    }

    /**
     * Spins from fromIndex on to the next row showing label index target after SPIN_ROUNDS full
     * rounds. Without animate the reel jumps there and reports the stop at once.
     */
    public void spinTo(int target, int fromIndex, boolean animate) {
        int n = labels.length;
        int row = (fromIndex / n + SPIN_ROUNDS) * n + Math.floorMod(target, n);
        if (row <= fromIndex) {
            row += n;
        }
        if (row >= n * ROUNDS) {
            // far down the adapter: carry on from the first rounds
            row = SPIN_ROUNDS * n + Math.floorMod(target, n);
        }
        if (!due) {
            // the first reel of a play: the others count as turning until they have spun too
            synchronized (reels) {
                for (ReelView reel : reels) {
                    reel.due = true;
                }
            }
        }
        due = false;
        currentIndex = row;
        if (animate) {
            spinning = true;
            recyclerView.smoothScrollToPosition(row);
        } else {
            centre();
            spinning = false;
            stopCallback.onIdle();
        }
    }

    @Override
    public void onIdle() {
        if (spinning) {
            // lands exactly on the row of the result, on the centre line
            centre();
            spinning = false;
            stopCallback.onIdle();
        }
    }

    static class LabelAdapter extends RecyclerView.Adapter<LabelAdapter.LabelViewHolder> {
        private final int[] labels;

        LabelAdapter(int[] labels) {
            this.labels = labels;
        }

        @Override
        public LabelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.wheelItem, parent, false);
            return new LabelViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(LabelViewHolder holder, int position) {
            holder.label.setText(String.valueOf(labels[position % labels.length]));
        }

        @Override
        public int getItemCount() {
            return labels.length * ROUNDS;
        }

        static class LabelViewHolder extends RecyclerView.ViewHolder {
            final TextView label;

            LabelViewHolder(View itemView) {
                super(itemView);
                label = (TextView) itemView;
            }
        }
    }
}
