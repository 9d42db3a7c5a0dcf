package app.ui.settings;

import java.util.Date;

/**
 * Returned by SettingsController.galleryNavigator(). The account row hands a confirmed birth date
 * to it.
 */
public interface GalleryNavigator {
    void setDob(Date dob);
}
