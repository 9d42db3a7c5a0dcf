/*
 * Sends a registration DTO to the app config service. On a 200 with a body, it logs onboarding
 * analytics chosen by the request identifier and the outcome, then returns the
 * AuthenticationResponse. The identifier decides which sign-up path's events are logged and
 * whether a profile image is downloaded from Google or Facebook login data. A 412 can also drive
 * the UI: depending on the error text, it opens the login page or fires a username-conflict
 * validation notification before the 412 exception is thrown. An unreadable body makes the method
 * return null.
 */
package com.example.myapp.DataServices.DataAdapter.Requests;

import app.google.login.GoogleLoginManager;
import app.notifications.NotificationManager2;
import app.registration3.BasicRegistrationInformation;
import app.util.ImageHelper;
import app.util.Logger;

import com.example.myapp.Analytics.AnalyticsService;
import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.DataAdapter.Responses.AuthenticationResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.ValidateResponse;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.GenderIdentifier;
import com.example.myapp.DataServices.DataServiceGlobals.RequestIdentifier;
import com.example.myapp.DataServices.DataTransferObjects.RegistrationRequestDto;
import com.example.myapp.DataServices.DataTransferObjects.ValidateRegistrationRequestDto;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataService;
import com.example.myapp.NavigationManager;
import com.example.myapp.constants.Identifiers.NotificationIdentifier;
import com.example.myapp.constants.Identifiers.PageIdentifier;
import com.example.myapp.networking.AsyncRequest;
import com.example.myapp.networking.RequestCallback;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Locale;

import net.dorredex.lib.ApiClient;

import org.springframework.http.HttpStatus;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.web.client.HttpClientErrorException;

public class RegistrationPostAsyncRequest extends AsyncRequest {
    private static final String TAG = "RegistrationPostAsyncRequest";

    /**
     * Compared with equals against RequestIdentifier constants, so a null identifier matches no
     * branch below and only the generic events apply.
     */
    private final RequestIdentifier _identifier;
    private final RegistrationRequestDto _requestDto;

    public RegistrationPostAsyncRequest(RequestIdentifier identifier, RegistrationRequestDto requestDto, RequestCallback requestCallback) {
        super(requestCallback);

        _requestDto = requestDto;
        _identifier = identifier;
    }

