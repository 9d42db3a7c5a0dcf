/*
 * Runs one list-update pass for MarketingMessagesAdapter. It computes the DiffUtil result on the
 * thread that runs it, which is the executor the adapter schedules it on. Then, on the main
 * thread, it swaps the displayed list, dispatches the changes, posts any waiting callback and
 * starts a queued pass.
 */
package R;

import app.util.Logger;

import android.os.Handler;
import android.os.Looper;

import androidx.recyclerview.widget.DiffUtil;

import com.example.myapp.Analytics.CrashReporter;

class DiffUpdateRunnable implements Runnable {
  final MarketingMessagesAdapter adapter;

  DiffUpdateRunnable(MarketingMessagesAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public void run() {
    try {

      Logger.log(
          MarketingMessagesAdapter.TAG_MARKETINGMESSAGES_ADAPTER,
          "rblUpdateListAndNotify. is postUpdateRunnable null? "
              + (adapter.postUpdateRunnable == null));

      final Runnable finalPostUpdateRunnable = adapter.postUpdateRunnable;

      final DiffUtil.DiffResult diffResult =
          DiffUtil.calculateDiff(adapter.diffCallback);

      final Handler mainHandler =
          new Handler(Looper.getMainLooper());
      mainHandler.post(
          () -> {
            // Assigned before dispatching so rows bound during dispatch read the new list.
            adapter.currentList = adapter.newList;
            diffResult.dispatchUpdatesTo(adapter);

            if (finalPostUpdateRunnable != null) {
              mainHandler.post(finalPostUpdateRunnable);
              adapter.postUpdateRunnable = null;
            }

            // Cleared before the pending check so updateList can start a new pass instead of only
            // setting the pending flag again.
            adapter.isUpdating.set(false);

            if (adapter.hasPendingUpdate.getAndSet(false)) {
              adapter.updateList(false);
            }
          });

    } catch (Throwable e) {
      CrashReporter.report(e);

      // Reset state
      adapter.isUpdating.set(false);
    }
  }
}
