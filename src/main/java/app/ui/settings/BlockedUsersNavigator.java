package app.ui.settings;

/**
 * Returned by SettingsController.blockedUsersNavigator(). The account row hands the password it
 * accepted to it.
 */
public interface BlockedUsersNavigator {
    /**
     * oldPassword may be null; newPassword is the value to send on the next save.
     */
    void setPasswords(String oldPassword, String newPassword);
}
