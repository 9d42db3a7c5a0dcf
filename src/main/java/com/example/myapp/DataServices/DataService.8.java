package com.example.myapp.DataServices;

import app.util.AppUtils;
import app.util.Logger;

import crypto.prefs.SessionManager;

import app.notifications.NotificationManager2;
import app.registration3.BasicRegistrationInformation;
import app.report.ReportRequestHolder;
import app.google.login.AuthCodeStore;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.example.myapp.Analytics.AnalyticsService;
import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.DataAdapter.IFlirtSocketEventHandler;
import com.example.myapp.DataServices.DataAdapter.MyApiClientInterface;
import com.example.myapp.DataServices.DataAdapter.Responses.AuthenticationResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.CasinoGetStatusResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.CasinoPostStartPlayResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.CounterFavoriteAllResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.PurchaseResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.SocketMessageReadReceivedResponse;
import com.example.myapp.DataServices.DataModel.BalanceReportCreditEntry;
import com.example.myapp.DataServices.DataModel.Chat.MessageStructure;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.AppCurrentLoginStatus;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.ChatMessageTypeIdentifier;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.LastActionSourceIdentifier;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.ReportUserReasonIdentifier;
import com.example.myapp.DataServices.DataModel.UserProfile;
import com.example.myapp.DataServices.DataTransferObjects.ReportUserRequestDto;
import com.example.myapp.DataServices.DataTransferObjects.UserAuthenticationDto;
import com.example.myapp.DataServices.DataTransferObjects.ValidateEmailRequestDto;
import com.example.myapp.ViewManager;
import com.example.myapp.MainActivity;
import com.example.myapp.constants.Identifiers;
import com.example.myapp.networking.RequestCallback;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ScheduledExecutorService;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

//DataService is the class used throughout the entire app to communicate from the Views to the Model (Cache) and to
// API calls that need to be executed.
public class DataService implements IFlirtSocketEventHandler {
//region Properties
    //region Private Properties
    private static volatile DataService instance;

    private boolean started = false;
    private int pageIndex = 1;
    int firstSaleStep = 0;

    private static final HashMap pendingRequests = new HashMap<>();

    // interface to API:
    private MyApiClientInterface apiClient;

    private CounterFavoriteAllResponse counterFavoriteAll;
    private CasinoGetStatusResponse casinoStatus = null;
    private CasinoPostStartPlayResponse casinoStartPlay = null;

    boolean initialized = false;
    private boolean paused = false;

    final ScheduledExecutorService scheduler;

    SessionManager session;
    boolean busy;
    //endregion Private Properties

    //region Protected Properties
    protected Context context;
    //endregion Protected Properties
//endregion Properties

