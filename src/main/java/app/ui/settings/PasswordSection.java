package app.ui.settings;

/**
 * Returned by SettingsController.passwordSection(). The switches of the account row report their
 * new state through it.
 */
public interface PasswordSection {
    /** The location switch. */
    void setLocationServicesAllowed(boolean value);

    /** The redeem-credits switch (automatic unlock of images). */
    void setUnlockWithoutFeedback(boolean newValue);

    /** The search radar switch. */
    void setShowMe(boolean newValue);
}
