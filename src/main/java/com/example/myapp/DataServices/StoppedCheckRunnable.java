/*
 * Runnable that logs whether the main activity is stopped and, only when it is, calls showMessage
 * with the billing task's sku and code 8, the stopped-state counterpart of the window-focus check.
 */
package com.example.myapp.DataServices;

import app.util.Logger;

import com.example.myapp.MainActivity;

class StoppedCheckRunnable implements Runnable {
    final LaunchBillingFlowTask launchBillingFlowTask;

    StoppedCheckRunnable(LaunchBillingFlowTask launchBillingFlowTask) {
        this.launchBillingFlowTask = launchBillingFlowTask;
    }

    @Override
    public void run() {
        Logger.log("DataServices", "PaymentDebug:" + "    requestOpenPaymentProcess - MainActivity isStopped? " + MainActivity.getInstance().isStopped());
        if (MainActivity.getInstance().isStopped()) {
            MainActivity.getInstance().showMessage(this.launchBillingFlowTask.request.sku, 8);
        }
    }
}
