/*
 * Shows nearby profiles as an animated radar circle, with the current user's avatar pinned near
 * the bottom and an age-range button that opens a bottom sheet. Local broadcasts about the radar
 * list, finished or failed radar requests and location state all lead into checkForListUpdate.
 * That method reads permission, location state, the location toggle, the API error flag and the
 * cached list. It then shows the radar, shows the empty view, hides both, or requests a fresh
 * list. The RadarView lives in a static field, so one instance survives view recreation and is
 * moved into each new root layout. Receivers are attached in onResume and detached in onPause,
 * except the location-state receiver, which lives from onCreateView to onDestroyView.
 */
package app.radar2;

import app.notification.InternalNotificationManager;
import app.notifications.NotificationManager2;
import app.properties.PropertiesBottomSheet;
import app.util.AppUtils;
import app.util.ImageHelper;
import app.util.Logger;

import ui.radar.RadarFragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.DataCachingManager;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.LastActionSourceIdentifier;
import com.example.myapp.DataServices.DataModel.UserProfile;
import com.example.myapp.DataServices.DataModel.userProfile.UserProfileImage;
import com.example.myapp.DataServices.DataServiceGlobals;
import com.example.myapp.DataServices.DataService;
import com.example.myapp.DataServices.SharedPreferencesManager;
import com.example.myapp.NavigationManager;
import com.example.myapp.MainActivity;
import com.example.myapp.MyApplication;
import com.example.myapp.Notifications.NotificationArgs;
import com.example.myapp.ViewIds;
import com.example.myapp.Shared.CustomBackgroundButton;
import com.example.myapp.Shared.CustomBackgroundConstraintLayout;
import com.example.myapp.Shared.ImageOperations.MyImageView;
import com.example.myapp.DrawableIds;
import com.example.myapp.UserInterface.Shared.BaseFragment;
import com.example.myapp.ResourceIds;
import com.example.myapp.LayoutIds2;
import com.example.myapp.ResourceIdTable;
import com.example.myapp.constants.Identifiers;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Fragment showing the radar as a circle
 */
public class RadarCircleFragment extends BaseFragment {
    /**
     * Root of the inflated layout; the radar view and the avatar container are added to it in
     * code.
     */
    private RelativeLayout rootLayout;
    private CustomBackgroundConstraintLayout avatarContainer;
    private MyImageView avatarView;

    private CustomBackgroundButton ageRangeButton;

    /**
     * Set when a radar list request fails and cleared when a later list arrives or on resume;
     * while set, checkForListUpdate hides the radar and the empty view.
     */
    private boolean hasApiError = false;

    /**
     * Created lazily on the first age-range tap and reused for later taps until the view is
     * destroyed.
     */
    private PropertiesBottomSheet ageRangeDialog;

    /**
     * -- Views --
     */
    private static RadarView radarView;
    /**
     * Shown only when a cached list exists but holds fewer than six profiles.
     */
    private View emptyView;

    public RadarCircleFragment() {
        super();
    }

