package com.example.myapp.DataServices;
import app.util.Logger;

import crypto.prefs.SessionManager;

import app.notifications.NotificationManager2;
import android.content.Context;
import com.example.myapp.DataServices.DataAdapter.IFlirtSocketEventHandler;
import com.example.myapp.DataServices.DataAdapter.ISocketClient;
import com.example.myapp.DataServices.DataAdapter.MyApiClientInterface;
import com.example.myapp.DataServices.DataAdapter.Responses.BalanceReportResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.BuyStickerGroupResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.CasinoGetStatusResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.CasinoPostStartPlayResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.CounterFavoriteAllResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.CounterLikeAllResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.CounterLikeNewResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.EmptyResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.ServerStatusResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.UserProfileListResponse;
import com.example.myapp.DataServices.DataModel.CatlopPaymentProcess;
import com.example.myapp.DataServices.DataModel.Chat.MessageStructure;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.PreferenceIdentifier;
import com.example.myapp.DataServices.DataModel.UserProfile;
import com.example.myapp.DataServices.DataModel.userProfile.UserProfileImage;
import com.example.myapp.DataServices.DataModel.userProfile.UserProfilePreferences;
import com.example.myapp.DataServices.DataTransferObjects.AssignPreferenceRequestDto;
import com.example.myapp.DataServices.DataTransferObjects.ValidateEmailRequestDto;
import com.example.myapp.DataServices.RequestDataContainer.SearchPreferencesRequestContainer;
import com.example.myapp.AnonymousRegistrationManager;
import com.example.myapp.ViewManager;
import com.example.myapp.UserInterface.ChatsAndMatches.Conversations.Messages.ChatviewRedesignedFragment;
import com.example.myapp.constants.Identifiers.NotificationIdentifier;
import com.example.myapp.constants.Identifiers.PageIdentifier;
import com.example.myapp.constants.Identifiers.UserListTypeIdentifier;
import com.example.myapp.StickerManager;
import com.example.myapp.networking.RequestCallback;
import app.report.CounterState;
import app.search.SearchConfigViewHolder;
import app.search.SearchSettings;
import java.util.HashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

/**
 * Starts API requests and reports their lifecycle to listeners. Every request method first checks
 * requestsArePossible() and, in most cases, that the service is not paused. A call goes ahead only
 * when checkPendingRequestsList2 accepts its (identifier, reference) pair. Both onError and the
 * result handler remove that same pair, so the reference passed to the check and to
 * removePendingRequest must be the same value.
 */
public class DataService implements IFlirtSocketEventHandler {
    public long lastCreditTime;
    int analyticsState = Integer.MAX_VALUE;
    boolean initialized = false;
    boolean active;
    private ISocketClient socketClient;
    SessionManager session;
    private MyApiClientInterface apiClient;
    private CounterLikeAllResponse counterLikeAll;
    private CounterLikeNewResponse counterLikeNew;
    protected Context context;
    private boolean currencyRequestRunning;
    private CounterFavoriteAllResponse counterFavoriteAll;
    private String googleAuthKey;
    private float currentValue = 0.0F;
    private CasinoGetStatusResponse casinoStatus = null;
    private CasinoPostStartPlayResponse casinoStartPlay = null;
    private boolean isInitialized = false;
    private boolean paused = false;

    public void requestServerStatus() {
        if (this.requestsArePossible()) {
            Logger.debug("DataServices", "requestServerState");
            final DataServiceGlobals.RequestIdentifier identifier = DataServiceGlobals.RequestIdentifier.ServerStatus;
            Object reference = null;
            // There is no per-call reference: the pending pair is the identifier with null, and
            // both callbacks remove it with the same null.
            final Object requestReference = reference;
            if (this
                    .checkPendingRequestsList2(
                            identifier,
                            reference

                    )) {
                this.apiClient.requestServerState(new RequestCallback() {
                    @Override
                    protected void onStart() {
                        super.onStart();
                        fireRequestStartedNotification(identifier);
                    }

                    @Override
                    protected void onError(Exception exception) {
                        super.onError(exception);
                        removePendingRequest(
                                identifier,
                                requestReference);
                        Logger.debug("DataServices", "requestServerState onError");
                        // A failed status request shows the configured page before listeners are
                        // told of the error.
                        AppConfigService.getInstance().
                                showPageForIdentifier();
                        fireApiRequestError(identifier, exception);
                    }

                    @Override
                    protected void onServiceResult(Object result) {
                        // The cast assumes the client returns this response type. Any other type
                        // throws a ClassCastException here, before the pending entry is removed.
                        handleResult((ServerStatusResponse) result);
                    }

                    protected void handleResult(ServerStatusResponse result) {
                        super.onServiceResult(result);
                        removePendingRequest(
                                identifier,
                                requestReference);
                        fireApiRequestFinishedNotification(identifier,
                                "API_Server_Status_Finished", result,
                                null);
                    }
                });
            }
        }
    }

