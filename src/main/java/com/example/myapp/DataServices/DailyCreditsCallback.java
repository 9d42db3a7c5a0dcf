/*
 * Handles the outcome of a daily-credits request for DataService: onStart reports the start, a
 * successful result clears the pending entry and posts a finished notification carrying the
 * response, and an error clears the pending entry, may schedule a new request and then reports the
 * error.
 */
package com.example.myapp.DataServices;

import com.example.myapp.DataServices.DataAdapter.Responses.CreateDailyCreditResponse;
import com.example.myapp.networking.RequestCallback;

import java.util.concurrent.TimeUnit;

import org.springframework.web.client.HttpClientErrorException;

class DailyCreditsCallback extends RequestCallback {
  final DataService dataService;

  final DataServiceGlobals.RequestIdentifier identifier;
  final boolean retryOnFailure;

  DailyCreditsCallback(
      DataService dataService, DataServiceGlobals.RequestIdentifier identifier, boolean retry) {
    this.dataService = dataService;
    this.identifier = identifier;
    this.retryOnFailure = retry;
  }

  @Override
  protected void onStart() {
    super.onStart();
    dataService.handleRequestStart(identifier);
  }

  @Override
  protected void onServiceResult(Object data) {
    // The cast throws ClassCastException if the result is anything other than a
    // CreateDailyCreditResponse.
    handleDailyCreditsResponse((CreateDailyCreditResponse) data);
  }

  @Override
  protected void onError(Exception e) {
    super.onError(e);
    // The pending entry is cleared before any retry is scheduled and before the error is reported.
    dataService.clearPendingRequest(identifier, null);
    // Retry later unless the request was rejected with a client error.
    if (retryOnFailure
        && (!(e instanceof HttpClientErrorException)
            || (((HttpClientErrorException) e).getStatusCode().series() == org.springframework.http.HttpStatus.Series.SERVER_ERROR))) {
      // The retry calls requestDailyCredits again with the same flag after 21 seconds, so a later
      // failure can schedule yet another retry.
      dataService.scheduler.schedule(
          () -> dataService.requestDailyCredits(retryOnFailure),
          21L,
          TimeUnit.SECONDS);
    }
    dataService.handleRequestError(identifier, e);
  }

  protected void handleDailyCreditsResponse(CreateDailyCreditResponse response) {
    // Calling the base onServiceResult here keeps the base-class result handling that the override
    // above bypasses.
    super.onServiceResult(response);
    dataService.clearPendingRequest(identifier, null);
    // The response is passed as both payload arguments.
    dataService.postNotification(
        identifier,
        "NOTIF_API_Daily_Credits_Request_Finished",
        response,
        response);
  }
}
