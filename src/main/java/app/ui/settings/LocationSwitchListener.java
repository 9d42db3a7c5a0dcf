/*
 * Passes a location switch change to the controller's passwordSection through
 * setLocationServicesAllowed. It first detaches itself and disables clicks, and after 750 ms it
 * reinstalls the holder's locationListener. Unlike the daily email listener, it runs without
 * checking for account settings.
 */
package app.ui.settings;

import android.widget.CompoundButton;

class LocationSwitchListener implements CompoundButton.OnCheckedChangeListener {

    final AccountSettingsViewHolder holder;

    LocationSwitchListener(AccountSettingsViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.holder.locationSwitch.setOnCheckedChangeListener(null);
        this.holder.locationSwitch.setClickable(false);
        if (this.holder.listener != null
            && this.holder.listener.passwordSection() != null)
            this.holder.listener.passwordSection().setLocationServicesAllowed(isChecked);
        this.holder.locationSwitch.postDelayed(() -> {
            this.holder.locationSwitch.setOnCheckedChangeListener(
                this.holder.locationListener);
            this.holder.locationSwitch.setClickable(true);
        }, 750L);
    }
}