    public void removeHiddenImage(final int picturePosition) {
        if (session.getActiveSession() != null && this.requestsArePossible() && !paused) {
            final DataServiceGlobals.RequestIdentifier identifier = DataServiceGlobals.RequestIdentifier.REMOVE_IMAGE_HIDDEN;
            // The position is boxed and used as the pending reference, so different positions can
            // be pending at the same time.
            final Object requestReference = picturePosition;
            if (this.checkPendingRequestsList2(identifier,
                    requestReference)) {

                this.apiClient.requestRemoveImageHidden(
                        picturePosition,
                        new RequestCallback() {
                            @Override
                            protected void onStart() {
                                super.onStart();
                                fireRequestStartedNotification(identifier);
                            }

                            @Override
                            protected void onError(Exception exception) {
                                super.onError(exception);
                                removePendingRequest(
                                        identifier,
                                        requestReference);
                                fireApiRequestError(identifier, exception);

                            }

                            @Override
                            protected void onServiceResult(Object result) {
                                handleResult((UserProfileImage) result);
                            }
                            protected void handleResult(UserProfileImage result) {
                                super.onServiceResult(result);
                                removePendingRequest(
                                        identifier,
                                        requestReference);
                                // With no cached current user, the image is not applied and no
                                // finished notification fires. Only the pending entry is cleared.
                                if (DataCachingManager.getInstance()
                                        .getCurrentUser() != null) {
                                    DataCachingManager.getInstance()
                                            .getCurrentUser().updateImage(result);
                                    fireApiRequestFinishedNotification(identifier,
                                            "NOTIF_API_POST_OWN_USER_PROFILE_DETAILS_UPDATE_REQUEST_FINISHED",
                                            null, null);
                                }
                            }
                        });
            }
        }
    }

    public void blockUser(final String psuedonymn) {
        if (this.requestsArePossible() && !paused) {
            final DataServiceGlobals.RequestIdentifier identifier = DataServiceGlobals.RequestIdentifier.BlockingUser;
            // The pseudonym is the pending reference, so blocking two different users are separate
            // requests.
            final Object requestReference = psuedonymn;
            if (this
                    .checkPendingRequestsList2(identifier, psuedonymn)) {

                this.apiClient.requestBlockUser(
                        psuedonymn,
                        true,
                        new RequestCallback() {
                            @Override
                            protected void onStart() {
                                super.onStart();
                                fireRequestStartedNotification(identifier);
                            }

                            @Override
                            protected void onError(Exception exception) {
                                super.onError(exception);
                                removePendingRequest(
                                        identifier,
                                        requestReference);
                                fireApiRequestError(identifier, exception);
                                // The loading symbol is hidden on both the error path and the
                                // success path.
                                ViewManager.getInstance().hideLoadingSymbol2();
                            }

                            @Override
                            protected void onServiceResult(Object result) {
                                handleResult((UserProfile) result);
                            }
                            protected void handleResult(final UserProfile result) {
                                super.onServiceResult(result);
                                removePendingRequest(
                                        identifier,
                                        requestReference);
                                // The confirmation shown to the user is built from the returned
                                // profile, not from the pseudonym passed in.
                                HashMap notificationParameters = NotificationManager2.getInstance()
                                        .getStore().getUserBlockedParameters(
                                                result);
                                NotificationManager2.getInstance()
                                        .showNotification(
                                                NotificationIdentifier.Unspecified,
                                                notificationParameters);
                                // The like counter is refreshed after a block, and the cached
                                // lists are then updated to reflect the blocked profile.
                                requestCounterLikeNew();
                                DataCachingManager.getInstance()
                                        .handleUserBlockedInCachedLists2(result);
                                // The pseudonym and true are passed to listeners as the
                                // notification's extra values.
                                fireApiRequestFinishedNotification(identifier,
                                        "NOTIF_API_Block_Or_Unblock_User_Finished",
                                        psuedonymn, true);
                                ViewManager.getInstance().hideLoadingSymbol2();

                            }
                        });
            }
        }
    }

