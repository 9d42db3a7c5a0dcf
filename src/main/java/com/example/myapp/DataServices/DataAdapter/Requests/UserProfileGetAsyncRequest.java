/*
 * Loads one profile through AppConfigService.getProfile using a slug, an api key and the
 * createVisit flag, and returns the UserProfile from the body. Before calling getProfile it
 * returns null when the slug is null and MyApplication reports a connection result of 1. Otherwise
 * a 200 with a body succeeds, and other responses are reported to CrashReporter and mapped to
 * exceptions by status code.
 */
package com.example.myapp.DataServices.DataAdapter.Requests;

import app.util.Logger;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataModel.UserProfile;
import com.example.myapp.MyApplication;
import com.example.myapp.networking.AsyncRequest;
import com.example.myapp.networking.RequestCallback;

import net.dorredex.lib.ApiClient;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

/**
 * Loads a profile by slug and api key through getProfile and returns it. _createVisit is
 * passed along as given.
 */
public class UserProfileGetAsyncRequest extends AsyncRequest<UserProfile> {
    private static final String TAG = "UserProfileGetAsyncRequest";

    //region Members
    private final String _slug;
    private final String _apiKey;
    private final boolean _createVisit;
    //endregion

    public UserProfileGetAsyncRequest(String slug, String apiKey, boolean createVisit, RequestCallback<UserProfile> requestCallback) {
        super(requestCallback);
        _slug = slug;
        _apiKey = apiKey;
        // Stored as given; a null slug or key is not rejected here.
        _createVisit = createVisit;
    }

    @Override
    protected UserProfile executeRequest() throws Exception {
        try {

            // The slug is tested first, so getConnectionResult is called only when the slug is
            // null. In that case the caller gets null, not an exception.
            if (_slug == null && MyApplication.getInstance().getConnectionResult() == 1) {
                Logger.d(TAG, "AppUpdateDebug");
                return null;
            }

            // A null slug with any other connection result still goes through to getProfile.
            ApiClient.Response<UserProfile> result = AppConfigService.getInstance().getProfile(_slug, _apiKey, _createVisit, UserProfile.class);

            // A 200 with a null body throws from the default branch with
            // "UserProfileGetAsyncRequest response is 200".
            if (result.statusCode == 200) {
                if (result.body != null) {
                    UserProfile userProfile = result.body;
                    Logger.d(TAG, "Finished executeRequest with result => " + userProfile.toString());
                    return userProfile;
                }
            }
            CrashReporter.reportRequestError(result);
            switch (result.statusCode) {
                case 400:
                    // With no body, the 400 message is empty rather than the text "null".
                    throw new HttpClientErrorException(HttpStatus.BAD_REQUEST, result.body != null ? result.body.toString() : "");
                case 401:
                    throw new HttpClientErrorException(HttpStatus.UNAUTHORIZED, "profile (api-key) does not exist or is deactivated");
                case 404:
                    throw new HttpClientErrorException(HttpStatus.NOT_FOUND, "profile (slug) does not exist or is deactivated");
                case 500:
                    throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");
                default:
                    throw new Exception("UserProfileGetAsyncRequest response is " + result.statusCode);
            }
        } catch (Exception ex) {
            // Logs and rethrows every exception, including those from the switch.
            Logger.e(TAG, ex.getMessage(), ex);
            throw ex;
        }
    }
}
