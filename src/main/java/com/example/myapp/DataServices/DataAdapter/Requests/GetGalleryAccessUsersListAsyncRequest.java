/*
 * Loads the user list from AppConfigService.getImageAccess, paged by the count and limit of a
 * CounterState, and returns it as a UserProfileListResponse. The CounterState is stored at
 * construction and read only when executeRequest runs. Failures are reported to CrashReporter,
 * mapped to exceptions by status code, logged and rethrown.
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

public class GetGalleryAccessUsersListAsyncRequest extends AsyncRequest<UserProfileListResponse> {

    private static final String TAG = "GetGalleryAccessUsersListAsyncRequest";

    /**
     * Required: a null value fails with NullPointerException inside executeRequest, which is
     * logged and rethrown.
     */
    private final CounterState _requestDto;
        public GetGalleryAccessUsersListAsyncRequest(CounterState requestDto, RequestCallback<UserProfileListResponse> requestCallback) {
        super(requestCallback);
        _requestDto = requestDto;
    }

    @Override
    protected UserProfileListResponse executeRequest() throws Exception {

        try {

            ApiClient.Response result = AppConfigService.getInstance().getImageAccess(_requestDto.getCount(), _requestDto.getLimit(), UserProfileListResponse.class);
            if ((result.statusCode != 200) || (result.body == null)) {
                CrashReporter.reportRequestError(result);
                switch (result.statusCode) {
                    case 401:
                        throw new HttpClientErrorException(HttpStatus.UNAUTHORIZED, "profile (api-key) does not exist or is deactivated");
                    case 400:
                        // String.valueOf makes the message "null" when the 400 reply has no body,
                        // and the body's text otherwise.
                        throw new HttpClientErrorException(HttpStatus.BAD_REQUEST, String.valueOf(result.body));
                    case 500:
                        throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");
                    default:
                        throw new Exception("GetGalleryAccessUsersListAsyncRequest response is " + result.statusCode);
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
