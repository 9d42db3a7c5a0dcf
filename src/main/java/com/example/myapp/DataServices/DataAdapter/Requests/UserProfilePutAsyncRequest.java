/*
 * Sends a user profile update through AppConfigService and turns the reply into either a
 * UserProfile or an exception. A reply counts as success only when its status is 200 and it has a
 * body. Any other reply is reported to CrashReporter and mapped to an HttpClientErrorException for
 * 400, 401 and 500, or to a plain Exception for other codes. The exception is then logged and
 * rethrown.
 */
package com.example.myapp.DataServices.DataAdapter.Requests;

import app.util.Logger;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataModel.UserProfile;
import com.example.myapp.DataServices.DataTransferObjects.UserProfileUpdateRequestDto;
import com.example.myapp.networking.AsyncRequest;
import com.example.myapp.networking.RequestCallback;

import net.dorredex.lib.ApiClient;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

public class UserProfilePutAsyncRequest extends AsyncRequest {
    private static final String TAG = "UserProfilePutAsyncRequest";
    /**
     * Payload sent unchanged by each executeRequest call; it is set once in the constructor.
     */
    private final UserProfileUpdateRequestDto _requestDto;

    public UserProfilePutAsyncRequest(UserProfileUpdateRequestDto requestDto, RequestCallback callback) {
        super(callback);
        _requestDto = requestDto;
    }

    @Override
    protected UserProfile executeRequest() throws Exception {
        try {
            ApiClient.Response responseEntity = AppConfigService.getInstance().updateUserProfile(_requestDto, UserProfile.class);
            // A 200 reply with a null body is not a success: it falls to the else branch, matches
            // no case, and ends in the default Exception "UserProfilePutAsyncRequest response is
            // 200".
            if (responseEntity.statusCode == 200 && responseEntity.body != null) {
                UserProfile result = (UserProfile) responseEntity.body;
                Logger.debug(TAG, "Finished executeRequest with result => " + result.getUsername());
                return result;
            } else {
                CrashReporter.reportRequestError(responseEntity);
                switch (responseEntity.statusCode) {
                    case 400:
                        throw new HttpClientErrorException(HttpStatus.BAD_REQUEST, responseEntity.body != null ? responseEntity.body.toString() : "");
                    case 401:
                        throw new HttpClientErrorException(HttpStatus.UNAUTHORIZED, "profile (api-key) does not exist or is deactivated");
                    case 500:
                        throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");
                    default:
                        throw new Exception("UserProfilePutAsyncRequest response is " + responseEntity.statusCode);
                }
            }
        } catch (Exception e) {
            // This catch also takes the exceptions thrown just above, not only failures from the
            // call itself, so each failure is logged once here before it propagates to the caller
            // of executeRequest.
            Logger.error(TAG, e.getMessage(), e);
            throw e;
        }
    }
}
