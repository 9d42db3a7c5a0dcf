package com.example.myapp.DataServices;
import app.util.Logger;

import crypto.prefs.SessionManager;

import app.notifications.NotificationManager2;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Response;
import com.example.myapp.Analytics.AnalyticsService;
import com.example.myapp.DataServices.DataAdapter.IFlirtSocketEventHandler;
import com.example.myapp.DataServices.DataAdapter.ISocketClient;
import com.example.myapp.DataServices.DataAdapter.MyApiClientInterface;
import com.example.myapp.DataServices.DataAdapter.Responses.CasinoGetStatusResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.CasinoPostStartPlayResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.ConversationGetStickerResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.ConversationsResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.CounterFavoriteAllResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.CounterFavoriteNewResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.EmptyResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.GetConversationsAndMarketingMessagesAsChainResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.SetPropertiesAsChainResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.SettingsResponse;
import com.example.myapp.DataServices.DataModel.Chat.ConversationResponse;
import com.example.myapp.DataServices.DataModel.Chat.MarketingMessageContent;
import com.example.myapp.DataServices.DataModel.Chat.MessageStructure;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.AppCurrentLoginStatus;
import com.example.myapp.DataServices.DataModel.UserProfile;
import com.example.myapp.DataServices.DataModel.userProfile.UserProfileImage;
import com.example.myapp.DataServices.DataServiceGlobals.RequestIdentifier;
import com.example.myapp.DataServices.DataTransferObjects.FacebookLoginRequestDto;
import com.example.myapp.DataServices.DataTransferObjects.RegisterProfileEmailRequestDto;
import com.example.myapp.DataServices.DataTransferObjects.SetPropertyRequestDto;
import com.example.myapp.ViewManager;
import com.example.myapp.MainActivity;
import com.example.myapp.MyApplication;
import com.example.myapp.UserInterface.Shared.UserInputHelper;
import com.example.myapp.StyleResourceIds;
import com.example.myapp.constants.Identifiers;
import com.example.myapp.StickerManager;
import com.example.myapp.networking.RequestCallback;
import com.facebook.AccessToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

import app.report.CounterState;
import app.registration3.BasicRegistrationInformation;
import app.google.login.FacebookLoginManager;

// Service for the API requests: each call checks that the session and request state allow a request,
// registers it as pending, and reports its outcome through broadcasts and cached data.
public class DataService implements IFlirtSocketEventHandler {



    // region - service related member fields

    private static volatile DataService instance;

    protected Context context;
    private MyApiClientInterface apiClient;
    private ISocketClient socketClient;

    private final ArrayList pendingCallbacks = new ArrayList<>();
    private final AtomicBoolean atomicBusy2 = new AtomicBoolean(false);
    boolean busy;

    private boolean started = false;
    private boolean paused = false;
    private String apiKey2;
    SessionManager session;

    final ScheduledExecutorService scheduler;

    //endregion



    // region - misc member fields

    private int pageIndex = 1;
    int firstSaleStep = 0;
    int coinBalance = -1;

    private boolean isInitialized = false;
    private boolean currencyRequestRunning;
    private boolean broadcastEnabled = false;
    /**
     * Integer.MAX_VALUE until the first successful own-profile property update stores the count
     * from countMissingBioEntries.
     */
    int analyticsState = Integer.MAX_VALUE;

    SettingsResponse settingsResponse;
    private CounterFavoriteNewResponse counterFavoriteNew;
    private CounterFavoriteAllResponse counterFavoriteAll;
    private CasinoGetStatusResponse casinoStatus = null;
    private CasinoPostStartPlayResponse casinoStartPlay = null;

    //endregion



