/*
 * Handles the callbacks of a user registration request for normal, Google, Apple or Facebook
 * sign-up, chosen by the request identifier. A response without an api key stores the login
 * status, rotates credentials for the returned slug and sends the user to the e-mail verification
 * page. A response with a key sets the matching full-data login status and then logs in with that
 * key through DataService. A null response only completes the request. Errors can schedule
 * retryRegistration with the same DTO after 21 seconds.
 */
package com.example.myapp.DataServices;

import app.registration3.BasicRegistrationInformation;

import app.util.Logger;

import com.example.myapp.DataServices.DataAdapter.Responses.AuthenticationResponse;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.AppCurrentLoginStatus;
import com.example.myapp.DataServices.DataTransferObjects.RegistrationRequestDto;
import com.example.myapp.NavigationManager;
import com.example.myapp.constants.Identifiers;
import com.example.myapp.networking.RequestCallback;

import java.util.concurrent.TimeUnit;

import org.springframework.web.client.HttpClientErrorException;

class RegistrationRequest extends RequestCallback {
    /**
     * The DTO sent to the server; it is passed to completeRequest and reused unchanged for a
     * retry.
     */
    final RegistrationRequestDto registrationRequestDto;
    final DataService dataService;
    final DataServiceGlobals.RequestIdentifier requestIdentifier;
    final boolean retryOnFailure;

    RegistrationRequest(DataService dataService, DataServiceGlobals.RequestIdentifier requestIdentifier, RegistrationRequestDto registrationRequestDto, boolean retryOnFailure) {
        this.dataService = dataService;
        this.requestIdentifier = requestIdentifier;
        this.registrationRequestDto = registrationRequestDto;
        this.retryOnFailure = retryOnFailure;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.log("DataServices", "registrationDebug:    requestRegistration() - onStart()");
        this.dataService.onRequestStarted(this.requestIdentifier);
    }

    protected void onRegistrationResult(final AuthenticationResponse authenticationResponse) {
        super.onServiceResult(authenticationResponse);
        this.dataService.completeRequest(this.requestIdentifier, this.registrationRequestDto);
        Logger.log("DataServices", "registrationDebug:    requestRegistration() - onServiceResult()");
        if (authenticationResponse != null) {
            // without an api key the e-mail address has to be verified first
            if (authenticationResponse.getApiKey() == null || authenticationResponse.getApiKey().isEmpty()) {
                // storeLoginStatus saves the current login status as it stands; the full-data
                // statuses below are set only when a key arrives.
                SharedPreferencesManager.getInstance().storeLoginStatus(authenticationResponse.getSlug(), BasicRegistrationInformation.getInstance().getCurrentLoginStatus());
                BasicRegistrationInformation.getInstance().rotateCredentials(authenticationResponse.getSlug());
                NavigationManager.getInstance().goToPage(Identifiers.PageIdentifier.PAGE_REGISTRATION_EMAIL_VERIFICATION, null);
                // The splash screen is hidden after navigation, so the verification page is the
                // one that appears.
                NavigationManager.getInstance().hideSplashScreenView(true, true);
                Logger.log("DataServices", "registrationDebug:    requestRegistration() - onServiceResult() - goToPage PAGE_REGISTRATION_EMAIL_VERIFICATION");
                return;
            }
            // Any identifier other than the three social ones falls through to the normal
            // registration status.
            if (this.requestIdentifier.equals(DataServiceGlobals.RequestIdentifier.RegisterUserGoogle)) {
                BasicRegistrationInformation.getInstance().setCurrentLoginStatus(AppCurrentLoginStatus.App_Google_Registration_Full_Data, "DataServices - registerUserWithGoogle");
            } else if (this.requestIdentifier.equals(DataServiceGlobals.RequestIdentifier.RegisterUserApple)) {
                BasicRegistrationInformation.getInstance().setCurrentLoginStatus(AppCurrentLoginStatus.App_Apple_Registration_Full_Data, "DataServices - registerUserWithApple");
            } else if (this.requestIdentifier.equals(DataServiceGlobals.RequestIdentifier.RegisterUserFacebook)) {
                BasicRegistrationInformation.getInstance().setCurrentLoginStatus(AppCurrentLoginStatus.App_Facebook_Registration_Full_Data, "DataServices - registerUserWithFacebook");
            } else {
                BasicRegistrationInformation.getInstance().setCurrentLoginStatus(AppCurrentLoginStatus.App_Normal_Registration_Full_Data, "DataServices - registerUserNormal");
            }
            // The login status is already updated when loginWithApiKey runs; a null response never
            // reaches this call.
            this.dataService.loginWithApiKey(authenticationResponse.getApiKey(), this.requestIdentifier, true);
        }
    }

    @Override
    protected void onError(final Exception exc) {
        super.onError(exc);
        this.dataService.completeRequest(this.requestIdentifier, this.registrationRequestDto);
        // getMessage() can return null, which string concatenation logs as the text "null".
        Logger.log("DataServices", "registrationDebug:    requestRegistration() - onError() - ex = " + exc.getMessage());
        // A retry is scheduled only with retryOnFailure set and an error that is not an
        // HttpClientErrorException or has a 5xx status. The retry keeps the same identifier, so
        // the same sign-up path is repeated.
        if (this.retryOnFailure && (!(exc instanceof HttpClientErrorException) || ((HttpClientErrorException) exc).getStatusCode().series() == org.springframework.http.HttpStatus.Series.SERVER_ERROR)) {
            this.dataService.scheduler.schedule(new Runnable() {
                public void run() {
                    RegistrationRequest.this.dataService.retryRegistration(RegistrationRequest.this.registrationRequestDto, RegistrationRequest.this.requestIdentifier, RegistrationRequest.this.retryOnFailure);
                }
            }, 21, TimeUnit.SECONDS);
        }
        // The generic error handler runs whether or not a retry was scheduled.
        this.dataService.handleRequestError(this.requestIdentifier, exc);
    }

    @Override
    protected void onServiceResult(Object result) {
        onRegistrationResult((AuthenticationResponse) result);
    }
}
