/*
 * Creates a profile login by sending the type, identifier and auth values of a
 * UserAuthenticationDto to AppConfigService.createProfileLogin. Only a 201 counts as success; it
 * returns null and may fire an analytics event. Every other status is reported to CrashReporter
 * and turned into an HttpClientErrorException for 400, 403, 404, 409, 410 and 500, or a plain
 * Exception otherwise.
 */
package com.example.myapp.DataServices.DataAdapter.Requests;

import app.util.Logger;

import com.example.myapp.Analytics.AnalyticsService;
import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataAdapter.Responses.EmptyResponse;
import com.example.myapp.DataServices.DataTransferObjects.UserAuthenticationDto;
import com.example.myapp.networking.AsyncRequest;
import com.example.myapp.networking.RequestCallback;

import net.dorredex.lib.ApiClient;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

/**
 * Generic Login
 * <p>
 * Note: EmptyResponse is returned.
 */
public class CreateProfileLoginAsyncRequest extends AsyncRequest<EmptyResponse> {

    private final static String TAG = "FacebookConnectAsyncRequest";

    /**
     * Supplies the three request values and decides whether the linked event is tracked on
     * success.
     */
    private final UserAuthenticationDto _requestDto;

    public CreateProfileLoginAsyncRequest(UserAuthenticationDto requestDto, RequestCallback callback) {
        super(callback);

        this._requestDto = requestDto;
    }

    @Override
    protected EmptyResponse executeRequest() throws Exception {

        try {
            // The DTO getters run when the request executes, not in the constructor.
            ApiClient.Response<EmptyResponse> response = AppConfigService.getInstance().createProfileLogin(_requestDto.getType(),
                    _requestDto.getIdentifier(),
                    _requestDto.getAuth(),
                    EmptyResponse.class);


            // The check uses the status alone and never reads the body, so a 201 with no body
            // still succeeds.
            if (response.statusCode != 201) {

                CrashReporter.reportRequestError(response);

                if (response.statusCode == 400) {
                    throw new HttpClientErrorException(HttpStatus.BAD_REQUEST, "parameter error");
                } else if (response.statusCode == 403) {
                    throw new HttpClientErrorException(HttpStatus.FORBIDDEN, "not allowed to continue with these Facebook credentials");
                } else if (response.statusCode == 404) {
                    throw new HttpClientErrorException(HttpStatus.NOT_FOUND, "profile does not exist");
                } else if (response.statusCode == 409) {
                    throw new HttpClientErrorException(HttpStatus.CONFLICT, "login method already exist");
                } else if (response.statusCode == 410) {
                    throw new HttpClientErrorException(HttpStatus.GONE, "profile is deactivated");
                } else if (response.statusCode == 500) {
                    throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");
                } else {
                    throw new Exception("FacebookConnectAsyncRequest response is " + response.statusCode);
                }
            } else {
                // The event is tracked only when the DTO asks for it and its type equals the
                // lowercase literal exactly; for any other type only the debug line follows.
                if (_requestDto.trackLinkedWithEvent() && "facebook".equals(_requestDto.getType()))
                    AnalyticsService.getInstance().trackEventWithSlug("EVENT_ID_PROFILE_LINKED_WITH_FB", null);

                Logger.debug(TAG, "Finished executeRequest");
                // Null is the success result, so callers cannot rely on an EmptyResponse instance.
                return null;
            }
        } catch (Exception ex) {
            // Logs and rethrows, so errors thrown above reach the caller with their HttpStatus.
            Logger.error(TAG, ex.getMessage(), ex);
            throw ex;
        }
    }
}
