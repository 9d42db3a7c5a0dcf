/*
 * Loads the eyecatcher list through AppConfigService.getEyecatcher and returns it as an
 * EyecatcherListResponse. Error replies are reported to CrashReporter, mapped to exceptions by
 * status code, logged and rethrown to the caller.
 */
package com.example.myapp.DataServices.DataAdapter.Requests;

import app.util.Logger;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataAdapter.Responses.EyecatcherListResponse;
import com.example.myapp.networking.AsyncRequest;
import com.example.myapp.networking.RequestCallback;

import net.dorredex.lib.ApiClient;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

public class GetEyecatcherAsyncRequest extends AsyncRequest<EyecatcherListResponse> {

    private static final String TAG = "GetEyecatcherAsyncRequest";

    public GetEyecatcherAsyncRequest(final RequestCallback<EyecatcherListResponse> requestCallback) {
        super(requestCallback);
    }

    @Override
    protected EyecatcherListResponse executeRequest() throws Exception {
        try {
            ApiClient.Response result = AppConfigService.getInstance().getEyecatcher(EyecatcherListResponse.class);
            // Both a non-200 status and a 200 with no body end up here; the latter falls to the
            // default case with the message "GetEyecatcherAsyncRequest response is 200".
            if((result.statusCode != 200) || (result.body == null)) {
                CrashReporter.reportRequestError(result);
                switch (result.statusCode) {
                    case 401:
                        throw new HttpClientErrorException(HttpStatus.UNAUTHORIZED, "profile (api-key) does not exist or is deactivated");
                    case 400:
                        // The 400 exception carries an empty message, so any error text in the
                        // body is not passed on here and goes only to CrashReporter as part of the
                        // whole result.
                        throw new HttpClientErrorException(HttpStatus.BAD_REQUEST, "");
                    case 500:
                        throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");
                    default:
                        throw new Exception("GetEyecatcherAsyncRequest response is " + result.statusCode);
                }
            } else {
                EyecatcherListResponse response = (EyecatcherListResponse)result.body;
                Logger.info(TAG, "Finished executeRequest with result => " + response.toString());
                return response;
            }
        } catch (Exception ex){
            Logger.error(TAG, ex.getMessage(), ex);
            throw ex;
        }
    }

}