    public void setProfileImageHidden(final int imageId) {
        if (null != session.getUserId() && requestsArePossible() && !paused) {

            final RequestIdentifier identifier = RequestIdentifier.SET_IMAGE_HIDDEN;

            // Read before the request is sent, so this compares against the avatar as it was
            // before the server changed anything. The success handler relies on this snapshot to
            // decide whether a full profile reload is needed.
            final boolean wasCurrentImage = DataCachingManager.getInstance().getCurrentUser().getAvatarImage().getImageId() == imageId;

            if (checkPendingRequestsList2(identifier, imageId)) {

                apiClient.requestSetImageHidden(imageId, new RequestCallback<UserProfileImage>() {

                    @Override
                    protected void onStart() {
                        super.onStart();

                        fireRequestStartedNotification(identifier);
                    }

                    @Override
                    protected void onServiceResult(UserProfileImage result) {
                        super.onServiceResult(result);

                        // Success and error both remove the entry registered under this identifier
                        // and image id, so either outcome frees the slot for this image.
                        removePendingRequest(identifier, imageId);

                        if (DataCachingManager.getInstance().getCurrentUser() != null) {
                            DataCachingManager.getInstance().getCurrentUser().updateImage(result);

                            // A change to the current avatar needs a full profile reload, which
                            // sends its own notifications. Any other image only triggers the
                            // profile-update event.
                            if (wasCurrentImage) {
                                // Current profile image was changed. ==> Update current user.
                                requestUserProfile(session.getUserId(), identifier, false);
                            } else {
                                // Some other existing image was changed, so no full user-details update requested.
                                fireApiRequestFinishedNotification(identifier, "NOTIF_API_POST_OWN_USER_PROFILE_DETAILS_UPDATE_REQUEST_FINISHED", null, null);
                            }
                        }
                    }

                    @Override
                    protected void onError(Exception e) {
                        super.onError(e);

                        removePendingRequest(identifier, imageId);

                        fireApiRequestError(identifier, e);
                    }

                });
            }
        }
    }


