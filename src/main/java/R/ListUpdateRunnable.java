/*
 * Runs one diff pass for ChatMessagesAdapter. Off the main thread it settles the pending
 * writing-row flags and computes the diff against newResponse. Then, on the main thread, it
 * commits the new response and flags, dispatches the changes and runs any queued after-update
 * runnable. It also starts one more pass if refreshes arrived meanwhile.
 */
package R;

import app.util.Logger;
import com.example.myapp.Analytics.CrashReporter;

import android.os.Handler;
import android.os.Looper;

import androidx.recyclerview.widget.DiffUtil;

class ListUpdateRunnable implements Runnable {

    final ChatMessagesAdapter adapter;

    ListUpdateRunnable(ChatMessagesAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        try {
            Logger.log("DiffUtilsMessagesListAdapter", "rblUpdateListAndNotify. is postUpdateRunnable null? " + (adapter.postUpdateRunnable == null));
            // Taken before the diff; the field is cleared once the runnable is posted.
            final Runnable runnable = adapter.postUpdateRunnable;
            adapter.updateWritingIndicatorStates();

            DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(adapter.diffCallback);
            Handler mainHandler = new Handler(Looper.getMainLooper());
            // Data and flags are switched before dispatchUpdatesTo so rows rebound by it read the
            // new state.
            mainHandler.post(() -> {
                // Read before the flags are overwritten, to tell whether the row stops covering
                // the newest message or newly appears.
                boolean removingWritingIndicator = adapter.showingWritingIndicator && !adapter.writingIndicatorHidden;
                boolean applyingWritingIndicator = !adapter.currentlyShowingWritingIndicator && adapter.willShortlyShowWritingIndicator;
                adapter.currentResponse = adapter.newResponse;
                adapter.currentlyShowingWritingIndicator = adapter.willShortlyShowWritingIndicator;
                adapter.showingWritingIndicator = adapter.writingIndicatorHidden;
                if(adapter.profileImageUrl != null) adapter.avatarUrl = adapter.profileImageUrl;
                diffResult.dispatchUpdatesTo(adapter);
                if (runnable != null) {
                    mainHandler.post(runnable);
                    adapter.postUpdateRunnable = null;
                }
                // mark not running and apply pending update if any
                adapter.updateRunning.set(false);
                if (adapter.updatePending.getAndSet(false)) {
                    // more updates came in while running, so run once more
                    adapter.refreshList(false);
                }
                if (removingWritingIndicator) {
                    adapter.listener.setLoading(false);
                }
                if (applyingWritingIndicator) {
                    adapter.listener.onRefresh();
                }
            });
        } catch (Throwable th) {
            // Frees the running flag so later refreshes can start; this covers only failures
            // before the commit is posted.
            CrashReporter.report(th);
            adapter.updateRunning.set(false);
        }
    }
}