    /**
     * Reacts to changes of the cached radar list, skipping changes that only touched the radar
     * list's last action date.
     */
    private final BroadcastReceiver listUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getActivity() != null && !getActivity().isFinishing() && !isDetached() && !isRemoving()) {
                Logger.debug("NewRadarAsCircleViewFragment", "radarViewDebug:    _handleCompleteListReset");
                // A missing or non-identifier extra leaves doRefreshList true, so any change with
                // an unknown source refreshes.
                Serializable sourceTypeInformation = intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Data_Extra");
                boolean doRefreshList = true;
                // Exclude changes caused by the radar list's last action date
                if (sourceTypeInformation instanceof LastActionSourceIdentifier) {
                    if ((LastActionSourceIdentifier)sourceTypeInformation == LastActionSourceIdentifier.RADAR_LIST_LAST_ACTION_DATE) {
                        doRefreshList = false;
                    }
                }
                if (doRefreshList) {
                    checkForListUpdate(true);
                }
            }
        }
    };

    /**
     * Runs when a radar list request has finished, so the pull-to-refresh spinner and the global
     * loading symbol are stopped first.
     */
    private final BroadcastReceiver profilesReceivedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getActivity() != null && !getActivity().isFinishing() && !isDetached() && !isRemoving()) {
                Logger.debug("NewRadarAsCircleViewFragment", "radarViewDebug:    _handleRadarUsersListReceived");
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                // Hide loading symbol
                NavigationManager.getInstance().hideLoadingSymbol();

                Logger.debug("NewRadarAsCircleViewFragment", "radarViewDebug:     _handleRadarUsersListReceived() - calling _checkForListUpdate");

                // After a failed request, success dismisses the error notification and asks the
                // radar to reload profiles; a normal success only re-evaluates which view is
                // visible, without reloading the radar's profiles.
                if (hasApiError) {
                    hasApiError = false;
                    InternalNotificationManager.getInstance().dismissNotificationByTag("elastic_down_server_error");
                    checkForListUpdate(true);
                } else {
                    checkForListUpdate(false);
                }
            }

        }
    };

    /**
     * The same receiver is registered for both the location-canceled and the canceled-on-rationale
     * actions; both schedule the location check half a second later.
     */
    private final BroadcastReceiver locationCanceledReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getActivity() != null && !getActivity().isFinishing() && !isDetached() && !isRemoving()) {
                new Handler(Looper.getMainLooper()).postDelayed(checkLocationRunnable, 500L);
            }
        }
    };

    /**
     * Decides what to do about location each time it runs: restart updates, dismiss the location
     * prompt, or show it. It then always re-checks the list.
     */
    private final Runnable checkLocationRunnable = () -> {
        if (getActivity() != null && !getActivity().isFinishing() && !isDetached() && !isRemoving()) {
            // getAndSet(false) is only reached when location is enabled, so a pending restart flag
            // stays set while location is off. Once location is on, the flag triggers exactly one
            // restart.
            if (MainActivity.getInstance().getLocationProvider().isLocationEnabled() && MainActivity.getInstance().pendingLocationRestart.getAndSet(false)) {
                MainActivity.getInstance().restartLocationUpdates();
            } else if (ContextCompat.checkSelfPermission(MyApplication.getAppContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && MainActivity.getInstance().getLocationProvider().isLocationEnabled() && SharedPreferencesManager.getInstance().isLocationToggleOn()) {
                // Reached when permission, provider and toggle are all on, so the "allow location"
                // prompt is no longer needed.
                InternalNotificationManager.getInstance().dismissNotificationByTag("allow_location_services");
            } else {
                // The notification's action turns the toggle on and restarts location updates
                // after 100 ms. The list check is posted at 200 ms so it runs after that restart.
                HashMap<NotificationArgs, Object> notifData = NotificationManager2.getInstance().getStore().buildLocationNotification(() -> {
                    SharedPreferencesManager.getInstance().setLocationToggleSwitchState(true);
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(() -> MainActivity.getInstance().restartLocationUpdates(), 100L);
                    // Check for a list update after the location restart
                    handler.postDelayed(() -> {
                        checkForListUpdate(true);
                    }, 200L);
                });
                // The notification is bound to the parent tag when nested inside RadarFragment and
                // to this fragment's own tag otherwise.
                if (getParentFragment() instanceof RadarFragment) {
                    notifData.put(NotificationArgs.Args_NotificationBoundToFragmentTag, "RadarFragment");
                } else {
                    notifData.put(NotificationArgs.Args_NotificationBoundToFragmentTag, "NewRadarAsCircleViewFragment");
                }
                NotificationManager2.getInstance().show(Identifiers.NotificationIdentifier.Notification_General_Error, notifData);
            }
            // In any case check this too
            checkForListUpdate(true);
        }
    };

    /**
     * Provider state changes check the list immediately and check location again half a second
     * later, so both the current and the settled state are handled.
     */
    private final BroadcastReceiver locationStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getActivity() != null && !getActivity().isFinishing() && !isDetached() && !isRemoving()) {
                Logger.debug("NewRadarAsCircleViewFragment", "radarViewDebug:    _handleLocationProviderStateChanged");
                new Handler(Looper.getMainLooper()).postDelayed(checkLocationRunnable, 500L);
                checkForListUpdate(true);
            }
        }
    };

    /**
     * Only the age-range button uses this listener; the id check guards against it being set on
     * another view.
     */
    private final View.OnClickListener ageRangeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            if (view.getId() == ResourceIds.ageRangeButton) {
                Logger.debug("NewRadarAsCircleViewFragment", "ageRangeDebug:    _localOnClickListener - _setAgeRangeButton");
                if (ageRangeDialog == null) {
                    ageRangeDialog = new PropertiesBottomSheet();
                }
                // The sheet instance is kept in ageRangeDialog so onDestroyView can dismiss it and
                // release its views.
                ageRangeDialog.showWithCallback(6, true, null);
            }
        }
    };

    /**
     * Registers the receivers that only matter while the fragment is resumed; detachListeners is
     * its counterpart in onPause.
     */
    private void attachListeners() {
        Logger.debug("NewRadarAsCircleViewFragment", "ageRangeDebug:    _attachListeners");

        LocalBroadcastManager.getInstance(MyApplication.getAppContext()).registerReceiver(listUpdateReceiver, new IntentFilter("NOTIF_CACHED_RADAR_PROFILES_LIST_CHANGED"));
        LocalBroadcastManager.getInstance(MyApplication.getAppContext()).registerReceiver(profilesReceivedReceiver, new IntentFilter("NOTIF_API_GET_RADAR_PROFILES_LIST_REQUEST_FINISHED"));
        LocalBroadcastManager.getInstance(MyApplication.getAppContext()).registerReceiver(apiErrorReceiver, new IntentFilter("NOTIF_API_Request_Error_Radar"));
        LocalBroadcastManager.getInstance(MyApplication.getAppContext()).registerReceiver(locationCanceledReceiver, new IntentFilter("DEVICE_LOCATION_MANAGER_LOCATION_CANCELED"));
        // A second filter on the same receiver adds another action; a single unregister call later
        // removes both.
        LocalBroadcastManager.getInstance(MyApplication.getAppContext()).registerReceiver(locationCanceledReceiver, new IntentFilter("DEVICE_LOCATION_MANAGER_CANCELED_ON_RATIONALE"));

        // Requires onCreateView to have set ageRangeButton, which holds because onResume runs
        // after the view exists.
        ageRangeButton.setOnClickListener(ageRangeClickListener);
    }

    /**
     * Central state check. notifyRadarView ends up true only in the branch that shows the radar,
     * so updateUserProfiles runs only when at least six cached profiles are displayed.
     */
    private void checkForListUpdate(boolean notifyRadarView) {
        Logger.debug("NewRadarAsCircleViewFragment", "radarViewDebug:    _checkForListUpdate - notifyRadarView? " + notifyRadarView);
        if (getActivity() != null && !getActivity().isFinishing() && !isDetached() && !isRemoving()) {
            if (radarView != null && emptyView != null) {
                // All four conditions must hold to show anything. A missing permission, disabled
                // provider, switched-off toggle or an API error all fall to the branch that hides
                // both views.
                if (ContextCompat.checkSelfPermission(MyApplication.getAppContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && MainActivity.getInstance().getLocationProvider().isLocationEnabled() && SharedPreferencesManager.getInstance().isLocationToggleOn() && !hasApiError) {
                    // A cached list that is not due for refresh is shown as-is; a null list or one
                    // that needs refresh goes to the fetch branch.
                    if (DataCachingManager.getInstance().getRadarProfiles() != null && !DataCachingManager.getInstance().shouldRefreshList(Identifiers.UserListTypeIdentifier.RADAR)
                    ) {
                        // Six is the minimum for the radar. For example, five cached profiles show
                        // the empty view, while six or more fade the radar in.
                        if (DataCachingManager.getInstance().getRadarProfiles().size() >= 6) {
                            Logger.debug("NewRadarAsCircleViewFragment", "radarViewDebug:     _checkForListUpdate() - list is not null and must not be refreshed() - radarView should be visible");
                            // Execute UI animations async
                            radarView.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (radarView != null) {
                                        // The fade restarts only when the radar is hidden or not
                                        // fully opaque, so repeated checks on a visible radar do
                                        // not flicker it.
                                        if (radarView.getVisibility() != View.VISIBLE || radarView.getAlpha() != 1.f) {
                                            // Make RadarView visible and fade it in
                                            radarView.setAlpha(0.f);
                                            radarView.setVisibility(View.VISIBLE);
                                            radarView.animate().alpha(1.f).setStartDelay(50).setDuration(200).setInterpolator(new AccelerateInterpolator());
                                            InternalNotificationManager.getInstance().dismissNotificationByTag("allow_location_services");
                                        }
                                    }
                                    if (emptyView != null) {
                                        emptyView.setVisibility(View.GONE);
                                    }
                                }
                            });
                        } else {
                            // Too few profiles: the radar is hidden and made transparent so a
                            // later fade-in starts from zero, and the empty view is shown instead.
                            Logger.debug("NewRadarAsCircleViewFragment", "RadarListDebug:     _checkForListUpdate() - list is not null and must not be refreshed() - calling _initListAdapter()");

                            if (radarView.getVisibility() != View.GONE || radarView.getAlpha() != 0.f) {
                                radarView.setAlpha(0.f);
                                radarView.setVisibility(View.GONE);
                            }
                            emptyView.setVisibility(View.VISIBLE);

                            // Nothing to update on a hidden radar.
                            notifyRadarView = false;
                        }
                    }
                    // Request Refresh/fetch if needed
                    else {
                        Logger.debug("NewRadarAsCircleViewFragment", "radarViewDebug:    _checkForListUpdate - list is null or needs refresh");
                        // Don't show Loading Panel in the case a cached list already exists
                        if (DataCachingManager.getInstance().getRadarProfiles() == null || DataCachingManager.getInstance().getRadarProfiles().size() <= 0) {
                            // The loading symbol appears only when there is no cached list or it
                            // is empty; with stale but non-empty data, the old state stays on
                            // screen during the fetch.
                            NavigationManager.getInstance().showLoadingSymbolWithDelay(false, false);
                        }
                        // The result arrives through the request-finished or API-error broadcast,
                        // which calls this method again.
                        DataService.getInstance().requestRadarProfiles(100, 0);
                        // Don't show Empty label
                        emptyView.setVisibility(View.GONE);

                        notifyRadarView = false;
                    }
                }
                // Hide all other visible controls
                else {
                    // Location is unavailable or the last request failed. Both views are hidden,
                    // and the location or error notification stands in for the list.
                    Logger.debug("NewRadarAsCircleViewFragment", "RadarListDebug:     _checkForListUpdate() - hiding views");
                    if (radarView.getVisibility() != View.GONE || radarView.getAlpha() != 0.f) {
                        radarView.setAlpha(0.f);
                        radarView.setVisibility(View.GONE);
                    }
                    // Hide Empty label
                    emptyView.setVisibility(View.GONE);

                    notifyRadarView = false;
                }
                // Runs synchronously, before the posted fade-in has executed.
                if (notifyRadarView) {
                    radarView.updateUserProfiles(true);
                }
            }
        }
    }

    /**
     * LocalBroadcastManager removes a receiver from every filter it was registered with, so one
     * call covers both location-canceled actions.
     */
    private void detachListeners() {
        Logger.debug("NewRadarAsCircleViewFragment", "ageRangeDebug:    _detachListeners");
        LocalBroadcastManager.getInstance(MyApplication.getAppContext()).unregisterReceiver(listUpdateReceiver);
        LocalBroadcastManager.getInstance(MyApplication.getAppContext()).unregisterReceiver(profilesReceivedReceiver);
        LocalBroadcastManager.getInstance(MyApplication.getAppContext()).unregisterReceiver(apiErrorReceiver);
        LocalBroadcastManager.getInstance(MyApplication.getAppContext()).unregisterReceiver(locationCanceledReceiver);

        // Clears the click listener that attachListeners set, so taps do nothing while paused.
        ageRangeButton.setOnClickListener(null);
    }

    /**
     * Builds the current user's avatar in code and adds it above the radar. The container starts
     * transparent and is faded in by onViewCreated.
     */
    private void addSelfAvatar() {
        if (getContext() == null) {
            return;
        }

        // Create avatar container with background
        avatarContainer = new CustomBackgroundConstraintLayout(getContext());
        avatarContainer.applyStyle(ResourceIdTable.avatarBackground);
        avatarContainer.setAlpha(0.f);

        // Layout
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        containerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        containerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The dimension is rounded up to whole pixels and reused below as the image's margin on
        // every side inside the container.
        int margin = (int) Math.ceil(getResources().getDimension(ViewIds.avatarContainerMargin));
        // Subtracting the image's own margin puts the image's bottom edge at bottomOffset. For
        // example, bottomOffset 120.4 with a 7.2 dimension gives margin 8 and a container margin
        // of 112, so the image ends 120 px above the bottom.
        containerParams.setMargins(0, 0, 0, Math.round(RadarView.bottomOffset - margin));
        avatarContainer.setLayoutParams(containerParams);
        avatarContainer.setClipChildren(false);

        // Create avatar image view
        avatarView = new MyImageView(MainActivity.getInstance());
        // Add Shadow foreground
        Drawable shadow = ResourcesCompat.getDrawable(MyApplication.getAppContext().getResources(), DrawableIds.avatarShadow, MainActivity.getInstance().getTheme());
        avatarView.setForeground(shadow);
        UserProfile profile = DataCachingManager.getInstance().getCurrentUser();
        if (profile != null) {
            UserProfileImage profilePic = profile.getAvatarImage();
            if (profilePic != null) {
                setSelfUserImageInView(avatarView, profilePic.getUrl());
            }
        }

        // Layout
        ConstraintLayout.LayoutParams imgParams = new ConstraintLayout.LayoutParams(Math.round(RadarView.selfUserCircleWidth), Math.round(RadarView.selfUserCircleWidth));
        // The square image is constrained to all four parent edges, so it sits centred in the
        // container with the margin around it.
        imgParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        imgParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        imgParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        imgParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        imgParams.setMargins(margin, margin, margin, margin);
        avatarView.setLayoutParams(imgParams);

        // Set onClickListener
        avatarView.setOnClickListener(view -> {
            UserProfile currentUser = DataCachingManager.getInstance().getCurrentUser();
            if (currentUser != null) {
                // Taps are ignored while the radar is animating; they open the profile only when
                // the radar is absent, idle or settled.
                if (radarView == null || radarView.isIdle() || radarView.isSettled()) {
                    // Give physical feedback
                    view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

                    AppUtils.showUserProfileOrGate(currentUser.getSlug(), currentUser.getUsername(), true);
                }
            }
        });

        // Add imageView to container
        avatarContainer.addView(avatarView);

        // Added after the radar view, so the avatar is drawn on top of it.
        rootLayout.addView(avatarContainer);
    }

    /**
     * Drops the shared radar instance so the next onCreateView builds a new one.
     */
    public static void clearRadarView() {
        radarView = null;
    }

    public static boolean hasRadarView() {
        return radarView != null;
    }

    // Listeners
    private final BroadcastReceiver apiErrorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles only the radar list request's error, matched by the request code extra;
            // errors for other requests are ignored.
            if (getActivity() != null && !getActivity().isFinishing() && !isDetached() && !isRemoving()) {
                Logger.debug("NewRadarAsCircleViewFragment", "radarViewDebug:    _handleApiError");
                if (intent != null) {
                    DataServiceGlobals.RequestIdentifier codeRequest = (DataServiceGlobals.RequestIdentifier) intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Data_Request_Code");
                    if (codeRequest == DataServiceGlobals.RequestIdentifier.RADAR_PROFILES_LIST) {

                        Logger.debug("NewRadarAsCircleViewFragment", "elasticSearchDebug:    _handleApiRadarError(Broadcastreceiver) - hideLoadingSymbol");
                        NavigationManager.getInstance().hideLoadingSymbol();
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setRefreshing(false);
                        }

                        // The flag is set before the check, so checkForListUpdate takes the hide
                        // branch and does not request the list again.
                        hasApiError = true;
                        checkForListUpdate(true);

                        // Show error notification
                        HashMap<NotificationArgs, Object> notifData = NotificationManager2.getInstance().getStore().buildElasticErrorNotification();

                        // Same binding rule as the location notification: the parent tag when
                        // nested in RadarFragment, otherwise this fragment's tag.
                        if (getParentFragment() instanceof RadarFragment) {
                            notifData.put(NotificationArgs.Args_NotificationBoundToFragmentTag, "RadarFragment");
                        } else {
                            notifData.put(NotificationArgs.Args_NotificationBoundToFragmentTag, "NewRadarAsCircleViewFragment");
                        }
                        NotificationManager2.getInstance().show(Identifiers.NotificationIdentifier.Notification_General_Error, notifData);

                    }
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug("NewRadarAsCircleViewFragment", "onCreateView");

        // The root is cast to RelativeLayout because the radar and avatar are later positioned
        // with RelativeLayout rules.
        rootLayout = (RelativeLayout) inflater.inflate(LayoutIds2.radarCircleFragment, container, false);

        emptyView = rootLayout.findViewById(ResourceIds.emptyView);

        ageRangeButton = rootLayout.findViewById(ResourceIds.ageRangeButton);

        ImageView imageView = rootLayout.findViewById(ResourceIds.backgroundImage);
        imageView.setImageBitmap(AppUtils.decodeBitmapSampled(MyApplication.getAppContext().getResources(), AppUtils.getColorOrDefault(), true));

        // The static radar view is created once with the application context. Later calls reuse it
        // after detaching it from the previous root, because a view can have only one parent.
        if (radarView == null) {
            // Create new instance
            radarView = new RadarView(MyApplication.getAppContext());
            // Set Layout
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            radarView.setLayoutParams(params);
            // A new radar starts transparent and stays that way until checkForListUpdate fades it
            // in.
            radarView.setAlpha(0.f);
        } else {
            // Remove RadarView from other parent if exists
            if (radarView.getParent() instanceof ViewGroup) {
                ((ViewGroup) radarView.getParent()).removeView(radarView);
            }
        }
        // Added before the avatar so that it stays behind it.
        rootLayout.addView(radarView);

        // Must run before onViewCreated, which animates the avatarContainer this call creates.
        addSelfAvatar();

        // Listen to location provider state changes
        LocalBroadcastManager.getInstance(MyApplication.getAppContext()).registerReceiver(locationStateReceiver, new IntentFilter("DEVICE_LOCATION_MANAGER_LOCATION_PROVIDER_STATE_CHANGED"));

        return rootLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // View references are dropped, but radarView is kept in its static field for reuse. Any
        // failure during cleanup is reported instead of thrown.
        try {
            rootLayout = null;

            emptyView = null;

            ageRangeButton = null;

            // A dialog created by an age-range tap is dismissed and its views released so it does
            // not keep this view hierarchy.
            if (ageRangeDialog != null) {
                ageRangeDialog.dismissIfType(-1);
                ageRangeDialog.releaseViews();
            }

            // Clean listeners
            LocalBroadcastManager.getInstance(MyApplication.getAppContext()).unregisterReceiver(locationStateReceiver);
        } catch (Throwable ex) {
            CrashReporter.report(ex);
        }
    }

    @Override
    public void onPause() {
        Logger.debug("NewRadarAsCircleViewFragment", "ageRangeDebug:    onPause");

        // Stops the shared radar while paused; onResume does not restart it directly but rechecks
        // the list through the location check.
        if (radarView != null) {
            // Stop Radar View
            radarView.stop();
        }

        // Unregisters the receivers registered in onResume so no list or location updates reach a
        // paused fragment.
        detachListeners();

        super.onPause();
    }

    @Override
    public void onResume() {
        Logger.debug("NewRadarAsCircleViewFragment", "ageRangeDebug:    onResume");

        attachListeners();

        super.onResume();

        // A failure from an earlier session does not keep the radar hidden after returning.
        hasApiError = false;

        int delay = 0;
        // When location is ready, the check waits 500 ms, presumably to let updates settle;
        // otherwise it runs on the next main-loop pass, which may show the location prompt.
        if (ContextCompat.checkSelfPermission(MyApplication.getAppContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && MainActivity.getInstance().getLocationProvider().isLocationEnabled() && SharedPreferencesManager.getInstance().isLocationToggleOn()) {
            delay = 500;
        }

        // The runnable ends with checkForListUpdate(true), so every resume re-evaluates the radar.
        new Handler(Looper.getMainLooper()).postDelayed(checkLocationRunnable, delay);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Fades in the avatar created in onCreateView over 200 ms.
        avatarContainer.animate().alpha(1.f).setStartDelay(0).setDuration(200).setInterpolator(new DecelerateInterpolator());
    }

    /**
     * Static so it needs no fragment instance. A null image view is ignored, and the link is
     * passed on to the image helper unchanged.
     */
    public static void setSelfUserImageInView(MyImageView imageView, final String partialLink){
            if (imageView != null) {
                // provide squareImage WIDTH
                final int minImgWidth = ImageHelper.getInstance().getImageWidthForIdentifier(Identifiers.ImageWidthIdentifier.HALF_DISPLAY_WIDTH);
                Logger.debug("NewRadarAsCircleViewFragment", "imageCacheDebug:    setSelfUserImageInView() - minImgWidth = " + minImgWidth);
                // The requested width is half the display width, which the helper uses to choose
                // the image size.
                ImageHelper.getInstance().loadIntoView(partialLink, minImgWidth, 0, true, imageView, 0);
        }
    }
}
