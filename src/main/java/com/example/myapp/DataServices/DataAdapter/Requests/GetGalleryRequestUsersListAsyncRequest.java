/*
 * Loads the user list from AppConfigService.getImageRequest, using the count and limit of a
 * CounterState, and returns it as a UserProfileListResponse. The CounterState is kept from
 * construction, and its getters run only when executeRequest executes. Bad replies are reported to
 * CrashReporter, turned into exceptions by status code, logged and rethrown.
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

public class GetGalleryRequestUsersListAsyncRequest extends AsyncRequest<UserProfileListResponse> {

    private static final String TAG = "GetGalleryRequestUsersListAsyncRequest";

    /**
     * Required: a null value fails with NullPointerException inside executeRequest, which the
     * catch logs and rethrows.
     */
    private final CounterState _requestDto ;

    public GetGalleryRequestUsersListAsyncRequest(CounterState requestDto, RequestCallback<UserProfileListResponse> requestCallback) {
        super(requestCallback);
        _requestDto = requestDto;
    }

    @Override
    protected UserProfileListResponse executeRequest() throws Exception {

        try {

            // Count goes first and limit second, matching the parameter order of getImageRequest.
            ApiClient.Response result = AppConfigService.getInstance().getImageRequest(_requestDto.getCount(), _requestDto.getLimit(), UserProfileListResponse.class);
            if ((result.statusCode != 200) || (result.body == null)) {
                CrashReporter.reportRequestError(result);
                switch (result.statusCode) {
                    case 401:
                        throw new HttpClientErrorException(HttpStatus.UNAUTHORIZED, "profile (api-key) does not exist or is deactivated");
                    case 400:
                        // With no body the message becomes the text "null", because String.valueOf
                        // does not throw on null.
                        throw new HttpClientErrorException(HttpStatus.BAD_REQUEST, String.valueOf(result.body));
                    case 500:
                        throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");
                    default:
                        throw new Exception("GetGalleryRequestUsersListAsyncRequest response is " + result.statusCode);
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
