/*
 * Handles the outcome of a settings update request for DataService. On error it clears the pending
 * entry for this DTO, may resend the same DTO after 21 seconds and reports the error. On success,
 * if a current user is cached, it copies the age range, intention and search gender into that
 * user's settings. It empties the radar and match-game lists when the age range or search gender
 * changed, then refreshes the service settings, analytics state and profile notification. The
 * update-finished notification is posted in every success case.
 */
package com.example.myapp.DataServices;

import app.util.Logger;

import com.example.myapp.Analytics.AnalyticsService;
import com.example.myapp.DataServices.DataAdapter.Responses.SettingsResponse;
import com.example.myapp.DataServices.DataTransferObjects.SettingsUpdateRequestDto;
import com.example.myapp.networking.RequestCallback;

import java.util.concurrent.TimeUnit;

import org.springframework.web.client.HttpClientErrorException;

import app.registration3.BasicRegistrationInformation;

class SettingsUpdateCallback extends RequestCallback {
  final DataService dataService;

  final DataServiceGlobals.RequestIdentifier identifier;
  final SettingsUpdateRequestDto requestDto;
  final boolean retryOnFailure;

  SettingsUpdateCallback(
      DataService dataService,
      DataServiceGlobals.RequestIdentifier identifier,
      SettingsUpdateRequestDto requestDto,
      boolean retry) {
    this.dataService = dataService;
    this.identifier = identifier;
    this.requestDto = requestDto;
    this.retryOnFailure = retry;
  }

  @Override
  protected void onStart() {
    super.onStart();
    Logger.debug("DataServices", "settingsDebug:    requestUpdateSettings() - onStart()");
    dataService.handleRequestStart(identifier);
  }

  @Override
  protected void onServiceResult(Object data) {
    // The cast throws ClassCastException if the result is anything other than a SettingsResponse.
    handleSettingsResponse((SettingsResponse) data);
  }

  @Override
  protected void onError(Exception e) {
    super.onError(e);
    // Unlike the credits callback, this passes the request DTO along with the identifier.
    dataService.clearPendingRequest(identifier, requestDto);
    Logger.debug("DataServices", "settingsDebug:    requestUpdateSettings() - onError() Exception: "+e);
    // Retry later unless the request was rejected with a client error.
    if (retryOnFailure
        && (!(e instanceof HttpClientErrorException)
            || (((HttpClientErrorException) e).getStatusCode().series() == org.springframework.http.HttpStatus.Series.SERVER_ERROR))) {
      // The same DTO instance is resent with the same retry flag, so a repeated failure can
      // schedule another retry.
      dataService.scheduler.schedule(
          () -> dataService.requestUpdateSettings(requestDto, retryOnFailure),
          21L,
          TimeUnit.SECONDS);
    }
    dataService.handleRequestError(identifier, e);
  }

  protected void handleSettingsResponse(SettingsResponse response) {
    // Calling the base onServiceResult here keeps the base-class result handling that the override
    // bypasses.
    super.onServiceResult(response);
    dataService.clearPendingRequest(identifier, requestDto);
    Logger.debug("DataServices", "settingsDebug:    requestUpdateSettings() - onServiceResult(isAuto_unlock_images = "+response.redeemCreditsAutomatically()+")");
    // With no cached user, the whole sync and the profile notification are skipped, but the
    // settings-finished notification below still posts.
    if (DataCachingManager.getInstance().getCurrentUser() != null) {
      Logger.debug("DataServices", "settingsDebug:    requestUpdateSettings() - onServiceResult() requesting Profile Details");
      boolean settingsChanged = false;
      if (DataCachingManager.getInstance().getCurrentUser().getSettings() != null) {
        // For example, cached ages 18–30 against response ages 18–35 give true. Search gender is
        // compared only when an earlier settingsResponse exists, and that field is read before
        // updateSettingsFromResponse runs below.
        settingsChanged =
            DataCachingManager.getInstance().getCurrentUser().getSettings().getAge_from()
                != response.getSearch_age_from()
                || DataCachingManager.getInstance().getCurrentUser().getSettings().getAge_to()
                    != response.getSearch_age_to()
                || (dataService.settingsResponse != null
                    && response.getSearch_gender() != dataService.settingsResponse.getSearch_gender());
        if (settingsChanged) {
          DataCachingManager.getInstance().clearRadarList(true);
          DataCachingManager.getInstance().clearMatchGameList(true);
        }

        // The age range is copied whether or not it changed.
        DataCachingManager.getInstance()
            .getCurrentUser()
            .getSettings()
            .setAge_from(response.getSearch_age_from());
        DataCachingManager.getInstance()
            .getCurrentUser()
            .getSettings()
            .setAge_to(response.getSearch_age_to());
        // Intention and search gender are stored as enum ordinals, and a null value in the
        // response leaves the cached value as it was.
        if (response.getSearch_intention() != null) {
          DataCachingManager.getInstance()
              .getCurrentUser()
              .getSettings()
              .setIntention(response.getSearch_intention().ordinal());
        }
        if (response.getSearch_gender() != null) {
          DataCachingManager.getInstance()
              .getCurrentUser()
              .getSettings()
              .setSearchGender(response.getSearch_gender().ordinal());
        }
      }

      dataService.updateSettingsFromResponse(response);
      // A emailDailyOptIn of -1 skips the check, and 1 counts as onboarding. This branch only logs.
      if (BasicRegistrationInformation.getInstance().emailDailyOptIn != -1) {
        boolean isOnboarding = BasicRegistrationInformation.getInstance().emailDailyOptIn == 1;
        if (response.isNotification_email_daily() && isOnboarding) {
          Logger.debug(
              "DataServices",
              "settingsDebug:    updated profile settings (daily emails) for the first time");
        }
      }

      // onBioUpdated receives the analytics state from the previous update, and only then is it
      // replaced by the freshly counted missing entries, ready for the next update.
      AnalyticsService.getInstance()
          .onBioUpdated(DataCachingManager.getInstance().getCurrentUser(), dataService.analyticsState);
      dataService.analyticsState =
          AnalyticsService.getInstance()
              .countMissingBioEntries(DataCachingManager.getInstance().getCurrentUser());

      dataService.postNotification(
          identifier,
          "NOTIF_API_POST_OWN_USER_PROFILE_DETAILS_UPDATE_REQUEST_FINISHED",
          null,
          null);
    }

    // The response is the only payload here, and the second payload argument is null.
    dataService.postNotification(
        identifier,
        "NOTIF_API_Update_Settings_Finished",
        response,
        null);
  }
}
