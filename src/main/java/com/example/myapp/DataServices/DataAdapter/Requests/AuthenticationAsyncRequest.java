/*
 * Logs a user in and returns the server's AuthenticationResponse. When the application's
 * connection result is 1 it returns null and makes no request. A DTO that asks for a proxy call is
 * sent as username or email plus password through AppConfigService.login. Any other DTO is sent as
 * type, identifier and auth through AppConfigService.authenticate. Success is a 200 with a body,
 * and for the instagram type a 417 whose body is also returned; other statuses are reported to
 * CrashReporter, thrown, logged and rethrown.
 */
package com.example.myapp.DataServices.DataAdapter.Requests;

import app.util.Logger;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataAdapter.Responses.AuthenticationResponse;
import com.example.myapp.DataServices.DataTransferObjects.UserAuthenticationDto;
import com.example.myapp.MyApplication;
import com.example.myapp.networking.AsyncRequest;
import com.example.myapp.networking.RequestCallback;

import net.dorredex.lib.ApiClient;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

public class AuthenticationAsyncRequest extends AsyncRequest<AuthenticationResponse> {
    private static final String TAG = "AuthenticationAsyncRequest";

    private final UserAuthenticationDto _requestDto;

    public AuthenticationAsyncRequest(UserAuthenticationDto requestDto, RequestCallback requestCallback) {
        super(requestCallback);

        _requestDto = requestDto;
    }

    @Override
    protected AuthenticationResponse executeRequest() throws Exception {
        try {

            // This null return comes before both login paths, so no request is sent and the result
            // is null, not a response.
            if (MyApplication.getInstance().getConnectionResult() == 1) {
                Logger.debug(TAG, "AppUpdateDebug");
                return null;
            }

            // The proxy branch always returns or throws, so the authenticate call below runs only
            // when useProxyCall is false.
            if (_requestDto.useProxyCall()) {
                final ApiClient.Response registrationReply = AppConfigService.getInstance().login(_requestDto.getUsernameOrEmail(), _requestDto.getPassword(), AuthenticationResponse.class);
                if (registrationReply.statusCode == 200 && registrationReply.data != null) {
                    AuthenticationResponse authenticationResponse = (AuthenticationResponse) registrationReply.data;
                    Logger.debug(TAG, "Finished executeRequest with result => " + authenticationResponse.toString());

                    return authenticationResponse;
                } else {
                    CrashReporter.reportRequestError(registrationReply);

                    // The proxy login maps only 403 and 500; any other code, such as 404, reaches
                    // the default branch.
                    switch (registrationReply.statusCode) {
                        // Forbidden
                        case 403:
                            throw new HttpClientErrorException(HttpStatus.FORBIDDEN, "profile does not exist, is deactivated or username and password mismatch");
                        //Internal Server Error
                        case 500:
                            throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");
                        default:
                            throw new Exception("AuthenticationAsyncRequest response is " + registrationReply.statusCode);
                    }
                }
            }

            // The non-proxy path sends the DTO's type, identifier and auth values instead of a
            // username and password.
            final ApiClient.Response registrationReply = AppConfigService.getInstance().authenticate(_requestDto.getType(), _requestDto.getIdentifier(), _requestDto.getAuth(), AuthenticationResponse.class);
            if (registrationReply.statusCode == 200 && registrationReply.data != null) {
                AuthenticationResponse authenticationResponse = (AuthenticationResponse) registrationReply.data;
                Logger.debug(TAG, "Finished executeRequest with result => " + authenticationResponse.toString());

                return authenticationResponse;
            } else if (_requestDto.getType().equals("instagram") && registrationReply.statusCode == 417) {
                AuthenticationResponse authenticationResponse = (AuthenticationResponse) registrationReply.data;
                Logger.debug(TAG, "instagramDebug - Finished executeRequest with code 417 and result => " + authenticationResponse.toString());

                return authenticationResponse;
            } else {
                CrashReporter.reportRequestError(registrationReply);

                // Each mapped status keeps its HTTP meaning in the exception, while unlisted codes
                // such as 403 become a plain Exception.
                switch (registrationReply.statusCode) {
                    case 400:
                        throw new HttpClientErrorException(HttpStatus.BAD_REQUEST, "parameter error");
                    case 404: // login method not found or auth does not match or profile not found
                        throw new HttpClientErrorException(HttpStatus.NOT_FOUND, "login method not found or auth does not match or profile not found");
                    case 410: // profile is deactivated
                        throw new HttpClientErrorException(HttpStatus.GONE, "profile is deactivated");
                    case 412: // project was not found
                        throw new HttpClientErrorException(HttpStatus.PRECONDITION_FAILED, "project was not found");
                    case 500:
                        throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");
                    default:
                        throw new Exception("AuthenticationAsyncRequest response is " + registrationReply.statusCode);
                }
            }
        } catch(Exception e) {
            // Logs every exception raised above and rethrows it unchanged.
            Logger.error(TAG, e.getMessage(), e);
            throw e;
        }
    }
}
