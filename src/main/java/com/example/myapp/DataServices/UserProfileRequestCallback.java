/*
 * Handles the reply to a user-profile request made with an API key: it announces the start, then
 * on a result stores the profile as the current user, refreshes caches and the missing-bio count,
 * and completes the login or registration flow picked by the identifier. Each flow sets the login
 * status for its provider, hands the user to handleUserLogin, fires its finished notification, and
 * tracks registration analytics when a registration status is still saved for the slug. Both the
 * result and error paths first remove the pending request and collapse the anonymous input when
 * asked. On error it may schedule a retry 21 seconds later, and it always reports the error.
 */
package com.example.myapp.DataServices;

import app.registration3.BasicRegistrationInformation;
import app.util.Logger;

import android.os.Handler;
import android.os.Looper;

import com.example.myapp.AnonymousRegistrationManager;
import com.example.myapp.Analytics.AnalyticsService;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.AppCurrentLoginStatus;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.GenderIdentifier;
import com.example.myapp.DataServices.DataModel.UserProfile;
import com.example.myapp.MyApplication;
import com.example.myapp.networking.RequestCallback;

import java.util.concurrent.TimeUnit;

import org.springframework.web.client.HttpClientErrorException;

class UserProfileRequestCallback extends RequestCallback {
    /**
     * Picks the branch in handleUserProfile and is passed to removePendingRequest and to the
     * retry; when null, no branch runs.
     */
    final DataServiceGlobals.RequestIdentifier identifier;
    /**
     * When true, each branch calls setLoginMode: true in the login branches, false in the
     * registration branches; when false the login mode is left as it is.
     */
    final boolean updateLoginFlag;
    /**
     * When true, the anonymous registration input is collapsed after both results and errors.
     */
    final boolean collapseAnonymousInput;
    /**
     * Posted to the main looper after any result, including a null or ignored profile; on error it
     * is only handed to the retry and not run.
     */
    final Runnable onComplete;
    /**
     * Key for this request's started, finished and error notifications and for pending-request
     * removal, kept apart from identifier, which selects the flow.
     */
    final DataServiceGlobals.RequestIdentifier requestIdentifier;
    /**
     * Passed to handleUserLogin in every branch and reused for the retry request.
     */
    final String apiKey;
    /**
     * Owner of the shared state this callback reads and writes: analyticsState, the scheduler and
     * the pending requests.
     */
    final DataService dataService;

    UserProfileRequestCallback(DataService dataService, DataServiceGlobals.RequestIdentifier requestIdentifier, DataServiceGlobals.RequestIdentifier identifier, boolean updateLoginFlag, String apiKey, boolean collapseAnonymousInput, Runnable onComplete) {
        this.dataService = dataService;
        this.requestIdentifier = requestIdentifier;
        this.identifier = identifier;
        this.updateLoginFlag = updateLoginFlag;
        this.apiKey = apiKey;
        this.collapseAnonymousInput = collapseAnonymousInput;
        this.onComplete = onComplete;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.log("DataServices", "startDebug:" + "    requestUserProfileUsingApiKey() - onStart");
        // Listeners hear the start under requestIdentifier, the same key later used to finish or
        // fail the request.
        this.dataService.fireRequestStartedNotification(this.requestIdentifier);
    }

    @Override
    protected void onServiceResult(Object result) {
        // The result is cast to UserProfile; a null result passes the cast and reaches
        // handleUserProfile, which then skips to the cleanup steps.
        UserProfile user = (UserProfile) result;
        handleUserProfile(user);
    }