    /**
     * Sends a payment report when possible, or reschedules it. Only calls with reportSuccess set
     * and a payment whose canReport() is true are ever rescheduled. A failed report is left to
     * PaymentReportRequest, which receives the same payment as its pending reference.
     */
    public void reportAppPayment(final CatlopPaymentProcess payment, boolean reportSuccess) {

        if (this.requestsArePossible() && !paused) {
            Logger.debug("DataServices", "PaymentDebug:    requestAppPaymentReport");

            final DataServiceGlobals.RequestIdentifier identifier = DataServiceGlobals.RequestIdentifier.AppPaymentReport;
            if (payment != null && payment.canReport()) {
                if (this
                        .checkPendingRequestsList2(identifier,
                                payment)) {
                    apiClient.requestAppPaymentReport(payment, new PaymentReportRequest(this, identifier, payment, reportSuccess));
                } else {
                    /*** Schedule next run..***/
                    if (reportSuccess && payment.canReport()) {
                        // A report for this payment is still pending, so try again in 21 seconds.
                        // Each run can schedule another, so this repeats every 21 seconds until
                        // the pending entry clears or canReport() turns false.
                        scheduler.schedule(() -> {
                            reportAppPayment(payment, reportSuccess);
                        }, 21, TimeUnit.SECONDS);
                    }
                }
            }
        } else {
            if (reportSuccess && payment != null && payment.canReport()) {
                // Requests are not possible or the service is paused, so retry sooner, after 5
                // seconds, under the same conditions. A null payment is never rescheduled.
                scheduler.schedule(() -> {
                    reportAppPayment(payment, reportSuccess);
                }, 5, TimeUnit.SECONDS);
            }
        }

    }

    public void requestPasswordReset(final String email) {
        if (this.requestsArePossible() && !paused) {
            final DataServiceGlobals.RequestIdentifier identifier = DataServiceGlobals.RequestIdentifier.RequestResetPassword;
            final Object requestReference = email;
            if (this.checkPendingRequestsList2(identifier,
                    email)) {

                // The email is the pending reference, so repeated resets for the same address
                // share one pending entry.
                this.apiClient.requestResetPassword(email,
                        new RequestCallback() {
                            @Override
                            protected void onStart() {
                                super.onStart();
                                fireRequestStartedNotification(identifier);
                            }

                            @Override
                            protected void onError(Exception exception) {
                                super.onError(exception);
                                removePendingRequest(
                                        identifier,
                                        requestReference);

                                // A 404 means no account matches the email. It gets its own
                                // notification instead of the general error.
                                if (exception instanceof HttpClientErrorException) {
                                    HttpClientErrorException ex = ((HttpClientErrorException) exception);
                                    if (ex.getStatusCode() == HttpStatus.NOT_FOUND) {

                                        HashMap notification = NotificationManager2.getInstance().getStore().getUserNotFoundParameters();
                                        NotificationManager2.getInstance()
                                                .showNotification(
                                                        NotificationIdentifier.Notification_General_Error
                                                        ,
                                                        notification);
                                        // The login page is opened only when nobody is logged in,
                                        // for example when the reset was started from the login
                                        // screen.
                                        if (DataCachingManager.getInstance()
                                                .getCurrentUser() == null) {
                                            ViewManager.getInstance().goToPage2(
                                                    PageIdentifier.PAGE_LOGIN, null);
                                        }
                                        // This returns before fireApiRequestError, so on a 404
                                        // listeners see the notification but get no error event.
                                        // The pending entry was already removed above.
                                        return;
                                    }
                                }

                                // Every other failure, including non-HTTP exceptions, shows the
                                // general error and then notifies listeners.
                                HashMap notification = NotificationManager2.getInstance().getStore().getGeneralErrorParameters();
                                NotificationManager2.getInstance()
                                        .showNotification(
                                                NotificationIdentifier.Notification_General_Error
                                                ,
                                                notification
                                        );
                                fireApiRequestError(identifier, exception);
                            }

                            @Override
                            protected void onServiceResult(Object result) {
                                handleResult((EmptyResponse) result);
                            }

                            protected void handleResult(EmptyResponse result) {
                                super.onServiceResult(result);
                                removePendingRequest(identifier,
                                        requestReference);

                                HashMap notification = NotificationManager2.getInstance().getStore().getEmailSentParameters();
                                NotificationManager2.getInstance()
                                        .showNotification(

                                                NotificationIdentifier.Notification_Email_Received


                                                , notification);
                                // After the email is sent, a logged-out user is sent back to the
                                // login page. A logged-in user stays where they are.
                                if (DataCachingManager.getInstance()
                                        .getCurrentUser() == null) {
                                    ViewManager.getInstance().goToPage2(
                                            PageIdentifier.PAGE_LOGIN, null);
                                }
                                fireApiRequestFinishedNotification(identifier,
                                        "NOTIF_Request_Reset_Password_Token_Finished",
                                        result, null);

                            }
                        });
            }
        }
    }

