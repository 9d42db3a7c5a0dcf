/*
 * Handles the callbacks of a server time request, which also serves as DataService's connection
 * signal. A success clears the connectionLost flag if it was set, dismisses the "server_error"
 * notification and broadcasts a recovered intent. It then completes the request and broadcasts the
 * server time. A failure reports the error and, when retries are on, schedules retryServerTime
 * after 11 seconds for any exception type.
 */
package com.example.myapp.DataServices;

import app.notification.InternalNotificationManager;

import app.util.Logger;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.example.myapp.MyApplication;
import com.example.myapp.networking.RequestCallback;

import java.util.concurrent.TimeUnit;

class ServerTimeRequest extends RequestCallback {
    final DataService dataService;
    final boolean forceUpdate;
    final DataServiceGlobals.RequestIdentifier requestIdentifier;
    final boolean retryOnFailure;

    ServerTimeRequest(DataService dataService, DataServiceGlobals.RequestIdentifier requestIdentifier, boolean retryOnFailure, boolean forceUpdate) {
        this.dataService = dataService;
        this.requestIdentifier = requestIdentifier;
        this.retryOnFailure = retryOnFailure;
        this.forceUpdate = forceUpdate;
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.dataService.onRequestStarted(this.requestIdentifier);
    }

    protected void onServerTimeResult(final Long serverTime) {
        super.onServiceResult(serverTime);
        // a successful response after a failure means the connection is back
        if (this.dataService.connectionLost) {
            this.dataService.connectionLost = false;
            InternalNotificationManager.getInstance().dismissNotificationByTag("server_error");
            LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(new Intent("NOTIF_Intent_ConnectionRecovered"));
        }
        // No request data is kept for this request, so null is passed to completeRequest.
        this.dataService.completeRequest(this.requestIdentifier, null);
        Logger.log("DataServices", "getServerTime() - onServiceResult - result = " + serverTime);
        this.dataService.notifyRequestFinished(this.requestIdentifier, "NOTIF_API_GET_SERVERTIME_REQUEST_FINISHED", serverTime, null);
    }

    @Override
    protected void onError(final Exception exc) {
        super.onError(exc);
        this.dataService.completeRequest(this.requestIdentifier, null);
        Logger.log("DataServices", "getServerTime() - onError - error = " + exc.toString());
        // Here the error handler runs before the retry is scheduled, and there is no client-error
        // check: any exception retries when retryOnFailure is set.
        this.dataService.handleRequestError(this.requestIdentifier, exc);
        if (this.retryOnFailure) {
            this.dataService.scheduler.schedule(new Runnable() {
                public void run() {
                    // The retry keeps forceUpdate but passes false as the second argument.
                    ServerTimeRequest.this.dataService.retryServerTime(ServerTimeRequest.this.forceUpdate, false);
                }
            }, 11, TimeUnit.SECONDS);
        }
    }

    @Override
    protected void onServiceResult(Object result) {
        onServerTimeResult((Long) result);
    }
}
