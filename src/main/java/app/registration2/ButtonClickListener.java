/*
 * Click handler shared by both buttons of the email verification screen; it dispatches on the
 * clicked view's id. The already-verified button is disabled, the fragment's countdown starts, and
 * authentication is retried with the credentials stored for the provider in the current login
 * status, with a username login as fallback. The secondary button shows a general-error choice
 * notification. The back choice posts a delayed navigation, and a feedback-email choice is added
 * only for Facebook registrations. Every click ends with haptic feedback.
 */
package app.registration2;

import app.notifications.NotificationManager2;
import app.registration3.BasicRegistrationInformation;
import app.util.AppUtils;
import app.util.Logger;

import android.os.Handler;
import android.os.Looper;
import android.view.HapticFeedbackConstants;
import android.view.View;

import com.example.myapp.DataServices.DataModel.NumericIdentifier.AppCurrentLoginStatus;
import com.example.myapp.DataServices.DataService;
import com.example.myapp.MainActivity;
import com.example.myapp.ResourceIds;
import com.example.myapp.NavigationManager;
import com.example.myapp.constants.Identifiers.NotificationIdentifier;
import com.example.myapp.constants.Identifiers.PageIdentifier;

class ButtonClickListener implements View.OnClickListener {

    /**
     * Gives access to the fragment's package-private button and timer, and to
     * navigateBackAfterDelay.
     */
    final EmailVerificationFragment fragment;

