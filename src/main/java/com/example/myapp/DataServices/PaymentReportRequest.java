/*
 * Handles the callbacks of a payment report sent to the server for a CatlopPaymentProcess. A
 * success only completes the request and logs, and the empty response is not read. On failure it
 * schedules a new reportPayment after 21 seconds when retries are on, the error is retryable and
 * the process can still report. It then passes the error to DataService.
 */
package com.example.myapp.DataServices;

import app.util.Logger;

import com.example.myapp.DataServices.DataAdapter.Responses.EmptyResponse;
import com.example.myapp.DataServices.DataModel.CatlopPaymentProcess;
import com.example.myapp.networking.RequestCallback;

import java.util.concurrent.TimeUnit;

import org.springframework.web.client.HttpClientErrorException;

class PaymentReportRequest extends RequestCallback {
    final DataService val$ds;
    final CatlopPaymentProcess val$paymentProcess;
    final DataServiceGlobals.RequestIdentifier val$rid;
    final boolean val$retryOnFailure;

    PaymentReportRequest(DataService dataService, DataServiceGlobals.RequestIdentifier requestIdentifier, CatlopPaymentProcess catlopPaymentProcess, boolean retryOnFailure) {
        this.val$ds = dataService;
        this.val$rid = requestIdentifier;
        this.val$paymentProcess = catlopPaymentProcess;
        this.val$retryOnFailure = retryOnFailure;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.log("DataServices", "PaymentDebug:    requestAppPaymentReport - onStart");
        this.val$ds.onRequestStarted(this.val$rid);
    }

    protected void onReportResult(final EmptyResponse emptyResponse) {
        super.onServiceResult(emptyResponse);
        this.val$ds.completeRequest(this.val$rid, this.val$paymentProcess);
        Logger.log("DataServices", "PaymentDebug:    requestAppPaymentReport - onServiceResult");
    }

    @Override
    protected void onError(final Exception exc) {
        super.onError(exc);
        this.val$ds.completeRequest(this.val$rid, this.val$paymentProcess);
        Logger.log("DataServices", "PaymentDebug:    requestAppPaymentReport - onError(" + exc + ")");
        // The error counts as retryable unless it is an HttpClientErrorException with a status
        // outside the 5xx series.
        if (this.val$retryOnFailure && (!(exc instanceof HttpClientErrorException) || ((HttpClientErrorException) exc).getStatusCode().series() == org.springframework.http.HttpStatus.Series.SERVER_ERROR)) {
            // This double negative means a retry is scheduled only when the process is non-null
            // and canReport() returns true.
            if (!(this.val$paymentProcess == null || !this.val$paymentProcess.canReport())) {
                this.val$ds.scheduler.schedule(new Runnable() {
                    public void run() {
                        // The retry keeps val$retryOnFailure, so reports repeat every 21 seconds
                        // as long as failures stay retryable and the process can report.
                        PaymentReportRequest.this.val$ds.reportPayment(PaymentReportRequest.this.val$paymentProcess, PaymentReportRequest.this.val$retryOnFailure);
                    }
                }, 21, TimeUnit.SECONDS);
            }
        }
        this.val$ds.handleRequestError(this.val$rid, exc);
    }

    @Override
    protected void onServiceResult(Object result) {
        onReportResult((EmptyResponse) result);
    }
}
