/*
 * Runnable that, when the main activity lacks window focus, calls showMessage with the billing
 * request's sku and code 8, then logs the focus state either way.
 */
package com.example.myapp.DataServices;

import app.util.Logger;

import com.example.myapp.MainActivity;

class BringToFrontRunnable implements Runnable {
    final LaunchBillingFlowTask launchBillingFlowTask;

    BringToFrontRunnable(LaunchBillingFlowTask launchBillingFlowTask) {
        this.launchBillingFlowTask = launchBillingFlowTask;
    }

    @Override
    public void run() {
        if (!MainActivity.getInstance().hasWindowFocus()) {
            MainActivity.getInstance().showMessage(this.launchBillingFlowTask.request.sku, 8);
        }
        // Focus is read again here, after any showMessage call, so the log shows the state at that
        // moment.
        Logger.log("DataServices", "PaymentDebug:" + "    requestOpenPaymentProcess - MainActivity hasWindowFocus? " + MainActivity.getInstance().hasWindowFocus());
    }
}
