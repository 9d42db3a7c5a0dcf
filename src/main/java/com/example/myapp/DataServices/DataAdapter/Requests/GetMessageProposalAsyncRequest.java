/*
 * Asks AppConfigService for the proposal tied to a stored slug and hands back the parsed reply on
 * a 200 with a body. Any other outcome is reported to CrashReporter and turned into an exception
 * chosen by status code. The catch logs every exception, including those from the service call,
 * before rethrowing it.
 */
package com.example.myapp.DataServices.DataAdapter.Requests;

import app.util.Logger;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataAdapter.Responses.MessageProposalResponse;
import com.example.myapp.networking.AsyncRequest;
import com.example.myapp.networking.RequestCallback;

import net.dorredex.lib.ApiClient;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

/**
 * Fetches the message proposal for one slug through getMessageProposal.
 */
public class GetMessageProposalAsyncRequest extends AsyncRequest {

    private static final String TAG = "GetMessageProposalAsyncRequest";

    // ================================================================================================================
    // members: data fields
    // ================================================================================================================

    private final String _slug;

    // ================================================================================================================
    // constructor
    // ================================================================================================================

    /**
     * Initializes the non static members of this class.
     *
     * @param callback is for calling the method from the
     *                 AsyncRequest class.
     */
    public GetMessageProposalAsyncRequest(String slug, RequestCallback callback) {
        super(callback);

        // Kept as given and sent unchanged on each executeRequest call; no null or empty check is
        // made.
        this._slug = slug;
    }

    // ================================================================================================================
    // methods: override
    // ================================================================================================================

    /**
     * This method requests the message proposal from
     * the DataAdapter.
     *
     * @return response is a model that implements the
     * caller method.
     * @throws Exception is as catch for all other
     *                   exceptions.
     */
    @Override
    protected MessageProposalResponse executeRequest() throws Exception {
        try {
            ApiClient.Response response = AppConfigService.getInstance().getMessageProposal(_slug, MessageProposalResponse.class);

            // A 200 with a null body skips this branch and ends in the generic exception, e.g.
            // "GetMessageProposalAsyncRequest response is 200".
            if (response.statusCode == HttpStatus.OK.value() && response.body != null) {
                MessageProposalResponse model = (MessageProposalResponse) response.body;
                // Logs the whole model through toString, not just the status code.
                Logger.info(TAG, "Finished executeRequest with result => " + model.toString());
                return model;
            }

            // Reported before any exception is built, so every status handled below reaches
            // CrashReporter first.
            CrashReporter.reportRequestError(response);
            // A 400 carries the body text as its message, and String.valueOf gives "null" for a
            // null body. A 401 points at the api key, a 404 at the slug, and a 500 has an empty
            // message. Any other status, such as 403, becomes a plain Exception naming the status.
            if (response.statusCode == HttpStatus.BAD_REQUEST.value())
                throw new HttpClientErrorException(HttpStatus.BAD_REQUEST, String.valueOf(response.body));

            else if (response.statusCode == HttpStatus.UNAUTHORIZED.value())
                throw new HttpClientErrorException(HttpStatus.UNAUTHORIZED,
                        "profile (api-key) does not exist or is deactivated");

            else if (response.statusCode == HttpStatus.NOT_FOUND.value())
                throw new HttpClientErrorException(HttpStatus.NOT_FOUND,
                        "profile (slug) does not exist or is deactivated");

            else if (response.statusCode == HttpStatus.INTERNAL_SERVER_ERROR.value())
                throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");

            else
                throw new Exception(TAG + " response is " + response.statusCode);

        } catch (Exception e) {
            // Because this catch spans the whole method, the exceptions thrown just above pass
            // through it too and are logged once before being rethrown unchanged.
            Logger.error(TAG, e.getMessage(), e);
            throw e;
        }
    }
}
