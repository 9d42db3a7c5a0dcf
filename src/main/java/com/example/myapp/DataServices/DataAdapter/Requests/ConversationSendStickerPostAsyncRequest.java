/*
 * Sends a sticker message to a conversation and returns the created MessageStructure. It calls
 * AppConfigService.sendMessage with the DTO's slug, text and sticker and passes null for the media
 * URL. A non-200 or body-less response is reported to CrashReporter and turned into an exception
 * chosen by status. After a successful send, a message-sent analytics event is tracked unless the
 * slug is the help-bot one, in the same way as the text and media send requests.
 */
package com.example.myapp.DataServices.DataAdapter.Requests;

import app.util.Logger;

import com.example.myapp.Analytics.AnalyticsService;
import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataModel.Chat.MessageStructure;
import com.example.myapp.DataServices.DataTransferObjects.ConversationSendStickerRequestDto;
import com.example.myapp.networking.AsyncRequest;
import com.example.myapp.networking.RequestCallback;

import net.dorredex.lib.ApiClient;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

public class ConversationSendStickerPostAsyncRequest extends AsyncRequest<MessageStructure> {
    private final static String TAG = "ConversationSendStickerPostAsyncRequest";

    /**
     * Supplies slug, text and sticker for the single sendMessage call.
     */
    private final ConversationSendStickerRequestDto _dto;

    public ConversationSendStickerPostAsyncRequest(ConversationSendStickerRequestDto dto, RequestCallback callback){
        super(callback);

        this._dto = dto;
    }

    @Override
    protected MessageStructure executeRequest() throws Exception {
        try {
            AppConfigService appConfigService = AppConfigService.getInstance();
            // The sticker goes in the third slot and null in the fourth, media, slot; the text is
            // passed alongside it as the DTO provides it.
            ApiClient.Response<MessageStructure> res = appConfigService.sendMessage(_dto.getSlug(), _dto.getText(), _dto.getSticker(), null, MessageStructure.class);

            // Success needs both a 200 and a parsed body. Example: a 200 with no body falls to the
            // default case and throws "response is 200".
            if (res.statusCode != 200 || res.body == null) {
                // error
                CrashReporter.reportRequestError(res);

                switch (res.statusCode) {
                    case 400:
                        // 400 carries an empty message, so server detail in the body is not passed
                        // on.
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
                        throw new Exception("ConversationSendStickerPostAsyncRequest response is " + res.statusCode);
                }
            }

            MessageStructure responseEntity = res.body;
            Logger.debug(TAG, "Finished executeRequest with result => " + responseEntity.toString());

            // Tracking runs only after a successful send, and sends to the help-bot slug are not
            // counted.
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
