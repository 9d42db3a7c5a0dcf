/*
 * Shows the visitors list as a two-column grid that is filled from a shared profile cache and
 * paged in through DataService requests of 30 profiles. The lifecycle drives the wiring:
 * onCreateView builds the RecyclerView and its scroll-based lazy loading. onResume attaches local
 * broadcast receivers and runs checkForListUpdate, onPause detaches them, and onStart/onStop cover
 * the scroll-to-top receiver. Broadcasts about cache changes and finished loads feed back into
 * checkForListUpdate, which either requests the list again or pushes the cache into the adapter,
 * fading the list in when it is hidden. fadingIn, lastVisiblePosition and loadedCount are state
 * shared by the scroll listener, the receivers and the fade runnable.
 */
package visitors;

import app.contacts.ContactsContainerFragment;

import app.ui.list.ActionListener;
import app.ui.list.UserListItemDecoration;

import app.util.Logger;

import R.UsersListAdapter;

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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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

public class VisitorsListFragment extends BaseFragment implements ActionListener {

    // Variables
    private final Identifiers.UserListTypeIdentifier listType = Identifiers.UserListTypeIdentifier.VISITORS;
    /**
     * Set before a fade starts and cleared when the fade animation ends, and also in onPause and
     * onCreateView; while it is true, checkForListUpdate leaves the list's alpha alone.
     */
    private boolean fadingIn;
    private View rootView = null;
    /**
     * Last position the scroll listener acted on, so repeated scroll callbacks at the same
     * position do not issue repeated page requests.
     */
    private int lastVisiblePosition = 0;
    /**
     * Int extra of the last "list request finished" broadcast (0 when absent); the scroll listener
     * pages only while it differs from the adapter's data count.
     */
    private int loadedCount = 0;
    private MyRecyclerView _recyclerView;
    /**
     * Created once in initListAdapter and kept across view recreation, so it must be reattached to
     * each new RecyclerView.
     */
    private UsersListAdapter adapter;

    // Private Methods

