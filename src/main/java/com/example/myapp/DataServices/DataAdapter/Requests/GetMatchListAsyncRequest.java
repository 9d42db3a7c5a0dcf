/*
 * Fetches the user's match list through getMatch, with paging and a mark-as-read flag.
 * executeRequest picks the body type from the paging values. When limit and offset are both zero,
 * the reply is read as a JsonNode and null is returned on success; any other pair asks for a
 * UserProfileListResponse and returns it. Non-200 replies are reported to CrashReporter and thrown
 * as exceptions by status, and all exceptions are logged and rethrown.
 */
package com.example.myapp.DataServices.DataAdapter.Requests;

import app.util.Logger;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataAdapter.Responses.UserProfileListResponse;
import com.example.myapp.networking.AsyncRequest;
import com.example.myapp.networking.RequestCallback;
import com.fasterxml.jackson.databind.JsonNode;

import net.dorredex.lib.ApiClient;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

public class GetMatchListAsyncRequest extends AsyncRequest {

    private static final String TAG = "GetMatchListAsyncRequest";

    // ================================================================================================================
    // members: data fields
    // ================================================================================================================

    private final int limit;
    private final int offset;
    /**
     * Sent to getMatch, and also lets a 200 with no body count as a null result.
     */
    private final boolean markAsRead;

    // ================================================================================================================
    // constructor
    // ================================================================================================================

    /**
     * Initializes the non static members of this class.
     *
     * @param callback is for calling the method from the
     *                 AsyncRequest class.
     */
    public GetMatchListAsyncRequest(RequestCallback callback, final int limit, final int offset, final boolean markAsRead) {
        super(callback);

        this.limit = limit;
        this.offset = offset;
        this.markAsRead = markAsRead;
    }

    // ================================================================================================================
    // methods: override
    // ================================================================================================================

    /**
     * This method requests a user's profile data from
     * the DataAdapter.
     *
     * @return response is a model that implements the
     * caller method.
     * @throws Exception is as catch for all other
     *                   exceptions.
     */
    @Override
    protected UserProfileListResponse executeRequest() throws Exception {
        try {
            boolean isRepeating = false;
            // Only the exact pair 0, 0 qualifies; limit 0 with offset 20 still asks for a typed
            // page.
            if (limit == 0 && offset == 0) {
                isRepeating = true;
            }

            // without paging the body is read as a plain JsonNode and not returned
            Class<?> objClass = UserProfileListResponse.class;
            if (isRepeating) {
                objClass = JsonNode.class;
            }
            // The class passed here decides the type of response.body, which is why the cast below
            // happens only when isRepeating is false.
            ApiClient.Response response = AppConfigService.getInstance().getMatch(limit, offset, markAsRead, objClass);

            if (response.statusCode == HttpStatus.OK.value()) {

                if (!isRepeating && response.body != null) {
                    UserProfileListResponse model = (UserProfileListResponse) response.body;
                    Logger.info(TAG, "Finished executeRequest with result => " + model);
                    return model;
                }

                // A 200 gives null in two cases. The first is the 0, 0 request, whatever its body.
                // The second is an empty body when limit is at most zero and markAsRead is true,
                // e.g. limit -1, offset 10, markAsRead true. Limit 20 with an empty body throws
                // instead.
                if (isRepeating || (limit <= 0 && markAsRead))
                    return null;
                else
                    throw new Exception(TAG + " response is " + response.statusCode);

            } else {
                // Only non-200 replies are reported; a 200 that throws above is not.
                CrashReporter.reportRequestError(response);
            }

            // Reached only for non-200 statuses, since the 200 branch always returns or throws.
            if (response.statusCode == HttpStatus.BAD_REQUEST.value())
                throw new HttpClientErrorException(HttpStatus.BAD_REQUEST, String.valueOf(response.body));

            else if (response.statusCode == HttpStatus.UNAUTHORIZED.value())
                throw new HttpClientErrorException(HttpStatus.UNAUTHORIZED,
                        "profile (api-key) does not exist or is deactivated");

            else if (response.statusCode == HttpStatus.INTERNAL_SERVER_ERROR.value())
                throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");

            else
                throw new Exception(TAG + " response is " + response.statusCode);

        } catch (Exception e) {
            // Logs both the exceptions built here and any raised by getMatch, then rethrows them
            // unchanged.
            Logger.error(TAG, e.getMessage(), e);
            throw e;
        }
    }
}
