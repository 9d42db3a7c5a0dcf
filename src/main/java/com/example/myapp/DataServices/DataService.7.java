package com.example.myapp.DataServices;

import app.util.AppUtils;
import app.util.Logger;

import crypto.prefs.SessionManager;

import app.notifications.NotificationManager2;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.example.myapp.DataServices.DataAdapter.IFlirtSocketEventHandler;
import com.example.myapp.DataServices.DataAdapter.ISocketClient;
import com.example.myapp.DataServices.DataAdapter.MyApiClientInterface;
import com.example.myapp.DataServices.DataAdapter.Responses.AuthenticationResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.CasinoGetStatusResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.CasinoPostStartPlayResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.CounterFavoriteAllResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.CouponCodeResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.CreateDeviceNotificationResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.GenericResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.ValidateResponse;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.AppCurrentLoginStatus;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.VoteIdentifier;
import com.example.myapp.DataServices.DataModel.UserProfile;
import com.example.myapp.DataServices.DataTransferObjects.RegisterProfileEmailRequestDto;
import com.example.myapp.DataServices.DataTransferObjects.RegistrationRequestDto;
import com.example.myapp.DataServices.DataTransferObjects.ValidateEmailRequestDto;
import com.example.myapp.DataServices.DataTransferObjects.ValidateRegistrationRequestDto;
import com.example.myapp.ViewManager;
import com.example.myapp.MainActivity;
import com.example.myapp.MyApplication;
import com.example.myapp.StringResources;
import com.example.myapp.AnonymousRegistrationManager;
import com.example.myapp.constants.Identifiers.NotificationIdentifier;
import com.example.myapp.constants.Identifiers.PageIdentifier;
import com.example.myapp.networking.RequestCallback;
import app.registration3.BasicRegistrationInformation;
import app.report.ProfileRequestOptions;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

/**
 * Each request method follows the same sequence: guard on session and pause state, register the
 * request as pending keyed by identifier and argument, send it, then on result or error remove the
 * pending entry and broadcast a finished or error notification.
 */
public class DataService implements IFlirtSocketEventHandler {

    private volatile static DataService instance = null;
    private static final HashMap requestMap = new HashMap();
    final private AtomicBoolean busy2 = new AtomicBoolean(false);

    private ISocketClient socketClient;
    private MyApiClientInterface apiClient;

    protected Context context;
    SessionManager session;

    private String apiKey;
    private CouponCodeResponse couponCode;

    private BigDecimal amount;
    private String currencyCode;
    private boolean currencyRequestRunning;
    private CounterFavoriteAllResponse counterFavoriteAll;

    boolean initialized = false;
    private boolean broadcastEnabled = false;
    private boolean isDisabled = false;

    private double[] coordinates;
    private long lastActivityTime;

    final private AtomicBoolean isLoadingB = new AtomicBoolean(false);

    private String apiKey2;
    private boolean started = false;
    private int pageIndex = 1;
    int firstSaleStep = 0;
    int coinBalance = -1;
    private CasinoGetStatusResponse casinoStatus = null;
    private CasinoPostStartPlayResponse casinoStartPlay = null;
    private boolean paused = false;

    /**
     * Runs the delayed retries that postRegistration schedules for anonymous registrations.
     */
    final ScheduledExecutorService scheduler;
    boolean busy = false;
    public long lastCreditTime;

