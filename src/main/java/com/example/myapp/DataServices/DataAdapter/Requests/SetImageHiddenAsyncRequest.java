/*
 * Marks one image as hidden through AppConfigService.setImageHidden and returns the
 * UserProfileImage in the response body. A 200 with a body is the only success. Other responses
 * are reported to CrashReporter first and then turned into exceptions; a 409 gives a CONFLICT
 * whose text says the image is already hidden.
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

/**
 * Calls setImageHidden with the image id and returns the UserProfileImage from the body when
 * the call succeeds.
 */
public class SetImageHiddenAsyncRequest extends AsyncRequest<UserProfileImage> {

    private final static String TAG = "SetImageHiddenAsyncRequest";

    // region Members
    private final int _imageId;
    // endregion

    public SetImageHiddenAsyncRequest(int imageId, RequestCallback<UserProfileImage> requestCallback) {
        super(requestCallback);
        // Held as a plain int, so the id cannot be null; any value, including zero or negative, is
        // sent unchanged.
        _imageId = imageId;
    }

    @Override
    protected UserProfileImage executeRequest() throws Exception {
        try {
            ApiClient.Response<UserProfileImage> result = AppConfigService.getInstance().setImageHidden(_imageId, UserProfileImage.class);

            // Both checks must pass. A 200 whose body is null drops through to the switch and ends
            // in the default branch with "response is 200".
            if (result.statusCode == 200) {
                if (result.body != null) {
                    UserProfileImage response = result.body;
                    Logger.d(TAG, "Finished executeRequest with result => " + result.statusCode);
                    return response;
                }
            }

            CrashReporter.reportRequestError(result);

            switch (result.statusCode) {
                case 400:
                    throw new HttpClientErrorException(HttpStatus.BAD_REQUEST, String.valueOf(result.body));
                case 401:
                    throw new HttpClientErrorException(HttpStatus.UNAUTHORIZED, "profile (api-key) does not exist or is deactivated");
                case 403:
                    throw new HttpClientErrorException(HttpStatus.FORBIDDEN, "image does not belong to calling profile (api-key)");
                case 404:
                    throw new HttpClientErrorException(HttpStatus.NOT_FOUND, "image not found");
                // A 409 ends the request with an exception rather than a returned
                // UserProfileImage, so callers that may repeat a hide have to treat this case
                // themselves.
                case 409:
                    throw new HttpClientErrorException(HttpStatus.CONFLICT, "image is already set as hidden");
                case 500:
                    throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");
                default:
                    throw new Exception("SetImageHiddenAsyncRequest response is " + result.statusCode);
            }
        } catch (Exception ex) {
            // Catches the switch's own exceptions too, logging each once before rethrowing the
            // same object unchanged.
            Logger.e(TAG, ex.getMessage(), ex);
            throw ex;
        }
    }
}
