/*
 * Passes a search radar switch change to the controller's passwordSection through setShowMe. It
 * detaches itself and disables clicks, and after 750 ms it restores clicks and reinstalls the
 * holder's searchRadarListener.
 */
package app.ui.settings;

import android.widget.CompoundButton;

class SearchRadarListener implements CompoundButton.OnCheckedChangeListener {

    final AccountSettingsViewHolder holder;

    SearchRadarListener(AccountSettingsViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.holder.searchRadarSwitch.setOnCheckedChangeListener(null);
        this.holder.searchRadarSwitch.setClickable(false);
        if (this.holder.listener != null && this.holder.listener.passwordSection() != null)
            this.holder.listener.passwordSection().setShowMe(isChecked);
        this.holder.searchRadarSwitch.postDelayed(() -> {
            this.holder.searchRadarSwitch.setOnCheckedChangeListener(
                this.holder.searchRadarListener);
            this.holder.searchRadarSwitch.setClickable(true);
        }, 750L);
    }
}
