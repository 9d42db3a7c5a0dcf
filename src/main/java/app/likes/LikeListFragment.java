/*
 * Shows the cached "like" profiles in a two-column grid, requests pages of them from the data
 * service, and keeps the grid in step with local broadcasts. Receivers registered in onResume and
 * removed in onPause react to cache changes, finished list requests, API errors and tab
 * reselection, while a separate scroll-to-top receiver lives from onStart to onStop.
 * checkForListUpdate is the hub: it binds the adapter, then either requests the first page when
 * the cache is empty or stale, or refreshes the adapter, hiding the list at alpha 0 and fading it
 * in through fadeInRunnable when a full rebuild is needed. Scrolling past a threshold requests the
 * next page at an offset equal to the adapter's data count.
 */
package app.likes;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.myapp.DataServices.DataCachingManager;
import com.example.myapp.DataServices.DataService;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.LastActionSourceIdentifier;
import com.example.myapp.DataServices.DataServiceGlobals;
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

import app.contacts.ContactsContainerFragment;

import java.io.Serializable;

public class LikeListFragment extends BaseFragment implements ActionListener
{
    /**
     * Key used for every DataCachingManager lookup and for building the adapter, so all cache
     * reads and refresh checks here concern the like list only.
     */
    private final Identifiers.UserListTypeIdentifier listType = Identifiers.UserListTypeIdentifier.LIKE;
    private View rootView = null;
    private MyRecyclerView recyclerView;

    private UsersListAdapter listAdapter;
    /**
     * True while a fade-in is pending or running; checkForListUpdate reads it so a light update
     * does not snap alpha to 1 in the middle of a fade.
     */
    private boolean isFadingIn;

    /**
     * Last-visible position seen by the scroll listener; the paging check runs only when this
     * changes, not on every scrolled pixel.
     */
    private int lastVisiblePosition = 0;
    /**
     * Count taken from the last list-received broadcast (0 when the extra is absent); the scroll
     * listener skips paging when it equals the adapter's data count.
     */
    private int loadedItemCount = 0;

    // Receivers

    private final BroadcastReceiver scrollToTopReceiver = new BroadcastReceiver() {
      @Override
        public void onReceive(Context context, Intent intent) {
            // Registered from onStart to onStop, so unlike the other receivers this one still
            // fires while the fragment is paused.
            Logger.debug("LikeListFragment", "_handleScrollToTop");
            scrollListToTop(recyclerView);
        }
    };

    private final BroadcastReceiver cachedListChangedReceiver = new BroadcastReceiver()
    {
      @Override
        public void onReceive(Context context, Intent intent)
        {
            Logger.debug("LikeListFragment", "favoritesDebug:     _handleCachedLikeProfilesListChanged()");

            // Broadcasts can arrive while the fragment is being torn down; bail out before
            // touching views or the adapter.
            if (getActivity() == null || getActivity().isFinishing() || isDetached() || isRemoving())
                return;

            // A change whose source is LIKE_LIST_LAST_ACTION_DATE is ignored; any other source, a
            // different type or a missing extra falls through to a forced update.
            final Serializable param = intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Data_Extra");
            if (param instanceof LastActionSourceIdentifier)
            {
                final LastActionSourceIdentifier lastActionSource = (LastActionSourceIdentifier) param;
                if (lastActionSource == LastActionSourceIdentifier.LIKE_LIST_LAST_ACTION_DATE)
                {
                    Logger.debug("LikeListFragment", "favoritesDebug:     _handleCachedLikeProfilesListChanged() - LastActionSourceIdentifier.LIKE_LIST_LAST_ACTION_DATE");

                    return;
                }
            }

            Logger.debug("LikeListFragment", "favoritesDebug:     _handleCachedLikeProfilesListChanged() - calling _checkForListUpdate(true)");

            checkForListUpdate(true);
        }
    };

