package com.example.myapp.DataServices.DataAdapter.Requests;

import app.util.Logger;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataAdapter.Responses.CounterLikeNewResponse;
import com.example.myapp.networking.AsyncRequest;
import com.example.myapp.networking.RequestCallback;

import net.dorredex.lib.ApiClient;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

/**
 * Requests the new-likes counter through getLikeNew. It takes no input beyond the callback.
 */
public class GetLikeNewAsyncRequest extends AsyncRequest {

    private static final String TAG = "GetLikeNewAsyncRequest";

    // ================================================================================================================
    // constructor
    // ================================================================================================================

    /**
     * Initializes the non static members of this class.
     *
     * @param callback is for calling the method from the
     *                 AsyncRequest class.
     */
    public GetLikeNewAsyncRequest(final RequestCallback callback) {
        super(callback);
    }

    // ================================================================================================================
    // methods: override
    // ================================================================================================================

    /**
     * This method requests the new likes counter from
     * the DataAdapter.
     *
     * @return response is a model that implements the
     * caller method.
     * @throws Exception is as catch for all other
     *                   exceptions.
     */
    @Override
    protected CounterLikeNewResponse executeRequest() throws Exception {
        try {
            ApiClient.Response response = AppConfigService.getInstance().getLikeNew(CounterLikeNewResponse.class);

            // A 200 with a null body is not a success. It falls through and ends as a plain
            // Exception carrying status 200.
            if (response.statusCode == HttpStatus.OK.value() && response.body != null) {

                CounterLikeNewResponse model = (CounterLikeNewResponse) response.body;

                Logger.info(TAG, "Finished executeRequest with result => " + response.statusCode);

                return model;
            }

            // Reported before mapping, so every failed status is reported whichever exception
            // follows.
            CrashReporter.reportRequestError(response);

            // 401 and 500 become HttpClientErrorException with that status. Any other code becomes
            // a plain Exception with the code in its message.
            if (response.statusCode == HttpStatus.UNAUTHORIZED.value()) {
                throw new HttpClientErrorException(HttpStatus.UNAUTHORIZED,
                        "profile (api-key) does not exist or is deactivated");
            } else if (response.statusCode == HttpStatus.INTERNAL_SERVER_ERROR.value())
                throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");
            else
                throw new Exception(TAG + " response is " + response.statusCode);

        } catch (Exception e) {
            // Logged and rethrown unchanged, so the caller sees the original exception type.
            Logger.error(TAG, e.getMessage(), e);
            throw e;
        }
    }
}
