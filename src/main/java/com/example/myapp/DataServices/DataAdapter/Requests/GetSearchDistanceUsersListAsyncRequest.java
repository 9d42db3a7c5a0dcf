package com.example.myapp.DataServices.DataAdapter.Requests;

import app.util.Logger;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataAdapter.Responses.UserProfileListResponse;
import com.example.myapp.networking.AsyncRequest;
import com.example.myapp.networking.RequestCallback;

import net.dorredex.lib.ApiClient;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

/**
 * Pages through users by distance. Limit and offset are passed to getSearchDistance unchanged, with no
 * range checks here.
 */
public class GetSearchDistanceUsersListAsyncRequest extends AsyncRequest {

    private static final String TAG = "GetSearchDistanceUsersListAsyncRequest";

    // ================================================================================================================
    // members: data fields
    // ================================================================================================================

    private final int _limit;
    private final int _offset;

    // ================================================================================================================
    // constructor
    // ================================================================================================================

    /**
     * Initializes the non static members of this class.
     *
     * @param callback is for calling the method from the
     *                 AsyncRequest class.
     */
    public GetSearchDistanceUsersListAsyncRequest(int limit, int offset, RequestCallback callback) {
        super(callback);

        _limit = limit;
        _offset = offset;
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
            ApiClient.Response response = AppConfigService.getInstance().getSearchDistance(_limit, _offset, UserProfileListResponse.class);

            // Only a 200 with a parsed body succeeds. An empty 200 is reported and becomes a plain
            // Exception.
            if (response.statusCode == HttpStatus.OK.value() && response.body != null) {

                UserProfileListResponse model = (UserProfileListResponse) response.body;

                Logger.info(TAG, "Finished executeRequest with result => " + model.toString());
                Logger.info(TAG, "Finished executeRequest with result => " + model.toString());

                return model;
            }

            // A 500 is thrown without a call to CrashReporter. Only the other failure statuses are
            // reported.
            if (response.statusCode == HttpStatus.INTERNAL_SERVER_ERROR.value())
                throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");
            else {

                // Any status other than 500, including an empty 200, is reported and becomes a
                // plain Exception with the code in its message.
                CrashReporter.reportRequestError(response);
                throw new Exception(TAG + " response is " + response.statusCode);

            }
        } catch (Exception e) {
            // Logged and rethrown unchanged, so the caller sees the original exception type.
            Logger.error(TAG, e.getMessage(), e);
            throw e;
        }

    }
}