    public void buyStickerGroup(final String groupId, final String senderSlug) {
        if (this.requestsArePossible() && !paused) {
            final DataServiceGlobals.RequestIdentifier identifier = DataServiceGlobals.RequestIdentifier.BuySticker;
            final Object requestReference = groupId;
            if (this
                    .checkPendingRequestsList2(identifier,
                            groupId)) {
                this.apiClient.buyStickerGroup(groupId,
                        new RequestCallback() {
                            @Override
                            protected void onStart() {
                                super.onStart();
                                fireRequestStartedNotification(identifier);
                            }

                            @Override
                            protected void onError(Exception exception) {
                                super.onError(exception);
                                removePendingRequest(
                                        identifier,
                                        requestReference);
                                // The static purchase flag is cleared on both paths so the chat
                                // view is not left waiting.
                                ChatviewRedesignedFragment.stickerPurchaseInProgress = false;
                                // Errors go out with the sender slug through
                                // sendRequestErrorBroadcast instead of fireApiRequestError.
                                sendRequestErrorBroadcast(
                                        identifier,
                                        exception,
                                        senderSlug);

                            }

                            @Override
                            protected void onServiceResult(Object result) {
                                handleResult((BuyStickerGroupResponse) result);
                            }
                            protected void handleResult(BuyStickerGroupResponse result) {
                                super.onServiceResult(result);
                                removePendingRequest(
                                        identifier,
                                        requestReference);
                                isInitialized = true;
                                // The sticker data is refreshed before the flag is cleared and
                                // listeners are notified.
                                StickerManager.getInstance()
                                        .refresh();
                                ChatviewRedesignedFragment.stickerPurchaseInProgress = false;
                                fireApiRequestFinishedNotification(
                                        identifier,
                                        "NOTIF_API_Chat_Conversation_Get_Sticker_Finished",
                                        result, null);
                            }
                        });
            }
        }
    }

