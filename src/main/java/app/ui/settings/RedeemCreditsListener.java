/*
 * Passes a redeem-credits switch change to the controller's passwordSection through
 * setUnlockWithoutFeedback. The listener detaches itself and the switch stops taking clicks for
 * 750 ms, after which the holder's redeemCreditsListener instance is reinstalled.
 */
package app.ui.settings;

import android.widget.CompoundButton;

class RedeemCreditsListener implements CompoundButton.OnCheckedChangeListener {

    final AccountSettingsViewHolder holder;

    RedeemCreditsListener(AccountSettingsViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.holder.redeemCreditsSwitch.setOnCheckedChangeListener(null);
        this.holder.redeemCreditsSwitch.setClickable(false);
        if (this.holder.listener != null
            && this.holder.listener.passwordSection() != null)
            this.holder.listener.passwordSection().setUnlockWithoutFeedback(isChecked);
        this.holder.redeemCreditsSwitch.postDelayed(() -> {
            this.holder.redeemCreditsSwitch.setOnCheckedChangeListener(
                this.holder.redeemCreditsListener);
            this.holder.redeemCreditsSwitch.setClickable(true);
        }, 750L);
    }
}