    protected void handleUserProfile(UserProfile user) {
        // The superclass hook runs first, and the pending request is removed before the null
        // check, so a null profile still clears it.
        super.onServiceResult(user);
        this.dataService.removePendingRequest(this.requestIdentifier, this.identifier);
        if (user != null) {
            Logger.log("DataServices", "startDebug:" + "    requestUserProfileUsingApiKey() - onServiceResult");
            // A profile is applied only when no user is cached yet or its slug matches the cached
            // user's; a profile for another slug is ignored, though the input collapse and
            // onComplete below still run.
            if (DataCachingManager.getInstance().getCurrentUser() == null || DataCachingManager.getInstance().isCurrentUserSlug(user.getSlug())) {
                // onBioUpdated gets the previous missing-entry count from analyticsState before
                // the new user is stored; the count is then recomputed from the cached user, so
                // the next update compares against this profile.
                AnalyticsService.getInstance().onBioUpdated(user, this.dataService.analyticsState);
                DataCachingManager.getInstance().setCurrentUser(user);
                this.dataService.analyticsState = AnalyticsService.getInstance().countMissingBioEntries(DataCachingManager.getInstance().getCurrentUser());
                this.dataService.refreshUserCaches();
                MyApplication.getInstance().pendingUserData = null;
                BasicRegistrationInformation.getInstance().loadRegistrationTimeFromProfile(user);
                // This update notification fires for every accepted profile, before the switch, so
                // it is sent even when identifier is null or has no branch.
                this.dataService.fireApiRequestFinishedNotification(this.requestIdentifier, "NOTIF_API_POST_OWN_USER_PROFILE_DETAILS_UPDATE_REQUEST_FINISHED", null, null);
                if (this.identifier != null) {
                    // The saved login status is read once before the switch because several
                    // branches remove it with removeLoginStatus; it decides whether registration
                    // analytics fire.
                    AppCurrentLoginStatus loginStatus = SharedPreferencesManager.getInstance().getLoginStatus(user.getSlug());
                    switch (this.identifier) {
                        // Registration branches share one pattern: login mode false,
                        // handleUserLogin with false, a finished notification, registration
                        // analytics when a matching status is saved, then the username is saved.
                        case UserRegistrationWithBasicSetup:
                            if (this.updateLoginFlag) {
                                this.dataService.setLoginMode(false);
                            }
                            Logger.log("DataServices", "startDebug:" + "    requestUserProfileUsingApiKey() - onServiceResult - identifier = LoginUser && registerUser");
                            // Basic-setup registration is recorded as a normal login, the same
                            // status the LoginUser branch sets.
                            BasicRegistrationInformation.getInstance().setCurrentLoginStatus(AppCurrentLoginStatus.App_Logged_In_Normally, "requestUserProfileUsingApiKey - LoginUser");
                            // The third argument is false in every registration branch and true in
                            // every login branch, matching the login mode set above when
                            // updateLoginFlag is true.
                            this.dataService.handleUserLogin(user, this.apiKey, false);
                            // Basic-setup registration and LoginUser finish with the same
                            // email-login notification, which carries the user.
                            this.dataService.fireApiRequestFinishedNotification(this.requestIdentifier, "NOTIF_API_LoginWithEMail_Request_Finsihed", user, null);
                            // Registration events fire only when the saved status is one of the
                            // two normal-registration states; the status is then removed, so a
                            // later result for the same slug tracks nothing unless a status is
                            // saved again.
                            if (loginStatus == AppCurrentLoginStatus.App_Normal_Registration_Empty_Data || loginStatus == AppCurrentLoginStatus.App_Normal_Registration_Full_Data) {
                                AnalyticsService.getInstance().trackEventWithParams("EVENT_ID_REGISTERED", null, user.getSlug(), false);
                                AnalyticsService.getInstance().trackEventWithParams("EVENT_ID_ONBOARDING_REGISTERED_NORMAL", null, user.getSlug(), false);
                                AnalyticsService.getInstance().trackEventById("EVENT_ID_REGISTRATION_VALIDATED");
                                // Gender is compared with the FEMALE ordinal; any other value is
                                // tracked as male.
                                if (user.getGender() == GenderIdentifier.FEMALE.ordinal()) {
                                    AnalyticsService.getInstance().trackEventById("EVENT_ID_REG_GENDER_FEMALE");
                                } else {
                                    AnalyticsService.getInstance().trackEventById("EVENT_ID_REG_GENDER_MALE");
                                }
                                SharedPreferencesManager.getInstance().removeLoginStatus(user.getSlug());
                            }
                            // Registration branches save the username; the login branches do not.
                            SharedPreferencesManager.getInstance().saveUsername(user.getUsername());
                            break;
                        // Login branches set login mode true, pass true to handleUserLogin and
                        // leave the saved username alone; otherwise each mirrors its registration
                        // branch.
                        case LoginUser:
                            if (this.updateLoginFlag) {
                                this.dataService.setLoginMode(true);
                            }
                            Logger.log("DataServices", "startDebug:" + "    requestUserProfileUsingApiKey() - onServiceResult - identifier = LoginUser");
                            BasicRegistrationInformation.getInstance().setCurrentLoginStatus(AppCurrentLoginStatus.App_Logged_In_Normally, "requestUserProfileUsingApiKey - LoginUser");
                            this.dataService.handleUserLogin(user, this.apiKey, true);
                            this.dataService.fireApiRequestFinishedNotification(this.requestIdentifier, "NOTIF_API_LoginWithEMail_Request_Finsihed", user, null);
                            // A login also tracks the registration events when a
                            // normal-registration status is still saved for this slug, and then
                            // removes that status.
                            if (loginStatus == AppCurrentLoginStatus.App_Normal_Registration_Empty_Data || loginStatus == AppCurrentLoginStatus.App_Normal_Registration_Full_Data) {
                                AnalyticsService.getInstance().trackEventWithParams("EVENT_ID_REGISTERED", null, user.getSlug(), false);
                                AnalyticsService.getInstance().trackEventWithParams("EVENT_ID_ONBOARDING_REGISTERED_NORMAL", null, user.getSlug(), false);
                                AnalyticsService.getInstance().trackEventById("EVENT_ID_REGISTRATION_VALIDATED");
                                if (user.getGender() == GenderIdentifier.FEMALE.ordinal()) {
                                    AnalyticsService.getInstance().trackEventById("EVENT_ID_REG_GENDER_FEMALE");
                                } else {
                                    AnalyticsService.getInstance().trackEventById("EVENT_ID_REG_GENDER_MALE");
                                }
                                SharedPreferencesManager.getInstance().removeLoginStatus(user.getSlug());
                                break;
                            }
                            break;
                        case RegisterUserFacebook:
                            if (this.updateLoginFlag) {
                                this.dataService.setLoginMode(false);
                            }
                            Logger.log("DataServices", "startDebug:" + "    requestUserProfileUsingApiKey() - onServiceResult - identifier = RegisterUserFacebook");
                            BasicRegistrationInformation.getInstance().setCurrentLoginStatus(AppCurrentLoginStatus.App_Logged_In_Facebook, "requestUserProfileUsingApiKey - RegisterUserFacebook");
                            // Facebook registration also posts a second finished notification
                            // under the fixed RegisterUserFacebook identifier to the main looper
                            // with a 100 ms delay, while the authentication-finished notification
                            // below fires at once.
                            new Handler(Looper.getMainLooper()).postDelayed(() -> UserProfileRequestCallback.this.dataService.fireApiRequestFinishedNotification(DataServiceGlobals.RequestIdentifier.RegisterUserFacebook, "NOTIF_Registration_With_Facebook_Basic_Setup_Finished", user, null), 100);
                            this.dataService.handleUserLogin(user, this.apiKey, false);
                            this.dataService.fireApiRequestFinishedNotification(this.requestIdentifier, "NOTIF_API_Facebook_Authentication_Finished", user, null);
                            // Only the two Facebook registration states trigger these events; a
                            // slug with a normal-registration status tracks nothing in this
                            // branch.
                            if (loginStatus == AppCurrentLoginStatus.App_Facebook_Registration_Empty_Data || loginStatus == AppCurrentLoginStatus.App_Facebook_Registration_Full_Data) {
                                AnalyticsService.getInstance().trackEventWithParams("EVENT_ID_REGISTERED_WITH_FB", null, user.getSlug(), false);
                                AnalyticsService.getInstance().trackEventWithParams("EVENT_ID_REGISTERED", null, user.getSlug(), false);
                                AnalyticsService.getInstance().trackEventById("EVENT_ID_ONBOARDING_REGISTERED_WITH_FACEBOOK");
                                AnalyticsService.getInstance().trackEventById("EVENT_ID_REGISTRATION_VALIDATED");
                                if (user.getGender() == GenderIdentifier.FEMALE.ordinal()) {
                                    AnalyticsService.getInstance().trackEventById("EVENT_ID_REG_GENDER_FEMALE");
                                } else {
                                    AnalyticsService.getInstance().trackEventById("EVENT_ID_REG_GENDER_MALE");
                                }
                                SharedPreferencesManager.getInstance().removeLoginStatus(user.getSlug());
                            }
                            SharedPreferencesManager.getInstance().saveUsername(user.getUsername());
                            break;
                        // Same steps as RegisterUserFacebook without the delayed basic-setup
                        // notification and the username save, and handleUserLogin gets true.
                        case LoginWithFacebook:
                            if (this.updateLoginFlag) {
                                this.dataService.setLoginMode(true);
                            }
                            Logger.log("DataServices", "startDebug:" + "    requestUserProfileUsingApiKey() - onServiceResult - identifier = LoginWithFacebook");
                            BasicRegistrationInformation.getInstance().setCurrentLoginStatus(AppCurrentLoginStatus.App_Logged_In_Facebook, "requestUserProfileUsingApiKey - LoginWithFacebook");
                            this.dataService.handleUserLogin(user, this.apiKey, true);
                            this.dataService.fireApiRequestFinishedNotification(this.requestIdentifier, "NOTIF_API_Facebook_Authentication_Finished", user, null);
                            if (loginStatus == AppCurrentLoginStatus.App_Facebook_Registration_Empty_Data || loginStatus == AppCurrentLoginStatus.App_Facebook_Registration_Full_Data) {
                                AnalyticsService.getInstance().trackEventWithParams("EVENT_ID_REGISTERED_WITH_FB", null, user.getSlug(), false);
                                AnalyticsService.getInstance().trackEventWithParams("EVENT_ID_REGISTERED", null, user.getSlug(), false);
                                AnalyticsService.getInstance().trackEventById("EVENT_ID_ONBOARDING_REGISTERED_WITH_FACEBOOK");
                                AnalyticsService.getInstance().trackEventById("EVENT_ID_REGISTRATION_VALIDATED");
                                if (user.getGender() == GenderIdentifier.FEMALE.ordinal()) {
                                    AnalyticsService.getInstance().trackEventById("EVENT_ID_REG_GENDER_FEMALE");
                                } else {
                                    AnalyticsService.getInstance().trackEventById("EVENT_ID_REG_GENDER_MALE");
                                }
                                SharedPreferencesManager.getInstance().removeLoginStatus(user.getSlug());
                                break;
                            }
                            break;
                        // Same shape as the Facebook registration branch, with the Instagram
                        // status, a delayed Instagram basic-setup notification, the Instagram
                        // registration states and Instagram events.
                        case RegisterUserInstagram:
                            if (this.updateLoginFlag) {
                                this.dataService.setLoginMode(false);
                            }
                            Logger.log("DataServices", "startDebug:" + "    requestUserProfileUsingApiKey() - onServiceResult - identifier = RegisterUserInstagram");
                            BasicRegistrationInformation.getInstance().setCurrentLoginStatus(AppCurrentLoginStatus.App_Logged_In_Instagram, "requestUserProfileUsingApiKey - RegisterUserInstagram");
                            new Handler(Looper.getMainLooper()).postDelayed(() -> UserProfileRequestCallback.this.dataService.fireApiRequestFinishedNotification(DataServiceGlobals.RequestIdentifier.RegisterUserInstagram, "NOTIF_Registration_With_Instagram_Basic_Setup_Finished", user, null), 100);
                            this.dataService.handleUserLogin(user, this.apiKey, false);
                            this.dataService.fireApiRequestFinishedNotification(this.requestIdentifier, "NOTIF_API_Instagram_Authentication_Finished", user, null);
                            if (loginStatus == AppCurrentLoginStatus.App_Instagram_Registration_Empty_Data || loginStatus == AppCurrentLoginStatus.App_Instagram_Registration_Full_Data) {
                                AnalyticsService.getInstance().trackEventWithParams("EVENT_ID_REGISTERED_WITH_INSTAGRAM", null, user.getSlug(), false);
                                AnalyticsService.getInstance().trackEventWithParams("EVENT_ID_REGISTERED", null, user.getSlug(), false);
                                AnalyticsService.getInstance().trackEventById("EVENT_ID_ONBOARDING_REGISTERED_WITH_INSTAGRAM");
                                AnalyticsService.getInstance().trackEventById("EVENT_ID_REGISTRATION_VALIDATED");
                                if (user.getGender() == GenderIdentifier.FEMALE.ordinal()) {
                                    AnalyticsService.getInstance().trackEventById("EVENT_ID_REG_GENDER_FEMALE");
                                } else {
                                    AnalyticsService.getInstance().trackEventById("EVENT_ID_REG_GENDER_MALE");
                                }
                                SharedPreferencesManager.getInstance().removeLoginStatus(user.getSlug());
                            }
                            SharedPreferencesManager.getInstance().saveUsername(user.getUsername());
                            break;
                        // Same steps as RegisterUserInstagram without the delayed notification and
                        // the username save, and handleUserLogin gets true.
                        case LoginWithInstagram:
                            if (this.updateLoginFlag) {
                                this.dataService.setLoginMode(true);
                            }
                            Logger.log("DataServices", "startDebug:" + "    requestUserProfileUsingApiKey() - onServiceResult - identifier = LoginWithInstagram");
                            BasicRegistrationInformation.getInstance().setCurrentLoginStatus(AppCurrentLoginStatus.App_Logged_In_Instagram, "requestUserProfileUsingApiKey - LoginWithInstagram");
                            this.dataService.handleUserLogin(user, this.apiKey, true);
                            this.dataService.fireApiRequestFinishedNotification(this.requestIdentifier, "NOTIF_API_Instagram_Authentication_Finished", user, null);
                            if (loginStatus == AppCurrentLoginStatus.App_Instagram_Registration_Empty_Data || loginStatus == AppCurrentLoginStatus.App_Instagram_Registration_Full_Data) {
                                AnalyticsService.getInstance().trackEventWithParams("EVENT_ID_REGISTERED_WITH_INSTAGRAM", null, user.getSlug(), false);
                                AnalyticsService.getInstance().trackEventWithParams("EVENT_ID_REGISTERED", null, user.getSlug(), false);
                                AnalyticsService.getInstance().trackEventById("EVENT_ID_ONBOARDING_REGISTERED_WITH_INSTAGRAM");
                                AnalyticsService.getInstance().trackEventById("EVENT_ID_REGISTRATION_VALIDATED");
                                if (user.getGender() == GenderIdentifier.FEMALE.ordinal()) {
                                    AnalyticsService.getInstance().trackEventById("EVENT_ID_REG_GENDER_FEMALE");
                                } else {
                                    AnalyticsService.getInstance().trackEventById("EVENT_ID_REG_GENDER_MALE");
                                }
                                SharedPreferencesManager.getInstance().removeLoginStatus(user.getSlug());
                                break;
                            }
                            break;
                        // Unlike Facebook and Instagram, Google registration posts no delayed
                        // basic-setup notification; only the authentication-finished notification
                        // is fired.
                        case RegisterUserGoogle:
                            if (this.updateLoginFlag) {
                                this.dataService.setLoginMode(false);
                            }
                            Logger.log("DataServices", "startDebug:" + "    Google Login/Register DataServices requestUserProfileUsingApiKey OK.");
                            BasicRegistrationInformation.getInstance().setCurrentLoginStatus(AppCurrentLoginStatus.App_Logged_In_Google, "requestUserProfileUsingApiKey - RegisterUserGoogle");
                            this.dataService.handleUserLogin(user, this.apiKey, false);
                            this.dataService.fireApiRequestFinishedNotification(this.requestIdentifier, "NOTIF_API_Google_Authentication_Finished", user, null);
                            if (loginStatus == AppCurrentLoginStatus.App_Google_Registration_Empty_Data || loginStatus == AppCurrentLoginStatus.App_Google_Registration_Full_Data) {
                                AnalyticsService.getInstance().trackEventWithParams("EVENT_ID_REGISTERED_WITH_GOOGLE", null, user.getSlug(), false);
                                AnalyticsService.getInstance().trackEventWithParams("EVENT_ID_REGISTERED", null, user.getSlug(), false);
                                AnalyticsService.getInstance().trackEventById("EVENT_ID_ONBOARDING_REGISTERED_WITH_GOOGLE");
                                AnalyticsService.getInstance().trackEventById("EVENT_ID_REGISTRATION_VALIDATED");
                                if (user.getGender() == GenderIdentifier.FEMALE.ordinal()) {
                                    AnalyticsService.getInstance().trackEventById("EVENT_ID_REG_GENDER_FEMALE");
                                } else {
                                    AnalyticsService.getInstance().trackEventById("EVENT_ID_REG_GENDER_MALE");
                                }
                                SharedPreferencesManager.getInstance().removeLoginStatus(user.getSlug());
                            }
                            SharedPreferencesManager.getInstance().saveUsername(user.getUsername());
                            break;
                        // Same steps as RegisterUserGoogle without the username save, and
                        // handleUserLogin gets true.
                        case LoginWithGoogle:
                            if (this.updateLoginFlag) {
                                this.dataService.setLoginMode(true);
                            }
                            Logger.log("DataServices", "startDebug:" + "    Google Login DataServices requestUserProfileUsingApiKey OK.");
                            BasicRegistrationInformation.getInstance().setCurrentLoginStatus(AppCurrentLoginStatus.App_Logged_In_Google, "requestUserProfileUsingApiKey - LoginWithGoogle");
                            this.dataService.handleUserLogin(user, this.apiKey, true);
                            this.dataService.fireApiRequestFinishedNotification(this.requestIdentifier, "NOTIF_API_Google_Authentication_Finished", user, null);
                            if (loginStatus == AppCurrentLoginStatus.App_Google_Registration_Empty_Data || loginStatus == AppCurrentLoginStatus.App_Google_Registration_Full_Data) {
                                AnalyticsService.getInstance().trackEventWithParams("EVENT_ID_REGISTERED_WITH_GOOGLE", null, user.getSlug(), false);
                                AnalyticsService.getInstance().trackEventWithParams("EVENT_ID_REGISTERED", null, user.getSlug(), false);
                                AnalyticsService.getInstance().trackEventById("EVENT_ID_ONBOARDING_REGISTERED_WITH_GOOGLE");
                                AnalyticsService.getInstance().trackEventById("EVENT_ID_REGISTRATION_VALIDATED");
                                if (user.getGender() == GenderIdentifier.FEMALE.ordinal()) {
                                    AnalyticsService.getInstance().trackEventById("EVENT_ID_REG_GENDER_FEMALE");
                                } else {
                                    AnalyticsService.getInstance().trackEventById("EVENT_ID_REG_GENDER_MALE");
                                }
                                SharedPreferencesManager.getInstance().removeLoginStatus(user.getSlug());
                                break;
                            }
                            break;
                        // Apple registration follows the Google pattern with the Apple status, the
                        // Apple registration states and Apple events.
                        case RegisterUserApple:
                            if (this.updateLoginFlag) {
                                this.dataService.setLoginMode(false);
                            }
                            Logger.log("DataServices", "startDebug:" + "    Apple Login/Register DataServices requestUserProfileUsingApiKey OK.");
                            BasicRegistrationInformation.getInstance().setCurrentLoginStatus(AppCurrentLoginStatus.App_Logged_In_Apple, "requestUserProfileUsingApiKey - RegisterUserApple");
                            this.dataService.handleUserLogin(user, this.apiKey, false);
                            this.dataService.fireApiRequestFinishedNotification(this.requestIdentifier, "NOTIF_API_Apple_Authentication_Finished", user, null);
                            if (loginStatus == AppCurrentLoginStatus.App_Apple_Registration_Empty_Data || loginStatus == AppCurrentLoginStatus.App_Apple_Registration_Full_Data) {
                                AnalyticsService.getInstance().trackEventWithParams("EVENT_ID_REGISTERED_WITH_APPLE", null, user.getSlug(), false);
                                AnalyticsService.getInstance().trackEventWithParams("EVENT_ID_REGISTERED", null, user.getSlug(), false);
                                AnalyticsService.getInstance().trackEventById("EVENT_ID_ONBOARDING_REGISTERED_WITH_APPLE");
                                AnalyticsService.getInstance().trackEventById("EVENT_ID_REGISTRATION_VALIDATED");
                                if (user.getGender() == GenderIdentifier.FEMALE.ordinal()) {
                                    AnalyticsService.getInstance().trackEventById("EVENT_ID_REG_GENDER_FEMALE");
                                } else {
                                    AnalyticsService.getInstance().trackEventById("EVENT_ID_REG_GENDER_MALE");
                                }
                                SharedPreferencesManager.getInstance().removeLoginStatus(user.getSlug());
                            }
                            SharedPreferencesManager.getInstance().saveUsername(user.getUsername());
                            break;
                        // Same steps as RegisterUserApple without the username save, and
                        // handleUserLogin gets true.
                        case LoginWithApple:
                            if (this.updateLoginFlag) {
                                this.dataService.setLoginMode(true);
                            }
                            Logger.log("DataServices", "startDebug:" + "    Apple Login DataServices requestUserProfileUsingApiKey OK.");
                            BasicRegistrationInformation.getInstance().setCurrentLoginStatus(AppCurrentLoginStatus.App_Logged_In_Apple, "requestUserProfileUsingApiKey - LoginWithApple");
                            this.dataService.handleUserLogin(user, this.apiKey, true);
                            this.dataService.fireApiRequestFinishedNotification(this.requestIdentifier, "NOTIF_API_Apple_Authentication_Finished", user, null);
                            if (loginStatus == AppCurrentLoginStatus.App_Apple_Registration_Empty_Data || loginStatus == AppCurrentLoginStatus.App_Apple_Registration_Full_Data) {
                                AnalyticsService.getInstance().trackEventWithParams("EVENT_ID_REGISTERED_WITH_APPLE", null, user.getSlug(), false);
                                AnalyticsService.getInstance().trackEventWithParams("EVENT_ID_REGISTERED", null, user.getSlug(), false);
                                AnalyticsService.getInstance().trackEventById("EVENT_ID_ONBOARDING_REGISTERED_WITH_APPLE");
                                AnalyticsService.getInstance().trackEventById("EVENT_ID_REGISTRATION_VALIDATED");
                                if (user.getGender() == GenderIdentifier.FEMALE.ordinal()) {
                                    AnalyticsService.getInstance().trackEventById("EVENT_ID_REG_GENDER_FEMALE");
                                } else {
                                    AnalyticsService.getInstance().trackEventById("EVENT_ID_REG_GENDER_MALE");
                                }
                                SharedPreferencesManager.getInstance().removeLoginStatus(user.getSlug());
                                break;
                            }
                            break;
                        // Any other identifier only logs; the profile is already stored and the
                        // update notification has already fired.
                        default:
                            Logger.log("DataServices", "startDebug:" + "    requestUserProfileUsingApiKey() - onServiceResult - identifier = unknown");
                            break;
                    }
                }
            }
        }
        // Runs after every result, whether accepted, ignored or null, so the input collapses even
        // when no profile was applied.
        if (this.collapseAnonymousInput) {
            AnonymousRegistrationManager.getInstance().collapseInputLayout();
        }
        if (this.onComplete != null) {
            // onComplete is posted to the main looper's queue rather than run inline, so it always
            // executes on the main thread.
            new Handler(Looper.getMainLooper()).post(this.onComplete);
        }
    }

