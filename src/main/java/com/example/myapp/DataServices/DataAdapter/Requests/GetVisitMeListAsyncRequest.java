/*
 * Fetches one page of visit-me profiles through the AppConfigService singleton. limit, offset and
 * markAsRead are fixed at construction, so every run of an instance requests the same page. Status
 * 200 with a body returns the parsed list; any other reply is reported to CrashReporter and mapped
 * to an exception.
 */
package com.example.myapp.DataServices.DataAdapter.Requests;

import app.util.Logger;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataAdapter.Responses.UserProfileListResponse;
import com.example.myapp.networking.AsyncRequest;
import com.example.myapp.networking.RequestCallback;

import net.dorredex.lib.ApiClient;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

/**
 * Loads one page of the visit-me list via getVisitMe.
 */
public class GetVisitMeListAsyncRequest extends AsyncRequest<UserProfileListResponse> {

    private static final String TAG = "GetVisitMeListAsyncRequest";
    /**
     * Final, so reading another page needs a new request instance.
     */
    private final int limit;
    private final int offset;
    private final boolean markAsRead;

    /**
     * Takes limit, offset and markAsRead and passes them unchanged to getVisitMe. The delegate
     * comes last here.
     */
    public GetVisitMeListAsyncRequest(int limit, int offset, boolean markAsRead, RequestCallback delegate) {
        super(delegate);
        this.limit = limit;
        this.offset = offset;
        this.markAsRead = markAsRead;
    }

    @Override
    protected UserProfileListResponse executeRequest() throws Exception {

        try {

            // The three fields go to getVisitMe in this order, ahead of the response type.
            ApiClient.Response<UserProfileListResponse> output = AppConfigService.getInstance().getVisitMe(limit, offset, markAsRead, UserProfileListResponse.class);
            // A 200 without a parsed body is treated as a failure.
            if (output.statusCode == 200 && output.body != null) {

                UserProfileListResponse item = output.body;
                Logger.debug(TAG, "Finished executeRequest with result => " + item.toString());
                return item;

            } else {
                CrashReporter.reportRequestError(output);
                // 400 carries the body text and 401 and 500 get fixed messages. Anything else ends
                // in the generic Exception with the status code.
                if (output.statusCode == HttpStatus.BAD_REQUEST.value()) {
                    throw new HttpClientErrorException(HttpStatus.BAD_REQUEST, String.valueOf(output.body));
                }else if (output.statusCode == HttpStatus.UNAUTHORIZED.value()) {
                    throw new HttpClientErrorException(HttpStatus.UNAUTHORIZED, "profile (api-key) does not exist or is deactivated");
                }else if (output.statusCode == HttpStatus.INTERNAL_SERVER_ERROR.value()) {
                    throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");
                }

                throw new Exception("GetVisitMeListAsyncRequest response is " + output.statusCode);
            }

        } catch (Exception ex) {
            // The class name is prefixed to the logged message, and the exception is rethrown
            // unchanged.
            Logger.error(TAG, "GetVisitMeListAsyncRequest: " + ex.getMessage(), ex);
            throw ex;
        }
    }
}
