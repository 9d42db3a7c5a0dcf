/*
 * Handles the callbacks of the request that loads the current user's settings. A result may first
 * apply a pending daily-e-mail opt-in once. Then, with a cached user, it applies the registration
 * opt-in, stores the settings through DataService and copies the search filters into the cached
 * user's settings. It also refreshes the missing-bio count and broadcasts two finished
 * notifications. onStart does not call onRequestStarted, unlike the other request callbacks.
 * Errors can schedule retrySettingsRequest after 21 seconds.
 */
package com.example.myapp.DataServices;

import app.registration3.BasicRegistrationInformation;

import settings.SettingsFlags;

import app.util.AppUtils;
import app.util.Logger;

import com.example.myapp.Analytics.AnalyticsService;
import com.example.myapp.DataServices.DataAdapter.Responses.SettingsResponse;
import com.example.myapp.DataServices.DataTransferObjects.SettingsUpdateRequestDto;
import com.example.myapp.networking.RequestCallback;

import java.util.concurrent.TimeUnit;

import org.springframework.web.client.HttpClientErrorException;

class SettingsRequest extends RequestCallback {
    final DataService dataService;
    final DataServiceGlobals.RequestIdentifier requestIdentifier;
    final boolean retryOnFailure;

    SettingsRequest(DataService dataService, DataServiceGlobals.RequestIdentifier requestIdentifier, boolean retryOnFailure) {
        this.dataService = dataService;
        this.requestIdentifier = requestIdentifier;
        this.retryOnFailure = retryOnFailure;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.log("DataServices", "settingsDebug:    requestSettingsForCurrentUser() - onStart()");
    }

    protected void onSettingsResult(final SettingsResponse settingsResponse) {
        super.onServiceResult(settingsResponse);
        this.dataService.completeRequest(this.requestIdentifier, null);
        // a pending opt-in turns the daily notification e-mail on once
        if (!(settingsResponse == null || settingsResponse.isNotification_email_daily() || !SettingsFlags.pendingDailyEmailOptIn)) {
            SettingsFlags.pendingDailyEmailOptIn = false;
            SettingsUpdateRequestDto userSettingsRequest = AppUtils.toSettingsUpdateRequest(settingsResponse);
            userSettingsRequest.setNotificationEmailDaily(true);
            // The response is also changed locally, so the opt-in comparison below sees daily
            // e-mail as on.
            settingsResponse.setNotification_email_daily(true);
            this.dataService.updateSettings(userSettingsRequest, true);
        }
        // This negation continues only when there is a cached user and a non-null response.
        if (!(DataCachingManager.getInstance().getCurrentUser() == null || settingsResponse == null)) {
            Logger.log("DataServices", "settingsDebug:    requestSettingsForCurrentUser() - onServiceResult() - SettingsResponse.isAuto_unlock_images() = " + settingsResponse.redeemCreditsAutomatically());
            // A emailDailyOptIn of 0 or more overrides daily e-mail. For example, 1 turns it on and 0 or
            // 2 turns it off. A negative value keeps the server value.
            if (BasicRegistrationInformation.getInstance().emailDailyOptIn >= 0) {
                boolean emailDaily = BasicRegistrationInformation.getInstance().emailDailyOptIn == 1;
                // A save is sent only when the wanted value differs from the response, and the
                // response is updated first so applySettingsResponse stores the new value.
                if (emailDaily != settingsResponse.isNotification_email_daily()) {
                    settingsResponse.setNotification_email_daily(emailDaily);
                    SettingsUpdateRequestDto settingsUpdateRequest = AppUtils.toSettingsUpdateRequest(settingsResponse);
                    settingsUpdateRequest.setNotificationEmailDaily(emailDaily);
                    this.dataService.saveSettings(settingsUpdateRequest);
                }
            }
            this.dataService.applySettingsResponse(settingsResponse);
            // With no settings object on the cached user, the search filters are not copied, but
            // the remaining steps still run.
            if (DataCachingManager.getInstance().getCurrentUser().getSettings() != null) {
                if (settingsResponse.getSearch_intention() != null) {
                    // Search intention and gender are stored as enum ordinals, so reordering those
                    // enums changes the stored numbers.
                    DataCachingManager.getInstance().getCurrentUser().getSettings().setIntention(settingsResponse.getSearch_intention().ordinal());
                }
                if (settingsResponse.getSearch_gender() != null) {
                    DataCachingManager.getInstance().getCurrentUser().getSettings().setSearchGender(settingsResponse.getSearch_gender().ordinal());
                }
                DataCachingManager.getInstance().getCurrentUser().getSettings().setAge_from(settingsResponse.getSearch_age_from());
                DataCachingManager.getInstance().getCurrentUser().getSettings().setAge_to(settingsResponse.getSearch_age_to());
            }
            this.dataService.getCachedSettings().setNotification_email_daily(settingsResponse.isNotification_email_daily());
            // analyticsState receives the count of missing bio entries for the cached user after
            // the settings are applied.
            this.dataService.analyticsState = AnalyticsService.getInstance().countMissingBioEntries(DataCachingManager.getInstance().getCurrentUser());
            // Two notifications are sent: first the profile-update one without a payload, then the
            // settings one carrying the response.
            this.dataService.notifyRequestFinished(this.requestIdentifier, "NOTIF_API_POST_OWN_USER_PROFILE_DETAILS_UPDATE_REQUEST_FINISHED", null, null);
            this.dataService.notifyRequestFinished(this.requestIdentifier, "NOTIF_API_Settings_Finished", settingsResponse, null);
        }
    }

    @Override
    protected void onError(final Exception exc) {
        super.onError(exc);
        this.dataService.completeRequest(this.requestIdentifier, null);
        Logger.log("DataServices", "settingsDebug:    requestSettingsForCurrentUser() - onError() exception: " + exc);
        // A retry is scheduled only with retryOnFailure set and an error that is not an
        // HttpClientErrorException or has a 5xx status; each retry keeps the flag, so it can
        // repeat every 21 seconds.
        if (this.retryOnFailure && (!(exc instanceof HttpClientErrorException) || ((HttpClientErrorException) exc).getStatusCode().series() == org.springframework.http.HttpStatus.Series.SERVER_ERROR)) {
            this.dataService.scheduler.schedule(new Runnable() {
                public void run() {
                    SettingsRequest.this.dataService.retrySettingsRequest(SettingsRequest.this.retryOnFailure);
                }
            }, 21, TimeUnit.SECONDS);
        }
        this.dataService.handleRequestError(this.requestIdentifier, exc);
    }

    @Override
    protected void onServiceResult(Object result) {
        onSettingsResult((SettingsResponse) result);
    }
}