    public void connectFacebookAccount(String facebookId,  String accessToken) {

        // Both Facebook id and access token must be non-null and non-empty. Otherwise nothing is
        // sent and no broadcast is fired.
        if(requestsArePossible() && !paused && session.getUserId() != null
                && facebookId != null && !facebookId.isEmpty() && accessToken != null && !accessToken.isEmpty()) {

            // The access token is masked in the log, and only the Facebook id is written out.
            Logger.log("DataServices", "facebookDebug:    connectUserWithFacebookId(facebookId = " + facebookId + " ; accessToken = ***)");

            final RequestIdentifier identifier = RequestIdentifier.ConnectUserFacebook;

            final FacebookLoginRequestDto requestDto = new FacebookLoginRequestDto(accessToken, facebookId);

            if (checkPendingRequestsList2(identifier, requestDto)) {

                apiClient.postFacebookConnection(requestDto, new RequestCallback<EmptyResponse>() {

                    @Override
                    protected void onStart() {
                        super.onStart();

                        Logger.log("DataServices", "facebookDebug:    connectUserWithFacebookId() - onStart()");

                        fireRequestStartedNotification(identifier);
                    }

                    @Override
                    protected void onServiceResult(EmptyResponse result) {
                        super.onServiceResult(result);

                        removePendingRequest(identifier, requestDto);

                        Logger.log("DataServices", "facebookDebug:    connectUserWithFacebookId() - onServiceResult()");

                        if (DataCachingManager.getInstance().getCurrentUser() != null) {
                            DataCachingManager.getInstance().getCurrentUser().setFb_connected(true);
                        }

                        // The cache is marked loaded and the login status is set to full Facebook
                        // registration before the splash screen and email handling below.
                        DataCachingManager.getInstance().setLoaded(true);

                        AppCurrentLoginStatus currentLoginStatus = AppCurrentLoginStatus.App_Facebook_Registered_Full_Data;
                        BasicRegistrationInformation.getInstance().setCurrentLoginStatus(currentLoginStatus, "DataServices - connectUserWithFacebookId");

                        ViewManager.getInstance().hideLoadingSymbol2();

                        // If EMAIL is still missing, register Facebook email in profile.
                        if (DataCachingManager.getInstance().getCurrentUser().isEmailAnonymous()) {

                            FacebookLoginManager.getInstance(MainActivity.getInstance()).fetchEmail(
                                    AccessToken.d(),
                                    new Response.Listener<String>() {

                                        @Override
                                        public void onResponse(final String facebookEmail) {
                                            // A Facebook email is registered only if it is
                                            // non-empty and passes the strict check. The account
                                            // then gets a generated random password. The splash
                                            // screen is hidden either way.
                                            if (facebookEmail != null && !facebookEmail.isEmpty() && UserInputHelper.isValidEmailStrict(facebookEmail)) {
                                                RegisterProfileEmailRequestDto registrationDto = new RegisterProfileEmailRequestDto(facebookEmail, BasicRegistrationInformation.generateRandomPassword());
                                                registerProfileEmail(registrationDto);
                                            }

                                            ViewManager.getInstance().hideSplashScreen(false);
                                        }

                                    }
                            );
                        } else {
                            ViewManager.getInstance().hideSplashScreen(true);
                        }
                        // Sent whether or not the email lookup runs, and its sending does not
                        // depend on the lookup's outcome.
                        fireApiRequestFinishedNotification(identifier, "NOTIF_Registration_With_Facebook_Basic_Setup_Finished", null, Boolean.TRUE);
                    }

                    @Override
                    protected void onError(Exception exception) {
                        super.onError(exception);

                        removePendingRequest(identifier, requestDto);

                        Logger.log("DataServices", "facebookDebug:    connectUserWithFacebookId() - onError(exception = " + exception + ")");

                        ViewManager.getInstance().hideLoadingSymbol2();
                        ViewManager.getInstance().hideSplashScreen(true);

                        // Show InfoBox - "General Error"
                        HashMap<String, String> data = NotificationManager2.getInstance().getStore().getData();

                        // A general error box is shown to the user before the error broadcast.
                        NotificationManager2.getInstance().showNotification(Identifiers.NotificationIdentifier.Notification_General_Error, data);

                        fireApiRequestError(identifier, exception);
                    }

                });
            }
        }
    }

    public void requestChatConversations(int count, int limit) {
        // Passes no intent, so a limit of 0 clears the cached conversation list before storing the
        // first page.
        requestChatConversationsAndNotify(count, limit, null);
    }

    public void updateUserProfile(final boolean fullUpload, final boolean shouldSetPrimaryZipIfNoPrimaryZipIsPresent, final boolean shouldUploadBirthdayAsFallback) {
        if (null != session.getUserId() && requestsArePossible() && !paused) {

            final RequestIdentifier identifier = RequestIdentifier.UpdateUserProfile;

            // null is the pending key, so only one chained profile upload is admitted per the
            // pending check, regardless of the flags passed.
            if (checkPendingRequestsList2(identifier, null)) {

                apiClient.requestSetPropertiesAsChainAsyncRequest(fullUpload, shouldSetPrimaryZipIfNoPrimaryZipIsPresent, shouldUploadBirthdayAsFallback, new RequestCallback<SetPropertiesAsChainResponse>() {

                    @Override
                    protected void onStart() {
                        super.onStart();

                        fireRequestStartedNotification(identifier);
                    }

                    @Override
                    protected void onServiceResult(SetPropertiesAsChainResponse result) {
                        super.onServiceResult(result);

                        removePendingRequest(identifier, null);

                        // A null result releases the pending entry but sends neither a finished
                        // nor an error broadcast.
                        if (result != null) {
                            fireApiRequestFinishedNotification(identifier, "NOTIF_API_POST_OWN_USER_PROFILE_DETAILS_UPDATE_REQUEST_FINISHED", null, null);
                        }
                    }

                    @Override
                    protected void onError(Exception e) {
                        super.onError(e);

                        removePendingRequest(identifier, null);

                        fireApiRequestError(identifier, e);
                    }

                });
            }
        }
    }

