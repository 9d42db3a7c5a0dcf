/*
 * Wraps one blocking server-time call in the AsyncRequest contract. executeRequest takes monotonic
 * and wall-clock readings around the call and converts the reply to milliseconds. It then pushes
 * that value and both local reference points into the AppConfigService singleton, which is the
 * only state this class writes. Any non-200 reply or missing body ends in a thrown exception. When
 * checkServerError is set, a status of -2 or 500 and above first triggers a data refresh and a
 * general error notification.
 */
package com.example.myapp.DataServices.DataAdapter.Requests;

import app.util.AppUtils;
import app.util.Logger;

import app.notifications.NotificationManager2;

import android.os.Build;
import android.os.SystemClock;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataService;
import com.example.myapp.constants.Identifiers;
import com.example.myapp.networking.AsyncRequest;
import com.example.myapp.networking.RequestCallback;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;

import net.dorredex.lib.ApiClient;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

/**
 * Fetches the server time, stores it with local clock reference points via setServerAndClientTimes, and
 * returns the server time in milliseconds.
 */
public class GetServerTimeAsyncRequest extends AsyncRequest<Long> {

    private final String TAG = "GetServerTimeAsyncRequest";
    /**
     * When true, a failed call with status -2 or 500 and above also refreshes DataService and
     * shows the server error notification, but only while a network is available. When false,
     * those failures only throw.
     */
    private boolean checkServerError = false;

    public GetServerTimeAsyncRequest(RequestCallback delegate, boolean checkServerError) {
        super(delegate);
        this.checkServerError = checkServerError;
    }


    @Override
    protected Long executeRequest() throws Exception {
        // Despite the name, this holds milliseconds once the reply is parsed, and it is the value
        // the method returns.
        long serverTimeInSeconds = 0L;
        try {
            // The elapsed-realtime readings before and after the call measure how long the request
            // took, on a clock that wall-clock changes do not move. The wall-clock reading is
            // taken only after the reply.
            long assumed_jvm_time_before = SystemClock.elapsedRealtime();
            ApiClient.Response<JsonNode> output = AppConfigService.getInstance().getServerTime(JsonNode.class);
            long assumed_jvm_time_after = SystemClock.elapsedRealtime();
            long assumed_client_time_after = System.currentTimeMillis();
            if (output.statusCode == 200 && output.body != null) {
                // parse the result body
                JsonNode responseBody = output.body;

                // findPath searches the whole tree for the first "servertime" field, and a missing
                // or non-numeric field yields 0. Example: 1000 seconds becomes 1000000 ms, then
                // 1000500 after the next step.
                serverTimeInSeconds = (responseBody.findPath("servertime").asLong(0)) * 1000;
                // add 500 milliseconds to the server time.
                serverTimeInSeconds += 500;
                // Because 500 was just added, this test passes only when the parsed seconds value
                // is at least 1. A value of 0 gives 500 and -1 gives -500; both are reported to
                // CrashReporter and still returned, without being stored.
                if (serverTimeInSeconds > 500){
                    Logger.debug(TAG, "Finished executeRequest with result => " + serverTimeInSeconds);
                    long assumed_jvm_time_match = -1;
                    long assumed_client_time_match = -1;
                    // After minus the measured interval is exactly the before reading, so the
                    // elapsed-time match point equals the pre-call reading. The wall-clock match
                    // point is moved back by the same interval. Example: before 10000 and after
                    // 10300 give an interval of 300, a jvm match of 10000, and a client match 300
                    // ms below the post-call wall clock.
                    if(assumed_jvm_time_after>assumed_jvm_time_before) {
                        long server_time_interval = (assumed_jvm_time_after-assumed_jvm_time_before);
                        assumed_jvm_time_match = assumed_jvm_time_after-server_time_interval;
                        assumed_client_time_match = assumed_client_time_after-server_time_interval;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {Logger.debug(TAG, "server_time client time diff: "+server_time_interval);}
                    }else{
                        // Reached when the after reading is not greater than the before one, so no
                        // elapsed time was measured. Both match points are then set a fixed 100 ms
                        // before the post-call readings.
                        assumed_jvm_time_match = assumed_jvm_time_after-100; // assume server time can return in min 100ms
                        assumed_client_time_match = assumed_client_time_after-100; // assume server time can return in min 100ms
                    }
                    Logger.debug(TAG, "server_time before: " + assumed_jvm_time_before + " jvm time after: " + assumed_jvm_time_after + " jvm time match: " + assumed_jvm_time_match + " client time match: "+assumed_client_time_match);
                    // The server milliseconds are stored together with the two local match points
                    // taken for this same call.
                    AppConfigService.getInstance().setServerAndClientTimes(serverTimeInSeconds, assumed_jvm_time_match, assumed_client_time_match);
                }else {
                    CrashReporter.logException(new Throwable("server time 0, negative or not number"), "server time 0, negative or not number");
                }
            } else {
                // With checkServerError off or no network, these failures skip the refresh and
                // notification and fall through to the throws below.
                if ((output.statusCode == -2 || output.statusCode >= 500) && checkServerError && AppUtils.isNetworkAvailable()) {
                    //show server error
                    DataService.getDataService().refreshData();
                    HashMap<String,String> paramsHttp500 = NotificationManager2.getInstance().getStore().buildServerErrorNotification();
                    NotificationManager2.getInstance().showNotification(Identifiers.NotificationIdentifier.Notification_General_Error, paramsHttp500);
                }

                // A 500 reply gets both the notification above and an HttpClientErrorException.
                // Other 5xx codes, -2 and any remaining codes end in the plain Exception.
                if (output.statusCode == HttpStatus.BAD_REQUEST.value()) {
                    throw new HttpClientErrorException(HttpStatus.BAD_REQUEST, String.valueOf(output.body));
                }else if (output.statusCode == HttpStatus.INTERNAL_SERVER_ERROR.value()) {
                    throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");
                }

                throw new Exception("GetServerTimeAsyncRequest response is " + output.statusCode);
            }

        } catch (Exception ex) {
            // Exceptions thrown inside the try, including the HTTP ones above, pass through here.
            // Each is logged once and rethrown unchanged to the AsyncRequest caller.
            Logger.error(TAG, ex.getMessage(), ex);
            throw ex;
        }
        return serverTimeInSeconds;
    }
}
