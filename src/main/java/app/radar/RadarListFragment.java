/*
 * Shows the RADAR profile list from DataCachingManager in a two-column grid, fetches pages through
 * DataService and reacts to local broadcasts about data, errors, location and navigation.
 * Lifecycle callbacks and receivers all funnel into checkForListUpdate. It attaches the adapter,
 * then either requests data, shows the empty state, fades the list in, or hides everything when
 * location access or the last request fails. Results come back as broadcasts that call it again,
 * and scrolling asks requestRadarProfiles for further pages. The calls share hasRequestError,
 * serverItemCount, isListAnimating and lastVisibleItemPosition, and onCreateView must run before
 * attachListeners because the listeners use the views it looks up.
 */
package app.radar;

import app.ui.list.ActionListener;
import app.ui.list.UserListItemDecoration;

import app.util.Logger;

import R.UsersListAdapter;

import app.notifications.NotificationManager2;

import app.notification.InternalNotificationManager;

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

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.DataCachingManager;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.LastActionSourceIdentifier;
import com.example.myapp.DataServices.DataServiceGlobals;
import com.example.myapp.DataServices.DataService;
import com.example.myapp.DataServices.SharedPreferencesManager;
import com.example.myapp.NavigationManager;
import com.example.myapp.MainActivity;
import com.example.myapp.MyApplication;
import com.example.myapp.Notifications.NotificationArgs;
import com.example.myapp.Shared.CenteredTitleToolbar;
import com.example.myapp.Shared.CustomBackgroundButton;
import com.example.myapp.UserInterface.Shared.MyGridLayoutManager;
import com.example.myapp.UserInterface.Shared.MyRecyclerView;
import com.example.myapp.UserInterface.Shared.BaseFragment;
import com.example.myapp.ResourceIds;
import com.example.myapp.LayoutIds2;
import com.example.myapp.StringResources;
import com.example.myapp.constants.Identifiers;

import java.io.Serializable;
import java.util.HashMap;

import ui.radar.RadarFragment;

import app.properties.PropertiesBottomSheet;

/**
 * Besides showing the list, this acts as an ActionListener: onAction opens the search page.
 */
public class RadarListFragment extends BaseFragment implements ActionListener {
    /**
     * Fixed key for every cache lookup, refresh check and the adapter itself, so all reads refer
     * to the same cached list.
     */
    private final Identifiers.UserListTypeIdentifier listType = Identifiers.UserListTypeIdentifier.RADAR;
    private UsersListAdapter usersListAdapter;
    /**
     * Both are set in onCreateView and cleared in onDestroyView, so every later use checks for
     * null.
     */
    private View rootView, emptyStateView = null;
    private MyRecyclerView recyclerView;
    private CustomBackgroundButton ageRangeButton;
    /**
     * True while a fade-in started by showListRunnable is pending or running; checkForListUpdate
     * then leaves the alpha alone instead of snapping it to 1.
     */
    private boolean isListAnimating;
    private PropertiesBottomSheet ageRangeDialog;
    /**
     * lastVisibleItemPosition lets the scroll listener act only when the last visible row changes;
     * serverItemCount is the total reported by the last finished request and is compared with the
     * adapter's data count to tell whether more pages exist.
     */
    private int lastVisibleItemPosition = 0, serverItemCount = 0;
    /**
     * Set by apiErrorReceiver so checkForListUpdate hides the list; cleared by the next successful
     * response or onResume.
     */
    private boolean hasRequestError = false;

