/*
 * Shows the profiles cached for one list type in a RecyclerView, together with extra rows for an
 * optional search-config row, a header, a footer button, a filler card for an odd item count, and
 * empty-state cards. updateList fills the displayed `items`. It normally snapshots the cache into
 * `newItems` on a background executor, runs DiffUtil through DiffCallback, then swaps and
 * dispatches on the main looper. getHeaderCount, computeRowCount and computeViewType define the
 * row layout. The adapter and DiffCallback call them on both lists, so the header, footer and
 * limit flags must describe the same layout for old and new rows. When action-date tracking is on,
 * each update also schedules a delayed notifyUpdate for the soonest positive time returned by
 * AppUtils.getTimeLeftUntilHour.
 */
package R;

import app.notifications.NotificationManager2;
import app.search.SearchConfigViewHolder;
import app.ui.list.ActionListener;
import app.ui.list.AvatarViewHolder;
import app.ui.list.ButtonViewHolder;
import app.ui.list.CardViewHolder;
import app.ui.list.TextViewHolder;
import app.util.AppUtils;
import app.util.ImageHelper;
import app.util.Logger;

import android.animation.AnimatorInflater;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieDrawable;
import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.GenderIdentifier;
import com.example.myapp.DataServices.DataModel.UserProfile;
import com.example.myapp.DataServices.DataCachingManager;
import com.example.myapp.DataServices.DataService;
import com.example.myapp.MainActivity;
import com.example.myapp.MyApplication;
import com.example.myapp.ColorStringIds;
import com.example.myapp.ViewIds;
import com.example.myapp.DrawableIds;
import com.example.myapp.LayoutIds2;
import com.example.myapp.StyleResourceIds;
import com.example.myapp.constants.Identifiers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import app.text.StringUtils;
import net.dorredex.lib.DeviceInfo;

/**
 * Uses the raw Adapter type, so onBindViewHolder casts each holder to the class that
 * onCreateViewHolder creates for its view type.
 */
public class UsersListAdapter extends RecyclerView.Adapter {
    /**
     * computeViewType returns one of these for each position. ITEM, NO_PROFILES_CARD and
     * FEATURES_CARD reach the default branch of onCreateViewHolder and share CardViewHolder. The
     * other four types get their own layouts.
     */
    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_NO_PROFILES_CARD = 1;
    private static final int VIEW_TYPE_HEADER = 2;
    private static final int VIEW_TYPE_FOOTER = 3;
    private static final int VIEW_TYPE_PLACEHOLDER_CARD = 4;
    private static final int VIEW_TYPE_FEATURES_CARD = 5;
    private static final int VIEW_TYPE_SEARCH_CONFIG = 6;

    /**
     * Each fallback id in computeStableId increments this counter and adds it to
     * System.nanoTime(). Two fallbacks made in the same nanosecond still differ.
     */
    public static long stableIdCounter = 0;
    /**
     * Reads `items` as the old list and `newItems` as the new list, through this adapter's own
     * layout methods.
     */
    private final DiffUtil.Callback diffCallback = new DiffCallback(this);
    /**
     * The rows the RecyclerView is showing now. The async path replaces it only inside a
     * main-looper post, right before the diff is dispatched.
     */
    private final ArrayList items = new ArrayList<>();
    /**
     * Staging snapshot that calculateRunnable builds off the main thread; it is copied into
     * `items` once the diff is ready.
     */
    private final ArrayList newItems = new ArrayList<>();

    private final boolean showEmptyState;
    /**
     * Set while a diff pass is scheduled or running. Only the updateList call that flips it from
     * false schedules calculateRunnable.
     */
    private final AtomicBoolean updatePending = new AtomicBoolean(false);
    /**
     * Records that updateList was called during a running pass, so exactly one extra pass follows
     * however many calls arrived.
     */
    private final AtomicBoolean updateQueued = new AtomicBoolean(false);
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the adapter; the
     * timed refresh is posted here.
     */
    private final Handler mainHandler = new Handler();

    /**
     * Smallest non-negative value from AppUtils.getTimeLeftUntilHour over the last snapshot, or -1
     * when there is none; scheduleTimedUpdate uses it as a postDelayed delay in milliseconds.
     */
    private long oldestActionTime = -1;


    private ActionListener listener;
    private final Identifiers.UserListTypeIdentifier listType;

    private int columnCount = 1;
    /**
     * Row count last returned by getItemCount; computeItemCount compares against it to detect a
     * shrunken list.
     */
    private int cachedItemCount = 0;
    private int padding = 0;
    private int itemSize = 0;

    private String headerTitle;
    private String headerSubtitle;
    private String footerTitle;
    private String listName;


    private boolean hasHeader = false;
    private boolean hasFooter = false;
    private boolean hasEmptyState = false;
    private boolean hasLoadMore = false;
    private boolean useElevation = false;
    /**
     * Keeps computeItemCount from posting more than one notifyDataSetChanged while the reported
     * count is still out of step with the list.
     */
    private boolean notifyPending = false;

    private boolean showContentDescription = false;
    private boolean halfWidth = false;
    private boolean trackActionDates = true;
    /**
     * Chooses between the background DiffUtil path and the direct notifyDataSetChanged path in
     * updateList.
     */
    private boolean useAsyncDiff = true;

    private boolean loading = false;

    /**
     * Caps the visible profiles only when limitEnabled is set and 0 < visibleLimit <= size.
     * Example: a limit of 6 with 10 items shows 6 profile rows; a limit of 12 with 10 items shows
     * all 10.
     */
    protected int visibleLimit = 0;
    protected boolean limitEnabled = true;

