/*
 * Sends three consent flags through AppConfigService.sendPrivacyConsents and returns the
 * SetPropertiesAsChainResponse from the body. Unlike the other requests here, it returns null when
 * no response object comes back at all, so callers must handle a null result. A 200 with a body
 * succeeds; other statuses are reported to CrashReporter and thrown as exceptions.
 */
package com.example.myapp.DataServices.DataAdapter.Requests;

import app.util.Logger;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataAdapter.Responses.SetPropertiesAsChainResponse;
import com.example.myapp.networking.AsyncRequest;
import com.example.myapp.networking.RequestCallback;

import net.dorredex.lib.ApiClient;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

public class SetPropertiesAsChainAsyncRequest extends AsyncRequest<SetPropertiesAsChainResponse> {

    private static final String TAG = "SetPropertiesAsChainAsyncRequest";

    //region Members
    boolean consentedMarketing;
    /**
     * These fields are package-private and not final, so code in the same package could change
     * them between construction and executeRequest, which reads them only at call time.
     */
    boolean consentedAnalytics;
    boolean isUserInEEA;
    //endregion

    public SetPropertiesAsChainAsyncRequest(boolean consentedMarketing, boolean consentedAnalytics, boolean isUserInEEA, RequestCallback<SetPropertiesAsChainResponse> requestCallback) {
        super(requestCallback);
        this.consentedMarketing = consentedMarketing;
        this.consentedAnalytics = consentedAnalytics;
        this.isUserInEEA = isUserInEEA;
    }

    @Override
    protected SetPropertiesAsChainResponse executeRequest() throws Exception {

        try {
            // The flags are passed by position; swapping any two of the three booleans would still
            // compile and send the wrong consent.
            ApiClient.Response<SetPropertiesAsChainResponse> result = AppConfigService.getInstance().sendPrivacyConsents(consentedMarketing, consentedAnalytics, isUserInEEA, SetPropertiesAsChainResponse.class);

            // A null response ends the request quietly. Nothing is logged, CrashReporter is not
            // called, and the caller receives null as the result.
            if (result == null) {
                return null;
            }

            if (result.statusCode == 200) {
                if (result.body != null) {
                    SetPropertiesAsChainResponse reportResponse = result.body;
                    Logger.d(TAG, "Finished executeRequest with result => " + result.statusCode);
                    return reportResponse;
                }
            }

            CrashReporter.reportRequestError(result);
            switch (result.statusCode) {
                case 400:
                    throw new HttpClientErrorException(HttpStatus.BAD_REQUEST, String.valueOf(result.body));
                case 401:
                    throw new HttpClientErrorException(HttpStatus.UNAUTHORIZED, "profile (api-key) does not exist or is deactivated");
                case 404:
                    throw new HttpClientErrorException(HttpStatus.NOT_FOUND, "key does not exist");
                case 500:
                    throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");
                default:
                    throw new Exception("SetPropertiesAsChainAsyncRequest response is " + result.statusCode);
            }
        } catch (Exception ex) {
            // Logs and rethrows, covering both exceptions from sendPrivacyConsents and those built
            // by the switch.
            Logger.e(TAG, ex.getMessage(), ex);
            throw ex;
        }
    }
}
