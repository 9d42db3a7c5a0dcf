/*
 * Routes each button tap on the properties sheet to the action for the sheet's current type. The
 * tapped view id picks a branch, and PropertiesBottomSheet.currentType picks the case inside it.
 * The listener keeps no state of its own: it reads and writes the sheet's package-private fields
 * (age range, settings, payment key, awaitingAnimation, deferCount, switches) and calls back into
 * the sheet to save, switch panels or dismiss. A tap whose id and type match no case falls through
 * with no effect. One instance serves all of the sheet's clickable views; it is attached when the
 * dialog is first built.
 */
package app.properties;

import app.util.Logger;

import app.registration3.BasicRegistrationInformation;

import app.settings.SettingsFragmentHandler;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.example.myapp.Analytics.AnalyticsService;
import com.example.myapp.DataServices.DataAdapter.Responses.SettingsResponse;
import com.example.myapp.DataServices.DataCachingManager;
import com.example.myapp.DataServices.DataService;
import com.example.myapp.DataServices.SharedPreferencesManager;
import com.example.myapp.NavigationManager;
import com.example.myapp.MainActivity;
import com.example.myapp.MyApplication;
import com.example.myapp.ResourceIds;
import com.example.myapp.StyleResourceIds;
import com.example.myapp.constants.Identifiers;

class ButtonClickListener implements View.OnClickListener {

    /**
     * The sheet whose fields every branch reads and updates, and whose dismiss and show methods
     * the branches call.
     */
    final PropertiesBottomSheet propertiesSheet;

    ButtonClickListener(final PropertiesBottomSheet propertiesSheet) {
        this.propertiesSheet = propertiesSheet;
    }

