/*
 * Writes the daily email preference when its switch changes and copies the other three email flags
 * from the loaded account settings. It acts only when account settings exist. It then detaches
 * itself and blocks clicks, and, when the controller offers settingsOptions, sends a
 * NotificationSettings carrying the new daily flag.
 */
package app.ui.settings;

import android.widget.CompoundButton;

import com.example.myapp.DataServices.DataModel.NotificationSettings;
import com.example.myapp.DataServices.DataService;

class DailyEmailListener implements CompoundButton.OnCheckedChangeListener {

    final AccountSettingsViewHolder holder;

    DailyEmailListener(AccountSettingsViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (DataService.getInstance().getAccountSettings() != null) {
            this.holder.dailyEmailSwitch.setOnCheckedChangeListener(null);
            this.holder.dailyEmailSwitch.setClickable(false);
            if (this.holder.listener != null && this.holder.listener.settingsOptions() != null) {
                NotificationSettings newSettings = new NotificationSettings(isChecked,
                    DataService.getInstance().getAccountSettings().isNotification_email_message(),
                    DataService.getInstance().getAccountSettings().isNotification_email_bookmark(),
                    DataService.getInstance().getAccountSettings().isNotification_email_visit());
                this.holder.listener.settingsOptions().setNotificationSettings(newSettings);
            }
            // After 750 ms it reinstalls the holder's dailyEmailListener instance and re-enables
            // clicks, so toggles within that window send nothing.
            this.holder.dailyEmailSwitch.postDelayed(() -> {
                this.holder.dailyEmailSwitch.setOnCheckedChangeListener(
                    this.holder.dailyEmailListener);
                this.holder.dailyEmailSwitch.setClickable(true);
            }, 750L);
        }
    }
}
