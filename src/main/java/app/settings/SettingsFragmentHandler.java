/*
 * Backs the settings screen. loadSettings copies the cached user and the server settings into
 * fields. The setter methods record edits together with changed-flags and notify the registered
 * SettingsView. saveSettings then turns the flagged edits into settings, profile, password and
 * birth-date requests sent through DataService. One instance implements every sub-interface, so
 * each section accessor returns this object and all sections share the same pending state. Profile
 * deletion and logout go through notifications, dialogs and a local broadcast instead of a direct
 * request.
 */
package app.settings;

import config.AppConfig;
import app.notifications.NotificationManager2;
import app.ui.settings.BlockedUsersNavigator;
import app.ui.settings.GalleryNavigator;
import app.ui.settings.PasswordSection;
import app.ui.settings.SettingsOptions;
import app.util.Logger;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.example.myapp.DataServices.DataAdapter.Responses.SettingsResponse;
import com.example.myapp.DataServices.DataCachingManager;
import com.example.myapp.DataServices.DataModel.NotificationSettings;
import com.example.myapp.DataServices.DataModel.UserProfile;
import com.example.myapp.DataServices.DataService;
import com.example.myapp.DataServices.DataTransferObjects.SettingsUpdateRequestDto;
import com.example.myapp.DataServices.DataTransferObjects.UserPasswordChangeRequestDto;
import com.example.myapp.DataServices.DataTransferObjects.UserProfileUpdateRequestDto;
import com.example.myapp.DataServices.SharedPreferencesManager;
import com.example.myapp.MainActivity;
import com.example.myapp.MyApplication;
import com.example.myapp.StringResources;
import com.example.myapp.NavigationManager;
import com.example.myapp.constants.Identifiers;

import java.util.Date;
import java.util.HashMap;

/**
 * Holds pending settings edits as field/flag pairs until saveSettings sends them. The object also
 * serves as each sub-interface its accessors return.
 */
public class SettingsFragmentHandler implements SettingsController, BlockedUsersNavigator, PasswordSection, SettingsOptions, GalleryNavigator {

    /**
     * View notified after each recorded edit; every notification checks for null, so edits made
     * before setListener are stored without a callback.
     */
    private SettingsView listener;

    public static String TAG = "AppSettingsFragmentActionHandler";

    /**
     * Search age range. loadSettings fills the values. If either flag is set, saveSettings sends
     * the whole settings block.
     */
    private boolean searchAgeFromChanged = false;
    private int searchAgeFrom;
    private boolean searchAgeToChanged = false;
    private int searchAgeTo;

    /**
     * Password edit state set by setPasswords; saveSettings builds its change request from
     * newPassword alone.
     */
    private boolean oldPasswordSet = false;
    private String oldPassword;
    private boolean newPasswordSet = false;
    private String newPassword;

    /**
     * Location fields for a profile update; saveSettings sends them only when locationChanged is
     * set and city, country, regLatLon and googlePlaceId are all non-empty.
     */
    private boolean locationChanged = false;
    private String country;
    private String city;
    private String zipCode;
    private String regLatLon;
    private String googlePlaceId;

    /**
     * Flag and value pairs for the radar, birth date, notification and auto-unlock edits; each
     * flag is set by its setter.
     */
    private boolean searchRadarChanged = false;
    private boolean searchRadar = false;
    private boolean dobChanged = false;
    private boolean notificationsChanged = false;
    private boolean unlockChanged = false;
    private boolean autoUnlockImages = false;
    private Date dob;

    /**
     * Null until loadSettings finds both a user and a settings response, or until
     * setNotificationSettings is called; while it is null, saveSettings skips the settings request
     * entirely.
     */
    private NotificationSettings notificationSettings;

    /**
     * The title is set before loading; the fields start from the cached settings when those are
     * available, and otherwise keep their defaults.
     */
    public SettingsFragmentHandler() {
        DataService.getInstance().setTitleText(MyApplication.getInstance().getString(StringResources.SETTINGS_TITLE));
        loadSettings();
    }

