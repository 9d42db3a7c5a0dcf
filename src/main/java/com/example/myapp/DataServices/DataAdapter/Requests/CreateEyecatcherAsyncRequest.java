/*
 * Asks AppConfigService to create an eyecatcher and returns the UserProfile parsed from a
 * successful response. The request takes no parameters beyond the callback. Failures are reported
 * to CrashReporter and mapped to HttpClientErrorException for 400, 401, 402, 409 and 500, or to a
 * plain Exception for any other status.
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

public class CreateEyecatcherAsyncRequest extends AsyncRequest<UserProfile> {

    private final static String TAG = "CreateEyecatcherAsyncRequest";

    public CreateEyecatcherAsyncRequest(RequestCallback requestCallback) {
        super(requestCallback);
    }

    @Override
    protected UserProfile executeRequest() throws Exception {

        try {
            ApiClient.Response<UserProfile> response = AppConfigService.getInstance().createEyecatcher(UserProfile.class);

            // Success requires a 200 and a body; a 200 without a body is treated as an unknown
            // status.
            if (response.statusCode == 200 && response.body != null) {
                UserProfile result = response.body;

                Logger.debug(TAG, "Finished executeRequest with result => " + result.toString());
                return result;
            } else {
                CrashReporter.reportRequestError(response);

                if (response.statusCode == 400) {
                    // Here a 400 carries an empty message rather than the response body.
                    throw new HttpClientErrorException(HttpStatus.BAD_REQUEST, "");
                } else if (response.statusCode == 401) {
                    throw new HttpClientErrorException(HttpStatus.UNAUTHORIZED, "profile (api-key) does not exist or is deactivated");
                } else if (response.statusCode == 402) {
                    // 402 signals too few credits and 409 an eyecatcher already set; both reach
                    // the caller as distinct HttpStatus values.
                    throw new HttpClientErrorException(HttpStatus.PAYMENT_REQUIRED, "not enough credits to create eyecatcher");
                } else if (response.statusCode == 409) {
                    throw new HttpClientErrorException(HttpStatus.CONFLICT, "eyecatcher is already set");
                } else if (response.statusCode == 500) {
                    throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");
                } else {
                    throw new Exception("CreateEyecatcherAsyncRequest response is " + response.statusCode);
                }

            }


        } catch (Exception ex) {
            // Logs every failure, including ones raised by the service call, then rethrows it.
            Logger.error(TAG, ex.getMessage(), ex);
            throw ex;
        }
    }
}