    /**
     * Only this request method is synchronized. Returns silently, without any notification, when
     * no API key is set, requests are impossible, or the service is paused.
     */
    public synchronized void requestProfileDetails2(final String userSlug, final boolean triggerVisitEvent, final String notifyString) {
        Logger.debug("DataServices", "profilesDebug:    requestProfileDetails() - triggerVisitEvent = " + triggerVisitEvent + " - slug = " + userSlug);

        if (session.getApiKey() == null) {
            return;
        }

        if (!this.requestsArePossible() || paused) {
            return;
        }

        final DataServiceGlobals.RequestIdentifier requestId = DataServiceGlobals.RequestIdentifier.UserProfileDetails;
        final ProfileRequestOptions options = new ProfileRequestOptions();
        options.setSlug(userSlug);
        options.setTriggerVisitEvent(triggerVisitEvent);

        // False means a request with the same identifier and options is already pending, so
        // nothing is sent.
        if (this.checkPendingRequestsList2(requestId, options)) {
            apiClient.requestUserProfile(session.getApiKey(), options,
                    new RequestCallback() {
                        @Override
                        protected void onStart() {
                            super.onStart();
                            Logger.debug("DataServices", "profilesDebug:    requestProfileDetails() - onStart()");
                            fireRequestStartedNotification(requestId);
                        }

                        protected void handleResult(final UserProfile result) {
                            // handleResult is called from the overridden onServiceResult, so it
                            // calls the base onServiceResult itself to keep the base class
                            // behaviour. The same pattern repeats in every callback below.
                            super.onServiceResult(result);
                            // Every result and error path removes the entry that
                            // checkPendingRequestsList2 registered. Without this, later calls with
                            // the same identifier and options would be dropped as duplicates.
                            removePendingRequest(requestId, options);
                            Logger.debug("DataServices", "profilesDebug:    requestProfileDetails() - onServiceResult()");

                            if (result != null) {

                                // Only for this exact slug is the server slogan replaced by a
                                // local string resource, before the profile is cached.
                                if ("leaffair-help-bot".equals(result.getSlug())) {
                                    result.setSlogan(MyApplication.getInstance().getResources().getString(StringResources.helpBotSlogan));
                                }

                                boolean shouldSendNotification = true;
                                // The current user's own profile is never written into the
                                // other-user cache and always triggers the finished notification.
                                // For other users, the cache call decides whether listeners hear
                                // about it.
                                if (!DataCachingManager.getInstance().isCurrentUserSlug(result.getSlug())) {
                                    shouldSendNotification = DataCachingManager.getInstance().cacheFullDetailsUserProfile2(result);

                                    // The notification string tells which action caused this
                                    // refetch. The like lists are changed only when the
                                    // server-side vote agrees: LIKE or MATCH after a like, LIKE_ME
                                    // or NO_VOTE after a like was deleted.
                                    if (notifyString != null && !notifyString.isEmpty()) {
                                        if (notifyString.equals("NOTIF_API_POST_LIKE_REQUEST_FINISHED") &&
                                                (result.getVoteIdentifier() == VoteIdentifier.LIKE || result.getVoteIdentifier() == VoteIdentifier.MATCH)) {
                                            DataCachingManager.getInstance().handleOwnLikeInCachedLists2(result);
                                        } else if (notifyString.equals("NOTIF_API_DELETE_LIKE_REQUEST_FINISHED") &&
                                                (result.getVoteIdentifier() == VoteIdentifier.LIKE_ME || result.getVoteIdentifier() == VoteIdentifier.NO_VOTE)) {
                                            DataCachingManager.getInstance().handleUserVoteRevoked(result.getSlug());
                                        }
                                    }

                                    // The other user is filled in here only when none is set and
                                    // the profile belongs to the help bot. Any other profile
                                    // leaves it untouched.
                                    if (DataCachingManager.getInstance().getOtherUser() == null) {
                                        if (DataCachingManager.isHelpBotSlug(result.getSlug())) {
                                            DataCachingManager.getInstance().setOtherUser(result);
                                        }
                                    }
                                }

                                if (shouldSendNotification) {
                                    fireApiRequestFinishedNotification(requestId, "NOTIF_API_GET_USER_PROFILE_DETAILS_REQUEST_FINISHED", result.getSlug(), null);
                                }
                            }
                        }

                        @Override
                        protected void onServiceResult(final Object result) {
                            this.handleResult((UserProfile) result);
                        }

                        @Override
                        protected void onError(final Exception exception) {
                            super.onError(exception);
                            removePendingRequest(requestId, options);
                            Logger.debug("DataServices", "profilesDebug:    requestProfileDetails() - onError() Exception: " + exception);
                            fireApiRequestError(requestId, exception);
                        }
                    });
        }
    }