    //region - like/bookmark methods

    /**
     * adds someone to the logged in users favorites / bookmarks
     */
    public boolean addToLikes2(final String slug) {

        if (null != session.getUserId() && requestsArePossible() && ! paused && slug != null && ! slug.isEmpty()) {

            // Liking and unliking both use VoteAction with the slug as key. The pending check
            // therefore receives the same identifier and key for a like and an unlike of the same
            // profile.
            final RequestIdentifier identifier = RequestIdentifier.VoteAction;

            if (checkPendingRequestsList2(identifier, slug)) {

                apiClient.requestCreateBookmark(slug, new RequestCallback<UserProfile>() {

                    @Override
                    protected void onStart() {
                        super.onStart();

                        fireRequestStartedNotification(identifier);
                    }

                    @Override
                    protected void onServiceResult(UserProfile result) {
                        super.onServiceResult(result);

                        removePendingRequest(identifier, slug);

                        DataCachingManager.getInstance().handleOwnLikeInCachedLists2(result);

                        // REQUEST USER DETAILS
                        requestProfileDetails2(slug, false, null);

                        // NOTIFICATION FOR LIST CHANGES
                        String eventName = "NOTIF_API_POST_LIKE_REQUEST_FINISHED";
                        fireApiRequestFinishedNotification(identifier, eventName, result, null);
                    }

                    @Override
                    protected void onError(Exception e) {
                        super.onError(e);

                        removePendingRequest(identifier, slug);
                        Logger.log("DataServices", "voteDebug:    addToLikes() - onError: " + e.getMessage());

                        // A 500 is followed by a profile reload that delivers the like-finished
                        // event. The error broadcast below is still sent as well.
                        if ((e instanceof HttpClientErrorException) && (((HttpClientErrorException) e).getStatusCode() == HttpStatus.INTERNAL_SERVER_ERROR)) {
                            // On a server error, request the user details again and send the like-finished notification with them.
                            requestProfileDetails2(slug, false, "NOTIF_API_POST_LIKE_REQUEST_FINISHED");
                        }

                        fireApiRequestError(identifier, e);
                    }

                });

                // true only when the request was handed to the API client. false means a
                // precondition or the pending check stopped it.
                return true;
            }

        }

        return false;
    }

    //endregion


    //region - chat methods

