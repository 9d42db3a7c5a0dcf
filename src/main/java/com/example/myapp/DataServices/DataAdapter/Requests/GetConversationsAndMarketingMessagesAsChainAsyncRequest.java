/*
 * Requests conversations together with marketing messages in one call,
 * AppConfigService.requestConversationsAndMarketing, capped by a limit fixed at construction. It
 * returns the combined GetConversationsAndMarketingMessagesAsChainResponse. A reply counts as
 * success only with status 200 and a non-null body. Anything else is reported to CrashReporter
 * first and then thrown as an exception chosen by the status code. The catch block logs every
 * failure before passing it on unchanged to whatever runs executeRequest.
 */
package com.example.myapp.DataServices.DataAdapter.Requests;

import app.util.Logger;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataAdapter.Responses.GetConversationsAndMarketingMessagesAsChainResponse;
import com.example.myapp.networking.AsyncRequest;
import com.example.myapp.networking.RequestCallback;

import net.dorredex.lib.ApiClient;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

public class GetConversationsAndMarketingMessagesAsChainAsyncRequest extends AsyncRequest<GetConversationsAndMarketingMessagesAsChainResponse> {

    private static final String TAG = "GetConversationsAndMarketingMessagesAsChainAsyncRequest";

    /**
     * Passed as is to the service on each run; zero or negative values are not checked here.
     */
    private final int conversationsListLimit;

    public GetConversationsAndMarketingMessagesAsChainAsyncRequest(int conversationsListLimit, final RequestCallback<GetConversationsAndMarketingMessagesAsChainResponse> requestCallback) {
        super(requestCallback);

        this.conversationsListLimit = conversationsListLimit;
    }

    @Override
    protected GetConversationsAndMarketingMessagesAsChainResponse executeRequest() throws Exception {
        try {
            ApiClient.Response result = AppConfigService.getInstance().requestConversationsAndMarketing(this.conversationsListLimit,GetConversationsAndMarketingMessagesAsChainResponse.class);
            // Example: a 403 reply matches no case and ends as Exception
            // "GetConversationsAndMarketingMessagesAsChainAsyncRequest response is 403".
            if((result.statusCode != 200) || (result.body == null)) {
                CrashReporter.reportRequestError(result);
                switch (result.statusCode) {
                    case 401:
                        throw new HttpClientErrorException(HttpStatus.UNAUTHORIZED, "profile (api-key) does not exist or is deactivated");
                    case 400:
                        // Any non-200 status enters this branch, so the body may be present; its
                        // toString becomes the message, or empty text when it is null.
                        throw new HttpClientErrorException(HttpStatus.BAD_REQUEST, result.body == null ? "" : result.body.toString());
                    case 500:
                        throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");
                    default:
                        throw new Exception("GetConversationsAndMarketingMessagesAsChainAsyncRequest response is " + result.statusCode);
                }
            } else {
                GetConversationsAndMarketingMessagesAsChainResponse response = (GetConversationsAndMarketingMessagesAsChainResponse)result.body;
                // toString runs on the response object, so the logged text is whatever that class
                // produces.
                Logger.info(TAG, "Finished executeRequest with result => " + response.toString());
                return response;
            }
        } catch (Exception ex){
            Logger.error(TAG, ex.getMessage(), ex);
            throw ex;
        }
    }

}