    public void validateRegistrationRequest2(final ValidateEmailRequestDto dto, final boolean userMightBeAlreadyRegisteredByFacebook) {
        Logger.debug("DataServices", "startDebug:    validateRegistrationRequest()");

        // Every path that ends without a server result hides the splash screen: requests
        // impossible, an identical request already pending, or an error. Otherwise the start
        // screen would stay up.
        if (!this.requestsArePossible() || paused) {
            ViewManager.getInstance().hideSplashScreen(true);
            return;
        }

        Logger.debug("DataServices", "startDebug:    validateRegistrationRequest() - requestsOrPostsArePossible");

        final DataServiceGlobals.RequestIdentifier requestId = DataServiceGlobals.RequestIdentifier.ValidateEmail;

        if (this.checkPendingRequestsList2(requestId, dto)) {
            apiClient.requestValidateEmailData(dto, userMightBeAlreadyRegisteredByFacebook,
                    new RequestCallback() {
                        @Override
                        protected void onStart() {
                            super.onStart();
                            Logger.debug("DataServices", "startDebug:    validateRegistrationRequest() - onStart");
                            fireRequestStartedNotification(requestId);
                        }

                        protected void handleResult(final ValidateResponse result) {
                            super.onServiceResult(result);
                            removePendingRequest(requestId, dto);
                            Logger.debug("DataServices", "startDebug:    validateRegistrationRequest() - onServiceResult");

                            fireApiRequestFinishedNotification(requestId, "NOTIF_API_Validate_Email_Address_Request_Finished", result, dto);
                            // The second argument is fixed at 0 for this caller.
                            AnonymousRegistrationManager.getInstance().onValidationResult(result, 0);
                        }

                        @Override
                        protected void onServiceResult(final Object result) {
                            this.handleResult((ValidateResponse) result);
                        }

                        @Override
                        protected void onError(final Exception exception) {
                            super.onError(exception);
                            removePendingRequest(requestId, dto);
                            Logger.debug("DataServices", "startDebug:    validateRegistrationRequest() - onError - exception = " + exception.toString());
                            ViewManager.getInstance().hideSplashScreen(true);
                            // A failed validation drops the pending anonymous registration, so it
                            // is not continued after the error.
                            AnonymousRegistrationManager.getInstance().clearPendingRegistration();
                            fireApiRequestError(requestId, exception);
                        }
                    });
        } else {
            ViewManager.getInstance().hideSplashScreen(true);
        }
    }

    /**
     * The gallery request list is cleared before reloading, so the first page is requested again:
     * 30 entries from offset 0.
     */
    public void startBackgroundRefresh() {
        DataCachingManager.getInstance().clearGalleryRequestList(true);
        this.requestGalleryRequestList(30, 0);
    }

