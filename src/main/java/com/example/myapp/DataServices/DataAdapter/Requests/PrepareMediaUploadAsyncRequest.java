/*
 * Asks the app config service to prepare media uploads of a given type and count, and turns the
 * reply into either a PrepareMediaUploadResponse or a thrown exception. The constructor stores the
 * type and count, and executeRequest later sends them as the type's enum name and the raw count.
 * Only a 307 or 409 reply that has a body counts as success. Every other reply is reported to the
 * crash reporter and mapped by status code to an exception, which is logged and rethrown.
 */
package com.example.myapp.DataServices.DataAdapter.Requests;

import app.util.Logger;

import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataAdapter.Responses.PrepareMediaUploadResponse;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.MediaUploadTypeIdentifier;
import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.networking.AsyncRequest;
import com.example.myapp.networking.RequestCallback;

import net.dorredex.lib.ApiClient;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

public class PrepareMediaUploadAsyncRequest extends AsyncRequest {
    private static final String TAG = "PrepareMediaUploadAsyncRequest";

    /**
     * Sent to the server as its enum constant name, so renaming a constant changes what is
     * requested.
     */
    private final MediaUploadTypeIdentifier _mediaUploadTypeIdentifier;
    private final int _count;

    public PrepareMediaUploadAsyncRequest(MediaUploadTypeIdentifier mediaUploadTypeIdentifier, int count, RequestCallback requestCallback) {
        super(requestCallback);


        _mediaUploadTypeIdentifier = mediaUploadTypeIdentifier;
        _count = count;
    }

    @Override
    protected PrepareMediaUploadResponse executeRequest() throws Exception {
        try {
            ApiClient.Response result = AppConfigService.getInstance().prepareMediaUpload(_mediaUploadTypeIdentifier.name(), _count, PrepareMediaUploadResponse.class);

            // A 200 is not accepted here. Like a 307 or 409 without a body, it falls through to
            // the error path and ends in the generic exception below.
            if ((result.statusCode == 307) || (result.statusCode == 409)) {
                if (result.body != null) {

                    PrepareMediaUploadResponse ret = (PrepareMediaUploadResponse) result.body;

                    Logger.debug(TAG, "Finished executeRequest with result => " + result.body.toString());
                    return ret;
                }
            }

            // Report Error
            CrashReporter.reportRequestError(result);

            if (result.statusCode == 400) {
                // String.valueOf keeps a missing body from throwing, so a 400 without a body gives
                // the message "null".
                throw new HttpClientErrorException(HttpStatus.BAD_REQUEST, String.valueOf(result.body));
            }
            if (result.statusCode == 401) {
                throw new HttpClientErrorException(HttpStatus.UNAUTHORIZED, "profile (api-key) does not exist or is deactivated");
            }
            if (result.statusCode == 403) {
                throw new HttpClientErrorException(HttpStatus.FORBIDDEN, "project-config is faulty or count-value is higher than allowed");
            }
            if (result.statusCode == 412) {
                throw new HttpClientErrorException(HttpStatus.PRECONDITION_FAILED, "project-config not found");
            }
            if (result.statusCode == 500) {
                throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");
            }
            // Any status not matched above ends here. For example, a 404 gives the message
            // "PrepareMediaUploadAsyncRequest response is 404".
            throw new Exception("PrepareMediaUploadAsyncRequest response is " + result.statusCode);


        } catch (Exception e) {
            // This also catches the exceptions thrown above, so each failure is logged once with
            // its stack before being rethrown.
            Logger.error(TAG, e.getMessage(), e);
            throw e;
        }
    }

}
