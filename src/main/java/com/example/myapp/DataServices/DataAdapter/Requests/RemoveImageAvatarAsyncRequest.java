/*
 * Removes the current profile's avatar image through the app config service, and returns the
 * updated UserProfile from a 200 reply that has a body. Other replies are reported to the crash
 * reporter and mapped by status code to exceptions, which are logged and rethrown. A 409 carries
 * the message that no avatar image is set.
 */
package com.example.myapp.DataServices.DataAdapter.Requests;

import app.util.Logger;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataModel.UserProfile;
import com.example.myapp.networking.AsyncRequest;
import com.example.myapp.networking.RequestCallback;

import net.dorredex.lib.ApiClient;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

public class RemoveImageAvatarAsyncRequest extends AsyncRequest {
    private static final String TAG = "RemoveImageAvatarAsyncRequest";

    public RemoveImageAvatarAsyncRequest(RequestCallback requestCallback) {
        super(requestCallback);
    }

    @Override
    protected UserProfile executeRequest() throws Exception {
        try {
            ApiClient.Response result = AppConfigService.getInstance().removeImageAvatar(UserProfile.class);

            // A 200 without a body is treated as a failure and, matching no code below, throws
            // "RemoveImageAvatarAsyncRequest response is 200".
            if (result.statusCode == 200 && result.body != null) {
                UserProfile ret = (UserProfile) result.body;

                // Success
                Logger.debug(TAG, "Finished executeRequest with result => " + result.statusCode);
                return ret;
            }

            // Report Error
            CrashReporter.reportRequestError(result);

            if (result.statusCode == 400) {
                // Unlike String.valueOf, this gives an empty message rather than "null" when a 400
                // comes without a body.
                throw new HttpClientErrorException(HttpStatus.BAD_REQUEST, result.body != null ? result.body.toString() : "");
            }
            if (result.statusCode == 401) {
                throw new HttpClientErrorException(HttpStatus.UNAUTHORIZED, "profile (api-key) does not exist or is deactivated");
            }
            if (result.statusCode == 409) {
                throw new HttpClientErrorException(HttpStatus.CONFLICT, "no avatar-image set");
            }
            if (result.statusCode == 500) {
                throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");
            }
            // Any code not listed, for example 404, ends with "RemoveImageAvatarAsyncRequest
            // response is 404".
            throw new Exception("RemoveImageAvatarAsyncRequest response is " + result.statusCode);
        } catch (Exception e) {
            // Catches the exceptions thrown above as well, so each failure is logged once with its
            // message before being rethrown.
            Logger.error(TAG, e.getMessage(), e);
            throw e;
        }
    }

}