    public void confirmRegistration(final String confirmationToken) {
        final DataServiceGlobals.RequestIdentifier requestId = DataServiceGlobals.RequestIdentifier.REGISTER_CONFIRM;

        if (this.requestsArePossible() && !paused) {
            if (this.checkPendingRequestsList2(requestId, confirmationToken)) {
                apiClient.requestRegisterConfirm(confirmationToken, new RequestCallback() {
                    @Override
                    protected void onStart() {
                        super.onStart();
                        fireRequestStartedNotification(requestId);
                    }

                    protected void handleResult(final AuthenticationResponse result) {
                        super.onServiceResult(result);

                        removePendingRequest(requestId, confirmationToken);

                        // With no user in memory, the confirmation comes from a link opened
                        // outside a session. The login status stored on this device for that slug
                        // decides whether to log in directly with the returned API key.
                        if (DataCachingManager.getInstance().getCurrentUser() == null) {
                            AppCurrentLoginStatus loginStatus = SharedPreferencesManager.getInstance().getLoginStatus(result.getSlug());
                            if (loginStatus != null) {
                                BasicRegistrationInformation.getInstance().setCurrentLoginStatus(loginStatus, "SharedPreferencesManager - getCurrentLoginModeNameWhenSlugWasRegisteredOnThisDevice()");

                                DataServiceGlobals.RequestIdentifier reqId;
                                // A non-empty Facebook identifier routes the profile request as a
                                // Facebook registration; otherwise it uses the basic-setup
                                // identifier.
                                if (BasicRegistrationInformation.getInstance().getFacebookIdentifier() != null && !BasicRegistrationInformation.getInstance().getFacebookIdentifier().isEmpty()) {
                                    reqId = DataServiceGlobals.RequestIdentifier.RegisterUserFacebook;
                                } else {
                                    reqId = DataServiceGlobals.RequestIdentifier.UserRegistrationWithBasicSetup;
                                }
                                requestUserProfile(result.getApiKey(), reqId, true);
                            } else {
                                // No stored status for this slug on this device, so the user is
                                // sent to the login page with the username filled in. An empty or
                                // null username leaves the current page as it is.
                                if (result.getUsername() != null && !result.getUsername().isEmpty()) {
                                    ViewManager.getInstance().goToLoginWithUsername(result.getUsername());
                                }
                            }
                        } else if (DataCachingManager.getInstance().getCurrentUser() != null && DataCachingManager.getInstance().getCurrentUser().getSlug() != null &&
                                DataCachingManager.getInstance().getCurrentUser().getSlug().equals(result.getSlug())) {

                            HashMap notification = NotificationManager2.getInstance().getStore().registrationConfirmedNotification();
                            NotificationManager2.getInstance().showNotification(NotificationIdentifier.Unspecified, notification);
                        }
                    }

                    @Override
                    protected void onServiceResult(final Object result) {
                        this.handleResult((AuthenticationResponse) result);
                    }

                    @Override
                    protected void onError(final Exception exception) {
                        super.onError(exception);
                        removePendingRequest(requestId, confirmationToken);

                        // A 404 while no user is logged in sends the user to login with an empty
                        // username. Other errors, or a logged-in user, only fire the error
                        // notification.
                        if (DataCachingManager.getInstance().getCurrentUser() == null &&
                                exception instanceof HttpClientErrorException &&
                                ((HttpClientErrorException) exception).getStatusCode() == HttpStatus.NOT_FOUND) {
                            ViewManager.getInstance().goToLoginWithUsername("");
                        }

                        fireApiRequestError(requestId, exception);
                    }
                });
            }
        }
    }

    public void validateRegistration2(final ValidateRegistrationRequestDto dto) {
        if (this.requestsArePossible() && !paused) {
            final DataServiceGlobals.RequestIdentifier requestId = DataServiceGlobals.RequestIdentifier.Validate;

            if (this.checkPendingRequestsList2(requestId, dto)) {
                apiClient.requestValidateData(dto,
                        new RequestCallback() {
                            @Override
                            protected void onStart() {
                                super.onStart();
                                fireRequestStartedNotification(requestId);
                            }

                            protected void handleResult(final ValidateResponse result) {
                                super.onServiceResult(result);
                                removePendingRequest(requestId, dto);
                                Logger.debug("DataServices", "GooglePlacesDebug:    validateRegistration() - onServiceResult");

                                if (result != null) {
                                    fireApiRequestFinishedNotification(DataServiceGlobals.RequestIdentifier.Validate, "NOTIF_Validate_Request_Finished", result, dto);
                                }
                            }

                            @Override
                            protected void onServiceResult(final Object result) {
                                this.handleResult((ValidateResponse) result);
                            }

                            @Override
                            protected void onError(final Exception exception) {
                                super.onError(exception);
                                removePendingRequest(requestId, dto);
                                Logger.debug("DataServices", "GooglePlacesDebug:    validateRegistration() - onError - error = " + exception.toString());
                                fireApiRequestError(requestId, exception);
                            }
                        });
            }
        }
    }

