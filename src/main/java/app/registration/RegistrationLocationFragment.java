/*
 * Registration step that gets the user's city from device location or from a Places autocomplete
 * pick, has the server validate it, and then moves on. Turning on the switch runs
 * autoFillLocation, which sets the static isWaitingForLocation flag and starts a request. The
 * finished broadcast triggers an address lookup, and GeocoderReceiver writes its result into
 * countryCode, city and the other address fields. The Next button sends those fields to
 * validateRegistration, and validationReceiver passes the reply to handleValidationResponse, which
 * narrows the fields and decides whether to advance.
 */
package app.registration;

import app.util.AppUtils;
import app.util.Logger;

import com.example.myapp.ColorResources;
import com.example.myapp.RegistrationFlow;

import app.registration3.BasicRegistrationInformation;
import app.registration3.LatLng;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.airbnb.lottie.LottieAnimationView;
import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.DataAdapter.Responses.ValidateResponse;
import com.example.myapp.DataServices.DataTransferObjects.ValidateRegistrationRequestDto;
import com.example.myapp.DataServices.DataService;
import com.example.myapp.DataServices.SharedPreferencesManager;
import com.example.myapp.NavigationManager;
import com.example.myapp.MainActivity;
import com.example.myapp.MyApplication;
import com.example.myapp.Notifications.NotificationArgs;
import com.example.myapp.ColorStringIds;
import com.example.myapp.ViewIds;
import com.example.myapp.Shared.CustomBackgroundButton;
import com.example.myapp.Shared.CustomBackgroundTextInputEditText;
import com.example.myapp.DrawableIds;
import com.example.myapp.UserInterface.Shared.BaseFragment;
import com.example.myapp.UserInterface.Shared.StateAnimator;
import com.example.myapp.ResourceIds;
import com.example.myapp.LayoutIds2;
import com.example.myapp.StyleResourceIds;
import com.example.myapp.constants.Identifiers;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.material.textfield.TextInputLayout;