    // RECEIVERS
    // Updates the list whenever the cached radar profiles list changes.
    private final BroadcastReceiver cachedProfilesChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts can arrive while the activity is finishing or the fragment is leaving;
            // the guard keeps view updates out of those states.
            if (getActivity() != null && !getActivity().isFinishing() && !isDetached() && !isRemoving()) {
                Logger.log("FlirtRadarAsListFragment", "RadarListDebug:     _handleCachedRadarProfilesListChanged() - calling _checkForListUpdate");

                Serializable dataExtra = intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Data_Extra");

                // ignore changes that only concern the radar list's last action date.
                if (!(dataExtra instanceof LastActionSourceIdentifier)
                        || dataExtra != LastActionSourceIdentifier.RADAR_LIST_LAST_ACTION_DATE) {
                    // This reloads unless the extra is exactly RADAR_LIST_LAST_ACTION_DATE; a null
                    // extra or one of another type fails the instanceof test and therefore
                    // reloads.
                    checkForListUpdate(true);
                }
            }
        }
    };

    /**
     * Handles a finished list request, whose extra carries the server's total item count.
     */
    private final BroadcastReceiver radarListReceivedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getActivity() != null && !getActivity().isFinishing() && !isDetached() && !isRemoving()) {
                // Defaults to 0 when the extra is missing, which makes the scroll listener treat
                // any non-empty cache as needing more pages.
                serverItemCount = intent.getIntExtra("FLIRTDS_NOTIF_Param_Data_Extra", 0);

                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }

                // ensure that the loading view does not get displayed.
                NavigationManager.getInstance().hideLoadingSymbol();

                Logger.log("FlirtRadarAsListFragment", "RadarListDebug:     _handleRadarUsersListReceived() - calling _checkForListUpdate");
                // Both branches reload. The error branch first clears the flag so
                // checkForListUpdate can take the visible path instead of hiding the list, and it
                // removes the error notification shown earlier.
                if (hasRequestError) {
                    hasRequestError = false;
                    InternalNotificationManager.getInstance().dismissNotificationByTag("elastic_down_server_error");
                    checkForListUpdate(true);
                } else checkForListUpdate(true);
            }
        }
    };

    /**
     * Registered for two actions, the location cancel and the cancel on rationale; either one
     * schedules the location check 500 ms later on the toolbar's handler.
     */
    private final BroadcastReceiver locationCanceledReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getActivity() != null && !getActivity().isFinishing() && !isDetached() && !isRemoving())
                toolbar.postDelayed(checkLocationRunnable, 500);
        }
    };

    // Gets called when location provider settings/state change - i.e. GPS is turned off/on.
    private final BroadcastReceiver locationProviderStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registered for the whole view lifetime rather than only while resumed, so provider
            // changes also reach a paused fragment.
            if (getActivity() != null && !getActivity().isFinishing() && !isDetached() && !isRemoving()) {
                toolbar.postDelayed(checkLocationRunnable, 500);
                checkForListUpdate(true);
            }
        }
    };

    /**
     * Shows the error state only for failures of the RADAR_PROFILES_LIST request; other request
     * codes return early.
     */
    private final BroadcastReceiver apiErrorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getActivity() != null && !getActivity().isFinishing() && !isDetached() && !isRemoving()) {
                if (intent != null) {
                    DataServiceGlobals.RequestIdentifier requestCode = (DataServiceGlobals.RequestIdentifier)intent.
                            getSerializableExtra("FLIRTDS_NOTIF_Param_Data_Request_Code");

                    if (requestCode != DataServiceGlobals.RequestIdentifier.RADAR_PROFILES_LIST)
                        return;

                    // ensure that the loading symbol does not get displayed.
                    Logger.log("FlirtRadarAsListFragment", "elasticSearchDebug:    RadarFragment - _handleApiRadarError(Broadcastreceiver) - hideLoadingSymbol");
                    NavigationManager.getInstance().hideLoadingSymbol();

                    if (swipeRefreshLayout != null)
                        swipeRefreshLayout.setRefreshing(false);

                    // The flag must be set before checkForListUpdate so that it takes the hidden
                    // branch and skips the reload.
                    hasRequestError = true;
                    checkForListUpdate(true);

                    // The notification is bound to "RadarFragment" when nested in that fragment,
                    // otherwise to this list's own tag, matching the choice made in
                    // checkLocationRunnable.
                    HashMap<NotificationArgs, Object> args = NotificationManager2.getInstance().getStore().buildElasticErrorNotification();
                    if (getParentFragment() instanceof RadarFragment)
                        args.put(NotificationArgs.Args_NotificationBoundToFragmentTag, "RadarFragment");
                    else args.put(NotificationArgs.Args_NotificationBoundToFragmentTag, "FlirtRadarAsListFragment");
                    NotificationManager2.getInstance().showNotification(Identifiers.NotificationIdentifier.Notification_General_Error, args);
                }
            }
        }
    };

    /**
     * Reselecting the tab scrolls to the top.
     */
    private final BroadcastReceiver fragmentReselectedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log("FlirtRadarAsListFragment", "_handleFragmentReselected");
            scrollListToTop(recyclerView);
        }
    };

    /**
     * A first tap scrolls up; a tap when already at the top asks for a fragment rotation instead.
     */
    private final BroadcastReceiver scrollToTopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log("FlirtRadarAsListFragment", "_handleFragmentScrollToTop");
            // we also check if the fragment  is somehow not attached.
            if (recyclerView != null && getActivity() != null && !isDetached() && !isRemoving() &&
                    MainActivity.getInstance().isInForeground() && MainActivity.getInstance().isLoaded() && getContext() != null) {

                // ensure that a layout manager was actually set prior to scrolling to top.
                if (recyclerView.getLayoutManager() != null) {
                    // Stays -1 when the layout manager is neither grid nor linear, and -1 also
                    // comes back when no item is fully visible; both cases take the rotation
                    // branch below.
                    int firstVisibleItemPosition = -1;
                    if (recyclerView.getLayoutManager() instanceof GridLayoutManager)
                        firstVisibleItemPosition = ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                    else if (recyclerView.getLayoutManager() instanceof LinearLayoutManager)
                        firstVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();

                    // For example, a first completely visible position of 0 sends
                    // NOTIF_FRAGMENT_ROTATION_DESIRED, while 7 scrolls the list up.
                    if (firstVisibleItemPosition <= 0) { // rotate the fragment
                        Logger.log("FlirtRadarAsListFragment", "_handleFragmentScrollToTop FRAGMENT_ROTATION_DESIRED");

                        Intent intentToFragment = new Intent("NOTIF_FRAGMENT_ROTATION_DESIRED");
                        LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(intentToFragment);
                    } else scrollListToTop(recyclerView);
                }
            }
        }
    };

    /**
     * Sets the list title only when not hosted inside RadarFragment.
     */
    @Override
    public void onToolbarInitialization() {
        super.onToolbarInitialization();

        if (!(getParentFragment() instanceof RadarFragment) && toolbar != null)
            toolbar.setTitle(getString(StringResources.radar_list_title));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The animation flag and pending-update state are reset because a new view starts with no
        // fade running.
        super.onCreateView(inflater, container, savedInstanceState);

        isListAnimating = false;
        if (usersListAdapter != null)
            usersListAdapter.resetUpdatePending();

        Logger.log("FlirtRadarAsListFragment", "RadarListDebug:     onCreateView()");
        setHasOptionsMenu(true);

        rootView = inflater.inflate(LayoutIds2.fragment_radar_list, container, false);
        emptyStateView = rootView.findViewById(ResourceIds.radar_empty_state_view);
        ageRangeButton = rootView.findViewById(ResourceIds.radar_age_range_button);
        recyclerView = rootView.findViewById(ResourceIds.radar_recycler_view);
        // Starts transparent; the list only becomes visible through the fades in
        // checkForListUpdate or showListRunnable.
        recyclerView.setAlpha(0f);
        // Two columns; the span lookup below decides how many each item uses.
        final MyGridLayoutManager layoutManager = new MyGridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);

        // Relies on usersListAdapter being non-null during layout. initListAdapter creates the
        // adapter before giving it to the recycler view.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // view types 2 and 3 span the full row
                switch (usersListAdapter.getItemViewType(position)) {
                    // For example, an item of type 2 fills both columns, while a type 1 item takes
                    // one and sits beside another.
                    case 2:
                    case 3: return 2;
                    default: return 1;
                }
            }
        });

        RecyclerView.ItemDecoration listItemDecoration;
        // The decoration receives the bottom navigation's height as measured at this moment.
        listItemDecoration = new UserListItemDecoration(MyApplication.getInstance(), MainActivity.getInstance().bottomNavigation.getHeight());
        recyclerView.addItemDecoration(listItemDecoration);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        // Recycler view listener.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Paging needs an adapter; after onDestroyView it is null.
                super.onScrolled(recyclerView, dx, dy);
                if (usersListAdapter == null)
                    return;

                // Threshold examples: 25 items gives 6, 45 gives 31, 100 gives round(80.0) = 80
                // and 125 gives 100; beyond 60 items the next page is fetched once 80% of the list
                // has been reached.
                int lastPosition = layoutManager.findLastVisibleItemPosition();
                int dataSize = usersListAdapter.getItemCount();

                int threshold = 6;
                if (dataSize <= 30)
                    threshold = 6;
                else if (dataSize <= 60)
                    threshold = 31;
                else threshold = (int)Math.round(dataSize * 0.8);

                // ensure that we don't request the same profiles data multiple times.
                if (lastVisibleItemPosition != lastPosition) {
                    // Repeated scroll events with the same last position do nothing, so one
                    // position cannot fire the same request twice.
                    lastVisibleItemPosition = lastPosition;
                    int cachedProfilesCount = usersListAdapter.getDataCount();
                    boolean shouldRefreshList = DataCachingManager.getInstance().shouldRefreshList(listType);
                    int firstPosition = layoutManager.findFirstVisibleItemPosition();

                    // A request needs the threshold reached and either a stale cache or a count
                    // mismatch. With serverItemCount 120 and 100 cached it loads from offset 100;
                    // with 100 and 100 it does nothing, unless the cache is stale, which reloads
                    // from 0.
                    if (lastPosition >= threshold && (serverItemCount != cachedProfilesCount || shouldRefreshList)) { // requesting new profiles data
                        if (shouldRefreshList) // refresh the list
                            requestRadarProfiles(0);
                        else if (firstPosition >= 0)
                            requestRadarProfiles(cachedProfilesCount);
                    }
                }
            }
        });

        // With no item animator, updates apply without the default add and change animations;
        // visibility changes are done through alpha fades instead.
        recyclerView.setItemAnimator(null);
        // Assigned here, so the swipeRefreshLayout null checks elsewhere pass only once a view
        // exists.
        swipeRefreshLayout = rootView.findViewById(ResourceIds.radar_swipe_refresh_layout);

        // Paired with the unregister in onDestroyView, unlike the receivers managed by
        // attachListeners and detachListeners.
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(locationProviderStateReceiver, new IntentFilter("DEVICE_LOCATION_MANAGER_LOCATION_PROVIDER_STATE_CHANGED"));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Teardown detaches the adapter and scroll listeners and drops view references; any
        // Throwable is reported rather than allowed to escape.
        try {
            // release the view references held by this fragment
            recyclerView.setAdapter(null);
            recyclerView.clearOnScrollListeners();
            recyclerView = null;
            rootView = null;
            emptyStateView = null;
            ageRangeButton = null;

            // The age range sheet is closed and told to release its views before the fragment
            // loses its view references.
            if (ageRangeDialog != null) {
                ageRangeDialog.dismissIfType(-1);
                ageRangeDialog.releaseViews();
            }

            // Dropping the adapter means the next checkForListUpdate after the view is recreated
            // builds a fresh one in initListAdapter.
            usersListAdapter = null;
            LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(locationProviderStateReceiver);
        }
        catch (Throwable t) { CrashReporter.report(t); }
    }

    @Override
    public void onPause() {
        Logger.log("FlirtRadarAsListFragment", "RadarListDebug:     onPause()");
        // Receivers stop while paused, so broadcasts sent during a pause are missed; onResume
        // makes up for this with checkForListUpdate(true).
        detachListeners();

        // A fade cut short by a pause could leave the flag true, which would then keep the alpha
        // from being restored.
        isListAnimating = false;
        if (usersListAdapter != null)
            usersListAdapter.resetUpdatePending();

        super.onPause();
    }

    @Override
    public void onResume() {
        // Receivers are registered before super.onResume, so they are in place before the fragment
        // resumes.
        attachListeners();
        super.onResume();
        Logger.log("FlirtRadarAsListFragment", "RadarListDebug:     onResume()");

        // A resume always retries showing the list instead of keeping the previous error state.
        hasRequestError = false;
        toolbar.postDelayed(checkLocationRunnable, 500);

        // Refreshes the rows for changes made while the fragment was paused.
        if (usersListAdapter != null)
            usersListAdapter.notifyUpdate();

        checkForListUpdate(true);
    }

    // This initializes all the required listeners and sets the necessary actions.
    private void attachListeners() {
        // Uses ageRangeButton, so it must not run before onCreateView has looked it up.
        Logger.log("FlirtRadarAsListFragment", "RadarListDebug:     _attachListeners()");
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(cachedProfilesChangedReceiver, new IntentFilter("NOTIF_CACHED_RADAR_PROFILES_LIST_CHANGED"));
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(radarListReceivedReceiver, new IntentFilter("NOTIF_API_GET_RADAR_PROFILES_LIST_REQUEST_FINISHED"));
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(apiErrorReceiver, new IntentFilter("NOTIF_API_Request_Error_Radar"));

        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(locationCanceledReceiver, new IntentFilter("DEVICE_LOCATION_MANAGER_LOCATION_CANCELED"));
        // The same receiver is registered a second time for the rationale-cancel action, so both
        // actions lead to the delayed location check.
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(locationCanceledReceiver, new IntentFilter("DEVICE_LOCATION_MANAGER_CANCELED_ON_RATIONALE"));

        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(scrollToTopReceiver, new IntentFilter("NOTIF_FRAGMENT_SCROLL_TO_TOP_DESIRED"));
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(fragmentReselectedReceiver, new IntentFilter("NOTIF_FRAGMENT_RESELECTED"));

        ageRangeButton.setOnClickListener(ageRangeClickListener);

        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setOnRefreshListener(() -> {
                // In the mode MainActivity reports as isLocationToggleOnly, a swipe just stops the
                // spinner; otherwise it reloads from offset 0.
                if (MainActivity.getInstance().isLocationToggleOnly())
                    swipeRefreshLayout.setRefreshing(false);
                else if (usersListAdapter != null)
                    requestRadarProfiles(0);
            });
    }

    // Clears all listeners from views and unregisters the BroadcastReceivers.
    private void detachListeners() {
        // Mirrors attachListeners and also stops any spinner; locationProviderStateReceiver stays
        // registered until onDestroyView.
        Logger.log("FlirtRadarAsListFragment", "RadarListDebug:     _detachListeners()");
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(cachedProfilesChangedReceiver);
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(radarListReceivedReceiver);
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(apiErrorReceiver);

        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(locationCanceledReceiver);
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(scrollToTopReceiver);
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(fragmentReselectedReceiver);
        ageRangeButton.setOnClickListener(null);

        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(null);
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    final private View.OnClickListener ageRangeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The id is checked, so the listener only acts on the age range button.
            if (view.getId() == ResourceIds.radar_age_range_button) {
                Logger.log("FlirtRadarAsListFragment", "ageRangeDebug:    _localOnClickListener - _setAgeRangeButton");

                // One sheet is created lazily and reused for later clicks.
                if (ageRangeDialog == null)
                    ageRangeDialog = new PropertiesBottomSheet();

                // prompt the user with a dialog to choose the desired age range options.
                ageRangeDialog.showWithCallback(6, true, null);
            }
        }
    };

    // Updates the list's visibility and content. We pass "reload" equal to false, whenever we only want
    // to set the list's corresponding Visibility mode.
    private void checkForListUpdate(boolean reload) {
        // The result is one of four outcomes: request the data, show the empty state, fade the
        // list in, or hide both list and empty state. Only the fade-in path can go on to reload
        // the adapter.
        Logger.log("FlirtRadarAsListFragment", "RadarListDebug:     _checkForListUpdate()");

        if (getActivity() == null || getActivity().isFinishing() || isDetached() || isRemoving())
            return;

        // Runs first so the adapter exists and is attached before any branch, which the span
        // lookup and the reload block both need.
        initListAdapter();

        // Only the visible branch can set this to false; the other branches clear reload, so its
        // value is unused there.
        boolean wasAlreadyVisible = true;

        // if the list should actually be visible and displayed.
        if (ContextCompat.checkSelfPermission(MyApplication.getInstance(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && MainActivity.getInstance().getSingleton().isLocationEnabled() && SharedPreferencesManager.getInstance().isLocationToggleOn()
                && !hasRequestError) { // -> in case of error let the error screen be displayed instead

            // Check if the list has to be requested or refreshed.
            if (DataCachingManager.getInstance().getProfilesForListType(listType) == null
                    || DataCachingManager.getInstance().shouldRefreshList(listType)) {
                Logger.log("FlirtRadarAsListFragment", "RadarListDebug:     _checkForListUpdate() - list is null or must be refreshed()");

                // Nothing is shown yet; the finished or error broadcast for this request calls
                // back into this method.
                requestRadarProfiles(0); // -> will initialize the profiles list

                if (emptyStateView != null)
                    emptyStateView.setVisibility(View.GONE);

                reload = false;
            } else if (DataCachingManager.getInstance().getProfilesForListType(listType).isEmpty()) {
                // The cache exists, is fresh and is empty, so only the empty state view is shown.
                Logger.log("FlirtRadarAsListFragment", "RadarListDebug:     _checkForListUpdate() - list is not null and must not be refreshed() - calling _initListAdapter()");

                // Make the list invisible since there are no items at all.
                if (recyclerView != null && recyclerView.getVisibility() != View.GONE) {
                    recyclerView.setAlpha(0f);
                    recyclerView.setVisibility(View.GONE);
                }

                if (emptyStateView != null)
                    emptyStateView.setVisibility(View.VISIBLE);
                reload = false;
            } else {
                Logger.log("FlirtRadarAsListFragment", "RadarListDebug:     _checkForListUpdate() - list is not null and must not be refreshed() - list should be visible");

                // Make the list visible again.
                if (recyclerView != null) {
                    // Read before the post below. For example, a list that is GONE or at alpha 0
                    // gives false, which keeps the reload block off the fade path and leaves the
                    // fade-in to the posted runnable.
                    wasAlreadyVisible = !(recyclerView.getVisibility() != View.VISIBLE || recyclerView.getAlpha() == 0);
                    // Posted, so it runs after this call, including the reload block, has
                    // finished; it checks the view's state again because that may have changed in
                    // between.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (recyclerView != null && (recyclerView.getVisibility() != View.VISIBLE || recyclerView.getAlpha() == 0)) {
                                recyclerView.setAlpha(0f); // make sure the list is invisible.
                                recyclerView.setVisibility(View.VISIBLE);
                                recyclerView.animate().alpha(1f).setDuration(200);

                                // once the list is visible we can dismiss the corresponding notification.
                                InternalNotificationManager.getInstance().dismissNotificationByTag("allow_location_services");
                            }

                            if (emptyStateView != null)
                                emptyStateView.setVisibility(View.GONE);
                        }
                    });
                }
            }
        } else {
            // Reached when the permission is missing, location is off, the toggle is off or the
            // last request failed. Those cases get their notices from checkLocationRunnable or
            // apiErrorReceiver.
            if (recyclerView != null && recyclerView.getVisibility() != View.GONE) {
                recyclerView.setAlpha(0f);
                recyclerView.setVisibility(View.GONE);
            }

            if (emptyStateView != null)
                emptyStateView.setVisibility(View.GONE);

            // must not update the list items since we want to hide the list view.
            reload = false;
        }

        if (reload) {
            RecyclerView oldList = recyclerView;
            // Reloads only when the recycler view shows this very adapter.
            if (oldList != null && oldList.getAdapter() != null && usersListAdapter != null
                    && usersListAdapter == oldList.getAdapter()) {
                int firstVisibleItemPosition = -1;

                if (oldList.getLayoutManager() instanceof GridLayoutManager)
                    firstVisibleItemPosition = ((GridLayoutManager) oldList.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                else if (oldList.getLayoutManager() instanceof LinearLayoutManager)
                    firstVisibleItemPosition = ((LinearLayoutManager) oldList.getLayoutManager()).findFirstCompletelyVisibleItemPosition();

                // The fade path needs a list that was visible and not mid-fade (alpha exactly 0 or
                // 1), plus no fully visible item, or cached items the adapter lacks, or an idle
                // transparent list with an empty cache. For example, 40 cached, 0 in the adapter
                // and alpha 1 fades the list in again.
                if (wasAlreadyVisible && (oldList.getAlpha() == 0 || oldList.getAlpha() == 1)
                        && (firstVisibleItemPosition < 0 ||
                        DataCachingManager.getInstance().getProfilesForListType(listType).size() > 0 && usersListAdapter.getDataCount() == 0 ||
                        (!isListAnimating && oldList.getAlpha() == 0 && DataCachingManager.getInstance().getProfilesForListType(listType).size() < 1))) {
                    // The flag is set before the update so that calls made meanwhile do not snap
                    // the alpha back to 1.
                    isListAnimating = true;
                    oldList.setAlpha(0f);
                    usersListAdapter.updateList(showListRunnable);
                    // -> show the list with a smooth fade in effect.
                } else {
                    // Full opacity is restored only when no fade is running, so a running fade-in
                    // is not cut short.
                    if (wasAlreadyVisible && !isListAnimating)
                        oldList.setAlpha(1f);

                    usersListAdapter.notifyUpdate(); // update all views
                }
            }
        }
    }

    private void initListAdapter() {
        Logger.log("FlirtRadarAsListFragment", "RadarListDebug:     _initListAdapter()");

        // The adapter is built once per view; onDestroyView clears it.
        if (usersListAdapter == null) {
            Logger.log("FlirtRadarAsListFragment", "RadarListDebug:     - _initListAdapter() - _usersListAdapter == null");
            usersListAdapter = new UsersListAdapter(listType, true);
            usersListAdapter.setListName("FlirtRadarAsListFragment");

            // add a title header for the description of this list.
            String title = getString(StringResources.radar_list_title);
            usersListAdapter.setHeaderTitle(title);

            usersListAdapter.setAction(null, true, true, null);

            // A non-empty cache fills the adapter and fades in through showListRunnable; otherwise
            // a plain notifyUpdate is enough.
            if (DataCachingManager.getInstance().getProfilesForListType(listType) != null
                    && DataCachingManager.getInstance().getProfilesForListType(listType).size() > 0)
                usersListAdapter.updateList(showListRunnable); // schedule fade in mode.
            else usersListAdapter.notifyUpdate();
        }

        // set the adapter of the recycler view.
        if (recyclerView != null && (recyclerView.getAdapter() == null || recyclerView.getAdapter() != usersListAdapter)) {
            // Reattaches when the recycler view has no adapter or a different one, as happens with
            // a newly created view.
            Logger.log("FlirtRadarAsListFragment", "UsersListDebug:     _initListAdapter() - _usersListAdapter was not set correctly");
            recyclerView.setAdapter(usersListAdapter);
        }
    }

    // Fades the list in once the adapter has been updated.
    private final Runnable showListRunnable = new Runnable() {
        @Override
        public void run() {
            // 100 ms when the application reports low memory, 50 ms otherwise.
            long fadeInDelay = MyApplication.getInstance().hasLowMemory() ? 100 : 50;
            // When there is no view or MainActivity is in the background, the flag is cleared so
            // later updates are not held back by a fade that never runs.
            if (recyclerView != null && MainActivity.getInstance().isInForeground())
                recyclerView.animate().alpha(1f).setStartDelay(fadeInDelay).setDuration(200).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        isListAnimating = false;
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        isListAnimating = true;
                    }

                });
            else isListAnimating = false;
        }
    };

    /**
     * The same location conditions as checkForListUpdate apply, but not the error flag. Offset 0
     * fetches 100 items; offsets up to 1010 fetch 20, so offset 100 loads items 100 to 119; larger
     * offsets fetch nothing.
     */
    private void requestRadarProfiles(int offset) {
        Logger.log("FlirtRadarAsListFragment", "RadarListDebug:     _requestRadarProfiles(offset = " + offset + ")");

        if (getActivity() == null || getActivity().isFinishing() || isDetached() || isRemoving())
            return;

        if (ContextCompat.checkSelfPermission(MyApplication.getInstance(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && MainActivity.getInstance().getSingleton().isLocationEnabled() && SharedPreferencesManager.getInstance().isLocationToggleOn()) {

            DataService dataService = DataService.getInstance();

            // display a loading symbol unless the list is being refreshed by the swipe gesture.
            if (offset == 0) {
                // Dereferences swipeRefreshLayout without a check, so it must only be called once
                // the view exists. The loading symbol is skipped while the swipe spinner is
                // already showing.
                if (!swipeRefreshLayout.isRefreshing())
                    NavigationManager.getInstance().showLoadingSymbolWithDelay(false, false);

                dataService.fetchRadarProfiles(100, offset);
            }
            else if (offset <= 1010) { // load more
                // Pages starting below offset 20 load without the loading symbol, for example
                // offset 10; offset 40 shows it.
                if (!swipeRefreshLayout.isRefreshing() && offset >= 20)
                    NavigationManager.getInstance().showLoadingSymbolWithDelay(false, false);

                dataService.fetchRadarProfiles(20, offset);
            }
        }
    }

    // Checks whether the location can be used for the list and otherwise shows a notification
    // offering to enable it.
    private final Runnable checkLocationRunnable = () -> {
        // getAndSet(false) makes the permission hand-off to MainActivity happen only once, while
        // the flag is still true. Later checks show the location notification if any condition
        // fails, and every pass that gets through the guard ends with a list update.
        if (getActivity() != null && !getActivity().isFinishing() && !isDetached() && !isRemoving()) {

            if (MainActivity.getInstance().getSingleton().isLocationEnabled() && MainActivity.getInstance().isAppReady.getAndSet(false))
                MainActivity.getInstance().handleLocationPermission();
            else if (ContextCompat.checkSelfPermission(MyApplication.getInstance(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || !MainActivity.getInstance().getSingleton().isLocationEnabled() || !SharedPreferencesManager.getInstance().isLocationToggleOn()) {

                // The notification's action turns the toggle on, asks MainActivity to handle the
                // permission, then reloads the list 100 ms later.
                HashMap<NotificationArgs, Object> args = NotificationManager2.getInstance().getStore().buildLocationNotification(() -> {
                    SharedPreferencesManager.getInstance().setLocationToggleSwitchState(true);
                    MainActivity.getInstance().handleLocationPermission();

                    toolbar.postDelayed(() -> {
                        Logger.log("FlirtRadarAsListFragment", "RadarListDebug:     checkLocationServices() - calling _checkForListUpdate");
                        checkForListUpdate(true);
                    }, 100);
                });

                // The notification is bound to the same tag as the error notification in
                // apiErrorReceiver.
                if (getParentFragment() instanceof RadarFragment)
                    args.put(NotificationArgs.Args_NotificationBoundToFragmentTag, "RadarFragment");
                else args.put(NotificationArgs.Args_NotificationBoundToFragmentTag, "FlirtRadarAsListFragment");

                NotificationManager2.getInstance().showNotification(Identifiers.NotificationIdentifier.Notification_General_Error, args);
            }

            // ensure that the list will be properly updated following the call of this method.
            checkForListUpdate(true);
        }
    };

    @Override
    public void onAction() {
        // No arguments are passed to the search page.
        NavigationManager.getInstance().goToPage(Identifiers.PageIdentifier.PAGE_SEARCH, null);
    }
}
