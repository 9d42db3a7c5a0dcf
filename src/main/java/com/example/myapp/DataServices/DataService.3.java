package com.example.myapp.DataServices;

import app.util.AppUtils;
import app.util.ImageHelper;
import app.util.ImageLoadListener;
import app.util.Logger;

import crypto.prefs.SessionManager;

import app.notifications.NotificationManager2;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import app.report.ProfileRequestOptions;
import com.example.myapp.Analytics.AnalyticsService;
import com.example.myapp.DataServices.DataAdapter.IFlirtSocketEventHandler;
import com.example.myapp.DataServices.DataAdapter.ISocketClient;
import com.example.myapp.DataServices.DataAdapter.MyApiClientInterface;
import com.example.myapp.DataServices.DataAdapter.Responses.CasinoGetStatusResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.CasinoPostStartPlayResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.ConversationMessagesResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.CounterFavoriteAllResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.CounterLikeAllResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.CounterLikeNewResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.EmptyResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.IpInfoResponse;
import com.example.myapp.DataServices.DataModel.Chat.MessageStructure;
import com.example.myapp.DataServices.DataModel.UserProfile;
import com.example.myapp.DataServices.DataModel.userProfile.UserProfileImage;
import com.example.myapp.DataServices.DataTransferObjects.ConversationSendMediaRequestDto;
import com.example.myapp.DataServices.DataTransferObjects.ConversationSendMessageRequestDto;
import com.example.myapp.DataServices.DataTransferObjects.ConversationSendStickerRequestDto;
import com.example.myapp.DataServices.DataTransferObjects.SettingsUpdateRequestDto;
import com.example.myapp.DataServices.DataTransferObjects.UserAuthenticationDto;
import com.example.myapp.ViewManager;
import com.example.myapp.UserInterface.ChatsAndMatches.Conversations.Messages.ChatviewRedesignedFragment;
import com.example.myapp.constants.Identifiers;
import com.example.myapp.networking.RequestCallback;
import com.squareup.picasso.Picasso;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpStatusCodeException;

/**
 * Sends API requests through apiClient and socket events through socketClient. Each request first
 * checks requestsArePossible() and, for most methods, the paused flag. It then passes
 * checkPendingRequestsList2 with an identifier plus parameters, so an identical request already in
 * flight is not sent twice. Every callback removes its pending entry and then fires a finished or
 * error notification.
 */
public class DataService implements IFlirtSocketEventHandler {

    private static final HashMap sharedMap = new HashMap<>();

    protected Context context;

    private CounterFavoriteAllResponse counterFavoriteAll;

    private CounterLikeAllResponse counterLikeAll;

    private CounterLikeNewResponse counterLikeNew;

    private String apiKey2;

    boolean busy;
    private final AtomicBoolean isLoading = new AtomicBoolean(false);
    private final AtomicBoolean isLoadingB = new AtomicBoolean(false);

    private boolean started = false;

    private float scale = 0.0F;

    private String currencySymbol;
    private String currencyCode;
    private String googleAuthKey;

    private BigDecimal amount;

    int firstSaleStep = 0;

    private int counter = -1;

    private CasinoGetStatusResponse casinoStatus = null;
    private CasinoPostStartPlayResponse casinoStartPlay = null;

    private boolean paused = false;

    /**
     * Runs the delayed retries of fetchIpInfo and createProfileLogin.
     */
    final ScheduledExecutorService scheduler;

    SessionManager session;

    public int getFirstSaleStep() {
        return firstSaleStep;
    }

    public String getSlug2() {
        return currencyCode;
    }

