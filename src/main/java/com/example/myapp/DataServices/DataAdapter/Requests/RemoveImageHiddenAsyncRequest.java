/*
 * Asks the app config service to remove the hidden setting from one image, identified by its id,
 * and returns the UserProfileImage from a 200 reply that has a body. Any other reply is reported
 * to the crash reporter and mapped by status code to an exception, covering 400, 401, 403, 404,
 * 409 and 500. The exception is logged and rethrown.
 */
package com.example.myapp.DataServices.DataAdapter.Requests;

import app.util.Logger;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataModel.userProfile.UserProfileImage;
import com.example.myapp.networking.AsyncRequest;
import com.example.myapp.networking.RequestCallback;

import net.dorredex.lib.ApiClient;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

public class RemoveImageHiddenAsyncRequest extends AsyncRequest {
    private static final String TAG = "RemoveImageHiddenAsyncRequest";

    /**
     * Not checked locally, so any int, including zero or a negative value, is passed to
     * removeImageHidden.
     */
    private final int _imageId;

    public RemoveImageHiddenAsyncRequest(int imageId, RequestCallback requestCallback) {
        super(requestCallback);

        _imageId = imageId;
    }

    @Override
    protected UserProfileImage executeRequest() throws Exception {
        try {
            ApiClient.Response result = AppConfigService.getInstance().removeImageHidden(_imageId,UserProfileImage.class);

            // A 200 without a body falls through and ends as "RemoveImageHiddenAsyncRequest
            // response is 200".
            if (result.statusCode == 200 && result.body != null) {
                UserProfileImage ret = (UserProfileImage) result.body;

                Logger.debug(TAG, "Finished executeRequest with result => " + result.statusCode);

                return ret;
            }

            // Report Error
            CrashReporter.reportRequestError(result);

            if (result.statusCode == 400) {
                // An absent body gives an empty message here instead of "null".
                throw new HttpClientErrorException(HttpStatus.BAD_REQUEST, result.body != null ? result.body.toString() : "");
            }
            if (result.statusCode == 401) {
                throw new HttpClientErrorException(HttpStatus.UNAUTHORIZED, "profile (api-key) does not exist or is deactivated");
            }
            if (result.statusCode == 403) {
                // 403 and 404 are mapped to different statuses, so callers can tell an image owned
                // by another profile from one that was not found.
                throw new HttpClientErrorException(HttpStatus.FORBIDDEN, "image does not belong to calling profile (api-key)");
            }
            if (result.statusCode == 404) {
                throw new HttpClientErrorException(HttpStatus.NOT_FOUND, "image not found");
            }
            if (result.statusCode == 409) {
                throw new HttpClientErrorException(HttpStatus.CONFLICT, "image is not set as hidden");
            }
            if (result.statusCode == 500) {
                throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");
            }
            // Any code not listed, for example 502, ends with "RemoveImageHiddenAsyncRequest
            // response is 502".
            throw new Exception("RemoveImageHiddenAsyncRequest response is " + result.statusCode);

        } catch (Exception e) {
            // Every exception, including those thrown above, is logged with its stack before being
            // rethrown unchanged.
            Logger.error(TAG, e.getMessage(), e);
            throw e;
        }
    }
}
