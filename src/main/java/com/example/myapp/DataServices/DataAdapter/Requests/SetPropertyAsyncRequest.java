/*
 * Sends one property key and its integer value through AppConfigService.setProperty and returns
 * the UserProfile from the body. The key and value are copied out of the DTO when the request is
 * built. Only status 200 with a non-null body counts as success; anything else is reported to
 * CrashReporter and mapped to an exception.
 */
package com.example.myapp.DataServices.DataAdapter.Requests;

import app.util.Logger;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataModel.UserProfile;
import com.example.myapp.DataServices.DataTransferObjects.SetPropertyRequestDto;
import com.example.myapp.networking.AsyncRequest;
import com.example.myapp.networking.RequestCallback;

import net.dorredex.lib.ApiClient;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

/**
 * Sends one key and one integer value via setProperty and returns the UserProfile from
 * the body.
 */
public class SetPropertyAsyncRequest extends AsyncRequest<UserProfile> {

    private static final String TAG = "SetPropertyAsyncRequest";

    // region Members
    private final String _propertyKey;
    private final int _propertyValue;
    // endregion

    public SetPropertyAsyncRequest(SetPropertyRequestDto setPropertyRequestDto, RequestCallback<UserProfile> requestCallback) {
        super(requestCallback);
        // Reading the DTO here means later changes to it do not affect this request; the DTO
        // itself is not kept.
        _propertyKey = setPropertyRequestDto.getKey();
        _propertyValue = setPropertyRequestDto.getValue();
    }

    @Override
    protected UserProfile executeRequest() throws Exception {

        try {
            // The key is not checked for null or emptiness here. A 404 further down carries the
            // text that the key does not exist.
            ApiClient.Response<UserProfile> result = AppConfigService.getInstance().setProperty(_propertyKey, _propertyValue, UserProfile.class);

            if (result.statusCode == 200) {
                if (result.body != null) {
                    UserProfile reportResponse = result.body;
                    Logger.d(TAG, "Finished executeRequest with result => " + result.statusCode);
                    return reportResponse;
                }
            }

            CrashReporter.reportRequestError(result);

            switch (result.statusCode) {
                case 400:
                    // The ternary avoids passing "null" as text; with no body, the 400 message is
                    // empty instead.
                    throw new HttpClientErrorException(HttpStatus.BAD_REQUEST, result.body != null ? result.body.toString() : "");
                case 401:
                    throw new HttpClientErrorException(HttpStatus.UNAUTHORIZED, "profile (api-key) does not exist or is deactivated");
                case 404:
                    throw new HttpClientErrorException(HttpStatus.NOT_FOUND, "key does not exist");
                case 500:
                    throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");
                default:
                    throw new Exception("SetPropertyAsyncRequest response is " + result.statusCode);
            }
        } catch (Exception ex) {
            // Every exception in the try, the switch's included, is logged once here and rethrown
            // as the same object.
            Logger.e(TAG, ex.getMessage(), ex);
            throw ex;
        }
    }
}
