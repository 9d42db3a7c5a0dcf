/*
 * Checks whether an email address can be used for registration and keeps the locally held
 * anonymous account in step with the answer. executeRequest validates the new address, and when
 * the old address belongs to the anonymous account it validates that one too. An "email" conflict
 * in either reply sends a failure broadcast through error400. When the new address is the
 * anonymous one, the finally block stores whether the anonymous account already exists and
 * broadcasts that flag. If the account exists, it also logs in on a background thread to fetch its
 * username. anonExists and error400sent are shared state: error400 writes them and the finally
 * block reads anonExists.
 */
package com.example.myapp.DataServices.DataAdapter.Requests;

import app.util.AppUtils;
import app.util.Logger;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.example.myapp.AnonymousRegistrationManager;
import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataAdapter.Responses.AuthenticationResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.ValidateResponse;
import com.example.myapp.DataServices.DataModel.UserProfile;
import com.example.myapp.DataServices.DataServiceGlobals;
import com.example.myapp.DataServices.DataService;
import com.example.myapp.DataServices.DataTransferObjects.ValidateEmailRequestDto;
import com.example.myapp.DataServices.DataTransferObjects.ValidateRegistrationRequestDto;
import com.example.myapp.MainActivity;
import com.example.myapp.MyApplication;
import com.example.myapp.networking.AsyncRequest;
import com.example.myapp.networking.RequestCallback;

import java.io.Serializable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.dorredex.lib.ApiClient;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

public class ValidateEmailRequest extends AsyncRequest {
    private static final String TAG = "ValidateEmailRequest";
    private final ValidateEmailRequestDto _requestDto;
    /**
     * When true, error400 also calls AnonymousRegistrationManager.onValidationResult after the
     * failure broadcast.
     */
    private final boolean _displayFormError;
    /**
     * Set only by error400. The finally block of executeRequest reads it to pick the exists flag,
     * the broadcast value and whether the username lookup runs.
     */
    private boolean anonExists;
    /**
     * Makes error400 act at most once per request object, so a second conflict cannot send a
     * second failure broadcast.
     */
    private boolean error400sent;

    public ValidateEmailRequest(ValidateEmailRequestDto requestDto, boolean displayFormError, RequestCallback callback) {
        super(callback);
        _requestDto = requestDto;
        _displayFormError = displayFormError;
    }

    /**
     * Broadcasts a local Intent with the given action, tagged with the ValidateEmail request
     * identifier. The extra is attached only when it is non-null.
     */
    private void _fireApiRequestFinishedNotification(String notification, Serializable extra) {
        Serializable responseData = null;
        DataServiceGlobals.RequestIdentifier requestIdentifier = DataServiceGlobals.RequestIdentifier.ValidateEmail;
        Logger.debug(TAG, "_fireApiRequestFinishedNotification# " + requestIdentifier.name());
        Intent anonymousNotification = new Intent(notification);
        anonymousNotification.putExtra("FLIRTDS_NOTIF_Param_Data", responseData);
        anonymousNotification.putExtra("FLIRTDS_NOTIF_Param_Data_Request_Code", requestIdentifier);
        if(extra != null)
            anonymousNotification.putExtra("FLIRTDS_NOTIF_Param_Data_Extra", extra);
        LocalBroadcastManager.getInstance(MainActivity.getInstance()).sendBroadcast(anonymousNotification);
    }

