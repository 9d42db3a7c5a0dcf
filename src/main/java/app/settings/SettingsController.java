/*
 * Contract the settings screen calls: accessors for the password, options, blocked-user and
 * gallery sections, plus actions to reload, save, delete the profile, log out and open pages.
 */
package app.settings;

import app.ui.settings.BlockedUsersNavigator;
import app.ui.settings.GalleryNavigator;
import app.ui.settings.PasswordSection;
import app.ui.settings.SettingsOptions;

public interface SettingsController {

    PasswordSection passwordSection();
    void setListener(SettingsView listener);

    void requestDeleteProfile();
    void reloadSettings();
    SettingsOptions settingsOptions();

    void saveSettings();

    BlockedUsersNavigator blockedUsersNavigator();
    void openBlockedUsers();

    GalleryNavigator galleryNavigator();
    void openGalleryRequests();

    void onLogoutClicked();
}