    // A first notification is shown; its callback shows the definite deletion notification.
    public static void deleteProfile(boolean shouldNotify) {
        // The outer runnable runs when the first notification's callback fires; it then shows the
        // definite-deletion notification, whose callback is onDeleteConfirmed.
        Runnable runnable = () -> {
            Runnable onDeleteConfirmed = () -> {
                // For anonymous-email users, the user-deleted session status is stored before the
                // token request is made.
                if (DataCachingManager.getInstance().isCurrentUserEmailAnonymous()) {
                    SharedPreferencesManager.getInstance().setSessionStatus("SHARED_PREFS_VALUE_SESSION_STATUS_USER_DELETED");
                }
                // The slug falls back to AppConfig.DEFAULT_VALUE when there is no current user or
                // the user has no slug; the splash-screen branch below runs only if that fallback
                // is itself null.
                String slug = null;
                if (DataService.getInstance().getCurrentUser() != null) {
                    slug = DataService.getInstance().getCurrentUser().getSlug();
                }
                if (slug == null) {
                    slug = AppConfig.DEFAULT_VALUE;
                }
                // The push token of the session is deleted first, then the profile is deactivated.
                if (slug != null) {
                    DataService.getInstance().unregisterFcmToken(null, false, true);
                } else {
                    NavigationManager.getInstance().showSplashScreenWithMessage(null);
                    DataService.getInstance().setPaused2(false);
                }
            };
            HashMap definiteDeleteParams = NotificationManager2.getInstance().getStore().buildCallbackParams(onDeleteConfirmed);
            NotificationManager2.getInstance().showNotification(Identifiers.NotificationIdentifier.Notification_DeleteDefinite_User_Profile, definiteDeleteParams);
        };
        HashMap parameter = NotificationManager2.getInstance().getStore().buildParams(runnable);
        NotificationManager2.getInstance().showNotification(Identifiers.NotificationIdentifier.Unspecified, parameter);
    }

    /**
     * Shows the splash screen first, marks anonymous-email sessions as logged out, then sends the
     * logout intent within the app through LocalBroadcastManager for any registered receivers.
     */
    private static void logout() {
        NavigationManager.getInstance().showSplashScreen();
        if (DataCachingManager.getInstance().isCurrentUserEmailAnonymous()) {
            SharedPreferencesManager.getInstance().setSessionStatus("SHARED_PREFS_VALUE_SESSION_STATUS_LOGGED_OUT");
        }
        Intent messageIntent = new Intent("NOTIF_Logout_User_Requested");
        LocalBroadcastManager.getInstance(MainActivity.getInstance()).sendBroadcast(messageIntent);
    }

    public void requestSettingsUpdate(SettingsUpdateRequestDto data) {
        Logger.debug(TAG, "settingsDebug:    AppSettingsFragment - updateSettingsRequestRequired()");
        DataService.getInstance().sendSettingsUpdate(data, true, false);
    }

    public void updateUserProfile(UserProfileUpdateRequestDto data) {
        DataService.getInstance().sendUserProfileUpdate(data);
    }

    /**
     * A null newPassword clears newPasswordSet, so the next save skips the password change; a null
     * oldPassword leaves the previously stored old password in place.
     */
    @Override
    public void setPasswords(String oldPassword, String newPassword) {
        newPasswordSet = newPassword != null;
        this.newPassword = newPassword;

        if (oldPassword != null) {
            oldPasswordSet = true;
            this.oldPassword = oldPassword;
        }

        if (listener != null)
            listener.onDataChanged();
    }

    @Override
    public PasswordSection passwordSection() {
        return this;
    }

    /**
     * Only forwards the value to the view; it is not stored, and saveSettings never sends it.
     */
    @Override
    public void setLocationServicesAllowed(boolean value) {
        Logger.debug(TAG, "settingsDebug:    allowLocationServicesChanged(newValue = " + value + ")");
        if (listener != null)
            listener.onLocationServicesChanged(value);
    }

    @Override
    public void setListener(SettingsView viewListener) {
        this.listener = viewListener;
    }

    @Override
    public void setUnlockWithoutFeedback(boolean newValue) {
        Logger.debug(TAG, "settingsDebug:    unlockUserWithOutFeedbackChanged(newValue = " + newValue + ")");

        // Both the flag and the value are kept, because saveSettings sends autoUnlockImages only
        // when some settings flag is set.
        unlockChanged = true;
        autoUnlockImages = newValue;

        if (listener != null)
            listener.onDataChanged();
    }

    @Override
    public void setDob(Date dob) {
        // The flag alone decides whether saveSettings sends the date, so a null dob is still sent
        // once it has been set.
        dobChanged = true;
        this.dob = dob;
        if (listener != null)
            listener.onDataChanged();
    }

    @Override
    public void setNotificationSettings(NotificationSettings newNotificationSettings) {
        notificationSettings = newNotificationSettings;
        // Setting this also makes notificationSettings non-null, which saveSettings requires
        // before it builds any settings request.
        notificationsChanged = true;
        if (listener != null)
            listener.onDataChanged();
    }