    public void requestChatConversationsAndNotify(final int count, final int limit, final Intent intent) {
        if (null != session.getUserId() && requestsArePossible() && !paused) {

            final RequestIdentifier identifier = RequestIdentifier.ChatConversations;

            // The counter state is both the request payload and the pending-list key. Success and
            // error both remove the entry with this same object.
            final CounterState counterState = new CounterState();
            counterState.setCount(count);
            counterState.setLimit(limit);

            if (checkPendingRequestsList2(identifier, counterState)) {

                apiClient.requestConversations(counterState, new RequestCallback<ConversationsResponse>() {

                    @Override
                    protected void onStart() {
                        super.onStart();

                        fireRequestStartedNotification(identifier);
                    }

                    @Override
                    protected void onServiceResult(ConversationsResponse result) {
                        super.onServiceResult(result);

                        removePendingRequest(identifier, counterState);

                        if ((result != null) && (result.getList() != null)) {
                            // cache conversation and notify the ProfileList

                            if (limit == 0) {
                                if (intent == null) {
                                    // cache first page of list
                                    DataCachingManager.getInstance().clearCachedConversationResponsesList2(true);
                                    DataCachingManager.getInstance().cacheConversationResponses2(result.getList(), true, true);
                                } else {
                                    // cache the list and forward the given intent
                                    DataCachingManager.getInstance().cacheConversationResponses2(result.getList(), true, true);
                                    // The caller's intent is sent only after the list is cached,
                                    // so its receivers see the new data.
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                }
                            } else {
                                // Any non-zero limit adds to the cached list without clearing it.
                                DataCachingManager.getInstance().cacheConversationResponses2(result.getList(), false, true);
                            }

                            // Just saved the list to the cache ==> Clear dirty-flag.
                            DataCachingManager.getInstance().setRadarNotDirty();

                            // get conversation with the help bot if it exists, else load its messages
                            if (DataCachingManager.getInstance().getOtherUser() == null) {
                                int i;
                                // The loop variable is declared outside the loop so the check
                                // after it can tell whether the loop ended by break or by running
                                // out.
                                for (i = 0; i < result.getList().length; i++) {
                                    if ("leaffair-help-bot".equals(result.getList()[i].getSlug())) {
                                        UserProfile helpBot = new UserProfile();
                                        helpBot.setUsername(result.getList()[i].getUsername());
                                        helpBot.setSlug(result.getList()[i].getSlug());
                                        helpBot.setAvatarImage(result.getList()[i].getImage());
                                        DataCachingManager.getInstance().setOtherUser(helpBot);
                                        break;
                                    }
                                }

                                // The loop only breaks when the help bot is found, so i equals the
                                // list length exactly when it is absent. An empty list also lands
                                // here with i == 0, and its messages are then loaded.
                                if (i >= result.getList().length) {
                                    loadMessages("leaffair-help-bot", false);
                                }
                            }

                            String eventName = "NOTIF_API_GET_CHAT_CONVERSATIONS_LIST_REQUEST_FINISHED";
                            // limit travels as the extra value, so receivers can tell the first
                            // page (0) from later pages.
                            fireApiRequestFinishedNotification(identifier, eventName, result, limit);

                        }
                    }

                    @Override
                    protected void onError(Exception e) {
                        super.onError(e);

                        removePendingRequest(identifier, counterState);

                        fireApiRequestError(identifier, e);
                    }

                });
            }
        }
    }

    //endregion


    public void setUserProperty(final String propertyName, final int propertyValue) {
        if (null != session.getUserId() && requestsArePossible() && !paused  && propertyName != null && ! propertyName.isEmpty()) {

            // Shares the UpdateUserProfile identifier with updateUserProfile. The key here is the
            // DTO, while updateUserProfile uses null, so the two are registered under different
            // keys.
            final RequestIdentifier identifier = RequestIdentifier.UpdateUserProfile;

            final SetPropertyRequestDto setPropertyRequestDto = new SetPropertyRequestDto(propertyName, propertyValue);

            if (checkPendingRequestsList2(identifier, setPropertyRequestDto)) {

                apiClient.requestSetProperty(setPropertyRequestDto, new RequestCallback<UserProfile>() {

                    @Override
                    protected void onStart() {
                        super.onStart();

                        fireRequestStartedNotification(identifier);
                    }

                    @Override
                    protected void onServiceResult(UserProfile result) {
                        super.onServiceResult(result);

                        removePendingRequest(identifier, setPropertyRequestDto);

                        if (result != null) {
                            // Only a response for the current user replaces the cached user and
                            // sends the update notification. Any other slug releases the pending
                            // entry silently.
                            if (DataCachingManager.getInstance().isCurrentUserSlug(result.getSlug())) {
                                DataCachingManager.getInstance().setCurrentUser(result);
                                // onBioUpdated receives the count from before this update. Only
                                // after that call is analyticsState recounted from the newly
                                // cached user.
                                AnalyticsService.getInstance().onBioUpdated(result, analyticsState);
                                analyticsState = AnalyticsService.getInstance().countMissingBioEntries(DataCachingManager.getInstance().getCurrentUser());

                                fireApiRequestFinishedNotification(identifier, "NOTIF_API_POST_OWN_USER_PROFILE_DETAILS_UPDATE_REQUEST_FINISHED", null, null);
                            }
                        }
                    }

                    @Override
                    protected void onError(Exception e) {
                        super.onError(e);

                        removePendingRequest(identifier, setPropertyRequestDto);

                        fireApiRequestError(identifier, e);
                    }

                });

            }


        }
    }

