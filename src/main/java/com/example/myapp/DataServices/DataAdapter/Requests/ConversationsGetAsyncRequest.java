/*
 * Fetches one page of the user's conversations through AppConfigService.getConversation and
 * returns the parsed ConversationsResponse. The limit and offset are fixed at construction. The
 * response is accepted only when the status is 200 and a body was parsed. Any other outcome is
 * reported to CrashReporter and becomes an HttpClientErrorException for 400, 401, 404 and 500, or
 * a plain Exception otherwise; every exception is logged and rethrown.
 */
package com.example.myapp.DataServices.DataAdapter.Requests;

import app.util.Logger;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataAdapter.Responses.ConversationsResponse;
import com.example.myapp.networking.AsyncRequest;
import com.example.myapp.networking.RequestCallback;

import net.dorredex.lib.ApiClient;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

public class ConversationsGetAsyncRequest extends AsyncRequest<ConversationsResponse> {
    private final static String TAG = "ConversationsGetAsyncRequest";

    /**
     * Page size passed straight to getConversation.
     */
    private final int _limit;
    /**
     * Start position passed straight to getConversation alongside the limit.
     */
    private final int _offset;

    /**
     * Unlike the other requests, the callback comes first in this constructor's parameters, ahead
     * of limit and offset.
     */
    public ConversationsGetAsyncRequest(RequestCallback callback, int limit, int offset){
        super(callback);

        this._limit = limit;
        this._offset = offset;
    }
    @Override
    protected ConversationsResponse executeRequest() throws Exception {
        try {
            AppConfigService appConfigService = AppConfigService.getInstance();
            ApiClient.Response<ConversationsResponse> res = appConfigService.getConversation(_limit, _offset, ConversationsResponse.class);

            // A 200 whose body is null still enters this branch and ends in the default case with
            // "response is 200".
            if (res.statusCode != 200 || res.body == null) {
                // error
                CrashReporter.reportRequestError(res);

                switch (res.statusCode) {
                    case 400:
                        // Uses the body's toString when a 400 returned a body, otherwise an empty
                        // message.
                        throw new HttpClientErrorException(HttpStatus.BAD_REQUEST, res.body == null ? "" : res.body.toString());
                    case 401:
                        throw new HttpClientErrorException(HttpStatus.UNAUTHORIZED, "profile (api-key) does not exist or is deactivated");
                    case 404:
                        throw new HttpClientErrorException(HttpStatus.NOT_FOUND, "profile (slug) does not exist or is deactivated");
                    case 500:
                        throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");
                    default:
                        // Any unlisted status, such as 403 or 503, becomes a generic Exception
                        // whose message includes the status code.
                        throw new Exception("ConversationsGetAsyncRequest response is " + res.statusCode);
                }
            }

            ConversationsResponse result = res.body;
            Logger.debug(TAG, "Finished executeRequest with result => " + result.toString());

            return result;
        } catch (Exception ex) {
            // Logs under TAG and rethrows the same exception to the caller of executeRequest.
            Logger.error(TAG, ex.getMessage(), ex);
            throw ex;
        }
    }
}
