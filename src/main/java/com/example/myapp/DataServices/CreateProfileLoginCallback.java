/*
 * Handles the reply to a request that links an external login to the user profile, branching on
 * the type in the UserAuthenticationDto: "google", "facebook" or "apple". On success it records
 * the connection in DataCachingManager and posts an info notification. For Google and Apple it may
 * also register the provider's email and update the email settings state, then announces the
 * settings update as finished. On error it either reschedules the same request or, for Facebook
 * only, posts a connect-failed notification. The dto given at construction is also the key for
 * removing the pending request on both paths.
 */
package com.example.myapp.DataServices;

import app.google.login.AppleLoginManager;
import app.google.login.GoogleLoginManager;
import app.notifications.NotificationManager2;
import app.registration3.BasicRegistrationInformation;
import app.util.Logger;

import com.example.myapp.DataServices.DataAdapter.Responses.EmptyResponse;
import com.example.myapp.DataServices.DataModel.UserProfile;
import com.example.myapp.DataServices.DataTransferObjects.RegisterProfileEmailRequestDto;
import com.example.myapp.DataServices.DataTransferObjects.UserAuthenticationDto;
import com.example.myapp.MyApplication;
import com.example.myapp.StyleResourceIds;
import com.example.myapp.NavigationManager;
import com.example.myapp.constants.Identifiers;
import com.example.myapp.networking.RequestCallback;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.springframework.web.client.HttpClientErrorException;

class CreateProfileLoginCallback extends RequestCallback
{
    final DataService dataService;
    final DataServiceGlobals.RequestIdentifier requestIdentifier;
    /**
     * Request payload; its type selects the success and failure branches, and it identifies the
     * pending request to remove.
     */
    final UserAuthenticationDto dto;
    final boolean retry;

    CreateProfileLoginCallback(DataService dataService, DataServiceGlobals.RequestIdentifier requestIdentifier, UserAuthenticationDto dto, boolean retry) {
        super();
        this.dataService = dataService;
        this.requestIdentifier = requestIdentifier;
        this.dto = dto;
        this.retry = retry;
    }

    protected void handleEmptyResponse(EmptyResponse result) {
        super.onServiceResult((Object)result);

        // Removed before any branch runs, so this happens for every type, including one that
        // matches no branch.
        this.dataService.removePendingRequest(this.requestIdentifier, this.dto);

        Logger.log("DataServices", "settingsDebug:    requestCreateProfileLogin() onServiceResult()");

        // Profile as cached before this response; the Google and Apple branches use it to decide
        // whether the account still has an anonymous email.
        UserProfile oldProfile = DataCachingManager.getInstance().getUserProfile();
        if ("google".equals(this.dto.getType())) {
            DataCachingManager.getInstance().setGoogleConnected(true);
            String connectedText = MyApplication.getInstance().getString(StyleResourceIds.google_connected_message);
            HashMap<String, Object> message = NotificationManager2.getInstance().getNotificationBuilder().buildInfoNotification(connectedText);
            NotificationManager2.getInstance().postNotification(Identifiers.NotificationIdentifier.Unspecified, message);
            // An anonymous email is replaced by the provider's address only when that address is
            // non-null and non-empty. The email settings state is set to false either way, and to
            // true when the email was not anonymous.
            if (oldProfile.isEmailAnonymous()) {
                String connectedEmail = GoogleLoginManager.getInstance().getEmail();
                if (connectedEmail != null && !connectedEmail.isEmpty()) {
                    RegisterProfileEmailRequestDto dto = new RegisterProfileEmailRequestDto(connectedEmail, BasicRegistrationInformation.getRegistrationContext());
                    this.dataService.requestRegisterProfileEmail(dto);
                }
                NavigationManager.getInstance().updateEmailSettingsState(false);
            } else {
                NavigationManager.getInstance().updateEmailSettingsState(true);
            }
        } else if ("facebook".equals(this.dto.getType())) {
            // Facebook marks the cached profile itself, when one exists, as well as the cache-wide
            // flag, and registers no email.
            if (DataCachingManager.getInstance().getUserProfile() != null) {
                DataCachingManager.getInstance().getUserProfile().setFb_connected(true);
            }
            DataCachingManager.getInstance().setFacebookConnected(true);
            String connectedText = MyApplication.getInstance().getString(StyleResourceIds.facebook_connected_message);
            HashMap<String, Object> message = NotificationManager2.getInstance().getNotificationBuilder().buildInfoNotification(connectedText);
            NotificationManager2.getInstance().postNotification(Identifiers.NotificationIdentifier.Notification_ChatMessage_Received, message);
        } else if ("apple".equals(this.dto.getType())) {
            DataCachingManager.getInstance().setAppleConnected(true);
            String connectedText = MyApplication.getInstance().getString(StyleResourceIds.apple_connected_message);
            HashMap<String, Object> message = NotificationManager2.getInstance().getNotificationBuilder().buildInfoNotification(connectedText);
            NotificationManager2.getInstance().postNotification(Identifiers.NotificationIdentifier.Unspecified, message);
            // Same rule as the Google branch, with the address read from AppleLoginManager
            // instead.
            if (oldProfile.isEmailAnonymous()) {
                String connectedEmail = AppleLoginManager.getInstance().getEmail();
                if (connectedEmail != null && !connectedEmail.isEmpty()) {
                    RegisterProfileEmailRequestDto dto = new RegisterProfileEmailRequestDto(connectedEmail, BasicRegistrationInformation.getRegistrationContext());
                    this.dataService.requestRegisterProfileEmail(dto);
                }
                NavigationManager.getInstance().updateEmailSettingsState(false);
            } else {
                NavigationManager.getInstance().updateEmailSettingsState(true);
            }
        }

        // Sent for every type, including an unrecognised one for which nothing above changed.
        this.dataService.notifyRequestFinished(this.requestIdentifier, "NOTIF_API_Update_Settings_Finished", (Object)result, null);
    }

    @Override
    protected void onError(Exception exception) {
        super.onError(exception);
        this.dataService.removePendingRequest(this.requestIdentifier, this.dto);

        Logger.log("DataServices", "settingsDebug:    requestCreateProfileLogin() - onError() exception: " + exception);

        // A retry happens only when enabled and the exception is not an HttpClientErrorException,
        // or is one in the server-error series. It repeats the call with the same dto 21 seconds
        // later.
        if (this.retry && (!(exception instanceof HttpClientErrorException) || ((HttpClientErrorException) exception).getStatusCode().series() == org.springframework.http.HttpStatus.Series.SERVER_ERROR)) {
            this.dataService.scheduler.schedule(() -> {
                this.dataService.requestCreateProfileLogin(dto, retry);
            }, 21, TimeUnit.SECONDS);
        } else {
            // Posted only when no retry was scheduled, and only for Facebook; Google and Apple
            // failures post nothing here.
            if ("facebook".equals(dto.getType())) {
                HashMap<String, Object> message;
                message = NotificationManager2.getInstance().getNotificationBuilder().buildConnectFailedNotification();
                NotificationManager2.getInstance().postNotification(Identifiers.NotificationIdentifier.Notification_ChatMessage_Received, message);
            }
        }

        // Reported on every error path, whether or not a retry is pending.
        this.dataService.notifyRequestFailed(this.requestIdentifier, exception);
    }

    @Override
    protected void onServiceResult(Object result) {
        this.handleEmptyResponse((EmptyResponse)result);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Start is only logged here; no started notification is sent.
        Logger.log("DataServices", "settingsDebug:    requestCreateProfileLogin() - onStart()");
    }
}