    /**
     * A single Runnable instance, so removeCallbacks in scheduleTimedUpdate can cancel the earlier
     * timed post.
     */
    private final Runnable updateRunnable = this::notifyUpdate;

    /**
     * Callback from the latest updateList call; it is posted to the main looper after the next
     * diff is dispatched.
     */
    private Runnable pendingUpdate;
    /**
     * Runs on the primary executor. It snapshots the cache into newItems, computes the diff
     * against items, then posts the swap and dispatch to the main looper.
     */
    private final Runnable calculateRunnable = () -> {

        Logger.log("DiffUtilsUsersListAdapter", listName + " rblUpdateListAndNotify");
        try {
            final Runnable callback = pendingUpdate;
            if (trackActionDates) {
                // Reset so the minimum below is computed from this snapshot only.
                oldestActionTime = -1;
            }
            newItems.clear();

            // Holds the monitor of the cached list while copying. That only excludes other code
            // that also synchronizes on the same list object.
            synchronized (getItems()) {
                for (UserProfile item: (ArrayList<UserProfile>) getItems()) {
                    if (trackActionDates) {
                        // Negative results are ignored. Example: values 1200, 300 and -5 leave
                        // oldestActionTime at 300, so the refresh is scheduled 300 ms after
                        // dispatch.
                        long time = AppUtils.getTimeLeftUntilHour(item.updateAndGetLastActionDate());
                        if (time >= 0 && (oldestActionTime < 0 || time < oldestActionTime)) {
                            oldestActionTime = time;
                        }
                    }
                    try {
                        // The next pass compares the cache against these stored objects through
                        // areContentsTheSame.
                        newItems.add((UserProfile) item.clone());
                    } catch (CloneNotSupportedException e) {
                        // fall back to the original profile
                        newItems.add(item);
                    }
                }
            }

            // Runs on the executor thread. DiffCallback reads items, newItems and the layout
            // flags, and items is only swapped later on the main looper.
            final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffCallback);
            // Swapping the list and dispatching updates must happen on the main thread, so both go
            // through a main-looper Handler.
            final Handler handler =  new Handler(Looper.getMainLooper());
            handler.post( () -> {

                // items is replaced before dispatchUpdatesTo, so any getItemCount or bind
                // triggered by the notifications already sees the new list.
                this.items.clear();
                this.items.addAll(newItems);

                Logger.log("DiffUtilsUsersListAdapter", listName + " rblUpdateListAndNotify post " + items.size());

                // Uses the oldestActionTime computed on the executor for this snapshot.
                if (trackActionDates) {
                    scheduleTimedUpdate();
                }

                diffResult.dispatchUpdatesTo(this);
                if (callback != null) {
                    Logger.log("DiffUtilsUsersListAdapter", listName + " rblUpdateListAndNotify post rblTemp");
                    // Posted rather than run directly, so the callback runs after the RecyclerView
                    // has handled the dispatched changes in this message.
                    handler.post(callback);
                    if (pendingUpdate == callback) {
                        pendingUpdate = null;
                    }
                } else {
                    Logger.log("DiffUtilsUsersListAdapter", listName + " rblUpdateListAndNotify no post rblTemp");
                }

                // The guard is cleared only after dispatch. A request that arrived during this
                // pass then starts one fresh pass. A newer callback still held in pendingUpdate
                // runs after that pass.
                updatePending.set(false);
                // A request that arrived during this pass starts one new pass, which reads the
                // cache again.
                if (updateQueued.getAndSet(false)) {
                    updateList(null);
                }
            });
        } catch (Throwable t) {
            // Any failure is reported and the guard is cleared, so a later updateList can start a
            // new pass.
            CrashReporter.report(t);
            updatePending.set(false);
        }
    };

    public UsersListAdapter(Identifiers.UserListTypeIdentifier listType, boolean showEmptyState) {
        this.listType = listType;
        this.showEmptyState = showEmptyState;

        // setHasStableIds throws once observers are registered. A new adapter has none, so stable
        // ids are switched off here.
        if (!hasObservers()) {
            setHasStableIds(false);
        }
    }

    /**
     * Counts every row that is not a profile from the given list. Example: SEARCH with header,
     * footer and load-more and 5 items gives 1 + 1 + 1 + 1 = 4, so 9 rows. An empty list with
     * showEmptyState, a footer and load-more adds 3 rows after the header rows.
     */
    private int getHeaderCount(ArrayList items) {
        int headerCount = 0;

        if (hasHeader) {
            headerCount += 1;
        }

        if (listType == Identifiers.UserListTypeIdentifier.SEARCH) {
            headerCount += 1;
        }

        if (items.size() > 0) {
            if (hasFooter) {
                headerCount += 1;
            }

            int itemLimit = items.size();
            if (this.limitEnabled && visibleLimit > 0 && visibleLimit <= items.size()) {
                itemLimit = visibleLimit;
            }

            // An odd visible count with load-more gets one filler row. computeViewType places it
            // directly after the last profile as NO_PROFILES_CARD.
            if (hasLoadMore && itemLimit % 2 != 0) {
                headerCount += 1;
            }

        } else if (showEmptyState) {
            headerCount += 1;
            // Empty-state rows only exist when showEmptyState is set; otherwise an empty list
            // shows just the header and search rows.
            if (hasFooter || hasEmptyState) headerCount += 1;  // empty view + footer
            if (hasLoadMore) headerCount += 1;
        }

        return headerCount;
    }



    private boolean hasListener() {
        return listener != null;
    }

    /**
     * If the list shrank below the count last reported, this returns the new count and also posts
     * a full refresh. notifyPending stops repeated posts until the sizes match again. Example:
     * cached 12 with 2 extra rows and 7 items left returns 9 and posts the refresh.
     */
    private int computeItemCount(ArrayList items) {
        int headerCount = getHeaderCount(items);

        // A drop below the previous profile count posts one full refresh, and the flag stays set
        // until a later call sees the counts match.
        if (items.size() < cachedItemCount - headerCount && !notifyPending) {
            notifyPending = true;
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(this::notifyDataSetChanged);

        } else if (items.size() == cachedItemCount - headerCount) {
            notifyPending = false;
        }

        // Updated on every call, so each getItemCount call resets the baseline for the next
        // comparison.
        cachedItemCount = items.size() + headerCount;

        // With a cap the stored count uses the limit. Example: limit 6, 10 items and 2 extra rows
        // give 8.
        if (this.limitEnabled && visibleLimit > 0 && visibleLimit <= items.size()) {
            cachedItemCount = visibleLimit + headerCount;
        }

        return cachedItemCount;
    }

    /**
     * Profile rows only, never below 0; DiffCallback uses it to tell whether the footer must
     * rebind.
     */
    private int computeDataCount(ArrayList items) {
        return Math.max(computeRowCount(items) - getHeaderCount(items), 0);
    }

    /**
     * Row count for the given list without reading or updating the cached count.
     */
    private int computeRowCount(ArrayList items) {
        int headerCount = getHeaderCount(items);
        if (this.limitEnabled && visibleLimit > 0 && visibleLimit <= items.size()) {
            return visibleLimit + headerCount;
        }
        return items.size() + headerCount;
    }

    /**
     * Non-profile rows get fixed negative ids per view type. A profile row gets a hash of its slug
     * from DeviceInfo.hashLong. The view type is taken from the given list, but the profile is
     * always read from this.items.
     */
    private long computeStableId(ArrayList items, int position) {
        int itemViewType = computeViewType(items, position);

        switch (itemViewType) {
            case VIEW_TYPE_NO_PROFILES_CARD:
                return -1339L;
            case VIEW_TYPE_FOOTER:
                return -1338L;
            case VIEW_TYPE_HEADER:
                return -1337L;
            case VIEW_TYPE_FEATURES_CARD:
                return -1340L;
            case VIEW_TYPE_SEARCH_CONFIG:
                return -1336L;
            default:
                if (listType == Identifiers.UserListTypeIdentifier.SEARCH) {
                    // Moves from row position to profile index. Example: SEARCH with a header maps
                    // position 2 to index 0.
                    if (hasHeader) position -= 2;
                    else position -= 1;   // header and search header
                } else {
                    if (hasHeader) position -= 1;  // header
                }

                if (this.items.size() > position) {
                    UserProfile profile = (UserProfile) this.items.get(position);

                    if (profile != null) {
                        String slug = profile.getSlug();
                        if (StringUtils.isNotEmpty(slug)) {
                            return DeviceInfo.hashLong(slug);
                        }
                    }
                }

                // unique negative fallback id
                stableIdCounter++;
                long ms = System.nanoTime();

                return -(ms + stableIdCounter);
        }
    }

    /**
     * Checks run in this order: search-config and header rows, footer at the last row, filler
     * after an odd item count, empty-state rows, then placeholder or item. Example: non-search
     * with header and footer and 4 items gives 6 rows: 0 header, 1 to 4 items, 5 footer.
     */
    int computeViewType(ArrayList items, int position) {
        int contentSize = computeRowCount(items);

        boolean isSearch = listType == Identifiers.UserListTypeIdentifier.SEARCH;

        // Position 0 in a non-search list without a header falls through to the empty-state and
        // item checks below.
        if (position == 0) {
            if (isSearch) {
                return VIEW_TYPE_SEARCH_CONFIG;
            }

            if (hasHeader) {
                return VIEW_TYPE_HEADER;
            }
        } else {
            if (position == 1 && isSearch) {
                return VIEW_TYPE_HEADER;
            }

            // The footer is only checked for positions above 0, so it always takes the last row
            // when present.
            if (hasFooter && (position == contentSize - 1)) {
                return VIEW_TYPE_FOOTER;
            }

            if (hasLoadMore) {
                int itemLimit = items.size();
                if (this.limitEnabled && visibleLimit > 0 && visibleLimit <= items.size()) {
                    itemLimit = visibleLimit;
                }

                if (itemLimit % 2 != 0) {
                    if (hasHeader) {
                        itemLimit += 1;
                    }

                    if (isSearch) {
                        itemLimit += 1;
                    }

                    if (position == itemLimit) {
                        return VIEW_TYPE_NO_PROFILES_CARD;
                    }
                }
            }
        }

        // Example: an empty non-search list without header, with hasFooter and hasEmptyState, has
        // 2 rows. Position 0 becomes FEATURES_CARD and position 1 becomes FOOTER.
        if (showEmptyState && items.size() <= 0) {
            if (hasEmptyState && position == contentSize - 1) {
                return VIEW_TYPE_FOOTER;
            } else {
                if ((!hasHeader && !isSearch && position == 0) ||
                        (hasHeader && !isSearch && position == 1) ||
                        (hasHeader && isSearch && position == 2)) {
                    return VIEW_TYPE_FEATURES_CARD;
                }

                return VIEW_TYPE_NO_PROFILES_CARD;
            }
        }

        // While loading, every remaining profile row is drawn as an avatar placeholder instead of
        // a card.
        if (this.loading) {
            return VIEW_TYPE_PLACEHOLDER_CARD;
        }

        return VIEW_TYPE_ITEM;
    }

    public ArrayList getItems() {
        // The cached list for this list type, read on every call. calculateRunnable and the direct
        // path copy from it.
        return DataCachingManager.getInstance().getProfilesForListType(listType);
    }

    public boolean hasFooter() {
        return hasFooter;
    }

    public boolean hasHeader() {
        return hasHeader;
    }

    /**
     * True only for LIKE_ME and VISITORS profiles whose slug is not visible on the matching page;
     * every other list type gives false. Both image-loading calls in onBindViewHolder receive this
     * value.
     */
    public boolean isNotInSpecialList(UserProfile profile) {
        boolean isNotInSpecialList = false;
        switch (listType) {
            case LIKE_ME:
                isNotInSpecialList = !DataCachingManager.getInstance().isPageVisibleForSlug(profile.getSlug(), Identifiers.PageIdentifier.PAGE_LIKE_ME_LIST);
                break;
            case VISITORS:
                isNotInSpecialList = !DataCachingManager.getInstance().isPageVisibleForSlug(profile.getSlug(), Identifiers.PageIdentifier.PAGE_VISITORS_LIST);
                break;
        }
        return isNotInSpecialList;
    }


    /**
     * Features cards are always striped, and profile and filler rows alternate by parity. Example:
     * a non-search list with a header stripes positions 1, 3, 5; without a header it stripes 0, 2,
     * 4.
     */
    public boolean isStriped(int position) {
        if (getItemViewType(position) == VIEW_TYPE_FEATURES_CARD) return true;

        if (getItemViewType(position) == VIEW_TYPE_NO_PROFILES_CARD || getItemViewType(position) == VIEW_TYPE_ITEM) {
            if (listType == Identifiers.UserListTypeIdentifier.SEARCH) {
                return (hasHeader && position % 2 == 0) || (!hasHeader && position % 2 != 0);
            } else {
                return (hasHeader && position % 2 != 0) || (!hasHeader && position % 2 == 0);
            }
        }

        return false;
    }

    // region init

    public void setHalfWidth(boolean halfWidth) {
        this.halfWidth = halfWidth;
    }

    /**
     * Cancels any earlier timed refresh first, so at most one is pending. With oldestActionTime -1
     * nothing new is posted.
     */
    void scheduleTimedUpdate() {
        mainHandler.removeCallbacks(updateRunnable);
        if (oldestActionTime >= 0) {
            mainHandler.postDelayed(updateRunnable, oldestActionTime);
        }
    }

    public void resetUpdatePending() {
        // Lets the next updateList schedule a pass even if one is still running; updateQueued is
        // not touched.
        this.updatePending.set(false);
    }

    // endregion

    // region setter

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setListName(String listName) {
        this.listName = listName;
    }

    public void setUseElevation(boolean useElevation) {
        this.useElevation = useElevation;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public void setItemSize(int itemSize) {
        this.itemSize = itemSize;
    }

    /**
     * A limit of 0, or one larger than the list, means no cap.
     */
    public void setVisibleLimit(boolean limitEnabled, int visibleLimit) {
        this.limitEnabled = limitEnabled;
        this.visibleLimit = visibleLimit;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public void setShowContentDescription(boolean showContentDescription) {
        this.showContentDescription = showContentDescription;
    }

    /**
     * Turns on the footer row for good. useEmpty and useLoadMore change getHeaderCount and
     * computeViewType, and the listener is bound to the footer button.
     */
    public void setAction(String title, boolean useEmpty, boolean useLoadMore, ActionListener listener) {
        hasFooter = true;
        footerTitle = title;
        hasEmptyState = useEmpty;
        this.listener = listener;
        hasLoadMore = useLoadMore;
    }

    public void setHeaderTitle(String headerTitle) {
        setHeader(headerTitle, null);
    }

    public void setHeader(String headerTitle, String headerSubtitle) {
        // Turns on the header row, which shifts every profile row by one position.
        hasHeader = true;
        this.headerTitle = headerTitle;
        this.headerSubtitle = headerSubtitle;
    }

    // endregion

    public void notifyUpdate() {
        // Also the target of the timed refresh, so each refresh runs a full update pass and
        // schedules the next one.
        this.updateList(null);
    }

    /**
     * On the async path only the latest non-null callback is kept; one replaced before a pass
     * captures it never runs. Example: three calls during a running pass set updateQueued once and
     * cause exactly one extra pass.
     */
    public void updateList(Runnable rblUpdateListAndNotify) {
        if (useAsyncDiff) {
            if (rblUpdateListAndNotify != null) {
                pendingUpdate = rblUpdateListAndNotify;
            }

            if (!updatePending.getAndSet(true)) {
                // The pass scheduled here reads the latest cache, so any earlier queued request is
                // covered by it.
                updateQueued.set(false);
                Logger.log("DiffUtilsUsersListAdapter", listName + " shouldSkipUpdateCalculations set to true. " + (rblUpdateListAndNotify != null));

                // A zero delay still hands the work to the executor, so the diff never runs on the
                // caller's thread.
                AppUtils.getPrimaryExecutor().schedule(calculateRunnable, 0, TimeUnit.MILLISECONDS);

            } else {
                updateQueued.set(true);
                Logger.log("DiffUtilsUsersListAdapter", listName + " no updateListAndNotify");
            }
        } else {
            // The direct path rebuilds items on the calling thread from the cached objects without
            // cloning, then refreshes everything with notifyDataSetChanged instead of a diff.
            this.items.clear();

            if (trackActionDates) {
                oldestActionTime = -1;
                for (UserProfile item : (ArrayList<UserProfile>) getItems()) {
                    long time = AppUtils.getTimeLeftUntilHour(item.updateAndGetLastActionDate());
                    if (time >= 0 && (oldestActionTime < 0 || time < oldestActionTime)) {
                        oldestActionTime = time;
                    }
                    items.add(item);
                }

                scheduleTimedUpdate();
            } else {
                this.items.addAll(getItems());
            }

            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // Goes through computeItemCount, so every call by the RecyclerView also updates
        // cachedItemCount and may post a refresh.
        return computeItemCount(items);
    }

    @Override
    public long getItemId(int position) {
        return computeStableId(items, position);
    }

    @Override
    public int getItemViewType(int position) {
        return computeViewType(items, position);
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The holder class is chosen from this type in onCreateViewHolder, so the casts below
        // depend on both switches staying in step.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case VIEW_TYPE_NO_PROFILES_CARD:
                CardViewHolder card = (CardViewHolder) holder;

                // Only RADAR keeps the detail view. The filler card stays in the layout but is
                // drawn invisible.
                if (this.listType != Identifiers.UserListTypeIdentifier.RADAR) {
                    card.detailView.setVisibility(View.GONE);
                }
                card.cardView.setVisibility(View.INVISIBLE);
                break;
            case VIEW_TYPE_SEARCH_CONFIG:
                // nothing to bind
                break;
            case VIEW_TYPE_HEADER:
                TextViewHolder textViewHolder = (TextViewHolder) holder;

                // The subtitle is only set together with a non-empty title.
                if (headerTitle != null && !headerTitle.isEmpty()) {
                    textViewHolder.setTitle(headerTitle);
                    if (headerSubtitle != null && !headerSubtitle.isEmpty()) {
                        textViewHolder.setSubtitle(headerSubtitle);
                    }
                }
                break;

            case VIEW_TYPE_FOOTER:
                ButtonViewHolder buttonViewHolder = (ButtonViewHolder) holder;

                // The footer button gets its title and listener only with elevation or an empty
                // list; otherwise both are cleared to null.
                if (useElevation || items.size() == 0) {
                    buttonViewHolder.bindAction(footerTitle, listener);
                } else {
                    buttonViewHolder.bindAction(null, null);
                }
                break;

            case VIEW_TYPE_PLACEHOLDER_CARD:
                AvatarViewHolder avatarViewHolder = (AvatarViewHolder) holder;
                // Placeholders subtract the header and, for SEARCH, the search row.
                if (listType == Identifiers.UserListTypeIdentifier.SEARCH) {
                    if (hasHeader) position -= 2;
                    else position -= 1;   // header and search header
                } else {
                    if (hasHeader) position -= 1; // with header: plus 1, no header: equal position
                }

                ArrayList items = this.items;

                // If the index is out of range or the entry is null, the recycled holder keeps
                // whatever it showed before.
                if (items.size() > position && items.get(position) != null) {
                    UserProfile profile = (UserProfile) items.get(position);

                    if (profile != null) {
                        avatarViewHolder.itemView.setOnClickListener(v -> {
                            long delay = 0;
                            // On low memory, opening the profile is delayed by 150 ms after the
                            // tap.
                            if (MyApplication.getInstance().hasLowMemory()) {
                                delay = 150;
                            }

                            avatarViewHolder.itemView.postDelayed(() -> AppUtils.showUserProfile(profile.getSlug(), profile.getUsername()), delay);
                        });

                        avatarViewHolder.frameLayout.setVisibility(View.VISIBLE);

                        int width = ImageHelper.getInstance().getImageWidthForIdentifier(Identifiers.ImageWidthIdentifier.QUARTER_DISPLAY_WIDTH);
                        // The real avatar loads for the current user, for a checked avatar, or
                        // when the check flag is unavailable. In every other case a gender
                        // placeholder is shown and the frame is hidden.
                        if (DataCachingManager.getInstance().isCurrentUserSlug(profile.getSlug()) || profile.getAvatarImage().isChecked() || !profile.getAvatarImage().isCheckedParameterAvailable()) {
                            ImageHelper.getInstance().displayImageInImageView(profile.getAvatarImageUrl(), width, true, false, isNotInSpecialList(profile), 0, avatarViewHolder.avatarImage, android.R.color.white, null, avatarViewHolder.frameLayout, null, null);

                        } else {
                            avatarViewHolder.avatarImage.setImageResource(profile.getGenderIdentifier() == GenderIdentifier.FEMALE? DrawableIds.avatarPlaceholderFemale : DrawableIds.avatarPlaceholder);
                            avatarViewHolder.frameLayout.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            default:
                // Resets everything a recycled card may still show from another profile before
                // binding this row.
                CardViewHolder cardViewHolder = (CardViewHolder) holder;

                cardViewHolder.animationView.setImageDrawable(ImageHelper.getInstance().getPlaceholderImageDrawable());
                cardViewHolder.animationView.setAlpha(1F);
                cardViewHolder.animationView.setVisibility(View.VISIBLE);

                // refreshAnimation runs in a later main-thread message, after the placeholder
                // drawable set above.
                cardViewHolder.animationView.post(new Runnable() {
                    @Override
                    public void run() {
                        cardViewHolder.refreshAnimation();
                    }
                });

                cardViewHolder.badgeView.setText(null);
                cardViewHolder.subtitleView.setText(null);
                cardViewHolder.captionView.setText(null);
                cardViewHolder.titleView.setText(null);
                cardViewHolder.detailView.setText(null);

                cardViewHolder.iconImage.setImageDrawable(null);

                // The features card shows fixed empty-list text, with separate strings for RADAR.
                // It leaves the switch before any profile binding.
                if (viewType == VIEW_TYPE_FEATURES_CARD) {
                    cardViewHolder.hideStatusIcon();
                    cardViewHolder.itemView.setOnClickListener(null);
                    cardViewHolder.animationView.setVisibility(View.GONE);

                    cardViewHolder.iconImage.setImageResource(DrawableIds.emptyListImage);
                    cardViewHolder.cardView.setForeground(null);
                    //noinspection DataFlowIssue
                    cardViewHolder.subtitleView.setVisibility(View.GONE);
                    //noinspection DataFlowIssue
                    cardViewHolder.captionView.setVisibility(View.GONE);

                    if (listType == Identifiers.UserListTypeIdentifier.RADAR) {
                        cardViewHolder.setTitle(MyApplication.getInstance().getString(StyleResourceIds.radarEmptyTitle), false);
                        cardViewHolder.setDetail(MyApplication.getInstance().getString(StyleResourceIds.radarEmptyText), false);
                    } else {
                        cardViewHolder.setTitle(MyApplication.getInstance().getString(StyleResourceIds.listEmptyTitle), false);
                        cardViewHolder.setDetail(MyApplication.getInstance().getString(StyleResourceIds.listEmptyText), false);
                    }

                    break;
                }

                // Restores the foreground, because a holder last used for a features card had it
                // cleared.
                cardViewHolder.cardView.setForeground(ResourcesCompat.getDrawable(MyApplication.getInstance().getResources(), DrawableIds.cardForeground, MainActivity.getInstance().getTheme()));

                if (listType == Identifiers.UserListTypeIdentifier.SEARCH) {
                    if (hasHeader) position -= 2;
                    else position -= 1;   // header and search header
                } else {
                    if (hasHeader) position -= 1;  // header
                }

                // A row with no matching profile keeps its space but is hidden.
                if (this.items.size() <= position || this.items.get(position) == null) {
                    cardViewHolder.cardView.setVisibility(View.INVISIBLE);
                    break;
                }

                UserProfile profile = (UserProfile) this.items.get(position);

                if (profile == null) {
                    cardViewHolder.cardView.setVisibility(View.VISIBLE);
                    break;
                }

                boolean isNotInSpecialList = isNotInSpecialList(profile);
                cardViewHolder.setTitle(profile.getUsername() + "", true);
                cardViewHolder.setSubtitle(MyApplication.getInstance().getResources().getString(StyleResourceIds.ageFormat, profile.getAge()), true);
                cardViewHolder.setCaption(MyApplication.getInstance().getResources().getString(StyleResourceIds.cityFormat, profile.getCity()), true);

                if (this.listType == Identifiers.UserListTypeIdentifier.RADAR) {
                    cardViewHolder.setDetail(AppUtils.getStaggeredDistanceString(profile.getDistance(), true, false), true);
                } else {
                    cardViewHolder.detailView.setVisibility(View.GONE);
                }

                // The badge shows the count of similarities only in RADAR and SEARCH lists, and
                // only when the current user's properties allow adult content.
                if ((this.listType == Identifiers.UserListTypeIdentifier.RADAR || this.listType == Identifiers.UserListTypeIdentifier.SEARCH) && profile.getSimilarities() != null && DataCachingManager.getInstance().getCurrentUser() != null && DataCachingManager.getInstance().getCurrentUser().getProperties() != null && DataCachingManager.getInstance().getCurrentUser().getProperties().showAdultContent()) {
                    cardViewHolder.setBadgeCount(profile.getSimilarities().length);
                } else {
                    if (cardViewHolder.badgeView != null) {
                        cardViewHolder.badgeView.setVisibility(View.GONE);
                    }
                }


                // In BLOCKED and GALLERY_ACCESS lists a tap shows a notification whose retry
                // action unblocks the user or revokes access. All other lists open the profile.
                if (listType == Identifiers.UserListTypeIdentifier.BLOCKED) {
                    cardViewHolder.itemView.setOnClickListener(v -> {
                        Runnable rblTryAgain = () -> DataService.getInstance().unblockUser(profile.getSlug());
                        HashMap data = NotificationManager2.getInstance().getStore().buildBlockedUserNotification(profile, rblTryAgain);
                        NotificationManager2.getInstance().showNotification(Identifiers.NotificationIdentifier.Unspecified, data);
                    });

                } else if (listType == Identifiers.UserListTypeIdentifier.GALLERY_ACCESS) {
                    cardViewHolder.itemView.setOnClickListener(v -> {
                        Runnable rblTryAgain = () -> DataService.getInstance().revokeGalleryAccess(profile.getSlug());
                        HashMap data = NotificationManager2.getInstance().getStore().buildRevokeGalleryAccessNotification(profile, rblTryAgain);
                        NotificationManager2.getInstance().showNotification(Identifiers.NotificationIdentifier.Unspecified, data);
                    });

                } else {
                    cardViewHolder.itemView.setOnClickListener(v -> {
                        Logger.log("DiffUtilsUsersListAdapter", "favoritesClickDebug:     UsersListAdapter - OnClickListener() - onClick()");
                        long delay = 0;
                        if (MyApplication.getInstance().hasLowMemory()) {
                            delay = 150;
                        }

                        cardViewHolder.itemView.postDelayed(() -> AppUtils.showUserProfile(profile.getSlug(), profile.getUsername()), delay);
                    });
                }


                // The same avatar rule as the placeholder branch, inverted: an unchecked avatar
                // with an available flag gets a gender placeholder instead of a download.
                if (!DataCachingManager.getInstance().isCurrentUserSlug(profile.getSlug()) && !profile.getAvatarImage().isChecked() && profile.getAvatarImage().isCheckedParameterAvailable()) {
                    cardViewHolder.iconImage.setImageResource(profile.getGenderIdentifier() == GenderIdentifier.FEMALE? DrawableIds.avatarPlaceholderFemale : DrawableIds.avatarPlaceholder);
                    cardViewHolder.animationView.setVisibility(View.GONE);
                } else {
                    final int errorId = ColorStringIds.avatarErrorColor;
                    final int imageWidth = ImageHelper.getInstance().getImageWidthForIdentifier(halfWidth? Identifiers.ImageWidthIdentifier.HALF_DISPLAY_WIDTH : Identifiers.ImageWidthIdentifier.FULL_DISPLAY_WIDTH);
                    ImageHelper.getInstance().displayImageInImageView(profile.getAvatarImageUrl(), imageWidth, true, false, isNotInSpecialList, 0, cardViewHolder.iconImage, errorId, null, cardViewHolder.animationView, null, null);
                }


                // Clears any layer type, mask filter or alpha left on the title by earlier use of
                // this holder.
                cardViewHolder.titleView.setLayerType(View.LAYER_TYPE_NONE, null);
                if (cardViewHolder.titleView.getPaint() != null) {
                    cardViewHolder.titleView.getPaint().setMaskFilter(null);
                }
                cardViewHolder.titleView.setAlpha(1F);
                cardViewHolder.cardView.setVisibility(View.VISIBLE);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // Each layout is inflated from the MainActivity instance, not from the parent's context.
        switch (viewType) {
            case VIEW_TYPE_SEARCH_CONFIG:
                view = LayoutInflater.from(MainActivity.getInstance()).inflate(LayoutIds2.searchConfigItem, parent, false);
                return new SearchConfigViewHolder(view);
            case VIEW_TYPE_HEADER:
                view = LayoutInflater.from(MainActivity.getInstance()).inflate(LayoutIds2.listHeaderItem, parent, false);

                return new TextViewHolder(view);
            case VIEW_TYPE_FOOTER:
                view = LayoutInflater.from(MainActivity.getInstance()).inflate(LayoutIds2.actionButtonItem, parent, false);
                ButtonViewHolder buttonViewHolder = new ButtonViewHolder(view);

                // On API 27 and below with elevation on, the button is shortened by two margins,
                // its elevation is zeroed and a state-list animator is loaded instead.
                if (useElevation && Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
                    // api 27
                    buttonViewHolder.actionButton.getLayoutParams().height = MyApplication.getInstance().getResources().getDimensionPixelSize(ViewIds.actionButtonHeight) - 2 * MyApplication.getInstance().getResources().getDimensionPixelSize(ViewIds.actionButtonMargin);
                    buttonViewHolder.actionButton.setCbElevation(0F);
                    buttonViewHolder.actionButton.setLayerType(View.LAYER_TYPE_NONE, null);
                    buttonViewHolder.actionButton.setStateListAnimator(AnimatorInflater.loadStateListAnimator(MyApplication.getInstance(), DrawableIds.buttonStateAnimator));
                }

                return buttonViewHolder;

            case VIEW_TYPE_PLACEHOLDER_CARD:
                view = LayoutInflater.from(MainActivity.getInstance()).inflate(LayoutIds2.userAvatarItem, parent, false);
                AvatarViewHolder avatarViewHolder = new AvatarViewHolder(view);

                // Placeholder avatars are square at itemSize. The frame's padding adds the image
                // border width to the shared padding.
                avatarViewHolder.avatarImage.getLayoutParams().width = itemSize;
                avatarViewHolder.frameLayout.getLayoutParams().width = itemSize;

                avatarViewHolder.avatarImage.getLayoutParams().height = itemSize;
                avatarViewHolder.frameLayout.getLayoutParams().height = itemSize;
                avatarViewHolder.avatarImage.setPadding(padding, padding, padding, padding);
                avatarViewHolder.frameLayout.setPadding(padding + avatarViewHolder.avatarImage.getBorderWidth(), padding + avatarViewHolder.avatarImage.getBorderWidth(), padding + avatarViewHolder.avatarImage.getBorderWidth(), padding + avatarViewHolder.avatarImage.getBorderWidth());

                if (this.showContentDescription) {
                    avatarViewHolder.avatarImage.setTag(MyApplication.getInstance().getString(StyleResourceIds.avatarImageTag));
                }
                // EYECATCHER lists get their own background and border colour. From API 28 the
                // shadow uses the same colour; other lists get transparent shadows.
                if (listType == Identifiers.UserListTypeIdentifier.EYECATCHER) {
                    avatarViewHolder.avatarImage.setBackgroundResource(DrawableIds.eyecatcherAvatarBackground);
                    int color = MyApplication.getInstance().getColor(ColorStringIds.eyecatcherBorder);
                    avatarViewHolder.avatarImage.setBorderColor(color);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        avatarViewHolder.avatarImage.setOutlineAmbientShadowColor(color);
                        avatarViewHolder.avatarImage.setOutlineSpotShadowColor(color);
                    }
                } else {
                    avatarViewHolder.avatarImage.setBackgroundResource(DrawableIds.avatarBackground);
                    int color = MyApplication.getInstance().getColor(ColorStringIds.avatarBorder);
                    avatarViewHolder.avatarImage.setBorderColor(color);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        avatarViewHolder.avatarImage.setOutlineAmbientShadowColor(Color.TRANSPARENT);
                        avatarViewHolder.avatarImage.setOutlineSpotShadowColor(Color.TRANSPARENT);
                    }
                }

                return avatarViewHolder;
        }

        view = LayoutInflater.from(MainActivity.getInstance()).inflate(LayoutIds2.userCardItem, parent, false);
        CardViewHolder cardViewHolder = new CardViewHolder(view);

        // Tags the avatar image with a string resource only when content descriptions are enabled.
        if (this.showContentDescription) {
            cardViewHolder.iconImage.setTag(MyApplication.getInstance().getString(StyleResourceIds.avatarImageTag));
        }

        return cardViewHolder;
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);

        // Frees the Lottie composition and both drawables of a recycled card; onBindViewHolder
        // sets them again on the next bind.
        if (holder instanceof CardViewHolder) {
            CardViewHolder cardViewHolder = (CardViewHolder) holder;

            Drawable drawable = cardViewHolder.animationView.getDrawable();
            if (drawable instanceof LottieDrawable) {
                ((LottieDrawable) drawable).clearComposition();
            }
            cardViewHolder.animationView.setImageDrawable(null);
            cardViewHolder.iconImage.setImageDrawable(null);
        }
    }

    public void disableActionDateTracking() {
        // Later updates stop computing timed refreshes, but one already posted may still run once.
        trackActionDates = false;
    }

    public int getHeaderItemCount() {
        return getHeaderCount(items);
    }

    public int getDataCount() {
        // Uses getItemCount, so it also updates the cached count and may post a refresh.
        return Math.max(getItemCount() - getHeaderItemCount(), 0);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        try {
            // The base method calls the two-argument onBindViewHolder. Any Throwable from binding
            // is reported and that bind is skipped.
            super.onBindViewHolder(holder, position, payloads);
        } catch (Throwable t) {
            CrashReporter.report(t);
        }
    }

    /**
     * Static so it holds no hidden outer reference. It reads the adapter's private fields through
     * the explicit adapter field.
     */
    private static class DiffCallback extends DiffUtil.Callback {
        private final UsersListAdapter adapter;

        public DiffCallback(UsersListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public int getOldListSize() {
            // The old size is the row count for items, computed without touching the cached count.
            return adapter.computeRowCount(adapter.items);
        }

        @Override
        public int getNewListSize() {
            // New rows use the same layout flags as the old rows, so the sizes differ only through
            // the two lists' contents.
            return adapter.computeRowCount(adapter.newItems);
        }

        /**
         * Rows of different types never match. Profile and placeholder rows match by slug after
         * the position shift. Any other pair of the same type counts as the same row.
         */
        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            int oldItemViewType = adapter.computeViewType(adapter.items, oldItemPosition);
            int newItemViewType = adapter.computeViewType(adapter.newItems, newItemPosition);

            if (oldItemViewType != newItemViewType) {
                return false;
            } else if (oldItemViewType == VIEW_TYPE_ITEM || oldItemViewType == VIEW_TYPE_PLACEHOLDER_CARD) {
                if (adapter.listType == Identifiers.UserListTypeIdentifier.SEARCH) {
                    if (adapter.hasHeader) oldItemPosition = oldItemPosition - 2;
                    else oldItemPosition = oldItemPosition - 1;   // header and search header

                    if (adapter.hasHeader) newItemPosition = newItemPosition - 2;
                    else newItemPosition = newItemPosition - 1;   // header and search header
                } else {
                    if (adapter.hasHeader) oldItemPosition = oldItemPosition - 1;  // header to 0
                    if (adapter.hasHeader) newItemPosition = newItemPosition - 1;  // header to 0
                }

                // A row past the end of either list has no profile to compare, so it is treated as
                // different.
                if (oldItemPosition >= adapter.items.size() || newItemPosition >= adapter.newItems.size()) {
                    return false;
                }
                UserProfile oldProfile = (UserProfile) adapter.items.get(oldItemPosition);
                UserProfile newProfile = (UserProfile) adapter.newItems.get(newItemPosition);

                return oldProfile.getSlug().equals(newProfile.getSlug());
            } else {
                Logger.log("DiffUtilsUsersListAdapter", "newItemViewType: " + newItemViewType);
                return true;
            }
        }

        /**
         * Footer content changes when the profile count crosses zero. With a listener and no
         * elevation it also changes going from 0 to some profiles, which mirrors the footer
         * binding rule in onBindViewHolder.
         */
        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            int oldItemViewType = adapter.computeViewType(adapter.items, oldItemPosition);
            int newItemViewType = adapter.computeViewType(adapter.newItems, newItemPosition);

            if (oldItemViewType != newItemViewType) {
                return false;
            }

            switch (newItemViewType) {

                case VIEW_TYPE_FOOTER:
                    if (adapter.hasListener() && !adapter.useElevation && adapter.computeDataCount(adapter.items) == 0
                            && adapter.computeDataCount(adapter.newItems) > 0
                            || (adapter.computeDataCount(adapter.items) > 0 && adapter.computeDataCount(adapter.newItems) == 0)) {
                        return false;
                    }

                    return true;

                case VIEW_TYPE_ITEM:
                case VIEW_TYPE_PLACEHOLDER_CARD:
                    if (adapter.listType == Identifiers.UserListTypeIdentifier.SEARCH) {
                        if (adapter.hasHeader) oldItemPosition = oldItemPosition - 2;
                        else oldItemPosition = oldItemPosition - 1;   // header and search header

                        if (adapter.hasHeader) newItemPosition = newItemPosition - 2;
                        else newItemPosition = newItemPosition - 1;   // header and search header
                    } else {
                        if (adapter.hasHeader) oldItemPosition = oldItemPosition - 1;  // header to 0
                        if (adapter.hasHeader) newItemPosition = newItemPosition - 1;  // header to 0
                    }

                    if (oldItemPosition >= adapter.items.size() || newItemPosition >= adapter.newItems.size()) {
                        return false;
                    }
                    UserProfile oldProfile = (UserProfile) adapter.items.get(oldItemPosition);
                    UserProfile newProfile = (UserProfile) adapter.newItems.get(newItemPosition);

                    // Profile rows compare the stored snapshot in items with the new snapshot.
                    return oldProfile.equals(newProfile, false, true);

                default:
                    return true;
            }
        }

        @Nullable
        @Override
        public Object getChangePayload(int oldItemPosition, int newItemPosition) {
            // With no payload, changed rows are rebound in full through the two-argument
            // onBindViewHolder.
            return null;
        }
    }
}
