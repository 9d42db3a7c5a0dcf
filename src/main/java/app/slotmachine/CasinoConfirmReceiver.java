/*
 * Handles the confirm-play reply for the slot-machine fragment. It works out how long the spin
 * button stays disabled and passes the profit held in DataService's casino state to onSpinResult.
 * It then refreshes the price label and re-enables the button once that delay has passed.
 */
package app.slotmachine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.myapp.MyApplication;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataService;
import com.example.myapp.DataServices.DataAdapter.Responses.CasinoPostConfirmPlayResponse;

import java.io.Serializable;

/** Receives the result of a casino confirm-play. */
class CasinoConfirmReceiver extends BroadcastReceiver {
    final SlotMachineFragment fragment;

    CasinoConfirmReceiver(SlotMachineFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Base wait is 1100 or 2100 ms, plus 200 on low memory. For example, chat-and-match
        // enabled, low memory and profit 80 give 1100 + 200 + 2000 = 3300 ms.
        long delay = AppConfigService.getInstance().isChatAndMatchEnabled() ? 1100 : 2100;
        if (MyApplication.getInstance().hasLowMemory()) {
            delay += 200;
        }
        Serializable response = intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Data");
        if (response != null && response instanceof CasinoPostConfirmPlayResponse) {
            CasinoPostConfirmPlayResponse confResp = (CasinoPostConfirmPlayResponse) response;
            if (confResp.getProfit() == 0) {
                delay = 0; // No win, so no wait before the next spin.
            } else if (confResp.getProfit() >= 60) {
                delay += 2000;// big win
            }
            // Marks the play as confirmed so that onPause does not confirm it a second time.
            fragment.spinPending = true;
            DataService dataService = DataService.getInstance();
            if (dataService.getCasinoState() != null) {
                // This uses the profit from DataService's casino state, not the profit in this
                // reply.
                fragment.onSpinResult(dataService.getCasinoState().getProfit());
            }
            SlotMachineFragment.spinCost = dataService.getCasinoConfig().getPrice();
            fragment.updateSpinButton(false);
        }
        // Runs even when the extra is missing or of another type, so the button still comes back
        // after the base delay.
        fragment.spinButton.postDelayed(() -> fragment.setSpinEnabled(true), delay);
    }
}
