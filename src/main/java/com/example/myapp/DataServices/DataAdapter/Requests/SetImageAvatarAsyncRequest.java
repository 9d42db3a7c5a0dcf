/*
 * Asks AppConfigService.setImageAvatar to use one image id and returns the UserProfile from the
 * response. Success means status 200 with a non-null body. Any other response goes to
 * CrashReporter and is mapped to an HttpClientErrorException for 400, 401, 403, 404 and 500, or to
 * a plain Exception for other codes.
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

/**
 * Calls setImageAvatar with the image id and returns the resulting UserProfile on
 * success.
 */
public class SetImageAvatarAsyncRequest extends AsyncRequest<UserProfile> {
    private final static String TAG = "SetImageAvatarAsyncRequest";

    //region Members
    private final int _imageId;
    //endregion

    public SetImageAvatarAsyncRequest(int _imageId, RequestCallback<UserProfile> requestCallback) {
        super(requestCallback);
        // The id is passed on as given, with no range check.
        this._imageId = _imageId;
    }

    @Override
    protected UserProfile executeRequest() throws Exception {
        try {
            ApiClient.Response<UserProfile> result = AppConfigService.getInstance().setImageAvatar(_imageId, UserProfile.class);

            if (result.statusCode == 200) {
                if (result.body != null) {
                    UserProfile profile = result.body;
                    // Only the status code is logged on success, not the profile itself.
                    Logger.d(TAG, "Finished executeRequest with result => " + result.statusCode);
                    return profile;
                }
            }
            CrashReporter.reportRequestError(result);

            switch (result.statusCode) {
                case 400:
                    // String.valueOf keeps this line from throwing when the body is null; in that
                    // case the message becomes the text "null".
                    throw new HttpClientErrorException(HttpStatus.BAD_REQUEST, String.valueOf(result.body));
                case 401:
                    throw new HttpClientErrorException(HttpStatus.UNAUTHORIZED, "profile (api-key) does not exist or is deactivated");
                case 403:
                    throw new HttpClientErrorException(HttpStatus.FORBIDDEN, "image does not belong to calling profile (api-key)");
                case 404:
                    throw new HttpClientErrorException(HttpStatus.NOT_FOUND, "image not found");
                case 500:
                    throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");
                default:
                    throw new Exception("SetImageAvatarAsyncRequest response is " + result.statusCode);
            }
        } catch (Exception ex) {
            // Logs every exception from the try, including those built by the switch, then
            // rethrows the same object to the caller of executeRequest.
            Logger.e(TAG, ex.getMessage(), ex);
            throw ex;
        }
    }
}
