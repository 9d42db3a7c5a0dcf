package com.example.myapp.DataServices.DataAdapter.Requests;

import app.util.Logger;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataAdapter.Responses.UserProfileListResponse;
import com.example.myapp.networking.AsyncRequest;
import com.example.myapp.networking.RequestCallback;

import net.dorredex.lib.ApiClient;

import org.springframework.http.HttpStatus;

/**
 * Fetches a page of updates through getLikeMe. markAsRead is sent along and also decides
 * how an empty 200 is treated.
 */
public class GetLikeMeListAsyncRequest extends AsyncRequest {
    private final String TAG = "GetLikeMeListAsyncRequest";

    // ================================================================================================================
    // members: data fields
    // ================================================================================================================

    private final int limit;
    private final int offset;
    private final boolean markAsRead;

    // ================================================================================================================
    // constructor
    // ================================================================================================================

    /**
     * Initializes the non static members of this class.
     *  @param callback is for calling the method from the
     *                 AsyncRequest class.
     */
    public GetLikeMeListAsyncRequest(RequestCallback callback, final int limit, final int offset, final boolean markAsRead) {
        super(callback);

        this.limit = limit;
        this.offset = offset;
        this.markAsRead = markAsRead;
    }

    // ================================================================================================================
    // methods: override
    // ================================================================================================================

    /**
     * This method requests a user's profile data from
     * the DataAdapter.
     *
     * @return response is a model that implements the
     * caller method.
     * @throws Exception is as catch for all other
     *                   exceptions.
     */
    @Override
    protected UserProfileListResponse executeRequest() throws Exception {
        try {
            ApiClient.Response response = AppConfigService.getInstance().getLikeMe(limit, offset, markAsRead, UserProfileListResponse.class);

            // A 200 with a body returns the parsed page, whatever limit and markAsRead are.
            if (response.statusCode == HttpStatus.OK.value() && response.body != null) {
                UserProfileListResponse model = (UserProfileListResponse) response.body;

                Logger.info(TAG, "Finished executeRequest with result => " + model.toString());

                return model;

            } else if (response.statusCode == HttpStatus.OK.value() && limit <= 0 && markAsRead == true) {
                return null;
            } else if (response.statusCode == HttpStatus.OK.value()) {
                throw new Exception(TAG + " response is " + response.statusCode);
            }

            // Non-200 statuses are reported and then thrown, so a caller can tell a server error
            // from the empty mark-as-read case.
            CrashReporter.reportRequestError(response);

            throw new Exception(TAG + " response is " + response.statusCode);

        } catch (Exception e) {
            // Exceptions raised above, including the one for an unexpected empty 200, are logged
            // and rethrown.
            Logger.error(TAG, e.getMessage(), e);
            throw e;
        }
    }
}