    private final BroadcastReceiver listReceivedReceiver = new BroadcastReceiver()
    {
      @Override
        public void onReceive(Context context, Intent intent)
        {
            Logger.debug("LikeListFragment", "favoritesDebug:     _handleLikeListReceived()");

            if (getActivity() == null || getActivity().isFinishing() || isDetached() || isRemoving())
                return;

            // Reads the extra as an int with 0 as default; the scroll listener compares it with
            // the adapter's data count.
            LikeListFragment.this.loadedItemCount = intent.getIntExtra("FLIRTDS_NOTIF_Param_Data_Extra", 0);

            // Stops the pull-to-refresh spinner and hides the loading symbol that
            // requestLikeProfiles may have shown, before the list is refreshed from the cache.
            if (swipeRefreshLayout != null)
                swipeRefreshLayout.setRefreshing(false);

            NavigationManager.getInstance().hideLoadingSymbol();

            checkForListUpdate(true);
        }
    };

    private final BroadcastReceiver apiErrorReceiver = new BroadcastReceiver()
    {
      @Override
        public void onReceive(Context context, Intent intent)
        {
            Logger.debug("LikeListFragment", "favoritesDebug:     _handleApiError()");

            if (getActivity() == null || getActivity().isFinishing() || isDetached() || isRemoving())
                return;

            // Errors from other requests are ignored; only a failed like-list request stops the
            // pull-to-refresh spinner.
            final DataServiceGlobals.RequestIdentifier requestCode = (DataServiceGlobals.RequestIdentifier) intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Data_Request_Code");
            if (requestCode == DataServiceGlobals.RequestIdentifier.LIKE_PROFILES_LIST)
            {
                Logger.debug("LikeListFragment", "favoritesDebug:     _handleApiError() error on loading users");

                if (swipeRefreshLayout != null)
                    swipeRefreshLayout.setRefreshing(false);
            }
        }
    };

