/*
 * Handles the broadcast that ends a geocoder address lookup for RegistrationLocationFragment,
 * copying the returned address parts into the fragment's package-visible fields and updating its
 * city input, field state and notifications. Nothing happens when the fragment has no activity, or
 * is finishing, detached or being removed. Otherwise the work runs through runOnUiThread. A lookup
 * that the intent marks as not manually picked is also stored as the registration's
 * googleValidatedArea, which handleValidationResponse later compares against the server-validated
 * area.
 */
package app.registration;

import app.util.AnalyticsTracker;
import app.util.Logger;

import app.registration3.BasicRegistrationInformation;
import app.registration3.LatLng;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.myapp.Analytics.AnalyticsService;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.GenderIdentifier;
import com.example.myapp.DataServices.DataTransferObjects.AddressDetailsDto;
import com.example.myapp.constants.Identifiers;

import app.notifications.NotificationManager2;
import app.text.StringUtils;

import java.util.HashMap;

class GeocoderReceiver extends BroadcastReceiver
{

    /**
     * The fragment whose fields and views this receiver writes. It is held for the receiver's
     * whole life, so onReceive checks the fragment's lifecycle state before touching it.
     */
    final RegistrationLocationFragment fragment;

    GeocoderReceiver(RegistrationLocationFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Logger.debug("ThirdRegistrationStepLocationFragment", "registerDebug:    geocoderAddressDetailsRequestFinishedReceiver - onReceive");
        if (fragment.getActivity() == null || fragment.getActivity().isFinishing() || fragment.isDetached() || fragment.isRemoving()) {
            return;
        }
        fragment.getActivity().runOnUiThread(
        () ->
        {
            // The progress bar is hidden on every outcome, including a failed lookup or a missing
            // result.
            fragment.setProgressVisible(false);

            // A missing extra reads as false, so only an explicit success reaches the address
            // handling; any other outcome only hides the progress bar.
            boolean success = intent.getBooleanExtra("DEVICE_LOCATION_MANAGER_SUCCESS", false);
            if (success)
            {
                if (intent.getSerializableExtra("DEVICE_LOCATION_MANAGER_GEOCODER_ADDRESS_DETAILS_RESULT") instanceof AddressDetailsDto)
                {
                    AddressDetailsDto tempAddressDetails = (AddressDetailsDto) intent.getSerializableExtra("DEVICE_LOCATION_MANAGER_GEOCODER_ADDRESS_DETAILS_RESULT");

                    if (tempAddressDetails != null) {
                        Logger.debug("ThirdRegistrationStepLocationFragment", "registerDebug:    geocoderAddressDetailsRequestFinishedReceiver - tempAddressDetails != null");
                        // All five fields are overwritten from the result. A lookup with no city
                        // or postcode therefore replaces values left from an earlier lookup with
                        // whatever the result holds.
                        fragment.countryCode = tempAddressDetails.getCountryCode();
                        fragment.countryName = tempAddressDetails.getCountryName();
                        fragment.city = tempAddressDetails.getCity();
                        fragment.zipCode = tempAddressDetails.getPostcode();
                        fragment.googlePlaceId = tempAddressDetails.getGooglePlaceId();

                        // A latitude or longitude equal to Double.MAX_VALUE, or NaN, fails this
                        // test. In that case regLatLon keeps its previous value instead of being
                        // replaced.
                        if (tempAddressDetails.getLatitude() < Double.MAX_VALUE && tempAddressDetails.getLongitude() < Double.MAX_VALUE)
                        {
                            fragment.regLatLon = new LatLng(tempAddressDetails.getLatitude(), tempAddressDetails.getLongitude());
                        }

                        // Without a country code the field goes to state 4, the only state in
                        // which clearCityRunnable empties the city input. A known city is still
                        // shown and paired with the country error; with no city, the connection
                        // notification is shown instead.
                        if (fragment.countryCode == null || StringUtils.isEmpty(fragment.countryCode))
                        {
                            fragment.fieldStateController.applyState(4);
                            HashMap<String, Object> arguments;
                            if (fragment.city != null && !StringUtils.isEmpty(fragment.city)) {
                                fragment.cityInput.setText(fragment.city);
                                arguments = NotificationManager2.getInstance().getStore().createCountryErrorArgs(fragment.clearCityRunnable);
                            } else {
                                arguments = NotificationManager2.getInstance().getStore().buildConnectionNotification(fragment.clearCityRunnable);
                            }
                            NotificationManager2.getInstance().showNotification(Identifiers.NotificationIdentifier.Unspecified, arguments);
                        }
                        else {
                            // A known country with a missing city also ends in state 4, with the
                            // offline notification. Only a country plus a city reaches state 3.
                            if (fragment.city == null || StringUtils.isEmpty(fragment.city)) {
                                fragment.fieldStateController.applyState(4);
                                HashMap<String, Object> arguments = NotificationManager2.getInstance().getStore().buildOfflineNotification(fragment.clearCityRunnable);
                                NotificationManager2.getInstance().showNotification(Identifiers.NotificationIdentifier.Unspecified, arguments);

                            } else {
                                fragment.cityInput.setText(fragment.city);
                                fragment.fieldStateController.applyState(3);
                            }
                        }

                        // The default is true, so an intent without this extra counts as manually
                        // picked and no googleValidatedArea is stored.
                        boolean manuallyPicked = intent.getBooleanExtra("DEVICE_LOCATION_MANAGER_LOCATION_MANUALLY_PICKED", true);
                        if (!manuallyPicked) {
                            // Snapshot of the fields just set. Its regLatLon may come from an
                            // earlier lookup when this result had no usable coordinates.
                            BasicRegistrationInformation.getInstance().googleValidatedArea = new BasicRegistrationInformation.ValidatedRegistrationArea(fragment.countryCode, fragment.countryName, fragment.zipCode, fragment.city, fragment.googlePlaceId, fragment.regLatLon);

                            AnalyticsService.getInstance().initialize(false);
                            Logger.debug("ThirdRegistrationStepLocationFragment", "registerDebug:    autoFillCity set to " + fragment.city);

                            // Country tracking needs both a non-empty country code and a female
                            // gender on the shared registration record.
                            if (StringUtils.isNotEmpty(fragment.countryCode) && BasicRegistrationInformation.getInstance().getGender() == GenderIdentifier.FEMALE)
                            {
                                AnalyticsTracker.getInstance().trackCountry(fragment.countryCode);
                            }
                        }
                        else
                        {
                            Logger.debug("ThirdRegistrationStepLocationFragment", "registerDebug:    autoFillCity not set because it was manually picked");
                        }
                    }
                    else
                    {
                        fragment.fieldStateController.applyState(4);
                        HashMap<String, Object> arguments = NotificationManager2.getInstance().getStore().buildOfflineNotification(fragment.clearCityRunnable);
                        NotificationManager2.getInstance().showNotification(Identifiers.NotificationIdentifier.Unspecified, arguments);
                    }
                }
            }

            Logger.debug("ThirdRegistrationStepLocationFragment", "registerDebug:    geocoderAddressDetailsRequestFinishedReceiver - error");
        });
    }
}
