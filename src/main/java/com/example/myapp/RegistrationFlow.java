/*
 * Gets the device position and turns coordinates, a Places pick or typed text into address details
 * for a registration, then checks those details locally or through the server. Fixes come from the
 * fused Google client, or from the platform LocationManager when Google Play services are missing,
 * and are stored in mLastLocation after passing through AppUtils.roundToFourDecimals. The fill
 * methods feed startGeocoderAddressDetailsRequest, which reads a SharedPreferences cache or the
 * Geocoder on a worker thread and posts a finished broadcast on the main thread. successReceiver
 * and validationReceiver turn broadcasts into DeviceLocationListener calls, so registerReceivers
 * and startAutocomplete, the only setter of listener, must run first.
 */
package com.example.myapp;

import app.util.AppUtils;
import app.util.Logger;

import app.text.StringUtils;

import app.registration3.LatLng;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.notifications.NotificationManager2;

import com.example.myapp.Analytics.AnalyticsService;
import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.DataAdapter.Responses.ValidateResponse;
import com.example.myapp.DataServices.DataTransferObjects.AddressDetailsDto;
import com.example.myapp.DataServices.DataTransferObjects.UserProfileUpdateRequestDto;
import com.example.myapp.DataServices.DataTransferObjects.ValidateRegistrationRequestDto;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataCachingManager;
import com.example.myapp.DataServices.DataService;
import com.example.myapp.DataServices.SharedPreferencesManager;
import com.example.myapp.constants.Identifiers;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One instance serves one containing activity: the constructor binds the fused client to that
 * activity, while the Geocoder, the receivers and all broadcasts use the application instance.
 */
public class RegistrationFlow {

    /**
     * Gets results from both receivers and from validateAddressDetails; while it is null those
     * results are dropped without notice. Set by startAutocomplete and cleared by clearListener.
     */
    private DeviceLocationListener listener;
    public boolean pendingRequest = false;
    /**
     * Set to true once the constructor has created the fused client; isReady reports it.
     */
    public boolean fusedClientReady = false;
    public static PlacesClient placesClient = null;

    /**
     * Newest fix from any source, with latitude and longitude passed through
     * AppUtils.roundToFourDecimals; null until the first fix arrives, and
     * fillAddressFromLastLocation reports failure while it is null.
     */
    private Location mLastLocation;
    /**
     * Filled lazily by getLocationManager; getPlatformLocation and the platform listener read the
     * field directly and rely on that call having happened first.
     */
    private LocationManager locationManager;
    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * The one fused callback that is kept; getAddressUpdates replaces it and stopLocationUpdates
     * removes it.
     */
    private LocationCallback mLocationCallback;

    /**
     * Action of the geocoder-finished broadcast; the extras below travel on it, with the result
     * and the validate-next flag added only when the lookup succeeded.
     */
    public static final String DEVICE_LOCATION_MANAGER_GEOCODER_ADDRESS_DETAILS_REQUEST_FINISHED = "DEVICE_LOCATION_MANAGER_GEOCODER_ADDRESS_DETAILS_REQUEST_FINISHED";
    private static final String DEVICE_LOCATION_MANAGER_GEOCODER_ADDRESS_DETAILS_RESULT = "DEVICE_LOCATION_MANAGER_GEOCODER_ADDRESS_DETAILS_RESULT";
    private static final String DEVICE_LOCATION_MANAGER_ADDRESS_DETAILS_SHOULD_BE_VALIDATED_NEXT = "DEVICE_LOCATION_MANAGER_ADDRESS_DETAILS_SHOULD_BE_VALIDATED_NEXT";
    /**
     * Action of the location-request-finished broadcast; its DEVICE_LOCATION_MANAGER_SUCCESS extra
     * tells whether mLastLocation was just updated.
     */
    public static final String DEVICE_LOCATION_MANAGER_LOCATION_REQUEST_FINISHED = "DEVICE_LOCATION_MANAGER_LOCATION_REQUEST_FINISHED";
    /**
     * Used as a boolean extra key on both broadcasts, not as an action.
     */
    public static final String DEVICE_LOCATION_MANAGER_SUCCESS = "DEVICE_LOCATION_MANAGER_SUCCESS";
    public static final String DEVICE_LOCATION_MANAGER_LOCATION_MANUALLY_PICKED = "DEVICE_LOCATION_MANAGER_LOCATION_MANUALLY_PICKED";

    /**
     * Request code of the Places autocomplete screen; onActivityResult claims any result that
     * carries it.
     */
    public static final int AUTOCOMPLETE_REQUEST_CODE = 2021;
    /**
     * Time in milliseconds of the last launch that got past the Places check; the starting value 0
     * lets the first launch through.
     */
    private long lastAutocompleteLaunch = 0;
    /**
     * Static, so one flag is shared by every instance in the process. It is set true when platform
     * updates are registered, and false when a single platform fix arrives or stopLocationUpdates
     * removes fused updates.
     */
    private static final AtomicBoolean locationUpdatesActive = new AtomicBoolean(false);
    /**
     * Static, so the unsupported-Places message is reported once per process rather than once per
     * launch.
     */
    private static boolean placesUnsupportedLogged;

    /**
     * Created in the constructor and created again inside the lookup if it is null.
     */
    private Geocoder geocoder;

    /**
     * Outcomes of the registration-address flow; calls made from the receivers run on the main
     * thread, where LocalBroadcastManager delivers broadcasts.
     */
    public interface DeviceLocationListener {
        public void onRegistrationValid(ValidateRegistrationRequestDto tempHeaderDto);
        public void onRegistrationInvalid(ValidateRegistrationRequestDto tempHeaderDto);
        public void onAddressDetailsResult(AddressDetailsDto tempAddressDetails);
    }