    public String getUsername2() {
        return currencySymbol;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public int getCounter() {
        return counter;
    }

    private MyApiClientInterface apiClient;
    private ISocketClient socketClient;

    public void setProfileSlug(String slug) {
        this.apiKey2 = slug;
    }

    public void fetchIpInfo(String ip, boolean retryOnError, boolean fullinfo, boolean load) {
        if (requestsArePossible()) {
            // Deduplication is keyed by SERVER_TIME with null parameters, so only one of these
            // requests is in flight at a time. The finished notification below uses the
            // server-time name as well.
            DataServiceGlobals.RequestIdentifier requestIdentifier =
                    DataServiceGlobals.RequestIdentifier.SERVER_TIME;
            if (checkPendingRequestsList2(requestIdentifier, null)) {
                apiClient.requestGetIpInfo(ip, new RequestCallback<IpInfoResponse>() {
                    @Override
                    protected void onServiceResult(final IpInfoResponse result) {
                        super.onServiceResult(result);

                        // The pending entry is removed first, so a retry or later call is not
                        // rejected as a duplicate while the consent handling below runs.
                        removePendingRequest(requestIdentifier, null);

                        Logger.log("DataServices", "getIpInfo() - onServiceResult - result setIsUserInEEA = " + (result != null ? result.getPrivacyPolicy() : "null"));

                        // Branch order matters. A "gdpr" policy marks the user as in the EEA. Any
                        // other non-empty policy with a two-letter country code marks them outside
                        // it. With no usable policy the country code decides, and with neither the
                        // device locale does.
                        if (result != null && (result.getPrivacyPolicy() != null) && result.getPrivacyPolicy().equals("gdpr")) {
                            AnalyticsService.getInstance().setEeaFlag(true, false);
                        } else if(result != null && (result.getPrivacyPolicy() != null) && (!result.getPrivacyPolicy().isEmpty()) && (result.getCountryCode() != null)
                        && (result.getCountryCode().length() == 2)) {
                            AnalyticsService.getInstance().setEeaFlag(false, false);
                        } else if (result != null && (result.getCountryCode() != null)
                                && (result.getCountryCode().length() == 2)) {
                            // Upper-casing happens before the replacement, so "uk" also becomes
                            // "GB". Only a two-letter code reaches this point.
                            String countryCode = result.getCountryCode().toUpperCase(Locale.US)
                                .replace("UK", "GB");
                            AnalyticsService.getInstance().setEeaFromCountry(countryCode, false);
                        } else {

                            AnalyticsService.getInstance().updateEeaFromLocale();
                        }

                        if (load) {

                            // With load set, the consent flow is shown when needed and the server
                            // sync below is skipped.
                            AnalyticsService.getInstance().showConsentIfNeeded(true);
                        } else {
                            boolean allowPrompt = AnalyticsService.getInstance().maybeShowConsentSheet(fullinfo);
                            // Stored consent is reconciled with the profile only when no consent
                            // sheet is shown.
                            if (!allowPrompt) {

                                // Consent is synced only if both the marketing choice and the EEA
                                // state are already stored locally.
                                boolean hasStoredConsentValue =
                                        AnalyticsService.getInstance().isMarketingConsentSet()
                                        && AnalyticsService.getInstance().isEeaStateKnown();

                                // Sync the consent to the server when the stored EEA state differs from the profile
                                if (hasStoredConsentValue
                                    && ProfileManager.getInstance().getCurrentUser() != null
                                    && ProfileManager.getInstance().getCurrentUser().getProperties() != null
                                && ProfileManager.getInstance().getCurrentUser().getProperties().isUserInEEA()
                                    != AnalyticsService.getInstance().getEeaState()) {

                                    boolean marketingConsent = AnalyticsService.getInstance().isMarketingConsented();
                                    boolean analyticsConsent = AnalyticsService.getInstance().isGoogleAnalyticsConsented();
                                    DataService.getInstance().updateUserProfile(marketingConsent,
                                            analyticsConsent,
                                        AnalyticsService.getInstance().isUserInEea());
                                    // Granting marketing consent also turns the daily notification
                                    // email on when the loaded settings have it off. With no
                                    // settings loaded, nothing is changed.
                                    if(marketingConsent){
                                        if (DataService.getInstance().getSettingsResponse() != null) {
                                            if (!DataService.getInstance().getSettingsResponse().isNotification_email_daily()) {

                                                SettingsUpdateRequestDto settings = AppUtils.buildSettingsUpdateRequest();
                                                settings.setNotificationEmailDaily(true);
                                                DataService.getInstance().updateSettings(settings);

                                            }

                                        }
                                    }
                                }
                                // With fullinfo, the current EEA and analytics consent are handed
                                // to Firebase and the pending consent flag is cleared.
                                if (fullinfo) {
                                    AnalyticsService.getInstance().setFirebaseConsent(AnalyticsService.getInstance().isUserInEea(),
                                            AnalyticsService.getInstance().isGoogleAnalyticsConsented());
                                    AnalyticsService.getInstance().setConsentPending(false);
                                }
                            }
                        }

                        // Fired even when result is null.
                        fireApiRequestFinishedNotification(requestIdentifier,
                                "NOTIF_API_GET_SERVERTIME_REQUEST_FINISHED", result, null);
                    }

                    @Override
                    protected void onError(Exception error) {
                        super.onError(error);

                        removePendingRequest(requestIdentifier, null);
                        Logger.log("DataServices", "getIpInfo() - onError - error = " + error.toString());
                        // On failure the EEA state falls back to the device locale and the consent
                        // flow still runs, so a network error does not skip it.
                        AnalyticsService.getInstance().updateEeaFromLocale();
                        if (load) {
                            AnalyticsService.getInstance().showConsentIfNeeded(true);
                        } else {
                            AnalyticsService.getInstance().maybeShowConsentSheet(fullinfo);
                        }

                        fireApiRequestError(requestIdentifier, error);
                    }

                    @Override
                    protected void onStart() {
                        super.onStart();

                        fireRequestStartedNotification(requestIdentifier);
                    }
                });
            } else if (retryOnError) {
                // A call rejected as a pending duplicate is retried after 11 seconds. Without
                // retryOnError it is dropped.
                scheduler.schedule(() -> fetchIpInfo(ip, retryOnError, fullinfo, load), 11, TimeUnit.SECONDS);
            }
        } else if (retryOnError) {
            // When requests are not possible, the call is retried after 5 seconds, again only with
            // retryOnError.
            scheduler.schedule(() -> fetchIpInfo(ip, retryOnError, fullinfo, load), 5, TimeUnit.SECONDS);
        }
    }

    public void deleteGalleryAccess(String slug) {
        Logger.log("DataServices", "requestDeleteGalleryAccess");

        // Dropped without retry while paused or when requests are not possible.
        if (requestsArePossible() && !paused) {
            Logger.log("DataServices", "requestDeleteGalleryAccess requestsOrPostsArePossible..");

            final DataServiceGlobals.RequestIdentifier requestIdentifier =
                    DataServiceGlobals.RequestIdentifier.DELETE_GALLERY_ACCESS;

            // Wrapping the slug makes deduplication per profile. Different slugs can be processed
            // at once, the same slug only once at a time.
            ProfileRequestOptions requestTest = new ProfileRequestOptions();
            requestTest.setSlug(slug);

            if (checkPendingRequestsList2(requestIdentifier, requestTest)) {
                Logger.log("DataServices", "requestDeleteGalleryAccess checkPendingRequestsList..");

                apiClient.requestDeleteGalleryAccess(slug, new RequestCallback<UserProfile>() {
                    @Override
                    protected void onServiceResult(UserProfile result) {
                        super.onServiceResult(result);
                        Logger.log("DataServices", "requestDeleteGalleryAccess onServiceResult");

                        removePendingRequest(requestIdentifier, requestTest);

                        // The local gallery access entry is removed only after the server
                        // confirms.
                        ProfileManager.getInstance().removeGalleryAccessProfile(slug);
                        fireApiRequestFinishedNotification(
                                requestIdentifier,
                                "NOTIF_API_DELETE_GALLERY_ACCESS_REQUEST_FINISHED",
                                result,
                                null);
                    }

                    @Override
                    protected void onError(Exception error) {
                        super.onError(error);

                        removePendingRequest(requestIdentifier, requestTest);
                        Logger.log("DataServices", "requestDeleteGalleryAccess onError");
                        fireApiRequestError(requestIdentifier, error);
                    }

                    @Override
                    protected void onStart() {
                        super.onStart();

                        fireRequestStartedNotification(requestIdentifier);
                    }
                });
            }
        }
    }

    public void createGalleryRequest(UserProfile userProfile, boolean displayNotifation) {
        // Nothing happens without a profile or an API key.
        if (userProfile != null && session.getApiKey() != null)
            if (requestsArePossible() && !paused) {

                final DataServiceGlobals.RequestIdentifier requestIdentifier =
                        DataServiceGlobals.RequestIdentifier.CREATE_GALLERY_REQUEST;

                // Deduplication is per slug. A second request for the same profile while one is
                // pending is dropped.
                String requestParamsTest = userProfile.getSlug();

                if (checkPendingRequestsList2(requestIdentifier, requestParamsTest)) {
                    apiClient.requestCreateGalleryRequest(userProfile.getSlug(), new RequestCallback<MessageStructure>() {
                        @Override
                        protected void onServiceResult(final MessageStructure result) {
                            super.onServiceResult(result);

                            removePendingRequest(requestIdentifier, userProfile.getSlug());

                            // On success, messages are reloaded, a chat notification is shown and
                            // gallery requests are flagged for refresh.
                            loadMessages(userProfile.getSlug(), false);

                            HashMap<String, Object> map = NotificationManager2.getInstance().getStore()
                                    .buildProfileMessageNotification(userProfile, () -> AppUtils.openChatPage(userProfile.getSlug(), userProfile.getUsername()), displayNotifation);
                            NotificationManager2.getInstance().showNotification(
                                    Identifiers.NotificationIdentifier.Unspecified, map);

                            ProfileManager.getInstance().setGalleryRequestNeedsRefresh(true);

                            // The finished notification carries the slug, not the server result.
                            fireApiRequestFinishedNotification(
                                    requestIdentifier,
                                    "NOTIFAPI_CREATE_GALLERY_REQUEST_REQUEST_FINISHED",
                                    userProfile.getSlug(), null);
                        }

                        @Override
                        protected void onError(Exception error) {
                            super.onError(error);

                            removePendingRequest(requestIdentifier, userProfile.getSlug());

                            if (error instanceof HttpClientErrorException) {
                                HttpStatusCodeException e = (HttpClientErrorException) error;

                                // A 409 shows the same chat notification as a success, but is
                                // still reported as an error below.
                                if (e.getStatusCode() == HttpStatus.CONFLICT) {
                                    HashMap<String, Object> map = NotificationManager2.getInstance().getStore()
                                            .buildProfileMessageNotification(userProfile, () -> AppUtils.openChatPage(userProfile.getSlug(), userProfile.getUsername()), displayNotifation);
                                    NotificationManager2.getInstance().showNotification(
                                            Identifiers.NotificationIdentifier.Unspecified, map);
                                }
                            }

                            fireApiRequestError(requestIdentifier, error);
                        }

                        @Override
                        protected void onStart() {
                            super.onStart();

                            fireRequestStartedNotification(requestIdentifier);
                        }
                    });
                }
            }
    }

    /**
     * Skipped while paused or before a socket client exists; nothing is queued for later.
     */
    public void sendProfileWakeupEvent(String slug) {
        if (socketClient != null && !paused)
            socketClient.sendProfileWakeupEvent(slug);
    }

    public void sendProfileWritingEvent(String slug) {
        if (socketClient != null && !paused)
            socketClient.sendProfileWritingEvent(slug);
    }

    public void deactivateProfile(boolean fail) {
        if (session.getApiKey() != null)
            if (requestsArePossible() && !paused) {
                final DataServiceGlobals.RequestIdentifier requestIdentifier =
                        DataServiceGlobals.RequestIdentifier.DeleteSelfUserProfile;

                Object requestParamsTest = null;

                if (checkPendingRequestsList2(requestIdentifier, requestParamsTest)) {
                    apiClient.requestDeactivateProfile(new RequestCallback<EmptyResponse>() {
                        @Override
                        protected void onServiceResult(final EmptyResponse result) {
                            super.onServiceResult(result);
                            removePendingRequest(requestIdentifier, null);

                            fireApiRequestFinishedNotification(requestIdentifier, "NOTIF_Delete_User_Finished",
                                    null, null);
                        }

                        @Override
                        protected void onError(Exception error) {
                            super.onError(error);

                            // Clearing the pending entry before the status checks lets the retry
                            // below pass checkPendingRequestsList2 again. The retry passes fail =
                            // true, and the 500 branch needs fail to be false, so there is at most
                            // one retry.
                            removePendingRequest(requestIdentifier, null);

                            if (error instanceof HttpClientErrorException) {
                                HttpClientErrorException e = (HttpClientErrorException) error;
                                HttpStatus status = e.getStatusCode();


                                // With fail set, a 401 is reported as a finished deletion instead
                                // of an error, and no login prompt is shown.
                                if (fail && status == HttpStatus.UNAUTHORIZED) {
                                    fireApiRequestFinishedNotification(requestIdentifier, "NOTIF_Delete_User_Finished",
                                            null, null);
                                    return;
                                } else if (!fail && status == HttpStatus.INTERNAL_SERVER_ERROR) {
                                    // retry once after a server error
                                    deactivateProfile(true);
                                    return;
                                } else {
                                    // Any other client error, including a 401 on the first
                                    // attempt, shows the login prompt and still fires the error
                                    // notification below.
                                    ViewManager.getInstance().showLoginPrompt(false, true);
                                }
                            }

                            fireApiRequestError(requestIdentifier, error);



                        }

                        @Override
                        protected void onStart() {
                            super.onStart();

                            fireRequestStartedNotification(requestIdentifier);
                        }
                    });
                }
            }
    }

    /**
     * Loads the image at an eighth of the display width. deleteProfileImage is called either way:
     * with true after a successful load, with false after a failure.
     */
    public void loadUserProfileImage(UserProfileImage image) {
        int scaledImageWidth = ImageHelper.getInstance().getImageWidthForIdentifier(Identifiers.ImageWidthIdentifier.EIGHTH_DISPLAY_WIDTH);
        ImageHelper.getInstance().loadUrlWithCallback(image.getUrl(), scaledImageWidth, true, new ImageLoadListener() {
            @Override
            public void onLoadSuccess(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                deleteProfileImage(image, true);
            }

            @Override
            public void onLoadFailure(Exception exception, Drawable errorDrawable) {
                deleteProfileImage(image, false);
            }
        });
    }

    public void sendSticker(String slug, String sticker, String text, String recipientUsername) {
        if (session.getApiKey() != null)
            if (requestsArePossible() && !paused && slug != null && !slug.isEmpty() && sticker != null && !sticker.isEmpty()) {
                // The socket is connected before the request is sent.
                connectSocket();
                final DataServiceGlobals.RequestIdentifier requestIdentifier =
                        DataServiceGlobals.RequestIdentifier.CHAT_SEND_STICKER_MESSAGE;

                // The DTO doubles as the deduplication key. It holds slug, sticker and text, but
                // not the recipient name.
                ConversationSendStickerRequestDto requestTest = new ConversationSendStickerRequestDto();
                requestTest.setSlug(slug);
                requestTest.setSticker(sticker);
                requestTest.setText(text);

                if (checkPendingRequestsList2(requestIdentifier, requestTest)) {
                    apiClient.postConversationSendSticker(requestTest, new RequestCallback<MessageStructure>() {
                        @Override
                        protected void onServiceResult(final MessageStructure result) {
                            super.onServiceResult(result);

                            removePendingRequest(requestIdentifier, requestTest);
                            // The send button lock is released on both success and error.
                            ChatviewRedesignedFragment.isSendButtonSpamProtectionActive = false;

                            fireApiRequestFinishedNotification(requestIdentifier,
                                    "NOTIF_API_POST_SEND_STICKER_CHAT_CONVERSATION_MESSAGES_REQUEST_FINISHED",
                                    result, recipientUsername);
                        }

                        @Override
                        protected void onError(Exception error) {
                            super.onError(error);

                            removePendingRequest(requestIdentifier, requestTest);

                            if (error instanceof HttpClientErrorException) {
                                HttpClientErrorException e = (HttpClientErrorException) error;

                                // A 403 for a slug that is not already blocked records that slug
                                // as pending.
                                if (!ProfileManager.getInstance().isBlockedSlug(slug) && e.getStatusCode() == HttpStatus.FORBIDDEN) {
                                    ProfileManager.getInstance().addPendingSlug(slug);

                                }
                            }
                            ChatviewRedesignedFragment.isSendButtonSpamProtectionActive = false;

                            // Errors go through sendRequestErrorBroadcast with the recipient name,
                            // not through fireApiRequestError.
                            sendRequestErrorBroadcast(requestIdentifier, error, recipientUsername);
                        }

                        @Override
                        protected void onStart() {
                            super.onStart();

                            fireRequestStartedNotification(requestIdentifier);
                        }
                    });
                }
            }
    }

    public void sendMedia(String slug, String url, String mediaId, String senderUsername, String recipientUsername) {
        Logger.log("DataServices", "imageDebug:    sendMedia - slug = " + slug + " | mediaUrl = " + url + " | ");

        if (session.getApiKey() != null)
            if (requestsArePossible() && !paused && slug != null && !slug.isEmpty() && url != null && !url.isEmpty()) {
                connectSocket();
                Logger.log("DataServices", "imageDebug:    sendMedia can start");

                final DataServiceGlobals.RequestIdentifier requestIdentifier =
                        DataServiceGlobals.RequestIdentifier.CHAT_SEND_MEDIA_MESSAGE;

                ConversationSendMediaRequestDto request = new ConversationSendMediaRequestDto();
                request.setSlug(slug);
                request.setMediaUrl(url);
                // The media id travels in the request's text field.
                request.setText(mediaId);

                if (checkPendingRequestsList2(requestIdentifier, request)) {
                    apiClient.postConversationSendMedia(request, new RequestCallback<MessageStructure>() {

                        @Override
                        protected void onStart() {
                            super.onStart();

                            Logger.log("DataServices", "imageDebug:    sendMedia - onStart()");

                            fireRequestStartedNotification(requestIdentifier);
                        }

                        @Override
                        protected void onServiceResult(MessageStructure result) {
                            super.onServiceResult(result);

                            Logger.log("DataServices", "imageDebug:    sendMedia - onServiceResult()");
                            removePendingRequest(requestIdentifier, request);
                            ChatviewRedesignedFragment.isSendButtonSpamProtectionActive = false;

                            // A null result with a known recipient is reported as an upload error,
                            // and no finished notification is fired.
                            if (result != null) {
                                Logger.log("DataServices", "pendingDispatchMessageDebug:     on Result calling addMessageToList");
                                if (recipientUsername != null && !recipientUsername.isEmpty()) {

                                    // The cached conversation is updated and the pending dispatch
                                    // entry removed only when a recipient name is given.
                                    ProfileManager.getInstance().addMessageToExistingCachedConversationMessagesResponse(result, recipientUsername, slug);
                                    ProfileManager.getInstance().removePendingDispatchMessage(slug, recipientUsername, false);
                                }

                                fireApiRequestFinishedNotification(requestIdentifier,
                                        "NOTIF_API_POST_SEND_MEDIA_CHAT_CONVERSATION_MESSAGES_REQUEST_FINISHED",
                                        result, senderUsername);
                            }
                            else if (recipientUsername != null && !recipientUsername.isEmpty()) {

                                notifyUploadError(recipientUsername, slug);
                            }
                        }

                        @Override
                        protected void onError(Exception error) {
                            super.onError(error);

                            Logger.log("DataServices", "imageDebug:    sendMedia - onError() -  exception = " + error.getMessage());

                            removePendingRequest(requestIdentifier, request);

                            // The upload error is raised before the status checks, for every kind
                            // of failure.
                            if (recipientUsername != null && !recipientUsername.isEmpty()) {

                                notifyUploadError(recipientUsername, slug);
                            }

                            if (error instanceof HttpClientErrorException) {
                                HttpClientErrorException e = (HttpClientErrorException) error;

                                if (!ProfileManager.getInstance().isBlockedSlug(slug) && e.getStatusCode() == HttpStatus.FORBIDDEN) {
                                    ProfileManager.getInstance().addPendingSlug(slug);

                                }
                            }

                            ChatviewRedesignedFragment.isSendButtonSpamProtectionActive = false;

                            // The error broadcast carries the sender name, while the upload error
                            // above uses the recipient.
                            sendRequestErrorBroadcast(requestIdentifier, error, senderUsername);

                        }
                    });
                }


            }
    }

    public void sendTextMessage(final UserProfile userProfile, final String message) {
        if (session.getApiKey() != null)
            if (requestsArePossible() && !paused && userProfile != null && userProfile.getSlug() != null && !userProfile.getSlug().isEmpty() && message != null && !message.isEmpty()) {
                connectSocket();
                // Only logs: it finds the first message whose isMaster is false and changes
                // nothing in the request.
                if (firstSaleStep <= 0) {
                    final ConversationMessagesResponse response = ProfileManager.getInstance().getConversationMessagesResponseBySlug(userProfile.getSlug());
                    if (response != null && response.getMessagesList() != null && response.getMessagesList().size() > 0) {

                        final ArrayList<MessageStructure> list = response.getMessagesList();

                        // The scan runs only when the first element is not null; later null
                        // elements are skipped.
                        if (list.get(0) != null) {
                            for (int i = 0; i < list.size(); i++) {
                                if (list.get(i) != null && !list.get(i).isMaster()) {
                                    Logger.log("DataServices", "sendMessage not user initiated: " + list.get(i).getMessageContent().getText());
                                    break;
                                }
                            }
                        }
                    }
                }

                // Set before the pending check and cleared in both callbacks.
                ChatviewRedesignedFragment.isSendButtonSpamProtectionActive = true;
                final DataServiceGlobals.RequestIdentifier requestIdentifier =
                        DataServiceGlobals.RequestIdentifier.CHAT_SEND_TEXT_MESSAGE;

                ConversationSendMessageRequestDto request = new ConversationSendMessageRequestDto();
                request.setSlug(userProfile.getSlug());
                request.setMessage(message);

                if (checkPendingRequestsList2(requestIdentifier, request)) {

                    apiClient.postConversationSendMessage(request, new RequestCallback<MessageStructure>() {
                        @Override
                        protected void onServiceResult(final MessageStructure result) {
                            super.onServiceResult(result);

                            removePendingRequest(requestIdentifier, request);
                            ChatviewRedesignedFragment.isSendButtonSpamProtectionActive = false;

                            fireApiRequestFinishedNotification(requestIdentifier,
                                    "NOTIF_API_POST_SEND_MESSAGE_CHAT_CONVERSATION_MESSAGES_REQUEST_FINISHED",
                                    result, userProfile.getUsername());
                        }

                        @Override
                        protected void onError(Exception error) {
                            super.onError(error);

                            removePendingRequest(requestIdentifier, request);

                            if (error instanceof HttpClientErrorException) {
                                HttpClientErrorException e = (HttpClientErrorException) error;

                                if (!ProfileManager.getInstance().isBlockedSlug(userProfile.getSlug()) && e.getStatusCode() == HttpStatus.FORBIDDEN) {
                                    ProfileManager.getInstance().addPendingSlug(userProfile.getSlug());

                                }
                            }

                            ChatviewRedesignedFragment.isSendButtonSpamProtectionActive = false;

                            sendRequestErrorBroadcast(requestIdentifier, error, userProfile.getUsername());
                        }

                        @Override
                        protected void onStart() {
                            super.onStart();

                            fireRequestStartedNotification(requestIdentifier);
                        }
                    });
                }
            }
    }

    /**
     * Sends the login data. With fail set, a call blocked by a pending duplicate, by pause or by
     * unavailable requests is rescheduled until it gets through.
     */
    public void createProfileLogin(UserAuthenticationDto loginSendData, boolean fail) {
        Logger.log("DataServices", "settingsDebug:    requestCreateProfileLogin()");

        if (session.getApiKey() != null)
            if (requestsArePossible() && !paused) {
                final DataServiceGlobals.RequestIdentifier requestIdentifier =
                        DataServiceGlobals.RequestIdentifier.CreateProfileLogin;

                Object requestParamsTest = loginSendData;

                if (checkPendingRequestsList2(requestIdentifier, requestParamsTest)) {
                    apiClient.requestCreateProfileLogin(loginSendData,
                            new CreateProfileLoginCallback(this, requestIdentifier, loginSendData, fail));
                } else {
                    // A pending duplicate is retried after 21 seconds with fail set; without it
                    // the call is dropped.
                    if (fail) {
                        scheduler.schedule(() -> createProfileLogin(loginSendData, fail), 21, TimeUnit.SECONDS);
                    }
                }
            } else if (fail && session.getApiKey() != null) {
                // When paused or when requests are not possible, the call is retried after 5
                // seconds with fail set. Without an API key nothing is sent or scheduled.
                scheduler.schedule(() -> createProfileLogin(loginSendData, fail), 5, TimeUnit.SECONDS);
            }
    }
}
