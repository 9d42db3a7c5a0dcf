package app.gallery;

import app.util.Logger;

import R.UsersListAdapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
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

import app.ui.list.UserListItemDecoration;

import java.io.Serializable;

public class GalleryRequestsListFragment extends BaseFragment {
    private final Identifiers.UserListTypeIdentifier listType = Identifiers.UserListTypeIdentifier.GALLERY_REQUEST;
    private View rootView = null;
    private MyRecyclerView recyclerView;
    private UsersListAdapter adapter;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // A new view starts at alpha 0, so no fade can be running. A reused adapter has its
        // pending update cleared.
        animatingIn = false;
        if (adapter != null) {
            adapter.resetUpdatePending();
        }
        Logger.debug("GalleryRequestsListFragment", "GalleryRequestsListDebug:     onCreateView()");
        rootView = inflater.inflate(LayoutIds2.galleryRequestsListLayout, container, false);
        recyclerView = rootView.findViewById(ResourceIds.galleryRequestsRecyclerView);
        // The list stays hidden until its content is faded in
        recyclerView.setAlpha(0F);

        // Two spans, so normal items take half the width.
        MyGridLayoutManager layoutManager = new MyGridLayoutManager(getActivity(), 2, LinearLayoutManager.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View types 2 and 3 span the full width
                switch (adapter.getItemViewType(position)) {
                    case 2:
                    case 3:
                        return 2;

                    default:
                        return 1;
                }
            }
        });
        recyclerView.addItemDecoration(new UserListItemDecoration(MyApplication.getInstance(), 0));
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                final UsersListAdapter currentAdapterState = adapter;
                if (adapter != null) {
                    final int currentLastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

                    // Default loading threshold by position
                    final int itemsCount = currentAdapterState.getItemCount();
                    // Thresholds are view positions, including full-width rows, compared with
                    // getItemCount(). For example, 25 items give 6, 45 give 31, 100 give
                    // round(80.0) = 80 and 101 give round(80.8) = 81.
                    int loadingThreshold = 6;
                    if (itemsCount <= 30) {
                        loadingThreshold = 6;
                    } else if (itemsCount <= 60) {
                        loadingThreshold = 31;
                    } else {
                        loadingThreshold = (int) Math.round(itemsCount * 0.80);
                    }

                    // Check if lastVisiblePosition has changed since last callback and return if not
                    if (lastVisiblePosition != currentLastVisibleItemPosition) {
                        // Repeated callbacks at the same last visible position return here, so one
                        // position starts at most one request. The field is not reset when the
                        // view is recreated.
                        lastVisiblePosition = currentLastVisibleItemPosition;
                    } else {
                        return;
                    }

                    final int rawItemsCount = currentAdapterState.getDataCount();
                    // A page is requested only when the offset reported by the last finished
                    // request differs from the number of loaded data items. If the last finish
                    // reported 60 and 60 items are loaded, scrolling asks for nothing.
                    if (currentLastVisibleItemPosition >= loadingThreshold && requestOffset != rawItemsCount) {
                        Logger.debug("GalleryRequestsListFragment", "lazyLoadingDebug:     onScrolled() - currentLastVisibleItemPosition "+ currentLastVisibleItemPosition +" with itemsCount = "+itemsCount+" loadingThreshold = "+ loadingThreshold);
                        // Check if _listType is in the cache and flagged to be forced to refresh, launch a full refresh
                        if (DataCachingManager.getInstance().shouldRefreshList(listType)) {
                            // Request refresh
                            requestList(0);
                        } else {
                            // This is -1 while no item is laid out, and then no lazy load starts.
                            final int firstLoadedItemIndex = layoutManager.findFirstVisibleItemPosition();

                            // Start lazy-loading more items from the number of items already loaded
                            if (firstLoadedItemIndex >= 0) {
                                requestList(rawItemsCount);
                            }
                        }
                    }
                }
            }
        });
        // Without an item animator, notifyUpdate changes show without per-item animation. Only the
        // alpha fade animates the list.
        recyclerView.setItemAnimator(null);
        swipeRefreshLayout = rootView.findViewById(ResourceIds.galleryRequestsSwipeRefreshLayout);

        return rootView;
    }
    @Override
    public void onPause() {
        Logger.debug("GalleryRequestsListFragment", "GalleryRequestsListDebug:     onPause()");
        // Receivers are removed before pausing, so no broadcast updates the list while it is
        // paused.
        detachListeners();
        animatingIn = false;
        if (adapter != null) {
            adapter.resetUpdatePending();
        }
        super.onPause();
    }
    @Override
    public void onResume() {
        Logger.debug("GalleryRequestsListFragment", "GalleryRequestsListDebug:     onResume()");
        // Attach listeners
        attachListeners();
        super.onResume();

        // Update the list if need to and init it if necessary
        if (adapter != null) {
            adapter.notifyUpdate();
        }
        // On first resume this also creates the adapter and starts the first load.
        checkForListUpdate(true);
    }
    private void attachListeners() {
        Logger.debug("GalleryRequestsListFragment", "GalleryRequestsListDebug:     attachListeners()");

        // Register a receiver for when the list is updated, refresh content
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(listChangedReceiver, new IntentFilter("NOTIF_CACHED_GALLERY_REQUESTS_PROFILES_LIST_CHANGED"));

        // Register a receiver for when the list has finished refreshing
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(listFinishedReceiver, new IntentFilter("NOTIF_API_GET_GALLERY_REQUEST_PROFILES_LIST_REQUEST_FINISHED"));

        // Register a receiver for request errors
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(requestErrorReceiver, new IntentFilter("NOTIF_API_REQUEST_ERROR"));

        // Scroll the list to the top whenever this tab is reselected
        final GalleryRequestsListFragment fragment = this;
        // This is a static slot, so only one fragment receives reselects at a time. Tab position 0
        // is this list. It is cleared on pause so the static field does not keep the fragment
        // alive.
        GalleryAccessAndRequestsContainerFragment.tabReselectCallback = (int selectedTabPosition) -> {
            if (selectedTabPosition == 0) {
                fragment.scrollListToTop(fragment.recyclerView);
            }
        };

        swipeRefreshLayout.setOnRefreshListener(() -> {
            // While sync is blocked the spinner stops at once and nothing is requested.
            if (MainActivity.getInstance().isSyncBlocked()) {
                fragment.swipeRefreshLayout.setRefreshing(false);
                return;
            }

            // A null adapter means no list check has run yet, so there is nothing to refresh.
            if (fragment.adapter != null) {
                fragment.requestList(0);
            }
        });
    }
    private void detachListeners() {
        Logger.debug("GalleryRequestsListFragment", "GalleryRequestsListDebug:     detachListeners()");

        // Unregister the list changed receiver
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(listChangedReceiver);

        // Unregister the list finished receiver
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(listFinishedReceiver);

        // Unregister the request error receiver
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(requestErrorReceiver);

        // Unregister the callback called when the parent tab is reselected
        GalleryAccessAndRequestsContainerFragment.tabReselectCallback = null;

        // Remove the swipe to refresh listener
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(null);
            // This clears a spinner left running when the page was paused mid-refresh.
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    //////////////////////////////////////////////////////////
    // CODE - List Functionality - Private Methods
    private void checkForListUpdate(boolean animated) {
        Logger.debug("GalleryRequestsListFragment", "GalleryRequestsListDebug:     checkForListUpdate()");


        if (getActivity() == null || getActivity().isFinishing() || isDetached() || isRemoving()) {
            return;
        }

        // Init or reset the users list adapter
        initListAdapter();

        // Check if _listType is in the cache and not flagged to be forced to refresh
        boolean stillInCache = (DataCachingManager.getInstance().getProfilesForListType(listType) != null);
        // This can be true only when the list is in the cache.
        boolean updateCache = stillInCache && DataCachingManager.getInstance().shouldRefreshList(listType);

        if (!stillInCache || updateCache) {
            Logger.debug("GalleryRequestsListFragment", "GalleryRequestsListDebug:     _checkForListUpdate() - list is null or must be refreshed()");

            // This is a full reload from offset 0. The list is redrawn when the finished broadcast
            // calls this method again.
            requestList(0);

        } else {
            // If the page is not selected, always return
            if (!isOnGalleryRequestsPage()) {
                // While another page is current the cached list is not pushed. The next resume or
                // list broadcast does that.
                return;
            }

            Logger.debug("GalleryRequestsListFragment", "GalleryRequestsListDebug:     _checkForListUpdate() - list is not null and must not be refreshed()");

            // If the content is present and the list shows this fragment's adapter
            if (recyclerView != null && recyclerView.getAdapter() != null && animated == true && adapter != null && adapter == recyclerView.getAdapter()) {

                int listFirstVisibleItemPosition = -1;

                // Get the current layout manager and attempt to find the first visible item
                if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    listFirstVisibleItemPosition = ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                } else if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    listFirstVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                }

                // Update in place while a fade is running or the list is visible with content; otherwise fade it in
                if ((recyclerView.getAlpha() != 0F && recyclerView.getAlpha() != 1F) || (listFirstVisibleItemPosition >= 0 && (DataCachingManager.getInstance().getProfilesForListType(listType).size() <= 0 || adapter.getDataCount() != 0) && (animatingIn || recyclerView.getAlpha() != 0F || DataCachingManager.getInstance().getProfilesForListType(listType).size() >= 1))) {


                    // During a fade the alpha is left alone so the running animation can finish.
                    if (!animatingIn) {
                        recyclerView.setAlpha(1);
                    }

                    // Notify just the change in cached items
                    adapter.notifyUpdate();

                } else { // Current List needs to be faded

                    // Setting animatingIn before updateList lets checks that arrive during the
                    // update take the in-place path instead of restarting the fade.
                    animatingIn = true;
                    recyclerView.setAlpha(0F);

                    // Update the list and fade it in afterwards
                    adapter.updateList(fadeInRunnable);
                }


            }
        }
    }

    private boolean animatingIn = false;
    private int requestOffset = 0;
    private int lastVisiblePosition = 0;
    /**
     * The fade starts after 50 ms, or 100 ms when memory is low, and runs for 200 ms, so it ends
     * 250 or 300 ms after it starts. If the view is gone or the app is not visible, animatingIn is
     * cleared and the alpha stays 0, so the next check fades the list in again.
     */
    private final Runnable fadeInRunnable = new Runnable() {
        @Override
        public void run() {
            // Complete the animate-in
            long extraFadePeriod = MyApplication.getInstance().hasLowMemory() ? 100 : 50;
            if (recyclerView != null && MainActivity.getInstance().isAppVisible()) {
                // Ensure the view is still there and animate it in
                recyclerView.animate().alpha(1F).setStartDelay(extraFadePeriod).setDuration(200).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        animatingIn = false;
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        animatingIn = true;
                    }
                });
            } else {
                animatingIn = false;
            }
        }
    };
    /**
     * The parameter hides the requestOffset field, which only the finished broadcast sets. Pages
     * are 30 items. An offset of 0 while this page is not current takes the second branch and
     * loads without a loading symbol. Offsets above 1010 request nothing, which caps lazy loading.
     */
    private void requestList(int requestOffset) {
        Logger.debug("GalleryRequestsListFragment", "GalleryRequestsListDebug:     requestList(offset = " + requestOffset + ")");

        // Request a data refresh from the server
        DataService dataService = DataService.getInstance();

        if (requestOffset == 0 && isOnGalleryRequestsPage()) {
            NavigationManager.getInstance().showLoadingSymbolWithDelay(false, false);

            // Request refresh
            dataService.loadGalleryRequests(30, requestOffset);
        } else if (requestOffset <= 1010) {


            // If the request offset goes beyond the threshold show a loading symbol since this is a lazy load process
            long DISPLAY_LOADINGSYMBOL_OFFSET_THRESHOLD = 60;
            // The loading symbol appears only from offset 60 onward, so from the third page.
            if (requestOffset >= DISPLAY_LOADINGSYMBOL_OFFSET_THRESHOLD) {
                NavigationManager.getInstance().showLoadingSymbolWithDelay(false, false);
            }

            // Request more items from the server starting at the offset
            dataService.loadGalleryRequests(30, requestOffset);
        }
    }
    /**
     * The adapter is created once per fragment instance. It outlives the view and is attached to
     * each new RecyclerView after onCreateView.
     */
    private void initListAdapter() {
        Logger.debug("GalleryRequestsListFragment", "GalleryRequestsListDebug:     _initListAdapter()");


        // If the adapter needs initializing
        if (adapter == null) {
            Logger.debug("GalleryRequestsListFragment", "GalleryRequestsListDebug:     - _initListAdapter() - _usersListAdapter == null");


            adapter = new UsersListAdapter(listType, true);

            String pageTitle = getString(StyleResourceIds.galleryRequestsPageTitle);
            String pageTitleIcon = getString(StyleResourceIds.galleryRequestsPageTitleIcon);
            adapter.setHeader(pageTitle, pageTitleIcon);
            adapter.setAction(null, true, true, null);

            // Push the adapter to the view
            adapter.notifyUpdate();
        }

        // Make sure the list uses this adapter
        if (recyclerView.getAdapter() == null || recyclerView.getAdapter() != adapter) {
            Logger.debug("GalleryRequestsListFragment", "GalleryRequestsListDebug:     _initListAdapter() - _usersListAdapter was not set correctly");

            recyclerView.setAdapter(adapter);

        }
    }
    private boolean isOnGalleryRequestsPage() {
        return NavigationManager.getInstance().getCurrentPage() == Identifiers.PageIdentifier.PAGE_GALLERY_REQUESTS_LIST;
    }

    //////////////////////////////////////////////////////////
    // CODE - BROADCAST RECEIVERS - List Functionality
    private final BroadcastReceiver listChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // If this fragment is not attached to anything, return
            if (GalleryRequestsListFragment.this.getActivity() == null || GalleryRequestsListFragment.this.getActivity().isFinishing() || GalleryRequestsListFragment.this.isDetached() || GalleryRequestsListFragment.this.isRemoving()) {
                return;
            }

            // A change of only the last action date needs no list update
            Serializable lastActionSource = intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Data_Extra");
            boolean performUpdate = true;
            // A change of only the last action date for this list is ignored. Any other source, or
            // none, triggers a check.
            if (lastActionSource instanceof LastActionSourceIdentifier && lastActionSource == LastActionSourceIdentifier.GALLERY_REQUEST_LIST_LAST_ACTION_DATE) {
                performUpdate = false;
            }

            if (performUpdate) {
                GalleryRequestsListFragment.this.checkForListUpdate(true);
            }
        }
    };

    private final BroadcastReceiver listFinishedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // If this fragment is not attached to anything, return
            if (GalleryRequestsListFragment.this.getActivity() == null || GalleryRequestsListFragment.this.getActivity().isFinishing() || GalleryRequestsListFragment.this.isDetached() || GalleryRequestsListFragment.this.isRemoving()) {
                return;
            }

            // Store the offset reported by the finished request
            int requestOffset = intent.getIntExtra("FLIRTDS_NOTIF_Param_Data_Extra", 0);
            // The default is 0 when the extra is missing. onScrolled compares this value with the
            // loaded data count.
            GalleryRequestsListFragment.this.requestOffset = requestOffset;

            // Make sure the refresh symbol is hidden
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }

            // This hides the loading symbol that requestList may have shown.
            NavigationManager.getInstance().hideLoadingSymbol();

            // Call check for update (list has definitely been reloaded and the adapter needs to be in sync)
            checkForListUpdate(true);
        }
    };


    private final BroadcastReceiver requestErrorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // If this fragment is not attached to anything, return
            if (GalleryRequestsListFragment.this.getActivity() == null || GalleryRequestsListFragment.this.getActivity().isFinishing() || GalleryRequestsListFragment.this.isDetached() || GalleryRequestsListFragment.this.isRemoving()) {
                return;
            }

            Serializable requestIdentifier = intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Data_Request_Code");
            // Only errors for this request stop the swipe spinner. The loading symbol is left as
            // it is.
            if ((DataServiceGlobals.RequestIdentifier) requestIdentifier == DataServiceGlobals.RequestIdentifier.GALLERY_REQUEST_PROFILES_LIST) {

                // Make sure the refresh symbol is hidden
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        }
    };
}
