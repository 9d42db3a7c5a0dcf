/*
 * Sends a gallery access request for the given slug through AppConfigService and judges the
 * outcome by status and raw payload rather than by the parsed body. Error statuses are reported to
 * CrashReporter, then mapped to HttpClientErrorException for 400, 401, 402, 404, 409 and 500, or
 * to a plain Exception for any other status. Every exception is logged before it is rethrown.
 */
package com.example.myapp.DataServices.DataAdapter.Requests;

import app.util.Logger;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataModel.Chat.MessageStructure;
import com.example.myapp.networking.AsyncRequest;
import com.example.myapp.networking.RequestCallback;

import net.dorredex.lib.ApiClient;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

public class CreateGalleryRequestAsyncRequest extends AsyncRequest<MessageStructure> {

    private final static String TAG = "CreateGalleryRequestAsyncRequest";

    /**
     * Slug of the target profile, fixed at construction and passed unchanged to the service.
     */
    private final String _slug;

    public CreateGalleryRequestAsyncRequest(String slug, RequestCallback callback) {
        super(callback);

        _slug = slug;
    }

    @Override
    protected MessageStructure executeRequest() throws Exception {

        try {
            // MessageStructure is passed as the body type, but only statusCode and rawData are
            // read on success.
            ApiClient.Response<MessageStructure> response = AppConfigService.getInstance().createGalleryRequest(_slug, MessageStructure.class);

            // Success is a 200 with a non-empty raw payload, or a 204. The parsed body is ignored and
            // null is returned, so callers see success only as the absence of an exception. An
            // empty 200 payload falls through to the error branch.
            if ((response.statusCode == 200 && response.rawData != null && response.rawData.length > 0) || response.statusCode == 204) {
                // Logs the status only; a 204 has no payload to show.
                Logger.debug(TAG, "Finished executeRequest with result => " + response.statusCode);
                return null;
            } else {
                CrashReporter.reportRequestError(response);

                if (response.statusCode == 400) {
                    // For a 400 the parsed body becomes the message through String.valueOf, giving
                    // "null" when no body was parsed.
                    throw new HttpClientErrorException(HttpStatus.BAD_REQUEST, String.valueOf(response.body));
                } else if (response.statusCode == 401) {
                    throw new HttpClientErrorException(HttpStatus.UNAUTHORIZED, "profile (api-key) does not exist or is deactivated");
                } else if (response.statusCode == 402) {
                    throw new HttpClientErrorException(HttpStatus.PAYMENT_REQUIRED, "not enough credits to create gallery request");
                } else if (response.statusCode == 404) {
                    throw new HttpClientErrorException(HttpStatus.NOT_FOUND, "profile (slug) does not exist or is deactivated");
                } else if (response.statusCode == 409) {
                    throw new HttpClientErrorException(HttpStatus.CONFLICT, "gallery access is already requested or granted");
                } else if (response.statusCode == 500) {
                    throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");
                } else {
                    throw new Exception("CreateGalleryRequestAsyncRequest response is " + response.statusCode);
                }

            }
        } catch (Exception ex) {
            // Rethrows the same exception after logging, so the callback side keeps the
            // HttpStatus.
            Logger.error(TAG, ex.getMessage(), ex);
            throw ex;
        }
    }
}
