/*
 * Reacts to failed casino requests; only start-play and confirm-play failures are handled. A
 * failed confirm shows a general-error notification whose content depends on the error code and
 * the chat-and-match flag. Either kind of failure re-enables the spin button five seconds later,
 * provided the main activity is still active.
 */
package app.slotmachine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.notifications.NotificationManager2;

import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataService;
import com.example.myapp.DataServices.DataServiceGlobals;
import com.example.myapp.MainActivity;
import com.example.myapp.constants.Identifiers;

import java.util.HashMap;

import org.springframework.http.HttpStatus;

/** Receives casino error events. */
class CasinoErrorReceiver extends BroadcastReceiver {
    final SlotMachineFragment fragment;

    CasinoErrorReceiver(SlotMachineFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        DataServiceGlobals.RequestIdentifier requestId =
                (DataServiceGlobals.RequestIdentifier) intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Data_Request_Code");
        // Errors from any other request are ignored here and leave the button as it is.
        if ((DataServiceGlobals.RequestIdentifier.CasinoStart == requestId)
                || (DataServiceGlobals.RequestIdentifier.CasinoConfirm == requestId)) {
            if (DataServiceGlobals.RequestIdentifier.CasinoConfirm == requestId) {
                HttpStatus errCode = (HttpStatus) intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Error_Code");
                HashMap params;
                // && binds tighter than ||, so the default error is shown when the status value is
                // negative or chat-and-match is off. Any other confirm failure, including a
                // missing code, shows the submit notification and clears the stored casino state.
                if ((errCode != null) && (errCode.value() < 0) || !AppConfigService.getInstance().isChatAndMatchEnabled()) {
                    params = NotificationManager2.getInstance().getStore().buildDefaultErrorNotification();
                } else {
                    params = NotificationManager2.getInstance().getStore().buildSubmitNotification();
                    DataService.getInstance().resetCasinoState();
                }
                NotificationManager2.getInstance().showNotification(Identifiers.NotificationIdentifier.Notification_General_Error, params);
            }
            // The activity check runs when the task fires, five seconds after the error.
            fragment.spinButton.postDelayed(() -> {
                if (MainActivity.getInstance().isActive()) {
                    fragment.setSpinEnabled(true);
                }
            }, 5000);
        }
    }
}