    /**
     * removes someone from the logged in users vote / bookmarks
     */
    public boolean removeFromLikes2(final String slug) {
        Logger.log("DataServices", "voteDebug:    removeFromLikes()");

        if (null != session.getUserId() && requestsArePossible() && ! paused  && slug != null && ! slug.isEmpty()) {

            final RequestIdentifier identifier = RequestIdentifier.VoteAction;

            if (checkPendingRequestsList2(identifier, slug)) {

                apiClient.requestDeleteBookmark(slug, new RequestCallback<UserProfile>() {

                    @Override
                    protected void onStart() {
                        super.onStart();

                        Logger.log("DataServices", "voteDebug:    removeFromLikes() - onStart");

                        fireRequestStartedNotification(identifier);
                    }

                    @Override
                    protected void onServiceResult(UserProfile result) {
                        super.onServiceResult(result);

                        removePendingRequest(identifier, slug);

                        Logger.log("DataServices", "voteDebug:    removeFromLikes() - onServiceResult");

                        DataCachingManager.getInstance().handleUserVoteRevoked(slug);

                        // REQUEST USER DETAILS
                        requestProfileDetails2(slug, false, null);

                        // NOTIFICATION FOR LIST CHANGES
                        String eventName = "NOTIF_API_DELETE_LIKE_REQUEST_FINISHED";
                        fireApiRequestFinishedNotification(identifier, eventName, slug, null);
                    }

                    @Override
                    protected void onError(Exception e) {
                        super.onError(e);

                        removePendingRequest(identifier, slug);

                        Logger.log("DataServices", "voteDebug:    removeFromLikes() - onError: " + e.getMessage());

                        // As in addToLikes2, a 500 triggers a reload that delivers the
                        // delete-finished event, and the error broadcast still follows.
                        if ((e instanceof HttpClientErrorException) && (((HttpClientErrorException) e).getStatusCode() == HttpStatus.INTERNAL_SERVER_ERROR))
                        {
                            // On a server error, request the user details again and send the delete-finished notification with them.
                            requestProfileDetails2(slug, false, "NOTIF_API_DELETE_LIKE_REQUEST_FINISHED");
                        }

                        fireApiRequestError(identifier, e);
                    }

                });

                // true only when the unlike request was sent. Failed preconditions or the pending
                // check give false.
                return true;
            }
        }

        return false;
    }

