package com.example.myapp.DataServices.DataAdapter.Requests;

import app.util.Logger;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataAdapter.Responses.ProfileLoginListResponse;
import com.example.myapp.DataServices.DataTransferObjects.UserAuthenticationDto;
import com.example.myapp.networking.AsyncRequest;
import com.example.myapp.networking.RequestCallback;

import net.dorredex.lib.ApiClient;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

/**
 * Fetches profile logins for the type held in the request DTO through getProfileLogin. The result is
 * an array, not a single model.
 */
public class GetProfileLoginAsyncRequest extends AsyncRequest {

    private static final String TAG = "FacebookConnectAsyncRequest";

    // ================================================================================================================
    // members: data fields
    // ================================================================================================================

    private final UserAuthenticationDto _requestDto;

    // ================================================================================================================
    // constructor
    // ================================================================================================================

    /**
     * Initializes the non static members of this class.
     *
     * @param callback is for calling the method from the
     *                 AsyncRequest class.
     */
    public GetProfileLoginAsyncRequest(UserAuthenticationDto requestDto, RequestCallback callback) {
        super(callback);

        // Only the DTO's type is used, and it is read when executeRequest runs, so the DTO must be
        // non-null by then.
        this._requestDto = requestDto;
    }

    // ================================================================================================================
    // methods: override
    // ================================================================================================================

    /**
     * This method requests the profile logins from
     * the DataAdapter.
     *
     * @return response is a model that implements the
     * caller method.
     * @throws Exception is as catch for all other
     *                   exceptions.
     */
    @Override
    protected ProfileLoginListResponse[] executeRequest() throws Exception {
        try {
            // The body is parsed as ProfileLoginListResponse[] to match the array return type of
            // this method.
            ApiClient.Response response = AppConfigService.getInstance().getProfileLogin(_requestDto.getType(), ProfileLoginListResponse[].class);

            // A non-null array of any length, including zero, counts as success.
            if (response.statusCode == HttpStatus.OK.value() && response.body != null) {
                ProfileLoginListResponse[] model = (ProfileLoginListResponse[]) response.body;

                // The log line leaves out the result, unlike the other requests.
                Logger.info(TAG, "Finished executeRequest");

                return model;
            }

            CrashReporter.reportRequestError(response);

            // 400 carries a fixed "parameter error" text rather than the body. 500 carries empty
            // text, and any other code becomes a plain Exception.
            if (response.statusCode == HttpStatus.BAD_REQUEST.value())
                throw new HttpClientErrorException(HttpStatus.BAD_REQUEST, "parameter error");

            else if (response.statusCode == HttpStatus.INTERNAL_SERVER_ERROR.value())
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
