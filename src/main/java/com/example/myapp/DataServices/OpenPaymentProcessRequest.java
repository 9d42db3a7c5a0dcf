/*
 * Handles the callbacks of the request that opens a payment process on the server. On a result
 * with a non-null sku, it posts a LaunchBillingFlowTask to the main thread so that the billing
 * flow starts at least 600 ms after startTime. LaunchBillingFlowTask reads sku back through this
 * object. On failure it either schedules openPaymentProcess again or, when an sku is set, shows a
 * message and a general error notification.
 */
package com.example.myapp.DataServices;

import app.notifications.NotificationManager2;

import app.util.Logger;

import android.os.Handler;
import android.os.Looper;

import com.example.myapp.DataServices.DataModel.CatlopPaymentProcess;
import com.example.myapp.MainActivity;
import com.example.myapp.constants.Identifiers;
import com.example.myapp.networking.RequestCallback;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.springframework.web.client.HttpClientErrorException;

class OpenPaymentProcessRequest extends RequestCallback {
    final DataService val$ds;
    final CatlopPaymentProcess val$paymentProcess;
    final DataServiceGlobals.RequestIdentifier val$rid;
    final boolean val$showLoading;
    final boolean val$retryOnFailure;
    final String sku;
    /**
     * Milliseconds from System.currentTimeMillis when the request began; used only to compute the
     * launch delay.
     */
    final long startTime;

    OpenPaymentProcessRequest(DataService dataService, DataServiceGlobals.RequestIdentifier requestIdentifier, CatlopPaymentProcess catlopPaymentProcess, String sku, long startTime, boolean retryOnFailure, boolean showLoading) {
        this.val$ds = dataService;
        this.val$rid = requestIdentifier;
        this.val$paymentProcess = catlopPaymentProcess;
        this.sku = sku;
        this.startTime = startTime;
        this.val$retryOnFailure = retryOnFailure;
        this.val$showLoading = showLoading;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.log("DataServices", "PaymentDebug:    requestOpenPaymentProcess - onStart");
        this.val$ds.onRequestStarted(this.val$rid);
    }

    protected void onProcessResult(final CatlopPaymentProcess catlopPaymentProcess) {
        super.onServiceResult(catlopPaymentProcess);
        this.val$ds.completeRequest(this.val$rid, this.val$paymentProcess);
        Logger.log("DataServices", "PaymentDebug:    requestOpenPaymentProcess - onServiceResult");
        // Without an sku or a returned process, the request is only completed and no billing flow
        // starts.
        if (this.sku != null && catlopPaymentProcess != null) {
            // launch the billing flow no earlier than 600 ms after the request was started
            long elapsed = System.currentTimeMillis() - this.startTime;
            // Example: an elapsed time of 250 ms gives a delay of 350 ms, and an elapsed time of
            // 900 ms gives 0.
            long delay = elapsed > 600 ? 0 : 600 - elapsed;
            Logger.log("DataServices", "PaymentDebug:    requestOpenPaymentProcess - launch billing flow delay: " + delay);
            new Handler(Looper.getMainLooper()).postDelayed(new LaunchBillingFlowTask(this, catlopPaymentProcess), delay);
        }
    }

    @Override
    protected void onError(final Exception exc) {
        super.onError(exc);
        this.val$ds.completeRequest(this.val$rid, this.val$paymentProcess);
        Logger.log("DataServices", "PaymentDebug:    requestOpenPaymentProcess - onError(" + exc + ")");
        // retry only on failures that are not client errors
        if (this.val$retryOnFailure && (!(exc instanceof HttpClientErrorException) || ((HttpClientErrorException) exc).getStatusCode().series() == org.springframework.http.HttpStatus.Series.SERVER_ERROR)) {
            // The retry waits 5 seconds when an sku is set and 21 seconds otherwise, and it passes
            // false as its last argument.
            this.val$ds.scheduler.schedule(new Runnable() {
                public void run() {
                    OpenPaymentProcessRequest.this.val$ds.openPaymentProcess(OpenPaymentProcessRequest.this.val$paymentProcess, OpenPaymentProcessRequest.this.val$showLoading, OpenPaymentProcessRequest.this.sku, false);
                }
            }, this.sku != null ? 5 : 21, TimeUnit.SECONDS);
        } else if (this.sku != null) {
            // Without a retry, only requests with an sku tell the user; the message uses the
            // product name taken from the stored payment process.
            MainActivity.getInstance().showMessage(this.val$paymentProcess.getProduct().getProduct(), 8);
            HashMap map = NotificationManager2.getInstance().getStore().getErrorParams();
            NotificationManager2.getInstance().showNotification(Identifiers.NotificationIdentifier.Notification_General_Error, map);
        }
        // handleRequestError runs in every error case, after any retry has been scheduled.
        this.val$ds.handleRequestError(this.val$rid, exc);
    }

    @Override
    protected void onServiceResult(Object result) {
        onProcessResult((CatlopPaymentProcess) result);
    }
}