    public void requestConversationsAndMarketingMessages(final int conversationsListLimit) {
        if (null != session.getUserId() && requestsArePossible() && !paused) {

            final RequestIdentifier identifier = RequestIdentifier.CONVERSATIONS_AND_MARKETING_MESSAGES_AS_CHAIN;

            if (checkPendingRequestsList2(identifier, null)) {

                Logger.log("DataServices", "marketingPushNotifDebug:    requestConversationsAndMarketingMessagesAsChainRequest() - conversationsListLimit = " + conversationsListLimit);

                apiClient.requestConversationsAndMarketingMessagesAsChainRequest(conversationsListLimit, new RequestCallback<GetConversationsAndMarketingMessagesAsChainResponse>() {

                    @Override
                    protected void onStart() {
                        super.onStart();

                        Logger.log("DataServices", "marketingPushNotifDebug:    requestConversationsAndMarketingMessagesAsChainRequest() - onStart");

                        fireRequestStartedNotification(identifier);
                    }

                    @Override
                    protected void onServiceResult(GetConversationsAndMarketingMessagesAsChainResponse result) {
                        super.onServiceResult(result);

                        Logger.log("DataServices", "marketingPushNotifDebug:    requestConversationsAndMarketingMessagesAsChainRequest() - onServiceResult");

                        removePendingRequest(identifier, null);

                        // Both chained status codes must be 200 and the conversations part must be
                        // present. Otherwise the pending entry is still released, but neither a
                        // finished nor an error broadcast is sent.
                        if (result != null && result.getConversationsResponseStatusCode() == 200 && result.getMarketingMessagesListResponseStatusCode() == 200 && result.getConversationsResponse() != null) {
                            // read the conversations response
                            DataCachingManager.getInstance().clearCachedConversationResponsesList2(true);
                            DataCachingManager.getInstance().cacheConversationResponses2(result.getConversationsResponse().getList(), true, false);


                            // read the marketingResponsesArray
                            if (result.getMarketingMessagesArray() != null && result.getMarketingMessagesArray().length > 0) {
                                // An empty or missing marketing array leaves the cached marketing
                                // messages untouched.
                                DataCachingManager.getInstance().cacheMarketingMessages(result.getMarketingMessagesArray());

                                MarketingMessageContent marketingMessageContent = DataCachingManager.getInstance().getNextMarketingMessage();

                                // getNextMarketingMessage can return null even though messages
                                // were just cached. In that case no marketing conversation entry
                                // is built.
                                if (marketingMessageContent != null) {
                                    ConversationResponse marketingResponse = new ConversationResponse(MyApplication.getInstance().getString(StyleResourceIds.marketingTitle), new MessageStructure(marketingMessageContent));

                                    // This runs after the list was cleared and refilled above, so
                                    // the marketing entry is added to the fresh list and is not
                                    // wiped by the clear.
                                    DataCachingManager.getInstance().cacheConversationResponse(marketingResponse, true, true);
                                }
                            }

                            // Just saved the conversations response to the cache ==> Clear dirty-flag.
                            DataCachingManager.getInstance().setRadarNotDirty();
                            // Both the conversations and the marketing dirty flags are cleared,
                            // because this response refreshed both.
                            DataCachingManager.getInstance().setMarketingNotDirty();

                            // get conversation with the help bot if it exists, else load its messages
                            if (DataCachingManager.getInstance().getOtherUser() == null) {
                                int i;
                                // Same search as in requestChatConversationsAndNotify. If the loop
                                // finishes without a break, i equals the list length, and that
                                // triggers loadMessages below.
                                for (i = 0; i < result.getConversationsResponse().getList().length; i++) {
                                    if ("leaffair-help-bot".equals(result.getConversationsResponse().getList()[i].getSlug())) {
                                        UserProfile helpBot = new UserProfile();
                                        helpBot.setUsername(result.getConversationsResponse().getList()[i].getUsername());
                                        helpBot.setSlug(result.getConversationsResponse().getList()[i].getSlug());
                                        helpBot.setAvatarImage(result.getConversationsResponse().getList()[i].getImage());
                                        DataCachingManager.getInstance().setOtherUser(helpBot);
                                        break;
                                    }
                                }

                                if (i >= result.getConversationsResponse().getList().length) {
                                    loadMessages("leaffair-help-bot", false);
                                }
                            }

                            String eventName = "NOTIF_API_GET_CONVERSATIONS_AND_MARKETING_MESSAGES_AS_CHAIN_REQUEST_FINISHED";
                            fireApiRequestFinishedNotification(identifier, eventName, result, null);
                        }
                    }

                    @Override
                    protected void onError(Exception e) {
                        super.onError(e);

                        Logger.log("DataServices", "marketingPushNotifDebug:    requestConversationsAndMarketingMessagesAsChainRequest() - onError - exception = " + e);

                        removePendingRequest(identifier, null);

                        fireApiRequestError(identifier, e);
                    }

                });
            }
        }
    }


    // region - settings request methods