    public void assignPreference(final String psuedonymn,
                                 final PreferenceIdentifier identifier) {
        if (this.session
                .getActiveSession() != null) {
            // Null or empty pseudonyms are ignored without any request or notification.
            if (this.requestsArePossible() && !paused && psuedonymn != null && !psuedonymn.isEmpty()) {
                final DataServiceGlobals.RequestIdentifier requestIdentifier = DataServiceGlobals.RequestIdentifier.ASSIGN_PREFERENCE;
                // One DTO instance serves as the pending reference for both the check and the
                // later removal.
                final AssignPreferenceRequestDto dto = new AssignPreferenceRequestDto(
                        psuedonymn, identifier);
                if (this.checkPendingRequestsList2(requestIdentifier,
                        dto)) {
                    this.apiClient.requestAssignPreference(dto, new RequestCallback() {
                        @Override
                        protected void onStart() {
                            super.onStart();
                            fireRequestStartedNotification(requestIdentifier);
                        }

                        @Override
                        protected void onError(Exception exception) {
                            super.onError(exception);
                            removePendingRequest(
                                    requestIdentifier,
                                    dto);

                            fireApiRequestError(requestIdentifier,
                                    exception);
                        }

                        @Override
                        protected void onServiceResult(Object result) {
                            handleResult((UserProfilePreferences) result);
                        }
                        protected void handleResult(final UserProfilePreferences result) {
                            super.onServiceResult(result);
                            removePendingRequest(
                                    requestIdentifier,
                                    dto);
                            if (result != null) {
                                if (DataCachingManager.getInstance()
                                        .getCurrentUser() != null) {
                                    // a LIKE always refreshes the lists; other preferences only if the profile was liked before
                                    boolean mustBeUpdated = true;
                                    // A non-LIKE preference triggers a refresh only when this
                                    // pseudonym is in the liked list the cached user had before
                                    // this response. For example, a later non-LIKE change on a
                                    // profile that was liked earlier still refreshes SEARCH and
                                    // RADAR, because setPreferences below has not replaced that
                                    // list yet.
                                    if (identifier != PreferenceIdentifier.LIKE) {
                                        mustBeUpdated = false;
                                        if (DataCachingManager.getInstance().getCurrentUser().getPreferences() != null
                                                && DataCachingManager.getInstance().getCurrentUser().getPreferences().getLikedPreferences() != null) {
                                            // The loop scans the whole array without stopping at a
                                            // match, so duplicate entries only set the same flag
                                            // again.
                                            for (int i = 0; i < DataCachingManager.getInstance().getCurrentUser().getPreferences().getLikedPreferences().length; i++) {
                                                if (psuedonymn.equals(DataCachingManager.getInstance().getCurrentUser().getPreferences().getLikedPreferences()[i])) {
                                                    mustBeUpdated = true;
                                                }
                                            }
                                        }
                                    }
                                    if (mustBeUpdated) {
                                        DataCachingManager.getInstance().markListNeedsRefresh(UserListTypeIdentifier.SEARCH);
                                        DataCachingManager.getInstance().markListNeedsRefresh(UserListTypeIdentifier.RADAR);
                                    }
                                    Logger.debug("DataServices", "setCachedProfilesListMustBeRefreshed? " + mustBeUpdated);
                                    // This must stay after the liked-list check above, because
                                    // replacing the preferences first would make that check read
                                    // the new list instead of the old one.
                                    DataCachingManager.getInstance()
                                            .getCurrentUser()
                                            .setPreferences(result);
                                }
                            }
                            // This finished notification fires even when the result is null or no
                            // current user is cached, so listeners always get a completion event
                            // on success.
                            fireApiRequestFinishedNotification(requestIdentifier,
                                    "NOTIF_API_POST_OWN_USER_PROFILE_DETAILS_UPDATE_REQUEST_FINISHED",
                                    null, null);
                        }
                    });
                }
            }
        }

    }


    public void respondToGalleryRequest(final String psuedonymn,
                                        final boolean accept) {

        if (session
                .getActiveSession() != null) {
            if (this.requestsArePossible()&& !paused) {
                final DataServiceGlobals.RequestIdentifier identifier = DataServiceGlobals.RequestIdentifier.RESPOND_TO_GALLERY_REQUEST;
                final Object requestReference = psuedonymn;
                if (this
                        .checkPendingRequestsList2(identifier,
                                psuedonymn)) {
                    this.apiClient.requestHandleGalleryRequest(
                            psuedonymn, accept,
                            new RequestCallback() {
                                @Override
                                protected void onStart() {
                                    super.onStart();
                                    fireRequestStartedNotification(identifier);
                                }

                                @Override
                                protected void onError(Exception exception) {
                                    super.onError(exception);
                                    removePendingRequest(
                                            identifier,
                                            requestReference);
                                    fireApiRequestError(identifier, exception);
                                }

                                @Override
                                protected void onServiceResult(Object result) {
                                    handleResult((MessageStructure) result);
                                }

                                protected void handleResult(final MessageStructure result) {
                                    super.onServiceResult(result);
                                    removePendingRequest(
                                            identifier,
                                            requestReference);
                                    // Gallery access is marked for refresh whether the request was
                                    // accepted or declined.
                                    DataCachingManager.getInstance()
                                            .setGalleryAccessNeedsRefresh(
                                                    true);
                                    // Only an accepted request reloads the conversation, because
                                    // accepting changes its messages.
                                    if (accept) {
                                        {
                                            loadMessages(psuedonymn, false);
                                        }
                                    }
                                    // The conversation's gallery requests are marked as responded
                                    // after either answer.
                                    DataCachingManager
                                            .getInstance()
                                            .markConversationGalleryRequestsResponded(
                                                    psuedonymn);
                                    fireApiRequestFinishedNotification(identifier,
                                            "NOTIF_API_RESPOND_TO_GALLERY_REQUEST_REQUEST_FINISHED",
                                            psuedonymn, null);
                                }
                            });
                }
            }
        }

    }