    @Override
    public void requestDeleteProfile() {
        confirmDeleteProfile(false);
    }

    @Override
    public void reloadSettings() {
        loadSettings();
    }

    @Override
    public void setShowMe(boolean newValue) {
        Logger.debug(TAG, "settingsDebug:    showMeChanged(newValue = " + newValue + ")");

        // searchRadar is sent with the rest of the settings block; changing it alone is enough to
        // trigger the settings request.
        searchRadarChanged = true;
        searchRadar = newValue;

        if (listener != null)
            listener.onDataChanged();
    }

    @Override
    public SettingsOptions settingsOptions() {
        return this;
    }

    @Override
    public void saveSettings() {
        // Nothing is sent without a cached current user, because the settings block below reads
        // that user's intention.
        if (DataCachingManager.getInstance().getCurrentUser() == null)
            return;
        Logger.debug(TAG, "settingsDebug:    AppSettingsFragment - saveSettings()");

        boolean haveToSaveSettings = false;
        // haveToChangePassword starts as true, but the newPasswordSet block always reassigns it
        // before it is read.
        boolean haveToChangePassword = true;

        SettingsUpdateRequestDto dto = new SettingsUpdateRequestDto();
        if (notificationSettings != null) {
            // Any one flag sends the full block, including unchanged values from loadSettings; for
            // example, toggling only showMe still resends both age bounds, the unlock value and
            // all four email flags.
            if (searchAgeFromChanged || searchAgeToChanged || searchRadarChanged || unlockChanged || notificationsChanged) {
                dto.setSearchAgeFrom(searchAgeFrom);
                dto.setSearchAgeTo(searchAgeTo);
                dto.setAutoUnlockImages(autoUnlockImages);
                dto.setSearchRadar(searchRadar);

                // A non-negative cached intention wins; otherwise the ordinal of the server
                // response's enum is used, and if that is missing the intention in the dto stays
                // unset.
                if (DataCachingManager.getInstance().getCurrentUser().getSettings().getIntention() >= 0) {
                    dto.setSearchIntention(DataCachingManager.getInstance().getCurrentUser().getSettings().getIntention());
                } else {
                    if (DataService.getInstance().getSettingsResponse() != null) {
                        if (DataService.getInstance().getSettingsResponse().getSearch_intention() != null) {
                            int intention = DataService.getInstance().getSettingsResponse().getSearch_intention().ordinal();
                            dto.setSearchIntention(intention);
                        }
                    }
                }

                boolean emailBookmarkNotification = notificationSettings.isSettingBookmarkNotification();
                boolean emailVisitNotification = notificationSettings.isSettingVisitNotification();
                boolean emailMessageNotification = notificationSettings.isSettingMessageNotification();
                boolean emailDailyNotification = notificationSettings.isSettingDailySummary();
                dto.setNotificationEmailVisit(emailVisitNotification);
                dto.setNotificationEmailDaily(emailDailyNotification);
                dto.setNotificationEmailMessage(emailMessageNotification);
                dto.setNotificationEmailBookmark(emailBookmarkNotification);

                haveToSaveSettings = true;
                Logger.debug(TAG, "settingsDebug:    AppSettingsFragment - saveSettings() - haveToSaveSettings = true");
            }
        }


        // Example: locationChanged with a city set but an empty googlePlaceId sends nothing; when
        // every required field is present, a null zipCode is sent as an empty string.
        if (locationChanged && city != null && !city.isEmpty() && country != null && !country.isEmpty() && regLatLon != null && !regLatLon.isEmpty() && googlePlaceId != null && !googlePlaceId.isEmpty()) {
            UserProfileUpdateRequestDto data = new UserProfileUpdateRequestDto();
            if (zipCode == null) {
                data.setZipCode("");
            } else {
                data.setZipCode(zipCode);
            }
            data.setCity(city);
            data.setCountry(country);
            data.setRegLatLon(regLatLon);
            data.setGooglePlaceID(googlePlaceId);

            updateUserProfile(data);
        }


        // A non-null but empty new password shows the failure notification and also cancels the
        // settings request built above; the location update has already been sent by then, and the
        // birth-date update still goes out.
        if (newPasswordSet) {
            if (newPassword != null && newPassword.length() > 0) {
                haveToChangePassword = true;
            } else {
                showNotification(Identifiers.NotificationIdentifier.Notification_Password_Failure);
                haveToSaveSettings = false;
                haveToChangePassword = false;
            }
        } else {
            haveToChangePassword = false;
        }
        if (haveToSaveSettings) {
            requestSettingsUpdate(dto);
        }
        if (haveToChangePassword) {
            changePassword(new UserPasswordChangeRequestDto(newPassword));
        }

        // dobChanged is reset after sending, so a second save does not resend the date unless
        // setDob is called again.
        if (dobChanged) {
            updateDob(dob);
            dobChanged = false;
        }
    }

