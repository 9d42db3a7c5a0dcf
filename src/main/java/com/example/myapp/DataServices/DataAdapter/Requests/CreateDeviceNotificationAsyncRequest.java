/*
 * Sends the given token to AppConfigService.createDeviceNotification and returns the parsed
 * CreateDeviceNotificationResponse. A 200 with a body is the only success; other responses are
 * reported to CrashReporter, then turned into HttpClientErrorException for 400, 401 and 500 or a
 * plain Exception for any other status. Each failure is logged before it is rethrown.
 */
package com.example.myapp.DataServices.DataAdapter.Requests;

import app.util.Logger;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataAdapter.Responses.CreateDeviceNotificationResponse;
import com.example.myapp.networking.AsyncRequest;
import com.example.myapp.networking.RequestCallback;

import net.dorredex.lib.ApiClient;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

public class CreateDeviceNotificationAsyncRequest extends AsyncRequest<CreateDeviceNotificationResponse> {

    private final static String TAG = "CreateDeviceNotificationAsyncRequest";

    /**
     * Token passed straight to the service call; it is not checked for null or empty here.
     */
    private final String _fcmToken;

    public CreateDeviceNotificationAsyncRequest(String fcmInstanceIdToken, RequestCallback callback) {
        super(callback);

        _fcmToken = fcmInstanceIdToken;
    }

    @Override
    protected CreateDeviceNotificationResponse executeRequest() throws Exception {

        try {
            ApiClient.Response<CreateDeviceNotificationResponse> response = AppConfigService.getInstance().createDeviceNotification(_fcmToken, CreateDeviceNotificationResponse.class);


            // A 200 with a null body fails this test and ends in the generic Exception naming
            // status 200.
            if (response.statusCode == 200 && response.body != null) {
                CreateDeviceNotificationResponse result = response.body;

                Logger.debug(TAG, "Finished executeRequest with result => " + result.toString());
                return result;
            } else {
                CrashReporter.reportRequestError(response);

                if (response.statusCode == 400) {
                    // The 400 message is the body as text, or "null" when there is none.
                    throw new HttpClientErrorException(HttpStatus.BAD_REQUEST, String.valueOf(response.body));
                } else if (response.statusCode == 401) {
                    throw new HttpClientErrorException(HttpStatus.UNAUTHORIZED, "profile (api-key) does not exist or is deactivated");
                } else if (response.statusCode == 500) {
                    throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");
                } else {
                    throw new Exception("CreateDeviceNotificationAsyncRequest response is " + response.statusCode);
                }

            }
        } catch (Exception ex) {
            // Logs and rethrows unchanged, so the caller receives the same exception.
            Logger.error(TAG, ex.getMessage(), ex);
            throw ex;
        }
    }
}
