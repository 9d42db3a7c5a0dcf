/*
 * Sends a media message to a conversation and returns the created MessageStructure. It calls
 * AppConfigService.sendMessage with the DTO's slug, text and media URL, leaving the sticker
 * argument null. A non-200 or body-less response is reported to CrashReporter and mapped to an
 * exception chosen by status. After a successful send, a message-sent analytics event is tracked
 * unless the slug is the help-bot one, so only sends to other conversations are counted.
 */
package com.example.myapp.DataServices.DataAdapter.Requests;

import app.util.Logger;

import com.example.myapp.Analytics.AnalyticsService;
import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataModel.Chat.MessageStructure;
import com.example.myapp.DataServices.DataTransferObjects.ConversationSendMediaRequestDto;
import com.example.myapp.networking.AsyncRequest;
import com.example.myapp.networking.RequestCallback;

import net.dorredex.lib.ApiClient;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

public class ConversationSendMediaPostAsyncRequest extends AsyncRequest<MessageStructure> {
    private final static String TAG = "ConversationSendMediaPostAsyncRequest";

    private final ConversationSendMediaRequestDto _dto;

    public ConversationSendMediaPostAsyncRequest(ConversationSendMediaRequestDto dto, RequestCallback callback){
        super(callback);

        this._dto = dto;
    }

    @Override
    protected MessageStructure executeRequest() throws Exception {
        try {
            AppConfigService appConfigService = AppConfigService.getInstance();
            // The arguments are slug, text, sticker, media URL. This request fills the media slot;
            // the sibling send requests fill the sticker slot or neither.
            ApiClient.Response<MessageStructure> res = appConfigService.sendMessage(_dto.getSlug(), _dto.getText(), null, _dto.getMediaUrl(), MessageStructure.class);

            if (res.statusCode != 200 || res.body == null) {
                // error
                CrashReporter.reportRequestError(res);

                switch (res.statusCode) {
                    case 400:
                        // A 400 carries an empty message here, so any detail the server put in the
                        // body is not passed on.
                        throw new HttpClientErrorException(HttpStatus.BAD_REQUEST, "");
                    case 401:
                        throw new HttpClientErrorException(HttpStatus.UNAUTHORIZED, "profile (api-key) does not exist or is deactivated");
                    case 402:
                        // 402 is reported as the user lacking credits to send.
                        throw new HttpClientErrorException(HttpStatus.PAYMENT_REQUIRED, "not enough credits to send message");
                    case 403:
                        throw new HttpClientErrorException(HttpStatus.FORBIDDEN, "sending message not possible (maybe block)");
                    case 404:
                        throw new HttpClientErrorException(HttpStatus.NOT_FOUND, "profile (slug) does not exist or is deactivated");
                    case 500:
                        throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");
                    default:
                        throw new Exception("ConversationSendMediaPostAsyncRequest response is " + res.statusCode);
                }
            }

            MessageStructure responseEntity = res.body;
            Logger.debug(TAG, "Finished executeRequest with result => " + responseEntity.toString());

            // Tracking runs only after the status and body checks pass, so a failed send is never
            // counted; sends to the help-bot slug are left out.
            if (!_dto.getSlug().equals("leaffair-help-bot")) {
                // track message-sent event
                final String eventId = "EVENT_ID_MESSAGE_SENT";
                AnalyticsService.getInstance().trackEventById(eventId);
                Logger.debug("NEWEVENTTEST", "message sent.");
            }

            return responseEntity;
        } catch (Exception ex) {
            // Logs under TAG and rethrows the same exception to the caller of executeRequest.
            Logger.error(TAG, ex.getMessage(), ex);
            throw ex;
        }
    }
}