    @Override
    public void onClick(final View view) {
        // Action button: type 6 commits the age range, 24 asks for notification permission, 25, 26
        // and 27 record consent, and 29 reports the chosen payment key.
        if (view.getId() == ResourceIds.action_button) {
            if (propertiesSheet.currentType == 6) {
                // Without profile settings, or with a range below 18–23, the tap does nothing and
                // the sheet stays open. The slider keeps at least 5 years between its thumbs from
                // 18 up, so 18–23 is the lowest range that passes. The two fields stay 0 until the
                // slider's change listener first stores a range.
                if (DataService.getInstance().getProfileSettings() == null ||
                        propertiesSheet.searchedAgeFrom < 18.0f ||
                        propertiesSheet.searchedAgeTo < 23.0f) {
                    return;
                }
                // Builds the working settings object on first use; later shows reuse the same
                // object, so edits from earlier shows are still in it.
                if (propertiesSheet.settings == null && DataService.getInstance().getProfileSettings() != null) {
                    propertiesSheet.settings = new SettingsResponse(DataService.getInstance().getProfileSettings());
                }
                if (propertiesSheet.settings != null) {
                    // Only whole years are stored; the casts drop the fraction of the slider's
                    // float values.
                    propertiesSheet.settings.setSearch_age_from((int) propertiesSheet.searchedAgeFrom);
                    propertiesSheet.settings.setSearch_age_to((int) propertiesSheet.searchedAgeTo);
                    // With no callback, autoSave decides whether the settings are sent, and the
                    // sheet is dismissed either way. Offline, saveProfileSettings returns early
                    // and the sheet stays open.
                    propertiesSheet.saveProfileSettings(null);
                }
            } else if (propertiesSheet.currentType == 24) {
                // The runtime notification permission exists only from API 33 (Android 13). On
                // older systems this branch is skipped and the tap only dismisses the sheet.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // The rationale check is true after one denial; if the stored permanent-denial
                    // flag is not set, the system permission request is launched again.
                    if (MainActivity.getInstance().shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)
                            && !SharedPreferencesManager.getInstance().isPostNotificationPermissionDeniedPermanently()) {
                        Logger.debug("PropertiesBottomSheet", "notifPermissionDebug:    MainActivity - handleNotificationPermission() - user has denied permission on first try, we should explain, why we need it and then ask again");
                        // user has denied permission on first try, we should explain, why we need it and then ask again
                        MainActivity.getInstance().launchPostNotificationPermissionRequest();
                    } else {
                        // Reached when no rationale is due, which is both the first request and a
                        // denial marked as final. The stored flag separates the two: unset asks
                        // again, set opens the app's system settings page instead.
                        if (!SharedPreferencesManager.getInstance().isPostNotificationPermissionDeniedPermanently()) {
                            Logger.debug("PropertiesBottomSheet", "notifPermissionDebug:    MainActivity - handleNotificationPermission() - user has denied permission and checked \"Never ask again\" or was never asked");
                            MainActivity.getInstance().launchPostNotificationPermissionRequest();
                        } else {
                            Logger.debug("PropertiesBottomSheet", "notifPermissionDebug:    MainActivity - handleNotificationPermission() - user has denied permission for this useCase on rationale");
                            // Opens the system details page for this package.
                            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started
                            // from the application context, not from an Activity.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", MyApplication.getInstance().getPackageName(), null));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            MyApplication.getInstance().startActivity(intent);
                        }
                    }
                }

                // Every type-24 tap ends here whichever branch ran; the sheet closes after 150 ms
                // while the permission dialog or settings page opens over it.
                propertiesSheet.dismissSheet();
                return;
            } else if (propertiesSheet.currentType == 25) {

                // Type 25 accept grants both consent flags, then bumps the shown-count unless
                // showConsentPanel set deferCount. Example: a stored count of 2 with deferCount
                // false saves 3 with the current time; with deferCount true it saves 2 and only
                // refreshes the time.
                AnalyticsService.getInstance().setPrivacyConsent(true, true);
                int pref = SharedPreferencesManager.getInstance().getConsentSheetShowCount();
                if (!propertiesSheet.deferCount) {
                    pref++;
                }
                SharedPreferencesManager.getInstance().setConsentSheetShow(pref, System.currentTimeMillis());

                // A static flag from the registration flow asks for registration to continue once
                // consent is answered. Clearing it before continuing means later taps do not
                // continue it again.
                if (BasicRegistrationInformation.registrationCooldownFlag) {
                    BasicRegistrationInformation.registrationCooldownFlag = false;
                    MainActivity.getInstance().continueRegistration();
                }
                propertiesSheet.dismissSheet();
                // On the legal-consent registration page the registration moves to its next step;
                // on any other page only awaitingAnimation is cleared.
                if (NavigationManager.getInstance().getCurrentPage() == Identifiers.PageIdentifier.PAGE_REGISTRATION_LEGAL_CONSENT) {
                    BasicRegistrationInformation.getInstance().startNextRegistrationStep();
                } else if (propertiesSheet.awaitingAnimation) {
                    propertiesSheet.awaitingAnimation = false;
                }
                return;
            } else if (propertiesSheet.currentType == 26 || propertiesSheet.currentType == 27) {
                // For 26 and 27 the action button grants both consents at once, whatever the
                // switches on the type-27 panel show; only the type-27 skip button reads the
                // switches.
                AnalyticsService.getInstance().setPrivacyConsent(true, true);
                propertiesSheet.dismissSheet();
                return;
            } else if (propertiesSheet.currentType == 29) {
                // Reports the key only when a tap set one, in this show or an earlier one. A null
                // key or the blank separator row (empty key) is skipped, and the sheet closes
                // either way.
                if (!(propertiesSheet.selectedPaymentKey == null || propertiesSheet.selectedPaymentKey.isEmpty())) {
                    propertiesSheet.optionClickListener.onLabelChosen(propertiesSheet.selectedPaymentKey);
                }
                propertiesSheet.dismissSheet();
                return;
            }
        } else if (view.getId() == ResourceIds.primary_button) {
            // Type 20 primary button passes an action string, read from resources, to DataService
            // and then closes the sheet.
            if (propertiesSheet.currentType == 20) {
                DataService.getInstance().handleAction(MyApplication.getInstance().getString(StyleResourceIds.unread_messages_action));
                propertiesSheet.dismissSheet();
                return;
            }
        } else if (view.getId() == ResourceIds.skip_button) {

            // Skip on the notification-permission sheet adds one to the stored denial counter; for
            // example 1 becomes 2.
            if (propertiesSheet.currentType == 24) {
                SharedPreferencesManager.getInstance().setPostNotificationPermissionDeniedCounter(SharedPreferencesManager.getInstance().getPostNotificationPermissionDeniedCounter() + 1);
                // If markAwaitingAnimation set the flag, it is cleared and a RelayoutRunnable is
                // posted to the main thread after 150 ms, the same delay as the dismissal below.
                if (propertiesSheet.awaitingAnimation) {
                    propertiesSheet.awaitingAnimation = false;
                    final RelayoutRunnable relayoutRunnable = new RelayoutRunnable(this);
                    new Handler(Looper.getMainLooper()).postDelayed(relayoutRunnable, 150);
                }
            } else if (propertiesSheet.currentType == 25) {
                // Type 25 skip declines consent but counts the showing exactly like accept, with
                // the same deferCount rule and the same registration resume.
                AnalyticsService.getInstance().setPrivacyConsent(false, true);
                int pref = SharedPreferencesManager.getInstance().getConsentSheetShowCount();
                if (!propertiesSheet.deferCount) {
                    pref++;
                }
                SharedPreferencesManager.getInstance().setConsentSheetShow(pref, System.currentTimeMillis());

                if (BasicRegistrationInformation.registrationCooldownFlag) {
                    BasicRegistrationInformation.registrationCooldownFlag = false;
                    MainActivity.getInstance().continueRegistration();
                }
                if (NavigationManager.getInstance().getCurrentPage() == Identifiers.PageIdentifier.PAGE_REGISTRATION_LEGAL_CONSENT) {
                    BasicRegistrationInformation.getInstance().startNextRegistrationStep();
                } else {
                    // Away from the consent page, a pending animation flag is cleared and a
                    // ScrollRunnable is posted after 150 ms.
                    if (propertiesSheet.awaitingAnimation) {
                        propertiesSheet.awaitingAnimation = false;
                        final ScrollRunnable newBirthDayRunnable = new ScrollRunnable(this);
                        new Handler(Looper.getMainLooper()).postDelayed(newBirthDayRunnable, 150);
                    }

                    // Derives marketing permission from the daily email setting. It needs profile
                    // settings and the current user's properties, daily email on, marketing
                    // permission still 0, and a counted showing. Example: stored count 0 with
                    // deferCount true keeps pref at 0, so nothing changes; with deferCount false
                    // pref becomes 1 and the permission is set.
                    if (DataService.getInstance().getProfileSettings() != null && DataCachingManager.getInstance().getCurrentUser() != null
                            && DataCachingManager.getInstance().getCurrentUser().getProperties() != null
                            && (DataService.getInstance().getProfileSettings().isNotification_email_daily() && DataCachingManager.getInstance().getCurrentUser().getProperties().hasMarketingPermission() == 0)
                            && pref >= 1) {
                        Logger.debug("PropertiesBottomSheet", "setting marketing_permission to 1 because notification_email_daily is true");
                        // The cached user is updated first, so the app reads 1 at once, and the
                        // same value is then sent to the server.
                        DataCachingManager.getInstance().getCurrentUser().getProperties().setMarketingPermission(1);
                        DataService.getInstance().updateProperty("gdpr_marketing_permission", 1);
                    }
                }
            } else if (propertiesSheet.currentType == 26) {
                AnalyticsService.getInstance().setPrivacyConsent(false, true);
                propertiesSheet.dismissSheet();
            } else if (propertiesSheet.currentType == 27) {
                // On type 27 the skip button acts as save: the two switch states are sent as the
                // consent choice.
                boolean notifications = propertiesSheet.notificationSwitch.isChecked();
                boolean marketing = propertiesSheet.marketingSwitch.isChecked();
                AnalyticsService.getInstance().setPrivacyConsentInt(notifications, marketing, true);
                propertiesSheet.dismissSheet();
            }
            // Every skip tap reaches this dismissal, including types with no case above. For 26
            // and 27 it follows dismissSheet, so two dismissals are posted and the second finds no
            // dialog showing.
            propertiesSheet.dismissBottomSheet(150);

            return;
        } else if (view.getId() == ResourceIds.confirm_button) {
            // Types 20 and 21 close the sheet, then 400 ms later call deleteProfile with the
            // playerReleased value from showBottomSheet; every show method except
            // showWithPlayerRelease passes false.
            if (propertiesSheet.currentType == 20 || propertiesSheet.currentType == 21) {
                propertiesSheet.dismissSheet();
                new Handler(Looper.getMainLooper()).postDelayed(() -> SettingsFragmentHandler.deleteProfile(propertiesSheet.playerReleased), 400);
                return;
            } else if (propertiesSheet.currentType == 23) {
                // Type 23 confirm: the listener is optional, and without one the tap only closes
                // the sheet.
                if (propertiesSheet.selectionListener != null) {
                    propertiesSheet.selectionListener.onConfirm();
                }
                propertiesSheet.dismissSheet();
                return;
            }
        } else if (view.getId() == ResourceIds.player_view) {

        } else if (view.getId() == ResourceIds.expand_button || view.getId() == ResourceIds.expand_label) {
            // Expand toggle on the type-26 panel. A container at height 0 opens to WRAP_CONTENT
            // with the arrow at 270°, and an open one collapses to 0 with the arrow at 90°. The
            // container's CHANGING layout transition animates the change.
            if (propertiesSheet.currentType == 26) {
                final ViewGroup.LayoutParams layoutParams = propertiesSheet.expandableContainer.getLayoutParams();
                if (propertiesSheet.expandableContainer.getHeight() <= 0) {
                    propertiesSheet.expandButton.setRotation(270);
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    propertiesSheet.expandButton.setRotation(90);
                    layoutParams.height = 0;
                }
                // Setting the params back is what requests a new layout; changing the params
                // object alone does not.
                propertiesSheet.expandableContainer.setLayoutParams(layoutParams);
            }
        } else if (view.getId() == ResourceIds.marketing_button || view.getId() == ResourceIds.marketing_label) {
            if (propertiesSheet.currentType == 26) {
                // Reconfigures the same dialog as the type-27 marketing panel; it is already
                // showing, so showBottomSheet does not show it again.
                propertiesSheet.showMarketingPanel();
                return;
            }
        } else if (view.getId() == ResourceIds.notification_button) {
            if (propertiesSheet.currentType == 27) {
                // Switches from the marketing panel back to the type-26 notification panel.
                propertiesSheet.showNotificationPanel();
                return;
            }
        }
    }
}