    public void postAdjustTrackerToken(final String token) {
        if (session.getApiKey() == null) {
            return;
        }

        if (!this.requestsArePossible() || paused) {
            return;
        }

        // The guards run in order: no API key, requests impossible or paused, then an empty token.
        // Each one returns without a callback or notification.
        if (token == null || token.isEmpty()) {
            return;
        }

        final DataServiceGlobals.RequestIdentifier requestId = DataServiceGlobals.RequestIdentifier.AdjustTrackerToken;

        if (this.checkPendingRequestsList2(requestId, token)) {
            apiClient.postAdjustTrackerToken(token, new RequestCallback() {
                @Override
                protected void onStart() {
                    super.onStart();
                }

                protected void handleResult(final GenericResponse result) {
                    super.onServiceResult(result);

                    removePendingRequest(requestId, token);

                    // The pending flag in the session is cleared only on success. After an error
                    // it stays set, so the token remains marked for another attempt.
                    session.setAdjustTrackerTokenPending(false);

                    fireApiRequestFinishedNotification(requestId, "NOTIF_Post_AdjustTrackerTokenFinished", null, null);
                }

                @Override
                protected void onServiceResult(final Object result) {
                    this.handleResult((GenericResponse) result);
                }

                @Override
                protected void onError(final Exception exception) {
                    super.onError(exception);
                    // Unlike the other requests, this one fires no start notification, and on
                    // error fires the error before removing the pending entry.
                    fireApiRequestError(requestId, exception);
                    removePendingRequest(requestId, token);
                }
            });
        }
    }

    /**
     * Registration calls are retried only for anonymous registration; other callers get no retry
     * and must resend themselves. While requests are impossible or the service is paused, a new
     * attempt is scheduled every 5 seconds with the same arguments, with no upper limit on
     * attempts.
     */
    public void postRegistration(final RegistrationRequestDto dto, final DataServiceGlobals.RequestIdentifier requestIdentifier, final boolean wasAnonymousRegistration) {
        if (!this.requestsArePossible() || paused) {
            if (wasAnonymousRegistration) {
                // try 5 sec later
                scheduler.schedule(() -> postRegistration(dto, requestIdentifier, wasAnonymousRegistration), 5, TimeUnit.SECONDS);
            }
            return;
        }

        if (dto == null) {
            if (wasAnonymousRegistration) {
                // try 5 sec later
                scheduler.schedule(() -> postRegistration(dto, requestIdentifier, wasAnonymousRegistration), 5, TimeUnit.SECONDS);
            }

            return;
        }

        if (this.checkPendingRequestsList2(requestIdentifier, dto)) {
            apiClient.postRegistration(requestIdentifier, dto,
                    new RegistrationRequest(this, requestIdentifier, dto, wasAnonymousRegistration));
        } else {
            // The check returned false, so a request with the same identifier and DTO is still
            // pending. The anonymous flow waits 11 seconds, longer than the 5-second retry above,
            // and tries again after the earlier attempt has had time to finish.
            if (wasAnonymousRegistration) {
                // try 11 sec later
                scheduler.schedule(() -> postRegistration(dto, requestIdentifier, wasAnonymousRegistration), 11, TimeUnit.SECONDS);
            }
        }
    }

