/*
 * Shows the profiles that liked the user in a two-column grid and keeps that grid in step with the
 * data cache. Local broadcasts drive it: cache changes and finished list requests call
 * checkForListUpdate. That method binds the adapter, requests the first page when the cache is
 * empty or stale, and otherwise refreshes the adapter and fades the list in. Scrolling past a
 * threshold requests the next page of 30, and newLikesRunnable reloads when the user counters
 * report new likes. The four data receivers live from onResume to onPause, and the scroll-to-top
 * receiver from onStart to onStop.
 */
package ui;

import R.UsersListAdapter;
import app.ui.list.ActionListener;
import app.ui.list.UserListItemDecoration;
import app.util.Logger;
import app.contacts.ContactsContainerFragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.myapp.DataServices.DataModel.NumericIdentifier.LastActionSourceIdentifier;
import com.example.myapp.DataServices.DataServiceGlobals;
import com.example.myapp.DataServices.DataCachingManager;
import com.example.myapp.DataServices.DataService;
import com.example.myapp.NavigationManager;
import com.example.myapp.MainActivity;
import com.example.myapp.MyApplication;
import com.example.myapp.UserInterface.Shared.MyGridLayoutManager;
import com.example.myapp.UserInterface.Shared.MyRecyclerView;
import com.example.myapp.UserInterface.Shared.BaseFragment;
import com.example.myapp.ResourceIds;
import com.example.myapp.LayoutIds2;
import com.example.myapp.StyleResourceIds;
import com.example.myapp.constants.Identifiers;

import java.io.Serializable;

public class LikeMeListFragment extends BaseFragment implements ActionListener {
    private final Identifiers.UserListTypeIdentifier listType;
    private MyRecyclerView recyclerView;
    private UsersListAdapter adapter;
    private View rootView;
    /**
     * Last visible grid position seen by the scroll listener; the paging check runs only when this
     * changes.
     */
    private int lastVisiblePosition;
    /**
     * Offset reported by the last finished list request. Scrolling does not request again while it
     * equals the adapter's data count, so the same page is not asked for twice.
     */
    private int lastOffset;
    /**
     * True while a fade-in is pending or running. checkForListUpdate and fadeInRunnable read it,
     * and onCreateView and onPause reset it.
     */
    private boolean fadingIn;
    private final BroadcastReceiver cachedListChangedReceiver;
    private final BroadcastReceiver listReceivedReceiver;
    private final BroadcastReceiver apiErrorReceiver;
    private final BroadcastReceiver fragmentReselectedReceiver;
    private final BroadcastReceiver scrollToTopReceiver;
    private final Runnable fadeInRunnable;
    private final Runnable newLikesRunnable;