    /**
     * Reports an email conflict with a failure broadcast whose extra is the original request DTO.
     * When anonymousEmail is true, it also marks the anonymous account as existing for the finally
     * block.
     */
    private void error400(boolean anonymousEmail) {
        if(!error400sent) {
            error400sent = true;
            if (anonymousEmail) anonExists = true;
            _fireApiRequestFinishedNotification("NOTIF_API_Validate_Email_Address_Request_FAILED", _requestDto);
            if (_displayFormError) AnonymousRegistrationManager.getInstance().onValidationResult(null, 0);
        }
    }
    @Override
    protected ValidateResponse executeRequest() throws Exception {
        // Anonymous handling needs both an anonymous-looking address and an anonymous account.
        // Because the account is checked here, the later uses guarded by isAnonymousEmail call its
        // methods without a null check and assume it is still present.
        boolean isAnonymousEmail = AnonymousRegistrationManager.getInstance().isAnonymousEmail(_requestDto.getMail()) && DataService.getInstance().getAnonymousAccount() != null;
        // The anonymous account takes the new address before the request is sent, so it keeps that
        // address even when the request fails.
        if(isAnonymousEmail) DataService.getInstance().getAnonymousAccount().setMail(_requestDto.getMail());

        try {
            // A fresh DTO carries only the mail field; it is reused below for the second call with
            // the old address.
            ValidateRegistrationRequestDto requestDto = new ValidateRegistrationRequestDto();
            requestDto.setMail(_requestDto.getMail());
            ApiClient.Response responseEntity = AppConfigService.getInstance().validateRegistration(requestDto, ValidateResponse.class);
            if (responseEntity.statusCode == 200 && responseEntity.body != null) {
                ValidateResponse result = (ValidateResponse) responseEntity.body;
                Logger.debug(TAG, "Finished executeRequest with result => " + result.toString());
                if(isAnonymousEmail) DataService.getInstance().getAnonymousAccount().setMailValidated(true);

                // Example: the new address is anonymous and a 200 reply has conflict ["email"].
                // error400(true) sets anonExists and sends the FAILED broadcast, and the result is
                // still returned, not thrown.
                if (AppUtils.jsonArrayContains(result.conflict, "email")) {
                    error400(isAnonymousEmail);
                    return result;
                }
                // Runs only when the new address had no conflict. If the old address is anonymous,
                // the account is set back to it and the old address is validated again. A conflict
                // there calls error400(true), though the finally block uses anonExists only when
                // the new address was anonymous.
                if (AnonymousRegistrationManager.getInstance().isAnonymousEmail(_requestDto.getOldMail())) {
                    if(DataService.getInstance().getAnonymousAccount() != null) DataService.getInstance().getAnonymousAccount().setMail(_requestDto.getOldMail());
                    requestDto.setMail(_requestDto.getOldMail());
                    responseEntity = AppConfigService.getInstance().validateRegistration(requestDto, ValidateResponse.class);
                    if (responseEntity.statusCode == 200 && responseEntity.body != null) {
                        result = (ValidateResponse) responseEntity.body;
                        if (AppUtils.jsonArrayContains(result.conflict, "email")){
                            error400(true);
                        }
                    }
                }
                // Returns the second reply when it was a 200 with a body; otherwise it returns the
                // first reply.
                return result;
            }
            // Reached only for a non-200 status or a missing body; a 200 reply with a null body
            // ends in the default Exception.
            CrashReporter.reportRequestError(responseEntity);
            switch (responseEntity.statusCode) {
                case 400:
                    throw new HttpClientErrorException(HttpStatus.BAD_REQUEST, responseEntity.body != null ? responseEntity.body.toString() : "");
                case 500:
                    throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");
                default:
                    throw new Exception("ValidateEmailRequest response is " + responseEntity.statusCode);
            }
        } catch (Exception e) {
            // After logging and rethrowing, the finally block still runs. So on failure the
            // anonymous state is still stored and broadcast, with anonExists false unless error400
            // already set it.
            Logger.error(TAG, e.getMessage(), e);
            throw e;
        } finally {
            // Runs on success, on the early conflict return and on exceptions alike.
            if(isAnonymousEmail) {
                DataService.getInstance().getAnonymousAccount().setExists(anonExists);
                _fireApiRequestFinishedNotification("NOTIF_API_GET_ANON_EXISTS", anonExists);
                if (anonExists) { // find username of the anon user:
                    // The lookup runs on its own single thread with no delay, so executeRequest
                    // returns without waiting for the login and profile calls.
                    ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
                    executor.schedule(() -> {
                        try {
                            Logger.debug(TAG, "searching for anon username..");
                            // Logs in with the address just validated and the anonymous password.
                            // The api key from that reply is then used to fetch the anonymous
                            // profile.
                            ApiClient.Response responseEntity = AppConfigService.getInstance().login(_requestDto.getMail(), AnonymousRegistrationManager.getInstance().getAnonymousPassword(), AuthenticationResponse.class);
                            String apiKey;
                            if (responseEntity.statusCode == 200 && responseEntity.body != null) {
                                apiKey = ((AuthenticationResponse)responseEntity.body).getApiKey();
                                if (apiKey != null && !apiKey.isEmpty()) {
                                    Logger.debug(TAG, "searching for anon username.. apiKey found.");
                                    responseEntity = AppConfigService.getInstance().getProfile(null, apiKey, false, UserProfile.class);
                                    if (responseEntity.statusCode == 200 && responseEntity.body instanceof UserProfile) {
                                        String anonymousUsername = ((UserProfile) responseEntity.body).getUsername();
                                        if (anonymousUsername != null && !anonymousUsername.isEmpty()) {
                                            Logger.debug(TAG, "searching for anon username.. found: " + anonymousUsername);
                                            DataService.getInstance().getAnonymousAccount().setUsername(anonymousUsername);
                                            // Listeners learn of the username only through this
                                            // broadcast. On a non-200 reply, an empty key or an
                                            // empty username the task ends silently, and
                                            // exceptions are only logged and reported.
                                            LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(new Intent("NOTIF_API_GET_ANON_USERNAME_FINISHED"));
                                            return;
                                        }
                                    }
                                }
                            }
                        } catch(Exception e){
                            Logger.debug(TAG, "searching for anon username.. Exception: " + e.toString());
                            CrashReporter.report(e);
                        }
                    }, 0, TimeUnit.MILLISECONDS);
                    // By the executor's default policy, shutdown still runs the task already
                    // scheduled and lets the thread end once it finishes.
                    executor.shutdown();
                }
            }
        }
    }

}
