/*
 * Sends a new password, taken from the DTO, through AppConfigService.updatePasswordProfile and
 * returns the UserProfile in the response body. The DTO is held by reference and read only when
 * executeRequest runs. A 200 with a body succeeds; any other response goes to CrashReporter and is
 * turned into an exception by status code.
 */
package com.example.myapp.DataServices.DataAdapter.Requests;

import app.util.Logger;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataModel.UserProfile;
import com.example.myapp.DataServices.DataTransferObjects.UserPasswordChangeRequestDto;
import com.example.myapp.networking.AsyncRequest;
import com.example.myapp.networking.RequestCallback;

import net.dorredex.lib.ApiClient;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

/**
 * Passes the password from the DTO to updatePasswordProfile and returns the UserProfile in the body
 * on success.
 */
public class UpdatePasswordProfileAsyncRequest extends AsyncRequest<UserProfile> {

    private static final String TAG = "UpdatePasswordProfileAsyncRequest";

    //region Members
    private final UserPasswordChangeRequestDto _requestDto;
    //endregion

    public UpdatePasswordProfileAsyncRequest(UserPasswordChangeRequestDto _requestDto, RequestCallback<UserProfile> requestCallback) {
        super(requestCallback);
        // Only the reference is kept, so whatever the DTO holds when executeRequest runs is what
        // gets sent. A null DTO fails there with a NullPointerException, which the catch logs and
        // rethrows.
        this._requestDto = _requestDto;
    }

    @Override
    protected UserProfile executeRequest() throws Exception {

        try {
            ApiClient.Response<UserProfile> result = AppConfigService.getInstance()
                    .updatePasswordProfile(_requestDto.getPassword(), UserProfile.class);

            if (result.statusCode == 200) {
                if (result.body != null) {
                    UserProfile reportResponse = result.body;
                    // The success log uses the profile's toString, so what reaches the log depends
                    // on that method.
                    Logger.d(TAG, "Finished executeRequest with result => " + reportResponse.toString());
                    return reportResponse;
                }
            }

            CrashReporter.reportRequestError(result);

            switch (result.statusCode) {
                case 400:
                    // With a null body the message is the text "null".
                    throw new HttpClientErrorException(HttpStatus.BAD_REQUEST, String.valueOf(result.body));
                case 401:
                    throw new HttpClientErrorException(HttpStatus.UNAUTHORIZED, "profile (api-key) does not exist or is deactivated");
                case 500:
                    throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");
                default:
                    throw new Exception("UpdatePasswordProfileAsyncRequest response is " + result.statusCode);
            }
        } catch (Exception ex) {
            // Logs and rethrows every exception raised in the try, the switch's ones included.
            Logger.e(TAG, ex.getMessage(), ex);
            throw ex;
        }
    }
}
