/*
 * Fetches the initial app data in one chained call, AppConfigService.getInitialAppDataAsChain, and
 * returns it as a GetInitialAppDataAsChainResponse. A boolean fixed at construction is passed
 * through to the service unchanged. Only a 200 with a non-null body succeeds. Any other reply is
 * reported to CrashReporter, turned into an exception by status code, logged and rethrown.
 */
package com.example.myapp.DataServices.DataAdapter.Requests;

import app.util.Logger;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataAdapter.Responses.GetInitialAppDataAsChainResponse;
import com.example.myapp.networking.AsyncRequest;
import com.example.myapp.networking.RequestCallback;

import net.dorredex.lib.ApiClient;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

public class GetInitialAppDataAsChainAsyncRequest extends AsyncRequest<GetInitialAppDataAsChainResponse> {

    private static final String TAG = "GetInitialAppDataAsChainAsyncRequest";

    /**
     * Final, so the value a request is built with stays the same for every run; a different value
     * needs a new instance.
     */
    private final boolean requestCompleteDataset;

    public GetInitialAppDataAsChainAsyncRequest(boolean requestCompleteDataset, final RequestCallback<GetInitialAppDataAsChainResponse> requestCallback) {
        super(requestCallback);
        this.requestCompleteDataset = requestCompleteDataset;
    }

    @Override
    protected GetInitialAppDataAsChainResponse executeRequest() throws Exception {
        try {
            ApiClient.Response result = AppConfigService.getInstance().getInitialAppDataAsChain(this.requestCompleteDataset,GetInitialAppDataAsChainResponse.class);
            // Example: a 404 reply has no case and becomes Exception
            // "GetInitialAppDataAsChainAsyncRequest response is 404"; a 200 with a null body gives
            // the same message ending in 200.
            if((result.statusCode != 200) || (result.body == null)) {
                CrashReporter.reportRequestError(result);
                switch (result.statusCode) {
                    case 401:
                        throw new HttpClientErrorException(HttpStatus.UNAUTHORIZED, "profile (api-key) does not exist or is deactivated");
                    case 400:
                        // String.valueOf makes the message "null" if the 400 reply has no body.
                        throw new HttpClientErrorException(HttpStatus.BAD_REQUEST, String.valueOf(result.body));
                    case 500:
                        throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");
                    default:
                        throw new Exception("GetInitialAppDataAsChainAsyncRequest response is " + result.statusCode);
                }
            } else {
                GetInitialAppDataAsChainResponse response = (GetInitialAppDataAsChainResponse)result.body;
                Logger.info(TAG, "Finished executeRequest with result => " + response.toString());
                return response;
            }
        } catch (Exception ex){
            Logger.error(TAG, ex.getMessage(), ex);
            throw ex;
        }
    }

}