    /**
     * The splash screen is hidden only when both the identifier and the DTO are given, which marks
     * a real login attempt rather than a check-only call.
     */
    public void validateThirdPartyEmail2(final ValidateEmailRequestDto dto, final DataServiceGlobals.RequestIdentifier requestIdentifier, final boolean requestValidationAndCheckIsAlreadyRegisteredOnly, boolean userMightBeAlreadyRegistered) {
        Logger.debug("DataServices", "startDebug:    validateThirdPartyEmail()");

        if (!this.requestsArePossible() || paused) {
            if (requestIdentifier != null && dto != null) {
                ViewManager.getInstance().hideSplashScreen(false);
            }
            return;
        }

        Logger.debug("DataServices", "startDebug:    validateThirdPartyEmail() - requestsOrPostsArePossible");

        final DataServiceGlobals.RequestIdentifier requestId = DataServiceGlobals.RequestIdentifier.ValidateEmail;

        if (this.checkPendingRequestsList2(requestId, dto)) {
            apiClient.requestValidateEmailData(dto, userMightBeAlreadyRegistered,
                    new RequestCallback() {
                        protected void handleResult(final ValidateResponse result) {
                            super.onServiceResult(result);
                            removePendingRequest(requestId, dto);

                            // A null identifier or DTO marks a check-only call. The result is
                            // consumed and the pending entry cleared, but nothing else happens,
                            // and the splash screen is left alone, as in the other paths.
                            if (requestIdentifier == null || dto == null) {
                                return;
                            }

                            // A valid email starts registration with that address. Any other
                            // result ends with the splash hidden below, whether or not a conflict
                            // notice was shown.
                            if (AppUtils.jsonArrayContains(result.valid, "email")) {
                                BasicRegistrationInformation.getInstance().startRegistration(requestIdentifier, requestValidationAndCheckIsAlreadyRegisteredOnly, dto.getMail());
                            } else {
                                if (AppUtils.jsonArrayContains(result.conflict, "email")) {
                                    // Both actions lead to login from the initial start page or
                                    // step back from the forgot-password page; on any other page
                                    // they change no page. This one resets view state first.
                                    final Runnable resetAndLoginRunnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            ViewManager.getInstance().resetState();
                                            PageIdentifier currentPage = ViewManager.getInstance().getCurrentPage();
                                            if (currentPage == PageIdentifier.PAGE_INITIAL_APP_START) {
                                                ViewManager.getInstance().goToPage(PageIdentifier.PAGE_LOGIN, null);
                                            } else if (currentPage == PageIdentifier.PAGE_FORGOT_PASSWORD) {
                                                ViewManager.getInstance().goBackOnce();
                                            }
                                        }
                                    };

                                    final Runnable goToLoginRunnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            // This one marks the pending deep link as handled
                                            // instead of resetting state.
                                            ViewManager.pendingDeeplinkHandled = true;

                                            PageIdentifier currentPage = ViewManager.getInstance().getCurrentPage();
                                            if (currentPage == PageIdentifier.PAGE_INITIAL_APP_START) {
                                                ViewManager.getInstance().goToPage(PageIdentifier.PAGE_LOGIN, null);
                                            } else if (currentPage == PageIdentifier.PAGE_FORGOT_PASSWORD) {
                                                ViewManager.getInstance().goBackOnce();
                                            }
                                        }
                                    };

                                    // A conflict notice exists only for Instagram, Google and
                                    // Apple. A conflict under any other identifier just hides the
                                    // splash.
                                    if (requestIdentifier == DataServiceGlobals.RequestIdentifier.LoginWithInstagram) {
                                        HashMap notificationInfo = NotificationManager2.getInstance().getStore().emailConflictNotification(resetAndLoginRunnable, goToLoginRunnable, BasicRegistrationInformation.instagramProvider);
                                        NotificationManager2.getInstance().showNotification(NotificationIdentifier.Unspecified, notificationInfo);
                                    } else if (requestIdentifier == DataServiceGlobals.RequestIdentifier.LoginWithGoogle) {
                                        HashMap notificationInfo = NotificationManager2.getInstance().getStore().emailConflictNotification(resetAndLoginRunnable, goToLoginRunnable, BasicRegistrationInformation.googleProvider);
                                        NotificationManager2.getInstance().showNotification(NotificationIdentifier.Unspecified, notificationInfo);
                                    } else if (requestIdentifier == DataServiceGlobals.RequestIdentifier.LoginWithApple) {
                                        HashMap notificationInfo = NotificationManager2.getInstance().getStore().emailConflictNotification(resetAndLoginRunnable, goToLoginRunnable, BasicRegistrationInformation.appleProvider);
                                        NotificationManager2.getInstance().showNotification(NotificationIdentifier.Unspecified, notificationInfo);
                                    }
                                }

                                ViewManager.getInstance().hideSplashScreenView2(false, false);
                            }
                        }

                        @Override
                        protected void onServiceResult(final Object result) {
                            this.handleResult((ValidateResponse) result);
                        }

