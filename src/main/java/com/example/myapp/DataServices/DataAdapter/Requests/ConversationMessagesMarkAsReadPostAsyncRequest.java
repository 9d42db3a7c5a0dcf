/*
 * Marks a conversation as read through AppConfigService.markAsRead and, on success, records
 * analytics events, one per message counted by the caller. Success means exactly status 204. The
 * counts passed in are not checked against the server, so they alone decide how many events are
 * tracked. Failures are reported to CrashReporter and mapped to HttpClientErrorException or
 * Exception. On success the method returns null, since no response body is read.
 */
package com.example.myapp.DataServices.DataAdapter.Requests;

import app.util.Logger;

import com.example.myapp.Analytics.AnalyticsService;
import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataAdapter.Responses.EmptyResponse;
import com.example.myapp.networking.AsyncRequest;
import com.example.myapp.networking.RequestCallback;

import net.dorredex.lib.ApiClient;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

public class ConversationMessagesMarkAsReadPostAsyncRequest extends AsyncRequest<EmptyResponse> {
    private final static String TAG = "ConversationMessagesMarkAsReadPostAsyncRequest";

    private final String slug;
    /**
     * Number of EVENT_ID_MESSAGE_READ events to fire; zero or a negative value fires none.
     */
    private final int unreadCount;
    /**
     * Number of onboarding help-chat read events to fire, with the same rule for zero or a
     * negative value.
     */
    private final int unreadHelpCount;

    public ConversationMessagesMarkAsReadPostAsyncRequest(String slug, int unreadCount, int unreadHelpCount, RequestCallback callback){
        super(callback);

        this.slug = slug;
        this.unreadCount = unreadCount;
        this.unreadHelpCount = unreadHelpCount;
    }

    @Override
    protected EmptyResponse executeRequest() throws Exception {
        try {
            AppConfigService appConfigService = AppConfigService.getInstance();
            // The raw ApiClient.Response type is used because no body is parsed for this call.
            ApiClient.Response res = appConfigService.markAsRead(slug);

            // Only 204 counts as success. A 200 would miss every case and throw the default
            // Exception with "response is 200".
            if (res.statusCode != 204) {
                // error
                CrashReporter.reportRequestError(res);

                switch (res.statusCode) {
                    case 400:
                        throw new HttpClientErrorException(HttpStatus.BAD_REQUEST, String.valueOf(res.body));
                    case 401:
                        throw new HttpClientErrorException(HttpStatus.UNAUTHORIZED, "profile (api-key) does not exist or is deactivated");
                    case 403:
                        throw new HttpClientErrorException(HttpStatus.FORBIDDEN, "marking messages as read not possible (maybe block)");
                    case 404:
                        throw new HttpClientErrorException(HttpStatus.NOT_FOUND, "profile (slug) does not exist or is deactivated");
                    case 500:
                        throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");
                    default:
                        throw new Exception("ConversationMessagesMarkAsReadPostAsyncRequest response is " + res.statusCode);
                }
            }

            try {
                Logger.debug(TAG, "Finished executeRequest with result => " + res.statusCode);

                // track message-read events
                final String eventId = "EVENT_ID_MESSAGE_READ";
                Logger.debug("NEWEVENTTEST", "message unread count: " + unreadCount);
                // Example: unreadCount 3 and unreadHelpCount 1 give three message-read events
                // followed by one onboarding event, each a separate trackEventById call.
                for (int i=0; i<unreadCount; i++) {
                    AnalyticsService.getInstance().trackEventById(eventId);
                }

                for (int i=0; i<unreadHelpCount; i++) {
                    final String onboardingEventId = "EVENT_ID_ONBOARDING_HELPCHAT_MESSAGE_READ";
                    AnalyticsService.getInstance().trackEventById(onboardingEventId);
                }

                // null is the only value this method returns, so callers get no EmptyResponse
                // instance.
                return null;
            } catch (Exception ex) {
                Logger.error(TAG, ex.getMessage(), ex);
                throw ex;
            }
        } catch (Exception ex) {
            Logger.error(TAG, ex.getMessage(), ex);
            throw ex;
        }
    }
}