    //region API calls
    //region USER Calls
    public void authenticateUser2(String authenticationProviderSlug, String appExternalUserId, String exernalToken, boolean loadProfile, boolean fromRegistration, String eraseRegistrationEmail) {

        // Returns with no started or error notification when requests are not possible, when the
        // service is paused, or when the external id or token is null or empty.
        if (requestsArePossible() == false) {
            return;
        }
        if (this.paused)
            return;

        if (appExternalUserId==null || appExternalUserId.isEmpty() || exernalToken==null || exernalToken.isEmpty()) {
            return;
        }

        DataServiceGlobals.RequestIdentifier requestEnum = null;
        switch (authenticationProviderSlug) {
            case "google":
                requestEnum = DataServiceGlobals.RequestIdentifier.LoginWithGoogle;
                break;
            case "facebook":
                requestEnum = DataServiceGlobals.RequestIdentifier.LoginWithFacebook;
                break;
            case "instagram":
                requestEnum = DataServiceGlobals.RequestIdentifier.LoginWithInstagram;
                break;
            case "apple":
                requestEnum = DataServiceGlobals.RequestIdentifier.LoginWithApple;
                break;
        }
        final DataServiceGlobals.RequestIdentifier requestEnumForCallback = requestEnum;
        final UserAuthenticationDto authenticationDto = new UserAuthenticationDto(authenticationProviderSlug);
        authenticationDto.setIdentifier(appExternalUserId);
        authenticationDto.setAuth(exernalToken);
        // An unrecognised provider slug leaves requestEnumForCallback null and nothing is sent.
        // The request also goes out only when checkPendingRequestsList2 returns true for this
        // identifier and dto. Both callback paths remove the entry with the same identifier and
        // the same dto instance, so that pair must stay unchanged between the check and the
        // removals.
        if (requestEnumForCallback!=null && checkPendingRequestsList2(requestEnumForCallback, authenticationDto)==true ) {
            this.apiClient.requestUserLogin(authenticationDto, new RequestCallback() {
                protected void onAuthenticationResult(AuthenticationResponse authResult) {
                    super.onServiceResult(authResult);

                    removePendingRequest(requestEnumForCallback, authenticationDto);

                    Logger.log("DataServices", "intentStartupDebug:    authenticateUser() - onServiceResult");

                    if (authResult != null) {

                        // A response carrying Instagram credentials is handled only as a
                        // credential exchange: no persist id is set, no login status changes and
                        // no profile is requested.
                        if (requestEnumForCallback== DataServiceGlobals.RequestIdentifier.LoginWithInstagram && authResult.getInstagramUserId()!=null && !authResult.getInstagramUserId().isEmpty() && authResult.getInstagramToken()!=null && !authResult.getInstagramToken().isEmpty()) {
                            if (!loadProfile) {
                               // if this is not happening on load we have to cache the instagram ID and token for adding to a later request
                                AuthCodeStore.getInstance().storeInstagramCredentials(authResult.getInstagramUserId(), authResult.getInstagramToken());
                            } else if (ViewManager.getInstance().isSplashVisible()) {
                                ViewManager.getInstance().hideSplashScreen(false);
                            }
                        } else {
                            AppConfigService.getInstance().setPersistId(authResult.getPersistID());
                            if (requestEnumForCallback == DataServiceGlobals.RequestIdentifier.LoginWithFacebook) {
                                BasicRegistrationInformation.getInstance().setCurrentLoginStatus(AppCurrentLoginStatus.App_Facebook_Login_Full_Data, "DataServices - authenticateFacebookUser - success");
                            } else if (requestEnumForCallback == DataServiceGlobals.RequestIdentifier.LoginWithInstagram) {
                                BasicRegistrationInformation.getInstance().setCurrentLoginStatus(AppCurrentLoginStatus.App_Instagram_Login_Full_Data, "DataServices - authenticateInstagramUser - success");
                            } else if (requestEnumForCallback == DataServiceGlobals.RequestIdentifier.LoginWithGoogle) {
                                BasicRegistrationInformation.getInstance().setCurrentLoginStatus(AppCurrentLoginStatus.App_Google_Login_Full_Data, "DataServices - authenticateGoogleUser - success");
                            } else if (requestEnumForCallback == DataServiceGlobals.RequestIdentifier.LoginWithApple) {
                                BasicRegistrationInformation.getInstance().setCurrentLoginStatus(AppCurrentLoginStatus.App_Apple_Login_Full_Data, "DataServices - authenticateGoogleUser - success");
                            }

                            // A success without an api key is only reported. The login status set
                            // above stays, and no profile is requested.
                            if (authResult.getApiKey() != null && !authResult.getApiKey().isEmpty()) {
                                requestUserProfile(authResult.getApiKey(), requestEnumForCallback, true);
                            } else {
                                CrashReporter.logMessage("api-key is null or empty in response of successful dating_authenticate call");
                            }
                        }
                    }
                }

                @Override
                protected void onError(Exception exception) {
                    super.onError(exception);

                    removePendingRequest(requestEnumForCallback, authenticationDto);

                    if (exception instanceof HttpClientErrorException && ((HttpClientErrorException) exception).getStatusCode() == HttpStatus.GONE) {
                        // The deactivated-profile choice is shown only for non-proxy calls started
                        // from registration. The splash is hidden for every 410, whether or not
                        // the choice is shown.
                        if (authenticationDto.useProxyCall() == false && fromRegistration) {
                            Logger.log("DataServices", "registrationDebug:    authenticateUser() - onServiceResult() - profile is deactivated");

                            // The feedback email is sent only if MainActivity is still running
                            // when the callback fires, not when it is built.
                            Runnable temporaryCallback = () -> {
                                if (MainActivity.getInstance().isRunning()) {
                                    AppUtils.sendFeedbackEmail();
                                }
                            };

                            NotificationManager2.getInstance().showNotification(Identifiers.NotificationIdentifier.Notification_General_Error,
                                    NotificationManager2.getInstance().getStore().buildChoiceNotification(null, temporaryCallback, true));
                        }
                        if (ViewManager.getInstance().isSplashVisible()) {
                            ViewManager.getInstance().hideSplashScreen(false);
                        }
                    } else if (exception instanceof HttpClientErrorException && ((HttpClientErrorException) exception).getStatusCode() == HttpStatus.NOT_FOUND && !loadProfile) {
                        // a 404 (not-found) leads to the registration of a new account
                        if (requestEnumForCallback == DataServiceGlobals.RequestIdentifier.LoginWithFacebook) {
                            // Facebook starts registration directly. Instagram gets no follow-up
                            // here. Every other provider first validates the email passed in as
                            // eraseRegistrationEmail.
                            BasicRegistrationInformation.getInstance().startRegistration(requestEnumForCallback, fromRegistration, eraseRegistrationEmail);
                        } else if (requestEnumForCallback != DataServiceGlobals.RequestIdentifier.LoginWithInstagram) {
                            final ValidateEmailRequestDto emailDto = new ValidateEmailRequestDto();
                            emailDto.setMail(eraseRegistrationEmail);

                            validateThirdPartyEmail2(emailDto, requestEnumForCallback, fromRegistration, false);
                        }
                    } else if (ViewManager.getInstance().isSplashVisible()) {
                        ViewManager.getInstance().hideSplashScreen(false);
                    }

                    Logger.log("DataServices", "intentStartupDebug:    authenticateUser() - onError - exception = " + exception.toString());
                    // The error is forwarded for every status, including the 410 and 404 cases
                    // handled above.
                    fireApiRequestError(requestEnumForCallback, exception);
                }

                @Override
                protected void onServiceResult(Object result) {
                    // The cast throws ClassCastException for anything other than an
                    // AuthenticationResponse. A null result passes through and is ignored in
                    // onAuthenticationResult.
                    onAuthenticationResult((AuthenticationResponse) result);
                }

                @Override
                protected void onStart() {
                    super.onStart();

                    Logger.log("DataServices", "intentStartupDebug:    authenticateUser() - onStart");
                    // The started, finished and error notifications all use the same identifier,
                    // so listeners can pair them.
                    fireRequestStartedNotification(requestEnumForCallback);
                }
            });
        }
    }
    public void removeAvatar() {
        // Returns with no notification when session.f() is null, when requests are not possible or
        // when the service is paused.
        if (this.session.f() == null)
            return;

        if (!requestsArePossible())
            return;
        if (this.paused)
            return;

        final DataServiceGlobals.RequestIdentifier requestEnum = DataServiceGlobals.RequestIdentifier.ChangeImageState;
        if (checkPendingRequestsList2(requestEnum, null)==true ) {
            this.apiClient.requestRemoveImageAvatar(new RequestCallback() {

                protected void onProfileResult(UserProfile responseDto) {
                    super.onServiceResult(responseDto);

                    removePendingRequest(requestEnum, null);

                    // The cached own user is replaced only when the response belongs to the
                    // current user. Otherwise no finished notification is sent.
                    if (responseDto != null && DataCachingManager.getInstance().isCurrentUserSlug(responseDto.getSlug())) {

                        DataCachingManager.getInstance().setCurrentUser(responseDto);

                        fireApiRequestFinishedNotification(requestEnum, "NOTIF_API_POST_OWN_USER_PROFILE_DETAILS_UPDATE_REQUEST_FINISHED", null, null);
                    }
                }

                @Override
                protected void onError(Exception exception) {
                    super.onError(exception);

                    removePendingRequest(requestEnum, null);
                    fireApiRequestError(requestEnum, exception);
                }

                @Override
                protected void onServiceResult(Object result) {
                    onProfileResult((UserProfile) result);
                }

                @Override
                protected void onStart() {
                    super.onStart();

                    fireRequestStartedNotification(requestEnum);
                }
            });
        }
    }

