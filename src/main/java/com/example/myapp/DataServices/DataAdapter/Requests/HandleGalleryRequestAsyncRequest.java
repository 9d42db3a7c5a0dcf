/*
 * Performs one blocking answer to a gallery request through the AppConfigService singleton. On
 * success it returns null rather than a parsed message, so callers learn of success only through
 * the absence of an exception. Failures are reported to CrashReporter and mapped to typed
 * exceptions, with 404 covering a missing profile or a missing open request.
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

/**
 * Sends the accept flag for the open gallery request of _slug via handleGalleryRequest.
 */
public class HandleGalleryRequestAsyncRequest extends AsyncRequest<MessageStructure>{

    private static final String TAG = "HandleGalleryRequestAsyncRequest";
    private final String _slug;
    /**
     * Passed unchanged to handleGalleryRequest as its flag argument.
     */
    private final boolean _acceptRequest;

    public HandleGalleryRequestAsyncRequest(String slug, boolean acceptRequest, RequestCallback delegate) {
        super(delegate);
        _slug = slug;
        _acceptRequest = acceptRequest;
    }

    @Override
    protected MessageStructure executeRequest() throws Exception {
        try {
            // The declared reply type is MessageStructure, but the parsed body is never read on
            // success; it appears only in the 400 message.
            ApiClient.Response<MessageStructure> output = AppConfigService.getInstance().handleGalleryRequest(_slug, _acceptRequest, MessageStructure.class);

            // Success is judged on the raw body bytes, not the parsed body. It needs status 200 with
            // at least one byte, or status 204.
            if ((output.statusCode == 200 && output.rawBody != null && output.rawBody.length > 0) || output.statusCode == 204) {
                // Logs only the status code, since no body is used.
                Logger.debug(TAG, "Finished executeRequest with result => " + output.statusCode);
                // null is the success value for both 200 and 204.
                return null;
            } else {
                CrashReporter.reportRequestError(output);
                // String.valueOf of the parsed body gives "null" when nothing was parsed.
                if (output.statusCode == HttpStatus.BAD_REQUEST.value()) {
                    throw new HttpClientErrorException(HttpStatus.BAD_REQUEST, String.valueOf(output.body));
                }else if (output.statusCode == HttpStatus.UNAUTHORIZED.value()) {
                    throw new HttpClientErrorException(HttpStatus.UNAUTHORIZED, "profile (api-key) does not exist or is deactivated");
                }else if (output.statusCode == HttpStatus.NOT_FOUND.value()) {
                    // The one 404 message covers both a missing slug profile and a missing open
                    // request; the code does not tell them apart.
                    throw new HttpClientErrorException(HttpStatus.NOT_FOUND, "profile (slug) does not exist or is deactivated or no open gallery-request was found");
                }else if (output.statusCode == HttpStatus.INTERNAL_SERVER_ERROR.value()) {
                    throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");
                }

                throw new Exception("HandleGalleryRequestAsyncRequest response is " + output.statusCode);
            }

        } catch (Exception ex) {
            // Logs and rethrows, keeping the exception type chosen above.
            Logger.error(TAG, ex.getMessage(), ex);
            throw ex;
        }
    }
}
