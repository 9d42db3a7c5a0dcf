/*
 * Shows the matches list as a two-column grid that fades in, refreshes on pull and loads more
 * pages while scrolling. onCreateView builds the recycler view, its span lookup and the scroll
 * listener that does lazy loading. onResume registers the local broadcast receivers and the
 * pull-to-refresh listener, and onPause removes them; only the scroll-to-top receiver lives from
 * onStart to onStop instead. Cache-change and fetch-finished broadcasts lead into
 * checkForListUpdate, which either asks DataService for page zero or redraws the adapter from
 * DataCachingManager's cached list. The isFadingIn flag and the view's alpha are shared by
 * checkForListUpdate and fadeInRunnable to choose between a fade-in and an in-place redraw.
 */
package app.ui.matches;

import app.contacts.ContactsContainerFragment;
import app.ui.list.ActionListener;
import app.ui.list.UserListItemDecoration;

import R.UsersListAdapter;

import app.util.Logger;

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

public class MatchesListFragment extends BaseFragment implements ActionListener {
    private View rootView = null;
    /**
     * Fixed to MATCHES, and used as the key for every cache lookup, every refresh check and the
     * adapter itself.
     */
    private final Identifiers.UserListTypeIdentifier listType =
            Identifiers.UserListTypeIdentifier.MATCHES;
    private UsersListAdapter adapter;
    private MyRecyclerView recyclerView;
    /**
     * The last visible index the scroll listener saw. A load is only considered when this changes,
     * so repeated scroll-state events at the same position send no second request.
     */
    private int lastVisiblePosition = 0;
    /**
     * The count carried by the latest fetch-finished broadcast. The scroll listener loads only
     * when this differs from the adapter's data count. For example, if the last fetch reported 30
     * and the adapter holds 60, scrolling past the threshold requests offset 60; if both are 30,
     * nothing is requested.
     */
    private int lastLoadedCount = 0;
    /**
     * Set when checkForListUpdate hides the list for a fade, and cleared when fadeInRunnable's
     * animation ends or is skipped. While it is set, the other paths leave alpha alone so they
     * don't cut the fade short.
     */
    private boolean isFadingIn;
    /**
     * Runs checkForListUpdate for any cache change except one tagged with the matches-list
     * last-action-date source, so that kind of change causes no redraw or request.
     */
    private final BroadcastReceiver cachedListChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts can arrive while the fragment is finishing or detaching, so no list work
            // runs then.
            if (getActivity() == null || getActivity().isFinishing() || isDetached() || isRemoving()) {
                return;
            }

