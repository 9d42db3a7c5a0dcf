/*
 * Shows search results as a two-column grid of user profiles, loads them from the data service in
 * pages of 30 as the user scrolls, and reacts to local broadcasts about cache changes, finished
 * requests and tab reselection. onCreateView builds the grid and its scroll listener, but the
 * adapter is only created and attached later, when onResume calls checkForListUpdate.
 * checkForListUpdate then either requests a fresh first page or asks the adapter to redraw from
 * the cache. The request-finished receiver stores the offset of the finished page in
 * currentOffset, and the scroll listener compares it with the adapter's data count before asking
 * for the next page. onPause unregisters the receivers that onResume registered.
 */
package app.search;

import app.ui.list.UserListItemDecoration;

import app.util.Logger;

import R.UsersListAdapter;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.myapp.DataServices.DataCachingManager;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.LastActionSourceIdentifier;
import com.example.myapp.DataServices.DataService;
import com.example.myapp.DataServices.RequestDataContainer.SearchPreferencesRequestContainer;
import com.example.myapp.MainActivity;
import com.example.myapp.MyApplication;
import com.example.myapp.NavigationManager;
import com.example.myapp.UserInterface.Shared.BaseFragment;
import com.example.myapp.UserInterface.Shared.MyGridLayoutManager;
import com.example.myapp.UserInterface.Shared.MyRecyclerView;
import com.example.myapp.LayoutIds2;
import com.example.myapp.ResourceIds;
import com.example.myapp.StyleResourceIds;
import com.example.myapp.constants.Identifiers;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchUsersListFragment extends BaseFragment
{
    /**
     * Fixed to SEARCH; used as the key for every cache lookup and when constructing the adapter,
     * so cache data and adapter always refer to the same list.
     */
    private final Identifiers.UserListTypeIdentifier listType = Identifiers.UserListTypeIdentifier.SEARCH;
    private View rootView = null;
    private MyRecyclerView recyclerView;

    private UsersListAdapter listAdapter;

    /**
     * Last visible position seen by the scroll listener; the paging check only runs when this
     * value changes, so repeated scroll events at the same position never send duplicate requests.
     */
    private int lastVisiblePosition = 0;
    private boolean needsRefresh;
    private boolean isAnimating;
    /**
     * Offset of the most recently finished search request, written by requestFinishedReceiver; it
     * stays 0 until the first request completes.
     */
    private int currentOffset = 0;

    @Override
    public void onToolbarInitialization()
    {
        super.onToolbarInitialization();
        if (toolbar != null)
        {
            String tabTitle = getString(StyleResourceIds.search_users_list_title);
            toolbar.setTitle(tabTitle);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        isAnimating = false;

        // The adapter is held by the fragment, not the view, so it survives view recreation; its
        // pending update state is reset before it is used with the new view.
        if (listAdapter != null)
        {
            listAdapter.resetUpdatePending();
        }
        Logger.debug("SearchUsersListFragment", "SearchUsersListDebug:     onCreateView()");
        setHasOptionsMenu(true);

        rootView = inflater.inflate(LayoutIds2.fragment_search_users_list, container, false);

        recyclerView = rootView.findViewById(ResourceIds.search_users_recycler_view);
        MyGridLayoutManager layoutManager = new MyGridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);

        layoutManager.setSpanSizeLookup
        (
            new GridLayoutManager.SpanSizeLookup()
            {
                @Override
                public int getSpanSize(int position)
                {
                    // Reads the listAdapter field at call time; the grid only asks for span sizes
                    // once items exist, which is after initListAdapter has set the field.
                    int itemType = listAdapter.getItemViewType(position);

                    // Full-width item types take both spans, all other list items take one span
                    return (itemType == 2
                         || itemType == 3
                         || itemType == 6 ? 2 : 1);
                }
            }
        );

        // The decoration receives the bottom navigation's current height, read once when the view
        // is created; if the navigation has not been laid out yet, that height is 0.
        UserListItemDecoration itemOffsetDecoration = new UserListItemDecoration(MyApplication.getInstance(), MainActivity.getInstance().bottomNavigation.getHeight());
        recyclerView.addItemDecoration(itemOffsetDecoration);

        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);

                // Copied into a local so the null check and the item count use the same reference.
                RecyclerView.Adapter adapter = listAdapter;

                if (adapter != null)
                {
                    int currentLastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                    int itemsCount = adapter.getItemCount();

                    // Position the last visible item must reach before another page is fetched;
                    // e.g. 20 items gives 6, 45 items gives 31, 100 items gives round(80.0) = 80.
                    int loadingThreshold;
                    if      (itemsCount <= 30)   { loadingThreshold = 6; }
                    else if (itemsCount <= 60)   { loadingThreshold = 31; }
                    else                         { loadingThreshold = (int) Math.round((double)itemsCount * 0.8); }


                    if (lastVisiblePosition != currentLastVisiblePosition)
                    {
                        lastVisiblePosition = currentLastVisiblePosition;

                        int dataCount = listAdapter.getDataCount();

                        // Stops paging once a page adds nothing; e.g. currentOffset 0 with 30
                        // loaded items requests offset 30, then 30 with 60 requests 60, but if the
                        // page at 60 returns nothing, both stay 60 and no further request is sent.
                        if (currentLastVisiblePosition >= loadingThreshold && currentOffset != dataCount)
                        {
                            Logger.debug("SearchUsersListFragment", "lazyLoadingDebug:     onScrolled() - currentLastVisibleItemPosition " + currentLastVisiblePosition + " with itemsCount = " + itemsCount + " loadingThreshold = " + loadingThreshold);

                            // When the cache reports the list as stale, the list is reloaded from
                            // offset 0 instead of appending another page.
                            if (DataCachingManager.getInstance().shouldRefreshList(listType))
                            {
                                requestSearchProfiles(0);
                            }
                            else
                            {
                                int firstPosition = layoutManager.findFirstVisibleItemPosition();

                                // findFirstVisibleItemPosition returns a negative value
                                // (NO_POSITION) when nothing is laid out, so no page is appended
                                // in that case.
                                if (firstPosition >= 0)
                                {
                                    requestSearchProfiles(dataCount);
                                }
                            }
                        }
                    }
                }
            }
        });

        // With no item animator, adapter updates are applied without change animations.
        recyclerView.setItemAnimator(null);

        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Clears the listener held by the activity's shared object once this fragment's view is
        // gone.
        MainActivity.getInstance().getSingleton().clearListener();
    }

    @Override
    public void onPause()
    {
        Logger.debug("SearchUsersListFragment", "SearchUsersListDebug:     onPause()");
        // Receivers are removed before super.onPause, mirroring onResume, which registers them
        // before super.onResume, so broadcasts are only handled while the fragment is resumed.
        detachListeners();
        MainActivity.getInstance().getSingleton().unregisterReceivers();
        super.onPause();
    }

    @Override
    public void onResume()
    {
        Logger.debug("SearchUsersListFragment", "SearchUsersListDebug:     onResume()");

        // Order matters: the receivers are in place before the cache is checked, so a request
        // started by checkForListUpdate cannot finish unheard.
        attachListeners();
        super.onResume();

        if (listAdapter != null)
        {
            listAdapter.notifyUpdate();
        }

        MainActivity.getInstance().getSingleton().registerReceivers();

        // The fragment is visible here, so show is true and a request is only sent when one of the
        // refresh conditions in checkForListUpdate holds.
        checkForListUpdate(true);
    }

    private void attachListeners()
    {
        Logger.debug("SearchUsersListFragment", "SearchUsersListDebug:     _attachListeners()");
        // All three receivers use the application-wide LocalBroadcastManager, so only in-process
        // broadcasts with these action names reach them.
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(cachedListChangedReceiver, new IntentFilter("NOTIF_CACHED_SEARCH_PROFILES_LIST_CHANGED"));
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(requestFinishedReceiver, new IntentFilter("NOTIF_API_GET_SEARCH_PROFILES_LIST_REQUEST_FINISHED"));
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(reselectedReceiver, new IntentFilter("NOTIF_FRAGMENT_RESELECTED"));
    }

    private void detachListeners()
    {
        Logger.debug("SearchUsersListFragment", "SearchUsersListDebug:     _detachListeners()");
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(cachedListChangedReceiver);
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(requestFinishedReceiver);
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(reselectedReceiver);
    }

    private final BroadcastReceiver cachedListChangedReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Ignores broadcasts that arrive while the activity is finishing or the fragment is
            // detached or being removed.
            if (getActivity() == null || getActivity().isFinishing() || isDetached() || isRemoving())
            {
                return;
            }

            Serializable dataExtra = intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Data_Extra");

            // A missing extra fails the instanceof test, so it still triggers a check; only
            // changes tagged SEARCH_LIST_LAST_ACTION_DATE are ignored.
            if (!(dataExtra instanceof LastActionSourceIdentifier) || (LastActionSourceIdentifier) dataExtra != LastActionSourceIdentifier.SEARCH_LIST_LAST_ACTION_DATE)
            {
                checkForListUpdate(true);
            }
        }
    };

    private final BroadcastReceiver requestFinishedReceiver = new BroadcastReceiver()
    {
        @Override public void onReceive(Context context, Intent intent)
        {
            // The submitted and changed flags on SearchConfigViewHolder are cleared before the
            // lifecycle guard, so they reset even if the fragment is already gone.
            if (SearchConfigViewHolder.searchSubmitted)
            {
                SearchConfigViewHolder.searchSubmitted = false;
                SearchConfigViewHolder.changed = false;
            }

            // Set before the lifecycle guard, so it is recorded even when the rest of the handler
            // returns early.
            needsRefresh = true;

            if (getActivity() == null || getActivity().isFinishing() || isDetached() || isRemoving())
            {
                return;
            }
            else
            {
                // Hides the loading symbol that requestSearchProfiles shows for a first page or a
                // submitted search.
                NavigationManager.getInstance().hideLoadingSymbol();
            }

            if (intent != null && intent.hasExtra("FLIRTDS_NOTIF_Param_Data_Extra"))
            {
                if (recyclerView != null && recyclerView.getLayoutManager() instanceof MyGridLayoutManager)
                {
                    // The extra must be a SearchPreferencesRequestContainer; its offset becomes
                    // currentOffset, which the scroll listener then uses to decide on paging.
                    SearchPreferencesRequestContainer data = (SearchPreferencesRequestContainer) intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Data_Extra");

                    if (data != null)
                    {
                        currentOffset = data.getOffset();

                        // Only a search started by a button press auto-scrolls, and only when the
                        // list is still near its top (last completely visible item at position 3
                        // or less) and the layout is idle.
                        if (data.getByButtonPress())
                        {
                            MyGridLayoutManager layoutManager = (MyGridLayoutManager) recyclerView.getLayoutManager();

                            int lastCompletelyVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();

                            Logger.debug("SearchUsersListFragment", "auto scroll to result.. lastCompletelyVisibleItemPosition: " + lastCompletelyVisibleItemPosition);

                            // Stays -1 when there is no adapter, which fails the itemCount >= 5
                            // condition and prevents the scroll.
                            int itemCount = -1;

                            if (listAdapter != null)
                            {
                                itemCount = listAdapter.getItemCount();
                            }

                            if (lastCompletelyVisibleItemPosition <= 3
                            && MainActivity.getInstance().isActivityVisible()
                            && MainActivity.getInstance().isLoaded()
                            && getContext() != null
                            && recyclerView.getLayoutManager() != null
                            && recyclerView.getLayoutManager().isAttachedToWindow()
                            && !recyclerView.getLayoutManager().isSmoothScrolling()
                            && !recyclerView.isInLayout()
                            && !recyclerView.isComputingLayout()
                            && itemCount >= 5)
                            {
                                // Scrolls to position 1, the item after position 0, using the
                                // list's own adapted smooth scroll.
                                recyclerView.smoothScrollToPositionAdapted(1);
                                Logger.debug("SearchUsersListFragment", "auto scroll to result..");
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * With show false the cache is never trusted and a first page is always requested; with show
     * true, a request is only sent when the list is missing or stale and one of the other
     * conditions holds.
     */
    private void checkForListUpdate(boolean show)
    {
        Logger.debug("SearchUsersListFragment", "SearchUsersListDebug:     _checkForListUpdate()");

        if (getActivity() == null || getActivity().isFinishing() || isDetached() || isRemoving())
        {
            return;
        }

        // Runs first so the adapter exists and is attached before the cache is read and before any
        // notifyUpdate call.
        initListAdapter();

        ArrayList profiles    = DataCachingManager.getInstance().getProfilesForListType(listType);
        boolean   mustRefresh = DataCachingManager.getInstance().shouldRefreshList(listType);

        boolean profilesAvailable = true;

        if (profiles == null || mustRefresh)
        {
            Logger.debug("SearchUsersListFragment", "SearchUsersListDebug:     _checkForListUpdate() - list is null or must be refreshed()");

            // E.g. show true, no cached list, no filter coordinates, no pending search refresh and
            // no coarse location permission: nothing is requested, profilesAvailable stays true
            // and the adapter is simply redrawn.
            if
            (
                !show
                || (mustRefresh && profiles != null && profiles.size() >= 1)
                || (DataCachingManager.getInstance().getFilterState() != null && (DataCachingManager.getInstance().getFilterState().getLatitude() != 0 || DataCachingManager.getInstance().getFilterState().getLongitude() != 0))
                || DataService.getInstance().shouldRefreshSearch()
                || (ContextCompat.checkSelfPermission(MyApplication.getInstance(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && MainActivity.getInstance().getSingleton().isLocationEnabled())
            )
            {
                // profilesAvailable false skips the redraw below, because fresh data is on its
                // way.
                needsRefresh = true;
                profilesAvailable = false;
                requestSearchProfiles(0);
            }
        }

        // Redraws only while the search page is the current page and the recycler shows this
        // fragment's adapter.
        if (isOnSearchPage() && recyclerView != null && recyclerView.getAdapter() != null && profilesAvailable)
        {
            if (recyclerView != null && listAdapter != null && recyclerView.getAdapter() != null && listAdapter == recyclerView.getAdapter())
            {
                listAdapter.notifyUpdate();
            }
        }
    }

    private final BroadcastReceiver reselectedReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Logger.debug("SearchUsersListFragment", "_handleFragmentReselected");
            // Scrolls to the top when the tab is selected again; this receiver has no lifecycle
            // guard and relies on being registered only between onResume and onPause.
            scrollListToTop(recyclerView);
        }
    };

    // Fades the list in and tracks whether the fade animation is running
    private final Runnable showListRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // The fade waits 100 ms when the application reports low memory and 50 ms otherwise,
            // then runs for 200 ms.
            long delay = MyApplication.getInstance().hasLowMemory() ? 100L : 50L;

            if (recyclerView != null && MainActivity.getInstance().isActivityVisible())
            {
                recyclerView.animate().alpha(1.0F).setStartDelay(delay).setDuration(200L).setListener(new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        super.onAnimationEnd(animation);
                        isAnimating = false;
                    }

                    @Override
                    public void onAnimationStart(Animator animation)
                    {
                        super.onAnimationStart(animation);
                        isAnimating = true;
                    }
                });
                return;
            }

            // If the list or activity is not visible, no fade runs and the flag is cleared so it
            // cannot stay true.
            isAnimating = false;
        }
    };

    /**
     * Creates the adapter only once per fragment and attaches it to the recycler if needed;
     * recyclerView must already exist, so this may only run after onCreateView.
     */
    private void initListAdapter()
    {
        Logger.debug("SearchUsersListFragment", "SearchUsersListDebug:     _initListAdapter()");

        if (listAdapter == null)
        {
            Logger.debug("SearchUsersListFragment", "favoritesDebug:     - _initListAdapter() - _usersListAdapter == null");

            listAdapter = new UsersListAdapter(listType, true);
            listAdapter.setListName("SearchUsersListFragment");

            String headerTitle = getString(StyleResourceIds.search_users_list_header_title);
            listAdapter.setHeaderTitle(headerTitle);
            listAdapter.setAction(null, true, true, null);
            listAdapter.notifyUpdate();
        }

        // The adapter is reassigned only when the recycler shows a different one, so repeated
        // calls from onResume do not re-bind an adapter that is already attached.
        if (recyclerView.getAdapter() == null || recyclerView.getAdapter() != listAdapter)
        {
            Logger.debug("SearchUsersListFragment", "favoritesDebug:     _initListAdapter() - _usersListAdapter was not set correctly");
            recyclerView.setAdapter(listAdapter);
        }
    }

    private boolean isOnSearchPage()
    {
        return (NavigationManager.getInstance().getCurrentPage() == Identifiers.PageIdentifier.PAGE_SEARCH);
    }

    /**
     * Requests one page of 30 profiles starting at offset using the current filter state; e.g.
     * offset 990 is sent, but 1020 is dropped silently, which ends paging.
     */
    private void requestSearchProfiles(int offset)
    {
        Logger.debug("SearchUsersListFragment", "SearchUsersListDebug:     _requestSearchProfiles(offset = " + offset + ")");

        DataService dataService = DataService.getInstance();

        if (offset <= 1000)
        {
            // The loading symbol appears only for a first page or a submitted search, so later
            // pages load without it.
            if (offset == 0 || SearchConfigViewHolder.searchSubmitted)
            {
                NavigationManager.getInstance().showLoadingSymbolWithDelay(false, false);
            }

            dataService.requestSearchProfiles(30, offset, DataCachingManager.getInstance().getFilterState(), false);
        }
    }
}
