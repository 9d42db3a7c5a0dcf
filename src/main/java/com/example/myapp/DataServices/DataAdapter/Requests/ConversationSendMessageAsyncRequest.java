/*
 * Sends a plain text message to a conversation and returns the created MessageStructure. It calls
 * AppConfigService.sendMessage with the DTO's slug and message and passes null for both sticker
 * and media. A non-200 or body-less response is reported to CrashReporter and turned into an
 * HttpClientErrorException for the listed statuses, or into a plain Exception otherwise. After a
 * successful send, one message-sent analytics event is tracked unless the slug is the help-bot
 * one.
 */
package com.example.myapp.DataServices.DataAdapter.Requests;

import app.util.Logger;

import com.example.myapp.Analytics.AnalyticsService;
import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataModel.Chat.MessageStructure;
import com.example.myapp.DataServices.DataTransferObjects.ConversationSendMessageRequestDto;
import com.example.myapp.networking.AsyncRequest;
import com.example.myapp.networking.RequestCallback;

import net.dorredex.lib.ApiClient;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

public class ConversationSendMessageAsyncRequest extends AsyncRequest<MessageStructure> {
    private final static String TAG = "ConversationSendMessageAsyncRequest";

    /**
     * Supplies the slug and message text; read only inside executeRequest.
     */
    private final ConversationSendMessageRequestDto _requestDto;

    public ConversationSendMessageAsyncRequest(ConversationSendMessageRequestDto dto, RequestCallback callback){
        super(callback);

        this._requestDto = dto;
    }

    @Override
    protected MessageStructure executeRequest() throws Exception {
        try {
            AppConfigService appConfigService = AppConfigService.getInstance();
            // The two nulls fill the sticker and media slots, which makes this a text-only send;
            // the media and sticker requests fill one of them instead.
            ApiClient.Response<MessageStructure> res = appConfigService.sendMessage(_requestDto.getSlug(), _requestDto.getMessage(), null, null, MessageStructure.class);

            // A 200 with a null body also counts as failure, matches no case, and ends in the
            // default Exception with "response is 200".
            if (res.statusCode != 200 || res.body == null) {
                // error
                CrashReporter.reportRequestError(res);

                switch (res.statusCode) {
                    case 400:
                        // The 400 message is empty, so the server's body text is not carried into
                        // the exception.
                        throw new HttpClientErrorException(HttpStatus.BAD_REQUEST, "");
                    case 401:
                        throw new HttpClientErrorException(HttpStatus.UNAUTHORIZED, "profile (api-key) does not exist or is deactivated");
                    case 402:
                        throw new HttpClientErrorException(HttpStatus.PAYMENT_REQUIRED, "not enough credits to send message");
                    case 403:
                        // 403 is described as sending being refused, with a block given as one
                        // possible reason.
                        throw new HttpClientErrorException(HttpStatus.FORBIDDEN, "sending message not possible (maybe block)");
                    case 404:
                        throw new HttpClientErrorException(HttpStatus.NOT_FOUND, "profile (slug) does not exist or is deactivated");
                    case 500:
                        throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");
                    default:
                        throw new Exception("ConversationSendMessageAsyncRequest response is " + res.statusCode);
                }
            }

            MessageStructure responseEntity = res.body;
            Logger.debug(TAG, "Finished executeRequest with result => " + responseEntity.toString());

            // The event is tracked only after the checks above pass, so it counts successful sends
            // only. Example: a send to any slug other than the help-bot one fires
            // EVENT_ID_MESSAGE_SENT once.
            if (!_requestDto.getSlug().equals("leaffair-help-bot")) {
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
