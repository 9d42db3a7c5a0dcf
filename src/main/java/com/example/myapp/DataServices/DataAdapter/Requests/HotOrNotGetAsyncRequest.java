/*
 * Fetches one page of match-game profiles for the limit and offset fixed at construction, blocking
 * on the AppConfigService singleton call. It returns the parsed list only for status 200 with a
 * body. Other replies are reported to CrashReporter before being mapped to a typed or generic
 * exception.
 */
package com.example.myapp.DataServices.DataAdapter.Requests;

import app.util.Logger;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataAdapter.Responses.MatchGameProfileListResponse;
import com.example.myapp.networking.AsyncRequest;
import com.example.myapp.networking.RequestCallback;

import net.dorredex.lib.ApiClient;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

/**
 * Loads one page of match-game profiles via getSearchMatch, using limit and offset.
 */
public class HotOrNotGetAsyncRequest extends AsyncRequest<MatchGameProfileListResponse> {

    private static final String TAG = "HotOrNotGetAsyncRequest";
    /**
     * limit and offset are passed to getSearchMatch in that order, and both are fixed for the
     * instance.
     */
    private final int limit;
    private final int offset;

    public HotOrNotGetAsyncRequest(int limit, int offset, RequestCallback delegate) {
        super(delegate);
        this.limit = limit;
        this.offset = offset;
    }

    @Override
    protected MatchGameProfileListResponse executeRequest() throws Exception {
        try {
            ApiClient.Response<MatchGameProfileListResponse> output = AppConfigService.getInstance().getSearchMatch(limit, offset, MatchGameProfileListResponse.class);
            // A 200 with no parsed body takes the failure path.
            if (output.statusCode == 200 && output.body != null) {

                MatchGameProfileListResponse item = output.body;
                Logger.debug(TAG, "Finished executeRequest with result => " + item.toString());
                return item;
            } else {
                CrashReporter.reportRequestError(output);
                // 400 keeps the body text and 401 and 500 get fixed messages. Any other code
                // reaches the generic Exception naming it.
                if (output.statusCode == HttpStatus.BAD_REQUEST.value()) {
                    throw new HttpClientErrorException(HttpStatus.BAD_REQUEST, String.valueOf(output.body));
                }else if (output.statusCode == HttpStatus.UNAUTHORIZED.value()) {
                    throw new HttpClientErrorException(HttpStatus.UNAUTHORIZED, "profile (api-key) does not exist or is deactivated");
                }else if (output.statusCode == HttpStatus.INTERNAL_SERVER_ERROR.value()) {
                    throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");
                }

                throw new Exception("HotOrNotGetAsyncRequest response is " + output.statusCode);
            }

        } catch (Exception ex) {
            // Logs and rethrows, so the caller sees the type chosen above.
            Logger.error(TAG, ex.getMessage(), ex);
            throw ex;
        }
    }
}
