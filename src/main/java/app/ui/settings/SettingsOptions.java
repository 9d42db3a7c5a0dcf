package app.ui.settings;

import com.example.myapp.DataServices.DataModel.NotificationSettings;

/**
 * Returned by SettingsController.settingsOptions(). The e-mail notification switch hands the new
 * notification flags to it.
 */
public interface SettingsOptions {
    void setNotificationSettings(NotificationSettings newNotificationSettings);
}
