/*
 * Sends one device ad id through AppConfigService.createDeviceAdvertise and turns the typed
 * response into a GenericResponse or an exception. Only status 200 with a non-null body succeeds.
 * Every other response is handed to CrashReporter and then mapped to an exception by its status
 * code.
 */
package com.example.myapp.DataServices.DataAdapter.Requests;

import app.util.Logger;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataAdapter.Responses.GenericResponse;
import com.example.myapp.networking.AsyncRequest;
import com.example.myapp.networking.RequestCallback;

import net.dorredex.lib.ApiClient;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

/**
 * Sends the given device ad id through AppConfigService.createDeviceAdvertise and returns the
 * GenericResponse. Any other outcome is reported and thrown.
 */
public class SetDeviceAdIDAsyncRequest extends AsyncRequest<GenericResponse> {

    private static final String TAG = "SetDeviceAdIDAsyncRequest";

    //region Members
    private final String _devAdId;
    //endregion

    public SetDeviceAdIDAsyncRequest(String _devAdId, RequestCallback<GenericResponse> requestCallback) {
        super(requestCallback);
        // Stored as given; a null id is not checked and reaches createDeviceAdvertise unchanged.
        this._devAdId = _devAdId;
    }

    @Override
    protected GenericResponse executeRequest() throws Exception {
        try {
            ApiClient.Response<GenericResponse> result = AppConfigService.getInstance().createDeviceAdvertise(_devAdId, GenericResponse.class);

            // A 200 with a null body skips this return and falls to the switch default, e.g. with
            // the message "SetDeviceAdIDAsyncRequest response is 200".
            if (result.statusCode == 200) {
                if (result.body != null) {
                    GenericResponse reportResponse = result.body;
                    Logger.d(TAG, "Finished executeRequest with result => " + reportResponse.toString());
                    return reportResponse;
                }
            }

            CrashReporter.reportRequestError(result);
            switch(result.statusCode) {
                case 400:
                    throw new HttpClientErrorException(HttpStatus.BAD_REQUEST, "");
                case 401:
                    throw new HttpClientErrorException(HttpStatus.UNAUTHORIZED, "profile (api-key) does not exist or is deactivated");
                case 500:
                    throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");
                default:
                    throw new Exception("SetDeviceAdIDAsyncRequest response is " + result.statusCode);
            }

        } catch (Exception ex) {
            // Also catches the exceptions thrown by the switch, so each failure is logged here
            // once before the same object is rethrown. An exception from createDeviceAdvertise
            // itself is logged but not reported to CrashReporter.
            Logger.e(TAG, ex.getMessage(), ex);
            throw ex;
        }
    }
}
