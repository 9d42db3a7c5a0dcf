/*
 * Sends one preference assignment, the key and identifier from an AssignPreferenceRequestDto,
 * through AppConfigService, and returns the UserProfilePreferences the server sends back. Only a
 * 200 with a body counts as success. Anything else is reported to CrashReporter and turned into an
 * exception, which is logged and rethrown.
 */
package com.example.myapp.DataServices.DataAdapter.Requests;

import app.util.Logger;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataModel.userProfile.UserProfilePreferences;
import com.example.myapp.DataServices.DataTransferObjects.AssignPreferenceRequestDto;
import com.example.myapp.networking.AsyncRequest;
import com.example.myapp.networking.RequestCallback;

import net.dorredex.lib.ApiClient;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

public class AssignPreferenceAsyncRequest extends AsyncRequest<UserProfilePreferences> {
    private static final String TAG = "AssignPreferenceAsyncRequest";

    private final AssignPreferenceRequestDto _requestDto;

    public AssignPreferenceAsyncRequest(AssignPreferenceRequestDto assignPreferenceRequestDto, RequestCallback requestCallback) {
        super(requestCallback);

        _requestDto = assignPreferenceRequestDto;
    }

    @Override
    protected UserProfilePreferences executeRequest() throws Exception {
        try {
            // The reply body is requested as UserProfilePreferences, so a successful result needs
            // no further parsing.
            final ApiClient.Response preferenceReply = AppConfigService.getInstance().assignPreference(_requestDto.getPreferenceKey(), _requestDto.getPreferenceIdentifier(), UserProfilePreferences.class);

            // A 200 without a body counts as failure and, having no case of its own, ends in the
            // default branch.
            if (preferenceReply.statusCode == 200 && preferenceReply.data != null) {
                UserProfilePreferences preferenceResponse = (UserProfilePreferences) preferenceReply.data;
                Logger.debug(TAG, "Finished executeRequest with result => " + preferenceReply.statusCode);

                return preferenceResponse;
            } else {
                CrashReporter.reportRequestError(preferenceReply);

                switch (preferenceReply.statusCode) {
                    case 400:
                        // String.valueOf turns a missing body into the text "null" instead of
                        // failing.
                        throw new HttpClientErrorException(HttpStatus.BAD_REQUEST, String.valueOf(preferenceReply.data));
                    case 404:
                        throw new HttpClientErrorException(HttpStatus.NOT_FOUND, "key does not exist");
                    case 401:
                        throw new HttpClientErrorException(HttpStatus.UNAUTHORIZED, "profile (api-key) does not exist or is deactivated");
                    case 500:
                        throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");
                    default:
                        // Other statuses, for example 204 or 403, end as a plain Exception naming
                        // the code.
                        throw new Exception("AssignPreferenceAsyncRequest response is " + preferenceReply.statusCode);
                }
            }
        } catch(Exception e) {
            // Every exception from this method passes through here once, so it is logged a single
            // time before being rethrown.
            Logger.error(TAG, e.getMessage(), e);
            throw e;
        }
    }
}
