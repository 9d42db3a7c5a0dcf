/*
 * Handles the reply to a request listing the external logins linked to the user profile. Each
 * returned entry of type google, facebook or apple sets the matching connected flag in
 * DataCachingManager, so this class only ever turns those flags on and never clears them. Success
 * and error both remove the pending entry, keyed by a new UserAuthenticationDto built from the
 * stored type, and errors may reschedule the same request.
 */
package com.example.myapp.DataServices;

import app.util.Logger;

import com.example.myapp.DataServices.DataAdapter.Responses.ProfileLoginListResponse;
import com.example.myapp.DataServices.DataTransferObjects.UserAuthenticationDto;
import com.example.myapp.networking.RequestCallback;

import java.util.concurrent.TimeUnit;

import org.springframework.web.client.HttpClientErrorException;

class GetProfileLoginCallback extends RequestCallback
{
    final DataService dataService;
    final DataServiceGlobals.RequestIdentifier requestIdentifier;
    final boolean retry;
    /**
     * Login type the request was made for; it rebuilds the dto used as the pending-request key and
     * is passed again on retry.
     */
    final String type;

    GetProfileLoginCallback(DataService dataService, DataServiceGlobals.RequestIdentifier requestIdentifier, boolean retry, String type) {
        super();
        this.dataService = dataService;
        this.requestIdentifier = requestIdentifier;
        this.retry = retry;
        this.type = type;
    }

    protected void handleProfileLoginList(ProfileLoginListResponse[] profileLoginListResponses) {
        super.onServiceResult(profileLoginListResponses);

        // Removal is keyed by a freshly built dto that carries only the type.
        this.dataService.removePendingRequest(this.requestIdentifier, new UserAuthenticationDto(this.type));

        // A null or empty array does nothing beyond removing the pending entry; this handler sends
        // no finished notification in any case.
        if (profileLoginListResponses != null && profileLoginListResponses.length > 0) {

            Logger.log("DataServices", "settingsDebug:    requestGetProfileLogin() onServiceResult()");

            for (int i = 0; i < profileLoginListResponses.length; i++) {
                // Null entries and unknown types are skipped, and a repeated type just sets the
                // same flag again.
                if (profileLoginListResponses[i] != null) {
                    if ("google".equals(profileLoginListResponses[i].getType())) {
                        DataCachingManager.getInstance().setGoogleConnected(true);
                    } else if ("facebook".equals(profileLoginListResponses[i].getType())) {
                        // The cached profile is flagged only when one exists; the cache-wide
                        // Facebook flag is set regardless.
                        if (DataCachingManager.getInstance().getUserProfile() != null) {
                            DataCachingManager.getInstance().getUserProfile().setFb_connected(true);
                        }
                        DataCachingManager.getInstance().setFacebookConnected(true);
                    } else if ("apple".equals(profileLoginListResponses[i].getType())) {
                        DataCachingManager.getInstance().setAppleConnected(true);
                    }
                }
            }
        }
    }

    @Override
    protected void onError(Exception exception) {
        super.onError(exception);
        this.dataService.removePendingRequest(this.requestIdentifier, new UserAuthenticationDto(this.type));

        Logger.log("DataServices", "settingsDebug:    requestGetProfileLogin() - onError() exception: " + exception);

        // A retry happens only when enabled and the exception is not an HttpClientErrorException,
        // or is one in the server-error series. It repeats the call for the same type 21 seconds
        // later.
        if (this.retry && (!(exception instanceof HttpClientErrorException) || ((HttpClientErrorException) exception).getStatusCode().series() == org.springframework.http.HttpStatus.Series.SERVER_ERROR)) {
            this.dataService.scheduler.schedule(() -> {
                this.dataService.requestGetProfileLogin(type, retry);
            }, 21, TimeUnit.SECONDS);
        }

        // Reported even when a retry has just been scheduled.
        this.dataService.notifyRequestFailed(this.requestIdentifier, exception);
    }

    @Override
    protected void onServiceResult(Object result) {
        this.handleProfileLoginList((ProfileLoginListResponse[])result);
    }

    @Override
    protected void onStart() {
        super.onStart();

        Logger.log("DataServices", "settingsDebug:    requestGetProfileLogin() - onStart()");
    }
}