    /**
     * Retries anonymous registration after the connection comes back. This happens only when the
     * session exists and has not expired, no user is cached, a reload was requested and the
     * service is not disabled.
     */
    public void handleConnectionRecovered() {
        if (DataService.getInstance().getSession() != null && !DataService.getInstance().getSession().isExpired()) {
            if (DataCachingManager.getInstance()
                    .getCurrentUser() == null) {
                if (getInstance().isReloadRequested() && !getInstance().isDisabled()) {
                    Logger.debug("DataServices", "_handleConnectionRecovered ValidateEmailRequestDto");
                    // Validation reuses the stored anonymous email and passes false as the second
                    // argument.
                    ValidateEmailRequestDto anonymousMail = new ValidateEmailRequestDto();
                    anonymousMail.setMail(AnonymousRegistrationManager.getInstance().getAnonymousEmail());
                    validateRegistrationRequest2(
                            anonymousMail, false);
                }
            }
        }
    }


    public void requestBalanceReportFirstPage(int limit, int offset) {
        // The first page always passes a timestamp of 0L.
        requestBalanceReport2(limit, offset, 0L);
    }

    public void requestRadarProfilesList(final int limit,
                                         final int offset) {
        Logger.debug("DataServices", "RadarListDebug:    requestSearchByDistanceUsersList(limit = " + limit + ", offset = " + offset + ")");
        if (session
                .getActiveSession() != null) {
            if (this.requestsArePossible() && !paused) {
                final DataServiceGlobals.RequestIdentifier identifier = DataServiceGlobals.RequestIdentifier.RADAR_PROFILES_LIST;
                // This is the pending reference for this page. setCount receives limit and
                // setLimit receives offset, the same mapping used in requestBalanceReport2 and
                // requestBlockedUsersList. A different (limit, offset) pair is a different
                // reference.
                CounterState counterState = new CounterState();
                counterState.setCount(limit);
                counterState.setLimit(offset);
                final Object requestReference = counterState;
                if (this
                        .checkPendingRequestsList2(identifier,
                                counterState)) {
                    this.apiClient.requestGetSearchDistanceUsersList(
                            limit, offset,
                            new RequestCallback() {
                                @Override
                                protected void onStart() {
                                    Logger.debug("DataServices", "RadarListDebug:    requestSearchByDistanceUsersList() - onStart()");
                                    super.onStart();
                                    fireRequestStartedNotification(identifier);
                                }

                                @Override
                                protected void onError(Exception exception) {
                                    super.onError(exception);
                                    removePendingRequest(
                                            identifier,
                                            requestReference);
                                    Logger.debug("DataServices", "RadarListDebug:    requestSearchByDistanceUsersList() - onError(exception = " + exception + ")");

                                    if (exception instanceof HttpClientErrorException) {
                                        HttpClientErrorException ex = ((HttpClientErrorException) exception);
                                        // On this status the cached radar list is also cleared,
                                        // passing true, before listeners hear of the error.
                                        if (ex.getStatusCode() == HttpStatus.INTERNAL_SERVER_ERROR) {
                                            Logger.debug("DataServices", "RadarListDebug:     requestSearchByDistanceUsersList() - clearCachedRadarProfilesList");

                                            DataCachingManager.getInstance().clearRadarList(true);
                                        }
                                    }
                                    fireApiRequestError(identifier, exception);
                                }

                                @Override
                                protected void onServiceResult(Object result) {
                                    handleResult((UserProfileListResponse) result);
                                }
                                protected void handleResult(UserProfileListResponse result) {
                                    super.onServiceResult(result);
                                    removePendingRequest(
                                            identifier,
                                            requestReference);
                                    Logger.debug("DataServices", "RadarListDebug:    requestSearchByDistanceUsersList() - onServiceResult()");
                                    // A null result or list fires no finished notification, so
                                    // listeners get neither a finished nor an error event in that
                                    // case.
                                    if (result != null && result.getList() != null) {
                                        Logger.debug("DataServices", "RadarListDebug:    requestSearchByDistanceUsersList() - onServiceResult() - result.getTotal() = " + result.getTotal());

                                        // Offset 0 is the first page. It drops the cached radar
                                        // profiles before caching the new ones, so a first page
                                        // replaces the list and later pages append to it. This
                                        // clear must stay before cacheProfilesByListType.
                                        if (offset == 0 && DataCachingManager.getInstance()
                                                .getProfilesForListType(UserListTypeIdentifier.RADAR) != null) {
                                            Logger.debug("DataServices", "RadarListDebug:     clearCachedRadarProfilesList requestRadarUsersList");
                                            DataCachingManager.getInstance().clearRadarList(false);
                                        }

                                        DataCachingManager.getInstance().cacheProfilesByListType(result.getList(), UserListTypeIdentifier.RADAR);

                                        // Only a first page marks the radar list as loaded. Later
                                        // pages only extend it.
                                        if (offset == 0) {
                                            DataCachingManager.getInstance()
                                                    .markListLoaded(UserListTypeIdentifier.RADAR);
                                        }
                                        fireApiRequestFinishedNotification(
                                                identifier,
                                                "NOTIF_API_GET_RADAR_PROFILES_LIST_REQUEST_FINISHED",
                                                result, offset);
                                    }
                                }
                            });
                }
            }
        }

    }


