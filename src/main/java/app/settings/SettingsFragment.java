/*
 * Shows a settings screen as a RecyclerView whose rows come from the viewTypes array. An inner
 * adapter creates one holder per view type, binds it, and routes row taps to the presenter or to
 * the login, chat and legal-page helpers. Local broadcasts about registration, location and
 * settings updates are received only between onStart and onStop. Each receiver first checks that
 * the fragment is still attached before it refreshes the list, and some of them also ask the
 * presenter to reload settings. The presenter is supplied through setPresenter, which also makes
 * this fragment its listener.
 */
package app.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import R.UserProfileGalleryAdapter;
import app.google.login.AppleLoginManager;
import app.google.login.GoogleLoginManager;
import app.registration3.BasicRegistrationInformation;
import app.ui.settings.AccountSettingsViewHolder;
import app.ui.settings.BaseViewHolder;
import app.ui.settings.HeaderViewHolder;
import app.ui.settings.HelpViewHolder;
import app.util.AppUtils;
import app.util.Logger;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataCachingManager;
import com.example.myapp.DataServices.DataService;
import com.example.myapp.DataServices.SharedPreferencesManager;
import com.example.myapp.HandlerManager;
import com.example.myapp.LayoutIds2;
import com.example.myapp.MainActivity;
import com.example.myapp.MyApplication;
import com.example.myapp.ResourceIds;
import com.example.myapp.UserInterface.Shared.BaseFragment;
import com.example.myapp.NavigationManager;
import com.facebook.FacebookSdk;

public class SettingsFragment extends BaseFragment implements SettingsView {

    /**
     * Log tag passed to every Logger.log call in this class and its adapter.
     */
    public static String TAG = "AppSettingsFragment";

    /**
     * Null until setPresenter runs. The receivers and the click handlers check it, but
     * onDataChanged calls it directly, so it must be set before that is called.
     */
    private SettingsController presenter;
    private View rootView;

    /**
     * Package-private so that ReloadReceiver can swap its adapter. It stays null until
     * onCreateView runs.
     */
    RecyclerView recyclerView;

    /**
     * Each entry is the view type of one row: the account settings row (10) and the help row (11).
     * The adapter also handles type 5.
     */
    final int[] viewTypes = {10, 11
    };


    /**
     * ReloadReceiver holds this fragment so it can reach recyclerView, viewTypes and setLoading.
     */
    private final BroadcastReceiver registrationFinishedReceiver = new ReloadReceiver(SettingsFragment.this);

