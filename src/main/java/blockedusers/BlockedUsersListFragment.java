/*
 * Shows the blocked-profiles list in a two-column grid, filled from the shared profile cache and
 * paged in from the data service 90 entries at a time. While resumed it listens for two local
 * broadcasts, a cache-changed notice and a request-finished notice, and both lead into
 * checkForListUpdate, which either requests a fresh first page or pushes cached data into the
 * adapter. Scrolling past a size-dependent threshold requests the next page, and swipe-to-refresh
 * restarts from offset 0. The list starts transparent and is faded in by _fadeInRunnable, with
 * _isAnimatingIn shared between the update logic and the animation callbacks so that a running
 * fade is left alone.
 */
package blockedusers;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.myapp.DataServices.DataModel.NumericIdentifier.LastActionSourceIdentifier;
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
import com.example.myapp.StringResources;
import com.example.myapp.constants.Identifiers.UserListTypeIdentifier;

import java.io.Serializable;

public class BlockedUsersListFragment extends BaseFragment {
    
    private MyRecyclerView _recyclerView;
    /**
     * Created once by initListAdapter and kept for the fragment's lifetime, so it outlives the
     * views that onCreateView rebuilds; it stays null until the first resume.
     */
    private UsersListAdapter _usersListAdapter;
    private final UserListTypeIdentifier _userListTypeIdentifier = UserListTypeIdentifier.BLOCKED;
    private View _rootView;
    /**
     * Set when an update is queued for fade-in and cleared when the fade ends or _fadeInRunnable
     * cannot run it; while set, checkForListUpdate does not force the alpha to 1.
     */
    private boolean _isAnimatingIn;
    /**
     * Last position seen by the scroll listener; paging logic only runs when this changes, so
     * repeated scroll callbacks at the same position do not repeat requests.
     */
    private int _lastVisiblePosition = 0;
    /**
     * Offset carried by the last request-finished broadcast; paging is skipped while the adapter's
     * data count equals this value.
     */
    private int _loadedOffset = 0;
    
    // LIFECYCLE
    @Override
    public void onToolbarInitialization() {
        super.onToolbarInitialization();
        if (toolbar != null) {
            String title = getString(StringResources.blockedUsersTitle);
            toolbar.setTitle(title);
        }
    }
    
    // life cycle
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        
        // A rebuilt view starts with no fade in progress, and the surviving adapter's
        // pending-update state is cleared since it belonged to the previous view.
        _isAnimatingIn = false;
        if (_usersListAdapter != null) {
            _usersListAdapter.resetUpdatePending();
        }
    
        _rootView = inflater.inflate(LayoutIds2.usersListFragment, container, false);
        _recyclerView = _rootView.findViewById(ResourceIds.usersListRecyclerView);
        // Hidden until _fadeInRunnable fades it in after a list update.
        _recyclerView.setAlpha(0.0f);
        
