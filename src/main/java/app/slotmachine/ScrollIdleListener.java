/*
 * Calls its callback once each time a RecyclerView's scroll state changes to idle, ignoring
 * repeated reports of the same state.
 */
package app.slotmachine;

import androidx.recyclerview.widget.RecyclerView;

public class ScrollIdleListener extends RecyclerView.OnScrollListener {
  private final IdleCallback callback;
  /**
   * Starts at a value no scroll state uses, so the first reported state counts as a change.
   */
  private int lastScrollState = -1337;

  public ScrollIdleListener(IdleCallback idleCallback) {
    callback = idleCallback;
  }

  @Override
  public void onScrollStateChanged(RecyclerView recyclerView, int i) {
    if (lastScrollState != i) {
      if (i == RecyclerView.SCROLL_STATE_IDLE) {
        callback.onIdle();
      }
      lastScrollState = i;
    }
  }

  public interface IdleCallback {
    void onIdle();
  }
}