    // returns AuthenticationResponse object
    @Override
    protected AuthenticationResponse executeRequest() throws Exception {
        // Still null when the method ends by the final return, because success returns early and
        // only the inner catch leads there.
        AuthenticationResponse ret = null;

        try {
            // Only HttpMessageNotReadableException is caught by this inner block. Every other
            // exception, including those thrown below, goes to the outer catch and is rethrown.
            try {
                ApiClient.Response result = AppConfigService.getInstance().register(_requestDto,AuthenticationResponse.class);

                // Both checks are needed. A 200 without a body skips all tracking and is handled
                // as an error.
                if (result.statusCode == 200 && result.body != null) {
                    ret = (AuthenticationResponse) result.body;

                    Logger.debug(TAG, "Finished executeRequest with result => " + ret.getSlug());


                    // Onboarding Tracking -> Registered
                    // ------------------------------------------------
                    boolean mailVerified = false;
                    // Only an email ending in the guest-account domain sets mailVerified. A null
                    // email leaves it false, because the null check short-circuits before
                    // endsWith.
                    if (_requestDto.getEmail() != null && _requestDto.getEmail().endsWith("@guest-account.example")) {
                        mailVerified = true;
                    }
                    boolean isRegistered = false;
                    // A non-empty API key in the reply is what counts as registered. A null or
                    // empty key leaves isRegistered false and suppresses every provider and gender
                    // event below.
                    if (ret.getApiKey() != null && !ret.getApiKey().isEmpty() ) {
                        isRegistered = true;
                    }

                    // Track unvalidated registration
                    if (mailVerified || !isRegistered ) {
                        // Fires for a guest-domain email even when an API key came back, so a
                        // guest registration can log both this event and the registered events
                        // below.
                        AnalyticsService.getInstance().logUserEvent("EVENT_ID_REGISTERED_UNVALIDATED", null, ret.getSlug(), false);
                    }

                    // Onboarding Tracking - Registered Tuning
                    if (RequestIdentifier.UserRegistrationWithBasicSetup.equals(_identifier) || mailVerified) {
                        // Normal Registration --> Email

                        // Status - Registration Finished and Validated
                        if (isRegistered) {
                            // This branch wins over the social ones whenever mailVerified is true.
                            // A guest-domain email sent with the Google identifier therefore logs
                            // this event, with no Google events and no image download.
                            AnalyticsService.getInstance().logUserEvent("EVENT_ID_ONBOARDING_REGISTERED_NORMAL", null, ret.getSlug(), false);
                        }

                    } // Social Logins..
                    else if (RequestIdentifier.RegisterUserGoogle.equals(_identifier)) {
                        // The Google path passes true to downloadProfileImage, and the picture URL
                        // comes from GoogleLoginManager rather than from the reply.
                        if (isRegistered) {
                            // Registrated and Validated
                            AnalyticsService.getInstance().logUserEvent("EVENT_ID_REGISTERED_WITH_GOOGLE", null, ret.getSlug(), false);
                            AnalyticsService.getInstance().logUserEvent("EVENT_ID_ONBOARDING_REGISTERED_WITH_GOOGLE", null, ret.getSlug(), false);

                            // Download profile image
                            ImageHelper.getInstance().downloadProfileImage(GoogleLoginManager.getInstance().getPictureUrl(), true);
                        }
                    } else if (RequestIdentifier.RegisterUserApple.equals(_identifier)) {
                        // Apple registration logs its two events but downloads no profile image.
                        if (isRegistered) {
                            // Registrated and Validated
                            AnalyticsService.getInstance().logUserEvent("EVENT_ID_REGISTERED_WITH_APPLE", null, ret.getSlug(), false);
                            AnalyticsService.getInstance().logUserEvent("EVENT_ID_ONBOARDING_REGISTERED_WITH_APPLE", null, ret.getSlug(), false);

                        }

                    }  else if (RequestIdentifier.RegisterUserFacebook.equals(_identifier)) {
                        if (isRegistered) {
                            // Registrated and Validated
                            AnalyticsService.getInstance().logUserEvent("EVENT_ID_REGISTERED_WITH_FB", null, ret.getSlug(), false);
                            AnalyticsService.getInstance().logUserEvent("EVENT_ID_ONBOARDING_REGISTERED_WITH_FACEBOOK", null, ret.getSlug(), false);

                            // Download profile image
                            ImageHelper.getInstance().downloadProfileImage(BasicRegistrationInformation.getInstance().getFacebookImgUrl(), false);
                            // Cleared right after downloadProfileImage has been called with it, so
                            // the singleton no longer holds that URL afterwards.
                            BasicRegistrationInformation.getInstance().setFacebookImgUrl(null);
                        }
                    }  else if (RequestIdentifier.RegisterUserInstagram.equals(_identifier)) {
                        // Instagram, like Apple, logs events only. An identifier matching none of
                        // these branches logs no provider-specific event.
                        if (isRegistered) {
                            // Registrated and Validated
                            AnalyticsService.getInstance().logUserEvent("EVENT_ID_REGISTERED_WITH_INSTAGRAM", null, ret.getSlug(), false);
                            AnalyticsService.getInstance().logUserEvent("EVENT_ID_ONBOARDING_REGISTERED_WITH_INSTAGRAM", null, ret.getSlug(), false);
                        }

                    }
                    // ------------------------------------------------

                    // Status - Registration Finished
                    if (isRegistered) {
                        // Registrated and Validated
                        AnalyticsService.getInstance().logUserEvent("EVENT_ID_REGISTERED", null, ret.getSlug(), false);

                        // Track registration gender
                        if( _requestDto.getGender() == GenderIdentifier.FEMALE.ordinal()) {
                            // Gender is compared with the FEMALE constant's ordinal, so any other
                            // value is logged as male. Reordering GenderIdentifier changes which
                            // value counts as female.
                            AnalyticsService.getInstance().trackEventById("EVENT_ID_REG_GENDER_FEMALE");
                        } else {
                            AnalyticsService.getInstance().trackEventById("EVENT_ID_REG_GENDER_MALE");
                        }
                    }

                    return ret;
                }

                // Report Error
                CrashReporter.reportRequestError(result);

                // Reached for every non-success reply after it has been reported to the crash
                // reporter. A 400 without a body gives the message "null".
                if (result.statusCode == 400) {
                    throw new HttpClientErrorException(HttpStatus.BAD_REQUEST, String.valueOf(result.body));
                }
                if (result.statusCode == 409) {
                    throw new HttpClientErrorException(HttpStatus.CONFLICT, "identifier is already in use");
                }
                if (result.statusCode == 412) {
                    // check if a field is wrong
                    if( (_requestDto.getType() == null || _requestDto.getType().isEmpty()) ){
                        // The error text is read from the raw body only when the DTO's type is
                        // null or empty. With a type set, a 412 goes straight to the exception
                        // below.
                        ObjectMapper objectMapper = new ObjectMapper();
                        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        // findPath returns the first "error" field at any depth. If there is none,
                        // Jackson's missing node gives an empty string and neither branch below
                        // fires. A raw body that is not JSON makes readValue throw, which skips
                        // the 412 exception and reaches the outer catch instead.
                        String errorString  = objectMapper.readValue(result.rawBody, JsonNode.class).findPath("error").asText();

                        // check error-response if "email"-term is linked to the conflict
                        if(errorString.toLowerCase(Locale.US).contains("email")) {
                            // The email check comes first, so error text containing both words
                            // takes the login path. Lowercasing with Locale.US makes both checks
                            // case-insensitive regardless of the device locale.
                            NavigationManager.getInstance().goToPage(PageIdentifier.PAGE_LOGIN, null);
                            NavigationManager.getInstance().hideSplashScreen(false);
                            NotificationManager2.getInstance().showNotification(NotificationIdentifier.Unspecified, NotificationManager2.getInstance().getStore().buildSignInNotification());
                        }
                        else if(errorString.toLowerCase(Locale.US).contains("name")) {
                            // Any text containing "name" matches, for example "Username taken"
                            // lowercased to "username taken". No validation request is sent; a
                            // Validate result is built here and fired so that listeners see a
                            // username conflict.
                            NavigationManager.getInstance().hideSplashScreen(false);

                            ValidateResponse validateResponse = new ValidateResponse();

                            ValidateRegistrationRequestDto requestDto = new ValidateRegistrationRequestDto();
                            requestDto.setUsername(_requestDto.getUsername());
                            requestDto.setMail(_requestDto.getEmail());

                            // The conflict array holds the single entry "username", and the DTO
                            // carries the username and email that were sent.
                            validateResponse.conflict = objectMapper.createArrayNode().add("username");
                            DataService.getInstance().fireApiRequestFinishedNotification(RequestIdentifier.Validate, "NOTIF_Validate_Request_Finished", validateResponse, requestDto);
                        }
                    }

                    // Thrown after either UI branch as well, so the caller still receives the 412
                    // failure.
                    throw new HttpClientErrorException(HttpStatus.PRECONDITION_FAILED, "invalid parameter(s)");
                }
                if (result.statusCode == 500) {
                    throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");
                }
                throw new Exception("RegistrationPostAsyncRequest response is " + result.statusCode);
            } catch (HttpMessageNotReadableException e) {
                // Logged but not rethrown, so an unreadable body ends the method with a null
                // result instead of an exception.
                Logger.error(TAG, e.getMessage(), e);
            }
        } catch (Exception e) {
            // Every other exception, including the HttpClientErrorExceptions above and JSON
            // parsing errors, is logged once here and rethrown.
            Logger.error(TAG, e.getMessage(), e);
            throw e;
        }

        return ret;
    }
}