    public void requestBalanceReport2(final int limit,
                                      final int offset, long lastTimeStamp) {

        if (this.session.getActiveSession() != null) {
            if (this.requestsArePossible() && !paused) {
                final DataServiceGlobals.RequestIdentifier identifier = DataServiceGlobals.RequestIdentifier.Credits;
                CounterState counterState = new CounterState();
                counterState.setCount(limit);
                counterState.setLimit(offset);
                final Object requestReference = counterState;
                if (this
                        .checkPendingRequestsList2(identifier,
                                counterState)) {
                    // The counterState is both the request payload and the pending reference.
                    this.apiClient.requestBalanceReportForUserProfile(
                            counterState, new RequestCallback() {
                                @Override
                                protected void onStart() {
                                    super.onStart();
                                    Logger.debug("DataServices", "requestBalanceReport() - onStart - limit = " + limit + " | offset = " + offset);
                                    fireRequestStartedNotification(identifier);
                                }

                                @Override
                                protected void onError(Exception exception) {
                                    super.onError(exception);
                                    Logger.debug("DataServices", "requestBalanceReport() - onError - limit = " + limit + " | offset = " + offset);
                                    removePendingRequest(
                                            identifier,
                                            requestReference);
                                    fireApiRequestError(identifier, exception);
                                }

                                @Override
                                protected void onServiceResult(Object result) {
                                    handleResult((BalanceReportResponse) result);
                                }
                                protected void handleResult(BalanceReportResponse result) {
                                    super.onServiceResult(result);
                                    Logger.debug("DataServices", "requestBalanceReport() - onServiceResult - limit = " + limit + " | offset = " + offset);
                                    removePendingRequest(
                                            identifier,
                                            requestReference);
                                    // The offset is forwarded so listeners can place this page of
                                    // the balance report.
                                    fireApiRequestFinishedNotification(
                                            identifier,
                                            "NOTIF_API_Credits_Finished",
                                            result, offset);
                                }
                            });
                }
            }
        }
    }

