/*
 * Fetches the data from AppConfigService.getFavoriteAll and returns it as a
 * CounterFavoriteAllResponse. Failed replies go to CrashReporter and then become an exception
 * chosen by status code, which the catch logs and rethrows.
 */
package com.example.myapp.DataServices.DataAdapter.Requests;

import app.util.Logger;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataAdapter.Responses.CounterFavoriteAllResponse;
import com.example.myapp.networking.AsyncRequest;
import com.example.myapp.networking.RequestCallback;

import net.dorredex.lib.ApiClient;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

public class GetFavoriteAllAsyncRequest extends AsyncRequest<CounterFavoriteAllResponse> {

    private static final String TAG = "GetFavoriteAllAsyncRequest";

    public GetFavoriteAllAsyncRequest(final RequestCallback<CounterFavoriteAllResponse> requestCallback) {
        super(requestCallback);
    }

    @Override
    protected CounterFavoriteAllResponse executeRequest() throws Exception {
        try {
            ApiClient.Response result = AppConfigService.getInstance().getFavoriteAll(CounterFavoriteAllResponse.class);
            if((result.statusCode != 200) || (result.body == null)) {
                CrashReporter.reportRequestError(result);
                // Only 401 and 500 have cases; a 400, a 404 or a 200 with a null body all end as
                // the generic Exception, for example "GetFavoriteAllAsyncRequest response is 400".
                switch (result.statusCode) {
                    case 401:
                        throw new HttpClientErrorException(HttpStatus.UNAUTHORIZED, "profile (api-key) does not exist or is deactivated");
                    case 500:
                        throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");
                    default:
                        throw new Exception("GetFavoriteAllAsyncRequest response is " + result.statusCode);
                }
            } else {
                CounterFavoriteAllResponse response = (CounterFavoriteAllResponse)result.body;
                // Logs only the status code, not the response contents; in this branch the code is
                // 200, so a success line always ends "=> 200".
                Logger.info(TAG, "Finished executeRequest with result => " + result.statusCode);
                return response;
            }
        } catch (Exception ex){
            Logger.error(TAG, ex.getMessage(), ex);
            throw ex;
        }
    }

}
