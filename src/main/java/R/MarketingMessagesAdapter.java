/*
 * Shows marketing messages in a RecyclerView and keeps them in step with the cached active
 * messages by diffing. updateListAndNotify fills newList from the cache and schedules
 * DiffUpdateRunnable on an executor. That runnable diffs currentList against newList through
 * DiffCallback and applies the result on the main thread. isUpdating and hasPendingUpdate let one
 * pass run at a time; calls made during a pass set the pending flag, which starts one further pass
 * once the current one is applied. Binding gives each row a background by its place in the list
 * and hands it its neighbouring messages.
 */
package R;

import app.util.AppUtils;
import app.util.Logger;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.DataCachingManager;
import com.example.myapp.DataServices.DataModel.Chat.MarketingMessageContent;
import com.example.myapp.DrawableIds;
import com.example.myapp.LayoutIds2;
import com.example.myapp.MainActivity;
import com.example.myapp.StringIds;
import com.example.myapp.UserInterface.ChatsAndMatches.Conversations.Messages.ChatviewCallback;
import com.example.myapp.UserInterface.ChatsAndMatches.Conversations.Messages.MessageViewHolder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieDrawable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class MarketingMessagesAdapter extends RecyclerView.Adapter {

  static final String TAG_MARKETINGMESSAGES_ADAPTER = "DiffUtilsMarketingMessagesListAdapter";

  public MarketingMessagesAdapter(Context context,
                                  String sourceName,
                                  String targetName,
                                  ChatviewCallback messageListener) {
    _context = context;
    _sourceName = sourceName;
    _targetName = targetName;
    _chatInitTs = System.currentTimeMillis();
    _messageListener = messageListener;

    // Preload the Lottie animations

    com.airbnb.lottie.LottieCompositionFactory.fromRawRes(
        MainActivity.getInstance(), StringIds.preloadedAnimationFirst);
    com.airbnb.lottie.LottieCompositionFactory.fromRawRes(
        MainActivity.getInstance(), StringIds.preloadedAnimationSecond);
    com.airbnb.lottie.LottieCompositionFactory.fromRawRes(
        MainActivity.getInstance(), StringIds.preloadedAnimationThird);

    // Ensure stable IDs aren't enabled if we don't need them
    if (!hasObservers()) {
      // RecyclerView allows changing stable ids only while no observer is registered, which holds
      // for a new adapter; getItemId still returns message ids.
      setHasStableIds(false);
    }
  }

  /**
   * Displayed list; it is null until the first diff pass is applied, and until then getItemCount
   * falls back to the recorded itemCount, initially 0.
   */
  ArrayList currentList = null;

  /**
   * Staging list filled by updateListAndNotify and read by DiffCallback on the executor; an
   * applied pass makes currentList point at it.
   */
  ArrayList newList = new ArrayList<>();

  final DiffUtil.Callback diffCallback = new DiffCallback(this);

  /**
   * True from the start of a pass until its main-thread step finishes or the diff throws.
   */
  final AtomicBoolean isUpdating = new AtomicBoolean(false);
  /**
   * Set by calls that arrive during a pass; consumed after the pass is applied to start one more.
   */
  final AtomicBoolean hasPendingUpdate = new AtomicBoolean(false);

  /**
   * Both fields are used only by computeItemCount to report a shrink one call late and to post a
   * single refresh for it.
   */
  private boolean notifyScheduled = false;
  private int itemCount = 0;

  @Override public int getItemCount() {
    return computeItemCount(null);
  }

  @Override public long getItemId(int position) {
    return resolveItemId(null, position);
  }

  /**
   * Returns the size of targetList, or of currentList when targetList is null, and records it as
   * itemCount. With both null it returns the last recorded count. The diff callback calls it on the
   * executor thread too, so it is synchronized. On a shrink,
   * say from 5 to 3, the first call still returns 5 and posts a refresh; a later call returns and
   * records 3.
   */
  public synchronized int computeItemCount(ArrayList targetList) {
    if (targetList != null || currentList != null) {

      ArrayList list = (targetList == null) ? currentList : targetList;

      // Handle size reduction with delayed notification
      if (list.size() < itemCount && !notifyScheduled) {
        notifyScheduled = true;

        new Handler(Looper.getMainLooper()).post(this::notifyDataSetChanged);

        // Return the previous count until the notification runs
        return itemCount;
      }

      // Reset flag once the size is unchanged
      if (list.size() == itemCount) {
        // Cleared only once a call sees the recorded size, so a second shrink before that, say
        // from 3 to 2, posts no further refresh.
        notifyScheduled = false;
      }

      itemCount = list.size();
    }
    return itemCount;
  }

  /**
   * Reads the message id at position from targetList, or from currentList when targetList is null;
   * elements must be MarketingMessageContent. An out-of-range position or a null element, for
   * example position 3 in a 3-item list, gets the negative time-based fallback.
   */
  public long resolveItemId(ArrayList targetList, int position) {

    if (targetList == null) { //currentList
      if (currentList != null
          && position >= 0
          && currentList.size() > position
          && currentList.get(position) != null) {

        return ((MarketingMessageContent) currentList.get(position)).getMessageId();
      }
    } else {
      if (position >= 0
          && targetList.size() > position
          && targetList.get(position) != null) {

        return ((MarketingMessageContent) targetList.get(position)).getMessageId();
      }
    }

    // Fallback: a negative id taken from the current time
    return -System.nanoTime();
  }

  /**
   * Requests a pass without a callback; the boolean is only logged.
   */
  public void updateList(boolean callFromOnBindViewHolder) {
    updateListAndNotify(callFromOnBindViewHolder,null);
  }

  public void updateListAndNotify(boolean calledFromOnBindViewHolder, Runnable onSuccessCallback) {

    Logger.log(
        TAG_MARKETINGMESSAGES_ADAPTER,
        "writingAnimDebug:      - updateListAndNotify() | calledFromOnBindViewHolder = "
            + calledFromOnBindViewHolder);

    // Stored in postUpdateRunnable for DiffUpdateRunnable to post from its main-thread step; a
    // null argument keeps any earlier one.
    if (onSuccessCallback != null) {
      postUpdateRunnable = onSuccessCallback;
    }

    // Only the caller that flips the flag from false starts a pass; any call during a pass sets
    // hasPendingUpdate instead, so overlapping requests collapse into one follow-up pass.
    if (!isUpdating.getAndSet(true)) {
      // This pass reads the cache afresh, so requests flagged before it are covered by it.
      hasPendingUpdate.set(false);

      Logger.log(
          TAG_MARKETINGMESSAGES_ADAPTER,
          "writingAnimDebug:      - updateListAndNotify() | was not yet running");

      try {
        newList.clear();
        List activeMessages = DataCachingManager.getInstance().getActiveMarketingMessages();

        // Copy each message through a Parcel
        for (MarketingMessageContent entry :
            (List<MarketingMessageContent>) activeMessages) {
          // Writing each message to a Parcel and reading it back fills newList with objects built
          // from the parcel rather than the cached instances; setDataPosition(0) rewinds before
          // the read and recycle returns the parcel to its pool.
          Parcel parcel = Parcel.obtain();
          parcel.writeParcelable(entry, 0);
          parcel.setDataPosition(0);
          newList.add(parcel.readParcelable(MarketingMessageContent.class.getClassLoader()));

          parcel.recycle();
        }
      } catch (Throwable e) {
        Logger.log(
            TAG_MARKETINGMESSAGES_ADAPTER,
            "writingAnimDebug:      - updateListAndNotify() - CloneNotSupportedException");
        // On any failure, newList becomes the list the cache returned, uncopied, and the pass
        // still goes ahead.
        newList = DataCachingManager.getInstance().getActiveMarketingMessages();

        CrashReporter.report(e);
      }

      // A zero delay runs the diff on the executor as soon as it can, off the calling thread.
      AppUtils.getPrimaryExecutor()
          .schedule(updateRunnable, 0L, TimeUnit.MILLISECONDS);
    } else {
      hasPendingUpdate.set(true);
    }
  }

  private final Runnable updateRunnable = new DiffUpdateRunnable(this);

  private static class DiffCallback extends DiffUtil.Callback {

    private final MarketingMessagesAdapter adapter;

    public DiffCallback(MarketingMessagesAdapter adapter) {
      this.adapter = adapter;
    }

    /**
     * The old size comes from getItemCount, so after a shrink it can lag one call behind
     * currentList, as computeItemCount describes.
     */
    @Override public int getOldListSize() {
      return adapter.getItemCount();
    }

    @Override public int getNewListSize() {
      return adapter.newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
      // Items match when both positions are in range and the message ids are equal; an
      // out-of-range position never matches.
      return adapter.currentList != null
          && oldItemPosition < adapter.currentList.size()
          && adapter.newList != null
          && newItemPosition < adapter.newList.size()
          && ((MarketingMessageContent) adapter.currentList.get(oldItemPosition)).getMessageId()
              == ((MarketingMessageContent) adapter.newList.get(newItemPosition)).getMessageId();
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
      if (adapter.currentList == null
          || oldItemPosition >= adapter.currentList.size()
          || adapter.newList == null
          || newItemPosition >= adapter.newList.size()) {
        return false;
      }

      boolean contentsAreTheSame =
          adapter.currentList.get(oldItemPosition).equals(adapter.newList.get(newItemPosition));

      // Equal items are then checked by two strings of the new item: they count as unchanged only
      // when its last-used string equals its current string.
      if (contentsAreTheSame) {
        String oldTimestamp =
            ((MarketingMessageContent) adapter.newList.get(newItemPosition))
                .getLastUsedTimestampAndCampaignActivityString();
        String newTimestamp =
            ((MarketingMessageContent) adapter.newList.get(newItemPosition))
                .getCurrentTimestampAndCampaignActivityString();

        contentsAreTheSame = newTimestamp.equals(oldTimestamp);

        // At positions 1 and 2, also compare with the previous item's timestamp
        if (contentsAreTheSame && newItemPosition > 0 && newItemPosition < 3) {
          // A current string equal to the previous item's marks the row as changed. For example,
          // at position 2 a match with item 1 returns false and the row is rebound. Position 0 and
          // positions from 3 up skip this check.
          contentsAreTheSame =
              !newTimestamp.equals(
                  ((MarketingMessageContent) adapter
                      .newList
                      .get(newItemPosition - 1))
                      .getCurrentTimestampAndCampaignActivityString());
        }
      }

      return contentsAreTheSame;
    }
  }

  private final Context _context;
  private final ChatviewCallback _messageListener;
  /**
   * Callback waiting to be posted after a pass; DiffUpdateRunnable reads it before diffing and
   * clears it after posting.
   */
  Runnable postUpdateRunnable;
  private final String _sourceName;
  private final String _targetName;
  private final long _chatInitTs;

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(
      ViewGroup parent, int viewType) {

    View view;
    // Inflates with the constructor's context; every row uses the one layout and a
    // MessageViewHolder.
    view =
        LayoutInflater.from(_context)
            .inflate(
                LayoutIds2.marketingMessageItem,
                parent,
                false);

    return new MessageViewHolder(view);
  }

  /**
   * Clears the media image so a reused row does not show the drawable of the message it held before.
   */
  @Override
  public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {

    super.onViewRecycled(holder);

    if (holder instanceof
        MessageViewHolder) {

      MessageViewHolder chatHolder = (MessageViewHolder) holder;

      Drawable previousDrawable = chatHolder.mediaImage.getDrawable();

      // A Lottie drawable also has its composition cleared before it is detached.
      if (previousDrawable instanceof LottieDrawable) {
        ((LottieDrawable) previousDrawable).clearComposition();
      }

      chatHolder.mediaImage.setImageDrawable(null);
    }
  }

  @Override
  public void onBindViewHolder(
      @NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
    try {
      // The base method calls the two-argument onBindViewHolder, so payloads are ignored; any
      // error there is reported instead of thrown.
      super.onBindViewHolder(holder, position, payloads);
    } catch (Throwable e) {
      CrashReporter.report(e);
    }
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    if (currentList != null) {

      MessageViewHolder h = (MessageViewHolder) holder;

      if (currentList.size() > position) {

        Logger.log(
            TAG_MARKETINGMESSAGES_ADAPTER, "messagesList load..");

        // A lone message gets its own background; otherwise the first, last and middle rows each
        // get one. For example, with 3 messages positions 0, 2 and 1 take resIdWarn,
        // resIdYellowCircle and resIdVerticalDivider.
        if (currentList.size() == 1) {

          h.custom_backgroundLayout.setBackgroundResource(
              DrawableIds.resIdDarkStatusBar);
        } else {
          if (position == 0) {

            h.custom_backgroundLayout.setBackgroundResource(
                DrawableIds.resIdWarn);
          } else if (position == currentList.size() - 1) {

            h.custom_backgroundLayout.setBackgroundResource(
                DrawableIds.resIdYellowCircle);

          } else

            h.custom_backgroundLayout.setBackgroundResource(DrawableIds.resIdVerticalDivider);
        }

        MarketingMessageContent message = (MarketingMessageContent) currentList.get(position);

        MarketingMessageContent previousMessage = null;

        if (position > 0) {
          previousMessage = (MarketingMessageContent) currentList.get(position - 1);

        }

        MarketingMessageContent nextMessage = null;
        // Both tests mean a following item exists; for the last row, such as position 2 of 3,
        // nextMessage stays null, as previousMessage does at position 0.
        if (position <= currentList.size() - 2
            && currentList.size()
            > (position + 1)) {
          nextMessage = (MarketingMessageContent) currentList.get(position + 1);
        }

        try {

          // Arguments run next, current, previous; an exception from bind is logged and the row
          // keeps the background set above.
          h.bind(

              _chatInitTs,
              nextMessage,
              message,
              previousMessage,
              _sourceName,
              _targetName,
              _messageListener);

        } catch (Exception ex) {

          CrashReporter.logException(
              ex, "ChatviewRedesignedMessagesListAdapter:  onBindViewHolder");
        }

      } else {
        Logger.log(
            TAG_MARKETINGMESSAGES_ADAPTER, "messagesList out of range!");
      }

    } else {
      Logger.log(
          TAG_MARKETINGMESSAGES_ADAPTER, "_currentMarketingMessagesList null!");
    }
  }

}
