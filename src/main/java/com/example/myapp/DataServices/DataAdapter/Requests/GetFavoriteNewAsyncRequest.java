/*
 * Fetches the data from AppConfigService.getFavoriteNew and returns it as a
 * CounterFavoriteNewResponse. A reply without status 200 or without a body is reported to
 * CrashReporter, turned into an exception by status code, then logged and rethrown.
 */
package com.example.myapp.DataServices.DataAdapter.Requests;

import app.util.Logger;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataAdapter.Responses.CounterFavoriteNewResponse;
import com.example.myapp.networking.AsyncRequest;
import com.example.myapp.networking.RequestCallback;

import net.dorredex.lib.ApiClient;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

public class GetFavoriteNewAsyncRequest extends AsyncRequest<CounterFavoriteNewResponse> {

    private static final String TAG = "GetFavoriteNewAsyncRequest";

    public GetFavoriteNewAsyncRequest(final RequestCallback<CounterFavoriteNewResponse> requestCallback) {
        super(requestCallback);
    }

    @Override
    protected CounterFavoriteNewResponse executeRequest() throws Exception {
        try {
            ApiClient.Response result = AppConfigService.getInstance().getFavoriteNew(CounterFavoriteNewResponse.class);
            if((result.statusCode != 200) || (result.body == null)) {
                CrashReporter.reportRequestError(result);
                // Only 401 and 500 are mapped; any other code, and a 200 with a null body, becomes
                // the generic Exception, for example "GetFavoriteNewAsyncRequest response is 404".
                switch (result.statusCode) {
                    case 401:
                        throw new HttpClientErrorException(HttpStatus.UNAUTHORIZED, "profile (api-key) does not exist or is deactivated");
                    case 500:
                        throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");
                    default:
                        throw new Exception("GetFavoriteNewAsyncRequest response is " + result.statusCode);
                }
            } else {
                CounterFavoriteNewResponse response = (CounterFavoriteNewResponse)result.body;
                // Only the status code is logged, never the response contents; reaching this
                // branch means it is 200.
                Logger.info(TAG, "Finished executeRequest with result => " + result.statusCode);
                return response;
            }
        } catch (Exception ex){
            Logger.error(TAG, ex.getMessage(), ex);
            throw ex;
        }
    }

}