    /**
     * Attaches the listeners to the various notifications which are relevant to this fragment
     */
    private void attachListeners() {
        Logger.debug("VisitorsListFragment", "ContactsDebug:     _attachListeners()");
        // All four receivers go through the application-wide LocalBroadcastManager;
        // detachListeners unregisters exactly these four.
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(this.cacheChangedReceiver, new IntentFilter("NOTIF_CACHED_VISITORS_PROFILES_LIST_CHANGED"));
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(this.visitorsLoadedReceiver, new IntentFilter("NOTIF_API_GET_VISITORS_PROFILES_LIST_REQUEST_FINISHED"));
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(this.apiErrorReceiver, new IntentFilter("NOTIF_API_REQUEST_ERROR"));
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(this.reselectedReceiver, new IntentFilter("NOTIF_FRAGMENT_RESELECTED"));

        // Register with the parent ContactsContainerFragment and scroll to top when it reports 0
        ContactsContainerFragment.reselectListener = position -> {
            if (position == 0) {
                scrollListToTop(_recyclerView);
            }
        };

        // Reload the list from the start when the user pulls down on the list
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // When refreshing is blocked, the spinner is stopped at once without a
                    // request; otherwise a reload from offset 0 starts, and visitorsLoadedReceiver
                    // or apiErrorReceiver stops the spinner later.
                    if (MainActivity.getInstance().isRefreshBlocked())
                    {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    else if (adapter != null) {
                        requestVisitorProfiles(0);
                    }
                }
            });
        }
    }

    /**
     * Checks for list update and calls the necessary API methods and commands to refresh the list if necessary
     *
     * @param update When this is **true**, the adapter of the current list is updated as well; the list is requested again
     *               whenever it is missing or must be refreshed, regardless of this value
     */
    private void checkForListUpdate(final boolean update) {
        Logger.debug("VisitorsListFragment", "VisitorsListDebug:     _checkForListUpdate()");
        // Skips all work once the fragment is no longer attached to a live activity, since
        // initListAdapter needs the fragment's resources.
        if (getActivity() == null || getActivity().isFinishing() || isDetached() || isRemoving()) {
            return;
        }
        // Runs first so the current RecyclerView holds the adapter before the checks below; it
        // uses _recyclerView, so onCreateView must have run.
        initListAdapter();
        // A missing or stale cached list triggers a fresh first page; when that load finishes,
        // visitorsLoadedReceiver calls this method again to show the result.
        if (DataCachingManager.getInstance().getProfilesForListType(listType) == null || DataCachingManager.getInstance().shouldRefreshList(listType)) {
            Logger.debug("VisitorsListFragment", "VisitorsListDebug:     _checkForListUpdate() - list is null or must be refreshed()");
            requestVisitorProfiles(0);
        }
        else if (isFragmentCurrentForegroundPage()) {
            Logger.debug("VisitorsListFragment", "VisitorsListDebug:     _checkForListUpdate() - list is not null and must not be refreshed()");
            // Nothing is redrawn unless update is requested and the RecyclerView shows this
            // fragment's own adapter.
            if (_recyclerView == null || _recyclerView.getAdapter() == null || !update || adapter == null || adapter != _recyclerView.getAdapter()) {
                return;
            }
            // Determine the first completely visible item of the list
            int firstCompletelyVisibleItemPosition = -1;
            if (_recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                firstCompletelyVisibleItemPosition = ((GridLayoutManager) _recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
            }
            else if (_recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                firstCompletelyVisibleItemPosition = ((LinearLayoutManager) _recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
            }
            Logger.debug("VisitorsListFragment", "firstCompletelyVisibleItemPosition: " + firstCompletelyVisibleItemPosition + " alpha: " + _recyclerView.getAlpha() + " isFadingIn? " + fadingIn + " size: " + DataCachingManager.getInstance().getProfilesForListType(listType).size() + " size2: " + adapter.getDataCount() + " refresh? " + DataCachingManager.getInstance().shouldRefreshList(listType));
            // An alpha strictly between 0 and 1 means a fade is running, so the data is swapped in
            // place rather than restarting the fade.
            boolean mustUpdateWithoutFading = _recyclerView.getAlpha() != 1.0F && _recyclerView.getAlpha() != 0.0F;
            if (!mustUpdateWithoutFading) {
                // Example: the list is at alpha 0 with nothing laid out, so the position is -1 and
                // the fade path is taken. Example: the adapter has 0 items while the cache has 30,
                // so the middle clause is false and the first fill fades in. Example: the list is
                // visible at alpha 1, item 0 is fully shown and the adapter holds 30, so the list
                // updates in place.
                mustUpdateWithoutFading =
                        firstCompletelyVisibleItemPosition >= 0 && ((DataCachingManager.getInstance().getProfilesForListType(listType).size() <= 0 || adapter.getDataCount() != 0) && (fadingIn || _recyclerView.getAlpha() != 0.0F || DataCachingManager.getInstance().getProfilesForListType(listType).size() >= 1));
            }
            if (!mustUpdateWithoutFading) {
                // fadingIn is set before alpha drops to 0, so a check that runs during the fade
                // does not snap alpha back to 1.
                fadingIn = true;
                _recyclerView.setAlpha(0.0F);
                adapter.updateList(fadeInRunnable);
            }
            else {
                // During a running fade, the alpha is left to the animation.
                if (!fadingIn) {
                    _recyclerView.setAlpha(1.0F);
                }
                adapter.notifyUpdate();
            }
        }
    }

    /**
     * Detaches the listeners to the various notifications which are relevant to this fragment
     */
    private void detachListeners() {
        Logger.debug("VisitorsListFragment", "ContactsDebug:     _detachListeners()");
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(this.cacheChangedReceiver);
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(this.visitorsLoadedReceiver);
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(this.apiErrorReceiver);
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(this.reselectedReceiver);

        // Unregister from the parent ContactsContainerFragment
        ContactsContainerFragment.reselectListener = null;

        if (this.swipeRefreshLayout != null) {
            this.swipeRefreshLayout.setOnRefreshListener(null);
            // Also stops the spinner, so it does not keep spinning while the fragment is paused
            // and its receivers are detached.
            this.swipeRefreshLayout.setRefreshing(false);
        }
    }

    private final BroadcastReceiver apiErrorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent receivedIntent) {
            if (getActivity() == null || getActivity().isFinishing() || isDetached() || isRemoving()) {
                return;
            }
            Logger.debug("VisitorsListFragment", "ContactsDebug:     _handleApiError()");
            final Serializable requestCodeObj = receivedIntent.getSerializableExtra("FLIRTDS_NOTIF_Param_Data_Request_Code");
            // Only errors of the visitors list request stop the spinner; errors of other requests
            // are ignored.
            if ((DataServiceGlobals.RequestIdentifier) requestCodeObj == DataServiceGlobals.RequestIdentifier.VISITORS_PROFILES_LIST) {
                if (swipeRefreshLayout != null) {
                    Logger.debug("VisitorsListFragment", "ContactsDebug:     _handleApiError() - resetting refresher");
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        }
    };

    private final BroadcastReceiver cacheChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent receivedIntent) {
            if (getActivity() == null || getActivity().isFinishing() || isDetached() || isRemoving()) {
                return;
            }
            final Serializable paramData = receivedIntent.getSerializableExtra("FLIRTDS_NOTIF_Param_Data_Extra");
            // Only a change of the visitors list's own last-action date is ignored; any other
            // notification, including one with no extra, leads to a list check.
            if ((paramData instanceof LastActionSourceIdentifier) && (LastActionSourceIdentifier) paramData == LastActionSourceIdentifier.VISITORS_LIST_LAST_ACTION_DATE) {
                // Changes of the visitors list's own last action date need no list update
            }
            else {
                // Check whether the list must be refreshed and reload it as desired if necessary
                checkForListUpdate(true);
            }
        }
    };
    private final BroadcastReceiver visitorsLoadedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent receivedIntent) {
            if (getActivity() == null || getActivity().isFinishing() || isDetached() || isRemoving()) {
                return;
            }
            Logger.debug("VisitorsListFragment", "lazyLoadingDebug:     _handleVisitorsProfileListReceived() - resetting refresher");
            // Stored for the scroll listener's paging check before the list is refreshed.
            loadedCount = receivedIntent.getIntExtra("FLIRTDS_NOTIF_Param_Data_Extra", 0);
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
            // Hides the loading symbol that requestVisitorProfiles may have shown.
            NavigationManager.getInstance().hideLoadingSymbol();
            // Check the list for updates again
            checkForListUpdate(true);
        }
    };

    private final BroadcastReceiver reselectedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent receivedIntent) {
            Logger.debug("VisitorsListFragment", "_handleFragmentReselected");
            // Unlike the other receivers, this one does not check isFinishing; it additionally
            // requires the main activity to be active and loaded and a layout manager to be
            // present.
            if (_recyclerView == null || getActivity() == null || isDetached() || isRemoving() || !MainActivity.getInstance().isActive() || !MainActivity.getInstance().isLoaded() || getContext() == null || _recyclerView.getLayoutManager() == null) {
                return;
            }
            int firstCompletelyVisibleItemPosition = -1;
            if (_recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                firstCompletelyVisibleItemPosition = ((GridLayoutManager) _recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
            }
            else if (_recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                firstCompletelyVisibleItemPosition = ((LinearLayoutManager) _recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
            }
            // Example: the first reselect while scrolled down (position 12) scrolls to the top; a
            // second reselect at the top (position 0) broadcasts the rotation request instead.
            if (firstCompletelyVisibleItemPosition <= 0) {
                Logger.debug("VisitorsListFragment", "_handleFragmentReselected FRAGMENT_ROTATION_DESIRED");
                LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(new Intent("NOTIF_FRAGMENT_ROTATION_DESIRED"));
            }
            else {
                scrollListToTop(_recyclerView);
            }
        }
    };

    /**
     * Registered in onStart and unregistered in onStop, so it also receives broadcasts while the
     * fragment is started but paused.
     */
    private final BroadcastReceiver scrollToTopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            Logger.debug("VisitorsListFragment", "_handleScrollToTop");
            scrollListToTop(_recyclerView);
        }
    };

    private final Runnable fadeInRunnable = new Runnable() {
        @Override
        public void run() {
            // Start delay is 100 ms on low memory and 50 ms otherwise, followed by a 200 ms fade
            // to full opacity.
            final long _time = MyApplication.getInstance().hasLowMemory() ? 100 : 50;
            // Without a view or an active activity, no animation runs and fadingIn is cleared, so
            // the list keeps its current alpha until the next checkForListUpdate fades it in
            // again.
            if (_recyclerView != null && MainActivity.getInstance().isActive()) {
                // Animate the list to the foreground again with the new loaded changes
                _recyclerView.animate().alpha(1.0F).setStartDelay(_time).setDuration(200L).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(final Animator animation) {
                        super.onAnimationEnd(animation);
                        fadingIn = false;
                    }

                    @Override
                    public void onAnimationStart(final Animator animation) {
                        super.onAnimationStart(animation);
                        // Set again when the delayed animation actually starts, covering the start
                        // delay after a pause has reset the flag.
                        fadingIn = true;
                    }
                });
            }
            else {
                fadingIn = false;
            }
        }
    };

    /**
     * Initializes the list adapter if necessary as well as assigns the adapter to the list
     */
    private void initListAdapter() {
        Logger.debug("VisitorsListFragment", "VisitorsListDebug:     _initListAdapter()");

        // Initialize the list adapter if necessary
        if (adapter == null) {
            Logger.debug("VisitorsListFragment", "VisitorsListDebug:     - _initListAdapter() - _usersListAdapter == null");
            adapter = new UsersListAdapter(listType, true);
            adapter.setListName("VisitorsListFragment");

            // Initialize the list header and footer with labels
            final String headerTitle = getString(StyleResourceIds.visitorsHeaderTitle);
            final String EmptyMessage = MyApplication.getInstance().getString(StyleResourceIds.visitorsEmptyMessage);
            adapter.setHeaderTitle(headerTitle);

            // Passing this as the ActionListener makes the empty-state action call onAction, which
            // navigates to the search page.
            adapter.setAction(EmptyMessage, true, true, this);

            // If users are already added to the list, then update the adapter immediately to show the changes immediately
            if (DataCachingManager.getInstance().getProfilesForListType(listType).size() > 0) {
                adapter.updateList(fadeInRunnable);
            }
            else {
                adapter.notifyUpdate();
            }
        }

        // Assign the adapter to the RecyclerView if necessary
        if (_recyclerView.getAdapter() == null || _recyclerView.getAdapter() != adapter) {
            Logger.debug("VisitorsListFragment", "VisitorsListDebug:     _initListAdapter() - _usersListAdapter was not set correctly");
            _recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Determines whether this is the current page visible to the user and returns **true** when it is in view and **false** when it is not in view
     */
    private boolean isFragmentCurrentForegroundPage() {
        final Identifiers.PageIdentifier currentPage = NavigationManager.getInstance().getCurrentPage();
        // Visibility is decided by NavigationManager's current page, not by the fragment's own
        // visibility state.
        final boolean isCurrentForegroundPage = (currentPage == Identifiers.PageIdentifier.PAGE_VISITORS_LIST);
        Logger.debug("VisitorsListFragment", "ContactsDebug:     _isFragmentCurrentForegroundPage() - isCurrentForegroundPage = " + isCurrentForegroundPage);
        return isCurrentForegroundPage;
    }

    /**
     * Refreshes the visitors list using the indicated offset
     *
     * @param offset The oldest visitors position offset where we should load older visitors from (A value of 0 refreshes the list, whereas a higher
     *               value loads older visitors within the list).
     */
    private void requestVisitorProfiles(final int offset) {
        Logger.debug("VisitorsListFragment", "lazyLoadingDebug:     _requestVisitorProfiles(offset = " + offset + ")");
        final DataService dataService = DataService.getInstance();
        // Example: a pull-to-refresh while visible takes this branch without the loading symbol,
        // because the swipe spinner is already showing. Offset 0 while not in the foreground falls
        // through to the next branch, where it is requested silently because 0 < 60.
        if (offset == 0 && isFragmentCurrentForegroundPage()) {
            if (!swipeRefreshLayout.isRefreshing()) {
                NavigationManager.getInstance().showLoadingSymbolWithDelay(false, false);
            }
            dataService.requestVisitorsProfiles(30, offset, false, refreshRunnable);
        }
        else if (offset <= 1010) {
            if (!swipeRefreshLayout.isRefreshing() && (offset >= 60)) {
                NavigationManager.getInstance().showLoadingSymbolWithDelay(false, false);
            }
            dataService.requestVisitorsProfiles(30, offset, false, refreshRunnable);
        }
    }

    /**
     * Refreshes the new visitors data while this fragment is shown and there are new visitors
     */
    private final Runnable refreshRunnable = () -> {

        // The runnable can run after the fragment has gone away, so it rechecks the activity, the
        // view and the current page before using them.
        if (getActivity() == null || getActivity().isFinishing() ||
                isRemoving() || isDetached()) {
            return;
        }
        // Only do the refreshing if this fragment is still being viewed and there is at least one new visitor
        if (rootView == null)
        {
            return;
        }

        if (!isFragmentCurrentForegroundPage()) {
            return;
        }
        if (DataService.getInstance().getCounters() == null) {
            return;
        }

        if (DataService.getInstance().getCounters().getNewVisitors() > 0) {
            DataService.getInstance().requestVisitorsProfiles(0, 0, true, null);
        }
    };

    /**
     * Fragments are recreated by the framework through a public no-argument constructor.
     */
    public VisitorsListFragment() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Initialize the local variables
        fadingIn = false;
        // The adapter outlives the view, so resetUpdatePending is called on it here, as in
        // onPause.
        if (adapter != null) {
            adapter.resetUpdatePending();
        }

        Logger.debug("VisitorsListFragment", "VisitorsListDebug:     onCreateView()");

        // Inflate the visitors list fragment UI
        rootView = inflater.inflate(LayoutIds2.fragmentVisitorsList, container, false);

        // Initialize the RecyclerView with a grid layout with 2 columns
        _recyclerView = rootView.findViewById(ResourceIds.visitorsRecyclerView);
        // The list starts hidden; initListAdapter or checkForListUpdate later fades it in through
        // fadeInRunnable.
        _recyclerView.setAlpha(0.0F);

        MyGridLayoutManager layoutManager = new MyGridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(final int position) {
                final int viewType = adapter.getItemViewType(position);
                // View types 2 and 3 span both grid columns, while every other item fills one of
                // the two cells.
                if (viewType == 2 || viewType == 3) {
                    return 2;
                }
                else {
                    return 1;
                }
            }
        });
        // Create an item decoration for organizing the grid or list items, and add it to the RecyclerView
        final UserListItemDecoration itemDecoration = new UserListItemDecoration(MyApplication.getInstance(), MainActivity.getInstance().bottomNavigation.getHeight());
        _recyclerView.addItemDecoration(itemDecoration);
        _recyclerView.setHasFixedSize(false);

        _recyclerView.setLayoutManager(layoutManager);

        _recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (adapter == null) {
                    return;
                }
                // Example thresholds: 30 items give 6, 45 give 31, and 100 give round(80.0) = 80,
                // so the next page is requested once the last visible position reaches that index.
                final int currentLastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                final int itemsCount = adapter.getItemCount();
                int loadingThreshold;
                if (itemsCount <= 30) {
                    loadingThreshold = 6;
                }
                else if (itemsCount <= 60) {
                    loadingThreshold = 31;
                }
                else {
                    loadingThreshold = (int) Math.round(itemsCount * 0.8D);
                }

                // Scroll callbacks arrive many times per gesture; only a change of the last
                // visible position is acted on.
                if (lastVisiblePosition != currentLastVisibleItemPosition) {
                    // Load more visitors when the list is scrolled near its end
                    lastVisiblePosition = currentLastVisibleItemPosition;
                    final int adapterDataCount = adapter.getDataCount();
                    if (currentLastVisibleItemPosition >= loadingThreshold) {
                        // Example: the adapter holds 60 and the last load reported 30, so the
                        // request goes ahead at offset 60; equal counts send no request.
                        if (loadedCount != adapterDataCount) {
                            Logger.debug("VisitorsListFragment", "lazyLoadingDebug:     onScrolled() - currentLastVisibleItemPosition " + currentLastVisibleItemPosition + " with itemsCount = " + itemsCount + " loadingThreshold = " + loadingThreshold);

                            // Reload the whole list if the cached list must be refreshed, otherwise load the next page
                            if (DataCachingManager.getInstance().shouldRefreshList(listType)) {
                                requestVisitorProfiles(0);
                            }
                            else {
                                final int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                                // A next-page request is made only while the layout has a visible
                                // first item.
                                if (firstVisibleItemPosition >= 0) {
                                    requestVisitorProfiles(adapterDataCount);
                                }
                            }
                        }
                    }
                }
            }
        });


        // Disable item animations of the RecyclerView
        _recyclerView.setItemAnimator(null);

        // Find the refresher in the UI
        swipeRefreshLayout = rootView.findViewById(ResourceIds.visitorsSwipeRefresh);
        return rootView;
    }

    @Override
    public void onPause() {
        Logger.debug("VisitorsListFragment", "ContactsDebug:     onPause()");

        // Receivers are detached first, so no broadcast reaches the fragment while it is paused.
        detachListeners();

        // Clears a fade flag that a pause interrupted, so the next checkForListUpdate can set
        // alpha normally.
        fadingIn = false;
        if (adapter != null) {
            adapter.resetUpdatePending();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        Logger.debug("VisitorsListFragment", "ContactsDebug:     onResume()");

        // Attach the listeners and call the parent onResume method
        attachListeners();
        super.onResume();
        if (adapter != null) {
            // While paused, the receivers were detached, so the adapter is refreshed here to show
            // cache changes made in the meantime.
            adapter.notifyUpdate();
        }
        final int itemsCount = (adapter != null) ? adapter.getDataCount() : 0;
        // Schedule the refresh only when the list already has items and there is at least one new visitor
        if (itemsCount > 0) {
            if (DataService.getInstance().getCounters() != null
                    && DataService.getInstance().getCounters().getNewVisitors() > 0) {
                // The handler is local, so this post is never removed; refreshRunnable's own
                // guards cover a fragment that has gone away before the 5000 ms elapse.
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(refreshRunnable, 5000);
            }
        }

        // Check whether the list must be updated and update it as necessary
        checkForListUpdate(true);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Register the scrollToTopReceiver
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(this.scrollToTopReceiver, new IntentFilter("NOTIF_FRAGMENT_SCROLL_TO_TOP_DESIRED"));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Remove the scrollToTopReceiver
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(this.scrollToTopReceiver);
    }

    @Override
    public void onAction() {
        // Invoked from the empty-state action that initListAdapter sets up.
        NavigationManager.getInstance().goToPage(Identifiers.PageIdentifier.PAGE_SEARCH, null);
    }
}