    private final BroadcastReceiver fragmentReselectedReceiver = new BroadcastReceiver()
    {
      @Override
        public void onReceive(Context context, Intent intent)
        {
            Logger.debug("LikeListFragment", "_handleFragmentReselected");

            // Only reacts while the fragment is attached and the main activity is loaded and in
            // the foreground.
            if (recyclerView != null && getActivity() != null && !isDetached() && !isRemoving() && MainActivity.getInstance().isInForeground() && MainActivity.getInstance().isLoaded())
            {
                if (getContext() != null && recyclerView.getLayoutManager() != null)
                {
                    // Stays -1 when the layout manager is neither grid nor linear, which sends the
                    // flow to the rotation broadcast below.
                    int firstCompletelyVisibleItemPosition = -1;

                    if (recyclerView.getLayoutManager() instanceof GridLayoutManager)
                        firstCompletelyVisibleItemPosition = ((GridLayoutManager)recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                    else if (recyclerView.getLayoutManager() instanceof LinearLayoutManager)
                        firstCompletelyVisibleItemPosition = ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();

                    // Example: first fully visible item at 4 scrolls back to the top; already at
                    // the top (0) or nothing fully visible (-1) instead broadcasts
                    // NOTIF_FRAGMENT_ROTATION_DESIRED.
                    if (firstCompletelyVisibleItemPosition > 0)
                        scrollListToTop(recyclerView);
                    else
                    {
                        Logger.debug("LikeListFragment", "_handleFragmentReselected FRAGMENT_ROTATION_DESIRED");

                        final Intent rotationIntent = new Intent("NOTIF_FRAGMENT_ROTATION_DESIRED");
                        LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(rotationIntent);
                    }
                }
            }
        }
    };

    // Fades the list in after the adapter has been updated

    private final Runnable fadeInRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            Logger.debug("LikeListFragment", "rblPostUpdate");

            // Start delay is 100 ms on low memory, otherwise 50 ms; the fade itself takes 200 ms.
            long startDelay = MyApplication.getInstance().hasLowMemory() ? 100L : 50L;

            // Without a recycler or with the app in the background no animation runs, and
            // isFadingIn is cleared so later updates are not held back by a fade that never comes.
            if (recyclerView != null && MainActivity.getInstance().isInForeground())
            {
                isFadingIn = true;

                recyclerView.animate()
                        .alpha(1.0F)
                        .setStartDelay(startDelay)
                        .setDuration(200L)
                        .setListener(new AnimatorListenerAdapter()
                        {
                            @Override
                            public void onAnimationEnd(Animator animation)
                            {
                                super.onAnimationEnd(animation);

                                isFadingIn = false;
                            }

                            @Override
                            public void onAnimationStart(Animator animation)
                            {
                                super.onAnimationStart(animation);

                                // Set again at start because the start delay leaves a gap between
                                // scheduling and the animation actually running.
                                isFadingIn = true;
                            }
                        });
            }
            else
                isFadingIn = false;
        }
    };

    private void registerListeners()
    {
        Logger.debug("LikeListFragment", "favoritesDebug:     _attachListeners()");

        // The four receivers registered here are the same four removed in unregisterListeners.
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(cachedListChangedReceiver, new IntentFilter("NOTIF_CACHED_LIKE_PROFILES_LIST_CHANGED"));
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(listReceivedReceiver,      new IntentFilter("NOTIF_API_GET_LIKE_PROFILES_LIST_REQUEST_FINISHED"));
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(apiErrorReceiver,          new IntentFilter("NOTIF_API_REQUEST_ERROR"));
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(fragmentReselectedReceiver, new IntentFilter("NOTIF_FRAGMENT_RESELECTED"));

        // A pull-to-refresh is cancelled at once while the main activity is busy; otherwise it
        // reloads from offset 0, but only once an adapter exists.
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setOnRefreshListener(() -> {
                if (MainActivity.getInstance().isBusy())
                    swipeRefreshLayout.setRefreshing(false);
                else if (listAdapter != null)
                    requestLikeProfiles(0);
            });
    }

    private void checkForListUpdate(boolean canForceUpdate)
    {
        Logger.debug("LikeListFragment", "favoritesDebug:     _checkForListUpdate()");

        // Same teardown guard as the receivers, since this also runs from them.
        if (getActivity() == null || getActivity().isFinishing() || isDetached() || isRemoving())
            return;

        // Binding the adapter first means the recycler has it before either branch;
        // initListAdapter reads recyclerView, so onCreateView must have run.
        initListAdapter();

        // A missing or stale cache triggers a fresh load from offset 0; otherwise the adapter is
        // refreshed from the cache, and only while the like-list page is current.
        if (DataCachingManager.getInstance().getProfilesForListType(listType) == null || DataCachingManager.getInstance().shouldRefreshList(listType))
        {
            Logger.debug("LikeListFragment", "favoritesDebug:     _checkForListUpdate() - list is null or must be refreshed()");

            requestLikeProfiles(0);
        }
        else
        {
            if (!isLikeListPageActive())
                return;

            Logger.debug("LikeListFragment", "favoritesDebug:     _checkForListUpdate() - list is not null and must not be refreshed()");

            // Every caller in this class passes true, so the adapter refresh is skipped only when
            // the recycler or its adapter is missing.
            if (recyclerView != null && recyclerView.getAdapter() != null && (canForceUpdate))
            {
                // Does nothing if the recycler is bound to some other adapter.
                if (listAdapter == null || listAdapter != recyclerView.getAdapter())
                    return;

                listAdapter.notifyUpdate();

                int firstCompletelyVisibleItemPosition = -1;

                if (recyclerView.getLayoutManager() instanceof GridLayoutManager)
                    firstCompletelyVisibleItemPosition = ((GridLayoutManager)recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                else if (recyclerView.getLayoutManager() instanceof LinearLayoutManager)
                    firstCompletelyVisibleItemPosition = ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();

                Logger.debug("LikeListFragment", "firstCompletelyVisibleItemPosition: " + firstCompletelyVisibleItemPosition + " alpha: " + recyclerView.getAlpha() + " isFadingIn? " + isFadingIn);

                // Light path (notifyUpdate and alpha 1 unless fading) when alpha is mid-fade, or
                // when an item is fully visible, and the cache is empty or the adapter already has
                // data, and the list is fading, visible or the cache is non-empty. Example: alpha
                // 0, cache holds 5, adapter data count 0 fails the middle test and goes to the
                // rebuild path. Example: alpha 1, first visible 0, cache 5, data count 5 takes the
                // light path. The cache list is non-null here because of the outer check.
                if ((recyclerView.getAlpha() != 0F && recyclerView.getAlpha() != 1F) || (
                        firstCompletelyVisibleItemPosition >= 0 && (DataCachingManager.getInstance().getProfilesForListType(listType).size() <= 0 || listAdapter.getDataCount() != 0) && (isFadingIn || recyclerView.getAlpha() != 0F || DataCachingManager.getInstance().getProfilesForListType(listType).size() >= 1)
                    )
                    )
                {
                    if (!isFadingIn)
                        recyclerView.setAlpha(1F);

                    listAdapter.notifyUpdate();
                }
                else
                {
                    // Flag is set before updateList so a check arriving before fadeInRunnable runs
                    // does not force alpha back to 1.
                    isFadingIn = true;
                    recyclerView.setAlpha(0F);

                    listAdapter.updateList(fadeInRunnable);
                }
            }
        }
    }

    private void unregisterListeners()
    {
        Logger.debug("LikeListFragment", "favoritesDebug:     _detachListeners()");

        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(listReceivedReceiver);
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(cachedListChangedReceiver);
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(apiErrorReceiver);
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(fragmentReselectedReceiver);

        // The static reselect listener is cleared only when this fragment is hosted in
        // ContactsContainerFragment.
        if (getParentFragment() instanceof ContactsContainerFragment)
            ContactsContainerFragment.reselectListener = null;

        // Clears both the listener and any spinner still showing, so a refresh is not left visible
        // across a pause.
        if (swipeRefreshLayout != null)
        {
            swipeRefreshLayout.setOnRefreshListener(null);
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private void initListAdapter()
    {
        Logger.debug("LikeListFragment", "favoritesDebug:     _initListAdapter()");

        // Created once per fragment instance and kept across view recreation; onCreateView only
        // resets its pending-update state.
        if (listAdapter == null)
        {
            Logger.debug("LikeListFragment", "favoritesDebug:     - _initListAdapter() - _usersListAdapter == null");

            listAdapter = new UsersListAdapter(listType, true);
            listAdapter.setListName("LikeListFragment");

            final String headerTitle = getString(StyleResourceIds.title_like_list);
            final String headerDescription = MyApplication.getInstance().getString(StyleResourceIds.title_empty_like_list);

            listAdapter.setHeaderTitle(headerTitle);
            listAdapter.setAction(headerDescription, true, true, this);

            // Cached profiles are rebuilt with the fade-in; an empty cache only gets notifyUpdate.
            if (DataCachingManager.getInstance().getProfilesForListType(listType).size() > 0)
                listAdapter.updateList(fadeInRunnable);
            else
                listAdapter.notifyUpdate();
        }

        // setAdapter is called only when the recycler has no adapter or a different one, such as a
        // recycler newly inflated in onCreateView.
        if (recyclerView.getAdapter() != null && recyclerView.getAdapter() == listAdapter)
            return;

        Logger.debug("LikeListFragment", "favoritesDebug:     _initListAdapter() - _usersListAdapter was not set correctly");

        recyclerView.setAdapter(listAdapter);
    }

    private boolean isLikeListPageActive()
    {
        return (NavigationManager.getInstance().getCurrentPage() == Identifiers.PageIdentifier.PAGE_LIKE_LIST);
    }

    /**
     * Pages are 30 profiles each, and offsets above 1010 are not requested, e.g. an offset of 1020
     * does nothing.
     */
    private void requestLikeProfiles(int start)
    {
        Logger.debug("LikeListFragment", "favoritesDebug:     _requestLikeProfiles(offset = " + start + ")");

        // No further pages are requested beyond this offset
        if (start <= 1010)
        {
            final DataService dataService = DataService.getInstance();

            // The loading symbol appears only when no pull-to-refresh spinner is showing and the
            // offset is 0 or at least 30; offsets 1 to 29 get none. swipeRefreshLayout is read
            // without a check, so the view must exist.
            if (!swipeRefreshLayout.isRefreshing() && (start == 0 || start >= 30))
                NavigationManager.getInstance().showLoadingSymbolWithDelay(false, false);

            dataService.requestLikeProfilesList(30, start);
        }
    }

    // Lifecycle

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        // A new view starts with no fade in progress, and any pending adapter update is reset for
        // it.
        isFadingIn = false;

        if (listAdapter != null)
            listAdapter.resetUpdatePending();

        Logger.debug("LikeListFragment", "favoritesDebug:     onCreateView()");

        rootView = inflater.inflate(LayoutIds2.fragment_like_list, container, false);

        recyclerView = rootView.findViewById(ResourceIds.like_list_recycler_view);
        // The list starts invisible; the first content is revealed by the fade-in or by
        // checkForListUpdate setting alpha to 1.
        recyclerView.setAlpha(0F);

        // Set up recycler list

        MyGridLayoutManager layoutManager = new MyGridLayoutManager(getActivity(), 2, RecyclerView.VERTICAL, false);
        // View types 2 and 3 span both columns; every other type takes one cell of the two-column
        // grid.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
          @Override
          public int getSpanSize(int position) {
            int itemViewType = listAdapter.getItemViewType(position);
            if (itemViewType != 2 &&
                    itemViewType != 3)
              return 1;
            else
              return 2;
          }
        });

        // The decoration is given the bottom navigation height as read when this view is created.
        UserListItemDecoration decoration = new UserListItemDecoration(MyApplication.getInstance(), MainActivity.getInstance().bottomNavigation.getHeight());

        recyclerView.addItemDecoration(decoration);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
          @Override
          public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            RecyclerView.Adapter listAdapter = LikeListFragment.this.listAdapter;

            if(listAdapter != null) {
              int currentLastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
              int itemsCount = listAdapter.getItemCount();
              int loadingThreshold;

              // Threshold by item count: up to 30 items it is 6, up to 60 it is 31, above that 80
              // percent rounded, e.g. 100 items give 80.
              if (itemsCount <= 30) {
                loadingThreshold = 6;
              }
              else if (itemsCount <= 60) {
                loadingThreshold = 31;
              }
              else {
                loadingThreshold = (int)Math.round(itemsCount * 0.8);
              }

              // Skips the paging check when the last visible position has not moved since the
              // previous scroll event.
              if (lastVisiblePosition != currentLastVisibleItemPosition) {
                lastVisiblePosition = currentLastVisibleItemPosition;

                int dataCount = LikeListFragment.this.listAdapter.getDataCount();

                // Requests only past the threshold and when the last received count differs from
                // the adapter's data count.
                if (currentLastVisibleItemPosition >= loadingThreshold && loadedItemCount != dataCount) {
                  Logger.debug("LikeListFragment", "favoritesDebug:     onScrolled() - currentLastVisibleItemPosition " +
                          currentLastVisibleItemPosition + " with itemsCount = " + itemsCount + " loadingThreshold = " + loadingThreshold);

                  // A stale cache restarts from offset 0; otherwise the next offset is the data
                  // count, e.g. 30 loaded profiles request offset 30, and only once an item is
                  // laid out.
                  if (DataCachingManager.getInstance().shouldRefreshList(listType))
                    requestLikeProfiles(0);
                  else {
                    if (layoutManager.findFirstVisibleItemPosition() >= 0)
                      requestLikeProfiles(dataCount);
                  }
                }
              }
            }
          }
        });
        recyclerView.setItemAnimator(null);

        // Field declared outside this class; it is assigned here so registerListeners in onResume
        // can attach the refresh listener.
        swipeRefreshLayout = rootView.findViewById(ResourceIds.like_list_swipe_refresh_layout);

        return rootView;
    }

    @Override
    public void onPause()
    {
        Logger.debug("LikeListFragment", "favoritesDebug:     onPause()");

        // Receivers are removed before super.onPause, so no list broadcast is handled once the
        // fragment is pausing.
        unregisterListeners();

        isFadingIn = false;

        if (listAdapter != null)
            listAdapter.resetUpdatePending();

        super.onPause();
    }

    @Override
    public void onResume()
    {
        Logger.debug("LikeListFragment", "favoritesDebug:     onResume()");

        // Receivers go in before super.onResume; the adapter is then refreshed and the cache
        // checked, which may request the first page.
        registerListeners();

        super.onResume();

        if (listAdapter != null)
            listAdapter.notifyUpdate();

        checkForListUpdate(true);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Paired with the unregister in onStop.
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(scrollToTopReceiver,  new IntentFilter("NOTIF_FRAGMENT_SCROLL_TO_TOP_DESIRED"));
    }

    @Override
    public void onStop()
    {
      super.onStop();
      LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(scrollToTopReceiver);
    }

    // Interface: ActionListener

    @Override
    public void onAction()
    {
        // Called from the adapter's header action set in initListAdapter; it opens the search page
        // with no argument.
        NavigationManager.getInstance().goToPage(Identifiers.PageIdentifier.PAGE_SEARCH, null);
    }
}
