/*
 * Asks AppConfigService to create a bookmark for the given slug and returns the UserProfile parsed
 * from a 200 response. Other responses are reported to CrashReporter and mapped to
 * HttpClientErrorException for 400, 401, 402, 404, 409 and 500, or to a plain Exception for any
 * other status. Nothing is cached locally, and every failure is logged before it is rethrown.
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

public class CreateBookmarkAsyncRequest extends AsyncRequest<UserProfile> {

    private final static String TAG = "CreateBookmarkAsyncRequest";

    /**
     * Slug sent to the service; set once in the constructor and never changed.
     */
    private final String _slugToAddToBookmarks;

    public CreateBookmarkAsyncRequest(String slug, RequestCallback requestCallback) {
        super(requestCallback);

        _slugToAddToBookmarks = slug;
    }

    @Override
    protected UserProfile executeRequest() throws Exception {
        try {
            ApiClient.Response<UserProfile> response = AppConfigService.getInstance().createBookmark(_slugToAddToBookmarks, UserProfile.class);


            if (response.statusCode == 200 && response.body != null) {
                UserProfile result = response.body;
                // Only the status code is logged here, not the returned profile.
                Logger.debug(TAG, "Finished executeRequest with result => " + response.statusCode);
                return result;
            } else {
                CrashReporter.reportRequestError(response);

                // Each known status keeps its HttpStatus so callers can tell the cases apart, for
                // example 402 when no free bookmarks remain versus 409 when the profile is already
                // bookmarked.
                if (response.statusCode == 400) {
                    throw new HttpClientErrorException(HttpStatus.BAD_REQUEST, String.valueOf(response.body));
                } else if (response.statusCode == 401) {
                    throw new HttpClientErrorException(HttpStatus.UNAUTHORIZED, "profile (api-key) does not exist or is deactivated");
                } else if (response.statusCode == 402) {
                    throw new HttpClientErrorException(HttpStatus.PAYMENT_REQUIRED, "no free bookmarks available");
                } else if (response.statusCode == 404) {
                    throw new HttpClientErrorException(HttpStatus.NOT_FOUND, "profile (slug) does not exist or is deactivated");
                } else if (response.statusCode == 409) {
                    throw new HttpClientErrorException(HttpStatus.CONFLICT, "profile is already bookmarked");
                } else if (response.statusCode == 500) {
                    throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");
                } else {
                    throw new Exception("CreateBookmarkAsyncRequest response is " + response.statusCode);
                }

            }
        } catch (Exception ex) {
            // Logs, then rethrows the same exception; no result is returned on failure.
            Logger.error(TAG, ex.getMessage(), ex);
            throw ex;
        }
    }
}