        // set list
        MyGridLayoutManager layoutManager = new MyGridLayoutManager(getActivity(), 2, LinearLayoutManager.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(final int position) {
                int itemViewType = _usersListAdapter.getItemViewType(position);
                // View types 2 and 3 span both grid columns (full width); every other type takes
                // one of the two columns.
                if (itemViewType == 2 || itemViewType == 3) {
                    return 2;
                } else {
                    return 1;
                }
            }
        });
        _recyclerView.addItemDecoration(new UserListItemDecoration(MyApplication.getInstance(), 0));
        _recyclerView.setHasFixedSize(false);
        _recyclerView.setLayoutManager(layoutManager);
        _recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                super.onScrolled(recyclerView, dx, dy);
                
                if (_usersListAdapter != null) {
                    int currentLastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                    int itemsCount = _usersListAdapter.getItemCount();
                    // Paging trigger position scales with list size: 20 items give 6, 45 items
                    // give 31, and 100 items give round(100 * 0.8) = 80.
                    int loadingThreshold;
                    if (itemsCount <= 30) {
                        loadingThreshold = 6;
                    } else if (itemsCount <= 60) {
                        loadingThreshold = 31;
                    } else {
                        loadingThreshold = (int) Math.round((itemsCount * 0.8));
                    }
                    
                    // Loading more data that arrives at the last position.
                    if (_lastVisiblePosition != currentLastVisiblePosition) {
                        // lastVisiblePosition is now equal to the current last visible position.
                        _lastVisiblePosition = currentLastVisiblePosition;
                        
                        // The adapter's data count serves as the offset of the next page.
                        int offset = _usersListAdapter.getDataCount();
                        if ((currentLastVisiblePosition >= loadingThreshold) && (_loadedOffset != offset)) {
                            Logger.debug("BlockedUsersListFragment", "lazyLoadingDebug:     onScrolled() - currentLastVisibleItemPosition " + currentLastVisiblePosition + " with itemsCount = " + itemsCount + " loadingThreshold = " + loadingThreshold);
                            // If the cache marks this list as stale, paging restarts from the
                            // first page instead of appending.
                            if (DataCachingManager.getInstance().shouldRefreshList(_userListTypeIdentifier)) {
                                requestBlockedProfiles(0);
                            } else {
                                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                                // A negative first position means nothing is laid out yet, so no
                                // page is requested.
                                if (firstVisibleItemPosition >= 0) {
                                    requestBlockedProfiles(offset);
                                }
                            }
                        }
                    }
                }
            }
        });
        // Without an item animator, list refreshes replace items without change animations.
        _recyclerView.setItemAnimator(null);
        
        // swipeRefreshLayout
        swipeRefreshLayout = _rootView.findViewById(ResourceIds.usersListSwipeRefreshLayout);
        
        return _rootView;
    }
    
    @Override
    public void onPause() {
        // Receivers and the refresh listener are removed before pausing so broadcasts arriving
        // while paused do not update this UI.
        unregisterListeners();
        
        _isAnimatingIn = false;
        if (_usersListAdapter != null) {
            _usersListAdapter.resetUpdatePending();
        }
        
        super.onPause();
    }
    
    @Override
    public void onResume() {
        Logger.debug("BlockedUsersListFragment", "blockedUsersListDebug:     onResume()");
        
        // Receivers are registered before the cache check below, so the finish broadcast of any
        // request it starts is received.
        registerListeners();
        super.onResume();
        
        if (_usersListAdapter != null) {
            _usersListAdapter.notifyUpdate();
        }
   
        checkForListUpdate(true);
    }
    
    // LISTENERS
    private void registerListeners() {
        // The first broadcast reports a change to the cached blocked list; the second reports that
        // a blocked-profiles request has finished.
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(_listChangedReceiver, new IntentFilter("NOTIF_CACHED_BLOCKED_PROFILES_LIST_CHANGED"));
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(_listLoadedReceiver, new IntentFilter("NOTIF_API_GET_BLOCKED_PROFILES_LIST_REQUEST_FINISHED"));
        
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(() -> {
                // When the main activity blocks refreshing, the spinner is stopped at once and
                // nothing is requested.
                if (MainActivity.getInstance().isRefreshBlocked()) {
                    swipeRefreshLayout.setRefreshing(false);
                } else {
                    if (_usersListAdapter != null) {
                        // A pull reloads from offset 0, but only once the adapter has been
                        // created.
                        requestBlockedProfiles(0);
                    }
                }
            });
        }
    }
    
    private void unregisterListeners() {
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(_listChangedReceiver);
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(_listLoadedReceiver);
        
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(null);
            // Clears the spinner so it is not left running after the listener is removed.
            swipeRefreshLayout.setRefreshing(false);
        }
    }
    
    private final BroadcastReceiver _listChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if ((getActivity() != null) && !getActivity().isFinishing()) {
                // Broadcasts reaching a fragment that is detached, being removed or whose activity
                // is finishing are ignored.
                if (!isDetached() && !isRemoving()) {
                    // Extract data included in the Intent
                    Serializable serializable = intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Data_Extra");
                    // Reloads for any change except one tagged BLOCKED_LIST_LAST_ACTION_DATE; a
                    // missing or non-matching extra fails the instanceof check and also reloads.
                    if (!(serializable instanceof LastActionSourceIdentifier) || (((LastActionSourceIdentifier) serializable) != LastActionSourceIdentifier.BLOCKED_LIST_LAST_ACTION_DATE)) {
                        // Reload the list unless only the last action date changed
                        checkForListUpdate(true);
                    }
                }
            }
        }
    };
    
    private final BroadcastReceiver _listLoadedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            Logger.debug("BlockedUsersListFragment", "blockedUsersListDebug:     _handleBlockedUsersListReceived()");
            
            if (getActivity() != null && !getActivity().isFinishing()) {
                if (!isDetached() && !isRemoving()) {
                    // Defaults to 0 when the broadcast carries no offset.
                    _loadedOffset = intent.getIntExtra("FLIRTDS_NOTIF_Param_Data_Extra", 0);
                    
                    if (swipeRefreshLayout != null) swipeRefreshLayout.setRefreshing(false);
                    NavigationManager.getInstance().hideLoadingSymbol();
                    
                    checkForListUpdate(true);
                }
            }
        }
    };
    
    private void checkForListUpdate(boolean updateListIfNecessary) {
        Logger.debug("BlockedUsersListFragment", "blockedUsersListDebug:     _checkForListUpdate()");
        
        // Same lifecycle guard as the receivers, since this is also called from them.
        if (getActivity() == null || getActivity().isFinishing() || isDetached() || isRemoving()) return;
        
        // Ensures the adapter exists and is attached to the current recycler view before any
        // update is pushed.
        initListAdapter();
        
        if (DataCachingManager.getInstance().getProfilesForListType(_userListTypeIdentifier) != null && !DataCachingManager.getInstance().shouldRefreshList(_userListTypeIdentifier)) {
            // An empty cached list navigates back, and the method still goes on to update the
            // adapter afterwards.
            if (DataCachingManager.getInstance().getProfilesForListType(_userListTypeIdentifier).size() <= 0) {
                NavigationManager.getInstance().goBackOnce();
            }
            
            Logger.debug("BlockedUsersListFragment", "blockedUsersListDebug:     _checkForListUpdate() - list is not null and must not be refreshed()");
            // Updates only when asked and when the recycler view is showing this fragment's
            // adapter.
            if ((_recyclerView != null) && (_recyclerView.getAdapter() != null) && updateListIfNecessary) {
                if ((_usersListAdapter != null) && (_usersListAdapter == _recyclerView.getAdapter())) {
                    int firstCompletelyVisibleItemPosition;
                    if (_recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                        firstCompletelyVisibleItemPosition = ((GridLayoutManager) _recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                    } else if (_recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                        firstCompletelyVisibleItemPosition = ((LinearLayoutManager) _recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                    } else {
                        // -1 means no item is fully visible, or the layout manager is of neither
                        // grid nor linear type.
                        firstCompletelyVisibleItemPosition = -1;
                    }
                    
                    // hide the list and fade it in again after the update, unless it is mid-fade or already showing its data
                    if (((_recyclerView.getAlpha() == 0.0f) || (_recyclerView.getAlpha() == 1.0f)) && (firstCompletelyVisibleItemPosition < 0 || ((DataCachingManager.getInstance().getProfilesForListType(_userListTypeIdentifier).size() > 0) && (_usersListAdapter.getDataCount() == 0)) || (!_isAnimatingIn && (_recyclerView.getAlpha() == 0.0f) && (DataCachingManager.getInstance().getProfilesForListType(_userListTypeIdentifier).size() < 1)))) {
                        _isAnimatingIn = true;
                        _recyclerView.setAlpha(0.0f);
                        _usersListAdapter.updateList(_fadeInRunnable);
                    } else {
                        // A running fade keeps control of the alpha; otherwise the list is shown
                        // directly while the adapter refreshes.
                        if (!_isAnimatingIn) {
                            _recyclerView.setAlpha(1.0f);
                        }
                        _usersListAdapter.notifyUpdate();
                    }
                }
            }
        } else {
            Logger.debug("BlockedUsersListFragment", "blockedUsersListDebug:     _checkForListUpdate() - list is null or must be refreshed()");
            // A missing or stale cache always triggers a fresh first-page request.
            requestBlockedProfiles(0);
        }
    }
    
    // LIST ADAPTER
    private void initListAdapter() {
        Logger.debug("BlockedUsersListFragment", "blockedUsersListDebug:     _initListAdapter()");
        
        // Built only on the first call; later calls reuse the same adapter and its data.
        if (_usersListAdapter == null) {
            Logger.debug("BlockedUsersListFragment", "blockedUsersListDebug:     - _initListAdapter() - _usersListAdapter == null");
            
            // User Adapter
            _usersListAdapter = new UsersListAdapter(_userListTypeIdentifier, true);
            _usersListAdapter.setListName("BlockedUsersListFragment");
            
            String header = getString(StringResources.blockedUsersListHeader);
            _usersListAdapter.setHeaderTitle(header);
            _usersListAdapter.setAction(null, true, true, null);
    
            // With cached profiles the list is filled and then faded in; otherwise the adapter
            // just refreshes its empty state.
            if (DataCachingManager.getInstance().getProfilesForListType(_userListTypeIdentifier) != null && DataCachingManager.getInstance().getProfilesForListType(_userListTypeIdentifier).size() > 0) {
                _usersListAdapter.updateList(_fadeInRunnable);
            } else {
                _usersListAdapter.notifyUpdate();
            }
        }
        
        // check the adapter
        if (_recyclerView.getAdapter() == null || (_recyclerView.getAdapter() != _usersListAdapter)) {
            Logger.debug("BlockedUsersListFragment", "blockedUsersListDebug:     _initListAdapter() - _usersListAdapter was not set correctly");
            _recyclerView.setAdapter(_usersListAdapter);
        }
    }
    
    private void requestBlockedProfiles(final int offset) {
        Logger.debug("BlockedUsersListFragment", "blockedUsersListDebug:     _requestBlockedProfiles(offset = " + offset + ")");
        
        // Paging stops once the offset passes 1010.
        if (offset > 1010) {
            return;
        }
        
        DataService dataService = DataService.getInstance();
        
        // The loading symbol is shown for the first page and for offsets of 90 or more; an offset
        // such as 45 requests without it.
        if (offset == 0 || offset >= 90) {
            NavigationManager.getInstance().showLoadingSymbolWithDelay(false, false);
        }
        // Always asks for 90 profiles starting at the given offset; results arrive through the
        // request-finished broadcast.
        dataService.requestProfiles(90, offset, true);
    }
    
    private final Runnable _fadeInRunnable = new Runnable() {
        @Override
        public void run() {
            long delay = 0;
            // The fade starts after 100 ms on a low-memory device and after 50 ms otherwise, then
            // runs for 200 ms.
            if (MyApplication.getInstance().hasLowMemory()) {
                delay += 100;
            } else {
                delay += 50;
            }
            
            // The fade needs both the recycler view and a ready main activity view.
            if (_recyclerView != null && MainActivity.getInstance().isViewReady()) {
                _recyclerView.animate().alpha(1.0f).setStartDelay(delay).setDuration(200).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(final Animator animator) {
                        super.onAnimationStart(animator);
                        
                        _isAnimatingIn = true;
                    }
    
                    @Override
                    public void onAnimationEnd(final Animator animator) {
                        super.onAnimationEnd(animator);
                        
                        _isAnimatingIn = false;
                    }
                });
            } else {
                // Without a fade the flag is cleared so later updates can set the alpha, but the
                // list stays at alpha 0 until one does.
                _isAnimatingIn = false;
            }
        }
    };
}
