/*
 * Builds the slot-machine screen once the casino status arrives. It stores price, max win and
 * symbol labels, then sets up the button, counter wheels and reels in the order their dependencies
 * need. It finishes with a short timed sequence: counter drawing is unlocked, the panel fades out,
 * the controls fade in and spinning is enabled.
 */
package app.slotmachine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.example.myapp.DataServices.DataAdapter.Responses.CasinoGetStatusResponse;
import com.example.myapp.ResourceIds;

import java.io.Serializable;

/** Receives the result of a casino status request. */
class CasinoStatusReceiver extends BroadcastReceiver {
    final SlotMachineFragment fragment;

    CasinoStatusReceiver(SlotMachineFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Serializable response = intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Data");
        if (response instanceof CasinoGetStatusResponse) {
            CasinoGetStatusResponse statusResp = (CasinoGetStatusResponse) response;
            SlotMachineFragment.spinCost = statusResp.getPrice();
            SlotMachineFragment.maxWinHearts = statusResp.getMax_win();
            SlotMachineFragment.winLabels = statusResp.getLabels();
            fragment.updateSpinButton(statusResp.isFree_game());
            fragment.setupSpinButton();
            // Wheels and reels are built before computeSlotSizes and showReelsIntro, because those
            // read leftReel, midReel, rightReel and reelCell3 without null checks.
            fragment.createReelCells();
            fragment.initReels(SlotMachineFragment.winLabels);
            fragment.computeSlotSizes();
            fragment.showReelsIntro();
            fragment.setupViews();
            final LinearLayout counterCells = fragment.rootView.findViewById(ResourceIds.counterCells);
            final View betPanel = fragment.rootView.findViewById(ResourceIds.betPanel);
            final CompoundButton soundToggle = fragment.rootView.findViewById(ResourceIds.autoShowToggle);
            // updateCounterCells ignores every call until layoutReady is set here, one millisecond
            // later.
            counterCells.postDelayed(() -> {
                fragment.layoutReady = true;
                fragment.updateCounters();
            }, 1);
            // Timeline from the reply: the panel fades out at 50 ms, the controls fade in at 250
            // ms and the spin button is enabled at 1000 ms.
            counterCells.postDelayed(() -> {
                fragment.setPanelVisible(false);
                counterCells.postDelayed(() -> {
                    fragment.fadeView(counterCells, true);
                    fragment.fadeView(betPanel, true);
                    fragment.fadeView(soundToggle, true);
                    // Re-enables the spin button once the fade-in has settled.
                    counterCells.postDelayed(() -> fragment.setSpinEnabled(true), 750);
                }, 200);
            }, 50);
        }
    }
}
