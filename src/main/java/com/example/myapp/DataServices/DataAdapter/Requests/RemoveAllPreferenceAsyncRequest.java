/*
 * Asks the app config service to remove all of the current profile's preferences, and returns the
 * UserProfilePreferences from a 200 reply that has a body. Every other reply is reported to the
 * crash reporter and mapped to an exception for 401 or 500, or to a generic exception otherwise,
 * then logged and rethrown.
 */
package com.example.myapp.DataServices.DataAdapter.Requests;

import app.util.Logger;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataModel.userProfile.UserProfilePreferences;
import com.example.myapp.networking.AsyncRequest;
import com.example.myapp.networking.RequestCallback;

import net.dorredex.lib.ApiClient;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

public class RemoveAllPreferenceAsyncRequest extends AsyncRequest {
    private static final String TAG = "RemoveAllPreferenceAsyncRequest";

    public RemoveAllPreferenceAsyncRequest(RequestCallback requestCallback) {
        super(requestCallback);
    }

    @Override
    protected UserProfilePreferences executeRequest() throws Exception {
        try {
            ApiClient.Response result = AppConfigService.getInstance().removeAllPreference(UserProfilePreferences.class);

            // A 200 without a body fails this check and ends as "RemoveAllPreferenceAsyncRequest
            // response is 200", since no branch below handles 200.
            if (result.statusCode == 200 && result.body != null) {
                UserProfilePreferences ret = (UserProfilePreferences) result.body;

                // Only the status code is logged, not the returned preferences.
                Logger.debug(TAG, "Finished executeRequest with result => " + result.statusCode);
                return ret;
            }

            // Report Error
            CrashReporter.reportRequestError(result);

            if (result.statusCode == 401) {
                throw new HttpClientErrorException(HttpStatus.UNAUTHORIZED, "profile (api-key) does not exist or is deactivated");
            }
            if (result.statusCode == 500) {
                throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");
            }
            // A 400 is not mapped here, so it also ends in this generic exception.
            throw new Exception("RemoveAllPreferenceAsyncRequest response is " + result.statusCode);

        } catch (Exception e) {
            // Catches the exceptions thrown just above too, so each failure is logged once before
            // it is rethrown.
            Logger.error(TAG, e.getMessage(), e);
            throw e;
        }
    }

}