    @Override
    public BlockedUsersNavigator blockedUsersNavigator() {
        return this;
    }

    @Override
    public void openBlockedUsers() {
        NavigationManager.getInstance().goToPage(Identifiers.PageIdentifier.Page_BlockedUserList, null);
    }

    @Override
    public GalleryNavigator galleryNavigator() {
        return this;
    }

    @Override
    public void openGalleryRequests() {
        NavigationManager.getInstance().goToPage(Identifiers.PageIdentifier.PAGE_GALLERY_REQUESTS_LIST, null);
    }

    @Override
    public void onLogoutClicked() {
        // Does nothing when there is no current user.
        if (DataCachingManager.getInstance().getCurrentUser() == null)
            return;
        // Anonymous users without a Facebook connection get a dialog instead of an immediate logout.
        if (DataCachingManager.getInstance().isCurrentUserEmailAnonymous()) {
            if (!DataCachingManager.getInstance().getCurrentUser().isFacebookConnected()) {
                // The dialog is posted to the main looper, delayed 150 ms when memory is low, and
                // shown only if MainActivity is still visible when it runs.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.postDelayed(() -> {
                    if (MainActivity.getInstance().isActivityVisible()) {
                        MainActivity.getInstance().getNavigationHelper().showWithPlayerRelease(21, true);
                    }
                }, MyApplication.getInstance().hasLowMemory() ? 150 : 0);
                return;
            }
        }
        logout();
    }

    public void updateDob(Date dob) {
        UserProfileUpdateRequestDto dto = new UserProfileUpdateRequestDto();
        dto.setDob(dob);
        DataService.getInstance().sendUserProfileUpdate(dto);
    }

    /**
     * Deletion goes ahead directly when there are no unread conversations, no credits, no current
     * user, or a premium user; only a non-premium user with unread conversations and positive
     * credits gets the navigation dialog first, which receives shouldNotify. Short-circuiting
     * means getIsPremium is called only on a non-null user.
     */
    public void confirmDeleteProfile(boolean shouldNotify) {
        if (!DataCachingManager.getInstance().hasUnreadConversations() || DataService.getInstance().getCreditsCount() <= 0 || DataCachingManager.getInstance().getCurrentUser() == null || DataCachingManager.getInstance().getCurrentUser().getIsPremium()) {
            deleteProfile(shouldNotify);
        } else {
            MainActivity.getInstance().getNavigationHelper().showWithPlayerRelease(20, shouldNotify);
        }
    }

    public void showNotification(Identifiers.NotificationIdentifier type) {
        HashMap parameter;
        // Only the password-failure type builds parameters; every other type gets null, and then
        // nothing is shown.
        if (type == Identifiers.NotificationIdentifier.Notification_Password_Failure) {
            parameter = NotificationManager2.getInstance().getStore().buildActionNotification(null);
        } else {
            parameter = null;
        }
        if (parameter != null)
            NotificationManager2.getInstance().showNotification(type, parameter);
    }


    public void changePassword(UserPasswordChangeRequestDto data) {
        DataService.getInstance().sendPasswordChangeRequest(data);
    }

    public void loadSettings() {
        DataService dataService = DataService.getInstance();
        UserProfile currentUser = DataCachingManager.getInstance().getCurrentUser();
        SettingsResponse currentSettings = dataService.getSettingsResponse();

        // The fields change only when both the cached user and the server settings response exist;
        // otherwise the earlier values are kept.
        if (currentUser != null && currentSettings != null) {
            searchAgeFrom = currentSettings.getSearch_age_from();
            searchAgeTo = currentSettings.getSearch_age_to();
            country = currentUser.getCity();
            city = currentUser.getCity();
            zipCode = currentUser.getZip();
            autoUnlockImages = currentSettings.redeemCreditsAutomatically();
            searchRadar = currentSettings.isSearch_radar();
            // Builds the notification state from the four email flags of the response, so after a
            // successful load saveSettings can send the settings block.
            notificationSettings = new NotificationSettings(currentSettings.isNotification_email_daily(), currentSettings.isNotification_email_message(), currentSettings.isNotification_email_bookmark(), currentSettings.isNotification_email_visit());
        }
    }
}