    public LikeMeListFragment() {
        this.listType = Identifiers.UserListTypeIdentifier.LIKE_ME;
        this.rootView = null;
        this.lastVisiblePosition = 0;
        this.lastOffset = 0;
        this.cachedListChangedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                // Each data receiver uses the same guard: it does nothing while the activity is
                // gone or finishing, or while this fragment is detached or being removed.
                if (LikeMeListFragment.this.getActivity() != null && !LikeMeListFragment.this.getActivity().isFinishing() && !LikeMeListFragment.this.isDetached() && !LikeMeListFragment.this.isRemoving()) {
                    final Serializable serializableExtra = intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Data_Extra");
                    // Only the LIKE_ME_LIST_LAST_ACTION_DATE source is skipped; any other value,
                    // including a missing extra, rechecks the list.
                    if (!(serializableExtra instanceof LastActionSourceIdentifier) || serializableExtra != LastActionSourceIdentifier.LIKE_ME_LIST_LAST_ACTION_DATE) {
                        LikeMeListFragment.this.checkForListUpdate(true);
                    }
                }
            }
        };
        this.listReceivedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                Logger.log("LikeMeListFragment", "favoritesDebug:     _handleLikeMeListReceived()");
                if (LikeMeListFragment.this.getActivity() != null && !LikeMeListFragment.this.getActivity().isFinishing() && !LikeMeListFragment.this.isDetached() && !LikeMeListFragment.this.isRemoving()) {
                    // Stored before checkForListUpdate, so the scroll listener compares against
                    // the newest page offset.
                    LikeMeListFragment.this.lastOffset = intent.getIntExtra("FLIRTDS_NOTIF_Param_Data_Extra", 0);
                    if (LikeMeListFragment.this.swipeRefreshLayout != null) {
                        // Ends the pull-to-refresh spinner and the loading symbol that
                        // requestLikeMeProfiles may have shown.
                        LikeMeListFragment.this.swipeRefreshLayout.setRefreshing(false);
                    }
                    NavigationManager.getInstance().hideLoadingSymbol();
                    LikeMeListFragment.this.checkForListUpdate(true);
                }
            }
        };
        this.apiErrorReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                Logger.log("LikeMeListFragment", "favoritesDebug:     _handleApiError()");
                if (LikeMeListFragment.this.getActivity() != null && !LikeMeListFragment.this.getActivity().isFinishing() && !LikeMeListFragment.this.isDetached() && !LikeMeListFragment.this.isRemoving()) {
                    final DataServiceGlobals.RequestIdentifier requestCode = (DataServiceGlobals.RequestIdentifier)intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Data_Request_Code");
                    // All requests share this error broadcast; only a failed like-me list request
                    // stops the spinner here.
                    if (requestCode == DataServiceGlobals.RequestIdentifier.LIKE_ME_PROFILES_LIST) {
                        Logger.log("LikeMeListFragment", "favoritesDebug:     _handleApiError() error on loading users");
                        if (LikeMeListFragment.this.swipeRefreshLayout != null) {
                            LikeMeListFragment.this.swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }
            }
        };
        this.fragmentReselectedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                Logger.log("LikeMeListFragment", "_handleFragmentReselected");
                if (LikeMeListFragment.this.recyclerView != null && LikeMeListFragment.this.getActivity() != null && !LikeMeListFragment.this.isDetached() && !LikeMeListFragment.this.isRemoving() && MainActivity.getInstance().isInForeground() && MainActivity.getInstance().isLoaded() && LikeMeListFragment.this.getContext() != null && LikeMeListFragment.this.recyclerView.getLayoutManager() != null) {
                    int completelyVisibleItemPosition;
                    if (LikeMeListFragment.this.recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                        completelyVisibleItemPosition = ((GridLayoutManager)LikeMeListFragment.this.recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                    } else if (LikeMeListFragment.this.recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                        completelyVisibleItemPosition = ((LinearLayoutManager)LikeMeListFragment.this.recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                    } else {
                        completelyVisibleItemPosition = -1;
                    }
                    // Position 0 or -1 means the list is at its top or has no fully visible item,
                    // so reselecting sends a rotation broadcast instead of scrolling.
                    if (completelyVisibleItemPosition <= 0) {
                        Logger.log("LikeMeListFragment", "_handleFragmentReselected FRAGMENT_ROTATION_DESIRED");
                        LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(new Intent("NOTIF_FRAGMENT_ROTATION_DESIRED"));
                    }
                    else {
                        LikeMeListFragment.this.scrollListToTop(LikeMeListFragment.this.recyclerView);
                    }
                }
            }
        };
        this.scrollToTopReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                Logger.log("LikeMeListFragment", "_handleScrollToTop");
                LikeMeListFragment.this.scrollListToTop(LikeMeListFragment.this.recyclerView);
            }
        };
        this.fadeInRunnable = new Runnable() {
            @Override
            public void run() {
                Logger.log("LikeMeListFragment", "favoritesDebug:     rblPostUpdate. isFadingIn? " + LikeMeListFragment.this.fadingIn + LikeMeListFragment.this.recyclerView.getAlpha());
                // Example: with low memory the fade starts after 100 ms, otherwise after 50 ms; in
                // both cases it lasts 200 ms.
                final long startDelay = MyApplication.getInstance().hasLowMemory() ? 100L : 50L;
                // Animates only a fully hidden list, and only while the main activity is in the
                // foreground; in every other case the flag is cleared below.
                if (LikeMeListFragment.this.recyclerView != null && LikeMeListFragment.this.recyclerView.getAlpha() == 0.0f && MainActivity.getInstance().isInForeground()) {
                    LikeMeListFragment.this.fadingIn = true;
                    LikeMeListFragment.this.recyclerView.animate().alpha(1.0f).setStartDelay(startDelay).setDuration(200L).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(final Animator animator) {
                            super.onAnimationEnd(animator);
                            // fadingIn stays true from the start to the end of the animation, so
                            // checkForListUpdate does not start a second fade.
                            LikeMeListFragment.this.fadingIn = false;
                        }

                        @Override
                        public void onAnimationStart(final Animator animator) {
                            super.onAnimationStart(animator);
                            LikeMeListFragment.this.fadingIn = true;
                        }
                    }).start();
                    return;
                }
                LikeMeListFragment.this.fadingIn = false;
            }
        };
        this.newLikesRunnable = () -> {
            // Runs later, from a load callback or a delayed post, so it rechecks that the fragment
            // is live, has a view and its page is current.
            if (this.getActivity() != null && !this.getActivity().isFinishing() && !this.isRemoving() && !this.isDetached() && this.rootView != null && this.isLikeMePage()) {
                if (DataService.getInstance().getUserCounters() != null && DataService.getInstance().getUserCounters().getNewLikes() > 0) {
                    // Reloads from offset 0 only when the counters report new likes, passing true
                    // and no callback, unlike the paging requests.
                    DataService.getInstance().loadLikeMeProfiles(0, 0, true, null);
                }
            }
        };
    }

    private void attachListeners() {
        Logger.log("LikeMeListFragment", "favoritesDebug:     _attachListeners()");
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(this.cachedListChangedReceiver, new IntentFilter("NOTIF_CACHED_LIKE_ME_PROFILES_LIST_CHANGED"));
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(this.listReceivedReceiver, new IntentFilter("NOTIF_API_GET_LIKE_ME_PROFILES_LIST_REQUEST_FINISHED"));
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(this.apiErrorReceiver, new IntentFilter("NOTIF_API_REQUEST_ERROR"));
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(this.fragmentReselectedReceiver, new IntentFilter("NOTIF_FRAGMENT_RESELECTED"));
        // swipeRefreshLayout is assigned in onCreateView, so the pull listener is installed only
        // once a view exists.
        if (this.swipeRefreshLayout != null) {
            this.swipeRefreshLayout.setOnRefreshListener(() -> {
               // While the main activity blocks refreshes, a pull is cancelled at once; without an
               // adapter, nothing is requested.
               if (MainActivity.getInstance().isRefreshBlocked()) {
                   this.swipeRefreshLayout.setRefreshing(false);
               } else if (this.adapter != null) {
                   this.requestLikeMeProfiles(0);
               }
            });
        }
    }

    /**
     * notifyAdapter gates the whole refresh step; with false, only adapter binding and the
     * stale-list request take place.
     */
    private void checkForListUpdate(final boolean notifyAdapter) {
        Logger.log("LikeMeListFragment", "favoritesDebug:     _checkForListUpdate()");
        if (this.getActivity() != null && !this.getActivity().isFinishing() && !this.isDetached() && !this.isRemoving()) {
            // Relies on recyclerView from onCreateView, and binds the adapter before any cache
            // check.
            this.initListAdapter();
            // A missing or stale cache restarts from offset 0 and returns. The list is checked
            // again when the request's finished broadcast arrives.
            if (DataCachingManager.getInstance().getProfilesForListType(this.listType) == null || DataCachingManager.getInstance().shouldRefreshList(this.listType)) {
                Logger.log("LikeMeListFragment", "favoritesDebug:     _checkForListUpdate() - list is null or must be refreshed()");
                this.requestLikeMeProfiles(0);
                return;
            }
            if (!this.isLikeMePage()) {
                return;
            }
            Logger.log("LikeMeListFragment", "favoritesDebug:     _checkForListUpdate() - list is not null and must not be refreshed()");
            // Proceeds only when this fragment's adapter is the one bound to the view.
            if (this.recyclerView != null && this.recyclerView.getAdapter() != null && notifyAdapter && this.adapter != null && this.adapter == this.recyclerView.getAdapter()) {
                this.adapter.notifyUpdate();
                int firstCompletelyVisibleItemPosition;
                if (this.recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    firstCompletelyVisibleItemPosition = ((GridLayoutManager)this.recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                } else if (this.recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    firstCompletelyVisibleItemPosition = ((LinearLayoutManager)this.recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                } else {
                    firstCompletelyVisibleItemPosition = -1;
                }
                Logger.log("LikeMeListFragment", "firstCompletelyVisibleItemPosition: " + firstCompletelyVisibleItemPosition + " alpha: " + this.recyclerView.getAlpha() + " isFadingIn? " + this.fadingIn);
                // Hide the list and fade it in again once the adapter has been updated
                if ((this.recyclerView.getAlpha() == 0.0f || this.recyclerView.getAlpha() == 1.0f) && (firstCompletelyVisibleItemPosition < 0 || (DataCachingManager.getInstance().getProfilesForListType(this.listType).size() > 0 && this.adapter.getDataCount() == 0) || (!this.fadingIn && this.recyclerView.getAlpha() == 0.0f && DataCachingManager.getInstance().getProfilesForListType(this.listType).size() < 1))) {
                    this.fadingIn = true;
                    this.recyclerView.setAlpha(0.0f);
                    this.adapter.updateList(this.fadeInRunnable);
                    return;
                }
                // Otherwise a fade is posted only when none is in progress, and the runnable
                // animates only if alpha is still 0.
                if (!this.fadingIn) {
                    this.recyclerView.post(this.fadeInRunnable);
                }
                this.adapter.notifyUpdate();
            }
        }
    }

    private void detachListeners() {
        Logger.log("LikeMeListFragment", "favoritesDebug:     _detachListeners()");
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(this.cachedListChangedReceiver);
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(this.listReceivedReceiver);
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(this.apiErrorReceiver);
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(this.fragmentReselectedReceiver);
        // The static reselect listener is cleared only when this fragment sits inside
        // ContactsContainerFragment.
        if (this.getParentFragment() instanceof ContactsContainerFragment) {
            ContactsContainerFragment.reselectListener = null;
        }
        if (this.swipeRefreshLayout != null) {
            // Removing the listener and stopping the spinner keeps a paused fragment from reacting
            // to a pull.
            this.swipeRefreshLayout.setOnRefreshListener(null);
            this.swipeRefreshLayout.setRefreshing(false);
        }
    }

    private void initListAdapter() {
        Logger.log("LikeMeListFragment", "favoritesDebug:     _initListAdapter()");
        // The adapter is created once and kept across view recreation; later calls only rebind it.
        if (this.adapter == null) {
            Logger.log("LikeMeListFragment", "favoritesDebug:     - _initListAdapter() - _usersListAdapter == null");
            this.adapter = new UsersListAdapter(this.listType, true);
            this.adapter.setListName("LikeMeListFragment");
            final String title = this.getString(StyleResourceIds.like_me_list_title);
            final String actionText = MyApplication.getInstance().getString(StyleResourceIds.like_me_list_action);
            this.adapter.setHeaderTitle(title);
            this.adapter.setAction(actionText, true, true, this);
            // Cached profiles go through updateList with fadeInRunnable; an empty cache only calls
            // notifyUpdate.
            if (DataCachingManager.getInstance().getProfilesForListType(this.listType).size() > 0) {
                this.adapter.updateList(this.fadeInRunnable);
            }
            else {
                this.adapter.notifyUpdate();
            }
        }
        // Rebinds only when the view holds no adapter or a different one, as happens after
        // onCreateView builds a new view.
        if (this.recyclerView.getAdapter() != null && this.recyclerView.getAdapter() == this.adapter) {
            return;
        }
        Logger.log("LikeMeListFragment", "favoritesDebug:     _initListAdapter() - _usersListAdapter was not set correctly");
        this.recyclerView.setAdapter(this.adapter);
    }

    private boolean isLikeMePage() {
        return NavigationManager.getInstance().getCurrentPage() == Identifiers.PageIdentifier.PAGE_LIKE_ME_LIST;
    }

    /**
     * Reads swipeRefreshLayout without a null check, so it may only be called after onCreateView
     * has set it.
     */
    private void requestLikeMeProfiles(final int offset) {
        Logger.log("LikeMeListFragment", "favoritesDebug:     _requestLikeMeProfiles(offset = " + offset + ")");
        final DataService dataService = DataService.getInstance();
        // Example: offset 0 on this page shows the loading symbol, unless the pull spinner is
        // already running, and then loads 30 profiles.
        if (offset == 0 && this.isLikeMePage()) {
            if (!this.swipeRefreshLayout.isRefreshing()) {
                NavigationManager.getInstance().showLoadingSymbolWithDelay(false, false);
            }
            dataService.loadLikeMeProfiles(30, offset, false, this.newLikesRunnable);
            return;
        }
        // Paging stops above offset 1010. Below that, the symbol appears only from offset 60:
        // offset 30 loads silently, offset 90 shows it. Offset 0 while another page is current
        // also lands here and loads silently.
        if (offset <= 1010) {
            if (!this.swipeRefreshLayout.isRefreshing() && offset >= 60) {
                NavigationManager.getInstance().showLoadingSymbolWithDelay(false, false);
            }
            dataService.loadLikeMeProfiles(30, offset, false, this.newLikesRunnable);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        super.onCreateView(layoutInflater, viewGroup, bundle);
        this.fadingIn = false;
        if (this.adapter != null) {
            // The adapter outlives the old view, so its pending-update flag is dropped along with
            // fadingIn.
            this.adapter.resetUpdatePending();
        }
        Logger.log("LikeMeListFragment", "favoritesDebug:     onCreateView()");
        this.rootView = layoutInflater.inflate(LayoutIds2.fragment_like_me_list, viewGroup, false);
        this.recyclerView = this.rootView.findViewById(ResourceIds.like_me_recycler_view);
        // The list starts hidden, and fadeInRunnable reveals it once data is bound.
        this.recyclerView.setAlpha(0.0f);
        final MyGridLayoutManager gridLayoutManager = new MyGridLayoutManager(this.getActivity(), 2, RecyclerView.VERTICAL, false);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(final int position) {
                final int itemViewType = LikeMeListFragment.this.adapter.getItemViewType(position);
                int spanSize;
                // View types 2 and 3 span both columns of the two-column grid; every other type
                // takes one column.
                if (itemViewType == 2) {
                    spanSize = 2;
                }
                else if ((spanSize = itemViewType) == 3) {
                    spanSize = 2;
                }
                else {
                    spanSize = 1;
                }
                return spanSize;
            }
        });
        this.recyclerView.addItemDecoration(new UserListItemDecoration(MyApplication.getInstance(), MainActivity.getInstance().bottomNavigation.getHeight()));
        this.recyclerView.setHasFixedSize(false);
        this.recyclerView.setLayoutManager(gridLayoutManager);
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                super.onScrolled(recyclerView, dx, dy);
                final RecyclerView.Adapter adapter = LikeMeListFragment.this.adapter;
                if (adapter == null) {
                    return;
                }
                final int lastVisibleItemPosition = gridLayoutManager.findLastVisibleItemPosition();
                final int itemCount = adapter.getItemCount();
                // Position past which the next page of profiles is requested
                int loadingThreshold;
                // Example: 25 items give a threshold of 6, 45 give 31, and 100 give round(80.0) =
                // 80.
                if (itemCount <= 30) {
                    loadingThreshold = 6;
                }
                else if (itemCount <= 60) {
                    loadingThreshold = 31;
                }
                else {
                    loadingThreshold = (int)Math.round(itemCount * 0.8);
                }
                if (LikeMeListFragment.this.lastVisiblePosition != lastVisibleItemPosition) {
                    LikeMeListFragment.this.lastVisiblePosition = lastVisibleItemPosition;
                    final int dataCount = LikeMeListFragment.this.adapter.getDataCount();
                    // Requests only when the last visible position reaches the threshold and the
                    // last finished offset differs from the data count.
                    if (lastVisibleItemPosition >= loadingThreshold && LikeMeListFragment.this.lastOffset != dataCount) {
                        Logger.log("LikeMeListFragment", "lazyLoadingDebug:     onScrolled() - currentLastVisibleItemPosition " + lastVisibleItemPosition + " with itemsCount = " + itemCount + " loadingThreshold = " + loadingThreshold);
                        // A stale list reloads from 0 instead of paging, and paging from dataCount
                        // needs a visible first item.
                        if (DataCachingManager.getInstance().shouldRefreshList(LikeMeListFragment.this.listType)) {
                            LikeMeListFragment.this.requestLikeMeProfiles(0);
                        }
                        else if (gridLayoutManager.findFirstVisibleItemPosition() >= 0) {
                            LikeMeListFragment.this.requestLikeMeProfiles(dataCount);
                        }
                    }
                }
            }
        });
        this.recyclerView.setItemAnimator(null);
        this.swipeRefreshLayout = this.rootView.findViewById(ResourceIds.like_me_swipe_refresh_layout);
        return this.rootView;
    }

    @Override
    public void onPause() {
        Logger.log("LikeMeListFragment", "favoritesDebug:     onPause()");
        this.detachListeners();
        this.fadingIn = false;
        if (this.adapter != null) {
            this.adapter.resetUpdatePending();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        Logger.log("LikeMeListFragment", "favoritesDebug:     onResume()");
        // Receivers are attached before the list check, so the broadcast from any request it
        // starts is received.
        this.attachListeners();
        super.onResume();
        int dataCount = 0;
        if (this.adapter != null) {
            this.adapter.notifyUpdate();
            dataCount = this.adapter.getDataCount();
        }
        // Example: with 20 profiles shown and 3 new likes, newLikesRunnable runs 4 s later on the
        // main thread.
        if (dataCount > 0 && DataService.getInstance().getUserCounters() != null && DataService.getInstance().getUserCounters().getNewLikes() > 0) {
            new Handler(Looper.getMainLooper()).postDelayed(this.newLikesRunnable, 4000L);
        }
        this.checkForListUpdate(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so scroll-to-top works over a longer span
        // than the data receivers.
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(this.scrollToTopReceiver, new IntentFilter("NOTIF_FRAGMENT_SCROLL_TO_TOP_DESIRED"));
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(this.scrollToTopReceiver);
    }

    @Override
    public void onAction() {
        // The list's action button opens the search page.
        NavigationManager.getInstance().goToPage(Identifiers.PageIdentifier.PAGE_SEARCH, null);
    }
}
