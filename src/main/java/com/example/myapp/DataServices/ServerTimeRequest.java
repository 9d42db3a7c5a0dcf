package com.example.myapp.DataServices;

import app.notification.InternalNotificationManager;

import app.util.Logger;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.example.myapp.MyApplication;
import com.example.myapp.networking.RequestCallback;

import java.util.concurrent.TimeUnit;

/**
 * Callback for the server time request. It also signals recovery after a lost connection.
 */
class ServerTimeRequest extends RequestCallback {
    final DataService val$ds;
    final boolean val$forceUpdate;
    final DataServiceGlobals.RequestIdentifier val$rid;
    final boolean val$retryOnFailure;

    ServerTimeRequest(DataService dataService, DataServiceGlobals.RequestIdentifier requestIdentifier, boolean retryOnFailure, boolean forceUpdate) {
        this.val$ds = dataService;
        this.val$rid = requestIdentifier;
        this.val$retryOnFailure = retryOnFailure;
        this.val$forceUpdate = forceUpdate;
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.val$ds.onRequestStarted(this.val$rid);
    }

    protected void onServerTimeResult(final Long serverTime) {
        super.onServiceResult(serverTime);
        // a successful response after a failure means the connection is back
        if (this.val$ds.connectionLost) {
            // The flag is cleared first, so the dismissal and broadcast happen once per recovery.
            this.val$ds.connectionLost = false;
            InternalNotificationManager.getInstance().dismissNotificationByTag("server_error");
            LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(new Intent("NOTIF_Intent_ConnectionRecovered"));
        }
        // This request has no payload, so it is completed with null.
        this.val$ds.completeRequest(this.val$rid, null);
        Logger.log("DataServices", "getServerTime() - onServiceResult - result = " + serverTime);
        this.val$ds.notifyRequestFinished(this.val$rid, "NOTIF_API_GET_SERVERTIME_REQUEST_FINISHED", serverTime, null);
    }

    @Override
    protected void onError(final Exception exc) {
        super.onError(exc);
        this.val$ds.completeRequest(this.val$rid, null);
        Logger.log("DataServices", "getServerTime() - onError - error = " + exc.toString());
        // Unlike the other requests, the error is handled before the retry. Every exception is
        // retried, including client errors.
        this.val$ds.handleRequestError(this.val$rid, exc);
        if (this.val$retryOnFailure) {
            // The retry waits 11 s and keeps forceUpdate.
            this.val$ds.scheduler.schedule(new Runnable() {
                public void run() {
                    ServerTimeRequest.this.val$ds.retryServerTime(ServerTimeRequest.this.val$forceUpdate, false);
                }
            }, 11, TimeUnit.SECONDS);
        }
    }

    @Override
    protected void onServiceResult(Object result) {
        onServerTimeResult((Long) result);
    }
}
