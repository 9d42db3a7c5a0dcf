/*
 * Fetches one page of messages for the conversation identified by a slug through
 * AppConfigService.getConversationMessage and returns the parsed ConversationMessagesResponse. The
 * page is chosen by a limit and an offset expressed as a Unix time, both fixed at construction.
 * Non-200 statuses or a missing body are reported to CrashReporter and mapped to exceptions. A 404
 * is reported as the slug's profile not existing or being deactivated.
 */
package com.example.myapp.DataServices.DataAdapter.Requests;

import app.util.Logger;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataAdapter.Responses.ConversationMessagesResponse;
import com.example.myapp.networking.AsyncRequest;
import com.example.myapp.networking.RequestCallback;

import net.dorredex.lib.ApiClient;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

public class ConversationMessagesGetAsyncRequest extends AsyncRequest<ConversationMessagesResponse> {
    private final static String TAG = "ConversationMessagesGetAsyncRequest";

    private final String _slug;
    private final int _limit;
    /**
     * Kept as int although the constructor accepts a long; the constructor narrows it with an
     * explicit cast.
     */
    private final int _offsetFromUnixTime;

    public ConversationMessagesGetAsyncRequest(String slug, int limit, long offsetFromUnixTime, RequestCallback callback){
        super(callback);

        this._slug = slug;
        this._limit = limit;
        this._offsetFromUnixTime = (int) offsetFromUnixTime;
    }

    @Override
    protected ConversationMessagesResponse executeRequest() throws Exception {
        try {
            AppConfigService appConfigService = AppConfigService.getInstance();
            // The false argument is the same on every call; this class offers no way to change it.
            ApiClient.Response<ConversationMessagesResponse> res = appConfigService.getConversationMessage(_slug, _limit, _offsetFromUnixTime, false, ConversationMessagesResponse.class);

            if (res.statusCode != 200 || res.body == null) {
                // error
                CrashReporter.reportRequestError(res);

                switch (res.statusCode) {
                    case 400:
                        // Unlike the sibling requests, the 400 message is the whole response's
                        // toString, not only the body.
                        throw new HttpClientErrorException(HttpStatus.BAD_REQUEST, res.toString());
                    case 401:
                        throw new HttpClientErrorException(HttpStatus.UNAUTHORIZED, "profile (api-key) does not exist or is deactivated");
                    case 404:
                        throw new HttpClientErrorException(HttpStatus.NOT_FOUND, "profile (slug) does not exist or is deactivated");
                    case 500:
                        throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");
                    default:
                        // Reached for any status not listed, and also for a 200 whose body is
                        // null.
                        throw new Exception("ConversationMessagesGetAsyncRequest response is " + res.statusCode);
                }
            }

            ConversationMessagesResponse responseEntity = res.body;
            Logger.debug(TAG, "Finished executeRequest with result => " + responseEntity.toString());

            return responseEntity;
        } catch (Exception ex) {
            // Logs under TAG and rethrows the same exception to the caller of executeRequest.
            Logger.error(TAG, ex.getMessage(), ex);
            throw ex;
        }
    }
}