            Serializable returnData = intent.getSerializableExtra(
                    "FLIRTDS_NOTIF_Param_Data_Extra");
            // A missing extra, or one that is not this enum, counts as a real change and triggers
            // the update.
            if (!(returnData instanceof LastActionSourceIdentifier) ||
                    (LastActionSourceIdentifier) returnData !=
                            LastActionSourceIdentifier.MATCHES_LIST_LAST_ACTION_DATE) {
                checkForListUpdate(true);
            }
        }
    };
    private final BroadcastReceiver listFetchedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getActivity() == null || getActivity().isFinishing() || isDetached() || isRemoving()) {
                return;
            }

            // Stores the loaded count, which is 0 when the extra is absent, for the scroll
            // listener's load check.
            lastLoadedCount = intent.getIntExtra("FLIRTDS_NOTIF_Param_Data_Extra", 0);
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
            // Both the pull-to-refresh spinner and the loading symbol are stopped before
            // redrawing, since either may have been shown by requestMatchProfiles.
            NavigationManager.getInstance().hideLoadingSymbol();

            checkForListUpdate(true);
        }
    };
    /**
     * Reacts only to errors of the matches-list request, and only by stopping the pull spinner;
     * the loading symbol is not hidden here.
     */
    private final BroadcastReceiver requestErrorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getActivity() == null || getActivity().isFinishing() || isDetached() || isRemoving()) {
                return;
            }

            DataServiceGlobals.RequestIdentifier requestIdentifier =
                    (DataServiceGlobals.RequestIdentifier) intent.getSerializableExtra(
                            "FLIRTDS_NOTIF_Param_Data_Request_Code");
            if (requestIdentifier == DataServiceGlobals.RequestIdentifier.MATCHES_PROFILES_LIST) {
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        }
    };
    private final BroadcastReceiver fragmentReselectedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("MatchesListFragment", "_handleFragmentReselected");
            // Acts only when the view exists, the fragment is attached and the main activity is in
            // the foreground with its content visible.
            if (recyclerView != null && getActivity() != null && !isDetached() && !isRemoving()
                    && MainActivity.getInstance().isInForeground()
                    && MainActivity.getInstance().isContentVisible() && getContext() != null) {
                // Stays -1 if the layout manager is not a LinearLayoutManager, and -1 then leads
                // to the rotation broadcast.
                int firstCompletelyVisibleItemPosition = -1;
                if (recyclerView.getLayoutManager() != null) {
                    if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                        firstCompletelyVisibleItemPosition =
                                ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                    } else if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                        firstCompletelyVisibleItemPosition =
                                ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                    }

                    // A position of 0 or less means the list is already at the top or nothing is
                    // fully visible, so reselecting asks for a fragment rotation instead of a
                    // scroll.
                    if (firstCompletelyVisibleItemPosition <= 0) {
                        Logger.debug("MatchesListFragment", "_handleFragmentReselected FRAGMENT_ROTATION_DESIRED");
                        Intent intentNotification = new Intent(
                                "NOTIF_FRAGMENT_ROTATION_DESIRED");
                        LocalBroadcastManager.getInstance(
                                MyApplication.getInstance()).sendBroadcast(intentNotification);
                    } else {
                        scrollListToTop(recyclerView);
                    }
                }
            }
        }
    };
    /**
     * Unlike the other receivers, this one makes no fragment-state checks before scrolling.
     */
    private final BroadcastReceiver scrollToTopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("MatchesListFragment", "_handleScrollToTop");
            scrollListToTop(recyclerView);
        }
    };

    public MatchesListFragment() {
    }

    /**
     * Called from onResume. Each registration here has a matching removal in detachListeners,
     * which onPause calls, so these receivers are live only while the fragment is resumed.
     */
    private void attachListeners() {
        Logger.debug("MatchesListFragment", "matchesListDebug:     _attachListeners()");
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(
                cachedListChangedReceiver, new IntentFilter(
                        "NOTIF_CACHED_MATCHES_PROFILES_LIST_CHANGED"));
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(
                listFetchedReceiver, new IntentFilter(
                        "NOTIF_API_GET_MATCHES_PROFILES_LIST_REQUEST_FINISHED"));
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(
                requestErrorReceiver, new IntentFilter("NOTIF_API_REQUEST_ERROR"));
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(
                fragmentReselectedReceiver,
                new IntentFilter("NOTIF_FRAGMENT_RESELECTED"));

        // A static hook shared through ContactsContainerFragment, so the fragment that attached
        // last owns it, and detachListeners clears it for everyone. Only index 2 scrolls this
        // list.
        ContactsContainerFragment.reselectListener = index -> {
            if (index == 2) {
                scrollListToTop(recyclerView);
            }
        };

        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(() -> {
                // When the main activity blocks refreshes, the spinner is stopped at once so it
                // does not keep spinning with no request behind it.
                if (MainActivity.getInstance().isRefreshBlocked()) {
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }
                // A pull reloads from offset 0, but only once initListAdapter has created the
                // adapter.
                if (adapter != null) {
                    requestMatchProfiles(0);
                }
            });
        }
    }

    private void detachListeners() {
        Logger.debug("MatchesListFragment", "matchesListDebug:     _detachListeners()");
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(
                cachedListChangedReceiver);
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(
                listFetchedReceiver);
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(
                requestErrorReceiver);
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(
                fragmentReselectedReceiver);

        ContactsContainerFragment.reselectListener = null;

        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(null);
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Creates the adapter once and keeps it across view recreation. It rebinds the adapter
     * whenever the recycler view, which is new after each onCreateView, holds no adapter or a
     * different one.
     */
    private void initListAdapter() {
        Logger.debug("MatchesListFragment", "matchesListDebug:     _initListAdapter()");
        if (adapter == null) {
            Logger.debug("MatchesListFragment",
                    "matchesListDebug:     - _initListAdapter() - "
                            + "_usersListAdapter == null");
            adapter = new UsersListAdapter(listType, true);
            adapter.setListName("MatchesListFragment");
            String title = getString(StyleResourceIds.matchesListHeaderTitle);
            String emptyMessage = MyApplication.getInstance().getString(StyleResourceIds.matchesListEmptyMessage);
            adapter.setHeaderTitle(title);
            adapter.setAction(emptyMessage, true, true, this);
            // With cached profiles, the list is filled with fadeInRunnable so it fades in; with
            // none, notifyUpdate shows the empty state and its search action.
            if (DataCachingManager.getInstance().getProfilesForListType(listType).size() > 0) {
                adapter.updateList(fadeInRunnable);
            } else {
                adapter.notifyUpdate();
            }
        }

        if (recyclerView.getAdapter() == null ||
                recyclerView.getAdapter() != adapter) {
            Logger.debug("MatchesListFragment",
                    "matchesListDebug:     _initListAdapter() - "
                            + "_usersListAdapter was not set correctly");
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * If the cache has no list or says a refresh is due, requests page zero. Otherwise it redraws
     * only while the matches page is current and this adapter is bound, choosing between an
     * in-place notify and a hide-then-fade.
     */
    private void checkForListUpdate(boolean allowUpdateAnimations) {
        Logger.debug("MatchesListFragment", "matchesListDebug:     _checkForListUpdate()");
        if (getActivity() == null || getActivity().isFinishing() || isDetached() || isRemoving()) {
            return;
        }

        initListAdapter();

        if (DataCachingManager.getInstance().getProfilesForListType(listType) == null ||
                DataCachingManager.getInstance().shouldRefreshList(listType)) {
            Logger.debug("MatchesListFragment",
                    "matchesListDebug:     _checkForListUpdate() - list is null or must " +
                            "be refreshed()");
            requestMatchProfiles(0);
        } else if (isMatchesPageActive()) {
            Logger.debug("MatchesListFragment",
                    "matchesListDebug:     _checkForListUpdate() - list is not null and " +
                            "must not be refreshed()");
            if (recyclerView != null && recyclerView.getAdapter() != null &&
                    allowUpdateAnimations && adapter != null && adapter ==
                    recyclerView.getAdapter()) {
                int firstCompletelyVisibleItemPosition = -1;
                if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    firstCompletelyVisibleItemPosition = ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                } else if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    firstCompletelyVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                }
                Logger.debug("MatchesListFragment", "firstCompletelyVisibleItemPosition: " + firstCompletelyVisibleItemPosition + " alpha: " + recyclerView.getAlpha() + " isFadingIn? " + isFadingIn);
                // An alpha strictly between 0 and 1 means an animation is running. The view is
                // snapped to opaque unless this fragment's own fade is in progress, and then only
                // notified.
                if (recyclerView.getAlpha() != 1.0f && recyclerView.getAlpha() != 0.0f) {
                    if (!isFadingIn) {
                        recyclerView.setAlpha(1.0f);
                    }
                    adapter.notifyUpdate();
                } else
                    if (firstCompletelyVisibleItemPosition < 0 || (DataCachingManager.getInstance().getProfilesForListType(listType).size() > 0 && adapter.getDataCount() == 0) || (!isFadingIn && recyclerView.getAlpha() == 0.0f && DataCachingManager.getInstance().getProfilesForListType(listType).size() < 1)) {
                        isFadingIn = true;
                        recyclerView.setAlpha(0.0f);

                        adapter.updateList(fadeInRunnable);
                    } else {
                        if (!isFadingIn) {
                            recyclerView.setAlpha(1.0f);
                        }
                        adapter.notifyUpdate();
                    }
            }
        }
    }

    /**
     * Gates the visual redraw in checkForListUpdate, the page-zero loading symbol and the
     * mark-as-read request.
     */
    private boolean isMatchesPageActive() {
        return NavigationManager.getInstance().getCurrentPage() ==
                Identifiers.PageIdentifier.PAGE_MATCHES_LIST;
    }

    /**
     * Requests pages of 30; swipeRefreshLayout must already be set by onCreateView. Offset 0 on
     * the active page shows the loading symbol unless the pull spinner is running. Other offsets
     * up to 1010 show it only from 60 upward. For example, offset 0 on an inactive page or offset
     * 30 requests with no symbol, 60 shows it, and 1020 sends nothing.
     */
    private void requestMatchProfiles(int offset) {
        Logger.debug("MatchesListFragment",
                "matchesListDebug:     _requestMatchProfiles(offset = " +
                        offset + ")");
        DataService dataService = DataService.getInstance();
        if (offset == 0 && isMatchesPageActive()) {
            if (!swipeRefreshLayout.isRefreshing()) {
                NavigationManager.getInstance().showLoadingSymbolWithDelay(false,
                        false);
            }
            dataService.requestMatchesProfiles(30, offset,
                    false, markAsReadRunnable);
        } else if (offset <= 1010) {
            if (!swipeRefreshLayout.isRefreshing() && offset >= 60) {
                NavigationManager.getInstance().showLoadingSymbolWithDelay(false,
                        false);
            }
            dataService.requestMatchesProfiles(30, offset,
                    false, markAsReadRunnable);
        }
    }

    /**
     * Every new view starts with the fade flag and the adapter's pending update reset, and with
     * the list invisible until fadeInRunnable reveals it.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(layoutInflater, container, savedInstanceState);

        isFadingIn = false;

        if (adapter != null) {
            adapter.resetUpdatePending();
        }

        Logger.debug("MatchesListFragment", "matchesListDebug:     onCreateView()");
        rootView = layoutInflater.inflate(LayoutIds2.matchesListFragment, container, false);
        recyclerView = rootView.findViewById(ResourceIds.matchesRecyclerView);
        recyclerView.setAlpha(0.0f);

        MyGridLayoutManager layoutManager = new MyGridLayoutManager(getActivity(),
                2, RecyclerView.VERTICAL, false);
        // The lookup reads the adapter field when layout happens, so the adapter must exist by
        // then; onResume's checkForListUpdate creates it through initListAdapter. The grid has 2
        // spans.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int viewType = adapter.getItemViewType(position);
                // view types 2 and 3 take the whole row
                return viewType != 2 && viewType != 3 ? 1 : 2;
            }
        });

        // The bottom navigation's height is read once, when the view is created.
        recyclerView.addItemDecoration(new UserListItemDecoration(
                MyApplication.getInstance(), MainActivity.getInstance().bottomNavigation.getHeight()));

        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(layoutManager);
        // Lazy loading: the threshold is taken from getItemCount, and the next offset from
        // getDataCount. For 30 items or fewer the threshold is 6; up to 60 it is 31; above that it
        // is 80% rounded, so 100 items give 80.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.Adapter adapter = null;
                if (MatchesListFragment.this.adapter != null) {
                    adapter = MatchesListFragment.this.adapter;
                }
                if (adapter != null) {
                    int currentLastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                    int itemsCount = adapter.getItemCount();
                    int relativeThreshold = 0;
                    if (itemsCount <= 30) {
                        relativeThreshold = 6;
                    } else if (itemsCount <= 60) {
                        relativeThreshold = 31;
                    } else {
                        relativeThreshold = (int) Math.round(itemsCount * 0.8);
                    }

                    if (lastVisiblePosition != currentLastVisibleItemPosition) {
                        lastVisiblePosition = currentLastVisibleItemPosition;

                        int adapterItemCount = MatchesListFragment.this.adapter.getDataCount();

                        if (currentLastVisibleItemPosition >= relativeThreshold &&
                                lastLoadedCount != adapterItemCount) {
                            Logger.debug("MatchesListFragment",
                                    "lazyLoadingDebug:     onScrolled() - currentLastVisibleItemPosition " +
                                            currentLastVisibleItemPosition + " with itemsCount = " + itemsCount +
                                            " loadingThreshold = " + relativeThreshold);

                            // A stale cache restarts from offset 0 rather than appending.
                            // Otherwise the next page is requested only once the layout reports a
                            // visible first item.
                            if (DataCachingManager.getInstance().shouldRefreshList(listType)) {
                                requestMatchProfiles(0);
                            } else
                                if (layoutManager.findFirstVisibleItemPosition() >= 0) {
                                    requestMatchProfiles(adapterItemCount);
                                }
                        }
                    }
                }
            }
        });
        // With no item animator, item changes apply at once, and whole-view alpha fades are used
        // instead.
        recyclerView.setItemAnimator(null);

        // Assigned here, before onResume's attachListeners and requestMatchProfiles read it.
        swipeRefreshLayout = rootView.findViewById(ResourceIds.matchesSwipeRefreshLayout);

        return rootView;
    }

    /**
     * Passed to adapter.updateList. It animates alpha to 1 over 200 ms after a 50 ms delay, or a
     * 100 ms delay on low memory. With no view, or with the activity in the background, it only
     * clears isFadingIn and leaves alpha as it is.
     */
    private final Runnable fadeInRunnable = () -> {
        long duration = 200;
        long startDelay = 50;
        if (MyApplication.getInstance().hasLowMemory()) {
            startDelay = 100;
        }
        if (recyclerView != null && MainActivity.getInstance().isInForeground()) {
            recyclerView.animate().alpha(1.0f).setStartDelay(startDelay).setDuration(duration).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    isFadingIn = false;
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    isFadingIn = true;
                }
            });
        } else {
            isFadingIn = false;
        }

    };

    /**
     * Removes the listeners and clears the fade flag and the adapter's pending update, so the next
     * resume starts from a clean state.
     */
    @Override
    public void onPause() {
        Logger.debug("MatchesListFragment", "matchesListDebug:     onPause()");
        detachListeners();
        isFadingIn = false;
        if (adapter != null) {
            adapter.resetUpdatePending();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        Logger.debug("MatchesListFragment", "matchesListDebug:     onResume()");
        // Listeners are attached before the adapter update and checkForListUpdate, so a broadcast
        // sent during them is not missed.
        attachListeners();

        super.onResume();

        if (adapter != null) {
            adapter.notifyUpdate();
        }

        int currentItemsCount = (adapter != null ? adapter.getDataCount() : 0);

        // Mark matches as read
        if (currentItemsCount > 0 && DataService.getInstance().getCounters() != null &&
                DataService.getInstance().getCounters().getNewMatches() > 0) {
            // Fires 4000 ms later only if the list has data and the counters report new matches.
            // The runnable rechecks the fragment and the page then, since the user may have left
            // in the meantime.
            new Handler(Looper.getMainLooper()).postDelayed(markAsReadRunnable, 4000);
        } else {
            Logger.debug("MatchesListFragment", "matchesListDebug:     onResume() - itemCount: " + currentItemsCount);
        }

        checkForListUpdate(true);
    }

    /**
     * Passed to every page request and also posted from onResume. It issues the
     * requestMatchesProfiles call with count 0, offset 0, the flag set and no runnable, only while
     * attached, with a view and on the matches page.
     */
    private final Runnable markAsReadRunnable = () -> {
        Logger.debug("MatchesListFragment", "matchesListDebug:     markListAsReadRunnable");
        if (getActivity() == null || getActivity().isFinishing() || isRemoving() || isDetached() || rootView == null) {
            return;
        }

        Logger.debug("MatchesListFragment", "matchesListDebug:     markListAsReadRunnable continue..");

        if (!isMatchesPageActive()) {
            return;
        }
        if (DataService.getInstance().getCounters() != null &&
                DataService.getInstance().getCounters().getNewMatches() > 0) {
            Logger.debug("MatchesListFragment", "matchesListDebug:     markListAsReadRunnable request..");
            DataService.getInstance().requestMatchesProfiles(0, 0, true, null);
        }
    };

    /**
     * Keeps the scroll-to-top receiver registered from start to stop, a longer span than the
     * receivers in attachListeners.
     */
    @Override
    public void onStart() {
        super.onStart();
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(
                scrollToTopReceiver,
                new IntentFilter("NOTIF_FRAGMENT_SCROLL_TO_TOP_DESIRED"));
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(scrollToTopReceiver);
    }

    /**
     * This is the action that initListAdapter passes to the adapter with the empty-list message;
     * it navigates to the search page.
     */
    @Override
    public void onAction() {
        NavigationManager.getInstance().goToPage(Identifiers.PageIdentifier.PAGE_SEARCH, null);
    }
}