import app.notifications.NotificationManager2;
import app.text.StringUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class RegistrationLocationFragment extends BaseFragment implements View.OnClickListener, StateAnimator.StateListener {

    /**
     * Static, so one pending location request is shared by every instance of this fragment.
     * autoFillLocation sets it with getAndSet. It is cleared by a result, a cancel, the six-second
     * timeout, the switch turning off, or a tap on the city input, and each of those reads it with
     * getAndSet or set so only one path reports the outcome.
     */
    private static final AtomicBoolean isWaitingForLocation = new AtomicBoolean(false);
    private final CompoundButton.OnCheckedChangeListener switchListener;
    private final BroadcastReceiver providerStateReceiver;
    private final BroadcastReceiver permissionDeniedReceiver;
    private final BroadcastReceiver permissionGrantedReceiver;
    private final BroadcastReceiver locationCanceledReceiver;
    protected BroadcastReceiver locationRequestFinishedReceiver;
    protected BroadcastReceiver geocoderReceiver;
    /**
     * Passed along with notifications as their follow-up action. It empties the city input only if
     * the app is active, the fragment is attached, and the field is still in state 4 when it runs.
     */
    final Runnable clearCityRunnable;
    protected BroadcastReceiver validationReceiver;
    protected View rootView;
    /**
     * countryCode through regLatLon hold the current address candidate. GeocoderReceiver fills
     * them, handleValidationResponse nulls the parts the server rejects, and the Next button sends
     * them, not the visible text, to validateRegistration.
     */
    String countryCode;
    String countryName;
    String city;
    String zipCode;
    String googlePlaceId;
    LatLng regLatLon;
    StateAnimator fieldStateController;
    CustomBackgroundTextInputEditText cityInput;
    private boolean resumed;
    private boolean paused;
    /**
     * Once true, the one-time auto-fill branch of toggleStates is skipped for the rest of this
     * instance's life. It is never reset, not even in onCreateView.
     */
    private boolean autoFillAttempted;
    /**
     * Reset in onCreateView. Once validation succeeds, later autocomplete results in
     * onActivityResult are ignored.
     */
    private boolean validationPassed;
    private Drawable errorDrawable, errorDrawableAlt;
    private ProgressBar progressBar;
    private TextInputLayout countryLayout, cityLayout;
    private CustomBackgroundButton nextButton, skipButton;
    private CompoundButton locationSwitch;
    private TextView statusText;

    /**
     * Creates all listeners and receivers once, so registerReceivers and unregisterReceivers
     * always act on the same instances. GeocoderReceiver gets this fragment so it can write the
     * address fields directly.
     */
    public RegistrationLocationFragment()
    {
        resumed = false;
        paused = false;
        rootView = null;
        switchListener = new CompoundButton.OnCheckedChangeListener()
        {
            @Override // android.widget.CompoundButton.OnCheckedChangeListener
            public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
                // Detached while handling the change, so any setChecked reached from
                // autoFillLocation cannot call this listener again. It is reattached at the end.
                locationSwitch.setOnCheckedChangeListener(null);
                Logger.debug("ThirdRegistrationStepLocationFragment", "ls_debug:    localOnCheckedChangeListener - onCheckedChanged() - removed onCheckedChangeListener");
                // The new switch value is stored before autoFillLocation runs, because
                // autoFillLocation requires isLocationToggleOn as well as a checked switch.
                // Turning the switch off therefore makes autoFillLocation do nothing.
                SharedPreferencesManager.getInstance().setLocationToggleSwitchState(value);
                // Turning the switch off abandons a pending request. The delayed checks in
                // startLocationRequest then find the flag false and show nothing.
                if (!value) {
                    isWaitingForLocation.set(false);
                    setProgressVisible(false);
                    statusText.setVisibility(View.GONE);
                }
                autoFillLocation();
                locationSwitch.setOnCheckedChangeListener(switchListener);
                Logger.debug("ThirdRegistrationStepLocationFragment", "ls_debug:    localOnCheckedChangeListener - onCheckedChanged() - set onCheckedChangeListener");
            }
        };
        // providerStateReceiver, permissionDeniedReceiver and permissionGrantedReceiver all rerun
        // autoFillLocation after the same lifecycle guard. That call picks its branch again from
        // the new provider and permission state.
        providerStateReceiver = new BroadcastReceiver()
        {
            @Override // android.content.BroadcastReceiver
            public void onReceive(Context context, Intent intent)
            {
                if (getActivity() == null || getActivity().isFinishing() || isDetached() || isRemoving()) {
                    return;
                }
                autoFillLocation();
            }
        };
        permissionDeniedReceiver = new BroadcastReceiver()
        {
            @Override // android.content.BroadcastReceiver
            public void onReceive(Context context, Intent intent)
            {
                if (getActivity() == null || getActivity().isFinishing() || isDetached() || isRemoving()) {
                    return;
                }
                autoFillLocation();
            }
        };
        permissionGrantedReceiver = new BroadcastReceiver()
        {
            @Override // android.content.BroadcastReceiver
            public void onReceive(Context context, Intent intent)
            {
                if (getActivity() == null || getActivity().isFinishing() || isDetached() || isRemoving()) {
                    return;
                }
                autoFillLocation();
            }
        };
        locationCanceledReceiver = new BroadcastReceiver()
        {
            @Override // android.content.BroadcastReceiver
            public void onReceive(Context context, Intent intent)
            {
                // A cancelled request, whether cancelled outright or on the rationale screen,
                // stops the waiting UI. It re-syncs the switch with permission, provider and
                // preference without triggering switchListener.
                if (getActivity() != null && !getActivity().isFinishing() && !isDetached() && !isRemoving()) {
                    setProgressVisible(false);
                    statusText.setVisibility(View.GONE);
                    updateLocationSwitch(false);
                    isWaitingForLocation.set(false);
                }
            }
        };
        locationRequestFinishedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.debug("ThirdRegistrationStepLocationFragment", "registerDebug:    locationRequestFinishedReceiver - onReceive");
                if (getActivity() == null || getActivity().isFinishing() || isDetached() || isRemoving()) {
                    return;
                }
                boolean wasSuccessful = intent.getBooleanExtra("DEVICE_LOCATION_MANAGER_SUCCESS", false);
                // On failure the UI is reset every time, but the error notification appears only
                // if a request was still pending. getAndSet clears the flag so the six-second
                // timeout does not report the same failure again.
                if (!wasSuccessful) {
                    Logger.debug("ThirdRegistrationStepLocationFragment", "registerDebug:    locationRequestFinishedReceiver - onReceive - DEVICE_LOCATION_MANAGER_SUCCESS == false or not waiting for result");
                    setProgressVisible(false);
                    statusText.setVisibility(View.GONE);
                    if (isWaitingForLocation.getAndSet(false)) {
                        HashMap<NotificationArgs, Object> arguments = NotificationManager2.getInstance().getStore().buildConnectionNotification(null);
                        NotificationManager2.getInstance().showNotification(Identifiers.NotificationIdentifier.Notification_General_Error, arguments);
                        return;
                    }
                    return;
                }
                // Success is acted on only for a pending request. The address lookup started here
                // ends in the broadcast handled by geocoderReceiver.
                if (isWaitingForLocation.getAndSet(false)) {
                    MainActivity.getInstance().getSingleton().fillAddressFromLastLocation(false);
                }
            }
        };
        geocoderReceiver = new GeocoderReceiver(this);
        clearCityRunnable = new Runnable() {
            @Override
            public void run() {
                if (MainActivity.getInstance().isAppActive() && !isDetached() && !isRemoving() && fieldStateController.getState() == 4) {
                    cityInput.setText(null);
                }
            }
        };
        validationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (getActivity() == null || getActivity().isFinishing() || isDetached() || isRemoving()) {
                    return;
                }
                handleValidationResponse(intent);
            }
        };
    }

    /**
     * Called from onStart. Every failure during broadcast registration is caught and reported, so
     * the view listeners below are still attached.
     */
    private void registerReceivers()
    {
        try
        {
            LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(locationRequestFinishedReceiver, new IntentFilter("DEVICE_LOCATION_MANAGER_LOCATION_REQUEST_FINISHED"));
            LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(geocoderReceiver, new IntentFilter("DEVICE_LOCATION_MANAGER_GEOCODER_ADDRESS_DETAILS_REQUEST_FINISHED"));
            LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(providerStateReceiver, new IntentFilter("DEVICE_LOCATION_MANAGER_LOCATION_PROVIDER_STATE_CHANGED"));
            LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(permissionDeniedReceiver, new IntentFilter("DEVICE_LOCATION_MANAGER_LOCATION_PERMISSION_WAS_DENIED_PERMANENTLY"));
            LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(permissionGrantedReceiver, new IntentFilter("DEVICE_LOCATION_MANAGER_LOCATION_PERMISSION_IS_GRANTED"));
            LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(locationCanceledReceiver, new IntentFilter("DEVICE_LOCATION_MANAGER_LOCATION_CANCELED"));
            // The same receiver is registered for two actions. The single unregisterReceiver call
            // in unregisterReceivers removes both registrations, since LocalBroadcastManager drops
            // all filters of a receiver.
            LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(locationCanceledReceiver, new IntentFilter("DEVICE_LOCATION_MANAGER_CANCELED_ON_RATIONALE"));
            LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(validationReceiver, new IntentFilter("NOTIF_Validate_Request_Finished"));
        }
        catch (Throwable e1)
        {
            CrashReporter.report(e1);
        }
        View view = this.cityInput;
        if (view != null)
        {
            view.setOnClickListener(this);
        }

        // Must follow onCreateView, which creates or reinitialises fieldStateController. Otherwise
        // this call would hit a null controller.
        fieldStateController.attach();
        CompoundButton compoundButton = this.locationSwitch;
        if (compoundButton != null)
        {
            Logger.debug("ThirdRegistrationStepLocationFragment", "ls_debug:    attachListeners() set onCheckedChangeListener");
            compoundButton.setOnCheckedChangeListener(this.switchListener);
        }

        View view2 = this.nextButton;
        if (view2 != null)
        {
            view2.setOnClickListener(this);
        }
        View view3 = this.skipButton;
        if (view3 != null)
        {
            view3.setOnClickListener(this);
        }
    }

    /**
     * Does anything only when the switch is checked and the stored toggle preference is on. The
     * first branch reuses a previously confirmed area without any location request. The second
     * starts a request when location is enabled and coarse permission is granted, where 0 is
     * PackageManager.PERMISSION_GRANTED. The last branch hands the case to MainActivity.
     */
    private void autoFillLocation()
    {
        BasicRegistrationInformation registrationInstance = BasicRegistrationInformation.getInstance();

        if (this.locationSwitch.isChecked() && SharedPreferencesManager.getInstance().isLocationToggleOn()) {
            // Reuse needs a stored instagramValidatedArea with both a city and an identifier, plus
            // an existing city input. handleValidationResponse stores that area after a match.
            if (registrationInstance.instagramValidatedArea != null && registrationInstance.instagramValidatedArea.getCity() != null && registrationInstance.instagramValidatedArea.getIdentifier() != null && this.cityInput != null) {
                Logger.debug("ThirdRegistrationStepLocationFragment", "ls_debug:    autoFillLocation() - first condition");
                registrationInstance.setValidatedArea(registrationInstance.instagramValidatedArea);
                this.cityInput.setText(registrationInstance.getValidatedArea().getCity());
                showCityError(null, false);
                Logger.debug("ThirdRegistrationStepLocationFragment", "registerDebug:    validatedautoFillCity used: " + registrationInstance.getValidatedArea().getCity());
            }
            else if (MainActivity.getInstance().getSingleton().isLocationEnabled() && ContextCompat.checkSelfPermission(MyApplication.getInstance(), "android.permission.ACCESS_COARSE_LOCATION") == 0 && SharedPreferencesManager.getInstance().isLocationToggleOn())
            {
                Logger.debug("ThirdRegistrationStepLocationFragment", "ls_debug:    autoFillLocation() - second condition");
                // getAndSet makes repeated calls while a request is pending return here without
                // starting a second request or a second set of timeouts.
                if (!isWaitingForLocation.getAndSet(true)) {
                    Logger.debug("ThirdRegistrationStepLocationFragment", "ls_debug:    autoFillLocation() - location provider is enabled --> starting locationRequest");
                    startLocationRequest();
                    MainActivity mainInstance = MainActivity.getInstance();
                    mainInstance.getSingleton().getLocation(false, true);
                    return;
                }
                return;
            }
            else {
                MainActivity.getInstance().handleLocationUnavailable();
                Logger.debug("ThirdRegistrationStepLocationFragment", "ls_debug:    autoFillLocation() - third condition");
            }
        }
    }

    /**
     * Called from onStop as the counterpart of registerReceivers. The city input's click listener
     * is left in place.
     */
    private void unregisterReceivers() {
        try {
            LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(locationRequestFinishedReceiver);
            LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(geocoderReceiver);
            LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(providerStateReceiver);
            LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(permissionDeniedReceiver);
            LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(permissionGrantedReceiver);
            LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(locationCanceledReceiver);
            LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(validationReceiver);
        } catch (Throwable e1) {
            CrashReporter.report(e1);
        }
        if (this.locationSwitch != null) {
            Logger.debug("ThirdRegistrationStepLocationFragment", "ls_debug:    detachListeners() removed onCheckedChangeListener");
            this.locationSwitch.setOnCheckedChangeListener(null);
        }
        this.fieldStateController.detach();
        View view = this.nextButton;
        if (view != null) {
            view.setOnClickListener(null);
        }
        View view2 = this.skipButton;
        if (view2 != null) {
            view2.setOnClickListener(null);
        }
    }

    /**
     * A non-null errorText shows the error with errorDrawableAlt when isChecked, or errorDrawable
     * otherwise, and always uses the highlighted shadow. A null errorText clears the error, and
     * isChecked then only chooses between the highlighted and the default shadow colours.
     */
    private void showCityError(String errorText, boolean isChecked) {
        TextView textView = this.cityInput;
        if (textView != null) {
            if (errorText != null) {
                if (isChecked) {
                    textView.setError(errorText, this.errorDrawableAlt);
                    this.cityInput.applyShadow(ColorStringIds.colorHighlighted, ViewIds.shadowRadius, ViewIds.shadowOffset, 17, ColorStringIds.colorShadow, ColorStringIds.colorHighlighted, ViewIds.strokeWidth);
                    return;
                } else {
                    textView.setError(errorText, this.errorDrawable);
                    this.cityInput.applyShadow(ColorStringIds.colorHighlighted, ViewIds.shadowRadius, ViewIds.shadowOffset, 17, ColorStringIds.colorShadow, ColorStringIds.colorHighlighted, ViewIds.strokeWidth);
                    return;
                }
            }
            textView.setError(null);
            if (isChecked) {
                this.cityInput.applyShadow(ColorStringIds.colorHighlighted, ViewIds.shadowRadius, ViewIds.shadowOffset, 17, ColorStringIds.colorShadow, ColorStringIds.colorHighlighted, ViewIds.strokeWidth);
            } else {
                this.cityInput.applyShadow(ColorStringIds.colorDefault, ViewIds.shadowRadius, ViewIds.shadowOffset, 17, ColorStringIds.colorShadow, ColorStringIds.colorDefault, ViewIds.strokeWidth);
            }
        }
    }

    /**
     * Acts only when the extra is the request DTO and the data is a ValidateResponse; anything
     * else is ignored. For example, with invalid = ["city"], the zip code, coordinates, place id
     * and city are nulled, the country stays, and the code takes the missing-city path: state 4,
     * an input error, and the country code nulled too.
     */
    private void handleValidationResponse(Intent intent)
    {
        Logger.debug("ThirdRegistrationStepLocationFragment", "GooglePlacesDebug:    - ThirdRegistrationStepLocationFragment - _handleValidationRequestFinished()");
        Serializable data = intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Data");
        if (intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Data_Extra") instanceof ValidateRegistrationRequestDto) {
            Logger.debug("ThirdRegistrationStepLocationFragment", "GooglePlacesDebug:    - ThirdRegistrationStepLocationFragment - _handleValidationRequestFinished() - extraData instanceof ValidateRegistrationRequestDto = true");
            if (data instanceof ValidateResponse)
            {
                Logger.debug("ThirdRegistrationStepLocationFragment", "GooglePlacesDebug:    - ThirdRegistrationStepLocationFragment - _handleValidationRequestFinished() - data instanceof ValidateResponse = true");
                ValidateResponse response = (ValidateResponse) data;
                // Any invalid or conflict entry drops the zip code, coordinates and place id.
                // Country and city are dropped only when named in the invalid list, so a conflict
                // alone keeps both.
                if (response.invalid != null && response.invalid.size() > 0 || response.conflict != null && response.conflict.size() > 0)
                {
                    zipCode = null;
                    regLatLon = null;
                    googlePlaceId = null;

                    if (AppUtils.jsonArrayContains(response.invalid, "country"))
                    {
                        countryCode = null;
                    }
                    if (AppUtils.jsonArrayContains(response.invalid, "city"))
                    {
                        city = null;
                    }
                }
                else if (!response.getResultCode().equals("200") && response.get_error_response() != null && response.get_error_response().get_child_error_response() != null)
                {
                    if (response.get_error_response().get_child_error_response().getCountryError() != null && response.get_error_response().get_child_error_response().getCountryError().get_errors() != null) {
                        countryCode = null;
                    }
                    if (response.get_error_response().get_child_error_response().getCityError() != null && response.get_error_response().get_child_error_response().getCityError().get_errors() != null) {
                        city = null;
                    }
                    if (response.get_error_response().get_child_error_response().getZipCodeError() != null && response.get_error_response().get_child_error_response().getZipCodeError().get_errors() != null) {
                        zipCode = null;
                    }
                    if (response.get_error_response().get_child_error_response().getRegLatLonError() != null && response.get_error_response().get_child_error_response().getRegLatLonError().get_errors() != null) {
                        regLatLon = null;
                    }
                    if (response.get_error_response().get_child_error_response().getGooglePlaceIdError() != null && response.get_error_response().get_child_error_response().getGooglePlaceIdError().get_errors() != null) {
                        googlePlaceId = null;
                    }
                }
                // The outcome depends on the fields that survive. Country plus city passes.
                // Country without city asks for new input and clears the country. No country shows
                // the country error and clears the city.
                if (countryCode != null && !countryCode.isEmpty())
                {
                    if (city != null && !city.isEmpty())
                    {
                        validationPassed = true;
                        cityInput.setText(city);
                        fieldStateController.applyState(3);
                        // Must come before the identifier comparison below, which reads the
                        // validated area that this call sets.
                        BasicRegistrationInformation.getInstance().setValidatedAreaDetails(countryCode, countryName, zipCode, city, googlePlaceId, regLatLon);

                        if (regLatLon != null && BasicRegistrationInformation.getInstance().googleValidatedArea != null)
                        {
                            // When the server-validated area matches googleValidatedArea by
                            // identifier, it is kept as instagramValidatedArea. The first branch
                            // of autoFillLocation can then reuse it without a new location
                            // request.
                            if (BasicRegistrationInformation.getInstance().googleValidatedArea.getIdentifier() != null && BasicRegistrationInformation.getInstance().googleValidatedArea.getIdentifier().equals(BasicRegistrationInformation.getInstance().getValidatedArea().getIdentifier())) {
                                BasicRegistrationInformation.getInstance().instagramValidatedArea = BasicRegistrationInformation.getInstance().getValidatedArea();
                                Logger.debug("ThirdRegistrationStepLocationFragment", "registerDebug:    autoFillCity: " + BasicRegistrationInformation.getInstance().googleValidatedArea.getCity() + " validatedautoFillCity: " + city);

                                toggleStates(BasicRegistrationInformation.getInstance().instagramValidatedArea, false);
                            } else {
                                refreshStates(false);
                            }
                        }
                        else
                        {
                            refreshStates(false);
                        }
                        // Runs on every successful validation, whichever branch above was taken.
                        BasicRegistrationInformation.getInstance().startNextRegistrationStep();
                        return;
                    }
                    fieldStateController.applyState(4);
                    HashMap<String, Object> arguments = NotificationManager2.getInstance().getStore().buildInputErrorNotification();
                    NotificationManager2.getInstance().showNotification(Identifiers.NotificationIdentifier.Unspecified, arguments);
                    countryCode = null;
                    return;
                }
                fieldStateController.applyState(4);
                HashMap<String, Object> arguments = NotificationManager2.getInstance().getStore().createCountryErrorArgs(clearCityRunnable);
                NotificationManager2.getInstance().showNotification(Identifiers.NotificationIdentifier.Unspecified, arguments);
                city = null;
            }
        }
    }

    /**
     * The bar becomes visible only when the switch is checked and visibility is requested; every
     * other combination hides it. If the switch does not exist yet, the call changes nothing.
     */
    final void setProgressVisible(boolean makeProgressbarVisible)
    {
        Logger.debug("ThirdRegistrationStepLocationFragment", "startDebug:    setProgressViewVisibility(makeProgressbarVisible = " + makeProgressbarVisible + ")");
        if (this.locationSwitch != null)
        {
            Logger.debug("ThirdRegistrationStepLocationFragment", "startDebug:    setProgressViewVisibility(makeProgressbarVisible = " + makeProgressbarVisible + ") - allowLocationButton != null");
            if (!this.locationSwitch.isChecked() || !makeProgressbarVisible)
            {
                Logger.debug("ThirdRegistrationStepLocationFragment", "startDebug:    setProgressViewVisibility(makeProgressbarVisible = " + makeProgressbarVisible + ") - was set invisible");
                this.progressBar.setVisibility(View.INVISIBLE);
            }
            else
            {
                Logger.debug("ThirdRegistrationStepLocationFragment", "startDebug:    setProgressViewVisibility(makeProgressbarVisible = " + makeProgressbarVisible + ") - was set visible");
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the progress bar and schedules two checks on the switch's handler. After 2 s, if still
     * waiting, it shows a notice bound to the city layout but keeps waiting. After 6 s, if still
     * waiting, it gives up, clears the flag, hides progress and shows an error. clearQueue runs at
     * 6 s in every case.
     */
    private void startLocationRequest() {
        if (this.locationSwitch != null) {
            setProgressVisible(true);
            locationSwitch.postDelayed(
            () ->
            {
                if (isWaitingForLocation.get())
                {
                    HashMap<NotificationArgs, Object> arguments = NotificationManager2.getInstance().getStore().buildConnectionNotification(null);
                    arguments.put(NotificationArgs.Args_NotificationContent, MyApplication.getInstance().getString(StyleResourceIds.generalLocServicesNotAvailable));
                    arguments.put(NotificationArgs.Args_NotificationBindToInput, true);
                    NotificationManager2.getInstance().handleNotification(cityLayout, Identifiers.NotificationIdentifier.Notification_General_Error, arguments);
                }
            }, 2000L);

            locationSwitch.postDelayed(
            () ->
            {
                if (isWaitingForLocation.getAndSet(false))
                {
                    setProgressVisible(false);
                    statusText.setVisibility(View.GONE);
                    HashMap<NotificationArgs, Object> arguments = NotificationManager2.getInstance().getStore().buildConnectionNotification(null);
                    NotificationManager2.getInstance().showNotification(Identifiers.NotificationIdentifier.Notification_General_Error, arguments);

                }
                NotificationManager2.getInstance().clearQueue();
            }, 6000L);
        }
    }

    /**
     * Changes the button only while the app is active and the fragment has a context; otherwise
     * the button keeps its current state.
     */
    private void setNextEnabled(boolean enabled) {
        if (this.nextButton != null && getContext() != null) {
            if (MainActivity.getInstance().isAppActive()) {
                this.nextButton.setEnabled(enabled);
            }
        }
    }

    /**
     * Reruns autoFillLocation when location is now enabled and MainActivity had started turning on
     * location services, consuming that flag. Otherwise it only re-syncs the switch. The city
     * input then shows the validated city in state 3 if one exists. With no validated city it
     * makes the one-time auto-fill attempt, unless that is suppressed or coarse permission is
     * missing.
     */
    private void toggleStates(BasicRegistrationInformation.ValidatedRegistrationArea area, boolean autoFill)
    {
       if (getActivity() == null || getActivity().isFinishing() || isDetached() || isRemoving()) {
            return;
        }

        Logger.debug("ThirdRegistrationStepLocationFragment", "ls_debug:    toggleStates()");
        if (MainActivity.getInstance().getSingleton().isLocationEnabled() && MainActivity.getInstance().turnOnLocationServicesProcessStarted.getAndSet(false)) {
            Logger.debug("ThirdRegistrationStepLocationFragment", "ls_debug:    toggleStates() - turnOnLocationServicesProcessStarted = true");
            autoFillLocation();
        } else {
            Logger.debug("ThirdRegistrationStepLocationFragment", "ls_debug:    toggleStates() - turnOnLocationServicesProcessStarted = false");
            updateLocationSwitch(autoFill);
        }
        BasicRegistrationInformation instance = BasicRegistrationInformation.getInstance();
        if (instance.getValidatedArea() != null && instance.getValidatedArea().getCity() != null && !instance.getValidatedArea().getCity().isEmpty()) {
            this.cityInput.setText(instance.getValidatedArea().getCity());
            showCityError(null, false);
            this.fieldStateController.applyState(3);
        } else if (!this.autoFillAttempted && !BasicRegistrationInformation.getInstance().isAutoFillSuppressed() && ContextCompat.checkSelfPermission(MyApplication.getInstance(), "android.permission.ACCESS_COARSE_LOCATION") == 0) {
            // autoFillAttempted becomes true even when autoFill is false. A call from
            // handleValidationResponse, which passes false, therefore uses up the one-time
            // attempt.
            if (autoFill) {
                autoFillLocation();
            }
            this.autoFillAttempted = true;
        }
    }


    private void refreshStates(boolean autoFill) {
        toggleStates(BasicRegistrationInformation.getInstance().getValidatedArea(), autoFill);
    }

    /**
     * The coordinates are sent as their toString form, and the place id only when non-empty. The
     * reply arrives as the NOTIF_Validate_Request_Finished broadcast handled by
     * validationReceiver.
     */
    private void validateRegistration(String country, String cityName, String zip, LatLng latLon, String placeId) {
        ValidateRegistrationRequestDto validateRegistrationRequestDto = new ValidateRegistrationRequestDto();
        validateRegistrationRequestDto.setCountry(country);
        validateRegistrationRequestDto.setCity(cityName);
        validateRegistrationRequestDto.setZipCode(zip);
        if (latLon != null) {
            validateRegistrationRequestDto.setRegLatLon(latLon.toString());
        }
        if (placeId != null && !placeId.isEmpty()) {
            validateRegistrationRequestDto.setGooglePlaceId(placeId);
        }
        DataService.getInstance().validateRegistration2(validateRegistrationRequestDto);
    }

    /**
     * Among the StateListener callbacks only onWarning enables Next. onFocused, onSuccess, onIdle
     * and onError all disable it.
     */
    @Override // StateAnimator.StateListener
    public void onFocused(int state) {
        setNextEnabled(false);
    }

    @Override // StateAnimator.StateListener
    public void onSuccess(int state) {
        setNextEnabled(false);
    }

    @Override // StateAnimator.StateListener
    public void onIdle(int state) {
        setNextEnabled(false);
    }

    @Override // androidx.fragment.app.Fragment
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only a successful autocomplete result with data, before validation has passed.
        // The old validated area and googleValidatedArea are cleared so the picked place cannot
        // match an area filled in earlier from device location.
        if (requestCode == RegistrationFlow.AUTOCOMPLETE_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null && !validationPassed) {
            BasicRegistrationInformation.getInstance().setValidatedArea(null);
            fieldStateController.clearCache();
            Place place = Autocomplete.getPlaceFromIntent(data);
            BasicRegistrationInformation.getInstance().googleValidatedArea = null;
            if (StringUtils.isNotEmpty(place.getName())) {
                cityInput.setText(place.getName());
            }
            fieldStateController.applyState(2);
            MainActivity.getInstance().getSingleton().onPlaceSelected(place);
        }
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        // Tapping the city input abandons a pending location request, so neither delayed check in
        // startLocationRequest reports anything, and opens autocomplete instead.
        if (v.getId() == ResourceIds.cityInput) {
            isWaitingForLocation.set(false);
            setProgressVisible(false);
            statusText.setVisibility(View.GONE);
            MainActivity.getInstance().getSingleton().launchPlacesAutocomplete(this, false);
        } else if (v.getId() == ResourceIds.nextButton) {
            CustomBackgroundTextInputEditText city = this.cityInput;
            if (city != null && city.getText() != null && !this.cityInput.getText().toString().isEmpty()) {
                AppUtils.refreshCurrentPage();
                // If the typed text equals the city of an already validated area that has an
                // identifier, no server round-trip is needed. Any other text sends the stored
                // fields, not the typed text, for validation.
                if (BasicRegistrationInformation.getInstance().getValidatedArea() != null && BasicRegistrationInformation.getInstance().getValidatedArea().getIdentifier() != null && this.cityInput.getText().toString().equals(BasicRegistrationInformation.getInstance().getValidatedArea().getCity())) {
                    this.validationPassed = true;
                    BasicRegistrationInformation.getInstance().startNextRegistrationStep();
                } else {
                    validateRegistration(this.countryCode, this.city, this.zipCode, this.regLatLon, this.googlePlaceId);
                }
            }
        } else if (v.getId() == ResourceIds.skipButton) {
            NavigationManager.getInstance().goToPage(Identifiers.PageIdentifier.PAGE_REGISTRATION_AGE, null);
        }
        // Runs for every click, including clicks on Next with an empty city.
        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
    }

    @Override // androidx.fragment.app.Fragment
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset on each creation. This fragment never sets it to true.
        BasicRegistrationInformation.getInstance().setPromoConsent(false);
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.validationPassed = false;
        this.rootView = inflater.inflate(LayoutIds2.layoutLocation, container, false);
        this.countryLayout = this.rootView.findViewById(ResourceIds.countryLayout);
        this.cityLayout = this.rootView.findViewById(ResourceIds.cityLayout);
        this.cityInput = this.rootView.findViewById(ResourceIds.cityInput);
        this.statusText = this.rootView.findViewById(ResourceIds.statusText);
        this.locationSwitch = this.rootView.findViewById(ResourceIds.locationSwitch);
        this.nextButton = this.rootView.findViewById(ResourceIds.nextButton);
        this.skipButton = this.rootView.findViewById(ResourceIds.skipButton);
        this.progressBar = this.rootView.findViewById(ResourceIds.progressBar);
        LottieAnimationView animationView = this.rootView.findViewById(ResourceIds.animationView);
        // The controller outlives the view. It is created in state 0 on the first view, and later
        // views only reinitialise it, so its state carries across view recreation.
        if (this.fieldStateController == null)
        {
            StateAnimator fieldStateController = new StateAnimator(cityInput, animationView, 7, cityLayout, this);
            this.fieldStateController = fieldStateController;
            fieldStateController.applyState(0);
        }
        else
        {
            fieldStateController.initialize(cityInput, animationView, 7, cityLayout, this);
        }

        // mutate gives each copy its own drawable state, so the two different colour filters do
        // not overwrite each other.
        this.errorDrawable = ContextCompat.getDrawable(MyApplication.getInstance(), DrawableIds.drawableIcon).mutate();
        this.errorDrawable.setBounds(0, 0, this.errorDrawable.getIntrinsicWidth(), this.errorDrawable.getIntrinsicHeight());
        this.errorDrawable.setColorFilter(getResources().getColor(ColorStringIds.colorDrawableTint, null), PorterDuff.Mode.SRC_ATOP);
        this.errorDrawableAlt = ContextCompat.getDrawable(MyApplication.getInstance(), DrawableIds.drawableIcon).mutate();
        this.errorDrawableAlt.setBounds(0, 0, this.errorDrawableAlt.getIntrinsicWidth(), this.errorDrawableAlt.getIntrinsicHeight());
        this.errorDrawableAlt.setColorFilter(getResources().getColor(ColorResources.colorSecondary, null), PorterDuff.Mode.SRC_ATOP);
        return this.rootView;
    }

    @Override // androidx.fragment.app.Fragment
    public void onDetach() {
        NavigationManager viewManager = NavigationManager.getInstance();
        if (viewManager != null) {
            viewManager.hideKeyboard();
        }
        super.onDetach();
    }

    /**
     * Restores resize mode for the soft keyboard, which onResume switches to pan while this page
     * is resumed.
     */
    @Override // androidx.fragment.app.Fragment
    public void onPause() {
        // Paired with registerReceivers in onResume.
        MainActivity.getInstance().getSingleton().unregisterReceivers();
        if (getActivity() != null) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        super.onPause();
    }

    @Override // androidx.fragment.app.Fragment
    public void onResume() {
        super.onResume();
        Logger.debug("ThirdRegistrationStepLocationFragment", "ls_debug:    onResume()");
        if (getActivity() == null || getActivity().isFinishing() || isDetached() || isRemoving()) {
            return;
        }
        Logger.debug("ThirdRegistrationStepLocationFragment", "ls_debug:    onResume() - isActive");

        BasicRegistrationInformation registrationInstance = BasicRegistrationInformation.getInstance();

        MainActivity.getInstance().getSingleton().registerReceivers();
        // Passes autoFill as true only when there is no validated area with a non-empty city. A
        // page that already has a validated city does not start a location request on resume.
        refreshStates(registrationInstance.getValidatedArea() == null || registrationInstance.getValidatedArea().getCity() == null || registrationInstance.getValidatedArea().getCity().isEmpty());

        if (getActivity() != null) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        AppUtils.initializePlaces(true);
    }

    @Override // androidx.fragment.app.Fragment
    public void onStart() {
        super.onStart();
        // Paired with unregisterReceivers in onStop. Broadcasts and clicks are therefore handled
        // only while the fragment is started.
        registerReceivers();
    }

    @Override // androidx.fragment.app.Fragment
    public void onStop() {
        unregisterReceivers();
        super.onStop();
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (MainActivity.getInstance().motionLayout != null) {
            MainActivity.getInstance().motionLayout.transitionToEnd();
            LottieAnimationView lottieAnimationView = MainActivity.getInstance().lottieAnimationView;
        }
    }

    @Override // StateAnimator.StateListener
    public void onWarning(int state) {
        setNextEnabled(true);
    }

    @Override // StateAnimator.StateListener
    public void onError(int state) {
        setNextEnabled(false);
    }

    /**
     * With autoFill false, switchListener is detached around setChecked, so the change neither
     * stores the preference nor calls autoFillLocation. With true, a change in the checked state
     * does reach switchListener. The switch ends up checked only if coarse permission, enabled
     * location and the toggle preference all hold.
     */
    public void updateLocationSwitch(boolean autoFill)
    {
        Logger.debug("ThirdRegistrationStepLocationFragment", "ls_debug:    updateLocationSwitch() - autofill = " + autoFill);
        if (!autoFill) {
            Logger.debug("ThirdRegistrationStepLocationFragment", "ls_debug:    updateLocationSwitch() removed onCheckedChangeListener");
            this.locationSwitch.setOnCheckedChangeListener(null);
        }
        if (ContextCompat.checkSelfPermission(MyApplication.getInstance(), "android.permission.ACCESS_COARSE_LOCATION") == 0 && MainActivity.getInstance().getSingleton().isLocationEnabled() && SharedPreferencesManager.getInstance().isLocationToggleOn()) {
            this.locationSwitch.setChecked(true);
        } else {
            this.locationSwitch.setChecked(false);
        }
        if (!autoFill) {
            Logger.debug("ThirdRegistrationStepLocationFragment", "ls_debug:    updateLocationSwitch() set onCheckedChangeListener");
            this.locationSwitch.setOnCheckedChangeListener(this.switchListener);
        }
    }
}
