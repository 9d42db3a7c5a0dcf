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
 * Pages through the like list. Limit and offset are passed to getLike unchanged,
 * with no range checks here.
 */
public class GetLikeListAsyncRequest extends AsyncRequest {
    private final String TAG = "GetLikeListAsyncRequest";

    // ================================================================================================================
    // members: data fields
    // ================================================================================================================

    private final int limit;
    private final int offset;

    // ================================================================================================================
    // constructor
    // ================================================================================================================

    /**
     * Initializes the non static members of this class.
     *  @param callback is for calling the method from the
     *                 AsyncRequest class.
     */
    public GetLikeListAsyncRequest(RequestCallback callback, final int limit, final int offset) {
        super(callback);

        this.limit = limit;
        this.offset = offset;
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
            ApiClient.Response response = AppConfigService.getInstance().getLike(limit, offset, UserProfileListResponse.class);

            // Only a 200 with a body succeeds. Every other outcome, including a 200 with a null
            // body, is reported and becomes a plain Exception. No status is mapped to
            // HttpClientErrorException.
            if (response.statusCode == HttpStatus.OK.value() && response.body != null) {
                UserProfileListResponse model = (UserProfileListResponse) response.body;
                Logger.info(TAG, "Finished executeRequest with result => " + model.toString());

                return model;
            }

            CrashReporter.reportRequestError(response);
            throw new Exception(TAG + " response is " + response.statusCode);

        } catch (Exception e) {
            // Logged and rethrown unchanged, so the caller sees the original exception type.
            Logger.error(TAG, e.getMessage(), e);
            throw e;
        }
    }
}
