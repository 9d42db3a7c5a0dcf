/*
 * Confirms a registration by sending the stored token to the app config service, and returns the
 * AuthenticationResponse from a 200 reply that has a body. Any other reply is first reported to
 * the crash reporter and then mapped by status code to an exception, which is logged and rethrown.
 */
package com.example.myapp.DataServices.DataAdapter.Requests;

import app.util.Logger;

import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataAdapter.Responses.AuthenticationResponse;
import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.networking.AsyncRequest;
import com.example.myapp.networking.RequestCallback;

import net.dorredex.lib.ApiClient;

import org.springframework.http.HttpStatus;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.web.client.HttpClientErrorException;

public class RegisterConfirmAsyncRequest extends AsyncRequest {
    private static final String TAG = "RegisterConfirmAsyncRequest";

    /**
     * Passed unchanged to confirmRegister, and it is not checked locally, so a null or empty token
     * still reaches the service.
     */
    private final String _token;

    public RegisterConfirmAsyncRequest(String token, RequestCallback requestCallback) {
        super(requestCallback);

        _token = token;
    }

    // returns AuthenticationResponse object
    @Override
    protected AuthenticationResponse executeRequest() throws Exception {
        // Stays null unless a 200 with a body arrives; an unreadable body is logged and
        // rethrown.
        AuthenticationResponse ret = null;

        try {
            ApiClient.Response result = AppConfigService.getInstance().confirmRegister(_token, AuthenticationResponse.class);

            // A 200 with a null body is not treated as success. It skips to the error path and,
            // matching none of the listed codes, throws "RegisterConfirmAsyncRequest response is
            // 200".
            if (result.statusCode == 200) {
                if (result.body != null) {

                    ret = (AuthenticationResponse) result.body;

                    Logger.debug(TAG, "Finished executeRequest with result => " + ret.toString());
                    return ret;
                }
            }

            // Report Error
            CrashReporter.reportRequestError(result);

            // Status codes are checked only after the response has been reported, so every failure
            // reaches the crash reporter once, whether its code is listed or not.
            if (result.statusCode == 400) {
                throw new HttpClientErrorException(HttpStatus.BAD_REQUEST, "parameter error");
            }
            if (result.statusCode == 404) {
                throw new HttpClientErrorException(HttpStatus.NOT_FOUND, "no profile found for this token");
            }
            if (result.statusCode == 500) {
                throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");
            }
            throw new Exception("RegisterConfirmAsyncRequest response is " + result.statusCode);
        } catch (HttpMessageNotReadableException e) {
            // An unreadable response body is logged and rethrown to the caller.
            Logger.error(TAG, e.getMessage(), e);
            throw e;
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage(), e);
            throw e;
        }
    }

}