    public void requestSearchProfilesList(final int limit,
                                          final int offset, SearchSettings searchSettings, boolean refresh) {
        Logger.debug("DataServices", "userSearchDebug:    requestNearPeopleList(limit = " + limit + ", offset = " + offset + ")");
        if (session
                .getActiveSession() != null) {
            if (this.requestsArePossible() && !paused) {
                final DataServiceGlobals.RequestIdentifier identifier = DataServiceGlobals.RequestIdentifier.SEARCH_PROFILES_LIST;
                SearchPreferencesRequestContainer requestContainer = new SearchPreferencesRequestContainer();
                requestContainer.setLimit(limit);
                requestContainer.setOffset(offset);
                // The refresh flag travels to the server as setByButtonPress.
                requestContainer.setByButtonPress(refresh);
                requestContainer.setSearchConfig(searchSettings);
                final Object requestReference = requestContainer;
                if (this
                        .checkPendingRequestsList2(identifier,
                                requestContainer)) {
                    // The container is both the request payload and the pending reference, so a
                    // new search configuration is a new reference.
                    this.apiClient.requestGetSearchPreferencesUsersList(requestContainer,
                            new RequestCallback() {
                                @Override
                                protected void onStart() {
                                    Logger.debug("DataServices", "userSearchDebug:    requestSearchUsersList() - onStart()");
                                    super.onStart();
                                    fireRequestStartedNotification(identifier);
                                }

                                @Override
                                protected void onError(Exception exception) {
                                    super.onError(exception);
                                    removePendingRequest(
                                            identifier,
                                            requestReference);
                                    Logger.debug("DataServices", "userSearchDebug:    requestNearPeopleList() - onError(exception = " + exception + ")");
                                    fireApiRequestError(identifier, exception);
                                }

                                @Override
                                protected void onServiceResult(Object result) {
                                    handleResult((UserProfileListResponse) result);
                                }
                                protected void handleResult(final UserProfileListResponse result) {
                                    super.onServiceResult(result);
                                    removePendingRequest(
                                            identifier, requestReference);
                                    Logger.debug("DataServices", "userSearchDebug:    requestSearchUsersList() - onServiceResult()");
                                    if (result != null && result.getList() != null) {
                                        Logger.debug("DataServices", "userSearchDebug:    requestSearchUsersList() - onServiceResult() - result.getTotal() = " + result.getTotal());
                                        int closeProfileCount = 0;
                                        for (int i = 0; i < result.getList().length; i++) {
                                            // Counts profiles whose distance is from 0 to 300
                                            // inclusive. Negative distances are not counted. For
                                            // example, distances of -1, 120 and 450 give a count
                                            // of 1, which sets refreshing to false. A page with no
                                            // such profile sets it to true.
                                            if (result.getList()[i].getDistance() >= 0 && result.getList()[i].getDistance() <= 300) {
                                                closeProfileCount++;
                                            }
                                        }
                                        if (closeProfileCount < 1) {
                                            SearchConfigViewHolder.refreshing = true;
                                        } else {
                                            SearchConfigViewHolder.refreshing = false;
                                        }

                                        Logger.debug("DataServices", "userSearchDebug:    requestSearchUsersList() - onServiceResult() - SEARCH_LIST_END_REACHED - closeProfileCount: " + closeProfileCount);
                                        // The first page clears the cached search list before
                                        // caching, so page 0 replaces the list and later offsets
                                        // append. The clear must run before cacheSearchProfiles.
                                        if (offset == 0) {
                                            DataCachingManager.getInstance().clearSearchList(true);
                                        }
                                        DataCachingManager.getInstance().cacheSearchProfiles(result.getList(), false);
                                        if (offset == 0) {
                                            DataCachingManager.getInstance().markListLoaded(UserListTypeIdentifier.SEARCH);
                                        }

                                        // The whole request container goes to listeners, so they
                                        // can tell which limit, offset and settings this page
                                        // belongs to.
                                        fireApiRequestFinishedNotification(
                                                identifier,
                                                "NOTIF_API_GET_SEARCH_PROFILES_LIST_REQUEST_FINISHED",
                                                result, requestContainer);
                                    }
                                }
                            });
                }
            }
        }
    }

    /**
     * The socket is disconnected first, then the cache is cleared, and then the session is cleared
     * if it exists.
     */
    public void resetSession(boolean removeProfile) {
        getInstance().disconnectSocket();
        clearCache2(true);
        if (session != null) {
            session.clear();
        }
        // analyticsState returns to the same value it starts with.
        analyticsState = Integer.MAX_VALUE;
    }

    /**
     * This scheduler runs the delayed retries of reportAppPayment and requestBlockedUsersList.
     */
    final ScheduledExecutorService scheduler;

    /**
     * Uses the same retry scheme as reportAppPayment, driven by the retry flag. The retry is 21
     * seconds when an identical request is still pending and 5 seconds when requests are not
     * possible or paused. With retry false, a skipped call is simply dropped.
     */
    public void requestBlockedUsersList(final int limit, int offset, boolean retry) {
        Logger.debug("DataServices", "requestBlockedUsersList");
        if (this.requestsArePossible() && !paused) {
            Logger.debug("DataServices", "requestBlockedUsersList requesting..");
            final DataServiceGlobals.RequestIdentifier identifier = DataServiceGlobals.RequestIdentifier.RequestBlockedUsersList;
            CounterState counterState = new CounterState();
            counterState.setCount(limit);
            counterState.setLimit(offset);
            final Object requestReference = counterState;
            if (this.checkPendingRequestsList2(identifier, counterState)) {
                // BlockedProfilesRequest gets the same counterState used as the pending reference,
                // so its callbacks can remove the matching entry.
                this.apiClient.requestBlockedUsersForUser(
                        counterState, new BlockedProfilesRequest(this, identifier, counterState, offset, retry, limit)
                );

            } else {

                /*** Schedule next run..***/
                if (retry) {
                    scheduler.schedule(() -> {
                        requestBlockedUsersList(limit, offset, retry);
                    }, 21, TimeUnit.SECONDS);
                }

            }
        } else {
            if (retry) {
                scheduler.schedule(() -> {
                    requestBlockedUsersList(limit, offset, retry);
                }, 5, TimeUnit.SECONDS);
            }
        }
    }
}