    /**
     * Forwards a geocoder result to the listener only when the broadcast reports success and
     * carries an AddressDetailsDto; failures are not passed on, and neither are the validate-next
     * and manually-picked extras.
     */
    private final BroadcastReceiver successReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (listener != null) {
                if (intent.getBooleanExtra(RegistrationFlow.DEVICE_LOCATION_MANAGER_SUCCESS, false)) {
                    Serializable tempSer = intent.getSerializableExtra(DEVICE_LOCATION_MANAGER_GEOCODER_ADDRESS_DETAILS_RESULT);
                    if (tempSer instanceof AddressDetailsDto) {
                        AddressDetailsDto tempAddressDetails = (AddressDetailsDto) intent.getSerializableExtra(DEVICE_LOCATION_MANAGER_GEOCODER_ADDRESS_DETAILS_RESULT);
                        if (tempAddressDetails != null) {
                            Logger.debug("DeviceLocationManager", "registerDebug:    onBroadCastReceived - tempAddressDetails != null - city: " + tempAddressDetails.getCity());
                            listener.onAddressDetailsResult(tempAddressDetails);
                        }
                    }
                }
            }
        }
    };

    /**
     * Handles broadcasts with the NOTIF_Validate_Request_Finished action. Both extras must be
     * present with the expected types, the validated request DTO and the ValidateResponse;
     * otherwise the broadcast is ignored.
     */
    private final BroadcastReceiver validationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Serializable paramData = intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Data");
            Serializable paramDataExtra = intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Data_Extra");

            if (paramDataExtra instanceof ValidateRegistrationRequestDto) {
                if (paramData instanceof ValidateResponse) {
                    ValidateRegistrationRequestDto tempHeaderDto = (ValidateRegistrationRequestDto)paramDataExtra;
                    ValidateResponse validateResponse = (ValidateResponse) paramData;

                    // Checks run in a fixed order: invalid items win over conflicts, and conflicts
                    // win over valid items, so a response that lists both invalid and valid
                    // entries counts as invalid. Success needs a non-empty valid list or the
                    // result code "200"; when no branch matches, nothing is called.
                    if ((validateResponse.invalid != null && validateResponse.invalid.size() > 0)) {
                        // The Validation-Response lists invalid items
                        if (listener != null) {
                            listener.onRegistrationInvalid(tempHeaderDto);
                        }
                        // Invalid and conflicting outcomes also refresh the generic notification;
                        // the valid branch does not.
                        broadcastNotificationUpdate();
                    } else if ((validateResponse.conflict != null && validateResponse.conflict.size() > 0)) {
                        // The Validation-Response lists conflicting items
                        if (listener != null) {
                            listener.onRegistrationInvalid(tempHeaderDto);
                        }
                        broadcastNotificationUpdate();
                    } else if ((validateResponse.valid != null && validateResponse.valid.size() > 0) || validateResponse.getResultCode().equals("200")) {
                        // We successfully received a Validation-Response
                        Logger.debug("DeviceLocationManager", "GooglePlacesDebug:    - validationRequestFinishedReceiver - success - city: " + tempHeaderDto.getCity());
                        if (listener != null) {
                            listener.onRegistrationValid(tempHeaderDto);
                        }
                    }
                }
            }
        }
    };

    /**
     * The activity is used only to create the fused client; the Geocoder uses the application
     * instance and the default locale.
     */
    public RegistrationFlow(Activity containingActivity) {
        super();

        geocoder = new Geocoder(MyApplication.getInstance(), Locale.getDefault());
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(containingActivity);
        fusedClientReady = true;
    }

    /**
     * Builds the geocoder-finished broadcast and sends it on the main thread after a short delay,
     * so receivers run on the main thread even when this is called from the lookup's worker
     * thread.
     */
    private void _fireGeocoderAdressDetailsRequestFinished(boolean successful, boolean tempShouldBeValidatedNext, AddressDetailsDto tempAddressDetails, boolean userInvolved) {
        Intent intent = new Intent(DEVICE_LOCATION_MANAGER_GEOCODER_ADDRESS_DETAILS_REQUEST_FINISHED);
        intent.putExtra(RegistrationFlow.DEVICE_LOCATION_MANAGER_SUCCESS, successful);
        intent.putExtra(RegistrationFlow.DEVICE_LOCATION_MANAGER_LOCATION_MANUALLY_PICKED, userInvolved);

        Logger.debug("DeviceLocationManager", "registerDebug:    autoFillCity... manuallyPicked? " + userInvolved + " successful? " + successful + " sendind broadcast to geocoderAddressDetailsRequestFinishedReceiver");

        if (successful) {
            intent.putExtra(RegistrationFlow.DEVICE_LOCATION_MANAGER_ADDRESS_DETAILS_SHOULD_BE_VALIDATED_NEXT, tempShouldBeValidatedNext);
            intent.putExtra(RegistrationFlow.DEVICE_LOCATION_MANAGER_GEOCODER_ADDRESS_DETAILS_RESULT, tempAddressDetails);
        }

        // Delay in milliseconds before the broadcast goes out: 60 normally, doubled to 120 when
        // the application reports low memory.
        long delay = 60;

        if (MyApplication.getInstance().hasLowMemory()) {
            delay *= 2;
        }

        // A new main-looper Handler is made on each call and no reference to it is kept, so a
        // posted broadcast cannot be cancelled.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(intent);
        }, delay);
    }

    private void _fireLocationRequestFinished(boolean successful) {
        // A found location is posted to the server for the radar (DataService skips it while
        // logged out, within 2 minutes of the last post or under 1 km from it).
        if (successful && mLastLocation != null) {
            DataService.getInstance().requestLocationUpdate(mLastLocation);
        }
        // Sent on failure as well, with the success extra false, so a listener also hears about
        // requests that found nothing.
        Intent intent = new Intent(DEVICE_LOCATION_MANAGER_LOCATION_REQUEST_FINISHED);
        intent.putExtra(RegistrationFlow.DEVICE_LOCATION_MANAGER_SUCCESS, successful);
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(intent);
    }

    /**
     * Continuous variant: Integer.MAX_VALUE means no limit on the number of fixes and no
     * expiration.
     */
    private void getAddressUpdates(boolean userRequest) {
        getAddressUpdates(userRequest, Integer.MAX_VALUE);
    }

    /**
     * Registers a high-accuracy fused request on the main looper; its callback stores each fix and
     * fires the location-request-finished broadcast. Returns without registering anything while
     * the main activity is not loaded.
     */
    private void getAddressUpdates(boolean userRequest, int numberOfUpdates) {

        Logger.debug("DeviceLocationManager", "userLocationDebug1" + ":" + "    " + "DeviceLocationManager - getAddressUpdates()");

        if (!MainActivity.getInstance().isLoaded()) {
            // nothing to do while the activity is not loaded
            return;
        }

        // Fused updates are asked for about every two minutes and are never delivered faster than
        // one minute apart.
        LocationRequest mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(120 * 1000); // two minutes
        mLocationRequest.setFastestInterval(1 * 60 * 1000); // 1 minute, in milliseconds

        // limit the number of updates and let the request expire afterwards
        if ((Integer.MAX_VALUE != numberOfUpdates) && (numberOfUpdates > 0)) {
            mLocationRequest.setNumUpdates(numberOfUpdates);
            // The expiry allows one two-minute interval per requested fix plus one spare interval:
            // for one update, 120000 × 1 + 120000 = 240000 ms. The 1000L literal keeps the product
            // in long arithmetic.
            mLocationRequest.setExpirationDuration(((120 * 1000L) * numberOfUpdates) + (120 * 1000L));
        }

        // Each call removes the previous mLocationCallback before replacing it, so the callback
        // stored last is the only one stopLocationUpdates needs to remove.
        if (mLocationCallback != null) {
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        }
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationAvailability(LocationAvailability locationAvailability) {
                super.onLocationAvailability(locationAvailability);

                if (locationAvailability == null) {
                    Logger.debug("DeviceLocationManager", "userLocationDebug1" + ":" + "    " + "DeviceLocationManager - getAddressUpdates() - onLocationAvailability null");

                    return;
                }

                Logger.debug("DeviceLocationManager", "userLocationDebug1" + ":" + "    " + "DeviceLocationManager - getAddressUpdates() - isLocationAvailable? " + locationAvailability.isLocationAvailable() + " mLastLocation null? " + (null == mLastLocation));

                // Failure is reported only when no fix has ever been stored; once mLastLocation
                // holds a value, a lost signal is not announced.
                if (!locationAvailability.isLocationAvailable() && (null == mLastLocation)) {
                    // Location failed to be retrieved.

                    _fireLocationRequestFinished(false);

                    DataCachingManager.getInstance().getCurrentUser();
                }
            }

            @Override
            public void onLocationResult(LocationResult locationResult) {

                if (locationResult == null) {
                    Logger.debug("DeviceLocationManager", "userLocationDebug1" + ":" + "    " + "DeviceLocationManager - getAddressUpdates() result null");

                    // A null result counts as a failed request.
                    _fireLocationRequestFinished(false);

                    return;
                }

                List<Location> locations = locationResult.getLocations();
                // Each non-null fix in a batch replaces mLastLocation and fires its own broadcast,
                // so a batch of three fixes sends three broadcasts and leaves the last one stored.
                for (Location tempLocation : locations) {
                    if (tempLocation != null) {
                        mLastLocation = tempLocation;
                        // The rounding is applied to the Location object delivered in the result
                        // itself.
                        mLastLocation.setLatitude(AppUtils.roundToFourDecimals(mLastLocation.getLatitude()));
                        mLastLocation.setLongitude(AppUtils.roundToFourDecimals(mLastLocation.getLongitude()));
                        Logger.debug("DeviceLocationManager", "userLocationDebug1" + ":" + "    " + "DeviceLocationManager - getAddressUpdates() - location = " + tempLocation.toString());

                        _fireLocationRequestFinished(true);
                    } else {
                        Logger.debug("DeviceLocationManager", "userLocationDebug1" + ":" + "    " + "DeviceLocationManager - getAddressUpdates() - location null!");
                    }
                }
            }
        };

        mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.getMainLooper());
    }

    /**
     * Creates the platform LocationManager from the main activity on first use and returns the
     * same one afterwards.
     */
    private LocationManager getLocationManager() {

        if (locationManager == null) {
            locationManager = (LocationManager) MainActivity.getInstance().getSystemService(Context.LOCATION_SERVICE);
        }

        return locationManager;
    }

    /**
     * Static and shared: after one IOException has been reported, no further geocoder error of any
     * type is reported by any instance in this process.
     */
    private static boolean ioErrorLogged = false;
    /**
     * Resolves an address on a background thread. Coordinates equal to Double.MAX_VALUE mean that
     * no coordinates are given, and locationName is geocoded instead. The result is cached in the
     * places preferences under the place id, or under a key built from name and coordinates, and
     * the normal paths end by firing the geocoder-finished broadcast.
     */
    private void startGeocoderAddressDetailsRequest(
            double latitude,
            double longitude,
            String googlePlaceId,
            String locationName,
            String suggestedAddress,
            boolean shouldBeValidatedNext,
            boolean manuallyPicked) {

        // Work goes ahead only with both coordinates set or a non-empty name; otherwise a failure
        // broadcast is fired at once and nothing is scheduled.
        if ((latitude != Double.MAX_VALUE && longitude != Double.MAX_VALUE) || (locationName != null && !locationName.isEmpty())) {

            Logger.debug("DeviceLocationManager", "registerDebug:    DeviceLocationManager" + " - startGeocoderAddressDetailsRequest" + " - " + "lat = " + latitude + " ; lon = " + longitude + " ; locationName = " + locationName);
        } else {
            Logger.debug("DeviceLocationManager", "registerDebug:    DeviceLocationManager - startGeocoderAddressDetailsRequest - calling _fireGeocoderAdressDetailsRequestFinished 5 successful = false");
            _fireGeocoderAdressDetailsRequestFinished(false, false, null, manuallyPicked);
            return;
        }

        // A new single-thread executor serves each request; calling shutdown right after
        // scheduling still lets the queued task run, and the thread then ends.
        ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
        // The delay will be 0, which means the task will run immediately.
        scheduler.schedule(() -> {

            double lat = latitude;
            double lng = longitude;

            // Only the cache key and the stored coordinates use the rounded values; the geocoder
            // calls below receive the original latitude and longitude.
            if (lat != Double.MAX_VALUE && lng != Double.MAX_VALUE) {
                try {
                    lat = AppUtils.roundToFourDecimals(lat);
                    lng = AppUtils.roundToFourDecimals(lng);
                } catch (Exception e) {
                    CrashReporter.report(e);
                }
            }

            String key;
            // A lookup without a place id or name gives a key starting with "null, " because Java
            // prints a null String as "null". A text lookup keeps the Double.MAX_VALUE coordinates
            // in its key, for example "12 Main Street, Ireland,
            // 1.7976931348623157E308,1.7976931348623157E308".
            if (null == googlePlaceId || googlePlaceId.isEmpty()) {
                key = locationName + ", " + lat + "," + lng;
            } else {
                key = googlePlaceId;
            }

            AddressDetailsDto tempAddressDetails = null;

            SharedPreferences sp = SharedPreferencesManager.placesPrefs();

            // LOADING CACHED PLACE ITEM IF AVAILABLE
            {
                // A missing key returns null and falls through to a fresh lookup; a stored value
                // that fails to parse is reported and also falls through.
                String cachedPlacesItem = sp.getString(key, null);
                if (null != cachedPlacesItem) {
                    try {
                        ObjectMapper mapper = new ObjectMapper();
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        tempAddressDetails = mapper.readValue(cachedPlacesItem, AddressDetailsDto.class);
                        Logger.debug("DeviceLocationManager", "CACHED PLACES key loaded: " + key);
                    } catch (Throwable t) {
                        CrashReporter.report(t);
                    }
                } else {
                    Logger.debug("DeviceLocationManager", "CACHED PLACES key not found: " + key);
                }
            }

            // CHECKING CACHED PLACE ITEM
            if (tempAddressDetails != null) {
                // A cached entry counts as successful only with non-zero coordinates within ±90
                // latitude and ±180 longitude. An entry that fails this check is still broadcast,
                // as a failure, and no fresh lookup replaces it.
                boolean successful = tempAddressDetails.getLatitude() != 0 && tempAddressDetails.getLongitude() != 0;
                successful = successful && tempAddressDetails.getLatitude() >= -90 && tempAddressDetails.getLatitude() <= 90;
                successful = successful && tempAddressDetails.getLongitude() >= -180 && tempAddressDetails.getLongitude() <= 180;

                Logger.debug("DeviceLocationManager", "registerDebug:    DeviceLocationManager - startGeocoderAddressDetailsRequest - calling _fireGeocoderAdressDetailsRequestFinished 6 successful = " + successful);
                _fireGeocoderAdressDetailsRequestFinished(successful, shouldBeValidatedNext, tempAddressDetails, manuallyPicked);
                return;
            }

            // NO CACHED ITEM, PROCEED WITH LOOK-UP

            AddressDetailsDto _tempAddressDetails = new AddressDetailsDto();

            // The fresh result starts with the place id and coordinates that are already known;
            // address fields are added below when the geocoder finds something.
            if ((googlePlaceId != null && !googlePlaceId.isEmpty())) {
                _tempAddressDetails.setGooglePlaceId(googlePlaceId);
            }

            if (lat != Double.MAX_VALUE && lng != Double.MAX_VALUE) {
                _tempAddressDetails.setLatitude(lat);
                _tempAddressDetails.setLongitude(lng);
            }

            // True only on the main thread; this task runs on the executor's thread, so the retry
            // below is allowed here.
            boolean threadRunning = Looper.getMainLooper().isCurrentThread();

            List<Address> addressList = null;
            try {
                // Ensure geocoder is initialized
                if (null == geocoder) {
                    geocoder = new Geocoder(MyApplication.getInstance(), Locale.getDefault());
                }

                // Without network the lookup waits 500 ms and then tries once, but only while the
                // main activity is active; otherwise addressList stays null and the retry below
                // decides.
                boolean networkAvailable = AppUtils.isNetworkAvailable();
                if (!networkAvailable) {
                    try {
                        Thread.sleep(500); // Wait briefly when no network is available
                    } catch (Exception e) {
                        CrashReporter.report(e);
                    } finally {
                        if (MainActivity.getInstance().isActive()) {
                            if ((lat != Double.MAX_VALUE && lng != Double.MAX_VALUE)) {
                                // Up to two results are asked for, but only the first one is used.
                                addressList = geocoder.getFromLocation(latitude, longitude, 2);
                            } else {
                                addressList = geocoder.getFromLocationName(locationName, 2);
                            }
                        }
                    }
                } else {
                    // Use the coordinates if available, otherwise use the location name
                    if ((lat != Double.MAX_VALUE && lng != Double.MAX_VALUE)) {
                        addressList = geocoder.getFromLocation(latitude, longitude, 2);
                    } else {
                        addressList = geocoder.getFromLocationName(locationName, 2);
                    }
                }
            } catch (Exception geocoderException) {

                // Errors containing DEADLINE are not reported
                if (!ioErrorLogged && AppConfigService.getInstance().isChatAndMatchEnabled()) {
                    // Reporting needs ioErrorLogged still false and the chat-and-match setting on;
                    // an exception with a null message is reported.
                    if (null == geocoderException.getMessage() || !geocoderException.getMessage().contains("DEADLINE")) {
                        if (geocoderException instanceof IOException) {
                            ioErrorLogged = true;
                        }
                        CrashReporter.report(geocoderException);
                    }
                }
            } finally {
                // Retry once when nothing was found and this is not the main thread
                if ((addressList == null || addressList.size() <= 0 || addressList.get(0) == null) && !threadRunning) {
                    // Simple retry logic with a delay
                    try {
                        // The retry waits 500 ms and asks for a single result by coordinates, or by
                        // name for text lookups. It
                        // runs only when the first attempt left no usable first address. If the
                        // main activity is no longer active it is skipped and the list stays
                        // empty.
                        Thread.sleep(500); // Wait before retrying
                        if (MainActivity.getInstance().isActive()) {
                            if ((lat != Double.MAX_VALUE && lng != Double.MAX_VALUE)) {
                                addressList = geocoder.getFromLocation(latitude, longitude, 1);
                            } else {
                                addressList = geocoder.getFromLocationName(locationName, 1);
                            }
                        }
                    } catch (Exception e) {
                        // Errors containing DEADLINE are not reported
                        if (!ioErrorLogged && AppConfigService.getInstance().isChatAndMatchEnabled()) {
                            if (null == e.getMessage() || !e.getMessage().contains("DEADLINE")) {
                                if (e instanceof IOException) {
                                    ioErrorLogged = true;
                                }
                                CrashReporter.report(e);
                            }
                        }
                    }
                }
            }

            // When nothing was found this block is skipped: the success broadcast below still goes
            // out, carrying only the place id and coordinates, and nothing is cached.
            if (addressList != null && addressList.size() > 0) {

                Address tempAddress = addressList.get(0);
                if (tempAddress != null) {
                    Logger.debug("DeviceLocationManager", "registerDebug:    DeviceLocationManager - startGeocoderAddressDetailsRequest() - address = " + tempAddress.toString() + " lat: " + latitude + " lon: " + longitude);

                    // extract coordinates if not done already
                    if (lat == Double.MAX_VALUE || lng == Double.MAX_VALUE) {
                        // For text lookups the coordinates come from the found address; an address
                        // without both coordinates ends the request as a failure and nothing is
                        // cached.
                        boolean validLoc = tempAddress.hasLatitude() && tempAddress.hasLongitude() &&
                                (tempAddress.getLatitude() != Double.MAX_VALUE && tempAddress.getLongitude() != Double.MAX_VALUE);
                        if (validLoc) {
                            _tempAddressDetails.setLatitude(tempAddress.getLatitude());
                            _tempAddressDetails.setLongitude(tempAddress.getLongitude());
                        } else {
                            Logger.debug("DeviceLocationManager", "registerDebug:    DeviceLocationManager - startGeocoderAddressDetailsRequest - calling _fireGeocoderAdressDetailsRequestFinished 7 successful = false");
                            _fireGeocoderAdressDetailsRequestFinished(false, false, null, manuallyPicked);
                            return; // Stop execution if coordinates are invalid
                        }
                    }

                    String tempPostCode = null;
                    if (null != tempAddress.getPostalCode() && !tempAddress.getPostalCode().isEmpty()) {
                        tempPostCode = tempAddress.getPostalCode();
                        Logger.debug("DeviceLocationManager", "registerDebug:    DeviceLocationManager - startGeocoderAddressDetailsRequest() - postCode set: " + tempPostCode);

                    }

                    // Stays 0, so addressList.get(addIndex) below is the same address as
                    // tempAddress.
                    int addIndex = 0;

                    String tempCity = null;
                    if (null != tempAddress.getLocality() && !tempAddress.getLocality().isEmpty()) {
                        tempCity = tempAddress.getLocality();
                        Logger.debug("DeviceLocationManager", "registerDebug:    DeviceLocationManager - startGeocoderAddressDetailsRequest() - city set: " + tempCity);
                    }

                    String tempCountryName = null;
                    if (null != tempAddress.getCountryName() && !tempAddress.getCountryName().isEmpty()) {
                        tempCountryName = tempAddress.getCountryName();
                        Logger.debug("DeviceLocationManager", "registerDebug:    DeviceLocationManager - startGeocoderAddressDetailsRequest() - countryName set: " + tempCountryName);
                    }

                    String tempCountryCode = null;
                    if (null != tempAddress.getCountryCode() && !tempAddress.getCountryCode().isEmpty()) {
                        tempCountryCode = tempAddress.getCountryCode();
                        Logger.debug("DeviceLocationManager", "registerDebug:    DeviceLocationManager - startGeocoderAddressDetailsRequest() - countryCode set: " + tempCountryCode);
                    }

                    // The first address line fills in whichever of postcode and city is missing,
                    // using the other as an anchor; with neither known, no postcode is derived and
                    // the city can only come from the special cases below.
                    if (tempAddress.getAddressLine(0) != null && !tempAddress.getAddressLine(0).isEmpty()) {
                        // if no post-code is found we take it from the address-line part containing the city
                        if ((tempPostCode == null || tempPostCode.isEmpty()) && tempCity != null && !tempCity.isEmpty()) {
                            // Example: the line "Hauptstrasse 1, 8010 Graz, Austria" with locality
                            // "Graz" and no postal code splits into three segments; " 8010 Graz"
                            // contains the city, and removing "Graz" and trimming leaves "8010".
                            // If several segments match, the last one wins; an empty remainder
                            // puts the postcode back to null.
                            String[] stringArray = addressList.get(addIndex).getAddressLine(0).split(",");
                            for (String word : stringArray) {
                                if (word.contains(tempAddress.getLocality())) {
                                    tempPostCode = word.replace(tempCity, "").trim();
                                    if (!tempPostCode.isEmpty()) {
                                        Logger.debug("DeviceLocationManager", "registerDebug:    DeviceLocationManager - startGeocoderAddressDetailsRequest() - postCode set from locality: " + tempPostCode);
                                    } else {
                                        tempPostCode = null;
                                    }
                                }
                            }
                        }

                        // if no city is found we get it from the address-line
                        if (tempCity == null || tempCity.isEmpty()) {
                            // Example: the line "Rue Neuve 5, 1000 Bruxelles, Belgium" with
                            // postcode "1000" and no locality gives the segment " 1000 Bruxelles",
                            // so the city becomes "Bruxelles".
                            if ((tempPostCode != null && !tempPostCode.isEmpty())) {
                                String[] stringArray = addressList.get(addIndex).getAddressLine(0).split(",");
                                for (String word : stringArray) {
                                    if (word.contains(tempPostCode)) {
                                        tempCity = word.replace(tempPostCode, "").trim();
                                        if (!tempCity.isEmpty()) {
                                            Logger.debug("DeviceLocationManager", "registerDebug:    DeviceLocationManager - startGeocoderAddressDetailsRequest() - city set from postCode: " + tempCity);
                                        } else {
                                            tempCity = null;
                                        }
                                    }
                                }
                            } else if (addressList.get(addIndex).getAddressLine(0).endsWith(", Wakefield, UK")) {
                                tempCity = "Wakefield";
                            }
                        } else {
                            // replace the Arabic-script city name with the Latin one
                            if ("لوبلن".equals(tempCity)) {
                                tempCity = "Lublin";
                            }
                        }

                        // country specific fallbacks when no city was found
                        if (tempCity == null || tempCity.isEmpty()) {
                            // The country name is compared in lower case against either of the
                            // listed spellings.
                            if (tempCountryName != null && (tempCountryName.toLowerCase(Locale.ENGLISH).equals("ireland") || tempCountryName.toLowerCase(Locale.ENGLISH).equals("irland"))) {
                                // The "Contae " prefix is stripped only when the default locale's
                                // language is "eng", turning "Contae X" into "X"; failing that,
                                // the Dublin and Galway admin areas and then a postcode starting
                                // with "D" are tried in that order.
                                if (tempAddress.getAdminArea() != null && tempAddress.getAdminArea().startsWith("Contae ") && "eng".equals(Locale.getDefault().getISO3Language())) {
                                    // Counties get stored with "Contae " in front
                                    tempCity = tempAddress.getAdminArea().replace("Contae ", "");
                                    Logger.debug("DeviceLocationManager", "registerDebug:    DeviceLocationManager - startGeocoderAddressDetailsRequest() - Ireland fallback city set: " + tempCity);
                                } else if (tempAddress.getAdminArea() != null && tempAddress.getAdminArea().equals("County Dublin")) {
                                    tempCity = "Dublin";
                                } else if (tempAddress.getAdminArea() != null && tempAddress.getAdminArea().equals("County Galway")) {
                                    tempCity = "Galway";
                                    Logger.debug("DeviceLocationManager", "registerDebug:    DeviceLocationManager - startGeocoderAddressDetailsRequest() - Ireland fallback city set: " + tempCity);
                                } else if (tempPostCode != null && tempPostCode.startsWith("D")) {
                                    tempCity = "Dublin";
                                }
                            } else if (tempCountryName != null && (tempCountryName.toLowerCase(Locale.ENGLISH).equals("united kingdom") || tempCountryName.toLowerCase(Locale.ENGLISH).equals("vereinigtes königreich"))) {
                                // For the United Kingdom only two cases are handled, postcode CV23
                                // and the sub-admin area Kingston upon Hull; any other address
                                // there gets no city here.
                                if (tempPostCode != null && tempPostCode.equals("CV23")) {
                                    tempCity = "Coventry";
                                } else if (tempAddress.getSubAdminArea() != null && tempAddress.getSubAdminArea().toLowerCase(Locale.ENGLISH).equals("kingston upon hull")) {
                                    tempCity = "Hull";
                                }
                            } else if (tempCountryName != null && (tempCountryName.toLowerCase(Locale.ENGLISH).equals("austria") || tempCountryName.toLowerCase(Locale.ENGLISH).equals("österreich"))) {
                                if (tempPostCode != null) {
                                    if (tempPostCode.equals("8783")) {
                                        tempCity = "Gaishorn am See";
                                    }
                                }
                            } else {
                                // Fall back to the sub-admin or admin area
                                if (tempPostCode == null && tempAddress.getSubAdminArea() != null) {
                                    // Without a postcode the sub-admin area is taken directly;
                                    // with a postcode it is taken only when the address line
                                    // contains " - ".
                                    tempCity = tempAddress.getSubAdminArea();
                                } else if (tempPostCode != null && tempAddress.getSubAdminArea() != null && tempAddress.getAddressLine(0).contains(" - ")) {
                                    tempCity = tempAddress.getSubAdminArea();
                                } else {
                                    // South Korea and China: use the admin area when it appears inside the address-line
                                    if ("KR".equals(tempAddress.getCountryCode()) || "CN".equals(tempAddress.getCountryCode())) {
                                        if (tempAddress.getAdminArea() != null && !tempAddress.getAdminArea().isEmpty()) {
                                            String adminArea = tempAddress.getAdminArea();
                                            String addressLineSmall = tempAddress.getAddressLine(0);
                                            String detectedCity = ", " + adminArea + ", ";

                                            // The admin area is taken only when it stands as its
                                            // own comma-separated segment inside the line: for an
                                            // area A the line must contain ", A, ".
                                            if (addressLineSmall.contains(detectedCity)) {
                                                tempCity = tempAddress.getAdminArea();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // without a city-name the suggested address is used
                    if (tempCity == null) {
                        // Only fillAddressFromPlace passes a suggestedAddress, the place name; the
                        // other callers pass null, so their city stays unset here.
                        tempCity = suggestedAddress;
                    }

                    // Country code and country name are each derived from the other when missing;
                    // a name is derived only from a two-letter code.
                    if ((tempCountryCode == null || tempCountryCode.isEmpty()) && (tempCountryName != null && !tempCountryName.isEmpty())) {
                        // ONLY COUNTRY-NAME CAN BE LOCALIZED (localized names e.g. Österreich are common)
                        tempCountryCode = AppUtils.getCountryCodeFromName(tempCountryName, false);
                    }

                    if ((tempCountryName == null || tempCountryName.isEmpty()) && (tempCountryCode != null && tempCountryCode.length() == 2)) {
                        tempCountryName = AppUtils.getCountryDisplayName(tempCountryCode);
                    }

                    // Empty values are not written, so the DTO keeps its defaults for any field
                    // the lookup did not find.
                    if (null != tempCountryCode && !tempCountryCode.isEmpty()) {
                        Logger.debug("DeviceLocationManager", "registerDebug:    DeviceLocationManager" + " - startGeocoderAddressDetailsRequest" + " - " + "final countryCode = " + tempCountryCode);
                        _tempAddressDetails.setCountryCode(tempCountryCode);
                    }

                    if (null != tempCountryName && !tempCountryName.isEmpty()) {
                        Logger.debug("DeviceLocationManager", "registerDebug:    DeviceLocationManager" + " - startGeocoderAddressDetailsRequest" + " - " + "final countryName = " + tempCountryName);
                        _tempAddressDetails.setCountryName(tempCountryName);
                    }

                    if (null != tempCity && !tempCity.isEmpty()) {
                        Logger.debug("DeviceLocationManager", "registerDebug:    DeviceLocationManager" + " - startGeocoderAddressDetailsRequest" + " - " + "final city = " + tempCity);
                        _tempAddressDetails.setCity(tempCity);
                    }

                    if (null != tempPostCode && !tempPostCode.isEmpty()) {
                        Logger.debug("DeviceLocationManager", "registerDebug:    DeviceLocationManager" + " - startGeocoderAddressDetailsRequest" + " - " + "final postCode = " + tempPostCode);
                        _tempAddressDetails.setPostcode(tempPostCode);
                    }

                    // The entry is written with apply, which saves it asynchronously; a
                    // serialization error is reported and the broadcast still follows.
                    try {
                        ObjectMapper mapper = new ObjectMapper();
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        JsonNode jsonNode = mapper.convertValue(_tempAddressDetails, JsonNode.class);
                        String cachedItem = jsonNode.toString();
                        sp.edit().putString(key, cachedItem).apply();
                        Logger.debug("DeviceLocationManager", "CACHED PLACES key saved item: " + cachedItem);
                    } catch (Throwable t) {
                        CrashReporter.report(t);
                    }
                }
            }

            Logger.debug("DeviceLocationManager", "registerDebug:    DeviceLocationManager - startGeocoderAddressDetailsRequest - calling _fireGeocoderAdressDetailsRequestFinished 8 successful = true");
            // Fired after a successful geocode and also when the geocoder returned nothing, in
            // which case the DTO holds only the inputs.
            _fireGeocoderAdressDetailsRequestFinished(true, shouldBeValidatedNext, _tempAddressDetails, manuallyPicked);
        }, 0, java.util.concurrent.TimeUnit.MILLISECONDS);
        scheduler.shutdown();
    }



    /**
     * Geocodes a device fix with no place id, name or suggestion; a null location or a
     * Double.MAX_VALUE coordinate sends a failure broadcast straight away.
     */
    public void fillAddressFromLocation(Location loc, boolean shouldBeValidatedNext, boolean manualLocationAdjust) {
        if (loc == null || loc.getLatitude() == Double.MAX_VALUE || loc.getLongitude() == Double.MAX_VALUE) {
            Logger.debug("DeviceLocationManager", "registerDebug:    DeviceLocationManager - startGeocoderAddressDetailsRequest - calling _fireGeocoderAdressDetailsRequestFinished 1 successful = false");
            _fireGeocoderAdressDetailsRequestFinished(false, shouldBeValidatedNext, null, manualLocationAdjust);
        } else {
            startGeocoderAddressDetailsRequest(
                    loc.getLatitude(),
                    loc.getLongitude(),
                    null,
                    null,
                    null,
                    shouldBeValidatedNext,
                    manualLocationAdjust);
        }
    }

    /**
     * Handles a place picked in the autocomplete screen: no immediate validation is asked for, and
     * the pick is marked as chosen by the user.
     */
    public void onPlaceSelected(Place place) {

        fillAddressFromPlace(place, false, true);
    }

    /**
     * Passes the place id, and passes the place name as the suggested address that becomes the
     * city when the geocoded address yields none.
     */
    public void fillAddressFromPlace(Place place, boolean shouldBeValidatedNext, boolean manualLocationAdjust) {
        if (place == null || place.getLatLng() == null || place.getLatLng().latitude == Double.MAX_VALUE || place.getLatLng().longitude == Double.MAX_VALUE) {
            Logger.debug("DeviceLocationManager", "registerDebug:    DeviceLocationManager - startGeocoderAddressDetailsRequest - calling _fireGeocoderAdressDetailsRequestFinished 2 successful = false");
            _fireGeocoderAdressDetailsRequestFinished(false, shouldBeValidatedNext, null, manualLocationAdjust);
        } else {
            startGeocoderAddressDetailsRequest(place.getLatLng().latitude,
                    place.getLatLng().longitude,
                    place.getId(),
                    null,
                    place.getName(),
                    shouldBeValidatedNext, manualLocationAdjust);
        }
    }

    /**
     * Builds one query string; house number "12", place "Main Street" and country "Ireland" give
     * "12 Main Street, Ireland". Place and country must both be non-empty, while the house number
     * is optional.
     */
    public void fillAddressFromText(String houseNumber, String placeName, String country, boolean shouldBeValidatedNext, boolean manualLocationAdjust) {
        if (placeName == null || placeName.isEmpty() || country == null || country.isEmpty()) {
            Logger.debug("DeviceLocationManager", "registerDebug:    DeviceLocationManager - startGeocoderAddressDetailsRequest - calling _fireGeocoderAdressDetailsRequestFinished 3 successful = false");
            _fireGeocoderAdressDetailsRequestFinished(false, shouldBeValidatedNext, null, manualLocationAdjust);
        } else {
            String location = placeName + ", " + country;
            if (houseNumber != null && !houseNumber.isEmpty()) {
                houseNumber += " ";
                location = houseNumber + location;
            }

            // Double.MAX_VALUE for both coordinates selects the name lookup in
            // startGeocoderAddressDetailsRequest.
            startGeocoderAddressDetailsRequest(Double.MAX_VALUE, Double.MAX_VALUE, null, location, null, shouldBeValidatedNext, manualLocationAdjust);
        }
    }

    /**
     * Before any fix mLastLocation is null, so this sends a failure broadcast.
     */
    public void fillAddressFromLastLocation(boolean manualLocationAdjust) {
        this.fillAddressFromLocation(mLastLocation, false, manualLocationAdjust);
    }

    /**
     * Does nothing without a cached current user; a missing zip code is sent as an empty string
     * rather than null.
     */
    public void updateUserProfileLocation(ValidateRegistrationRequestDto tempHeaderDto) {
        if (tempHeaderDto == null) {
            return;
        }

        if (DataCachingManager.getInstance().getCurrentUser() != null) {
            UserProfileUpdateRequestDto req = new UserProfileUpdateRequestDto();
            req.setGooglePlaceID(tempHeaderDto.getGooglePlaceId());
            req.setRegLatLon(tempHeaderDto.getRegLatLon());
            req.setCountry(tempHeaderDto.getCountry());
            req.setCity(tempHeaderDto.getCity());
            if (tempHeaderDto.getZipCode() == null) {
                req.setZipCode("");
            } else {
                req.setZipCode(tempHeaderDto.getZipCode());
            }

            DataService.getInstance().updateUserProfile(req);
        }
    }

    /**
     * Turns geocoded details into a registration request. Country code, city, place id and
     * coordinates must all be non-empty, so details built by fillAddressFromLocation or
     * fillAddressFromText, which pass no place id, take the invalid path.
     */
    public void validateAddressDetails(AddressDetailsDto geoCodedAddress, boolean shouldBeValidatedNext) {

        ValidateRegistrationRequestDto tempHeaderDto = new ValidateRegistrationRequestDto();

        tempHeaderDto.setCountry(geoCodedAddress.getCountryCode());
        tempHeaderDto.setCity(geoCodedAddress.getCity());

        if (geoCodedAddress.getPostcode() != null && !geoCodedAddress.getPostcode().isEmpty()) {
            tempHeaderDto.setZipCode(geoCodedAddress.getPostcode());
        }

        // Double.MAX_VALUE marks missing coordinates; any smaller value is accepted, including 0.
        if (geoCodedAddress.getLatitude() < Double.MAX_VALUE && geoCodedAddress.getLongitude() < Double.MAX_VALUE) {
            LatLng latLng = new LatLng(geoCodedAddress.getLatitude(), geoCodedAddress.getLongitude());
            tempHeaderDto.setRegLatLon(latLng.toString());
        }

        if (geoCodedAddress.getGooglePlaceId() != null && !geoCodedAddress.getGooglePlaceId().isEmpty()) {
            tempHeaderDto.setGooglePlaceId(geoCodedAddress.getGooglePlaceId());
        }

        if (StringUtils.isNotEmpty(tempHeaderDto.getCountry()) && StringUtils.isNotEmpty(tempHeaderDto.getCity()) && StringUtils.isNotEmpty(tempHeaderDto.getGooglePlaceId()) && StringUtils.isNotEmpty(tempHeaderDto.getRegLatLon())) {

            // With shouldBeValidatedNext the listener is told the request is valid without a
            // server call; otherwise DataService.validateRegistration is asked and no listener
            // call happens here.
            if (shouldBeValidatedNext) {
                if (listener != null) {
                    listener.onRegistrationValid(tempHeaderDto);
                }
            } else {
                DataService.getInstance().validateRegistration(tempHeaderDto);
            }
        } else {
            if (listener != null) {
                listener.onRegistrationInvalid(tempHeaderDto);
            }
            this.broadcastNotificationUpdate();
        }
    }

    /**
     * From now on the receivers and validateAddressDetails drop their results until
     * startAutocomplete sets a listener again.
     */
    public void clearListener() {
        this.listener = null;
    }

    /**
     * Returns the stored Location object itself, so a caller that changes it also changes the
     * stored fix.
     */
    public Location getLastLocation() {
        Logger.debug("DeviceLocationManager", "radarCrashDebug:    - DeviceLocationManager - getLastLocation()");

        return mLastLocation;
    }

    /**
     * Starts an asynchronous fix and returns whether it could start; results arrive later as
     * location-request-finished broadcasts. False means the main activity is not loaded, coarse
     * location permission is missing, or the platform path hit a SecurityException.
     */
    public boolean getLocation(boolean getLocationUpdates, boolean userRequest) {

        Logger.debug("DeviceLocationManager", "registerDebug:    getLocation() - getLocationUpdates = " + getLocationUpdates + " areGMSavailable? " + MyApplication.getInstance().isGmsAvailable() + " userInteraction? " + userRequest);

        if (!MainActivity.getInstance().isLoaded() || ContextCompat.checkSelfPermission(MyApplication.getInstance(),
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        // Without Google Play services the platform location service is asked instead.
        if (!MyApplication.getInstance().isGmsAvailable() && getLocationManager() != null) {
            // The getLocationManager() call in the condition also fills the locationManager field
            // that getPlatformLocation reads directly.
            return getPlatformLocation(getLocationUpdates);
        }

        mFusedLocationClient.getLastLocation()
                .addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        Logger.debug("DeviceLocationManager", "userLocationDebug1" + ":" + "    " + "getLocation() - onSuccess");

                        // Continuous updates start whether or not a last location exists.
                        if (getLocationUpdates) {
                            getAddressUpdates(userRequest);
                        }

                        if (location == null) {
                            Logger.debug("DeviceLocationManager", "userLocationDebug1" + ":" + "    " + "getLocation() - location null!");
                            // With no cached fix and no updates asked for, one fresh fix is
                            // requested, which expires after 240000 ms.
                            if (!getLocationUpdates) {
                                getAddressUpdates(userRequest, 1);
                            }

                            return;
                        }

                        mLastLocation = location;
                        mLastLocation.setLatitude(AppUtils.roundToFourDecimals(mLastLocation.getLatitude()));
                        mLastLocation.setLongitude(AppUtils.roundToFourDecimals(mLastLocation.getLongitude()));
                        Logger.debug("DeviceLocationManager", "userLocationDebug1" + ":" + "    " + "getLocation() - onSuccess = " + location.toString());

                        _fireLocationRequestFinished(true);

                        // Runs after each successful read of the last location.
                        AnalyticsService.getInstance().initialize(false);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Logger.debug("DeviceLocationManager", "userLocationDebug1" + ":" + "    " + "getLocation() - onFailure = " + e.toString());

                        // A fresh fix is still requested after a failure: continuous when updates
                        // were asked for, otherwise a single one.
                        if (getLocationUpdates) {
                            getAddressUpdates(userRequest);
                        } else {
                            getAddressUpdates(userRequest, 1);
                        }
                        CrashReporter.report(e);
                    }
                });

        // True only means the request was issued; its success or failure follows asynchronously.
        return true;
    }

    /**
     * Keeps the newest last-known location of the enabled GPS and network providers. Updates are
     * requested when asked for, or once when no location is known yet; results arrive as the same
     * location-request-finished broadcast as with the fused client.
     */
    private boolean getPlatformLocation(boolean getLocationUpdates) {
        try {
            Location best = null;
            ArrayList<String> providers = new ArrayList<>();
            // Example: a GPS last fix with time 1000 and a network last fix with time 2000 selects
            // the network fix; disabled providers are neither read nor registered.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager.isProviderEnabled(provider)) {
                    providers.add(provider);
                    Location known = locationManager.getLastKnownLocation(provider);
                    if (known != null && (best == null || known.getTime() > best.getTime())) {
                        best = known;
                    }
                }
            }
            // Updates are registered when asked for, or once when no last-known fix exists;
            // platformSingleUpdate is set first so the listener knows whether to unregister after
            // its first fix.
            if (getLocationUpdates || best == null) {
                platformSingleUpdate = !getLocationUpdates;
                // Removing the listener first keeps it from being registered twice for a provider
                // across calls.
                locationManager.removeUpdates(platformLocationListener);
                for (String provider : providers) {
                    // Asks for a fix every two minutes with no minimum distance, delivered on the
                    // main thread.
                    locationManager.requestLocationUpdates(provider, 120 * 1000L, 0f, platformLocationListener, Looper.getMainLooper());
                }
                // True only when at least one provider was registered.
                locationUpdatesActive.set(!providers.isEmpty());
            }
            if (best != null) {
                // The last-known fix is announced right away, even while updates are still
                // pending.
                keepPlatformLocation(best);
            }
        } catch (SecurityException e) {
            CrashReporter.report(e);
            return false;
        }
        return true;
    }

    /**
     * True for a one-shot platform request, in which the listener removes itself after the first
     * fix.
     */
    private boolean platformSingleUpdate;

    private final android.location.LocationListener platformLocationListener = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(@NonNull Location location) {
            // In single-update mode the first fix unregisters the listener from every provider, so
            // a later fix from the other provider is not delivered.
            if (platformSingleUpdate && locationManager != null) {
                locationManager.removeUpdates(this);
                locationUpdatesActive.set(false);
            }
            keepPlatformLocation(location);
        }

        // Provider and status changes are ignored; only fixes are acted on.
        @Override
        public void onProviderEnabled(@NonNull String provider) {
        }

        @Override
        public void onProviderDisabled(@NonNull String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, android.os.Bundle extras) {
        }
    };

    private void keepPlatformLocation(Location location) {
        // Stores a copy, so the rounding does not change the Location object that the
        // LocationManager delivered.
        mLastLocation = new Location(location);
        mLastLocation.setLatitude(AppUtils.roundToFourDecimals(mLastLocation.getLatitude()));
        mLastLocation.setLongitude(AppUtils.roundToFourDecimals(mLastLocation.getLongitude()));
        Logger.debug("DeviceLocationManager", "userLocationDebug1" + ":" + "    " + "platform location = " + mLastLocation.toString());
        _fireLocationRequestFinished(true);
    }

    /**
     * True once the fused location client exists (set in the constructor).
     */
    public boolean isReady() {
        return fusedClientReady;
    }

    /**
     * True when the GPS or network provider is enabled; an exception while asking, or a missing
     * service, gives false.
     */
    public boolean isLocationEnabled() {

        boolean result = false;
        if (getLocationManager() != null) {
            try {
                result = getLocationManager().isProviderEnabled(LocationManager.GPS_PROVIDER) || getLocationManager().isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                Logger.debug("DeviceLocationManager", "Device Location Provider status, enabled: " + result);
            } catch (Exception e) {

                Logger.debug("DeviceLocationManager", "Device Location Provider status, catch: enabled: " + result);
                result = false;
            }
        }

        return result;
    }

    /**
     * Returns true for the autocomplete request code even when the user cancelled, so the caller
     * treats the result as handled; only an OK result with data forwards the place.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Get the user's selected place from the Intent.
                Place place = Autocomplete.getPlaceFromIntent(data);
                onPlaceSelected(place);
            }
            return true;
        }
        return false;
    }

    /**
     * Removes both receivers; any exception is swallowed.
     */
    public void unregisterReceivers() {
        try {

            Logger.debug("DeviceLocationManager", "geocoderAddressDetailsRequestFinishedReceiver" + " unregisterReceiver");
            LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(successReceiver);

            LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(validationReceiver);
        } catch (Throwable t) {

        }
    }

    /**
     * Must run before geocoder and validation results can reach the listener; any exception is
     * swallowed.
     */
    public void registerReceivers() {
        try {
            LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(successReceiver, new IntentFilter(DEVICE_LOCATION_MANAGER_GEOCODER_ADDRESS_DETAILS_REQUEST_FINISHED));

            LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(validationReceiver, new IntentFilter("NOTIF_Validate_Request_Finished"));
        } catch (Throwable t) {

        }
    }

    /**
     * Removes the fused callback and the platform listener; the shared flag is cleared only when a
     * fused callback exists.
     */
    public void stopLocationUpdates() {
        try {
            if (mFusedLocationClient != null && mLocationCallback != null) {
                mFusedLocationClient.removeLocationUpdates(mLocationCallback);
                locationUpdatesActive.set(false);
            }
            if (locationManager != null) {
                locationManager.removeUpdates(platformLocationListener);
            }
        } catch (Exception e) {
            CrashReporter.report(e);
        }
    }

    /**
     * Shows the store's generic notification under the Unspecified identifier; each invalid or
     * conflicting outcome in this class calls it.
     */
    public void broadcastNotificationUpdate() {

        HashMap notificationArgs = NotificationManager2.getInstance().getStore().buildGenericNotification();
        NotificationManager2.getInstance().showNotification(Identifiers.NotificationIdentifier.Unspecified, notificationArgs);
    }

    /**
     * Opens the full-screen Places autocomplete, limited to cities, and asks for the id, name,
     * coordinates, address and address components of the chosen place.
     */
    public void launchPlacesAutocomplete(androidx.fragment.app.Fragment fragment, boolean userInteraction) {

        AppUtils.initializePlaces(true);

        long now = System.currentTimeMillis();
        // Launches within 500 ms of the previous launch are dropped. The timestamp is set only
        // after Places is confirmed initialized, so a failed attempt does not block the next one.
        // AppUtils.initializePlaces runs on every call, before the check.
        if (now - lastAutocompleteLaunch < 500) {
            return;
        }

        if (!Places.isInitialized()) {
            if (!placesUnsupportedLogged) {
                placesUnsupportedLogged = true;
                CrashReporter.logMessage("Google Places SDK is not supported by device");
            }
            return;
        }

        lastAutocompleteLaunch = now;
        // Fields returned for the selected place
        List<Place.Field> fieldList = Arrays.asList(Place.Field.ID,
                Place.Field.NAME,
                Place.Field.LAT_LNG,
                Place.Field.ADDRESS,
                Place.Field.ADDRESS_COMPONENTS);

        ArrayList<String> types = new ArrayList<String>();
        types.add("(cities)");

        // Build the autocomplete intent.
        Intent intent = new Autocomplete.IntentBuilder(
                AutocompleteActivityMode.FULLSCREEN, fieldList).setTypesFilter(types)
                .build(MyApplication.getInstance());

        // From a fragment the screen opens only while the main activity is active and the fragment
        // is attached, visible and not being removed; the result returns to that fragment under
        // AUTOCOMPLETE_REQUEST_CODE.
        if (fragment != null) {
            if (MainActivity.getInstance().isActive() && fragment.getActivity() != null) {
                if (!fragment.isRemoving() && fragment.isVisible() && Places.isInitialized()) {
                    fragment.startActivityForResult(intent, AUTOCOMPLETE_REQUEST_CODE);
                }
            }
        } else {
            // Without a fragment the main activity starts the screen, but only for a user
            // interaction.
            if (MainActivity.getInstance().isActive() && userInteraction) {
                if (Places.isInitialized()) {
                    MainActivity.getInstance().startActivityForResult(intent, AUTOCOMPLETE_REQUEST_CODE);
                }
            }
        }
    }

    /**
     * The only place in this class where listener is set; any earlier listener is replaced.
     */
    public void startAutocomplete(DeviceLocationListener listener) {
        this.listener = listener;
        launchPlacesAutocomplete(null, true);
    }

    /**
     * Geocodes given coordinates with an optional place id. The lookup receives false for
     * manuallyPicked, while the failure broadcast for Double.MAX_VALUE coordinates carries the
     * given value.
     */
    public void startGeocoderFromCoordinates(double latitude, double longitude, String googlePlaceId, boolean shouldBeValidatedNext, boolean manuallyPicked) {
        if (latitude == Double.MAX_VALUE || longitude == Double.MAX_VALUE) {
            Logger.debug("DeviceLocationManager", "registerDebug:    DeviceLocationManager - startGeocoderAddressDetailsRequest - calling _fireGeocoderAdressDetailsRequestFinished 4 successful = false");
            _fireGeocoderAdressDetailsRequestFinished(false, shouldBeValidatedNext, null, manuallyPicked);
        } else {
            startGeocoderAddressDetailsRequest(
                    latitude,
                    longitude,
                    googlePlaceId,
                    null,
                    null,
                    shouldBeValidatedNext, false);
        }
    }
}
