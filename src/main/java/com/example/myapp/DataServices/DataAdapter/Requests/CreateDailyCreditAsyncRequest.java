/*
 * Asks AppConfigService to grant daily credits and returns the parsed CreateDailyCreditResponse.
 * The request is only sent when MyApplication's connection result is not 1; otherwise a debug line
 * is logged and null is returned. A 409 is thrown like the other errors but is not logged, and
 * failures are reported to CrashReporter and mapped to HttpClientErrorException for 400, 401, 409
 * and 500 or to a plain Exception.
 */
package com.example.myapp.DataServices.DataAdapter.Requests;

import app.util.Logger;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataAdapter.Responses.CreateDailyCreditResponse;
import com.example.myapp.MyApplication;
import com.example.myapp.networking.AsyncRequest;
import com.example.myapp.networking.RequestCallback;

import net.dorredex.lib.ApiClient;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

/**
 * Credit profile with daily free credits
 * If the free credits were already added, then 409
 */
public class CreateDailyCreditAsyncRequest extends AsyncRequest<CreateDailyCreditResponse> {

    private final static String TAG = "CreateDailyCreditAsyncRequest";

    public CreateDailyCreditAsyncRequest(RequestCallback callback) {
        super(callback);
    }

    @Override
    protected CreateDailyCreditResponse executeRequest() throws Exception {

        // Flag read by the catch block; only the 409 branch clears it, so every other failure is
        // logged.
        boolean writeLog = true;

        try {

            // Any connection result other than 1 sends the request; when it is 1 the method skips
            // straight to returning null.
            if (MyApplication.getInstance().getConnectionResult() != 1) {

                ApiClient.Response<CreateDailyCreditResponse> response = AppConfigService.getInstance().createDailyCredit(CreateDailyCreditResponse.class);

                if (response.statusCode == 200 && response.body != null) {
                    CreateDailyCreditResponse result = response.body;
                    Logger.debug(TAG, "Finished executeRequest with result => " + result.toString());
                    return result;
                } else {
                    CrashReporter.reportRequestError(response);

                    if (response.statusCode == 400) {
                        throw new HttpClientErrorException(HttpStatus.BAD_REQUEST, String.valueOf(response.body));
                    } else if (response.statusCode == 401) {
                        throw new HttpClientErrorException(HttpStatus.UNAUTHORIZED, "profile (api-key) does not exist or is deactivated");
                    } else if (response.statusCode == 409) {
                        //this error is expected on the second and following try to create the daily credit
                        writeLog = false;
                        // The flag is cleared before the throw, so the catch sees it false and
                        // only rethrows.
                        throw new HttpClientErrorException(HttpStatus.CONFLICT, "daily credits were already credited");
                    } else if (response.statusCode == 500) {
                        throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");
                    } else {
                        throw new Exception("CreateDailyCreditAsyncRequest response is " + response.statusCode);
                    }
                }
            } else {
                Logger.debug(TAG, "AppUpdateDebug");
            }

        } catch (Exception ex) {
            // Exceptions from the service call itself leave the flag true and are logged.
            if (writeLog) {
                Logger.error(TAG, ex.getMessage(), ex);
            }
            throw ex;
        }

        // Reached only when the request was skipped, so callers must handle a null result.
        return null;
    }
}