    ButtonClickListener(EmailVerificationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        boolean isFacebookRegistration;

        if (view.getId() == ResourceIds.emailVerificationAlreadyVerifiedButton) {
            // The button stays disabled until the fragment's 5-second countdown finishes and
            // re-enables it, which stops repeated taps from sending overlapping authentication
            // requests.
            fragment.alreadyVerifiedButton.setEnabled(false);
            fragment.resendCountdownTimer.start();
            // Each provider branch needs both the id and the token to be non-null and non-empty.
            // If either is missing, nothing is sent, but the button still stays disabled until the
            // countdown ends.
            if (BasicRegistrationInformation.currentLoginStatus == AppCurrentLoginStatus.App_Facebook_Registration_Empty_Data || BasicRegistrationInformation.currentLoginStatus == AppCurrentLoginStatus.App_Facebook_Registration_Full_Data) {
                if (BasicRegistrationInformation.getInstance().getFacebookIdentifier() != null && !BasicRegistrationInformation.getInstance().getFacebookIdentifier().isEmpty() && BasicRegistrationInformation.getInstance().getFacebookAuthToken() != null && !BasicRegistrationInformation.getInstance().getFacebookAuthToken().isEmpty()) {
                    DataService.getInstance().authenticateWithProvider("facebook", BasicRegistrationInformation.getInstance().getFacebookIdentifier(), BasicRegistrationInformation.getInstance().getFacebookAuthToken(), false, true, null);
                }
            } else if (BasicRegistrationInformation.currentLoginStatus == AppCurrentLoginStatus.App_Instagram_Registration_Empty_Data || BasicRegistrationInformation.currentLoginStatus == AppCurrentLoginStatus.App_Instagram_Registration_Full_Data) {
                if (BasicRegistrationInformation.getInstance().getInstagramIdentifier() != null && !BasicRegistrationInformation.getInstance().getInstagramIdentifier().isEmpty() && BasicRegistrationInformation.getInstance().getInstagramAuthToken() != null && !BasicRegistrationInformation.getInstance().getInstagramAuthToken().isEmpty()) {
                    DataService.getInstance().authenticateWithProvider("instagram", BasicRegistrationInformation.getInstance().getInstagramIdentifier(), BasicRegistrationInformation.getInstance().getInstagramAuthToken(), false, true, null);
                }
            } else if (BasicRegistrationInformation.currentLoginStatus == AppCurrentLoginStatus.App_Google_Registration_Empty_Data || BasicRegistrationInformation.currentLoginStatus == AppCurrentLoginStatus.App_Google_Registration_Full_Data) {
                if (BasicRegistrationInformation.getInstance().getGoogleUserId() != null && !BasicRegistrationInformation.getInstance().getGoogleUserId().isEmpty() && BasicRegistrationInformation.getInstance().getGoogleAuthToken() != null && !BasicRegistrationInformation.getInstance().getGoogleAuthToken().isEmpty()) {
                    DataService.getInstance().authenticateWithProvider("google", BasicRegistrationInformation.getInstance().getGoogleUserId(), BasicRegistrationInformation.getInstance().getGoogleAuthToken(), false, true, null);
                }
            } else if (BasicRegistrationInformation.currentLoginStatus == AppCurrentLoginStatus.App_Apple_Registration_Empty_Data || BasicRegistrationInformation.currentLoginStatus == AppCurrentLoginStatus.App_Apple_Registration_Full_Data) {
                if (BasicRegistrationInformation.getInstance().getAppleUserId() != null && !BasicRegistrationInformation.getInstance().getAppleUserId().isEmpty() && BasicRegistrationInformation.getInstance().getAppleAuthToken() != null && !BasicRegistrationInformation.getInstance().getAppleAuthToken().isEmpty()) {
                    DataService.getInstance().authenticateWithProvider("apple", BasicRegistrationInformation.getInstance().getAppleUserId(), BasicRegistrationInformation.getInstance().getAppleAuthToken(), false, true, null);
                }
            } else if (BasicRegistrationInformation.getInstance().getPreviousFirstName() != null && BasicRegistrationInformation.getInstance().getPreviousUsername() != null) {
                DataService.getInstance().authenticateWithUsername("username", BasicRegistrationInformation.getInstance().getPreviousFirstName(), BasicRegistrationInformation.getInstance().getPreviousUsername(), false, false);
            } else {
                // Nothing is sent in this case, and the countdown still runs.
                Logger.log("SeventhRegistrationStepEmailVerification", "authenticate not starting since credentials are invalid! username: " + BasicRegistrationInformation.getInstance().getPreviousFirstName() + " fID: " + BasicRegistrationInformation.getInstance().getFacebookIdentifier() + " login mode: " + BasicRegistrationInformation.currentLoginStatus);
            }
        } else if (view.getId() == ResourceIds.emailVerificationSecondaryButton) {
            // Counts as a Facebook registration either through the login status or by arriving
            // from the Facebook overview page.
            if (BasicRegistrationInformation.currentLoginStatus == AppCurrentLoginStatus.App_Facebook_Registration_Empty_Data || BasicRegistrationInformation.currentLoginStatus == AppCurrentLoginStatus.App_Facebook_Registration_Full_Data || NavigationManager.getInstance().getPreviousPage() == PageIdentifier.PAGE_REGISTRATION_FACEBOOK_OVERVIEW) {
                isFacebookRegistration = true;
            } else {
                isFacebookRegistration = false;
            }
            // Runs on the main looper after 150 ms. DelayedNavigateRunnable checks again that the
            // activity is still running before it navigates.
            Runnable navigateBackRunnable = () -> {
                new Handler(Looper.getMainLooper()).postDelayed(new DelayedNavigateRunnable(this), 150L);
            };
            // Stays null for non-Facebook registrations, so the notification receives no feedback
            // action.
            Runnable feedbackRunnable = null;
            if (isFacebookRegistration) {
                feedbackRunnable = () -> {
                    // The email is sent only if the activity is still running when the user picks
                    // this choice.
                    if (MainActivity.getInstance().isRunning()) {
                        AppUtils.sendFeedbackEmail();
                    }
                };
            }
            NotificationManager2.getInstance().showNotification(NotificationIdentifier.Notification_General_Error, NotificationManager2.getInstance().getStore().buildChoiceNotification(navigateBackRunnable, feedbackRunnable, isFacebookRegistration));
        }

        // Runs for every click, including ids that match neither button.
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
    }
}
