/*
 * Posts a JSON ObjectNode of debug data through AppConfigService.createProfileDebug. The call
 * passes no response class, and the method returns null on success, so no response data reaches
 * the caller. Failures are reported to CrashReporter, mapped to HttpClientErrorException for 400,
 * 401, 403, 404 and 500 or to a plain Exception, then logged and rethrown.
 */
package com.example.myapp.DataServices.DataAdapter.Requests;

import app.util.Logger;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataAdapter.Responses.EmptyResponse;
import com.example.myapp.networking.AsyncRequest;
import com.example.myapp.networking.RequestCallback;
import com.fasterxml.jackson.databind.node.ObjectNode;

import net.dorredex.lib.ApiClient;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

/**
 * Send debugData to profile
 */
public class CreateProfileDebugPostRequest extends AsyncRequest<EmptyResponse> {

    private final static String TAG = "CreateProfileDebugPostRequest";

    /**
     * Payload held by reference, so edits made to the node before the request executes are sent as
     * well.
     */
    private final ObjectNode debugDataObjectNode;

    public CreateProfileDebugPostRequest(ObjectNode debugDataObjectNode, RequestCallback callback) {
        super(callback);

        this.debugDataObjectNode = debugDataObjectNode;
    }

    @Override
    protected EmptyResponse executeRequest() throws Exception {

        try {
            ApiClient.Response<EmptyResponse> response = AppConfigService.getInstance().createProfileDebug(debugDataObjectNode);

            // Only a 204 counts as success, and null is then
            // returned. Any other status, including a 200, is handled as an error.
            if (response.statusCode == 204) {
                // Logs only the status, since a 204 carries no body.
                Logger.debug(TAG, "Finished executeRequest with result => " + response.statusCode);
                return null;
            } else {
                // Reported before the status is mapped, so every non-204 response, including
                // unknown ones, reaches CrashReporter.
                CrashReporter.reportRequestError(response);

                if (response.statusCode == 400) {
                    // The 400 message is the body as text, or "null" when there is none.
                    throw new HttpClientErrorException(HttpStatus.BAD_REQUEST, String.valueOf(response.body));
                } else if (response.statusCode == 401) {
                    throw new HttpClientErrorException(HttpStatus.UNAUTHORIZED, "profile (api-key) does not exist or is deactivated");
                } else if (response.statusCode == 403) {
                    throw new HttpClientErrorException(HttpStatus.FORBIDDEN, "marking messages as read not possible (maybe block)");
                } else if (response.statusCode == 404) {
                    throw new HttpClientErrorException(HttpStatus.NOT_FOUND, "profile (slug) does not exist or is deactivated");
                } else if (response.statusCode == 500) {
                    throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");
                } else {
                    throw new Exception("CreateProfileDebugPostRequest response is " + response.statusCode);
                }

            }
        } catch (Exception ex) {
            // Logging happens here both for mapped errors and for failures of the service call
            // itself.
            Logger.error(TAG, ex.getMessage(), ex);
            throw ex;
        }
    }
}
