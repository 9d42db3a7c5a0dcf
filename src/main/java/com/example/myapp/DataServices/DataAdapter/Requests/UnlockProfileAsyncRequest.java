/*
 * Unlocks one profile, named by its slug, through AppConfigService.unlockProfile and returns the
 * UserProfile from the body. Right after the call, and before the status is looked at, it removes
 * that slug from DataCachingManager's hidden slugs, so the cache changes on success and on failure
 * alike. Non-success responses are reported to CrashReporter and mapped to exceptions, including
 * 402 for too few credits and 409 for a slug already unlocked.
 */
package com.example.myapp.DataServices.DataAdapter.Requests;

import app.util.Logger;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataCachingManager;
import com.example.myapp.DataServices.DataModel.UserProfile;
import com.example.myapp.networking.AsyncRequest;
import com.example.myapp.networking.RequestCallback;

import net.dorredex.lib.ApiClient;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

/**
 * Unlocks the profile named by the slug through unlockProfile and returns the resulting
 * UserProfile.
 */
public class UnlockProfileAsyncRequest extends AsyncRequest<UserProfile> {

    private static final String TAG = "UnlockProfileAsyncRequest";

    private final String _slugToUnlock;

    public UnlockProfileAsyncRequest(String _slugToUnlock, RequestCallback<UserProfile> requestCallback) {
        super(requestCallback);
        this._slugToUnlock = _slugToUnlock;
    }

    @Override
    protected UserProfile executeRequest() throws Exception {

        try {
            ApiClient.Response<UserProfile> result = AppConfigService.getInstance().unlockProfile(_slugToUnlock, UserProfile.class);

            // Runs for any status, even 402 or 404. It is skipped only when unlockProfile itself
            // throws, since control then jumps to the catch.
            DataCachingManager.getInstance().removeHiddenSlug(_slugToUnlock);

            // A 200 with a null body falls through to the default branch and throws with "response
            // is 200", after the slug has already been removed from the cache.
            if (result.statusCode == 200) {
                if (result.body != null) {
                    UserProfile reportResponse = result.body;
                    Logger.d(TAG, "Finished executeRequest with result => " + reportResponse.toString());
                    return reportResponse;
                }
            }

            CrashReporter.reportRequestError(result);

            switch (result.statusCode) {
                case 400:
                    throw new HttpClientErrorException(HttpStatus.BAD_REQUEST, "");
                case 401:
                    throw new HttpClientErrorException(HttpStatus.UNAUTHORIZED, "profile (api-key) does not exist or is deactivated");
                case 402:
                    throw new HttpClientErrorException(HttpStatus.PAYMENT_REQUIRED, "not enough credits to unlock the profile");
                case 404:
                    throw new HttpClientErrorException(HttpStatus.NOT_FOUND, "profile (slug) does not exist or is deactivated");
                case 409:
                    throw new HttpClientErrorException(HttpStatus.CONFLICT, "profile (slug) is already unlocked");
                case 500:
                    throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");
                default:
                    throw new Exception("UnlockProfileAsyncRequest response is " + result.statusCode);
            }
        } catch (Exception ex) {
            // Logs each exception, including those from the switch, and rethrows it unchanged.
            Logger.e(TAG, ex.getMessage(), ex);
            throw ex;
        }
    }
}