                        @Override
                        protected void onError(final Exception exception) {
                            super.onError(exception);
                            removePendingRequest(requestId, dto);
                            Logger.debug("DataServices", "startDebug:    validateThirdPartyEmail() - onError - exception = " + exception.toString());
                            if (requestIdentifier != null && dto != null) {
                                ViewManager.getInstance().hideSplashScreen(false);
                            }
                        }
                    }
            );
        } else {
            if (requestIdentifier != null && dto != null) {
                ViewManager.getInstance().hideSplashScreen(false);
            }
        }
    }

    public void registerFcmToken(final String token) {
        Logger.debug("DataServices", "FirebaseDebug:    registerFcmToken - DEVICE_FIREBASE_TOKEN BASE: " + token);

        if (session.getApiKey() == null) {
            return;
        }

        if (!this.requestsArePossible() || paused) {
            return;
        }

        if (token == null || token.isEmpty()) {
            return;
        }

        Logger.debug("DataServices", "FirebaseDebug:    registerFcmToken - request is possible");

        final DataServiceGlobals.RequestIdentifier requestId = DataServiceGlobals.RequestIdentifier.RegisterFcmToken;

        if (this.checkPendingRequestsList2(requestId, token)) {
            apiClient.registerDeviceNotification(token, new RequestCallback() {
                @Override
                protected void onStart() {
                    super.onStart();
                    Logger.debug("DataServices", "FirebaseDebug:    registerFcmToken - server-request started");
                    fireRequestStartedNotification(requestId);
                }

                protected void handleResult(final CreateDeviceNotificationResponse result) {
                    super.onServiceResult(result);

                    removePendingRequest(requestId, token);

                    // The token is stored in the session only after the server accepted it. A
                    // failed registration leaves the previously stored token unchanged.
                    session.setFcmToken(token);

                    fireApiRequestFinishedNotification(requestId, "NOTIF_Register_Device_Finished", null, null);
                }

                @Override
                protected void onServiceResult(final Object result) {
                    this.handleResult((CreateDeviceNotificationResponse) result);
                }

                @Override
                protected void onError(final Exception exception) {
                    super.onError(exception);
                    removePendingRequest(requestId, token);
                    Logger.debug("DataServices", "FirebaseDebug:    registerFcmToken - server-request failed");
                    fireApiRequestError(requestId, exception);
                }
            });
        }
    }

    /**
     * A null DTO, or requests being impossible or paused, returns without any notification or
     * retry.
     */
    public void registerProfileEmail(final RegisterProfileEmailRequestDto dto) {
        final DataServiceGlobals.RequestIdentifier requestId = DataServiceGlobals.RequestIdentifier.RegistrationProfileWithEmail;

        if (!this.requestsArePossible() || paused) {
            return;
        }

        if (dto == null) {
            return;
        }

        if (this.checkPendingRequestsList2(requestId, dto)) {
            apiClient.requestRegisterProfileEmail(dto, new RequestCallback() {
                @Override
                protected void onStart() {
                    super.onStart();
                    fireRequestStartedNotification(requestId);
                }

                protected void handleResult(final UserProfile result) {
                    super.onServiceResult(result);

                    removePendingRequest(requestId, dto);

                    // The steps run in this order: mark the account as fully registered, clear the
                    // anonymous email flag, refetch the profile, then drop the pending anonymous
                    // registration. Listeners receiving the intent below then see the new state.
                    BasicRegistrationInformation.getInstance().setCurrentLoginStatus(AppCurrentLoginStatus.App_Normal_Registered_Full_Data, "DataServices - requestFullRegistrationForExistingAnonymousProfile");
                    if (DataCachingManager.getInstance().getCurrentUser() != null) {
                        DataCachingManager.getInstance().getCurrentUser().setIsEmailAnonymous(false);
                    }

                    requestUserProfileUsingApiKey2(session.getApiKey(), requestId, false, null, true);

                    AnonymousRegistrationManager.getInstance().clearPendingRegistration();

                    Intent i = new Intent("NOTIF_Registration_For_Anonymous_Finished");
                    if (result != null) {
                        // The profile is attached only when present. The request code is always
                        // attached, so receivers can tell which request finished.
                        i.putExtra("FLIRTDS_NOTIF_Param_Data", result);
                    }
                    i.putExtra("FLIRTDS_NOTIF_Param_Data_Request_Code", requestId);
                    AnonymousRegistrationManager.getInstance().listener.dispatch(i);

                    // The tab number and the value 20 passed to the notification builders are used
                    // as given.
                    MainActivity.getInstance().getNavigationHelper().updateTab(21);

                    HashMap notification;

                    // On the settings page, dismissing the notice asks for a logout through a
                    // local broadcast. On any other page the plain notice is shown.
                    if (ViewManager.getInstance().getCurrentPage() == PageIdentifier.Page_Settings) {
                        // on dismiss, request a logout
                        Runnable onNotificationDismiss = () -> {
                            ViewManager.getInstance().showLoadingSymbol2(false);

                            Intent intent = new Intent("NOTIF_Logout_User_Requested");
                            LocalBroadcastManager.getInstance(MainActivity.getInstance()).sendBroadcast(intent);
                        };

                        notification = NotificationManager2.getInstance().getStore().fullRegistrationNotificationWithDismissAction(20, onNotificationDismiss);
                    } else {
                        notification = NotificationManager2.getInstance().getStore().fullRegistrationNotification(20);
                    }
                    NotificationManager2.getInstance().showNotification(NotificationIdentifier.Notification_FullRegistered, notification);
                }

                @Override
                protected void onServiceResult(final Object result) {
                    this.handleResult((UserProfile) result);
                }

                @Override
                protected void onError(final Exception exception) {
                    super.onError(exception);
                    removePendingRequest(requestId, dto);
                    AnonymousRegistrationManager.getInstance().clearPendingRegistration();

                    if (exception instanceof HttpClientErrorException) {
                        HttpClientErrorException httpException = (HttpClientErrorException) exception;
                        if (httpException.getStatusCode() == HttpStatus.BAD_REQUEST) {
                            // The email-in-use notice depends on matching a fragment of the
                            // server's error text. If the wording or language of that message
                            // changes, only the generic error below is fired.
                            if (httpException.getMessage().contains("resse wird bereits verwendet")) {
                                HashMap notification = NotificationManager2.getInstance().getStore().emailInUseNotification();
                                NotificationManager2.getInstance().showNotification(NotificationIdentifier.Unspecified, notification);
                            }
                        }
                    }

                    fireApiRequestError(requestId, exception);
                }
            });
        }
    }

    /**
     * A stored non-empty API key returns true even when sendProfileRequest is false. This lets a
     * caller learn that a session exists without sending a request.
     */
    public boolean restoreApiKeySession(final boolean sendProfileRequest) {
        final String apiKey = SharedPreferencesManager.getInstance().getApiKey();

        if (apiKey != null && !apiKey.isEmpty()) {
            DataServiceGlobals.RequestIdentifier id;
            // The login status picks the identifier the profile request is reported under. Every
            // status not listed, including anonymous and email logins, maps to LoginUser.
            switch (BasicRegistrationInformation.getInstance().getCurrentLoginStatus()) {
                case App_Logged_In_Facebook:
                    id = DataServiceGlobals.RequestIdentifier.LoginWithFacebook;
                    break;
                case App_Logged_In_Instagram:
                    id = DataServiceGlobals.RequestIdentifier.LoginWithInstagram;
                    break;
                case App_Logged_In_Google:
                    id = DataServiceGlobals.RequestIdentifier.LoginWithGoogle;
                    break;
                case App_Logged_In_Apple:
                    id = DataServiceGlobals.RequestIdentifier.LoginWithApple;
                    break;
                default:
                    id = DataServiceGlobals.RequestIdentifier.LoginUser;
            }

            Logger.debug("DataServices", "startDebug:    MainActivity - wasAbleToRestoreAndUseApiKey() - calling requestUserProfileUsingApiKey");
            if (sendProfileRequest) {
                requestUserProfile(apiKey, id, false);
            }
            return true;
        }

        return false;
    }

}
