/*
 * Runs on the main thread once OpenPaymentProcessRequest's delay has passed, and decides whether
 * the billing flow may start. If MainActivity is not in the foreground, not loaded or lacks window
 * focus, the payment process is aborted with ERROR_SETUP_FAILED, reported when it can be, and a
 * notification is shown. Otherwise PayManager is asked to launch the purchase. On success it posts
 * follow-up runnables; on refusal it shows the payment wait dialog and checks completion after
 * 2000 ms.
 */
package com.example.myapp.DataServices;

import app.payment.PayManager;

import app.notifications.NotificationManager2;

import app.util.Logger;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.example.myapp.DataServices.DataModel.CatlopPaymentProcess;
import com.example.myapp.MainActivity;
import com.example.myapp.MyApplication;
import com.example.myapp.constants.Identifiers;

/**
 * Helper class for running the delayed launching of the billing flow when opening a payment payment process.
 */
class LaunchBillingFlowTask implements Runnable {
    final OpenPaymentProcessRequest request;
    final CatlopPaymentProcess paymentProcess;

    LaunchBillingFlowTask(OpenPaymentProcessRequest multiCallback, CatlopPaymentProcess input) {
        this.request = multiCallback;
        this.paymentProcess = input;
    }

    @Override
    public void run() {
        // Each of the three activity checks must pass; failing any one of them aborts the process
        // instead of launching.
        if (!MainActivity.getInstance().isInForegroundActivity() || !MainActivity.getInstance().isLoaded() || !MainActivity.getInstance().hasWindowFocus()) {
            Logger.log("DataServices", "PaymentDebug:    requestOpenPaymentProcess activity not in forefront");
            MainActivity.getInstance().showMessage(this.request.sku, 8);
            this.paymentProcess.setAborted(PayManager.ERROR_SETUP_FAILED, PayManager.ERROR_SETUP_FAILED);
            if (this.paymentProcess.canReport()) {
                DataService.getInstance().reportPayment(this.paymentProcess, true);
            }
            NotificationManager2.getInstance().showNotification(Identifiers.NotificationIdentifier.Unspecified, NotificationManager2.getInstance().getStore().getDefaultParams());
        } else if (PayManager.getFacade(MainActivity.getInstance()).launchPurchase(this.paymentProcess.getProduct().getProvider(), this.paymentProcess.getPaymentID(), this.request.sku, 0)) {
            MainActivity.getInstance().setCurrentPage(this.request.sku);
            Handler handler = new Handler(Looper.getMainLooper());
            if (Build.VERSION.SDK_INT >= 26) {
                // From API level 26 the front runnable is posted after 40 ms when the app reports
                // low memory, and after 10 ms otherwise.
                handler.postDelayed(new BringToFrontRunnable(this), MyApplication.getInstance().hasLowMemory() ? 40 : 10);
            }
            // The stopped check always runs 220 ms after a successful launch, which is later than
            // either front delay.
            handler.postDelayed(new StoppedCheckRunnable(this), 220);
        } else {
            Logger.log("DataServices", "PaymentDebug:    requestOpenPaymentProcess not launching billing flow");
            DataService.getInstance().showPaymentWaitDialog(true, true);
            new Handler(Looper.getMainLooper()).postDelayed(new PaymentCompletionRunnable(this), 2000);
        }
    }
}