    /**
     * While the fragment is attached, every matching broadcast reloads settings, but the list is
     * redrawn only when the intent's boolean extra is true. A missing extra counts as false.
     */
    private final BroadcastReceiver facebookSetupReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Nothing happens once the activity is finishing or the fragment is being removed or
            // detached, because the list may no longer be on screen.
            if (getActivity() != null && !getActivity().isFinishing() && !isRemoving() && !isDetached()) {
                boolean shouldRefresh = intent.getBooleanExtra("FLIRTDS_NOTIF_Param_Data_Extra", false);
                if (presenter != null){
                    presenter.reloadSettings();
                }
                if (shouldRefresh){
                    if (recyclerView != null && recyclerView.getAdapter() != null){
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                }
            }
        }
    };

    /**
     * Redraws every row on the permission-granted action that onStart registers it for.
     */
    private final BroadcastReceiver locationPermissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getActivity() != null && !getActivity().isFinishing() && !isDetached() && !isRemoving()){
                if (recyclerView != null && recyclerView.getAdapter() != null){
                    // RecyclerView rejects data-change notifications while it computes layout. A
                    // broadcast that arrives during layout is dropped, not retried.
                    if (!recyclerView.isInLayout() && !recyclerView.isComputingLayout()) {
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                }
            }
        }
    };

    /**
     * onStart registers this receiver for two actions, both of which lead to the same redraw.
     */
    private final BroadcastReceiver locationCanceledReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getActivity() != null && !getActivity().isFinishing() && !isDetached() && !isRemoving()) {
                if (recyclerView != null && recyclerView.getAdapter() != null) {
                    if (!recyclerView.isInLayout() && !recyclerView.isComputingLayout()) {
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                }
            }
        }
    };

    /**
     * Unregistered in onStop and again in onDestroy.
     */
    private final BroadcastReceiver locationProviderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getActivity() != null && !getActivity().isFinishing() && !isDetached() && !isRemoving()){
                if (recyclerView != null && recyclerView.getAdapter() != null){
                    if (!recyclerView.isInLayout() && !recyclerView.isComputingLayout()) {
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                }
            }
        }
    };

    /**
     * Registered for six actions. It also needs a presenter, and it reloads settings before
     * redrawing so that the rows read the reloaded values.
     */
    private final BroadcastReceiver settingsUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getActivity() != null && !getActivity().isFinishing() && !isDetached() && !isRemoving()){
                // If any of these checks fail, the broadcast is ignored entirely, including the
                // settings reload.
                if (recyclerView != null && recyclerView.getAdapter() != null && presenter != null){
                    if (!recyclerView.isInLayout() && !recyclerView.isComputingLayout()) {
                        presenter.reloadSettings();
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                }
            }
        }
    };

    /**
     * Only the flag is used; text and title never reach the indicator. True shows
     * NavigationManager's loading symbol, passing false to it, and false hides the symbol.
     */
    final void setLoading(boolean isLoading, String text, String title) {
        if (isLoading) {
            NavigationManager.getInstance().showLoadingSymbol(false);
        } else {
            NavigationManager.getInstance().hideLoadingSymbol();
        }
    }

    public SettingsController getPresenter() {
        return presenter;
    }

    /**
     * The field is assigned before setListener, so a null argument is stored and then throws a
     * NullPointerException.
     */
    public void setPresenter(SettingsController presenter) {
        this.presenter = presenter;
        presenter.setListener(this);
    }

    /**
     * Called through the SettingsView listener; it saves settings with no null check on the
     * presenter.
     */
    @Override
    public void onDataChanged(){
        presenter.saveSettings();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        Logger.log(TAG, "settingsDebug:    onCreate()");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        Logger.log(TAG, "settingsDebug:    onCreateView()");
        rootView = inflater.inflate(LayoutIds2.settingsLayout, container, false);
        recyclerView = rootView.findViewById(ResourceIds.settingsRecyclerView);
        // Users whose current email is anonymous get an item view cache of 10 holders; everyone
        // else keeps RecyclerView's default.
        if (DataCachingManager.getInstance().getCurrentUser() != null && DataCachingManager.getInstance().isCurrentUserEmailAnonymous()){
            recyclerView.setItemViewCacheSize(10);
        }

        LinearLayoutManager appSettingsLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(appSettingsLayoutManager);
        // The adapter reads presenter when it creates holders, so holders made before setPresenter
        // runs receive null.
        SettingsAdapter adapter = new SettingsAdapter(viewTypes);
        recyclerView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onDestroy() {
        // onStop also unregisters locationProviderReceiver; releasing it here again is harmless. Failures
        // are reported, not thrown, so teardown still reaches super.onDestroy.
        try {
            // The unregister is skipped when no activity is attached. onStop has already released
            // this receiver in the usual order of callbacks.
            if (getActivity() != null) {
                LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(locationProviderReceiver);
            }
        }
        catch (Throwable tr) {
            CrashReporter.report(tr);
        }
        // Only rootView is cleared here; recyclerView keeps its reference.
        rootView = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs after super.onPause on every pause.
        HandlerManager.getInstance().cancelHandlerO();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.log(TAG, "settingsDebug:    onResume()");
        // Redraws every row on each resume, then starts a data refresh. Changes from that refresh
        // reach the rows only through a broadcast or a later resume.
        if (recyclerView != null && recyclerView.getAdapter() != null){
            recyclerView.getAdapter().notifyDataSetChanged();
        }

        DataService.getInstance().refreshData();
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(TAG, "settingsDebug:    onStart()");
        // Receivers are registered only while started. onStop releases all of them.
        if (!isRemoving() && !isDetached()) {
            LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(registrationFinishedReceiver, new IntentFilter("NOTIF_Registration_For_Anonymous_Finished"));
            LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(facebookSetupReceiver, new IntentFilter("NOTIF_Registration_With_Facebook_Basic_Setup_Finished"));
            LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(locationPermissionReceiver, new IntentFilter("DEVICE_LOCATION_MANAGER_LOCATION_PERMISSION_IS_GRANTED"));
            LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(locationProviderReceiver, new IntentFilter("DEVICE_LOCATION_MANAGER_LOCATION_PROVIDER_STATE_CHANGED"));
            LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(locationCanceledReceiver, new IntentFilter("DEVICE_LOCATION_MANAGER_LOCATION_CANCELED"));
            // LocalBroadcastManager adds a second filter for the same receiver, so
            // locationCanceledReceiver handles both cancel actions.
            LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(locationCanceledReceiver, new IntentFilter("DEVICE_LOCATION_MANAGER_CANCELED_ON_RATIONALE"));
            LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(settingsUpdatedReceiver, new IntentFilter("NOTIF_API_Update_Settings_Finished"));
            // settingsUpdatedReceiver collects six filters across these lines, and each one
            // triggers the same reload-and-redraw.
            LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(settingsUpdatedReceiver, new IntentFilter("NOTIF_API_POST_OWN_USER_PROFILE_DETAILS_UPDATE_REQUEST_FINISHED"));
            LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(settingsUpdatedReceiver, new IntentFilter("NOTIF_API_Change_Password_Finished"));
            LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(settingsUpdatedReceiver, new IntentFilter("NOTIF_API_Change_BirthDate_Finished"));
            LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(settingsUpdatedReceiver, new IntentFilter("NOTIF_API_GET_GALLERY_ACCESS_PROFILES_LIST_REQUEST_FINISHED"));
            LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(settingsUpdatedReceiver, new IntentFilter("NOTIF_API_GET_GALLERY_REQUEST_PROFILES_LIST_REQUEST_FINISHED"));
        }
    }

    @Override
    public void onStop(){
        // Releases every receiver that onStart may have registered. Unregistering one that is
        // not registered has no effect.
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(registrationFinishedReceiver);
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(facebookSetupReceiver);
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(locationPermissionReceiver);
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(locationProviderReceiver);
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(locationCanceledReceiver);
        // One unregister call removes a receiver together with all of its filters: all six for
        // settingsUpdatedReceiver and both for locationCanceledReceiver.
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(settingsUpdatedReceiver);
        super.onStop();
    }

    /**
     * The switch state is stored before anything else, so it is saved even when turning the switch
     * off, which starts no permission handling.
     */
    @Override
    public void onLocationServicesChanged(boolean toggled) {
        SharedPreferencesManager.getInstance().setLocationToggleSwitchState(toggled);
        if (toggled) {
            MainActivity.getInstance().handleLocationPermission();
        }
    }

    /**
     * An inner class, so it can reach presenter and the fragment's helpers. Each entry of the
     * given array is one row: the entry is the row's view type and its position is the row's
     * stable id.
     */
    class SettingsAdapter extends RecyclerView.Adapter {
        /**
         * Logs the new switch state and passes it on to onLocationServicesChanged.
         */
        private final CompoundButton.OnCheckedChangeListener locationSwitchListener =
                (buttonView, isChecked) -> {
                    Logger.log(TAG, "settingsDebug:    locationSwitchOnCheckedChangeListener(isChecked = " + isChecked + ")");
                    onLocationServicesChanged(isChecked);
                };

        private final int[] viewTypes;

        public SettingsAdapter(int[] viewTypes) {
            this.viewTypes = viewTypes;
            // Stable ids may be set only while no observer is attached. A freshly constructed
            // adapter has none until it is set on a RecyclerView, so the ids are enabled here.
            if (!hasObservers()) {
                setHasStableIds(true);
            }
            notifyDataSetChanged();
        }

        /**
         * Chooses the binding by the holder's view type. An unbound holder gets onBindData(null),
         * and a bound one gets a lighter update. Any other type leaves the holder untouched, and
         * position is not used.
         */
        public void bindItem(BaseViewHolder holder, final int position) {
            Logger.log(TAG, "settingsDebug:    AppSettingsAdapter - onBindViewHolder()");
            int viewType = holder.getItemViewType();
            switch (viewType) {
                case 5:
                    HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                    if (!headerViewHolder.isBound()) {
                        headerViewHolder.onBindData(null);
                    } else {
                        headerViewHolder.updateContent(null);
                    }
                    break;
                case 10:
                    AccountSettingsViewHolder accountSettingsViewHolder = (AccountSettingsViewHolder) holder;
                    if (!accountSettingsViewHolder.isBound()){
                        accountSettingsViewHolder.onBindData(null);
                    } else if (MainActivity.getInstance().getLocationHelper().isReady()
                            && MainActivity.getInstance().locationRequestPending.getAndSet(false)) {
                        // A pending location request is handled instead of rebinding
                        MainActivity.getInstance().handleLocationPermission();
                    } else {
                        // This branch runs for a bound account row when the location helper is not
                        // ready or no request is pending. Because && short-circuits, the pending
                        // flag is cleared only when the helper is ready. For example: flag true
                        // and helper ready, so handleLocationPermission runs and the flag becomes
                        // false; the next bind then reaches bindProfile.
                        accountSettingsViewHolder.bindProfile(null);
                    }
                    break;
                case 11:
                    HelpViewHolder helpViewHolder = (HelpViewHolder) holder;
                    if (!helpViewHolder.isBound()) {
                        helpViewHolder.onBindData(null);
                    } else {
                        helpViewHolder.updateContent(null);
                    }
                    break;
            }
        }

        /**
         * Inflates the layout for the view type and wires its click listener. Types 5, 10 and 11
         * are known; any other type gets an empty placeholder.
         */
        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Logger.log(TAG, "settingsDebug:    AppSettingsAdapter - onCreateViewHolder()");
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            DataService.getInstance();
            DataCachingManager.getInstance().getCurrentUser();
            BaseViewHolder holder = null;
            View itemView;
            switch (viewType) {

                case 5:
                    itemView = inflater.inflate(LayoutIds2.headerLayout, parent, false);
                    holder = new HeaderViewHolder(itemView);
                    break;

                case 10:
                    itemView = inflater.inflate(LayoutIds2.accountSettingsLayout, parent, false);

                    // The holder receives the presenter reference current at creation. A later
                    // setPresenter does not change the value passed here.
                    holder = new AccountSettingsViewHolder(itemView, presenter);
                    ((AccountSettingsViewHolder) holder).setClickListeners(v -> {
                        // Both ids share one path. It returns early, without haptic feedback, when
                        // the app config is loaded or there is no current user. Login starts only
                        // for a user who is not yet connected, and only while the SDK is
                        // initialized.
                        if (v.getId() == ResourceIds.facebookButton ||
                                v.getId() == ResourceIds.facebookItem){
                            if (AppConfigService.getInstance().getLoaded() || DataCachingManager.getInstance().getCurrentUser() == null) {
                                return;
                            }
                            if (!DataCachingManager.getInstance().getCurrentUser().isFacebookConnected() && FacebookSdk.isInitialized()) {
                                // Registration is marked as started before the login opens. The
                                // user's anonymous-email flag is passed to the login helper.
                                BasicRegistrationInformation.getInstance().registrationStarted = true;
                                AppUtils.showFacebookLogin(SettingsFragment.this, (DataCachingManager.getInstance().getCurrentUser().isEmailAnonymous()));
                            }
                        }  else if (v.getId() == ResourceIds.googleButton) {
                            // Google login starts only when the app is online, the platform
                            // services are available, and caching is not paused. Otherwise the tap
                            // still gives haptic feedback.
                            if (!AppConfigService.getInstance().getOffline()
                                    && MyApplication.getInstance().isGmsAvailable() && !DataCachingManager.getInstance().isPaused()) {
                                GoogleLoginManager.getInstance().continueWithGoogle();
                            }
                        } else if (v.getId() == ResourceIds.appleButton) {
                            if (!AppConfigService.getInstance().isAppleLoginHidden() && !DataCachingManager.getInstance().isMarketingPaused()) {
                                AppleLoginManager.getInstance().startAppleLogin();
                            }
                        } else if (v.getId() == ResourceIds.helpChatButton) {
                            AppUtils.openChatPage(UserProfileGalleryAdapter.HELP_BOT_SLUG, "");
                        } else if (v.getId() == ResourceIds.content_settings_btn_privacy_policy) {
                            AppUtils.openPrivacyPolicy(true);
                        } else if (v.getId() == ResourceIds.content_settings_btn_terms_of_use) {
                            AppUtils.openGeneralTerms(true);
                        } else if (v.getId() != ResourceIds.noActionItem) {
                            if (presenter != null) {
                                if (v.getId() == ResourceIds.blockedUsersButton) {
                                    presenter.openBlockedUsers();
                                } else if (v.getId() == ResourceIds.galleryRequestsButton) {
                                    presenter.openGalleryRequests();
                                } else if (v.getId() == ResourceIds.logoutButton) {
                                    presenter.onLogoutClicked();
                                } else if (v.getId() == ResourceIds.deleteProfileButton) {
                                    presenter.requestDeleteProfile();
                                } else {
                                    return;
                                }
                            }
                        }
                        // Reached by Facebook, Google, Apple, help-chat, privacy, terms and
                        // noActionItem taps, even when their action was skipped.
                        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

                    });
                    break;

                // Unlike the account row, an id this row doesn't handle does not return early, so
                // every tap ends with haptic feedback. galleryRequestsButton has no action here.
                case 11:
                    itemView = inflater.inflate(LayoutIds2.helpItemLayout, parent, false);
                    holder = new HelpViewHolder(itemView, presenter);
                    ((HelpViewHolder) holder).setClickListeners(v -> {
                        if (v.getId() == ResourceIds.helpChatButton) {
                            AppUtils.openChatPage(UserProfileGalleryAdapter.HELP_BOT_SLUG, "");
                        } else if (v.getId() == ResourceIds.noActionItem) {
                            //nothing
                        } else {
                            if (presenter != null) {
                                if (v.getId() == ResourceIds.blockedUsersButton) {
                                    presenter.openBlockedUsers();
                                } else if (v.getId() == ResourceIds.logoutButton) {
                                    presenter.onLogoutClicked();
                                } else if (v.getId() == ResourceIds.deleteProfileButton) {
                                    presenter.requestDeleteProfile();
                                }
                            }
                        }
                        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

                    });

                    break;

            }
            // RecyclerView needs a non-null holder, so an unknown view type gets a holder around
            // an empty View whose onBindData only marks it as bound.
            if (holder == null) {
                holder = new BaseViewHolder(new View(parent.getContext())) {
                    @Override
                    public void onBindData(Bundle args) {
                        bound = true;
                    }
                };
            }
            return holder;
        }

        public void recycleItem(BaseViewHolder holder) {
            // super refers to RecyclerView.Adapter's onViewRecycled, not the override below, so
            // routing onViewRecycled here does not loop back into itself.
            super.onViewRecycled(holder);
        }

        @Override
        public int getItemCount() {
            // A null array yields zero rows, so getItemViewType is never asked for a position.
            if (viewTypes != null) {
                return viewTypes.length;
            } else {
                return 0;
            }
        }

        @Override
        public long getItemId(int position) {
            // Using the position as the id keeps ids stable only while the array's order stays the
            // same. With {10, 11}, the ids are 0 and 1.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // There is no bounds check; RecyclerView asks only for positions below getItemCount.
            return viewTypes[position];
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder returns a BaseViewHolder for every view
            // type, including the placeholder.
            bindItem((BaseViewHolder) holder, position);
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            recycleItem((BaseViewHolder) holder);
        }
    }
}
