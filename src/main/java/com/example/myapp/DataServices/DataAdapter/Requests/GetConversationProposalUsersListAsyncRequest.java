/*
 * Loads the conversation-proposal user list, paged by a CounterState, through
 * AppConfigService.getConversationProposal and returns it as a UserProfileListResponse. The
 * CounterState is stored as given, and its values are read only when executeRequest runs, not in
 * the constructor. Failures are reported to CrashReporter, turned into exceptions by status code,
 * logged and rethrown.
 */
package com.example.myapp.DataServices.DataAdapter.Requests;

import app.util.Logger;

import app.report.CounterState;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataAdapter.Responses.UserProfileListResponse;
import com.example.myapp.networking.AsyncRequest;
import com.example.myapp.networking.RequestCallback;

import net.dorredex.lib.ApiClient;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

public class GetConversationProposalUsersListAsyncRequest extends AsyncRequest<UserProfileListResponse> {

    private static final String TAG = "GetConversationProposalUsersListAsyncRequest";

    /**
     * Must not be null: executeRequest dereferences it, and the resulting NullPointerException is
     * logged and rethrown like any other failure.
     */
    private final CounterState _requestDto;

    public GetConversationProposalUsersListAsyncRequest(CounterState requestDto, RequestCallback<UserProfileListResponse> requestCallback) {
        super(requestCallback);
        _requestDto = requestDto;
    }

    @Override
    protected UserProfileListResponse executeRequest() throws Exception {

        try {

            // getCount goes in the first position and getLimit in the second, matching the order
            // of the service method's parameters.
            ApiClient.Response result = AppConfigService.getInstance().getConversationProposal(_requestDto.getCount(), _requestDto.getLimit(), UserProfileListResponse.class);
            if ((result.statusCode != 200) || (result.body == null)) {
                CrashReporter.reportRequestError(result);
                switch (result.statusCode) {
                    case 401:
                        throw new HttpClientErrorException(HttpStatus.UNAUTHORIZED, "profile (api-key) does not exist or is deactivated");
                    case 400:
                        // The body can still be non-null here, because any non-200 status enters
                        // this branch; a null body gives an empty message.
                        throw new HttpClientErrorException(HttpStatus.BAD_REQUEST, result.body != null ? result.body.toString() : "");
                    case 500:
                        throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");
                    default:
                        throw new Exception("GetConversationProposalUsersListAsyncRequest response is " + result.statusCode);
                }
            } else {
                UserProfileListResponse response = (UserProfileListResponse)result.body;
                Logger.info(TAG, "Finished executeRequest with result => " + response.toString());
                return response;
            }

        } catch (Exception ex) {
            Logger.error(TAG, ex.getMessage(), ex);
            throw ex;
        }

    }

}