    @Override
    protected void onError(Exception exception) {
        super.onError(exception);
        // As on the result path, the pending request is removed first, so a failed request is no
        // longer listed as pending whether or not a retry follows.
        this.dataService.removePendingRequest(this.requestIdentifier, this.identifier);
        Logger.log("DataServices", "sharedPrefsDebug:" + "    requestUserProfileUsingApiKey() - onError - Exception = " + exception);
        // Without a cached user, retry later unless the server rejected the request with a client error
        if (DataCachingManager.getInstance().getCurrentUser() == null && (!(exception instanceof HttpClientErrorException) || ((HttpClientErrorException) exception).getStatusCode().series() == org.springframework.http.HttpStatus.Series.SERVER_ERROR)) {
            // Example: an I/O exception with no cached user schedules retryUserProfileRequest 21
            // seconds later with the same apiKey, identifier, updateLoginFlag and onComplete, and
            // false as the last argument; a 404 HttpClientErrorException is in the CLIENT_ERROR
            // series and schedules nothing; with a cached user, no error retries.
            this.dataService.scheduler.schedule(() -> UserProfileRequestCallback.this.dataService.retryUserProfileRequest(UserProfileRequestCallback.this.apiKey, UserProfileRequestCallback.this.identifier, UserProfileRequestCallback.this.updateLoginFlag, UserProfileRequestCallback.this.onComplete, false), 21, TimeUnit.SECONDS);
        }
        // The input collapses whether or not a retry was scheduled.
        if (this.collapseAnonymousInput) {
            AnonymousRegistrationManager.getInstance().collapseInputLayout();
        }
        // The error is reported after any retry is scheduled, so every failure reaches listeners
        // even when a retry follows.
        this.dataService.fireApiRequestError(this.requestIdentifier, exception);
    }
}
