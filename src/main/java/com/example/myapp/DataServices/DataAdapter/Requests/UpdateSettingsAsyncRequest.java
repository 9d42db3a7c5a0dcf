/*
 * Pushes the ten settings held in the DTO to AppConfigService.updateSettingsProfile and returns
 * the SettingsResponse from the body. The DTO is kept by reference and read only when
 * executeRequest runs. A 200 with a non-null body succeeds; any other response is reported to
 * CrashReporter and mapped to an exception by its status code.
 */
package com.example.myapp.DataServices.DataAdapter.Requests;

import app.util.Logger;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataAdapter.Responses.SettingsResponse;
import com.example.myapp.DataServices.DataTransferObjects.SettingsUpdateRequestDto;
import com.example.myapp.networking.AsyncRequest;
import com.example.myapp.networking.RequestCallback;

import net.dorredex.lib.ApiClient;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

/**
 * Sends the settings from the DTO through updateSettingsProfile and returns the
 * SettingsResponse on success.
 */
public class UpdateSettingsAsyncRequest extends AsyncRequest<SettingsResponse> {

    private static final String TAG = "UpdateSettingsAsyncRequest";

    //region Members
    private final SettingsUpdateRequestDto _requestDto;
    //endregion

    public UpdateSettingsAsyncRequest(SettingsUpdateRequestDto _requestDto, RequestCallback<SettingsResponse> requestCallback) {
        super(requestCallback);
        // A null DTO is not caught here. It first fails inside executeRequest when the getters are
        // called, and that NullPointerException is logged and rethrown by the catch.
        this._requestDto = _requestDto;
    }

    @Override
    protected SettingsResponse executeRequest() throws Exception {

        try {

            // The ten DTO values are read only now and passed by position, so their order here
            // must match the parameters of updateSettingsProfile. Swapping two of the same
            // type would still compile and send the wrong values.
            ApiClient.Response<SettingsResponse> result = AppConfigService.getInstance()
                    .updateSettingsProfile(
                            _requestDto.getAutoUnlockImages(),
                            _requestDto.getSearchRadar(),
                            _requestDto.getSearchGender(),
                            _requestDto.getSearchIntention(),
                            _requestDto.getSearchAgeFrom(),
                            _requestDto.getSearchAgeTo(),
                            _requestDto.getNotificationEmailDaily(),
                            _requestDto.getNotificationEmailMessage(),
                            _requestDto.getNotificationEmailBookmark(),
                            _requestDto.getNotificationEmailVisit(),
                            SettingsResponse.class);

            // Both checks are needed for success. A 200 without a body goes on to the switch and
            // throws from the default branch, e.g. "UpdateSettingsAsyncRequest response is 200".
            if (result.statusCode == 200) {
                if (result.body != null) {
                    SettingsResponse reportResponse = result.body;
                    Logger.d(TAG, "Finished executeRequest with result => " + reportResponse.toString());
                    return reportResponse;
                }
            }

            // Reached for every non-success response that came back. An exception thrown by
            // updateSettingsProfile skips this and goes straight to the catch, so it is logged but
            // not reported.
            CrashReporter.reportRequestError(result);

            switch (result.statusCode) {
                case 400:
                    throw new HttpClientErrorException(HttpStatus.BAD_REQUEST, String.valueOf(result.body));
                case 401:
                    throw new HttpClientErrorException(HttpStatus.UNAUTHORIZED, "profile (api-key) does not exist or is deactivated");
                case 500:
                    throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");
                default:
                    throw new Exception("UpdateSettingsAsyncRequest response is " + result.statusCode);
            }
        } catch (Exception ex) {
            // Catches the exceptions just thrown by the switch as well, so each failure is logged
            // once before the same object is rethrown.
            Logger.e(TAG, ex.getMessage(), ex);
            throw ex;
        }
    }
}