    public boolean authenticateWithStoredCredentials() {
        String username = SharedPreferencesManager.getInstance().getUserName();
        String password = SharedPreferencesManager.getInstance().getPassword();

        // A stored username must be 5 to 30 characters and the password at least one character.
        // Otherwise the stored Facebook id and token are tried.
        if (username!=null && !username.isEmpty() && username.length()>=5 && username.length()<=30 && password.length()>=1) {
            // This returns true once usable credentials are present, whatever
            // authorizeUserNormally2 itself returns.
            authorizeUserNormally2("username", username, password, false, false);
            return true;
        } else {
            username = SharedPreferencesManager.getInstance().getFacebookId();
            password = SharedPreferencesManager.getInstance().getFacebookToken();

            if (username != null && !username.isEmpty() && password != null && !password.isEmpty()) {
                // loadProfile is true here, so a 404 for this stored login does not lead to
                // registration.
                authenticateUser2("facebook", username, password, true, false, null);
                return true;
            }
        }

        // False means neither the stored username and password nor the stored Facebook credentials
        // were usable.
        return false;
    }
    public boolean authorizeUserNormally2(String authenticationProviderSlug, String userIdentifier, String password, boolean notificationOnSuccess, boolean fromRegistration) {
        Logger.log("DataServices", "intentStartupDebug:    authorizeUserNormally() with callback");

        boolean requestsPossible = requestsArePossible();
        // Returns false without sending when requests are not possible or the service is paused.
        // Each case is reported to the crash reporter with its own message.
        if (!requestsPossible || this.paused) {
            String message;

            if (!requestsPossible)
                message = "authorize normal request was not possible";
            else
                message = "authorize normal request failed because server considered to be down";
            final Throwable throwable = new Throwable(message);
            CrashReporter.logException(throwable, message);

            return false;
        }

        final DataServiceGlobals.RequestIdentifier requestEnum = DataServiceGlobals.RequestIdentifier.LoginUser;

        final UserAuthenticationDto authenticationDto = new UserAuthenticationDto(authenticationProviderSlug);
        authenticationDto.setIdentifier(userIdentifier);
        authenticationDto.setAuth(password);
        if (checkPendingRequestsList2(requestEnum, authenticationDto)==true ) {
            this.apiClient.requestUserLogin(authenticationDto, new RequestCallback() {
                protected void onAuthenticationResult(AuthenticationResponse authResult) {
                    super.onServiceResult(authResult);

                    removePendingRequest(requestEnum, authenticationDto);

                    Logger.log("DataServices", "intentStartupDebug:    authorizeUserNormally() - onServiceResult");

                    // The result is applied only while no own profile is loaded. A response
                    // arriving after the profile is loaded only hides the splash and is reported.
                    if (authResult != null && DataCachingManager.getInstance().getCurrentUser() == null) {

                        AppConfigService.getInstance().setPersistId(authResult.getPersistID());

                        BasicRegistrationInformation.getInstance().setCurrentLoginStatus(AppCurrentLoginStatus.App_Normal_Login_Full_Data, "DataServices - authorizeUserNormally");

                        if (authResult.getApiKey() != null && !authResult.getApiKey().isEmpty()) {
                            // The authenticated notification goes out before the profile request,
                            // and only when the caller asked for it.
                            if (notificationOnSuccess) {
                                fireApiRequestFinishedNotification(requestEnum, "NOTIF_API_Login_Authenticated", null, null);
                            }
                            requestUserProfile(authResult.getApiKey(), requestEnum, true);
                        } else {
                            CrashReporter.logMessage("api-key is null or empty in response of successful dating_proxy_authenticate call");

                            // Without an api key the user is sent to email verification instead of
                            // loading the profile.
                            ViewManager.getInstance().goToPage2(Identifiers.PageIdentifier.PAGE_REGISTRATION_EMAIL_VERIFICATION, null);
                            ViewManager.getInstance().hideSplashScreenView2(false, true);
                        }
                    } else {
                        ViewManager.getInstance().hideSplashScreenView2(false, true);

                        if (DataCachingManager.getInstance().getCurrentUser() != null) {
                            CrashReporter.logException(new Throwable("own profile is already loaded in response of successful dating_proxy_authenticate call"),"own profile is already loaded in response of successful dating_proxy_authenticate call");

                            // Outside debug mode, the login is completed only from the start,
                            // login, password and early registration pages listed below. On any
                            // other page nothing more happens.
                            if (!MainActivity.debugMode) {
                                Identifiers.PageIdentifier currentPage = ViewManager.getInstance().getCurrentPage2();
                                if (currentPage != null) {
                                    switch (currentPage) {
                                        case PAGE_INITIAL_APP_START:
                                        case PAGE_LOGIN:
                                        case PAGE_FORGOT_PASSWORD:
                                        case Page_PasswordReset:
                                        case PAGE_REGISTRATION_GENDER:
                                        case PAGE_REGISTRATION_AGE:
                                        case PAGE_REGISTRATION_LOCATION:
                                        case PAGE_REGISTRATION_USERNAME:
                                            MainActivity.getInstance().handleUserLogin();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                protected void onError(Exception exception) {
                    super.onError(exception);

                    removePendingRequest(requestEnum, authenticationDto);

                    if (exception instanceof HttpClientErrorException && ((HttpClientErrorException) exception).getStatusCode() == HttpStatus.GONE) {
                        ViewManager.getInstance().hideSplashScreenView2(true, true);
                        if (authenticationDto.useProxyCall() == false && fromRegistration) {
                            Logger.log("DataServices", "registrationDebug:    authorizeUserNormally() - onServiceResult() - profile is deactivated");

                            Runnable temporaryCallback = () -> {
                                if (MainActivity.getInstance().isRunning()) {
                                    AppUtils.sendFeedbackEmail();
                                }
                            };

                            NotificationManager2.getInstance().showNotification(Identifiers.NotificationIdentifier.Notification_General_Error,
                                    NotificationManager2.getInstance().getStore().buildChoiceNotification(null, temporaryCallback, true));
                        }
                    } else {
                        ViewManager.getInstance().hideSplashScreenView2(false, true);
                    }

                    Logger.log("DataServices", "intentStartupDebug:    authorizeUserNormally() - onError - exception = " + exception.toString());
                    fireApiRequestError(requestEnum, exception);
                }

                @Override
                protected void onServiceResult(Object result) {
                    onAuthenticationResult((AuthenticationResponse) result);
                }

                @Override
                protected void onStart() {
                    super.onStart();

                    Logger.log("DataServices", "intentStartupDebug:    authorizeUserNormally() - onStart");
                    fireRequestStartedNotification(requestEnum);
                }
            });

            // True means the request was handed to apiClient. False is also returned when
            // checkPendingRequestsList2 rejects it.
            return true;
        }

        return false;
    }
    public void reportUser(final String targetUserSlug, final ReportUserReasonIdentifier reason, String reportMessage) {
        // Returns with no notification when session.f() is null, when requests are not possible or
        // when the service is paused.
        if (this.session.f() == null)
            return;

        if (!requestsArePossible())
            return;
        if (this.paused)
            return;

        final DataServiceGlobals.RequestIdentifier requestEnum = DataServiceGlobals.RequestIdentifier.ReportUserOrContent;
        ReportUserRequestDto reportUserRequest = new ReportUserRequestDto();
        // The server receives the enum's ordinal, so reordering or inserting constants in
        // ReportUserReasonIdentifier changes which reason is reported.
        reportUserRequest.setReasonId(reason.ordinal());
        reportUserRequest.setTextMessage(reportMessage);
        // The holder pairs the target slug with the request and serves as the pending-request key.
        // It is removed on both the result and the error path.
        final ReportRequestHolder requestHolder = new ReportRequestHolder();
        requestHolder.setMessage(targetUserSlug);
        requestHolder.setRequest(reportUserRequest);
        if (checkPendingRequestsList2(requestEnum, requestHolder)==true ) {
            this.apiClient.requestReportUserOrContent(targetUserSlug, reportUserRequest, new RequestCallback() {

                protected void onProfileResult(UserProfile responseDto) {
                    super.onServiceResult(responseDto);

                    removePendingRequest(requestEnum, requestHolder);

                    fireApiRequestFinishedNotification(requestEnum, "NOTIF_Report_User_Finished", responseDto, targetUserSlug);
                }

                @Override
                protected void onError(Exception exception) {
                    super.onError(exception);

                    removePendingRequest(requestEnum, requestHolder);

                    fireApiRequestError(requestEnum, exception);
                }

                @Override
                protected void onServiceResult(Object result) {
                    onProfileResult((UserProfile) result);
                }

                @Override
                protected void onStart() {
                    super.onStart();

                    fireRequestStartedNotification(requestEnum);
                }
            });
        }
    }
    //endregion User Call
//endregion API calls

    //region Events
    @Override
    public void socketOnProfileWritingReceived(String userSlug) {
        Logger.log("DataServices", "writingAnimationDebug:      - socketOnProfileWritingReceived("+userSlug+")");

        if (userSlug != null && !userSlug.isEmpty()) {
            // One synced timestamp feeds both the last-seen date and the last-action update, so
            // both receive the same Date.
            long nowTime = AppConfigService.getInstance().getSyncedTimeMillis(true);
            Date lastActionDate = new Date(nowTime);

            DataCachingManager.getInstance().putLastSeenDate(userSlug, lastActionDate);

            DataCachingManager.getInstance().updateUsersLastActionDateIfNeeded2(userSlug, lastActionDate, LastActionSourceIdentifier.SOCKET_PROFILE_WRITING_EVENT);


            fireApiRequestFinishedNotification(DataServiceGlobals.RequestIdentifier.SOCKET_PROFILE_WRITING, "NOTIF_SOCKET_PROFILE_WRITING_RECEIVED", userSlug, null);

        }
    }

    @Override
    public void socketOnVisitReceived(UserProfile profile) {
        if (profile != null) {
            // The visitor is cached before listeners are notified, so receivers of the
            // notification already find it in the VISITORS list.
            DataCachingManager.getInstance().cacheProfileInListByType(profile, Identifiers.UserListTypeIdentifier.VISITORS, true);

            fireApiRequestFinishedNotification(DataServiceGlobals.RequestIdentifier.SOCKET_VISITOR, "NOTIF_SOCKET_PROFILE_VISIT_RECEIVED", profile, null);
        }
    }

    @Override
    public void socketOnCreditsBuyConfirmationEventReceived(PurchaseResponse socketPurchaseResponse) {

        Logger.log("DataServices", "purchaseDebug:      onCreditsBuyConfirmationEventReceived");

        if (socketPurchaseResponse!=null) {

            if (socketPurchaseResponse.getSaleCount() == 1) {
                AnalyticsService.getInstance().trackEventWithSlug("EVENT_ID_FIRST_SALE", null);
            }
            // While firstSaleStep stays 0, any sale count above zero schedules the paying-users
            // report. For example, a count of 1 both tracks the first sale above and schedules the
            // report.
            if (socketPurchaseResponse.getSaleCount() > firstSaleStep) {

                Logger.log("DataServices", "DAILY_PAYING_USERS"
                        + " PurchaseResponse"
                        + " amount: " + socketPurchaseResponse.getAmount()
                        + " getProduct: " + socketPurchaseResponse.getProduct()
                        + " purchaseId: " + socketPurchaseResponse.getPurchaseId()
                        + " source: " + socketPurchaseResponse.getSource());

                AppConfigService.getInstance().schedulePayingUsersReport();
            }

            // Each confirmed purchase resets the connection before listeners are notified.
            resetConnection();

            String notification = "NOTIF_SOCKET_CREDITS_BUY_CONFIRMATION_RECEIVED";
            DataServiceGlobals.RequestIdentifier identifier = DataServiceGlobals.RequestIdentifier.SOCKET_CREDITS_RECEIVED;
            Logger.log("DataServices", "purchaseDebug:      onCreditsBuyConfirmationEventReceived, response != null");
            fireApiRequestFinishedNotification(identifier, notification, socketPurchaseResponse, null);
        }
    }

    @Override
    public void socketOnCreditsSpentEventReceived(BalanceReportCreditEntry balanceReportCreditEntry) {

        Logger.log("DataServices", "purchaseDebug:      onCreditsSpentEventReceived");

        DataServiceGlobals.RequestIdentifier identifier = DataServiceGlobals.RequestIdentifier.Credits;

        if (balanceReportCreditEntry!=null) {

            Logger.log("DataServices", "purchaseDebug:      onCreditsSpentEventReceived, reference: "+balanceReportCreditEntry.getReferenceName()+" amount: "+balanceReportCreditEntry.getAmount());

            String notificationCreditsSpentEventReceived = "NOTIF_SOCKET_CREDITS_SPENT_EVENT_RECEIVED";
            fireApiRequestFinishedNotification(identifier, notificationCreditsSpentEventReceived, balanceReportCreditEntry, null);

            // A spent-credits event does not reset the connection while the bonus-credits page is
            // shown. On any other page it resets the connection after the notification.
            if (ViewManager.getInstance().getCurrentPage2() != Identifiers.PageIdentifier.Page_BonusCredits) {
                resetConnection();
            }
        }
    }

    @Override
    public void socketOnProfileWakeupReceived(String[] userSlugs) {
        // Only the first slug is checked for emptiness; the later entries go to the cache as they
        // are.
        if (userSlugs != null && userSlugs.length > 0 && !userSlugs[0].isEmpty()) {

            long nowTime = AppConfigService.getInstance().getSyncedTimeMillis(false);

            // Only a positive synced time updates last-action dates. The wakeup notification below
            // still fires when the time is zero or negative.
            if (nowTime > 0) {
                Date lastActionDate = new Date(nowTime);

                for (String userSlug : userSlugs) {
                    DataCachingManager.getInstance().updateUsersLastActionDateIfNeeded2(userSlug, lastActionDate, LastActionSourceIdentifier.SOCKET_PROFILE_WAKEUP_EVENT);
                }
            }

            fireApiRequestFinishedNotification(DataServiceGlobals.RequestIdentifier.SOCKET_PROFILE_WAKEUP, "NOTIF_SOCKET_PROFILE_WAKEUP_RECEIVED", userSlugs, null);

        }
    }

    @Override
    public void socketOnMatchReceived(UserProfile profile) {
        if (profile != null) {
            // Cached lists are updated for the match before the notification fires.
            DataCachingManager.getInstance().handleUserMatchedInCachedLists(profile);

            fireApiRequestFinishedNotification(DataServiceGlobals.RequestIdentifier.SOCKET_MATCH, "NOTIF_SOCKET_MATCH_RECEIVED", profile, null);
        }
    }

    @Override
    public void socketOnLikeMeReceived(UserProfile profile) {
        if (profile != null) {
            DataCachingManager.getInstance().cacheProfileInListByType(profile, Identifiers.UserListTypeIdentifier.LIKE_ME, true);

            fireApiRequestFinishedNotification(DataServiceGlobals.RequestIdentifier.SOCKET_LIKE_ME, "NOTIF_SOCKET_LIKE_ME_RECEIVED", profile, null);
        }
    }

    @Override
    public void socketOnChatMessageReceived(final MessageStructure message) {
        if (message != null) {
            ChatMessageTypeIdentifier messageType = ChatMessageTypeIdentifier.fromInt(message.getType());

            if (messageType != null) {
                long messageDelayInMilliSeconds = 0;

                if (message.isMaster() && messageType == ChatMessageTypeIdentifier.CHAT_MESSAGE_WITH_MEDIA) {
                    messageDelayInMilliSeconds = 1000;
                }

                // Everything below runs on the main thread. Media messages flagged master are held
                // back by 1000 ms; all other messages are posted with no delay.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    if (!message.isMaster()) {
                        // Only messages not flagged master record the conversation's date.
                        long nowTime = AppConfigService.getInstance().getSyncedTimeMillis(true);
                        Date time = new Date(nowTime);
                        DataCachingManager.getInstance().putIdDate(message.getConversationId(), time);
                    }

                    final Intent intent = new Intent("NOTIF_SOCKET_CHAT_CONVERSATION_MESSAGE_RECEIVED");
                    intent.putExtra("FLIRTDS_NOTIF_Param_Data", message);
                    Logger.log("DataServices", "pendingDispatchMessageDebug:     on Socket calling addMessageToList");

                    boolean isMarketMessage = messageType == ChatMessageTypeIdentifier.MARKETING_MESSAGE;
                    Logger.log("DataServices", "marketingSocketDebug:     socketOnChatMessageReceived - isMarketingMessage = "+isMarketMessage);

                    // Marketing messages are dropped here: no cache update, no counter request and
                    // no broadcast.
                    if (isMarketMessage) {

                        CrashReporter.logException(new Exception(), "new marketing-message on socket-event via old message-implementation. App will ignore this.");
                        return;
                    } else {
                        Logger.log("DataServices", "marketingSocketDebug:     socketOnChatMessageReceived - isMarketingMessage = "+isMarketMessage+" - calling addMessageToExistingCachedConversationMessagesResponse()");

                        // The message is appended to the cached conversation messages before the
                        // conversation list itself is updated below.
                        DataCachingManager.getInstance().addMessageToExistingCachedConversationMessagesResponse(message, null, null);

                        requestCounterLikeNew();

                        // If the existing conversation could not be updated, conversations are
                        // requested again and the intent is handed over instead of being broadcast
                        // here. The broadcast at the end therefore only happens after a successful
                        // update.
                        if (!DataCachingManager.getInstance().updateMessageOfExistingConversationResponseAndReportSuccess2(message, null, true, false, true)) {
                            requestChatConversationsAndNotify(3, 0, intent);
                            return;
                        }
                    }

                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }, messageDelayInMilliSeconds);
            }
        }
    }

    @Override
    public void socketOnChatMessageReadReceived(SocketMessageReadReceivedResponse socketMessageReadReceivedResponse) {
        if (socketMessageReadReceivedResponse != null) {
            // The read broadcast is sent only when the cache returns a non-empty conversation
            // slug.
            String conversationSlug = DataCachingManager.getInstance().markMessageReadFromSocket(socketMessageReadReceivedResponse);

            if (conversationSlug != null && !conversationSlug.isEmpty()) {
                final Intent intent = new Intent("NOTIF_SOCKET_CHAT_CONVERSATION_MESSAGE_MARKED_AS_READ_RECEIVED");
                intent.putExtra("FLIRTDS_NOTIF_Param_Data", conversationSlug);

                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }
    }

//endregion Events
}