    public void requestSettingsForCurrentUser2(final boolean repeat) {
        Logger.log("DataServices", "settingsDebug:    requestSettingsForCurrentUser()");

        if (null != session.getUserId() && requestsArePossible() && !paused) {

            final RequestIdentifier identifier = RequestIdentifier.Settings;

            if (checkPendingRequestsList2(identifier, null)) {
                // SettingsRequest receives this service, the identifier and repeat, so the
                // response handling there can take part in the retry.
                apiClient.requestGetSettingsProfile(new SettingsRequest(this, identifier, repeat));
            }
            else {
                // In case we want to repeat on unsuccessful attempt:
                // Delay next request of this type to avoid failing immediately on each of the consecutive attempts.
                if (repeat) {
                    // The request is already pending, so retrying right away would hit the same
                    // check. The retry waits 21 s and passes repeat along, so it keeps
                    // rescheduling until a request gets through.
                    scheduler.schedule(() -> requestSettingsForCurrentUser2(repeat), 21, TimeUnit.SECONDS);
                }
            }
        }
        else {
            // In case we want to repeat on unsuccessful attempt:
            // Delay next request of this type to avoid failing immediately on each of the consecutive attempts.
            if (repeat) {
                // No session user, requests not possible, or paused: the retry comes after 5 s and
                // re-checks every condition. With no user for 12 s, calls run at 0, 5, 10 and 15
                // s, and the one at 15 s proceeds.
                scheduler.schedule(() -> requestSettingsForCurrentUser2(repeat), 5, TimeUnit.SECONDS);
            }
        }

    }

    // endregion



    public void fireApiRequestFinishedNotification(RequestIdentifier identifier, String intentCode, Serializable data, Serializable dataExtra) {
        Logger.log("DataServices", "_fireApiRequestFinishedNotification# " + identifier.name());

        // The generic request-finished broadcast always goes out before the event-specific intent.
        sendRequestFinishedBroadcast(identifier);

        Intent intent = new Intent(intentCode);

        // Data and extra are attached only when non-null. Receivers must treat a missing extra as
        // no value. The request code is always attached.
        if (data != null) {
            intent.putExtra("FLIRTDS_NOTIF_Param_Data", data);
        }

        intent.putExtra("FLIRTDS_NOTIF_Param_Data_Request_Code", identifier);

        if (dataExtra != null) {
            intent.putExtra("FLIRTDS_NOTIF_Param_Data_Extra", dataExtra);
        }

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void disconnectSocket() {
        socketClient.disconnect();
    }

    public void resetConnection() {
        requestCounterBalance2(false, false);
    }

    public void requestStickers(boolean overwrite) {
        // Unlike the other requests, this one does not require a session user id.
        if (requestsArePossible() && !paused) {

            final RequestIdentifier identifier = RequestIdentifier.GetStickers;

            if (checkPendingRequestsList2(identifier, null)) {
                apiClient.requestStickerGroups(new RequestCallback<ConversationGetStickerResponse>() {

                    @Override
                    protected void onStart() {
                        super.onStart();

                        fireRequestStartedNotification(identifier);
                    }

                    @Override
                    protected void onServiceResult(final ConversationGetStickerResponse result) {
                        super.onServiceResult(result);

                        removePendingRequest(identifier, null);

                        StickerManager.getInstance().setResponse(result);

                        // One-shot switch: when set, it is cleared and the buy-finished event is
                        // sent without data. Otherwise the get-sticker event carries the result.
                        if (isInitialized) {
                            isInitialized = false;
                            fireApiRequestFinishedNotification(identifier, "NOTIF_API_Chat_Conversation_Buy_Sticker_Finished", null, null);
                        }
                        else {
                            fireApiRequestFinishedNotification(identifier, "NOTIF_API_Chat_Conversation_Get_Sticker_Finished", result, null);
                        }
                    }

                    @Override
                    protected void onError(Exception e) {
                        super.onError(e);

                        removePendingRequest(identifier, null);

                        fireApiRequestError(identifier, e);
                    }

                }, overwrite);
            }
        }
    }

    public SessionManager getSession() { return session; }

}
