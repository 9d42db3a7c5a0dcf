/*
 * Fetches the credit balance from AppConfigService.getCreditBalance and returns it as a
 * CounterCreditBalanceResponse. Only a 200 with a non-null body is treated as success. Other
 * replies are sent to CrashReporter and thrown as an exception picked by status code, which the
 * catch then logs and rethrows.
 */
package com.example.myapp.DataServices.DataAdapter.Requests;

import app.util.Logger;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataAdapter.Responses.CounterCreditBalanceResponse;
import com.example.myapp.networking.AsyncRequest;
import com.example.myapp.networking.RequestCallback;

import net.dorredex.lib.ApiClient;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

public class GetCreditBalanceAsyncRequest extends AsyncRequest<CounterCreditBalanceResponse> {

    private static final String TAG = "GetCreditBalanceAsyncRequest";

    public GetCreditBalanceAsyncRequest(final RequestCallback<CounterCreditBalanceResponse> requestCallback) {
        super(requestCallback);
    }

    @Override
    protected CounterCreditBalanceResponse executeRequest() throws Exception {
        try {
            ApiClient.Response result = AppConfigService.getInstance().getCreditBalance(CounterCreditBalanceResponse.class);
            // Reporting happens before the switch, so every failing reply reaches CrashReporter
            // whichever exception follows.
            if((result.statusCode != 200) || (result.body == null)) {
                CrashReporter.reportRequestError(result);
                switch (result.statusCode) {
                    case 401:
                        throw new HttpClientErrorException(HttpStatus.UNAUTHORIZED, "profile (api-key) does not exist or is deactivated");
                    case 400:
                        // Uses the body text if present, else an empty message; a 400 can carry a
                        // body because only the status decides this branch.
                        throw new HttpClientErrorException(HttpStatus.BAD_REQUEST, result.body != null ? result.body.toString() : "");
                    case 500:
                        throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");
                    default:
                        throw new Exception("GetCreditBalanceAsyncRequest response is " + result.statusCode);
                }
            } else {
                // Cast to the class handed to getCreditBalance; a body of another type raises
                // ClassCastException, which is logged and rethrown below.
                CounterCreditBalanceResponse response = (CounterCreditBalanceResponse)result.body;
                Logger.info(TAG, "Finished executeRequest with result => " + response.toString());
                return response;
            }
        } catch (Exception ex){
            Logger.error(TAG, ex.getMessage(), ex);
            throw ex;
        }
    }

}
