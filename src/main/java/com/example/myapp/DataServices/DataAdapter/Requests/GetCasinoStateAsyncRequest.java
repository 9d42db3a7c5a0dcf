/*
 * Asks AppConfigService.getBanditStatus for the status and returns it as a
 * CasinoGetStatusResponse; the request takes no arguments besides the callback. Non-200 replies
 * and empty bodies are reported to CrashReporter, mapped to an exception by status code, logged
 * and rethrown.
 */
package com.example.myapp.DataServices.DataAdapter.Requests;

import app.util.Logger;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataAdapter.Responses.CasinoGetStatusResponse;
import com.example.myapp.networking.AsyncRequest;
import com.example.myapp.networking.RequestCallback;

import net.dorredex.lib.ApiClient;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

public class GetCasinoStateAsyncRequest extends AsyncRequest<CasinoGetStatusResponse> {

    /**
     * Log entries from this class appear under this tag, which differs from the class name, so
     * search the logs for it as written.
     */
    private static final String TAG = "GetCasinoStatusAsyncRequest";

    public GetCasinoStateAsyncRequest(final RequestCallback<CasinoGetStatusResponse> requestCallback) {
        super(requestCallback);
    }

    @Override
    protected CasinoGetStatusResponse executeRequest() throws Exception {
        try {
            ApiClient.Response result = AppConfigService.getInstance().getBanditStatus(CasinoGetStatusResponse.class);
            // Only 401, 404 and 500 get specific exceptions; 400 and every other code, including a
            // 200 with a null body, end in the generic Exception with the code in its message.
            if((result.statusCode != 200) || (result.body == null)) {
                CrashReporter.reportRequestError(result);
                switch (result.statusCode) {
                    case 401:
                        throw new HttpClientErrorException(HttpStatus.UNAUTHORIZED, "profile (api-key) does not exist or is deactivated");
                    case 404:
                        throw new HttpClientErrorException(HttpStatus.NOT_FOUND, "gamesettings not found");
                    case 500:
                        throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");
                    default:
                        throw new Exception("GetCasinoStatusAsyncRequest response is " + result.statusCode);
                }
            } else {
                // The cast relies on the body being built as the class passed above; a mismatch
                // raises ClassCastException, which the catch below logs and rethrows.
                CasinoGetStatusResponse response = (CasinoGetStatusResponse)result.body;
                Logger.info(TAG, "Finished executeRequest with result => " + response.toString());
                return response;
            }
        } catch (Exception ex){
            // Logs every failure from the try, including the ones thrown in the switch, then
            // rethrows the same exception.
            Logger.error(TAG, ex.getMessage(), ex);
            throw ex;
        }
    }

}
