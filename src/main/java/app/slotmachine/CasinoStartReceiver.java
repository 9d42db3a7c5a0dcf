/*
 * Handles the start-play reply. It stores the three drawn symbol indexes and the price in the
 * fragment's static fields, redraws the counters and schedules the reel spin.
 */
package app.slotmachine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.myapp.HandlerManager;
import com.example.myapp.DataServices.DataAdapter.Responses.CasinoPostStartPlayResponse;

import java.io.Serializable;

/** Receives the result of a casino start-play request. */
class CasinoStartReceiver extends BroadcastReceiver {
    final SlotMachineFragment fragment;

    CasinoStartReceiver(SlotMachineFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Serializable response = intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Data");
        if (response != null && response instanceof CasinoPostStartPlayResponse) {
            CasinoPostStartPlayResponse spinResp = (CasinoPostStartPlayResponse) response;
            // spinPending false together with freePlayActive true marks a play that has started
            // but is not yet confirmed. onPause confirms such a play, and the confirm reply sets
            // spinPending back to true.
            fragment.spinPending = false;
            fragment.freePlayActive = true;
            // startReelSpins reads these static coils, so they have to be set before it runs.
            SlotMachineFragment.coilOne = spinResp.getResult().getCoil_one();
            SlotMachineFragment.coilTwo = spinResp.getResult().getCoil_two();
            SlotMachineFragment.coilThree = spinResp.getResult().getCoil_three();
            SlotMachineFragment.spinCost = spinResp.getCost();
            fragment.updateCounters();
            // Starts the reels 300ms later on the spin-start handler.
            (HandlerManager.getInstance().spinStartHandler = HandlerManager.getInstance().resetHandler(HandlerManager.getInstance().spinStartHandler)).postDelayed(() -> fragment.startReelSpins(), 300);
        }
    }
}
