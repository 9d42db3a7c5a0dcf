/*
 * Links an email and password to the current profile through the app config service, and returns
 * the updated UserProfile when the reply is a 200 with a body. The email and password are read
 * from the request DTO only when executeRequest runs. A successful reply also sends a
 * registration-validated analytics event. Failures are reported, mapped to exceptions by status
 * code, logged and rethrown.
 */
package com.example.myapp.DataServices.DataAdapter.Requests;

import app.util.Logger;

import com.example.myapp.Analytics.AnalyticsService;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataModel.UserProfile;
import com.example.myapp.DataServices.DataTransferObjects.RegisterProfileEmailRequestDto;
import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.networking.AsyncRequest;
import com.example.myapp.networking.RequestCallback;

import net.dorredex.lib.ApiClient;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

public class RegisterProfileEmailAsyncRequest extends AsyncRequest {
    private static final String TAG = "RegisterProfileEmailAsyncRequest";

    private final RegisterProfileEmailRequestDto _requestDto;

    public RegisterProfileEmailAsyncRequest(RegisterProfileEmailRequestDto requestDto, RequestCallback requestCallback) {
        super(requestCallback);

        _requestDto = requestDto;
    }

    @Override
    protected UserProfile executeRequest() throws Exception {
        try {
            // getEmail and getPassword are read at execution time, so whatever the DTO holds at
            // that moment is what gets sent.
            ApiClient.Response result = AppConfigService.getInstance().registerProfileEmail(_requestDto.getEmail(),_requestDto.getPassword(),UserProfile.class);

            if (result.statusCode == 200) {
                if (result.body != null) {
                    // Sent only when a 200 reply carries a body. A 200 without a body logs no
                    // event and goes to the error path.
                    AnalyticsService.getInstance().trackEventWithResponse("EVENT_ID_REGISTRATION_VALIDATED", null);

                    UserProfile ret = (UserProfile) result.body;

                    Logger.debug(TAG, "Finished executeRequest with result => " + ret.toString());
                    return ret;
                }
            }

            // Report Error
            CrashReporter.reportRequestError(result);

            if (result.statusCode == 400) {
                // A 400 without a body gives the message "null" through String.valueOf.
                throw new HttpClientErrorException(HttpStatus.BAD_REQUEST, String.valueOf(result.body));
            }
            if (result.statusCode == 401) {
                throw new HttpClientErrorException(HttpStatus.UNAUTHORIZED, "profile (api-key) does not exist or is deactivated");
            }
            if (result.statusCode == 409) {
                throw new HttpClientErrorException(HttpStatus.CONFLICT, "profile is already linked to an email");
            }
            if (result.statusCode == 500) {
                throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");
            }
            // Unlisted codes end here. For example, a 404 gives "RegisterProfileEmailAsyncRequest
            // response is 404".
            throw new Exception("RegisterProfileEmailAsyncRequest response is " + result.statusCode);

        } catch (Exception e) {
            // This catch also receives the HttpClientErrorExceptions thrown above, so every
            // failure is logged once here and then rethrown.
            Logger.error(TAG, e.getMessage(), e);
            throw e;
        }
    }
}
