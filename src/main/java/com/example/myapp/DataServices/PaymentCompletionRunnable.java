/*
 * Runs the purchase step of a billing flow by asking the PayManager facade to launch a purchase
 * with the task's product provider, payment ID and sku. On success it sets the activity's current
 * page from the sku and stops. On failure it shows message code 8 for the sku and shows a failure
 * notification built by the notification store. It may also send a local connection-recovered
 * broadcast.
 */
package com.example.myapp.DataServices;

import app.credits.CreditsOperationsFragment;
import app.payment.PayManager;
import app.notifications.NotificationManager2;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.example.myapp.NavigationManager;
import com.example.myapp.MainActivity;
import com.example.myapp.MyApplication;
import com.example.myapp.constants.Identifiers.NotificationIdentifier;
import com.example.myapp.constants.Identifiers.PageIdentifier;

import java.util.HashMap;

class PaymentCompletionRunnable implements Runnable {
    final LaunchBillingFlowTask launchBillingFlowTask;

    PaymentCompletionRunnable(LaunchBillingFlowTask launchBillingFlowTask) {
        this.launchBillingFlowTask = launchBillingFlowTask;
    }

    @Override
    public void run() {
        // A false return from launchPurchase is the only way into the failure steps below; the
        // early return keeps a successful launch from showing any failure message.
        if (PayManager.getFacade(MainActivity.getInstance()).launchPurchase(this.launchBillingFlowTask.paymentProcess.getProduct().getProvider(), this.launchBillingFlowTask.paymentProcess.getPaymentID(), this.launchBillingFlowTask.request.sku, 0)) {
            MainActivity.getInstance().setCurrentPage(this.launchBillingFlowTask.request.sku);
            return;
        }
        MainActivity.getInstance().showMessage(this.launchBillingFlowTask.request.sku, 8);
        HashMap notificationParameters = NotificationManager2.getInstance().getStore().buildFailureNotification();
        NotificationManager2.getInstance().showNotification(NotificationIdentifier.Unspecified, notificationParameters);
        // The static isPurchaseInProgress flag gates the broadcast: only a failure seen while the
        // flag is false sets it and may broadcast, and later failures skip this block while it
        // stays true.
        if (!CreditsOperationsFragment.isPurchaseInProgress) {
            CreditsOperationsFragment.isPurchaseInProgress = true;
            // The recovery broadcast goes out only while the connection is not lost and the buy-credits
            // payment screen is showing.
            if (!this.launchBillingFlowTask.request.val$ds.connectionLost) {
                if (CreditsOperationsFragment.isPaymentScreenVisible && NavigationManager.getInstance().getCurrentPage() == PageIdentifier.Page_BuyCredits) {
                    Intent delayedRecoverIntent = new Intent("NOTIF_Intent_ConnectionRecovered");
                    LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(delayedRecoverIntent);
                }
            }
        }
    }
}
