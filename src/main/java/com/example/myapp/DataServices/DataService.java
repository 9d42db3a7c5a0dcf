package com.example.myapp.DataServices;

import app.util.AppUtils;
import app.util.ImageHelper;
import app.util.Logger;

import crypto.prefs.SessionManager;

import app.notifications.NotificationManager2;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.example.myapp.Analytics.AnalyticsService;
import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.DataAdapter.IFlirtSocketEventHandler;
import com.example.myapp.DataServices.DataAdapter.ISocketClient;
import com.example.myapp.DataServices.DataAdapter.MyApiClientInterface;
import com.example.myapp.DataServices.DataAdapter.Responses.CasinoGetStatusResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.CasinoPostStartPlayResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.ConversationMessagesResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.CounterFavoriteAllResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.CounterFavoriteNewResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.CounterLikeAllResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.CounterLikeNewResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.CouponCodeResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.EmptyResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.PrepareMediaUploadResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.SettingsResponse;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.MediaUploadTypeIdentifier;
import com.example.myapp.DataServices.DataModel.UserProfile;
import com.example.myapp.DataServices.DataModel.userProfile.UserProfileImage;
import com.example.myapp.DataServices.RequestDataContainer.MediaUploadItem;
import com.example.myapp.MainActivity;
import com.example.myapp.constants.Identifiers;
import com.example.myapp.DataServices.DataAdapter.MyRestClient;
import com.example.myapp.DataServices.DataAdapter.FlirtSocketClient;
import com.example.myapp.DataServices.DataModel.PromoTileItem;
import com.example.myapp.networking.RequestCallback;
import com.facebook.FacebookSdk;
import app.google.login.FacebookLoginManager;
import app.registration3.BasicRegistrationInformation;
import params.ConversationMessagesParams;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import net.dorredex.lib.DeviceInfo;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

import com.android.volley.Response;
import com.example.myapp.DataServices.DataAdapter.Responses.ConversationGetStickerResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.ConversationsResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.GetConversationsAndMarketingMessagesAsChainResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.GetInitialAppDataAsChainResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.SetPropertiesAsChainResponse;
import com.example.myapp.DataServices.DataModel.Chat.ConversationResponse;
import com.example.myapp.DataServices.DataModel.Chat.MarketingMessageContent;
import com.example.myapp.DataServices.DataModel.Chat.MessageStructure;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.AppCurrentLoginStatus;
import com.example.myapp.DataServices.DataServiceGlobals.RequestIdentifier;
import com.example.myapp.DataServices.DataTransferObjects.FacebookLoginRequestDto;
import com.example.myapp.DataServices.DataTransferObjects.RegisterProfileEmailRequestDto;
import com.example.myapp.DataServices.DataTransferObjects.SetPropertyRequestDto;
import com.example.myapp.NavigationManager;
import com.example.myapp.DataServices.DataAdapter.Responses.AutoLoginAndGetOwnProfileAsChainResponse;
import com.example.myapp.MyApplication;
import com.example.myapp.UserInterface.Shared.StateAnimator;
import com.example.myapp.StyleResourceIds;
import com.example.myapp.StickerManager;
import com.facebook.AccessToken;
import java.util.concurrent.TimeUnit;
import app.report.CounterState;
import app.util.ImageLoadListener;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import app.report.ProfileRequestOptions;
import com.example.myapp.DataServices.DataAdapter.Responses.IpInfoResponse;
import com.example.myapp.DataServices.DataTransferObjects.ConversationSendMediaRequestDto;
import com.example.myapp.DataServices.DataTransferObjects.ConversationSendMessageRequestDto;
import com.example.myapp.DataServices.DataTransferObjects.ConversationSendStickerRequestDto;
import com.example.myapp.DataServices.DataTransferObjects.SettingsUpdateRequestDto;
import com.example.myapp.DataServices.DataTransferObjects.UserAuthenticationDto;
import com.example.myapp.UserInterface.ChatsAndMatches.Conversations.Messages.ChatviewRedesignedFragment;
import com.squareup.picasso.Picasso;
import org.springframework.web.client.HttpStatusCodeException;
import app.google.login.AuthCodeStore;
import com.example.myapp.DataServices.DataAdapter.Responses.EyecatcherListResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.UserProfileListResponse;
import com.example.myapp.DataServices.DataModel.userProfile.InstagramUserProfile;
import app.util.StringCipher;
import app.payment.PayManager;
import com.example.myapp.DataServices.DataAdapter.Responses.MatchGameProfileListResponse;
import com.example.myapp.DataServices.DataModel.CatlopPaymentProcess;
import com.example.myapp.DataServices.DataModel.CatlopProduct;
import com.example.myapp.DataServices.DataModel.CatlopProductList;
import com.example.myapp.R;
import com.example.myapp.constants.Identifiers.NotificationIdentifier;
import com.example.myapp.constants.Identifiers.UserListTypeIdentifier;
import java.util.Map;
import app.text.StringUtils;
import android.location.Location;
import com.example.myapp.DataServices.DataAdapter.Responses.CasinoPostConfirmPlayResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.CurrencyExchangeRateResponse;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.ChatMessageTypeIdentifier;
import com.example.myapp.DataServices.DataTransferObjects.UserPasswordChangeRequestDto;
import com.example.myapp.DataServices.DataTransferObjects.UserProfileUpdateRequestDto;
import app.registration3.AnimationTiming;
import java.util.Currency;
import com.example.myapp.DataServices.DataAdapter.Responses.AuthenticationResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.CreateDeviceNotificationResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.GenericResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.ValidateResponse;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.VoteIdentifier;
import com.example.myapp.DataServices.DataTransferObjects.RegistrationRequestDto;
import com.example.myapp.DataServices.DataTransferObjects.ValidateEmailRequestDto;
import com.example.myapp.DataServices.DataTransferObjects.ValidateRegistrationRequestDto;
import com.example.myapp.StringResources;
import com.example.myapp.AnonymousRegistrationManager;
import com.example.myapp.constants.Identifiers.PageIdentifier;
import app.report.ReportRequestHolder;
import com.example.myapp.DataServices.DataAdapter.Responses.PurchaseResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.SocketMessageReadReceivedResponse;
import com.example.myapp.DataServices.DataModel.BalanceReportCreditEntry;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.LastActionSourceIdentifier;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.ReportUserReasonIdentifier;
import com.example.myapp.DataServices.DataTransferObjects.ReportUserRequestDto;
import java.util.Date;
import com.example.myapp.DataServices.DataAdapter.Responses.BalanceReportResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.BuyStickerGroupResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.ServerStatusResponse;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.PreferenceIdentifier;
import com.example.myapp.DataServices.DataModel.userProfile.UserProfilePreferences;
import com.example.myapp.DataServices.DataTransferObjects.AssignPreferenceRequestDto;
import com.example.myapp.DataServices.RequestDataContainer.SearchPreferencesRequestContainer;
import app.search.SearchConfigViewHolder;
import app.search.SearchSettings;

/**
 * DataService is the class used throughout the entire app to communicate from the Views to the
 * Model (Cache) and to API calls that need to be executed.
 * <p>
 * Each request method follows the same sequence: guard on session and pause state
 * (requestsArePossible() and, for most methods, the paused flag), register the request as pending
 * with checkPendingRequestsList keyed by identifier and argument, send it, then on result or error
 * remove that same pending entry and broadcast a finished or error notification. Drop a removal and
 * later identical calls are blocked.
 */
public class DataService implements IFlirtSocketEventHandler {

    /**
     * Static and shared by every instance; all access is synchronized on the map itself. Each
     * identifier maps to the parameters of its in-flight requests.
     */
    private static final HashMap<DataServiceGlobals.RequestIdentifier, ArrayList<Object>> pendingRequests = new HashMap<>();
    private final ArrayList<String> pendingCallbacks = new ArrayList<>();
    private static volatile DataService instance; // singleton instance
    /**
     * Set by scheduleDelayedRefresh before it posts its delayed task and cleared at the end of
     * that task, so at most one delayed refresh is queued at a time.
     */
    private final AtomicBoolean refreshScheduled = new AtomicBoolean(false);
    private final AtomicBoolean isLoadingB = new AtomicBoolean(false);
    private boolean started = false;
    protected Context context;
    private MyApiClientInterface apiClient;
    private ISocketClient socketClient;
    SessionManager session;
    private final AnonymousAccount anonymousAccount = new AnonymousAccount();
    private volatile boolean loadingStarted = false;
    private volatile boolean loadingFinished = false;
    private float scale = 0f;
    private double[] coordinates;
    private int saleCreditThreshold = 1;
    private volatile String appStoreCountryCode;
    int firstSaleStep = 0;
    int coinBalance = -1;
    /**
     * Starts at -1 and changes only in updatePreBalance when the step is 0.
     */
    private int preBalance = -1;
    /**
     * Null until set elsewhere. confirmCasinoPlay dereferences it when a confirmation result
     * arrives, so it must be set before then.
     */
    private CasinoGetStatusResponse casinoStatus = null;
    private CasinoPostStartPlayResponse casinoStartPlay = null;
    private String apiKey;
    private String apiKey2;
    private boolean isInitialized = false;
    private String googleAuthKey;
    private boolean broadcastEnabled = false;
    boolean busy;
    boolean shutdownRequested = false;
    private boolean paused = false;
    private boolean profileDeactivated = false;
    SettingsResponse settingsResponse;
    public long lastCreditTime;
    private String currencyCode;
    private String currencySymbol;
    private boolean currencyRequestRunning;
    private BigDecimal amount;
    private long lastConnectMillis, lastActivityTime;
    private CounterLikeAllResponse counterLikeAll;
    private CounterLikeNewResponse counterLikeNew;
    private CounterFavoriteAllResponse counterFavoriteAll;
    private CounterFavoriteNewResponse counterFavoriteNew;
    private CouponCodeResponse couponCode;
    /**
     * Integer.MAX_VALUE until the first successful own-profile property update stores the count
     * from countMissingBioEntries.
     */
    int analyticsState = Integer.MAX_VALUE;
    private boolean isReady = false;
    /**
     * Runs the delayed retries of fetchIpInfo and createProfileLogin, those that postRegistration
     * schedules for anonymous registrations, and those of reportAppPayment and
     * requestBlockedUsersList.
     */
    final ScheduledExecutorService scheduler;
    /** The user cache, read by the request callbacks (MediaUploadRequest). */
    final DataCachingManager userCache = DataCachingManager.getInstance();
    private final AtomicBoolean atomicBusy2 = new AtomicBoolean(false);
    private static final HashMap sharedMap = new HashMap<>();
    private final AtomicBoolean isLoading = new AtomicBoolean(false);
    private int counter = -1;
    private float fraction = 0.0F;
    private static final String LOG_TAG = "DataServices";
    private String cachedString;
    private boolean reloadRequested = false;
    private boolean refreshPending = false;
    private static final HashMap requestMap = new HashMap();
    boolean active;
    private float currentValue = 0.0F;
    boolean counterBalanceLoaded = false;
    boolean connectionLost = false;
    int uploadRetries = 0;
    private boolean loginMode = false;
    private boolean promoShown = false;
    private boolean autoUnlockPending = false;
    private boolean serverStatusReceived = false;
    private boolean generalErrorShown = false;
    private boolean serverDown = false;
    /**
     * setupClients runs before the scheduler is assigned, so it must not use the scheduler. The
     * pool has one thread per available processor.
     */
    private DataService() {
        super();
        setupClients();
        isReady = true;
        scheduler = Executors.newScheduledThreadPool(Runtime.getRuntime().availableProcessors());
    }

    final void fireApiRequestError(DataServiceGlobals.RequestIdentifier identifier, Exception err) {
        sendRequestErrorBroadcast(identifier, err, null);
    }

    /**
     * Errors that are not HTTP client errors keep the exception message and report status 418, so
     * receivers can tell them apart from real HTTP failures. Radar list errors go out under their
     * own action, and every other identifier shares one. The context must be set before any
     * broadcast is sent.
     */
    private void sendRequestErrorBroadcast(DataServiceGlobals.RequestIdentifier identifier, Exception err, Serializable objParam) {
        Logger.log("DataServices", "_fireApiRequestErrorNotification# " + identifier.name());

        String errMessage = err.getMessage();
        HttpStatus errCode = HttpStatus.I_AM_A_TEAPOT;

        if (err instanceof HttpClientErrorException) {
            HttpClientErrorException reqError = (HttpClientErrorException) err;
            errMessage = reqError.getLocalizedMessage();
            errCode = reqError.getStatusCode();
        }

        Intent intentRequestError;

        if (identifier.equals(DataServiceGlobals.RequestIdentifier.RADAR_PROFILES_LIST)) {
            intentRequestError = new Intent("NOTIF_API_Request_Error_Radar");
        } else {
            intentRequestError = new Intent("NOTIF_API_REQUEST_ERROR");
        }

        intentRequestError.putExtra("FLIRTDS_NOTIF_Param_Data", errMessage);

        if (objParam != null) {
            intentRequestError.putExtra("FLIRTDS_NOTIF_Param_Data_Extra", objParam);
        }

        intentRequestError.putExtra("FLIRTDS_NOTIF_Param_Error_Code", errCode);
        intentRequestError.putExtra("FLIRTDS_NOTIF_Param_Data_Request_Code", identifier);
        intentRequestError.putExtra("Exception", err);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intentRequestError);
    }

    private void sendRequestFinishedBroadcast(DataServiceGlobals.RequestIdentifier identifier) {
        Intent intentRequestFinished = new Intent("NOTIF_API_Request_Finshed");
        intentRequestFinished.putExtra("FLIRTDS_NOTIF_Param_Data_Request_Code", identifier);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intentRequestFinished);
    }

    final void fireRequestStartedNotification(DataServiceGlobals.RequestIdentifier identifier) {
        Logger.log("DataServices", "_fireApiRequestStartedNotification# " + identifier.name());
        Intent intentRequestStarted = new Intent("NOTIF_API_Request_Started");
        intentRequestStarted.putExtra("FLIRTDS_NOTIF_Param_Data_Request_Code", identifier);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intentRequestStarted);
    }

    /**
     * A null or empty key throws instead of being stored. connectSocket reads the key from the
     * session, so it has to run after session.setApiKey.
     */
    private void setApiKey(String key) {
        if (key == null || key.isEmpty()) {
            throw new RuntimeException("setting invalid api key!");
        }

        SharedPreferencesManager.getInstance().storeApiKey(key);
        BasicRegistrationInformation.getInstance().clearPartialRegistration();
        session.setApiKey(key);
        ImageHelper.getInstance().uploadPendingImages();
        connectSocket();
    }

    /**
     * With no context the connectivity check is skipped and requests are treated as possible.
     */
    private boolean requestsArePossible() {
        return context == null || AppUtils.isOnline();
    }

    private void deleteImage(UserProfileImage image, boolean passImageUrl) {
        if (session.getApiKey() != null && requestsArePossible() && !paused) {
            final DataServiceGlobals.RequestIdentifier identifier = DataServiceGlobals.RequestIdentifier.DeleteImage;
            // Whether the deleted image was the avatar is captured before the request, because the
            // gallery entry is removed once the request succeeds.
            final boolean wasAvatarImage = DataCachingManager.getInstance().getCurrentUser().getAvatarImage().getImageId() == image.getImageId();
            // Keyed by image id, so deletes of different images can run together while a repeat
            // delete of the same image is refused.
            if (checkPendingRequestsList(identifier, image.getImageId())) {
                apiClient.requestDeleteImage(image.getImageId(), new RequestCallback<EmptyResponse>() {
                    @Override
                    protected void onServiceResult(EmptyResponse response) {
                        super.onServiceResult(response);
                        // The slot is released first in every callback so that a failure later in
                        // the handler still frees it.
                        removePendingRequest(identifier, image.getImageId());
                        if (DataCachingManager.getInstance().getCurrentUser() != null) {
                            DataCachingManager.getInstance().getCurrentUser().deleteImageFromGallery(image.getImageId());
                            if (wasAvatarImage) {
                                // the avatar was deleted, so the own profile is loaded again
                                requestUserProfile(session.getApiKey(), identifier, false);
                            }
                            fireApiRequestFinishedNotification(identifier, "NOTIF_API_POST_OWN_USER_PROFILE_DETAILS_UPDATE_REQUEST_FINISHED", null, null);
                            // The image URL is put into the notification only when passImageUrl is
                            // set.
                            final HashMap values = NotificationManager2.getInstance().getStore().getImageDeletedValues(passImageUrl ? image.getUrl() : null);
                            NotificationManager2.getInstance().showNotification(Identifiers.NotificationIdentifier.Unspecified, values);
                        }
                    }

                    @Override
                    protected void onError(Exception exception) {
                        super.onError(exception);
                        removePendingRequest(identifier, image.getImageId());
                        fireApiRequestError(identifier, exception);
                    }

                    @Override
                    protected void onStart() {
                        super.onStart();
                        fireRequestStartedNotification(identifier);
                    }
                });
            }
        }
    }

    public static DataService getInstance() {

        // The outer check skips locking once an instance exists. The inner check under the class
        // lock keeps two threads from both constructing. The volatile field makes other threads
        // see the instance only after the constructor has finished.
        if (instance == null || !instance.isReady) {
            synchronized (DataService.class) {
                if (instance == null) {
                    instance = new DataService();
                }
            }
        }

        return instance;
    }

    final void updateSettings(SettingsResponse response) {

        // Marketing permission is switched on only for the first settings response received, and
        // only when the user has not granted it yet and the app has started at least once.
        if (response != null && settingsResponse == null && DataCachingManager.getInstance().getCurrentUser() != null && DataCachingManager.getInstance().getCurrentUser().getProperties() != null) {
            if (response.isNotification_email_daily() && DataCachingManager.getInstance().getCurrentUser().getProperties().hasMarketingPermission() == 0 && !(MainActivity.getInstance().getNavigationHelper().isShowing() && MainActivity.getInstance().getNavigationHelper().getCurrentType() == 25) && SharedPreferencesManager.getInstance().getAppStartCount() >= 1) {
                Logger.log("DataServices", "setting marketing_permission to 1 because notification_email_daily is true");
                DataCachingManager.getInstance().getCurrentUser().getProperties().setMarketingPermission(1);
                DataService.getInstance().setUserProperty("gdpr_marketing_permission", 1);
            }
        }

        if (response != null && settingsResponse != null) {
            response.isNotification_email_daily();
            settingsResponse.isNotification_email_daily();
        }

        // The previous response is always replaced, including by null.
        settingsResponse = response;
    }

    final void checkEmailConfirmation(boolean allMightCheckedAsUnconfirmed) {
        // getTimeInMillis is the current instant in epoch milliseconds, so the locale does not
        // change the comparison.
        Calendar cInstance = Calendar.getInstance(Locale.GERMANY);
        // true when not checking, or when the email was confirmed within the last 12 hours
        boolean isConfirmed = !allMightCheckedAsUnconfirmed || DataCachingManager.getInstance().getCurrentUser() != null && DataCachingManager.getInstance().getCurrentUser().getProperties() != null && DataCachingManager.getInstance().getCurrentUser().getProperties().getEmailConfirmed() != null && !DataCachingManager.getInstance().getCurrentUser().getProperties().getEmailConfirmed().isEmpty() && cInstance.getTimeInMillis() - AppUtils.parseUtcDateTime(DataCachingManager.getInstance().getCurrentUser().getProperties().getEmailConfirmed()).getTime() < 43200000L;

        // Only the confirmed case updates the flags; otherwise every reminder flag is left as it
        // was.
        if (isConfirmed) {
            SharedPreferencesManager.getInstance().setEmailConfirmed(true);
            SharedPreferencesManager.getInstance().setEmailConfirmationNotified(true);
            SharedPreferencesManager.getInstance().setEmailReminderPending(false);
            SharedPreferencesManager.getInstance().setEmailReminderShown(false);
            SharedPreferencesManager.getInstance().setEmailBannerVisible(false);
            SharedPreferencesManager.getInstance().setEmailDialogPending(false);
        }
    }

    private void requestMediaUpload(MediaUploadTypeIdentifier mediaTyp, String uploadUrl, MediaUploadItem[] mediaUploadItems, Uri[] mediaFileAsset, UserProfile user, String message, String deliveryId) {
        Logger.log("DataServices", "imageDebug:    requestMediaUpload. isInMainThread? " + DeviceInfo.isMainThread());

        if (session.getApiKey() == null || !requestsArePossible() || paused) {
            return;
        }

        final DataServiceGlobals.RequestIdentifier requestIdentifier = DataServiceGlobals.RequestIdentifier.MEDIA_UPLOAD;
        // The array is the pending parameter, and arrays compare by identity, so each new array
        // counts as a different request.
        if (checkPendingRequestsList(requestIdentifier, mediaUploadItems)) {
            apiClient.requestMediaUpload(mediaUploadItems, uploadUrl, new MediaUploadRequest(this, requestIdentifier, mediaUploadItems, mediaTyp, mediaFileAsset, user, message, deliveryId));
        }
    }

    /**
     * Without a profile there is no slug, so nothing is withdrawn and no error notification is
     * shown.
     */
    final void handleUploadFailure(String deliveryId, UserProfile profile) {
        if (profile != null) {
            notifyUploadError(deliveryId, profile.getSlug());
        }
    }

    /**
     * The pending chat message is withdrawn only when both the delivery id and the slug are
     * non-empty. The general error notification is always shown.
     */
    private void notifyUploadError(String deliveryId, String slug) {
        if (deliveryId != null && !deliveryId.isEmpty() && slug != null && !slug.isEmpty()) {
            DataCachingManager.getInstance().removePendingDispatchMessage(slug, deliveryId, true);
        }

        final HashMap values = NotificationManager2.getInstance().getStore().buildDefaultErrorNotification();

        NotificationManager2.getInstance().showNotification(Identifiers.NotificationIdentifier.Notification_General_Error, values);
    }

    private void prepareMediaUpload(MediaUploadTypeIdentifier mediaTyp, Uri[] mediaFileAsset, boolean hasText, boolean hasAddition, UserProfile user, String message, String deliveryId) {
        ArrayList<MediaUploadItem> mediaUploadItems = new ArrayList<>();
        // One upload item is built per URI, in order, before any size filtering.
        for (Uri uri : mediaFileAsset) {
            String mediaMimeType = AppUtils.getMimeType(uri);
            mediaUploadItems.add(new MediaUploadItem(uri, mediaMimeType, hasText, hasAddition));
        }

        // The temp directory is cleared on every call; the result only decides whether the success
        // line is logged.
        if (AppUtils.deleteRecursively(ImageHelper.getTempDirectory())) { // delete images from temp dir
            Logger.log("DataServices", "imageDebug:    temp image cleared");
        }
        requestPrepareMediaUpload(mediaTyp, mediaFileAsset, hasText, hasAddition, user, message, deliveryId, mediaUploadItems);
    }

    private void requestPrepareMediaUpload(MediaUploadTypeIdentifier mediaTyp, Uri[] mediaFileAsset, boolean hasText, boolean hasAddition,
                                           UserProfile user, String message, String deliveryId, ArrayList<MediaUploadItem> mediaUploadItems) {

        // We prepare a request to receive the media upload url.
        // Images smaller than 400x400 are removed from the list first, so there won't be any upload when the image count is 0
        Logger.log("DataServices", "imageDebug:    requestPrepareMediaUpload" );
        // Stepping i back after a removal makes the element that shifted into slot i get checked
        // too. An item is dropped only when both dimensions are known (above 0) and both are under
        // 400. For example, 300x300 is removed, while 300x500 and 0x0 are kept. An item whose
        // check throws is reported and kept.
        for (int i = 0; i < mediaUploadItems.size(); i++) {
            try {
                if (AppUtils.isImageMimeType(mediaUploadItems.get(i).getMediaMimeType())) {
                    if (mediaUploadItems.get(i).getMediaWidth() > 0 && mediaUploadItems.get(i).getMediaHeight() > 0 && mediaUploadItems.get(i).getMediaWidth() < 400 && mediaUploadItems.get(i).getMediaHeight() < 400) {
                        mediaUploadItems.remove(i);
                        i--;
                    } else {
                        Logger.log("DataServices", "imageDebug:    requestPrepareMediaUpload - creating item #" + i + " - image successfully added to upload-array");
                    }
                }
            } catch (Throwable t) {
                CrashReporter.report(t);
            }

        }

        final MediaUploadItem[] mediaUploadItems2 = mediaUploadItems.toArray(new MediaUploadItem[0]);
        // The empty-list check runs before the key and connectivity check, so an all-too-small
        // selection fails even when offline. The error is posted to the main looper after 100 ms
        // with a FORBIDDEN status. The source files are deleted, and any pending chat message for
        // this delivery is withdrawn.
        if (mediaUploadItems2.length <= 0) {
            Logger.log("DataServices", "imageDebug:    requestPrepareMediaUpload - mediaUploadItems.length <= 0");
            new Handler(Looper.getMainLooper()).postDelayed(() -> fireApiRequestError(DataServiceGlobals.RequestIdentifier.MEDIA_UPLOAD, new HttpClientErrorException(HttpStatus.FORBIDDEN, "size or count invalid")), 100);
            if (mediaFileAsset.length > 0) {
                ImageHelper.getInstance().deleteImageFiles(mediaFileAsset);
            }
            if (deliveryId != null && !deliveryId.isEmpty() && user != null && user.getSlug() != null && !user.getSlug().isEmpty()) {
                DataCachingManager.getInstance().removePendingDispatchMessage(user.getSlug(), deliveryId, true);
            }
            return;
        }

        if (session.getApiKey() == null || !requestsArePossible() || paused) {
            Logger.log("DataServices", "imageDebug:    requestPrepareMediaUpload not executing - " + "serverConsideredDown? " + paused + " requestsOrPostsArePossible? " + requestsArePossible());
            return;
        }

        Logger.log("DataServices", "imageDebug:    requestPrepareMediaUpload - _flirtAppSettings.getApiKey() != null && requestsOrPostsArePossible() && !serverConsideredDown");
        final DataServiceGlobals.RequestIdentifier requestIdentifier = DataServiceGlobals.RequestIdentifier.PREPARE_MEDIA_UPLOAD;
        // A null parameter allows only one prepare request at a time; a second call while one is
        // pending returns without uploading or reporting.
        if (checkPendingRequestsList(requestIdentifier, null)) {
            Logger.log("DataServices", "imageDebug:    requestPrepareMediaUpload - upload not running yet, should start now");
            // The count sent is the number of URIs passed in, not the length of the filtered
            // array. For example, 3 URIs with one too-small image request 3 slots while 2 items
            // are uploaded.
            apiClient.requestPrepareMediaUpload(mediaTyp, mediaFileAsset.length, new RequestCallback<PrepareMediaUploadResponse>() {
                @Override
                protected void onServiceResult(PrepareMediaUploadResponse result) {
                    super.onServiceResult(result);
                    // The slot is released before the follow-up upload starts, so the pending
                    // entry never outlives this callback.
                    removePendingRequest(requestIdentifier, null);
                    if (result != null) {
                        Logger.log("DataServices", "imageDebug:    requestPrepareMediaUpload - onServiceResult() - result != null = " + (result != null));
                        if (result.getMediaUploadUrl() != null && !result.getMediaUploadUrl().isEmpty()) {
                            Logger.log("DataServices", "imageDebug:    requestPrepareMediaUpload - onServiceResult() - result.getMediaUploadUrl() = " + result.getMediaUploadUrl() + " - calling requestMediaUpload");
                            requestMediaUpload(mediaTyp, result.getMediaUploadUrl(), mediaUploadItems2, mediaFileAsset, user, message, deliveryId);
                        } else {
                            handleUploadFailure(deliveryId, user);
                        }
                    } else {
                        handleUploadFailure(deliveryId, user);
                    }
                }

                @Override
                protected void onError(Exception exception) {
                    super.onError(exception);
                    removePendingRequest(requestIdentifier, null);
                    Logger.log("DataServices", "imageDebug:    requestPrepareMediaUpload" + " - onError() exception = " + exception);
                    handleUploadFailure(deliveryId, user);
                    fireApiRequestError(requestIdentifier, exception);
                }

                @Override
                protected void onStart() {
                    super.onStart();
                    Logger.log("DataServices", "imageDebug:    requestPrepareMediaUpload - onStart()");
                    fireRequestStartedNotification(requestIdentifier);
                }
            });
        }
    }

    /**
     * Releases one parameter slot and drops the identifier once its list is empty, so the next
     * request for it starts a fresh entry. Because the parameter is typed Object, a boxed int such
     * as an image id is removed by value, not as a list index. On any failure the whole identifier
     * is dropped so it cannot stay blocked.
     */
    /**
     * True while a request of this kind is pending (between its start and its result or error).
     */
    public boolean isRequestPending(DataServiceGlobals.RequestIdentifier requestIdentifier) {
        synchronized (pendingRequests) {
            return pendingRequests.containsKey(requestIdentifier);
        }
    }

    /**
     * Number of request kinds currently pending.
     */
    public int getPendingCount() {
        synchronized (pendingRequests) {
            return pendingRequests.size();
        }
    }

    final void removePendingRequest(DataServiceGlobals.RequestIdentifier requestIdentifier, Object requestParam) {
        synchronized (pendingRequests) {
            try {
                if (pendingRequests.get(requestIdentifier) != null) {
                    Objects.requireNonNull(pendingRequests.get(requestIdentifier)).remove(requestParam);
                    if (pendingRequests.get(requestIdentifier) != null && Objects.requireNonNull(pendingRequests.get(requestIdentifier)).isEmpty()) {
                        pendingRequests.remove(requestIdentifier);
                    }
                }
            } catch (Throwable t) {
                CrashReporter.report(t);
                try {
                    if (pendingRequests.get(requestIdentifier) != null)
                        pendingRequests.remove(requestIdentifier);
                } catch (Throwable ta) {
                    CrashReporter.report(ta);
                }
            }
        }
    }

    /**
     * Lets a request through and records it as pending. The first call for an identifier always
     * passes and stores its parameter, even a null one. A later call passes only with a non-null
     * parameter that is not already in that identifier's list. So null-parameter requests run one
     * at a time per identifier, and a refused caller gets no callback.
     */
    private boolean checkPendingRequestsList(DataServiceGlobals.RequestIdentifier requestIdentifier, Object requestParam) {
        boolean returnValue = false;
        synchronized (pendingRequests) {
            if (!pendingRequests.containsKey(requestIdentifier)) {
                if (requestIdentifier == DataServiceGlobals.RequestIdentifier.Credits) {
                    Logger.log("DataServices", "lazyLoadingDebug2:     checkPendingRequestsList() - no running request");
                }
                returnValue = true;

                ArrayList<Object> newParams = new ArrayList<>();
                newParams.add(requestParam);
                pendingRequests.put(requestIdentifier, newParams);
            } else {
                if (requestParam != null && !Objects.requireNonNull(pendingRequests.get(requestIdentifier)).contains(requestParam)) {
                    if (requestIdentifier == DataServiceGlobals.RequestIdentifier.Credits) {
                        Logger.log("DataServices", "lazyLoadingDebug2:     checkPendingRequestsList() - not same request as running one");
                    }
                    returnValue = true;
                    Objects.requireNonNull(pendingRequests.get(requestIdentifier)).add(requestParam);
                }
            }
        }

        if (requestIdentifier == DataServiceGlobals.RequestIdentifier.SERVER_TIME) {
            Logger.log("DataServices", "BlockingErrorDebug:    checkPendingRequestsList() - onServiceResult - returnValue = " + returnValue);
        }

        return returnValue;
    }

    /**
     * A complete clear also drops every pending request entry and zeroes the coordinates and
     * server time. Cached currency data and the favorite counters are reset on every call; the
     * like counters and coupon are kept.
     */
    public void clearCache2(boolean completely) {
        Logger.log("DataServices", "appSuspensionDebug:    clearCache(), setting amongst others _lastSubmittedUserCoordinates to null");
        if (completely) {
            synchronized (pendingRequests) {
                pendingRequests.clear();
            }
            setCoordinates(0, 0);
            setServerTime(0);
        }

        DataCachingManager.getInstance().clearAllCaches(completely);

        if (FacebookSdk.isInitialized()) {
            FacebookLoginManager.getInstance(MainActivity.getInstance()).logOut();
        }

        currencyCode = null;
        currencySymbol = null;
        amount = null;
        counterFavoriteAll = null;
        counterFavoriteNew = null;
    }

    public void requestCasinoState() {
        Logger.log("DataServices", "ApiDebug:    requestCasinoState()");
    }

    public void setAvatarImage(final int imageId) {

        if (session.getApiKey() == null || !requestsArePossible() || paused) {
            return;
        }
        final DataServiceGlobals.RequestIdentifier identifier = DataServiceGlobals.RequestIdentifier.ChangeImageState;
        if (checkPendingRequestsList(identifier, imageId)) {
            apiClient.requestSetImageAvatar(imageId, new RequestCallback<UserProfile>() {
                @Override
                protected void onServiceResult(UserProfile result) {
                    super.onServiceResult(result);
                    removePendingRequest(identifier, imageId);
                    // The cached current user is replaced only when the response is for the same
                    // slug.
                    if (result != null && DataCachingManager.getInstance().isCurrentUserSlug(result.getSlug())) {
                        DataCachingManager.getInstance().setCurrentUser(result);
                        // The previous missing-entry count is passed before being recomputed. On
                        // the first call it is Integer.MAX_VALUE, the field's starting value.
                        AnalyticsService.getInstance().onBioUpdated(DataCachingManager.getInstance().getCurrentUser(), analyticsState);
                        analyticsState = AnalyticsService.getInstance().countMissingBioEntries(DataCachingManager.getInstance().getCurrentUser());
                        fireApiRequestFinishedNotification(identifier, "NOTIF_API_POST_OWN_USER_PROFILE_DETAILS_UPDATE_REQUEST_FINISHED", null, null);
                    }
                }

                @Override
                protected void onError(Exception exception) {
                    super.onError(exception);
                    removePendingRequest(identifier, imageId);
                    fireApiRequestError(identifier, exception);
                }

                @Override
                protected void onStart() {
                    super.onStart();
                    fireRequestStartedNotification(identifier);
                }
            });
        }
    }

    /**
     * Without a session or key, with broadcasting off or while paused, this does nothing.
     */
    public void connectSocket() {
        if (session != null && session.getApiKey() != null && broadcastEnabled && !paused) {
            socketClient.connect(session.getApiKey());
        }
    }

    public void requestConversationMessages2(final String conversationSlug, final int finalCount, final long offsetFromUnixTime) {
        Logger.log("DataServices", "lazyLoadingDebug3:    requestConversationMessages() - offsetFromUnixTime = " + offsetFromUnixTime);

        if (session.getApiKey() == null || !requestsArePossible() || paused || conversationSlug == null || conversationSlug.isEmpty()) {
            return;
        }
        final DataServiceGlobals.RequestIdentifier requestIdentifier = DataServiceGlobals.RequestIdentifier.ChatMessages;
        final ConversationMessagesParams params = new ConversationMessagesParams();
        params.setConversationSlug(conversationSlug);
        params.setCount(finalCount);
        params.setOffset(offsetFromUnixTime);
        // A new params object is built on each call, so a repeat is refused only while an equal
        // params object is still pending.
        if (checkPendingRequestsList(requestIdentifier, params)) {
            Logger.log("DataServices", "lazyLoadingDebug3:    requestConversationMessages() - request can start");

            apiClient.requestConversationMessages(conversationSlug, finalCount, offsetFromUnixTime, new RequestCallback<ConversationMessagesResponse>() {
                @Override
                protected void onServiceResult(ConversationMessagesResponse result) {
                    super.onServiceResult(result);
                    Logger.log("DataServices", "lazyLoadingDebug3:    requestConversationMessages() - onServiceResult");
                    removePendingRequest(requestIdentifier, params);

                    // A null result releases the slot but leaves the pending slug and sends no
                    // finished notification.
                    if (result != null) {
                        DataCachingManager.getInstance().removePendingSlug(conversationSlug);
                        // An offset of 0 replaces the cached message list; any other offset is
                        // passed on with resetList false.
                        boolean resetList = offsetFromUnixTime == 0;
                        DataCachingManager.getInstance().cacheConversationMessagesResponse(conversationSlug, result, resetList);

                        fireApiRequestFinishedNotification(DataServiceGlobals.RequestIdentifier.ChatMessages, "NOTIF_API_GET_CHAT_CONVERSATION_MESSAGES_LIST_REQUEST_FINISHED", result, offsetFromUnixTime);
                    }
                }

                @Override
                protected void onError(Exception exception) {
                    super.onError(exception);
                    Logger.log("DataServices", "lazyLoadingDebug3:    requestConversationMessages() - onError");
                    removePendingRequest(requestIdentifier, params);
                    fireApiRequestError(requestIdentifier, exception);
                }

                @Override
                protected void onStart() {
                    super.onStart();
                    Logger.log("DataServices", "lazyLoadingDebug3:    requestConversationMessages() - onStart");
                    fireRequestStartedNotification(requestIdentifier);
                }
            });
            return;
        }
        Logger.log("DataServices", "lazyLoadingDebug3:    requestConversationMessages() - request is already pending");
    }

    public void setProfileImageHidden(final int imageId) {
        if (null != session.getUserId() && requestsArePossible() && !paused) {

            final RequestIdentifier identifier = RequestIdentifier.SET_IMAGE_HIDDEN;

            // Read before the request is sent, so this compares against the avatar as it was
            // before the server changed anything. The success handler relies on this snapshot to
            // decide whether a full profile reload is needed.
            final boolean wasCurrentImage = DataCachingManager.getInstance().getCurrentUser().getAvatarImage().getImageId() == imageId;

            if (checkPendingRequestsList(identifier, imageId)) {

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
                                requestUserProfile(session.getApiKey(), identifier, false);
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

            if (checkPendingRequestsList(identifier, requestDto)) {

                // The splash FacebookLoginManager showed covers the app until the link answers.
                startLoading();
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

                        NavigationManager.getInstance().hideLoadingSymbol();

                        // If EMAIL is still missing, register Facebook email in profile.
                        if (DataCachingManager.getInstance().getCurrentUser().isEmailAnonymous()) {

                            FacebookLoginManager.getInstance(MainActivity.getInstance()).fetchEmail(
                                    AccessToken.getCurrentAccessToken(),
                                    new Response.Listener<String>() {

                                        @Override
                                        public void onResponse(final String facebookEmail) {
                                            // A Facebook email is registered only if it is
                                            // non-empty and passes the strict check. The account
                                            // then gets a generated random password. The splash
                                            // screen is hidden either way.
                                            if (facebookEmail != null && !facebookEmail.isEmpty() && StateAnimator.isValidEmailStrict(facebookEmail)) {
                                                RegisterProfileEmailRequestDto registrationDto = new RegisterProfileEmailRequestDto(facebookEmail, BasicRegistrationInformation.generateRandomPassword());
                                                registerProfileEmail(registrationDto);
                                            }

                                            NavigationManager.getInstance().hideSplashScreen(false);
                                            loadingFinished = true;
                                        }

                                    }
                            );
                        } else {
                            NavigationManager.getInstance().hideSplashScreen(true);
                            loadingFinished = true;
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

                        NavigationManager.getInstance().hideLoadingSymbol();
                        NavigationManager.getInstance().hideSplashScreen(true);
                        loadingFinished = true;

                        // Show InfoBox - "General Error"
                        HashMap<String, String> data = NotificationManager2.getInstance().getStore().buildDefaultErrorNotification();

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

            // The identifier itself is the pending key, so only one chained profile upload is
            // admitted per the pending check, regardless of the flags passed.
            if (checkPendingRequestsList(identifier, identifier)) {

                apiClient.requestSetPropertiesAsChainAsyncRequest(fullUpload, shouldSetPrimaryZipIfNoPrimaryZipIsPresent, shouldUploadBirthdayAsFallback, new RequestCallback<SetPropertiesAsChainResponse>() {

                    @Override
                    protected void onStart() {
                        super.onStart();

                        fireRequestStartedNotification(identifier);
                    }

                    @Override
                    protected void onServiceResult(SetPropertiesAsChainResponse result) {
                        super.onServiceResult(result);

                        removePendingRequest(identifier, identifier);

                        // A null result releases the pending entry but sends neither a finished
                        // nor an error broadcast.
                        if (result != null) {
                            fireApiRequestFinishedNotification(identifier, "NOTIF_API_POST_OWN_USER_PROFILE_DETAILS_UPDATE_REQUEST_FINISHED", null, null);
                        }
                    }

                    @Override
                    protected void onError(Exception e) {
                        super.onError(e);

                        removePendingRequest(identifier, identifier);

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
    public boolean addToLikes(final String slug) {

        if (null != session.getUserId() && requestsArePossible() && ! paused && slug != null && ! slug.isEmpty()) {

            // Liking and unliking both use VoteAction with the slug as key. The pending check
            // therefore receives the same identifier and key for a like and an unlike of the same
            // profile.
            final RequestIdentifier identifier = RequestIdentifier.VoteAction;

            if (checkPendingRequestsList(identifier, slug)) {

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

                        DataCachingManager.getInstance().handleOwnLikeInCachedLists(result);

                        // REQUEST USER DETAILS
                        requestProfileDetails(slug, false, null);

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
                            requestProfileDetails(slug, false, "NOTIF_API_POST_LIKE_REQUEST_FINISHED");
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

            if (checkPendingRequestsList(identifier, counterState)) {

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
                                    DataCachingManager.getInstance().clearCachedConversationResponsesList(true);
                                    DataCachingManager.getInstance().cacheConversationResponses(result.getList(), true, true);
                                } else {
                                    // cache the list and forward the given intent
                                    DataCachingManager.getInstance().cacheConversationResponses(result.getList(), true, true);
                                    // The caller's intent is sent only after the list is cached,
                                    // so its receivers see the new data.
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                }
                            } else {
                                // Any non-zero limit adds to the cached list without clearing it.
                                DataCachingManager.getInstance().cacheConversationResponses(result.getList(), false, true);
                            }

                            // Just saved the list to the cache ==> Clear dirty-flag.
                            DataCachingManager.getInstance().setRadarNotDirty();

                            // get conversation with the help bot if it exists, else load its messages
                            if (DataCachingManager.getInstance().getHelpBotProfile() == null) {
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
                                        DataCachingManager.getInstance().setHelpBotProfile(helpBot);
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
            // DTO, while updateUserProfile uses the identifier itself, so the two are registered under different
            // keys.
            final RequestIdentifier identifier = RequestIdentifier.UpdateUserProfile;

            final SetPropertyRequestDto setPropertyRequestDto = new SetPropertyRequestDto(propertyName, propertyValue);

            if (checkPendingRequestsList(identifier, setPropertyRequestDto)) {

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
    public boolean removeFromLikes(final String slug) {
        Logger.log("DataServices", "voteDebug:    removeFromLikes()");

        if (null != session.getUserId() && requestsArePossible() && ! paused  && slug != null && ! slug.isEmpty()) {

            final RequestIdentifier identifier = RequestIdentifier.VoteAction;

            if (checkPendingRequestsList(identifier, slug)) {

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
                        requestProfileDetails(slug, false, null);

                        // NOTIFICATION FOR LIST CHANGES
                        String eventName = "NOTIF_API_DELETE_LIKE_REQUEST_FINISHED";
                        fireApiRequestFinishedNotification(identifier, eventName, slug, null);
                    }

                    @Override
                    protected void onError(Exception e) {
                        super.onError(e);

                        removePendingRequest(identifier, slug);

                        Logger.log("DataServices", "voteDebug:    removeFromLikes() - onError: " + e.getMessage());

                        // As in addToLikes, a 500 triggers a reload that delivers the
                        // delete-finished event, and the error broadcast still follows.
                        if ((e instanceof HttpClientErrorException) && (((HttpClientErrorException) e).getStatusCode() == HttpStatus.INTERNAL_SERVER_ERROR))
                        {
                            // On a server error, request the user details again and send the delete-finished notification with them.
                            requestProfileDetails(slug, false, "NOTIF_API_DELETE_LIKE_REQUEST_FINISHED");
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

            if (checkPendingRequestsList(identifier, null)) {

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
                            DataCachingManager.getInstance().clearCachedConversationResponsesList(true);
                            DataCachingManager.getInstance().cacheConversationResponses(result.getConversationsResponse().getList(), true, false);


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
                            if (DataCachingManager.getInstance().getHelpBotProfile() == null) {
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
                                        DataCachingManager.getInstance().setHelpBotProfile(helpBot);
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

    public void requestSettingsForCurrentUser(final boolean repeat) {
        Logger.log("DataServices", "settingsDebug:    requestSettingsForCurrentUser()");

        if (null != session.getUserId() && requestsArePossible() && !paused) {

            final RequestIdentifier identifier = RequestIdentifier.Settings;

            if (checkPendingRequestsList(identifier, null)) {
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
                    scheduler.schedule(() -> requestSettingsForCurrentUser(repeat), 21, TimeUnit.SECONDS);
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
                scheduler.schedule(() -> requestSettingsForCurrentUser(repeat), 5, TimeUnit.SECONDS);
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

            if (checkPendingRequestsList(identifier, null)) {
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

    /**
     * The device's anonymous account as far as it is known; one object for the whole process.
     */
    public AnonymousAccount getAnonymousAccount() {
        return anonymousAccount;
    }

    /**
     * The anonymous account while the device has an anonymous identity (its mail can be derived),
     * otherwise null.
     */
    public AnonymousAccount getUserState() {
        return AnonymousRegistrationManager.getInstance().getAnonymousEmail() != null ? anonymousAccount : null;
    }

    /**
     * Asks the server whether the device's anonymous account exists by validating its mail; the
     * answer lands in getAnonymousAccount().
     */
    public void requestUserState() {
        ValidateEmailRequestDto anonymousMail = new ValidateEmailRequestDto();
        anonymousMail.setMail(AnonymousRegistrationManager.getInstance().getAnonymousEmail());
        validateRegistrationRequest2(anonymousMail, false);
    }

    public AnonymousAccount getAnonymousLoginInfo() {
        return anonymousAccount;
    }
    public int getFirstSaleStep() {
        return firstSaleStep;
    }
    public String getCurrencyCode() {
        return currencyCode;
    }
    public String getCurrencySymbol() {
        return currencySymbol;
    }
    public BigDecimal getAmount() {
        return amount;
    }
    public int getCounter() {
        return counter;
    }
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
            if (checkPendingRequestsList(requestIdentifier, null)) {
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
                            boolean allowPrompt = AnalyticsService.getInstance().handleConsentSheet(fullinfo);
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
                                    && DataCachingManager.getInstance().getCurrentUser() != null
                                    && DataCachingManager.getInstance().getCurrentUser().getProperties() != null
                                && DataCachingManager.getInstance().getCurrentUser().getProperties().isUserInEEA()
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
                            AnalyticsService.getInstance().handleConsentSheet(fullinfo);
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

            if (checkPendingRequestsList(requestIdentifier, requestTest)) {
                Logger.log("DataServices", "requestDeleteGalleryAccess checkPendingRequestsList..");

                apiClient.requestDeleteGalleryAccess(slug, new RequestCallback<UserProfile>() {
                    @Override
                    protected void onServiceResult(UserProfile result) {
                        super.onServiceResult(result);
                        Logger.log("DataServices", "requestDeleteGalleryAccess onServiceResult");

                        removePendingRequest(requestIdentifier, requestTest);

                        // The local gallery access entry is removed only after the server
                        // confirms.
                        DataCachingManager.getInstance().removeGalleryAccessProfile(slug);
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

                if (checkPendingRequestsList(requestIdentifier, requestParamsTest)) {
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

                            DataCachingManager.getInstance().setGalleryRequestNeedsRefresh(true);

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

                if (checkPendingRequestsList(requestIdentifier, requestParamsTest)) {
                    apiClient.requestDeactivateProfile(new RequestCallback<EmptyResponse>() {
                        @Override
                        protected void onServiceResult(final EmptyResponse result) {
                            super.onServiceResult(result);
                            removePendingRequest(requestIdentifier, null);
                            profileDeactivated = true;

                            fireApiRequestFinishedNotification(requestIdentifier, "NOTIF_Delete_User_Finished",
                                    null, null);
                        }

                        @Override
                        protected void onError(Exception error) {
                            super.onError(error);

                            // Clearing the pending entry before the status checks lets the retry
                            // below pass checkPendingRequestsList again. The retry passes fail =
                            // true, and the 500 branch needs fail to be false, so there is at most
                            // one retry.
                            removePendingRequest(requestIdentifier, null);

                            if (error instanceof HttpClientErrorException) {
                                HttpClientErrorException e = (HttpClientErrorException) error;
                                HttpStatus status = e.getStatusCode();


                                // With fail set, a 401 is reported as a finished deletion instead
                                // of an error, and no login prompt is shown.
                                if (fail && status == HttpStatus.UNAUTHORIZED) {
                                    profileDeactivated = true;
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
                                    NavigationManager.getInstance().showLoginPrompt(false, true);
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
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                deleteProfileImage(image, true);
            }

            @Override
            public void onBitmapFailed(Exception exception, Drawable errorDrawable) {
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

                if (checkPendingRequestsList(requestIdentifier, requestTest)) {
                    apiClient.postConversationSendSticker(requestTest, new RequestCallback<MessageStructure>() {
                        @Override
                        protected void onServiceResult(final MessageStructure result) {
                            super.onServiceResult(result);

                            removePendingRequest(requestIdentifier, requestTest);
                            // The send button lock is released on both success and error.
                            ChatviewRedesignedFragment.IS_SEND_BUTTON_SPAM_PROTECTION_ACTIVE = false;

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
                                if (!DataCachingManager.getInstance().isBlockedSlug(slug) && e.getStatusCode() == HttpStatus.FORBIDDEN) {
                                    DataCachingManager.getInstance().addPendingSlug(slug);

                                }
                            }
                            ChatviewRedesignedFragment.IS_SEND_BUTTON_SPAM_PROTECTION_ACTIVE = false;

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

                if (checkPendingRequestsList(requestIdentifier, request)) {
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
                            ChatviewRedesignedFragment.IS_SEND_BUTTON_SPAM_PROTECTION_ACTIVE = false;

                            // A null result with a known recipient is reported as an upload error,
                            // and no finished notification is fired.
                            if (result != null) {
                                Logger.log("DataServices", "pendingDispatchMessageDebug:     on Result calling addMessageToList");
                                if (recipientUsername != null && !recipientUsername.isEmpty()) {

                                    // The cached conversation is updated and the pending dispatch
                                    // entry removed only when a recipient name is given.
                                    DataCachingManager.getInstance().addMessageToExistingCachedConversationMessagesResponse(result, recipientUsername, slug);
                                    DataCachingManager.getInstance().removePendingDispatchMessage(slug, recipientUsername, false);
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

                                if (!DataCachingManager.getInstance().isBlockedSlug(slug) && e.getStatusCode() == HttpStatus.FORBIDDEN) {
                                    DataCachingManager.getInstance().addPendingSlug(slug);

                                }
                            }

                            ChatviewRedesignedFragment.IS_SEND_BUTTON_SPAM_PROTECTION_ACTIVE = false;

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
                    final ConversationMessagesResponse response = DataCachingManager.getInstance().getConversationMessagesResponseBySlug(userProfile.getSlug());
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
                ChatviewRedesignedFragment.IS_SEND_BUTTON_SPAM_PROTECTION_ACTIVE = true;
                final DataServiceGlobals.RequestIdentifier requestIdentifier =
                        DataServiceGlobals.RequestIdentifier.CHAT_SEND_TEXT_MESSAGE;

                ConversationSendMessageRequestDto request = new ConversationSendMessageRequestDto();
                request.setSlug(userProfile.getSlug());
                request.setMessage(message);

                if (checkPendingRequestsList(requestIdentifier, request)) {

                    apiClient.postConversationSendMessage(request, new RequestCallback<MessageStructure>() {
                        @Override
                        protected void onServiceResult(final MessageStructure result) {
                            super.onServiceResult(result);

                            removePendingRequest(requestIdentifier, request);
                            ChatviewRedesignedFragment.IS_SEND_BUTTON_SPAM_PROTECTION_ACTIVE = false;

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

                                if (!DataCachingManager.getInstance().isBlockedSlug(userProfile.getSlug()) && e.getStatusCode() == HttpStatus.FORBIDDEN) {
                                    DataCachingManager.getInstance().addPendingSlug(userProfile.getSlug());

                                }
                            }

                            ChatviewRedesignedFragment.IS_SEND_BUTTON_SPAM_PROTECTION_ACTIVE = false;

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

                if (checkPendingRequestsList(requestIdentifier, requestParamsTest)) {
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
    public void requestEyecatcherList() {

        // Silently skipped with no session, when requests are impossible, or while paused, so no
        // notification is fired.
        if (session.getSession() == null || !requestsArePossible() || paused)
            return;
        final DataServiceGlobals.RequestIdentifier requestIdentifier = DataServiceGlobals.RequestIdentifier.EYECATCHER_PROFILES_LIST;
        if (checkPendingRequestsList(requestIdentifier, null)) {
            apiClient.requestGetEyecatcher(new RequestCallback() {
                protected void handleEyecatcherList(EyecatcherListResponse result) {
                    super.onServiceResult(result);
                    removePendingRequest(requestIdentifier, null);
                    if (result != null && result.getList() != null) {
                        DataCachingManager.getInstance().setIsEyecatcher(result.getIsEyecatcher());
                        DataCachingManager.getInstance().setEyecatcherPrice(result.getEyecatcherPrice());
                        DataCachingManager.getInstance().setEyecatcherSize(result.getEyecatcherSize());
                        ArrayList eyecatcherProfiles = DataCachingManager.getInstance().getProfilesForListType(Identifiers.UserListTypeIdentifier.EYECATCHER);
                        if(eyecatcherProfiles != null && eyecatcherProfiles.size() > 0) {
                            DataCachingManager.getInstance().clearEyecatcherList(true);
                        }
                        DataCachingManager.getInstance().cacheProfilesByListType(result.getList(), Identifiers.UserListTypeIdentifier.EYECATCHER);
                        DataCachingManager.getInstance().markListLoaded(Identifiers.UserListTypeIdentifier.EYECATCHER);
                    }
                    // Fired even when the result or its list is null, so listeners always get an
                    // end event for this request.
                    fireApiRequestFinishedNotification(requestIdentifier, "NOTIF_API_GET_EYECATCHER_PROFILES_LIST_REQUEST_FINISHED", result, null);
                }

                @Override
                protected void onServiceResult(Object result) {
                    handleEyecatcherList((EyecatcherListResponse) result);
                }

                @Override
                protected void onError(Exception e) {
                    super.onError(e);
                    removePendingRequest(requestIdentifier, null);
                    fireApiRequestError(requestIdentifier, e);
                }

                @Override
                protected void onStart() {
                    super.onStart();
                    DataService.this.fireRequestStartedNotification(requestIdentifier);
                }
            });
        }
    }
    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }
    public double[] getCoordinates() {
        return coordinates;
    }
    /**
     * True once a location other than 0/0 was submitted, so a search around it can be requested.
     */
    public boolean shouldRefreshSearch() {
        return coordinates != null && (coordinates[0] != 0 || coordinates[1] != 0);
    }
    public void requestGalleryIfNeeded() {

        // Both lists are fetched only when the access list and the request list are each missing,
        // empty or due for refresh. If either one is present, non-empty and fresh, neither is
        // fetched.
        if (DataCachingManager.getInstance().getProfilesForListType(Identifiers.UserListTypeIdentifier.GALLERY_ACCESS) == null
          || (!(DataCachingManager.getInstance().getProfilesForListType(Identifiers.UserListTypeIdentifier.GALLERY_ACCESS).size() > 0)
          || DataCachingManager.getInstance().shouldRefreshList(Identifiers.UserListTypeIdentifier.GALLERY_ACCESS)))
        {
            if (DataCachingManager.getInstance().getProfilesForListType(Identifiers.UserListTypeIdentifier.GALLERY_REQUEST) == null
              || (!(DataCachingManager.getInstance().getProfilesForListType(Identifiers.UserListTypeIdentifier.GALLERY_REQUEST).size() > 0)
              || DataCachingManager.getInstance().shouldRefreshList(Identifiers.UserListTypeIdentifier.GALLERY_REQUEST)))
            {
                // Offset 0 makes each handler clear its list before caching and then mark it
                // loaded.
                requestGalleryAccessList(30, 0);
                requestGalleryRequestList(30, 0);
            }
        }
    }
    void setExchangeRate(BigDecimal exchangeRate) {
        this.amount = exchangeRate;
    }
    public long getServerTime() {
        return lastActivityTime;
    }
    public void requestGalleryAccessList(final int limit, final int offset) {

        if (requestsArePossible() && !paused) {
            final DataServiceGlobals.RequestIdentifier requestIdentifier = DataServiceGlobals.RequestIdentifier.GALLERY_ACCESS_PROFILES_LIST;
            final CounterState counter = new CounterState();
            counter.setCount(limit);
            counter.setLimit(offset);

            // The counter is the pending key, so pages with different limit or offset may be in
            // flight at once.
            if (checkPendingRequestsList(requestIdentifier, counter)) {
                apiClient.requestGetGalleryAccessUsersList(counter, new RequestCallback() {

                    @Override
                    protected void onServiceResult(Object result) {
                        handleUserProfileList((UserProfileListResponse) result);
                    }

                    @Override
                    protected void onError(Exception e) {
                        super.onError(e);
                        removePendingRequest(requestIdentifier, counter);
                        fireApiRequestError(requestIdentifier, e);
                    }

                    @Override
                    protected void onStart() {
                        super.onStart();
                        DataService.this.fireRequestStartedNotification(requestIdentifier);
                    }

                    protected void handleUserProfileList(UserProfileListResponse result) {

                        super.onServiceResult(result);
                        removePendingRequest(requestIdentifier, counter);

                        // A null result or list fires neither a finished nor an error
                        // notification; the pending entry is still removed above.
                        if (result != null && result.getList() != null) {


                            // Only the first page replaces the cached list. Later pages append,
                            // and only the first page marks the list loaded.
                            if (offset == 0) {
                                DataCachingManager.getInstance().clearGalleryAccessList(false);
                            }

                            DataCachingManager.getInstance().cacheProfilesByListType(result.getList(), Identifiers.UserListTypeIdentifier.GALLERY_ACCESS);
                            if (offset == 0) {
                                DataCachingManager.getInstance().markListLoaded(Identifiers.UserListTypeIdentifier.GALLERY_ACCESS);
                            }

                            fireApiRequestFinishedNotification(requestIdentifier, "NOTIF_API_GET_GALLERY_ACCESS_PROFILES_LIST_REQUEST_FINISHED", result, offset);
                        }
                    }
                });
            }
        }
    }
    void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }
    public void requestServerTime(final boolean forceRefresh, final boolean doReconnect) {

        // Unlike the list requests, this does not check paused.
        if (requestsArePossible()) {

            final DataServiceGlobals.RequestIdentifier requestIdentifier = DataServiceGlobals.RequestIdentifier.SERVER_TIME;

            if (checkPendingRequestsList(requestIdentifier, null)) {

                RequestCallback callback = new ServerTimeRequest(this, requestIdentifier, doReconnect, forceRefresh);
                // Retries happen only when doReconnect is set: after 11 s if the same request is
                // still pending, after 5 s if requests are not possible. Without doReconnect the
                // call is dropped.
                apiClient.requestGetServerTime(callback, forceRefresh);

            } else if (doReconnect) {
                scheduler.schedule(() -> requestServerTime(forceRefresh, doReconnect), 11, TimeUnit.SECONDS);
            }

        } else {
            if (doReconnect) {
                scheduler.schedule(() -> {
                    requestServerTime(forceRefresh, doReconnect);
                }, 5, TimeUnit.SECONDS);
            }
        }

    }
    public void requestGalleryRequestList(final int limit, final int offset) {

        if (requestsArePossible() && !paused) {
            final DataServiceGlobals.RequestIdentifier requestIdentifier = DataServiceGlobals.RequestIdentifier.GALLERY_REQUEST_PROFILES_LIST;
            final CounterState counter = new CounterState();
            counter.setCount(limit);
            counter.setLimit(offset);

            if (checkPendingRequestsList(requestIdentifier, counter)) {
                apiClient.requestGetGalleryRequestUsersList(counter, new RequestCallback() {

                    @Override
                    protected void onServiceResult(Object result) {
                        handleUserProfileList((UserProfileListResponse) result);
                    }

                    @Override
                    protected void onError(Exception e) {
                        super.onError(e);
                        removePendingRequest(requestIdentifier, counter);
                        fireApiRequestError(requestIdentifier, e);
                    }

                    @Override
                    protected void onStart() {
                        super.onStart();
                        DataService.this.fireRequestStartedNotification(requestIdentifier);
                    }

                    protected void handleUserProfileList(UserProfileListResponse result) {

                        super.onServiceResult(result);
                        removePendingRequest(requestIdentifier, counter);

                        if (result != null && result.getList() != null) {


                            if (offset == 0) {
                                DataCachingManager.getInstance().clearGalleryRequestList(false);
                            }

                            DataCachingManager.getInstance().cacheProfilesByListType(result.getList(), Identifiers.UserListTypeIdentifier.GALLERY_REQUEST);
                            if (offset == 0) {
                                DataCachingManager.getInstance().markListLoaded(Identifiers.UserListTypeIdentifier.GALLERY_REQUEST);
                            }

                            fireApiRequestFinishedNotification(requestIdentifier, "NOTIF_API_GET_GALLERY_REQUEST_PROFILES_LIST_REQUEST_FINISHED", result, offset);
                        }
                    }
                });
            }
        }
    }
    public int getPreBalance() {
        return updatePreBalance(firstSaleStep, coinBalance);
    }
    public int getPageIndex() {
        return saleCreditThreshold;
    }
    /** The config's show_mp_at_min_sales value, kept in saleCreditThreshold by the config loader. */
    public int getSaleCreditThreshold() {
        return saleCreditThreshold;
    }
    /** Country of the store account, as the billing client reports it; null until known. */
    public String getAppStoreCountryCode() {
        return appStoreCountryCode;
    }
    public void setAppStoreCountryCode(String countryCode) {
        this.appStoreCountryCode = countryCode;
    }
    public void requestProfileLogin(String type, final boolean doReconnect) {

        Logger.log("DataServices", "settingsDebug:    requestGetProfileLogin()");

        // Retries need doReconnect and a session. With no session the call ends here with nothing
        // rescheduled.
        if (session.getSession() != null && requestsArePossible() && !paused) {

            final DataServiceGlobals.RequestIdentifier requestIdentifier = DataServiceGlobals.RequestIdentifier.GetProfileLogin;
            final UserAuthenticationDto params = new UserAuthenticationDto(type);

            if (checkPendingRequestsList(requestIdentifier, params)) {

                apiClient.requestGetProfileLogin(params, new GetProfileLoginCallback(this, requestIdentifier, doReconnect, type));

            } else if (doReconnect) {
                scheduler.schedule(() -> {
                    requestProfileLogin(type, doReconnect);
                }, 21, TimeUnit.SECONDS);
            }

        } else {
            if (doReconnect && session.getSession() != null) {
                scheduler.schedule(() -> {
                    requestProfileLogin(type, doReconnect);
                }, 5, TimeUnit.SECONDS);
            }
        }
    }
    /**
     * Only step 0 stores the balance. Any other step returns the previous value, which is -1 until
     * a step-0 call has run. For example, (0, 50) returns 50, and a later (1, 80) still returns
     * 50.
     */
    public int updatePreBalance(int step, int balance) {
        if (step == 0) {
            preBalance = balance;
        }
        Logger.log("DataServices", "first_sale set pre_balance: " + preBalance);
        return preBalance;
    }
    public boolean isLoaded() {
        return started;
    }
    public void requestInstagramProfile() {

        Logger.log("DataServices", "instagramDebug - requestInstagramUserProfile()");

        if (requestsArePossible() && !paused) {
            final DataServiceGlobals.RequestIdentifier requestIdentifier = DataServiceGlobals.RequestIdentifier.INSTAGRAM_API_REQUEST_USER_PROFILE;

            if (checkPendingRequestsList(requestIdentifier, null)) {
                apiClient.requestInstagramUserProfile(new RequestCallback() {
                        protected void handleInstagramProfile(InstagramUserProfile result) {

                            super.onServiceResult(result);

                            Logger.log("DataServices", "instagramDebug - requestInstagramUserProfile() - onServiceResult() - result.username = " + result.getInstagramUsername());

                            removePendingRequest(requestIdentifier, null);

                            // On error the profile is set to null, so readers of AuthCodeStore
                            // proceed without a username instead of keeping an older one.
                            AuthCodeStore.getInstance().setProfile(result);
                            fireApiRequestFinishedNotification(requestIdentifier, "INSTAGRAM_API_REQUEST_USER_PROFILE_FINISHED", result, null);
                        }

                        @Override
                        protected void onServiceResult(Object result) {
                            handleInstagramProfile((InstagramUserProfile)result);
                        }

                        @Override
                        protected void onError(Exception e) {
                            super.onError(e);

                            Logger.log("DataServices", "instagramDebug - requestInstagramUserProfile() - onError() - exception = " + e.getMessage());

                            removePendingRequest(requestIdentifier, null);

                            // Reported as a handled exception; the flow continues and the error
                            // notification is still fired.
                            CrashReporter.logException(e, "getting instagram username from instagram-api failed! App will proceed without username.");

                            AuthCodeStore.getInstance().setProfile(null);
                            fireApiRequestError(requestIdentifier, e);
                        }

                        @Override
                        protected void onStart() {
                            super.onStart();

                            Logger.log("DataServices", "instagramDebug - requestInstagramUserProfile() - onStart()");

                            DataService.this.fireRequestStartedNotification(requestIdentifier);
                        }
                    }
                );
            }
        }
    }
    public void setCoordinates(final double lat, final double lng) {

        // The array is created lazily, so getCoordinates returns null until the first call.
        if (coordinates == null) {
            coordinates = new double[2];
        }

        // Values outside [-90, 90] are clamped; 95 becomes 90.
        coordinates[0] = Math.max(-90, Math.min(90, lat));  // latitude

        // longitude: [-180 ... +180)
        if ((lng<-180) || (180<=lng)) {
            // Java's % keeps the dividend's sign, hence the +360 before the second %. Examples:
            // 190 gives (10+360)%360-180 = -170; -190 gives (-10+360)%360-180 = 170; 180 gives
            // -180.
            coordinates[1] = ((lng-180)%360+360)%360-180;
        }
        else {
            coordinates[1] = lng;
        }

    }
    public void scheduleDelayedRefresh(final boolean fullRefresh) {

        // Does nothing until both timestamps have been set to positive values.
        if (lastConnectMillis <= 0 || lastCreditTime <= 0) return;

        // A partial refresh runs only when the last connect is not newer than the last credit
        // time. A full refresh skips this check.
        if (!fullRefresh && lastConnectMillis > lastCreditTime) {
            return;
        }

        if (!refreshScheduled.getAndSet(true)) {

            // Deep only for a full refresh where the connect is more than 30 000 ms after the
            // credit time; for example, 40 000 ms later clears all inbound lists as well.
            final boolean deep = fullRefresh && lastConnectMillis - lastCreditTime > (30 * 1000);

            Handler h = new Handler(Looper.getMainLooper());
            // Runs on the main looper 2000 ms later, not on the caller's thread.
            h.postDelayed(() -> {

                requestConversationsAndMarketingMessages(30);

                DataCachingManager.getInstance().clearCachedConversationMessagesList(true);
                DataCachingManager.getInstance().clearFullDetailsProfiles(true);
                if (deep) {
                    DataCachingManager.getInstance().clearAllInboundLists();
                }
                // A failure in these clears is reported and swallowed so that refreshScheduled is still reset
                // below.
                try {
                    DataCachingManager.getInstance().clearGalleryRequestList(true);
                    DataCachingManager.getInstance().clearGalleryAccessList(true);
                    DataCachingManager.getInstance().clearConversationProposalList(true);
                } catch (Throwable e) {
                    CrashReporter.report(e);
                }

                refreshScheduled.set(false);

            }, 2000);
        }
    }
    public void requestLikeList2(final int limit, final int offset) {

        Logger.log("DataServices", "matchGameVoteDebug:     requestLikeList(offset = " + offset + ")");

        if (session.getSession() == null || !requestsArePossible() || paused)
            return;

        final DataServiceGlobals.RequestIdentifier requestIdentifier = DataServiceGlobals.RequestIdentifier.LIKE_PROFILES_LIST;

        final CounterState counter = new CounterState();
        counter.setCount(limit);
        counter.setLimit(offset);

        // The pending key is null, not the counter, so while any like-list page is in flight,
        // another like-list request is skipped whatever its offset.
        if (checkPendingRequestsList(requestIdentifier, null)) {


            apiClient.requestLikeList(counter, new RequestCallback() {

                protected void handleUserProfileList(UserProfileListResponse result) {
                    super.onServiceResult(result);
                    removePendingRequest(requestIdentifier, null);

                    Logger.log("DataServices", "matchGameVoteDebug:     requestLikeList(limit = " + limit + " ; offset = " + offset + ") - onServiceResult");

                    // With limit 0 nothing is cached and no finished notification is fired, though
                    // the pending entry is already removed.
                    if (limit > 0 && result != null && result.getList() != null) {
                        Logger.log("DataServices", "matchGameVoteDebug:     requestLikeList() - onServiceResult - result seems valid");

                        if (offset == 0) {
                            Logger.log("DataServices", "matchGameVoteDebug:     requestLikeList() - onServiceResult - clearCachedLikeList");
                            DataCachingManager.getInstance().clearLikeList(false);
                        }

                        DataCachingManager.getInstance().cacheProfilesByListType(result.getList(), Identifiers.UserListTypeIdentifier.LIKE);

                        if (offset == 0) {
                            DataCachingManager.getInstance().markListLoaded(Identifiers.UserListTypeIdentifier.LIKE);
                        }

                        fireApiRequestFinishedNotification(requestIdentifier, "NOTIF_API_GET_LIKE_PROFILES_LIST_REQUEST_FINISHED", result, offset);
                    }
                }

                @Override
                protected void onServiceResult(Object result) {
                    handleUserProfileList((UserProfileListResponse) result);
                }

                @Override
                protected void onError(Exception e) {
                    super.onError(e);
                    removePendingRequest(requestIdentifier, null);
                    fireApiRequestError(requestIdentifier, e);
                }

                @Override
                protected void onStart() {
                    super.onStart();
                    DataService.this.fireRequestStartedNotification(requestIdentifier);
                }
            });
        }
    }
    public void setServerTime(long serverTime) {
        lastActivityTime = serverTime;
    }
    public void requestLikeMeList2(final int limit, final int offset, final boolean posLike, final Runnable callback) {

        Logger.log("DataServices", "matchGameVoteDebug:     requestLikeMeList(offset = " + offset + ")");

        if (session.getSession() == null || !requestsArePossible() || paused)
            return;

        final DataServiceGlobals.RequestIdentifier requestIdentifier = DataServiceGlobals.RequestIdentifier.LIKE_ME_PROFILES_LIST;

        final CounterState counter = new CounterState();
        counter.setCount(limit);
        counter.setLimit(offset);
        // posLike is sent with the request and also decides below whether the like counter is
        // refreshed.
        counter.setEnabled(posLike);

        if (checkPendingRequestsList(requestIdentifier, null)) {

            apiClient.requestLikeMeList(counter, new RequestCallback() {

                protected void handleUserProfileList(UserProfileListResponse result) {
                    super.onServiceResult(result);
                    removePendingRequest(requestIdentifier, null);

                    Logger.log("DataServices", "matchGameVoteDebug:     requestLikeMeList(limit = " + limit + " ; offset = " + offset + ") - onServiceResult");

                    // These steps run before the result check, so the counter refresh and the
                    // callback happen even for a null or empty result.
                    if (posLike) {
                        requestCounterLikeNew();
                    }

                    if (callback != null) {
                        // The caller's callback always runs on the main thread, 4000 ms after the
                        // response.
                        Handler h = new Handler(Looper.getMainLooper());
                        h.postDelayed(callback, 4000);
                    }


                    if (limit > 0 && result != null && result.getList() != null) {
                        Logger.log("DataServices", "matchGameVoteDebug:     requestLikeMeList() - onServiceResult - result seems valid");

                        if (offset == 0) {
                            Logger.log("DataServices", "matchGameVoteDebug:     requestLikeMeList() - onServiceResult - clearCachedLikeList");
                            DataCachingManager.getInstance().clearLikeMeList(false);
                        }

                        DataCachingManager.getInstance().cacheProfilesByListType(result.getList(), Identifiers.UserListTypeIdentifier.LIKE_ME);

                        if (offset == 0) {
                            DataCachingManager.getInstance().markListLoaded(Identifiers.UserListTypeIdentifier.LIKE_ME);
                        }

                        fireApiRequestFinishedNotification(requestIdentifier, "NOTIF_API_GET_LIKE_ME_PROFILES_LIST_REQUEST_FINISHED", result, offset);
                    }
                }

                @Override
                protected void onServiceResult(Object result) {
                    handleUserProfileList((UserProfileListResponse) result);
                }

                @Override
                protected void onError(Exception e) {
                    super.onError(e);
                    removePendingRequest(requestIdentifier, null);
                    fireApiRequestError(requestIdentifier, e);
                }

                @Override
                protected void onStart() {
                    super.onStart();
                    DataService.this.fireRequestStartedNotification(requestIdentifier);
                }
            });
        }
    }
    public void setPaused(boolean paused) {
        this.paused = paused;
    }
	public void handleUserLogin(final UserProfile userProfile,
								final String apiKey2, boolean forRegistrationOrLogin) {


		// Nothing happens when apiKey2 is null. Otherwise userProfile must be non-null, because it
		// is dereferenced below.
		if (apiKey2 != null) {

			setApiKey(apiKey2);
			profileDeactivated = false;
			// The profile callback asked for the initial app data before the key was in the
			// session, so it is asked for again now.
			refreshUserCaches();
			// The linked log-ins (Google, Apple, Facebook) of all types, for the settings' rows.
			requestProfileLogin(null, true);

			DataCachingManager.getInstance().initializePromoTileEvents();

			final NavigationManager vm = NavigationManager.getInstance();

			if (vm != null) {
				vm.hideKeyboard();
			}

			boolean mustInitAA = false;
			boolean getIpInfo = false;


			// Users with an anonymous email keep whatever session status they already had.
			if (!userProfile.isEmailAnonymous()) {
				// set session status to fully registered
				SharedPreferencesManager.getInstance().setSessionStatus("SHARED_PREFS_VALUE_SESSION_STATUS_FULL_REGISTERED");
			}

			//EEA and DMA consent logic; server states: 1 = consented, 0 = not consented
			if (userProfile.getProperties() != null) {
				// 0: server undetermined or not consented
				if (userProfile.getProperties().hasMarketingPermission() != 0) {
					//1st check if EEA state known
					if (userProfile.getProperties().isUserInEEA() == 1) {
						AnalyticsService.getInstance().setEeaFlag(true, false);
						mustInitAA = true;
					} else if (userProfile.getProperties().isUserInEEA() == 0) {
						AnalyticsService.getInstance().setEeaFlag(false, false);
						mustInitAA = true;
					} else {
						// The server EEA value is unknown here, so an EEA state already known
						// locally is enough to initialize analytics. Otherwise IP info is
						// requested.
						if (!AnalyticsService.getInstance().isEeaStateKnown()) {
							// EEA state unknown: request the ip info first
							getIpInfo = true;
						} else {
							mustInitAA = true;
						}
					}

					//2nd check if DMA consent state known
					if (userProfile.getProperties().getClientDMAConsentState() == 1) {
						// A server DMA state of 1 or 0 takes precedence over local flags. The
						// analytics permission always comes from the server properties in these
						// two branches.
						AnalyticsService.getInstance().applyPrivacyConsent(true, userProfile.getProperties().hasGoogleAnalyticsPermission(), false, false);
					} else if (userProfile.getProperties().getClientDMAConsentState() == 0) {
						AnalyticsService.getInstance().applyPrivacyConsent(false, userProfile.getProperties().hasGoogleAnalyticsPermission(), false, false);
					} else {
						//check if marketing consent is set locally
						if (AnalyticsService.getInstance().isMarketingConsented()) { //Local
							// The fallback order when the server DMA state is unknown: local
							// marketing consent, then the device tracking flag, then the device
							// marketing flag, and otherwise not consented.
							AnalyticsService.getInstance().setPrivacyConsentInt(true, AnalyticsService.getInstance().isGoogleAnalyticsConsented(), false);
						} else if (SharedPreferencesManager.getInstance().getTrackingConsented() == 1) { //Local
							AnalyticsService.getInstance().setPrivacyConsent(true, false);
						} else if (SharedPreferencesManager.getInstance().getTrackingConsentedMarketing() == 1) {
							AnalyticsService.getInstance().applyPrivacyConsent(true, userProfile.getProperties().hasGoogleAnalyticsPermission(), false, false);
						} else {
							AnalyticsService.getInstance().applyPrivacyConsent(false, userProfile.getProperties().hasGoogleAnalyticsPermission(), false, false);
						}
					}
				} else {
					Logger.log(LOG_TAG, "handleUserLoginReceived. hasMarketingPermission SERVER_UNDETERMINED_OR_NOT_CONSENTED");
					//marketing permission not determined, check local flags

					final boolean determinedUserConsentedDMA = AnalyticsService.getInstance().isMarketingConsentSet();

					// A consent recorded in AnalyticsService is reapplied before any
					// initialization, with its current analytics consent.
					if(determinedUserConsentedDMA) {
						//set local tracking consent state before initializing AA
						if (AnalyticsService.getInstance().isMarketingConsented()) {
							AnalyticsService.getInstance().setPrivacyConsentInt(true, AnalyticsService.getInstance().isGoogleAnalyticsConsented(), false);
							Logger.log(LOG_TAG, "handleUserLoginReceived. determinedUserConsentedDMA. setPrivacyConsent true");
						} else {
							AnalyticsService.getInstance().setPrivacyConsentInt(false, AnalyticsService.getInstance().isGoogleAnalyticsConsented(), false);
							Logger.log(LOG_TAG, "handleUserLoginReceived. determinedUserConsentedDMA. setPrivacyConsent false");
						}

						if (AnalyticsService.getInstance().isEeaStateKnown()) {
							mustInitAA = true;
						} else {
							getIpInfo = true;
						}
						Logger.log(LOG_TAG, "handleUserLoginReceived. determinedUserConsentedDMA. initAdjust? " + mustInitAA + " getIpInfo? " + getIpInfo);
					} else {
						//no consent recorded, check the consent flags stored on the device
						Logger.log(LOG_TAG, "handleUserLoginReceived. NOT determinedUserConsentedDMA");
						// Device states: 1 = consented, 0 = not consented, -2 = undetermined.
						final int userConsentedDMAonDevice = SharedPreferencesManager.getInstance().getTrackingConsented();
						final int userConsentedDMAonDeviceMarketing = SharedPreferencesManager.getInstance().getTrackingConsentedMarketing();
						final int userConsentedDMAonDeviceAnalytics = SharedPreferencesManager.getInstance().getTrackingConsentedAnalytics();


						// device states: 1 = consented, 0 = not consented, -2 = undetermined
						if (userConsentedDMAonDevice == -2
								&& userConsentedDMAonDeviceMarketing == -2
								&& userConsentedDMAonDeviceAnalytics == -2
						) {
							// When all three device flags are undetermined, no consent is applied
							// and analytics is not initialized here. IP info is requested only if
							// the EEA state is still unknown.
							getIpInfo = !AnalyticsService.getInstance().isEeaStateKnown();
							Logger.log(LOG_TAG, "handleUserLoginReceived. userConsentedDMAonDevice CLIENT_UNDETERMINED. initAdjust? false getIpInfo? " + getIpInfo);
						} else {
							//set local tracking consent state before initializing AA
							if (userConsentedDMAonDevice == 1) {
								// An overall device flag of 1 wins. Otherwise the separate
								// marketing and analytics flags are used if either is set. The
								// overall 0 is reached only when both separate flags are -2.
								AnalyticsService.getInstance().setPrivacyConsent(true, false);
								Logger.log(LOG_TAG, "handleUserLoginReceived. userConsentedDMAonDevice. setPrivacyConsent true");
							} else if (userConsentedDMAonDeviceMarketing != -2
									|| userConsentedDMAonDeviceAnalytics != -2) {
								// Any value other than 1 counts as not consented. For example,
								// marketing 0 and analytics -2 give false for both.
								boolean marketingConsented = userConsentedDMAonDeviceMarketing == 1;
								boolean analyticsConsented = userConsentedDMAonDeviceAnalytics == 1;
								AnalyticsService.getInstance().setPrivacyConsentInt(marketingConsented, analyticsConsented, false);
								Logger.log(LOG_TAG, "handleUserLoginReceived. userConsentedDMAonDevice. setPrivacyConsent. userConsentedMarketing? " + marketingConsented + " userConsentedAnalytics? " + analyticsConsented);
							} else if (userConsentedDMAonDevice == 0) {
								AnalyticsService.getInstance().setPrivacyConsent(false, false);
								Logger.log(LOG_TAG, "handleUserLoginReceived. userConsentedDMAonDevice. setPrivacyConsent false");
							}

							if (AnalyticsService.getInstance().isEeaStateKnown()) {
								mustInitAA = true;
							} else {
								getIpInfo = true;
							}
							Logger.log(LOG_TAG, "handleUserLoginReceived. NOT userConsentedDMAonDevice. initAdjust? " + mustInitAA + " getIpInfo? " + getIpInfo);
						}
					}
				}
			} else {
				//no user properties in the profile: request the ip info if the EEA state is unknown
				if (AnalyticsService.getInstance().isEeaStateKnown()) {
					// Without user properties, no consent is applied and analytics is never
					// initialized here.
					mustInitAA = false;
					getIpInfo = false;
				} else {
					mustInitAA = false;
					getIpInfo = true;
				}
			}

			// Asking for IP info wins over every earlier decision: mustInitAA is cleared below, so
			// on this path analytics is never initialized by this method, even if a branch above
			// set the flag.
			if (getIpInfo) {
				if(forRegistrationOrLogin) {
					BasicRegistrationInformation.registrationCooldownFlag = true;
				}

				if(!AnalyticsService.getInstance().isEeaStateKnown()) {
					//determine the EEA state from the network country
					int countryRiskFlagFromNetwork = AppUtils.getEeaFlagForCountry(AppUtils.getNetworkCountryCode(true));
					// A risk flag of 1 saves the user as inside the EEA and 0 as outside. Any
					// other value leaves the EEA state unknown, and the IP request below remains
					// the only source.
					if (countryRiskFlagFromNetwork == 1) {
						AnalyticsService.getInstance().setEeaFlagSaved(true, false, false);
					} else if (countryRiskFlagFromNetwork == 0) {
						AnalyticsService.getInstance().setEeaFlagSaved(false, false, false);
					}
				}

				DataService.getInstance().fetchIpInfo("request_ip",
						true, forRegistrationOrLogin, false);
				mustInitAA = false;
			} else {
				// The consent sheet is considered only when no IP lookup is pending and marketing
				// consent is not set locally.
				if (!AnalyticsService.getInstance().isMarketingConsented()) {
					AnalyticsService.getInstance().handleConsentSheet(true);
				}
			}

			if (mustInitAA) {
				AnalyticsService.getInstance().initialize(false);
			}

			// scheduleInit is skipped only when both getIpInfo and forRegistrationOrLogin are
			// true. For example, a plain login that needs IP info still schedules it, but a
			// registration waiting on IP info does not.
			if (!getIpInfo || !forRegistrationOrLogin) {
				AnalyticsService.getInstance().scheduleInit();
			}


			//continue cached payment processes that have a redirect url
			DataCachingManager.getInstance().restorePaymentProcesses();
			if (DataCachingManager.getInstance().getPaymentProcesses().size() > 0) {
				// Only entries with a redirect URL whose shouldContinue() is true are reopened.
				// Each is opened without a notification and with checkStatus true, so it gets one
				// delayed retry if requests are not possible yet.
				for (Map.Entry<Integer, CatlopPaymentProcess> catlopPaymentProcess : ((Map<Integer, CatlopPaymentProcess>) DataCachingManager.getInstance().getPaymentProcesses()).entrySet()) {
					if (catlopPaymentProcess.getValue() != null && catlopPaymentProcess.getValue().getRedirectUrl() != null) {
						Logger.log(LOG_TAG, "PaymentDebug:  a cached catlop payment process redirect url exists: " + catlopPaymentProcess.getValue().getRedirectUrl());
						int status = catlopPaymentProcess.getValue().getStatus();
						if (catlopPaymentProcess.getValue().shouldContinue()) {
							Logger.log(LOG_TAG, "PaymentDebug:  cached catlop payment process status: " + status);
							openPaymentProcess(catlopPaymentProcess.getValue(), false,
									null, true);
						}
					}
				}
			}
		}
	}
	public void fetchMarketingMessages(final Intent intent) {
		Logger.log(LOG_TAG, "marketingPushNotifDebug:    requestMarketingMessages()");
		// The request is skipped silently without a session, a token, request capability, or while
		// paused.
		if (session != null && session.getToken() != null && requestsArePossible() && !paused) {
			final DataServiceGlobals.RequestIdentifier identifier = DataServiceGlobals.RequestIdentifier.MARKETING_MESSAGES;
			if (this.checkPendingRequestsList(identifier, null)) {
				Logger.log(LOG_TAG, "marketingPushNotifDebug:    requestMarketingMessages() - request can start");
				this.apiClient.requestMarketingMessages(new RequestCallback() {
					@Override
					protected void onStart() {
						super.onStart();
						Logger.log(LOG_TAG, "marketingPushNotifDebug:    requestMarketingMessages() - onStart");
						DataService.this.fireRequestStartedNotification(identifier);
						// Set when the request starts rather than when it succeeds, so a failed
						// request still counts as the last request.
						MarketingMessageWorker.lastFetchTimeMillis = System.currentTimeMillis();
					}

					// This typed overload does not override anything; onServiceResult casts and
					// delegates here. A null or empty result still clears the pending entry, but
					// it sends no broadcast and no finished notification.
					protected void handleResult(MarketingMessageContent[] result) {
						super.onServiceResult(result);
						Logger.log(LOG_TAG, "marketingPushNotifDebug:    requestMarketingMessages() - onServiceResult");
						DataService.this.removePendingRequest(identifier, null);
						if (result!=null && result.length > 0) {
							DataCachingManager.getInstance().cacheMarketingMessages(result);
							MarketingMessageContent nextMarketingMessage = DataCachingManager.getInstance().getNextMarketingMessage();
							if (nextMarketingMessage != null) {
	                                // A marketing message is cached as a conversation only when a
	                                // next message is available.
	                                DataCachingManager.getInstance().cacheConversationResponse(new ConversationResponse(MyApplication.getInstance().getString(R.string.MARKETING_MESSAGE_POS_INFO_BUBBLE),
									new MessageStructure(nextMarketingMessage)), true, true);
							}
							DataCachingManager.getInstance().setMarketingNotDirty();
							if (intent!=null) {
								// The caller's intent is broadcast only after the messages are
								// cached and marked not dirty.
								LocalBroadcastManager.getInstance(DataService.this.context).sendBroadcast(intent);
							}
							DataService.this.fireApiRequestFinishedNotification(identifier, "NOTIF_API_GET_CHAT_MARKETING_MESSAGES_LIST_REQUEST_FINISHED", result, null);
						}
					}

					@Override
					protected void onServiceResult(Object result) {
						handleResult((MarketingMessageContent[]) result);
					}

					@Override
					protected void onError(Exception exception) {
						super.onError(exception);
						Logger.log(LOG_TAG, "marketingPushNotifDebug:    requestMarketingMessages() - onError - exception = " + exception);
						DataService.this.removePendingRequest(identifier, null);
						DataService.this.fireApiRequestError(identifier, exception);
					}
				});
			} else {
				Logger.log(LOG_TAG, "marketingPushNotifDebug:    requestMarketingMessages() - request is already pending");
			}
		}
	}
	public void requestShutdown() {
		shutdownRequested = true;
	}
	public boolean hasLocation() {
		// A zero in either coordinate counts as no location. For example, {52.5, 0} returns false,
		// as does an array with fewer than two elements.
		return coordinates != null && coordinates.length >= 2
				&& coordinates[0] != 0 && coordinates[1] != 0;
	}
	/**
	 * Unlike fetchMarketingMessages, this dereferences session without a null check.
	 */
	public void fetchHotOrNotUserList(final int POST_COUNT, final int POST_LIMIT) {
		//fire Request
		if (session.getToken() != null && requestsArePossible() && !paused) {

			final DataServiceGlobals.RequestIdentifier identifier = RequestIdentifier.HotOrNotUserList;
			final CounterState counter = new CounterState();
			counter.setCount(POST_COUNT);
			counter.setLimit(POST_LIMIT);
			// The same counter object is the pending key and is passed back on removal, both on
			// success and on error.
			if (this.checkPendingRequestsList(identifier, counter)) {
				this.apiClient.requestHotOrNotUserList(POST_COUNT, POST_LIMIT, new RequestCallback() {
					protected void handleResult(MatchGameProfileListResponse result) {
						super.onServiceResult(result);
						DataService.this.removePendingRequest(identifier, counter);
						DataCachingManager.getInstance().cacheMatchGameProfiles(result);
						DataCachingManager.getInstance().markListLoaded(UserListTypeIdentifier.MATCH_GAME);
						DataService.this.fireApiRequestFinishedNotification(identifier, "NOTIF_API_GET_MATCH_GAME_PROFILES_LIST_REQUEST_FINISHED", result, POST_LIMIT);
					}

					@Override
					protected void onServiceResult(Object result) {
						handleResult((MatchGameProfileListResponse) result);
					}

					@Override
					protected void onError(Exception exception) {
						super.onError(exception);
						DataService.this.removePendingRequest(identifier, counter);
						DataService.this.fireApiRequestError(identifier, exception);
					}

					@Override
					protected void onStart() {
						super.onStart();
						DataService.this.fireRequestStartedNotification(identifier);
					}
				});
			}
		}
	}
	public void requestReload() {
		reloadRequested = true;
	}
	public boolean isDisabled() {
		return paused;
	}
	public void fetchMatchesForUserProfile(final int POST_COUNT, final int POST_LIMIT,
										   final boolean refresh_counter, final Runnable runnable) {
		Logger.log(LOG_TAG, "CounterDebug:     requestMatchesForUserProfile()");

		if (this.session.getToken() != null && requestsArePossible() && !paused) {
			final RequestIdentifier identifier = RequestIdentifier.MATCHES_PROFILES_LIST;
			final CounterState counter = new CounterState();
			counter.setCount(POST_COUNT);
			counter.setLimit(POST_LIMIT);
			counter.setEnabled(refresh_counter);

			// Unlike the hot-or-not request, the pending key here is null rather than the counter.
			if (this.checkPendingRequestsList(identifier, null)) {
				this.apiClient.requestMatchList(counter, new RequestCallback() {
					@Override
					protected void onStart() {
						Logger.log(LOG_TAG, "CounterDebug:     requestMatchesForUserProfile() - onStart()");
						super.onStart();
						DataService.this.fireRequestStartedNotification(identifier);
					}

					protected void handleResult(UserProfileListResponse result) {
						super.onServiceResult(result);
						DataService.this.removePendingRequest(identifier, null);
						Logger.log(LOG_TAG, "CounterDebug:     requestMatchesForUserProfile() - onServiceResult()");
						if (refresh_counter) {
							Logger.log(LOG_TAG, "CounterDebug:     requestMatchesForUserProfile() - onServiceResult() - requesting counterNew");
							DataService.this.requestCounterLikeNew();
						}
						// The runnable runs on the main looper 4000 ms after any successful
						// response, even when the result is null. It never runs on error.
						if (runnable != null) {
							Handler handler = new Handler(Looper.getMainLooper());
							handler.postDelayed(runnable, 4000);
						}
						// A POST_LIMIT of 0 marks the first page: the match list is cleared before
						// caching and is then marked loaded. Other offsets are cached without
						// clearing. Nothing is cached or announced when POST_COUNT is 0 or the
						// list is null.
						if (POST_COUNT > 0 && result != null && result.getList() != null) {
							if (POST_LIMIT == 0) {
								DataCachingManager.getInstance().clearMatchesList(false);
							}
							DataCachingManager.getInstance().cacheProfilesByListType(result.getList(),
									UserListTypeIdentifier.MATCHES);
							if (POST_LIMIT == 0) {
								DataCachingManager.getInstance().markListLoaded(UserListTypeIdentifier.MATCHES);
							}
							DataService.this.fireApiRequestFinishedNotification(identifier, "NOTIF_API_GET_MATCHES_PROFILES_LIST_REQUEST_FINISHED", result, POST_LIMIT);
						}
					}

					@Override
					protected void onServiceResult(Object result) {
						handleResult((UserProfileListResponse) result);
					}

					@Override
					protected void onError(Exception exception) {
						super.onError(exception);
						DataService.this.removePendingRequest(identifier, null);
						Logger.log(LOG_TAG, "CounterDebug:     requestMatchesForUserProfile() - onError(Exception = " + exception + ")");
						DataService.this.fireApiRequestError(identifier, exception);
					}
				});
			}
		}
	}
    public void setBroadcastEnabled(final boolean isEnabled) {
        this.broadcastEnabled = isEnabled;
    }
	public boolean isShutdownRequested() {
		return shutdownRequested;
	}
	public int setSaleCreditThreshold(int saleCreditThreshold) {
		this.saleCreditThreshold = saleCreditThreshold;
		return saleCreditThreshold;
	}
	public boolean isReloadRequested() {
		return reloadRequested;
	}
	public void openPaymentProcess(CatlopPaymentProcess catlopPaymentProcess,
								   boolean fireNotification, String initiatedByProduct, boolean checkStatus) {
		if (requestsArePossible() && !paused) {
			Logger.log(LOG_TAG, "PaymentDebug:    requestOpenPaymentProcess");
			final RequestIdentifier identifier = RequestIdentifier.OpenPaymentProcess;
			long timeStamp = System.currentTimeMillis();
			// A duplicate open for a Google product shows message 8 instead of sending a second
			// request.
			if (this.checkPendingRequestsList(identifier, catlopPaymentProcess)) {
				this.apiClient.requestOpenPaymentProcess(catlopPaymentProcess, fireNotification,
						new OpenPaymentProcessRequest(this, identifier, catlopPaymentProcess, initiatedByProduct, timeStamp, checkStatus, fireNotification));
			} else if (catlopPaymentProcess != null && catlopPaymentProcess.getProduct() != null) {
				if ("google".equals(catlopPaymentProcess.getProduct().getProvider())) {
					MainActivity.getInstance().showMessage(catlopPaymentProcess.getProduct().getProduct(), 8);
				}
			}
		} else {
			// This branch runs when requests are not possible or the service is paused.
			if (initiatedByProduct != null) {
				MainActivity.getInstance().showMessage(catlopPaymentProcess.getProduct().getProduct(), 8);
			} else if (!paused && checkStatus) {
				// retry once after five seconds
				scheduler.schedule(() -> {
					// The retry passes checkStatus false, so it can never schedule another retry.
					// At most one extra attempt follows each call.
					DataService.this.openPaymentProcess(catlopPaymentProcess, fireNotification, initiatedByProduct, false);
				}, 5, TimeUnit.SECONDS);
			}
		}
	}
	public void setPaused2(boolean started) {
		this.started = started;
	}
	public void startGoogleBilling(boolean initial, boolean isUpdate) {
		if (MyApplication.getInstance().isGmsAvailable() &&
				MainActivity.getInstance() != null && !MainActivity.getInstance().isFinishing()) {
			if (DataCachingManager.getInstance().getCurrentUser() != null) {

				//collect the Google product ids from the product list
				if (this.pendingCallbacks.size() <= 0) {
					CatlopProductList catlopProducts = AppConfigService.getInstance().getProductList();
					if (catlopProducts != null) {
						ArrayList<CatlopProduct> catlopGoogleProducts = catlopProducts.getGoogleProducts();
						if (catlopGoogleProducts != null && !catlopGoogleProducts.isEmpty() &&
								catlopGoogleProducts.get(0) != null &&
								catlopGoogleProducts.get(0).getProductId() > 0 &&
								catlopGoogleProducts.get(0).getContingent() > 0) {
							for (CatlopProduct catlopGoogleProduct : catlopGoogleProducts) {
								if (catlopGoogleProduct != null &&
										StringUtils.isNotEmpty(catlopGoogleProduct.getProduct()) &&
										!this.pendingCallbacks.contains(catlopGoogleProduct.getProduct())) {
									this.pendingCallbacks.add(catlopGoogleProduct.getProduct());
								}
							}
						} else {
							CrashReporter.logMessage("CATLOP product list empty or invalid");
						}
					} else {
						CrashReporter.logMessage("CATLOP product list null");
					}
				}

				// Payment is started only if at least one product name was collected.
				if (this.pendingCallbacks.size() > 0) {
					// Decrypted lazily on first use and kept in the field for later calls.
					if (this.googleAuthKey == null) {
						this.googleAuthKey = StringCipher.decrypt("YrjErlNWvudLJkr8GktkNAUDb71birDuiJkAdmvy2SUdbbCirHP+NMzd+/kkaK6B0VbfGHyYeLcM3U88Eyj62AF46hMg87BelMywYVDVvwt/xk6I4wnLI1fkUFGhaalYJmjz+fvhDIWLKUTJ5V+kNkMdW1JC8xIEvvvzrj0WswZd+cQ4Rdbwd4d6BW1oMOJOI/tNe+IjgDChBu4Fo5EKAanfiw23duKRbOryMEIipeB0/ixgHE2Wk/W9vzckbIc3XhP0tVkSDc9LpbJ421KFmWqEMOeVEkKN+4XZF3NizkSXyT3lvguRMtsA/vdWWCsFUTbJVUBF+qaULUSMyRoEBKyvErQTnao0ReCNKuY60tNbiZrsDxEBXta7PQJp4ncRpvQXFMIWQo1C3kSD6zPohSTp9XlvIPEqW4VXFalIW8JY8f6TDoukc/bYat7bW74LLtTqCbXLcEl5asfrafq+W/z8eiZtVvmUelix/qmHuF5N9/Fcjo6y/HhIBW983SHOcGyshyhg5VmE/OGGQpD1fmFfy9OkRj47Z2OsR58IFPMkKEqt0x3dBOwDq25VY4WU");
					}

					PayManager.getFacade(MainActivity.getInstance())
							.init("google",
									MainActivity.getInstance(),
									this.pendingCallbacks,
									DataCachingManager.getInstance().getCurrentUserSlug(),
									this.googleAuthKey,
									initial, isUpdate,
									0,
									false);
				}
			}
		}
	}
    public void reconnect() {
        // Re-fetches the profile with the current session token, so the session must be non-null.
        fetchRequestUserProfileUsingApiKey(session.getToken(), null, false, null, false);
    }
    public void unblockUser(final String slug) {
        if (requestsArePossible() && !paused) {
            final RequestIdentifier identifier = RequestIdentifier.UnblockingUser;
            if (this.checkPendingRequestsList(identifier, slug)) {
                this.apiClient.requestBlockUser(slug, false, new RequestCallback() {
                    @Override
                    protected void onStart() {
                        super.onStart();
                        DataService.this.fireRequestStartedNotification(identifier);
                    }

                    protected void handleResult(UserProfile result) {
                        super.onServiceResult(result);
                        // The pending entry is cleared before notifying and updating the caches,
                        // both here and in onError.
                        DataService.this.removePendingRequest(identifier, slug);
                        HashMap notificationData =
                                NotificationManager2.getInstance().getStore().buildNotificationData(result);
                        NotificationManager2.getInstance().showNotification(NotificationIdentifier.Unspecified,
                                notificationData);
                        DataService.this.requestCounterLikeNew();
                        DataCachingManager.getInstance().handleUserUnblockedInCachedLists(result);
                        // FALSE is passed with the slug in the notification shared by block and
                        // unblock.
                        DataService.this.fireApiRequestFinishedNotification(identifier, "NOTIF_API_Block_Or_Unblock_User_Finished", slug, Boolean.FALSE);
                    }

                    @Override
                    protected void onServiceResult(Object result) {
                        handleResult((UserProfile) result);
                    }

                    @Override
                    protected void onError(Exception exception) {
                        super.onError(exception);
                        DataService.this.removePendingRequest(identifier, slug);
                        DataService.this.fireApiRequestError(identifier, exception);
                    }
                });
            }
        }
    }
	public void markChatMessagesAsRead(final String slug, int firstMessageId, int lastMessageId) {
		if (session.getToken() != null && requestsArePossible()
				&& !paused) {
			// A null or empty slug skips the request without any notification.
			if (slug != null && !slug.isEmpty()) {
				final RequestIdentifier identifier = RequestIdentifier.ChatMessageMarkAsRead;
				if (this.checkPendingRequestsList(identifier, slug)) {
					this.apiClient.postConversationMessagesMarkAsRead(slug, firstMessageId, lastMessageId, new RequestCallback() {
						protected void handleResult(EmptyResponse result) {
							super.onServiceResult(result);
							Logger.log(LOG_TAG, "messagesMarkAsReadDebug:     markConversationMessagesAsRead(slug = " + slug + ") - onServiceResult");
							DataService.this.removePendingRequest(identifier, slug);
								Logger.log(LOG_TAG, "messagesMarkAsReadDebug:     markConversationMessagesAsRead(slug = " + slug + ") - onServiceResult - result != null");
							DataService.this.requestCounterLikeNew();
							DataCachingManager.getInstance().removePendingSlug(slug);
							// The finished notification fires only when markConversationAsReadByMe
							// reports true.
							if (DataCachingManager.getInstance().markConversationAsReadByMe(slug)) {
								Logger.log(LOG_TAG, "messagesMarkAsReadDebug:     markConversationMessagesAsRead(slug = " + slug + ") - onServiceResult - firing BroadCast");
								DataService.this.fireApiRequestFinishedNotification(identifier, "NOTIF_API_POST_MARK_AS_READ_CHAT_CONVERSATION_MESSAGES_REQUEST_FINISHED", slug, null);
							}
						}

						@Override
						protected void onServiceResult(Object result) {
							handleResult((EmptyResponse) result);
						}

						@Override
						protected void onError(Exception exception) {
							super.onError(exception);
							Logger.log(LOG_TAG, "ChatErrorDebug:     markConversationMessagesAsRead(slug = " + slug + ") - onError - exception = " + exception.getMessage() + " ; cause = " + exception.getCause());
							DataService.this.removePendingRequest(identifier, slug);
							DataService.this.fireApiRequestError(identifier, exception);
						}

						@Override
						protected void onStart() {
							super.onStart();
							Logger.log(LOG_TAG, "messagesMarkAsReadDebug:     markConversationMessagesAsRead(slug = " + slug + ") - onStart");
							DataService.this.fireRequestStartedNotification(identifier);
						}
					});
				}
			}
		}
	}
   //#region ChangePassword
   public void changePassword(final UserPasswordChangeRequestDto request)
   {
      // Unlike the other requests here, this one does not require an auth token in the session.
      if (requestsArePossible() && !this.paused)
      {
         final DataServiceGlobals.RequestIdentifier identifier = DataServiceGlobals.RequestIdentifier.ChangeUserPassword;
         if (checkPendingRequestsList(identifier, request))
         {
            apiClient.postChangePasswordDirectly(request, new RequestCallback()
            {
               @Override
               protected void onStart()
               {
                  super.onStart();
                  fireRequestStartedNotification(identifier);
               }

               @Override
               protected void onServiceResult(Object result)
               {
                  handleResult((UserProfile) result);
               }

               protected void handleResult(UserProfile result)
               {
                  super.onServiceResult(result);
                  removePendingRequest(identifier, request);
                  if (result != null)
                  {
                     DataCachingManager.getInstance().setCurrentUser(result);
                  }

                  // Fired even when the result is null; the cached user is replaced only for a
                  // non-null result.
                  fireApiRequestFinishedNotification(identifier, "NOTIF_API_Change_Password_Finished", result, null);
               }

               @Override
               protected void onError(Exception ex)
               {
                  super.onError(ex);
                  removePendingRequest(identifier, request);
                  fireApiRequestError(identifier, ex);
               }
            });
         }
      }
   }
   //#endregion ChangePassword

   //#region UnlockProfile
   public void unlockProfile(final String slug)
   {
      // A null or empty slug is dropped without any notification.
      if (session.getAuthToken() != null
              && requestsArePossible()
              && !paused
              && slug != null && !slug.isEmpty())
      {
         final DataServiceGlobals.RequestIdentifier identifier = DataServiceGlobals.RequestIdentifier.UnlockUserProfile;
         if (checkPendingRequestsList(identifier, slug))
         {
            // The slug is marked hidden before the server answers, and neither callback path
            // removes it again.
            DataCachingManager.getInstance().addHiddenSlug(slug);
            apiClient.requestUnlockProfile(slug, new RequestCallback()
            {
               @Override
               protected void onStart()
               {
                  super.onStart();
                  fireRequestStartedNotification(identifier);
               }

               @Override
               protected void onServiceResult(Object result)
               {
                  handleResult((UserProfile) result);
               }

               protected void handleResult(UserProfile result)
               {
                  super.onServiceResult(result);
                  removePendingRequest(identifier, slug);


                  if (result != null)
                  {
                     DataCachingManager.getInstance().handleUserUnlockedInCachedLists(result);
                     // the unlock was paid for, so the balance is asked for again
                     requestCounterBalance2(false, true);
                     // Listeners hear of success only for a non-null result; a null result ends
                     // the request with no notification.
                     fireApiRequestFinishedNotification(identifier, "NOTIF_API_POST_UNLOCK_USER_PROFILE_REQUEST_FINISHED", result, null);
                  }
               }

               @Override
               protected void onError(Exception ex)
               {
                  super.onError(ex);
                  removePendingRequest(identifier, slug);
                  Logger.debug("DataServices", new StringBuilder().append("Finished unlocking profile with error => ").append(ex).toString());
                  // Not enough credits on the server: the buy-credits promo tells why, as the
                  // unlock gate shows it when the balance is short; the balance the server holds is
                  // asked for again, as after a paid unlock.
                  if (ex instanceof HttpClientErrorException && ((HttpClientErrorException) ex).getStatusCode() == HttpStatus.PAYMENT_REQUIRED)
                  {
                     requestCounterBalance2(false, true);
                     AppUtils.showBuyCreditsPromoC();
                  }
                  // Errors go through sendRequestErrorBroadcast with the slug, not through
                  // fireApiRequestError.
                  sendRequestErrorBroadcast(identifier, ex, slug);
               }
            });
         }
      }
   }
   //#endregion UnlockProfile




   //#region UploadChatMedia

   public void uploadChatMedia(Uri[] uris, UserProfile recipient, String draftConversationId, String clientMessageId)
   {
      prepareMediaUpload(MediaUploadTypeIdentifier.chat_media, uris, false, false, recipient, draftConversationId, clientMessageId);
   }
   //#endregion UploadChatMedia

   //#region UnregisterFcmToken

   public void unregisterFcmToken(final String token22, final boolean mainActivityClose22, final boolean deactivateProfile)
   {
      // If deactivateProfile and mainActivityClose22 are both true, deactivation wins and logout
      // is skipped in every branch below.
      Logger.debug("DataServices", "FirebaseDebug:    unregisterFcmToken");

      if (deactivateProfile)
      {
         // Shown before the guards below, so it stays up even when no request can be made and
         // nothing else happens.
         NavigationManager.getInstance().showSplashScreenWithMessage(null);
      }
      final String token2;

      // Token resolution order is the explicit argument, then the session's FCM token, then
      // AnimationTiming.storedFcmToken.
      if (token22 == null && session != null && session.getFcmToken() != null)
      {
         token2 = session.getFcmToken();
      } else if (token22 == null && AnimationTiming.storedFcmToken != null)
      {
         token2 = AnimationTiming.storedFcmToken;
      } else
      {
         token2 = token22;
      }


      // When this guard fails, neither deactivation nor logout happens.
      if (this.session != null && this.session.getAuthToken() != null
              && requestsArePossible()
              && !paused)
      {

         Logger.debug("DataServices", "FirebaseDebug:    unregisterFcmToken - requests are possible");

         final DataServiceGlobals.RequestIdentifier identifier = DataServiceGlobals.RequestIdentifier.UnregisterFcmToken;
         // With no token there is nothing to unregister, so deactivation or logout runs at once
         // without a server call.
         if (token2 == null)
         {
            if (deactivateProfile)
            {
               deactivateProfile(false);
               return;
            }
            if (mainActivityClose22)
            {
               MainActivity.getInstance().completeLogout(false);
               return;
            }
         } else if (checkPendingRequestsList(identifier, token2))
         {
            apiClient.unregisterDeviceNotification(token2, new RequestCallback()
            {
               @Override
               protected void onStart()
               {
                  super.onStart();
                  Logger.debug("DataServices", "FirebaseDebug:    unregisterFcmToken - server-request started");
                  fireRequestStartedNotification(identifier);
               }

               @Override
               protected void onServiceResult(Object result)
               {
                  handleResult((EmptyResponse) result);
               }

               protected void handleResult(EmptyResponse result)
               {
                  super.onServiceResult(result);
                  removePendingRequest(identifier, token2);
                  Logger.debug("DataServices", "FirebaseDebug:    unregisterFcmToken - server-request finished");
                  // Failure runs the same branches as success, so logout or deactivation never
                  // depends on the server accepting the unregister.
                  if (deactivateProfile)
                  {
                     deactivateProfile(false);
                  } else if (mainActivityClose22)
                  {
                     MainActivity.getInstance().completeLogout(false);
                  }

                  fireApiRequestFinishedNotification(identifier, "NOTIF_Unregister_Device_Finished", null, null);
               }

               @Override
               protected void onError(Exception ex)
               {
                  super.onError(ex);
                  removePendingRequest(identifier, token2);
                  Logger.debug("DataServices", "FirebaseDebug:    unregisterFcmToken - server-request failed - ex = " + ex.toString());

                  if (deactivateProfile)
                  {
                     deactivateProfile(false);
                  } else if (mainActivityClose22)
                  {
                     MainActivity.getInstance().completeLogout(false);
                  }
                  fireApiRequestError(identifier, ex);
               }
            });
         }
      }
   }
   //#endregion UnregisterFcmToken

   //#region LogoutFcmToken

   public void logoutFcmToken(boolean deleteStoredToken)
   {
      String storedToken = null;

      // Passing false unregisters the token and then logs out. Passing true only clears the static
      // token state and makes no server call.
      if (!deleteStoredToken)
      {
         if (this.session != null)
         {
            storedToken = this.session.getFcmToken();
         }
         // If both tokens are null, unregisterFcmToken resolves again and, finding none, logs out
         // directly.
         unregisterFcmToken(storedToken == null ? AnimationTiming.storedFcmToken : storedToken, true, false);
         return;
      }
      AnimationTiming.storedFcmToken = null;
      AnimationTiming.tokenRegistered = false;
   }
   //#endregion LogoutFcmToken

   //#region CasinoConfirm

   public void confirmCasinoPlay(final int Times)
   {
      if (session.getAuthToken() != null
              && requestsArePossible()
              && !paused)
      {
         final DataServiceGlobals.RequestIdentifier identifier = DataServiceGlobals.RequestIdentifier.CasinoConfirm;
         if (checkPendingRequestsList(identifier, Times))
         {
            apiClient.postCasinoPlayConfirmation(Times, new RequestCallback()
            {
               @Override
               protected void onStart()
               {
                  super.onStart();
                  fireRequestStartedNotification(identifier);
               }

               @Override
               protected void onServiceResult(Object result)
               {
                  handleResult((CasinoPostConfirmPlayResponse) result);
               }

               protected void handleResult(CasinoPostConfirmPlayResponse result)
               {
                  // Here the pending entry is removed before the base handler runs, the reverse of
                  // most other callbacks in this class.
                  removePendingRequest(identifier, Times);
                  super.onServiceResult(result);

                  if (result != null)
                  {
                     casinoStartPlay = result;
                     // Requires casinoStatus to be non-null; the field starts as null.
                     casinoStatus.setFree_game(false);
                     resetConnection();

                     fireApiRequestFinishedNotification(identifier, "NOTIF_API_POST_CASINO_PLAY_CONFIRMATION_REQUEST_FINISHED", result, null);
                  }
               }

               @Override
               protected void onError(Exception ex)
               {
                  super.onError(ex);
                  removePendingRequest(identifier, Times);
                  fireApiRequestError(identifier, ex);
               }
            });
         }
      }
   }
   //#endregion CasinoConfirm


   //#region GetCurrencyExchangeRate
   public synchronized void updateCurrencyExchangeRate()
   {
      Currency localCurrency = null;
      String targetCurrency = null;
      String sourceCurrency = null;
      Locale userLocale = null;
      // Runs at most once per missing symbol: a currency code must exist, the symbol must still be
      // null and no exchange-rate request may be running.
      if (this.session.getAuthToken() != null
              && requestsArePossible()
              && !paused
              && this.currencyCode != null
              && this.currencySymbol == null
              && !this.currencyRequestRunning)
      {

         // The fallback locale below is built from the profile country, so both the user and a
         // valid country are required first.
         if (DataCachingManager.getInstance().getCurrentUser() == null || !StringUtils.isValidCountry(DataCachingManager.getInstance().getCurrentUser().getCountry()))
         {
            return;
         }
         userLocale = AppUtils.getPreferredPaymentLocale();

         try
         {
            Logger.debug("DataServices", "currencyDebug:    updateCurrencyExchangeRate() - userLocale: " + userLocale + " _cachedUserCurrencyCode: " + this.currencyCode);
            try
            {
               // Try : get country code from user's locale
               this.apiKey = userLocale.getISO3Country().toUpperCase(Locale.US);
            } catch (Throwable ex)
            {
               // The user's locale has no valid country.
               // Create a new locale with country code fetched from user profile.

               userLocale = new Locale("", DataCachingManager.getInstance().getCurrentUser().getCountry().replace("UK", "GB"));
               // getISO3Country throws when a locale has no three-letter code. The profile country
               // is tried instead, with "UK" rewritten to "GB" because "UK" is not an ISO 3166
               // country code.
               this.apiKey = userLocale.getISO3Country().toUpperCase(Locale.US);
            }

            // Try : get currency from user's locale
            localCurrency = Currency.getInstance(userLocale);

            // The app's default currency from resources is always the source, and the rate
            // converts from it to the target.
            sourceCurrency = MainActivity.getInstance().getApplicationContext().getString(StyleResourceIds.defaultCurrencyResId);
            targetCurrency = this.currencyCode == null ? localCurrency.getCurrencyCode() : this.currencyCode;

            // Exchange-rates will only be applied if the source and target currencies are different.
            if (!targetCurrency.equals(MainActivity.getInstance().getString(StyleResourceIds.defaultCurrencyResId)))
            {
               final DataServiceGlobals.RequestIdentifier identifier = DataServiceGlobals.RequestIdentifier.CURRENCY_EXCHANGE_RATE;

               final CurrencyExchangeRateResponse builder = new CurrencyExchangeRateResponse();
               builder.setSourceCurrency(sourceCurrency);
               builder.setTargetCurrency(targetCurrency);
               if (checkPendingRequestsList(identifier, builder))
               {
                  // Set before sending and cleared in both handleResult and onError. If it stays
                  // true, the guard above blocks all later rate requests.
                  this.currencyRequestRunning = true;
                  final Currency finalLocalCurrency = localCurrency;
                  final String finalSourceCurrency = sourceCurrency;
                  final String finalTargetCurrency = targetCurrency;
                  apiClient.requestCurrencyExchangeRateForCurrencyExternal(sourceCurrency, targetCurrency, new RequestCallback()
                  {
                     @Override
                     protected void onStart()
                     {
                        super.onStart();
                        Logger.debug("DataServices", "currencyDebug:    updateCurrencyExchangeRate() - onStart");
                        fireRequestStartedNotification(identifier);
                     }

                     @Override
                     protected void onServiceResult(Object result)
                     {
                        handleResult((CurrencyExchangeRateResponse) result);
                     }

                     protected void handleResult(CurrencyExchangeRateResponse result)
                     {
                        super.onServiceResult(result);
                        removePendingRequest(identifier, builder);
                        currencyRequestRunning = false;

                        if (result != null)
                        {
                           Logger.debug("DataServices", "currencyDebug:    updateCurrencyExchangeRate() - onServiceResult() - result: source = " + result.getSourceCurrency() + " ; target = " + result.getTargetCurrency() + " ; rate = " + result.getRate());
                           if (DataCachingManager.getInstance().getCurrentUser() != null)
                           { // Only apply the rate if it matches the requested currencies
                              // A response for another currency pair, or a rate of zero or less,
                              // is ignored. The symbol then stays null, so a later call asks
                              // again.
                              if (result.getSourceCurrency() != null &&
                                      result.getSourceCurrency().equals(finalSourceCurrency) &&
                                      result.getTargetCurrency().equals(finalTargetCurrency) &&
                                      result.getRate() > 0)
                              {
                                 currencyCode = finalTargetCurrency;
                                 currencySymbol = finalLocalCurrency.getSymbol();
                                 amount = BigDecimal.valueOf(result.getRate());
                                 SharedPreferencesManager.getInstance().storeCurrencyData();
                              }
                           }

                        } else
                        {
                           Logger.debug("DataServices", "currencyDebug:    updateCurrencyExchangeRate() - onServiceResult() - result null!");
                        }
                        // Sent on every result, including null results and rejected rates.
                        sendRequestFinishedBroadcast(identifier);
                     }


                     @Override
                     protected void onError(Exception ex)
                     {
                        super.onError(ex);
                        removePendingRequest(identifier, builder);
                        currencyRequestRunning = false;
                        Logger.debug("DataServices", new StringBuilder().append("currencyDebug:    updateCurrencyExchangeRate() - onError: ").append(ex != null ? ex.getMessage() : null).toString());
                        fireApiRequestError(identifier, ex);
                     }
                  });
               }
            } else
            {
               // When the target is the default currency no rate is fetched; the code and symbol
               // are set directly, which stops further calls.
               this.currencyCode = MainActivity.getInstance().getString(StyleResourceIds.defaultCurrencyResId);

               currencySymbol = localCurrency.getSymbol(userLocale);
            }
         } catch (Throwable ex)
         {
            // Catches any failure in the locale and currency lookups; currency state stays
            // unchanged, so a later call retries.
            CrashReporter.logException(ex, "profile country: " + DataCachingManager.getInstance().getCurrentUser().getCountry());
         }


      }
   }
   //#endregion GetCurrencyExchangeRate


   //#region CasinoStart

   public void startCasinoPlay()
   {
      if (session.getAuthToken() != null
              && requestsArePossible()
              && !paused)
      {
         final DataServiceGlobals.RequestIdentifier identifier = DataServiceGlobals.RequestIdentifier.CasinoStart;
         // The key is null, so only one start request can be pending at a time.
         if (checkPendingRequestsList(identifier, null))
         {
            apiClient.postCasinoPlayStart(new RequestCallback()
            {
               @Override
               protected void onStart()
               {
                  super.onStart();
                  fireRequestStartedNotification(identifier);
               }

               @Override
               protected void onServiceResult(Object result)
               {
                  handleResult((CasinoPostStartPlayResponse) result);
               }

               protected void handleResult(CasinoPostStartPlayResponse result)
               {
                  removePendingRequest(identifier, null);
                  super.onServiceResult(result);

                  if (result != null)
                  {
                     casinoStartPlay = result;
                     // The local balance is reduced by the returned cost without asking the server
                     // for a new balance.
                     coinBalance -= result.getCost();

                     fireApiRequestFinishedNotification(identifier, "NOTIF_API_POST_CASINO_START_PLAY_REQUEST_FINISHED", result, null);
                  }
               }

               @Override
               protected void onError(Exception ex)
               {
                  removePendingRequest(identifier, null);
                  super.onError(ex);
                  fireApiRequestError(identifier, ex);
               }
            });
         }
      }
   }
   //#endregion CasinoStart

   //#region ProfileImage

   public void uploadProfileImage(Uri[] uris, boolean deleteProfileImage, boolean useAsAvatar)
   {
      prepareMediaUpload(MediaUploadTypeIdentifier.profile_image, uris, deleteProfileImage, useAsAvatar, null, null, null);
   }
   //#endregion ProfileImage

   //#region UpdateUserProfile

   public void updateUserProfile(final UserProfileUpdateRequestDto userProfileUpdateRequest)
   {
      if (session.getAuthToken() != null
              && requestsArePossible()
              && !paused)
      {
         final DataServiceGlobals.RequestIdentifier identifier = DataServiceGlobals.RequestIdentifier.UpdateUserProfile;
         if (checkPendingRequestsList(identifier, userProfileUpdateRequest))
         {
            apiClient.putChangedUserProfile(userProfileUpdateRequest, new RequestCallback()
            {
               @Override
               protected void onStart()
               {
                  super.onStart();
                  fireRequestStartedNotification(identifier);
               }

               @Override
               protected void onServiceResult(Object result)
               {
                  handleResult((UserProfile) result);
               }

               protected void handleResult(UserProfile result)
               {
                  super.onServiceResult(result);
                  removePendingRequest(identifier, userProfileUpdateRequest);

                  // Results for any profile other than the current user are dropped without a
                  // finished or error notification.
                  if (result != null
                          && result.getSlug() != null && !result.getSlug().isEmpty()
                          && DataCachingManager.getInstance().getCurrentUser() != null
                          && DataCachingManager.getInstance().isCurrentUserSlug(result.getSlug()))
                  {
                     // Detects a birthday change in either direction, treating null on one side as
                     // a change. It must run before setCurrentUser, which replaces the old value.
                     if ((result.getBirthday() != null && !result.getBirthday().equals(DataCachingManager.getInstance().getCurrentUser().getBirthday()))
                             || (DataCachingManager.getInstance().getCurrentUser().getBirthday() != null
                             && !DataCachingManager.getInstance().getCurrentUser().getBirthday().equals(result.getBirthday())))
                     {
                        SharedPreferencesManager.getInstance().setBirthDateChanged(System.currentTimeMillis(), false);
                     }

                     DataCachingManager.getInstance().setCurrentUser(result);

                     // Cached lists may depend on profile fields, so both are cleared after the
                     // update.
                     DataCachingManager.getInstance().clearRadarList(true);
                     DataCachingManager.getInstance().clearMatchGameList(true);

                     // Receives the count from before this update; the recount on the next line
                     // must come after it.
                     AnalyticsService.getInstance().onBioUpdated(result, analyticsState);
                     analyticsState = AnalyticsService.getInstance().countMissingBioEntries(DataCachingManager.getInstance().getCurrentUser());

                     fireApiRequestFinishedNotification(identifier, "NOTIF_API_POST_OWN_USER_PROFILE_DETAILS_UPDATE_REQUEST_FINISHED", null, null);
                  }
               }

               @Override
               protected void onError(Exception ex)
               {
                  super.onError(ex);
                  removePendingRequest(identifier, userProfileUpdateRequest);
                  fireApiRequestError(identifier, ex);
               }
            });
         }
      }
   }
   //#endregion UpdateUserProfile

   //#region UpdateLocation


   public void sendCurrentLocation(final Location currentUserLocation)
   {
      boolean requestsOrPostsArePossible = requestsArePossible() && !paused;

      // currentUserLocation must not be null; it is dereferenced here before any check.
      Logger.debug("DataServices", "userLocationDebug:    sendCurrentLocation(location = " + currentUserLocation.toString() + ") requestsOrPostsArePossible? " + requestsOrPostsArePossible);
      if (this.session.getAuthToken() != null
              && requestsOrPostsArePossible)
      {
         Logger.debug("DataServices", "userLocationDebug1:    sendCurrentLocation() - requestsOrPostsArePossible and Update is not in progress yet");
         long serverTimeMillis = this.getServerTime();
         // Posts only if getServerTime() returned 0 or more than 120000 ms have passed since it.
         // Example: server time 1000000 and synced time 1150000 give a delta of 150000, so the
         // post proceeds.
         long timeDelta = AppConfigService.getInstance().getSyncedTimeMillis(true) - serverTimeMillis;

         if (serverTimeMillis == 0 || timeDelta > 2 * 60000) //120 seconds
         {
            // Starts at Float.MAX_VALUE so the 1000 m test passes when no location has been
            // submitted yet.
            float distance = Float.MAX_VALUE;
            double[] lastSubmittedUserLocation = getCoordinates();
            if (lastSubmittedUserLocation != null)
            {
               // The stored coordinates are read as latitude at index 0 and longitude at index 1.
               Location lastSubmittedLocation = new Location("gps");
               lastSubmittedLocation.setLatitude(lastSubmittedUserLocation[0]);
               lastSubmittedLocation.setLongitude(lastSubmittedUserLocation[1]);
               // Location.distanceTo returns metres, so the check below needs more than 1 km of
               // movement.
               distance = currentUserLocation.distanceTo(lastSubmittedLocation);
               Logger.debug("DataServices", "userLocationDebug1:    sendCurrentLocation() - App has values of last submitted User-Location: lastSubmittedLocation: " + lastSubmittedLocation.toString() + " ;  currentUserLocation: " + currentUserLocation.toString() + " ;  distance between = " + distance + " m");
            }
            // Distance between points must be higher than 1 km
            if (distance > 1000)
            {
               final DataServiceGlobals.RequestIdentifier identifier = DataServiceGlobals.RequestIdentifier.UpdateLocation;
               if (checkPendingRequestsList(identifier, currentUserLocation))
               {
                  apiClient.postLocation(currentUserLocation, new RequestCallback()
                  {
                     @Override
                     protected void onStart()
                     {
                        super.onStart();
                        Logger.debug("DataServices", "userLocationDebug1:    sendCurrentLocation() - postLocation() - onStart()");
                        fireRequestStartedNotification(identifier);
                     }

                     @Override
                     protected void onServiceResult(Object result)
                     {
                        handleResult((UserProfile) result);
                     }

                     protected void handleResult(UserProfile result)
                     {
                        super.onServiceResult(result);
                        removePendingRequest(identifier, currentUserLocation);
                        Logger.debug("DataServices", "userLocationDebug1:    sendCurrentLocation() - postLocation() - onServiceResult()");
                        if (result != null)
                        {
                           // The reference point for the distance check is stored only after the
                           // server accepts the post. A failed post leaves the old point in place.
                           setCoordinates(currentUserLocation.getLatitude(), currentUserLocation.getLongitude());
                           lastActivityTime = AppConfigService.getInstance().getSyncedTimeMillis(true);
                           SharedPreferencesManager.getInstance().storeLastLocationUpdateData();

                           DataCachingManager.getInstance().markListNeedsRefresh(Identifiers.UserListTypeIdentifier.RADAR);
                        }

                        fireApiRequestFinishedNotification(identifier, "NOTIF_Update_Location_Finished", result, null);
                     }

                     @Override
                     protected void onError(Exception ex)
                     {
                        super.onError(ex);
                        removePendingRequest(identifier, currentUserLocation);
                        Logger.debug("DataServices", "userLocationDebug1:    sendCurrentLocation() - postLocation() - onError()");
                        fireApiRequestError(identifier, ex);
                     }
                  });
               }
            }
         }
      }
   }
   //#endregion UpdateLocation

   //#region loadMessages

   public synchronized void loadMessages(String slug2, boolean refresh2)
   {
      requestProfileDetails(slug2, refresh2, null);
   }
   /**
    * profile must not be null. Without a cached conversation the messages are always loaded. With
    * two or more cached messages they are reloaded only if one is a gallery request response. With
    * zero or one cached message nothing is loaded.
    */
   public synchronized void loadMessagesForProfile(UserProfile profile, boolean refresh2)
   {
          ConversationMessagesResponse cachedMessagesForProfile = DataCachingManager.getInstance().getConversationMessagesResponseBySlug(profile.getSlug());
          if (cachedMessagesForProfile == null)
          {
             loadMessages(profile.getSlug(), refresh2);
          } else if (cachedMessagesForProfile.getMessagesList() != null && cachedMessagesForProfile.getMessagesList().size() >= 2)
          {
             ArrayList<MessageStructure> messagesList = cachedMessagesForProfile.getMessagesList();

             for (int i = 0; i < messagesList.size(); i++)
             {
                ChatMessageTypeIdentifier type = ChatMessageTypeIdentifier.fromInt(messagesList.get(i).getType());
                if (type == ChatMessageTypeIdentifier.GALLERY_REQUEST_RESPONSE)
                {
                   loadMessages(profile.getSlug(), refresh2);
                   return;
                }
             }
          }
   }
   //#endregion loadMessages

   //#region SocketConnect


   @Override
   public void onSocketConnect()
   {
      Logger.debug("DataServices", "socketDebug:    onSocketConnect()");

      // Unlike a reconnect, a fresh connect also schedules a refresh and the daily credit.
      this.lastConnectMillis = AppConfigService.getInstance().getSyncedTimeMillis(true);
      this.scheduleDelayedRefresh(true);
      this.requestDailyCredits(false);

   }
   @Override
   public void onSocketReconnect()
   {
      Logger.debug("DataServices", "socketDebug:    onSocketReconnect()");

      // A reconnect only records the time and schedules nothing.
      this.lastConnectMillis = AppConfigService.getInstance().getSyncedTimeMillis(true);

   }
   //#endregion SocketConnect

   //#region SocketDisconnect


   @Override
   public void onSocketDisconnect()
   {
      Logger.debug("DataServices", "socketDebug:    onSocketDisconnect()");

      this.lastCreditTime = AppConfigService.getInstance().getSyncedTimeMillis(true);
   }
   //#endregion SocketDisconnect

   public void refreshStartupState()
   {
      // The list is cleared first so it is rebuilt only from the new response.
      DataCachingManager.getInstance().clearGalleryAccessList(true);
      requestGalleryAccessList(30, 0);
   }
    /**
     * Only this request method is synchronized. Returns silently, without any notification, when
     * no API key is set, requests are impossible, or the service is paused.
     */
    public synchronized void requestProfileDetails(final String userSlug, final boolean triggerVisitEvent, final String notifyString) {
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
        if (this.checkPendingRequestsList(requestId, options)) {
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
                            // checkPendingRequestsList registered. Without this, later calls with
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
                                    shouldSendNotification = DataCachingManager.getInstance().cacheFullDetailsUserProfile(result);

                                    // The notification string tells which action caused this
                                    // refetch. The like lists are changed only when the
                                    // server-side vote agrees: LIKE or MATCH after a like, LIKE_ME
                                    // or NO_VOTE after a like was deleted.
                                    if (notifyString != null && !notifyString.isEmpty()) {
                                        if (notifyString.equals("NOTIF_API_POST_LIKE_REQUEST_FINISHED") &&
                                                (result.getVoteIdentifier() == VoteIdentifier.LIKE || result.getVoteIdentifier() == VoteIdentifier.MATCH)) {
                                            DataCachingManager.getInstance().handleOwnLikeInCachedLists(result);
                                        } else if (notifyString.equals("NOTIF_API_DELETE_LIKE_REQUEST_FINISHED") &&
                                                (result.getVoteIdentifier() == VoteIdentifier.LIKE_ME || result.getVoteIdentifier() == VoteIdentifier.NO_VOTE)) {
                                            DataCachingManager.getInstance().handleUserVoteRevoked(result.getSlug());
                                        }
                                    }

                                    // The help bot profile is filled in here only when none is set and
                                    // the profile belongs to the help bot. Any other profile
                                    // leaves it untouched.
                                    if (DataCachingManager.getInstance().getHelpBotProfile() == null) {
                                        if (DataCachingManager.isHelpBotSlug(result.getSlug())) {
                                            DataCachingManager.getInstance().setHelpBotProfile(result);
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
            NavigationManager.getInstance().hideSplashScreen(true);
            return;
        }

        Logger.debug("DataServices", "startDebug:    validateRegistrationRequest() - requestsOrPostsArePossible");

        final DataServiceGlobals.RequestIdentifier requestId = DataServiceGlobals.RequestIdentifier.ValidateEmail;

        if (this.checkPendingRequestsList(requestId, dto)) {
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
                            NavigationManager.getInstance().hideSplashScreen(true);
                            // A failed validation drops the pending anonymous registration, so it
                            // is not continued after the error.
                            AnonymousRegistrationManager.getInstance().clearPendingRegistration();
                            fireApiRequestError(requestId, exception);
                        }
                    });
        } else {
            NavigationManager.getInstance().hideSplashScreen(true);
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
            if (this.checkPendingRequestsList(requestId, confirmationToken)) {
                startLoading();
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
                                    NavigationManager.getInstance().goToLoginWithUsername(result.getUsername());
                                }
                            }
                        } else if (DataCachingManager.getInstance().getCurrentUser() != null && DataCachingManager.getInstance().getCurrentUser().getSlug() != null &&
                                DataCachingManager.getInstance().getCurrentUser().getSlug().equals(result.getSlug())) {

                            HashMap notification = NotificationManager2.getInstance().getStore().buildSimpleInfoNotification();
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
                            NavigationManager.getInstance().goToLoginWithUsername("");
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

            if (this.checkPendingRequestsList(requestId, dto)) {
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

        if (this.checkPendingRequestsList(requestId, token)) {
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

        if (this.checkPendingRequestsList(requestIdentifier, dto)) {
            startLoading();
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
    public void validateThirdPartyEmail(final ValidateEmailRequestDto dto, final DataServiceGlobals.RequestIdentifier requestIdentifier, final boolean requestValidationAndCheckIsAlreadyRegisteredOnly, boolean userMightBeAlreadyRegistered) {
        Logger.debug("DataServices", "startDebug:    validateThirdPartyEmail()");

        if (!this.requestsArePossible() || paused) {
            if (requestIdentifier != null && dto != null) {
                NavigationManager.getInstance().hideSplashScreen(false);
            }
            return;
        }

        Logger.debug("DataServices", "startDebug:    validateThirdPartyEmail() - requestsOrPostsArePossible");

        final DataServiceGlobals.RequestIdentifier requestId = DataServiceGlobals.RequestIdentifier.ValidateEmail;

        if (this.checkPendingRequestsList(requestId, dto)) {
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
                                            NavigationManager.getInstance().resetState();
                                            PageIdentifier currentPage = NavigationManager.getInstance().getCurrentPage();
                                            if (currentPage == PageIdentifier.PAGE_INITIAL_APP_START) {
                                                NavigationManager.getInstance().goToPage(PageIdentifier.PAGE_LOGIN, null);
                                            } else if (currentPage == PageIdentifier.PAGE_FORGOT_PASSWORD) {
                                                NavigationManager.getInstance().goBackOnce();
                                            }
                                        }
                                    };

                                    final Runnable goToLoginRunnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            // This one marks the pending deep link as handled
                                            // instead of resetting state.
                                            NavigationManager.pendingDeeplinkHandled = true;

                                            PageIdentifier currentPage = NavigationManager.getInstance().getCurrentPage();
                                            if (currentPage == PageIdentifier.PAGE_INITIAL_APP_START) {
                                                NavigationManager.getInstance().goToPage(PageIdentifier.PAGE_LOGIN, null);
                                            } else if (currentPage == PageIdentifier.PAGE_FORGOT_PASSWORD) {
                                                NavigationManager.getInstance().goBackOnce();
                                            }
                                        }
                                    };

                                    // A conflict notice exists only for Instagram, Google and
                                    // Apple. A conflict under any other identifier just hides the
                                    // splash.
                                    if (requestIdentifier == DataServiceGlobals.RequestIdentifier.LoginWithInstagram) {
                                        HashMap notificationInfo = NotificationManager2.getInstance().getStore().buildThreeActionNotification(resetAndLoginRunnable, goToLoginRunnable, BasicRegistrationInformation.instagramProvider);
                                        NotificationManager2.getInstance().showNotification(NotificationIdentifier.Unspecified, notificationInfo);
                                    } else if (requestIdentifier == DataServiceGlobals.RequestIdentifier.LoginWithGoogle) {
                                        HashMap notificationInfo = NotificationManager2.getInstance().getStore().buildThreeActionNotification(resetAndLoginRunnable, goToLoginRunnable, BasicRegistrationInformation.googleProvider);
                                        NotificationManager2.getInstance().showNotification(NotificationIdentifier.Unspecified, notificationInfo);
                                    } else if (requestIdentifier == DataServiceGlobals.RequestIdentifier.LoginWithApple) {
                                        HashMap notificationInfo = NotificationManager2.getInstance().getStore().buildThreeActionNotification(resetAndLoginRunnable, goToLoginRunnable, BasicRegistrationInformation.appleProvider);
                                        NotificationManager2.getInstance().showNotification(NotificationIdentifier.Unspecified, notificationInfo);
                                    }
                                }

                                NavigationManager.getInstance().hideSplashScreenView(false, false);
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
                                NavigationManager.getInstance().hideSplashScreen(false);
                            }
                        }
                    }
            );
        } else {
            if (requestIdentifier != null && dto != null) {
                NavigationManager.getInstance().hideSplashScreen(false);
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

        if (this.checkPendingRequestsList(requestId, token)) {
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

        if (this.checkPendingRequestsList(requestId, dto)) {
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

                    requestUserProfileUsingApiKey(session.getApiKey(), requestId, false, null, true);

                    AnonymousRegistrationManager.getInstance().clearPendingRegistration();

                    Intent i = new Intent("NOTIF_Registration_For_Anonymous_Finished");
                    if (result != null) {
                        // The profile is attached only when present. The request code is always
                        // attached, so receivers can tell which request finished.
                        i.putExtra("FLIRTDS_NOTIF_Param_Data", result);
                    }
                    i.putExtra("FLIRTDS_NOTIF_Param_Data_Request_Code", requestId);
                    AnonymousRegistrationManager.getInstance().listener.dispatch(i);

                    // The registration card sheet (21) is closed; the value 20 passed to the notification builders is used
                    // as given.
                    MainActivity.getInstance().getNavigationHelper().dismissIfType(21);

                    HashMap notification;

                    // On the settings page, dismissing the notice asks for a logout through a
                    // local broadcast. On any other page the plain notice is shown.
                    if (NavigationManager.getInstance().getCurrentPage() == PageIdentifier.Page_Settings) {
                        // on dismiss, request a logout
                        Runnable onNotificationDismiss = () -> {
                            NavigationManager.getInstance().showLoadingSymbol(false);

                            Intent intent = new Intent("NOTIF_Logout_User_Requested");
                            LocalBroadcastManager.getInstance(MainActivity.getInstance()).sendBroadcast(intent);
                        };

                        notification = NotificationManager2.getInstance().getStore().buildFullRegistrationNotification(20, onNotificationDismiss);
                    } else {
                        notification = NotificationManager2.getInstance().getStore().buildLevelNotification(20);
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
                                HashMap notification = NotificationManager2.getInstance().getStore().buildEmailTakenNotification();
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
        final String apiKey = SharedPreferencesManager.getInstance().restoreApiKey();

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
        // The request also goes out only when checkPendingRequestsList returns true for this
        // identifier and dto. Both callback paths remove the entry with the same identifier and
        // the same dto instance, so that pair must stay unchanged between the check and the
        // removals.
        if (requestEnumForCallback!=null && checkPendingRequestsList(requestEnumForCallback, authenticationDto)==true ) {
            startLoading();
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
                            } else if (NavigationManager.getInstance().isSplashVisible()) {
                                NavigationManager.getInstance().hideSplashScreen(false);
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
                        profileDeactivated = true;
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
                        if (NavigationManager.getInstance().isSplashVisible()) {
                            NavigationManager.getInstance().hideSplashScreen(false);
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

                            validateThirdPartyEmail(emailDto, requestEnumForCallback, fromRegistration, false);
                        }
                    } else if (NavigationManager.getInstance().isSplashVisible()) {
                        NavigationManager.getInstance().hideSplashScreen(false);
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
        // Returns with no notification when session.getLoggedInSession() is null, when requests are not possible or
        // when the service is paused.
        if (this.session.getLoggedInSession() == null)
            return;

        if (!requestsArePossible())
            return;
        if (this.paused)
            return;

        final DataServiceGlobals.RequestIdentifier requestEnum = DataServiceGlobals.RequestIdentifier.ChangeImageState;
        if (checkPendingRequestsList(requestEnum, null)==true ) {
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
        if (username!=null && !username.isEmpty() && username.length()>=5 && username.length()<=30 && password!=null && password.length()>=1) {
            // This returns true once usable credentials are present, whatever
            // authorizeUserNormally itself returns.
            authorizeUserNormally("username", username, password, false, false);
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
    public boolean authorizeUserNormally(String authenticationProviderSlug, String userIdentifier, String password, boolean notificationOnSuccess, boolean fromRegistration) {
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
        if (checkPendingRequestsList(requestEnum, authenticationDto)==true ) {
            startLoading();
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
                            NavigationManager.getInstance().goToPage(Identifiers.PageIdentifier.PAGE_REGISTRATION_EMAIL_VERIFICATION, null);
                            NavigationManager.getInstance().hideSplashScreenView(false, true);
                        }
                    } else {
                        NavigationManager.getInstance().hideSplashScreenView(false, true);

                        if (DataCachingManager.getInstance().getCurrentUser() != null) {
                            CrashReporter.logException(new Throwable("own profile is already loaded in response of successful dating_proxy_authenticate call"),"own profile is already loaded in response of successful dating_proxy_authenticate call");

                            // Outside debug mode, the login is completed only from the start,
                            // login, password and early registration pages listed below. On any
                            // other page nothing more happens.
                            if (!MainActivity.debugMode) {
                                Identifiers.PageIdentifier currentPage = NavigationManager.getInstance().getCurrentPage();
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
                        profileDeactivated = true;
                        NavigationManager.getInstance().hideSplashScreenView(true, true);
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
                        NavigationManager.getInstance().hideSplashScreenView(false, true);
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
            // checkPendingRequestsList rejects it.
            return true;
        }

        return false;
    }
    public void reportUser(final String targetUserSlug, final ReportUserReasonIdentifier reason, String reportMessage) {
        // Returns with no notification when session.getLoggedInSession() is null, when requests are not possible or
        // when the service is paused.
        if (this.session.getLoggedInSession() == null)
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
        if (checkPendingRequestsList(requestEnum, requestHolder)==true ) {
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

            DataCachingManager.getInstance().updateUsersLastActionDateIfNeeded(userSlug, lastActionDate, LastActionSourceIdentifier.SOCKET_PROFILE_WRITING_EVENT);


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
            if (NavigationManager.getInstance().getCurrentPage() != Identifiers.PageIdentifier.Page_BonusCredits) {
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
                    DataCachingManager.getInstance().updateUsersLastActionDateIfNeeded(userSlug, lastActionDate, LastActionSourceIdentifier.SOCKET_PROFILE_WAKEUP_EVENT);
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
                        if (!DataCachingManager.getInstance().updateMessageOfExistingConversationResponseAndReportSuccess(message, null, true, false, true)) {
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

    public void requestServerStatus() {
        if (this.requestsArePossible()) {
            Logger.debug("DataServices", "requestServerState");
            final DataServiceGlobals.RequestIdentifier identifier = DataServiceGlobals.RequestIdentifier.ServerStatus;
            Object reference = null;
            // There is no per-call reference: the pending pair is the identifier with null, and
            // both callbacks remove it with the same null.
            final Object requestReference = reference;
            if (this
                    .checkPendingRequestsList(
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
                        startAutoLoginAfterServerStatus();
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
                        startAutoLoginAfterServerStatus();
                    }
                });
            }
        }
    }

    /** The status has been read: the start-up auto-login runs now unless the server is down. */
    private void startAutoLoginAfterServerStatus() {
        if (MainActivity.getInstance() != null) {
            MainActivity.getInstance().startAutoLogin(false);
        }
    }

    public void removeHiddenImage(final int picturePosition) {
        if (session.getActiveSession() != null && this.requestsArePossible() && !paused) {
            final DataServiceGlobals.RequestIdentifier identifier = DataServiceGlobals.RequestIdentifier.REMOVE_IMAGE_HIDDEN;
            // The position is boxed and used as the pending reference, so different positions can
            // be pending at the same time.
            final Object requestReference = picturePosition;
            if (this.checkPendingRequestsList(identifier,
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
                    .checkPendingRequestsList(identifier, psuedonymn)) {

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
                                NavigationManager.getInstance().hideLoadingSymbol();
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
                                        .getStore().buildMatchNotification(
                                                result);
                                NotificationManager2.getInstance()
                                        .showNotification(
                                                NotificationIdentifier.Unspecified,
                                                notificationParameters);
                                // The like counter is refreshed after a block, and the cached
                                // lists are then updated to reflect the blocked profile.
                                requestCounterLikeNew();
                                DataCachingManager.getInstance()
                                        .handleUserBlockedInCachedLists(result);
                                // The pseudonym and true are passed to listeners as the
                                // notification's extra values.
                                fireApiRequestFinishedNotification(identifier,
                                        "NOTIF_API_Block_Or_Unblock_User_Finished",
                                        psuedonymn, true);
                                NavigationManager.getInstance().hideLoadingSymbol();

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
                        .checkPendingRequestsList(identifier,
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
            if (this.checkPendingRequestsList(identifier,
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

                                        HashMap notification = NotificationManager2.getInstance().getStore().buildAlertNotification();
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
                                            NavigationManager.getInstance().goToPage(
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
                                HashMap notification = NotificationManager2.getInstance().getStore().buildDefaultErrorNotification();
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

                                HashMap notification = NotificationManager2.getInstance().getStore().buildSignOutNotification();
                                NotificationManager2.getInstance()
                                        .showNotification(

                                                NotificationIdentifier.Notification_Email_Received


                                                , notification);
                                // After the email is sent, a logged-out user is sent back to the
                                // login page. A logged-in user stays where they are.
                                if (DataCachingManager.getInstance()
                                        .getCurrentUser() == null) {
                                    NavigationManager.getInstance().goToPage(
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
                    .checkPendingRequestsList(identifier,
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
                                ChatviewRedesignedFragment.IS_STICKER_PURCHASE_IN_PROGRESS = false;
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
                                ChatviewRedesignedFragment.IS_STICKER_PURCHASE_IN_PROGRESS = false;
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
                if (this.checkPendingRequestsList(requestIdentifier,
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
                        .checkPendingRequestsList(identifier,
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
        requestBalanceReport(limit, offset, 0L);
    }
    public void requestRadarProfilesList(final int limit,
                                         final int offset) {
        Logger.debug("DataServices", "RadarListDebug:    requestSearchByDistanceUsersList(limit = " + limit + ", offset = " + offset + ")");
        if (session
                .getActiveSession() != null) {
            if (this.requestsArePossible() && !paused) {
                final DataServiceGlobals.RequestIdentifier identifier = DataServiceGlobals.RequestIdentifier.RADAR_PROFILES_LIST;
                // This is the pending reference for this page. setCount receives limit and
                // setLimit receives offset, the same mapping used in requestBalanceReport and
                // requestBlockedUsersList. A different (limit, offset) pair is a different
                // reference.
                CounterState counterState = new CounterState();
                counterState.setCount(limit);
                counterState.setLimit(offset);
                final Object requestReference = counterState;
                if (this
                        .checkPendingRequestsList(identifier,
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
    public void requestBalanceReport(final int limit,
                                      final int offset, long lastTimeStamp) {

        if (this.session.getActiveSession() != null) {
            if (this.requestsArePossible() && !paused) {
                final DataServiceGlobals.RequestIdentifier identifier = DataServiceGlobals.RequestIdentifier.Credits;
                CounterState counterState = new CounterState();
                counterState.setCount(limit);
                counterState.setLimit(offset);
                final Object requestReference = counterState;
                if (this
                        .checkPendingRequestsList(identifier,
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
                        .checkPendingRequestsList(identifier,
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
        // the log-in's loading ends with its session, so the splash shown for leaving it hides
        loadingFinished = false;
    }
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
            if (this.checkPendingRequestsList(identifier, counterState)) {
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

    // region - methods the screens and the request callbacks call under their own names

    /**
     * Builds the clients the service talks through: the REST client for every server call, the
     * socket client for the realtime events (its address comes from the app configuration) and the
     * session that holds the api key. Runs from the constructor, before the scheduler exists.
     */
    private void setupClients() {
        apiClient = new MyRestClient();
        session = SessionManager.getInstance();
        socketClient = new FlirtSocketClient(AppConfigService.getInstance().getChatServerUrl(), this);
    }

    /**
     * Loads the own profile with the given api key. identifier picks the branch the callback takes
     * once the profile is there (login, registration, provider login ...) and is the pending key,
     * so a second load for the same purpose waits for the first. onComplete, when given, is posted
     * on the main thread after the result.
     */
    public void requestUserProfileUsingApiKey(final String apiKey, final DataServiceGlobals.RequestIdentifier identifier, final boolean updateLoginFlag, final Runnable onComplete, final boolean collapseAnonymousInput) {
        Logger.log("DataServices", "startDebug:    requestUserProfileUsingApiKey()");
        if (apiKey == null || apiKey.isEmpty() || !requestsArePossible()) {
            return;
        }
        final DataServiceGlobals.RequestIdentifier requestIdentifier = DataServiceGlobals.RequestIdentifier.UserProfileUsingApiKey;
        if (checkPendingRequestsList(requestIdentifier, identifier)) {
            apiClient.requestUserProfile(apiKey, new UserProfileRequestCallback(this, requestIdentifier, identifier, updateLoginFlag, apiKey, collapseAnonymousInput, onComplete));
        }
    }

    /** Loads the own profile as requestUserProfileUsingApiKey does (reconnect calls it so). */
    public void fetchRequestUserProfileUsingApiKey(final String apiKey, final DataServiceGlobals.RequestIdentifier identifier, final boolean updateLoginFlag, final Runnable onComplete, final boolean collapseAnonymousInput) {
        requestUserProfileUsingApiKey(apiKey, identifier, updateLoginFlag, onComplete, collapseAnonymousInput);
    }

    /** The one later retry of a profile load that failed without a cached user (UserProfileRequestCallback). */
    void retryUserProfileRequest(final String apiKey, final DataServiceGlobals.RequestIdentifier identifier, final boolean updateLoginFlag, final Runnable onComplete, final boolean collapseAnonymousInput) {
        requestUserProfileUsingApiKey(apiKey, identifier, updateLoginFlag, onComplete, collapseAnonymousInput);
    }

    /**
     * Loads the own profile with an api key just handed out by the server (login, registration,
     * confirmation, stored session).
     */
    private void requestUserProfile(String apiKey, DataServiceGlobals.RequestIdentifier identifier, boolean updateLoginFlag) {
        fetchRequestUserProfileUsingApiKey(apiKey, identifier, updateLoginFlag, () -> loadingFinished = true, false);
    }

    /**
     * Fetches the count of new likes, visits and matches and keeps it for getCounters.
     */
    public void requestCounterLikeNew() {
        if (session.getApiKey() == null || !requestsArePossible() || paused) {
            return;
        }
        final DataServiceGlobals.RequestIdentifier identifier = DataServiceGlobals.RequestIdentifier.COUNTER_LIKE_NEW;
        if (checkPendingRequestsList(identifier, null)) {
            apiClient.requestCounterLikeNew(new RequestCallback() {
                @Override
                protected void onStart() {
                    super.onStart();
                    fireRequestStartedNotification(identifier);
                }

                @Override
                protected void onServiceResult(Object result) {
                    super.onServiceResult(result);
                    removePendingRequest(identifier, null);
                    Logger.log("DataServices", "CounterDebug:     requestCounterLikeNew() - onServiceResult()");
                    if (result instanceof CounterLikeNewResponse) {
                        counterLikeNew = (CounterLikeNewResponse) result;
                        fireApiRequestFinishedNotification(identifier, "NOTIF_API_GET_COUNTER_NEW_REQUEST_FINISHED", counterLikeNew, null);
                    }
                }

                @Override
                protected void onError(Exception exception) {
                    super.onError(exception);
                    removePendingRequest(identifier, null);
                    fireApiRequestError(identifier, exception);
                }
            });
        }
    }

    /**
     * Fetches the counts of all likes, likes of the user and matches and keeps them for
     * getLikeCounters.
     */
    public void requestCounterLikeAll() {
        if (session.getApiKey() == null || !requestsArePossible() || paused) {
            return;
        }
        final DataServiceGlobals.RequestIdentifier identifier = DataServiceGlobals.RequestIdentifier.COUNTER_LIKE_ALL;
        if (checkPendingRequestsList(identifier, null)) {
            apiClient.requestCounterLikeAll(new RequestCallback() {
                @Override
                protected void onServiceResult(Object result) {
                    super.onServiceResult(result);
                    removePendingRequest(identifier, null);
                    keepLikeCounters((CounterLikeAllResponse) result);
                }

                @Override
                protected void onError(Exception exception) {
                    super.onError(exception);
                    removePendingRequest(identifier, null);
                    fireApiRequestError(identifier, exception);
                }
            });
        }
    }

    /** Keeps the like counters of a reply, if any, and sends them out. */
    private void keepLikeCounters(CounterLikeAllResponse counters) {
        if (counters != null) {
            counterLikeAll = counters;
            fireApiRequestFinishedNotification(RequestIdentifier.COUNTER_LIKE_ALL, "NOTIF_API_GET_COUNTER_ALL_REQUEST_FINISHED", counterLikeAll, null);
        }
    }

    /**
     * Fetches the credit balance and the number of sales; CounterBalanceCallback stores them in
     * firstSaleStep and coinBalance.
     */
    public void requestCounterBalance2(final boolean retry, final boolean forceRefresh) {
        if (session.getApiKey() == null || !requestsArePossible() || paused) {
            return;
        }
        final DataServiceGlobals.RequestIdentifier identifier = DataServiceGlobals.RequestIdentifier.CounterCreditBalance;
        if (checkPendingRequestsList(identifier, null)) {
            apiClient.requestCounterCreditBalance(new CounterBalanceCallback(this, identifier, forceRefresh, retry));
        }
    }

    /**
     * Start-up login: one chain tries the stored api key and then every stored credential (mail,
     * Facebook, anonymous mail) and loads the own profile with the first key that works. The key
     * found (or the stored one, when it still worked) then goes through the normal LoginUser path,
     * which keeps the key and loads the own profile. Without any working key the start page is
     * shown. Loading counts as started from here until that outcome has been handled.
     */
    public void requestAutoLoginAndGetOwnProfile() {
        if (!requestsArePossible() || paused) {
            return;
        }
        final DataServiceGlobals.RequestIdentifier identifier = DataServiceGlobals.RequestIdentifier.PreLoginUser;
        if (!checkPendingRequestsList(identifier, null)) {
            return;
        }
        startLoading();
        // the chain's first step reads the stored key from the session
        session.refreshSession(false, true);
        apiClient.requestAutoLoginAndGetOwnProfileAsChain(new RequestCallback() {
            @Override
            protected void onStart() {
                super.onStart();
                fireRequestStartedNotification(identifier);
            }

            @Override
            protected void onServiceResult(Object result) {
                super.onServiceResult(result);
                removePendingRequest(identifier, null);
                // the server status said maintenance meanwhile: nobody logs in, its splash stays
                if (serverDown) {
                    return;
                }
                AutoLoginAndGetOwnProfileAsChainResponse reply = (AutoLoginAndGetOwnProfileAsChainResponse) result;
                String apiKey = reply != null && reply.getApiKey() != null ? reply.getApiKey() : session.getApiKey();
                if (reply == null || reply.getSlug() == null || apiKey == null || apiKey.isEmpty()) {
                    showStartPageAfterFailedAutoLogin();
                    return;
                }
                Logger.log("DataServices", "startDebug:    requestAutoLoginAndGetOwnProfile() - logged in as " + reply.getSlug());
                fetchRequestUserProfileUsingApiKey(apiKey, DataServiceGlobals.RequestIdentifier.LoginUser, true, () -> loadingFinished = true, false);
            }

            @Override
            protected void onError(Exception exception) {
                super.onError(exception);
                removePendingRequest(identifier, null);
                fireApiRequestError(identifier, exception);
                showStartPageAfterFailedAutoLogin();
            }
        });
    }

    /**
     * No stored key or credential is accepted any more: the stale key is dropped and the user
     * starts from the start page; while the server is down the maintenance splash stays instead.
     */
    private void showStartPageAfterFailedAutoLogin() {
        if (serverDown) {
            return;
        }
        session.setApiKey(null);
        new Handler(Looper.getMainLooper()).post(() -> {
            NavigationManager.getInstance().goToPage(Identifiers.PageIdentifier.PAGE_INITIAL_APP_START, null);
            NavigationManager.getInstance().hideSplashScreen(false);
            loadingFinished = true;
        });
    }

    /**
     * A log-in or registration is sent while the splash covers the app: loading runs until its
     * outcome is handled, so the splash can be hidden again (NavigationManager.hideSplashScreenView).
     */
    private void startLoading() {
        loadingStarted = true;
        loadingFinished = false;
    }

    /**
     * True from the first login request (start-up, log-in or registration) on.
     */
    public boolean isLoadingStarted() {
        return loadingStarted;
    }

    /**
     * True once the last login has ended: logged in, or (start-up) on the start page.
     */
    public boolean isLoadingFinished() {
        return loadingFinished;
    }

    /**
     * Asks the server for today's login bonus (a 409 means it was already granted).
     */
    public void requestDailyCredits(final boolean retry) {
        if (session.getApiKey() == null || !requestsArePossible() || paused) {
            return;
        }
        final DataServiceGlobals.RequestIdentifier identifier = DataServiceGlobals.RequestIdentifier.CreateDailyCredit;
        if (checkPendingRequestsList(identifier, null)) {
            apiClient.requestCreateDailyCredit(new DailyCreditsCallback(this, identifier, retry));
        }
    }

    /**
     * Sends changed settings; the dto is the pending key, so the same change is not sent twice at
     * once.
     */
    public void requestUpdateSettings(final SettingsUpdateRequestDto dto, final boolean retry) {
        if (dto == null || session.getApiKey() == null || !requestsArePossible() || paused) {
            return;
        }
        final DataServiceGlobals.RequestIdentifier identifier = DataServiceGlobals.RequestIdentifier.SettingsUpdate;
        if (checkPendingRequestsList(identifier, dto)) {
            apiClient.putSettings(dto, new SettingsUpdateCallback(this, identifier, dto, retry));
        }
    }

    public void updateSettings(SettingsUpdateRequestDto dto) {
        requestUpdateSettings(dto, false);
    }

    public void updateSettings(SettingsUpdateRequestDto dto, boolean retry) {
        requestUpdateSettings(dto, retry);
    }

    public void updateSettings(SettingsUpdateRequestDto dto, boolean retry, boolean refreshProfile) {
        requestUpdateSettings(dto, retry);
    }

    public void saveSettings(SettingsUpdateRequestDto dto) {
        requestUpdateSettings(dto, false);
    }

    public void sendSettingsUpdate(SettingsUpdateRequestDto dto, boolean retry) {
        requestUpdateSettings(dto, retry);
    }

    public void sendSettingsUpdate(SettingsUpdateRequestDto dto, boolean retry, boolean refreshProfile) {
        requestUpdateSettings(dto, retry);
    }

    /**
     * The settings last loaded from or saved to the server; null until the first answer.
     */
    public SettingsResponse getSettingsResponse() {
        return settingsResponse;
    }

    public SettingsResponse getAccountSettings() {
        return getSettingsResponse();
    }

    public SettingsResponse getProfileSettings() {
        return getSettingsResponse();
    }

    public SettingsResponse getNotificationSettings() {
        return getSettingsResponse();
    }

    public SettingsResponse getUserSettings() {
        return getSettingsResponse();
    }

    /**
     * Shows the text as title of the shared toolbar (the settings page sets its own this way).
     */
    public void setTitleText(String title) {
        if (MainActivity.getInstance() != null && MainActivity.getInstance().titleToolbar != null) {
            MainActivity.getInstance().titleToolbar.setTitle(title);
        }
    }

    /**
     * Version and help-request line of the settings page.
     */
    public AppInfo getAppInfo() {
        return new AppInfo();
    }

    /**
     * Flags the profile callback sets: true after a login, false after a registration.
     */
    void setLoginMode(boolean loginMode) {
        this.loginMode = loginMode;
    }

    /**
     * Refreshes what depends on the freshly loaded own profile in one chain, the initial app data:
     * the settings, the new-like counter, the balance and the sticker groups, each handled as its own
     * request's reply.
     */
    void refreshUserCaches() {
        if (session.getApiKey() == null || !requestsArePossible() || paused) {
            return;
        }
        final RequestIdentifier identifier = RequestIdentifier.GET_INITIAL_APP_DATA_AS_CHAIN;
        if (checkPendingRequestsList(identifier, null)) {
            apiClient.requestGetInitialAppDataAsChain(true, new RequestCallback<GetInitialAppDataAsChainResponse>() {
                @Override
                protected void onServiceResult(GetInitialAppDataAsChainResponse result) {
                    removePendingRequest(identifier, null);
                    if (result == null) {
                        return;
                    }
                    if (result.getSettingsResponse() != null) {
                        new SettingsRequest(DataService.this, RequestIdentifier.Settings, false).onSettingsResult(result.getSettingsResponse());
                    }
                    if (result.getCounterLikeNewResponse() != null) {
                        counterLikeNew = result.getCounterLikeNewResponse();
                        fireApiRequestFinishedNotification(RequestIdentifier.COUNTER_LIKE_NEW, "NOTIF_API_GET_COUNTER_NEW_REQUEST_FINISHED", counterLikeNew, null);
                    }
                    if (result.getCounterCreditBalanceResponse() != null) {
                        new CounterBalanceCallback(DataService.this, RequestIdentifier.CounterCreditBalance, true, false).handleCounterBalance(result.getCounterCreditBalanceResponse());
                    }
                    if (result.getStickerGroupsResponse() != null) {
                        StickerManager.getInstance().setResponse(result.getStickerGroupsResponse());
                    }
                }

                @Override
                protected void onError(Exception exception) {
                    removePendingRequest(identifier, null);
                    fireApiRequestError(identifier, exception);
                }
            });
        }
    }

    // login and accounts

    public boolean submitLogin(String authenticationProviderSlug, String userIdentifier, String password, boolean notificationOnSuccess, boolean fromRegistration) {
        return authorizeUserNormally(authenticationProviderSlug, userIdentifier, password, notificationOnSuccess, fromRegistration);
    }

    public void authenticateWithUsername(String authenticationProviderSlug, String userIdentifier, String password, boolean notificationOnSuccess, boolean fromRegistration) {
        authorizeUserNormally(authenticationProviderSlug, userIdentifier, password, notificationOnSuccess, fromRegistration);
    }

    public void authenticateUser(String authenticationProviderSlug, String appExternalUserId, String externalToken, boolean loadProfile, boolean fromRegistration, String eraseRegistrationEmail) {
        authenticateUser2(authenticationProviderSlug, appExternalUserId, externalToken, loadProfile, fromRegistration, eraseRegistrationEmail);
    }

    public void authenticateWithProvider(String authenticationProviderSlug, String appExternalUserId, String externalToken, boolean loadProfile, boolean fromRegistration, String eraseRegistrationEmail) {
        authenticateUser2(authenticationProviderSlug, appExternalUserId, externalToken, loadProfile, fromRegistration, eraseRegistrationEmail);
    }

    public void loginWithProvider(String authenticationProviderSlug, String appExternalUserId, String externalToken, boolean loadProfile, boolean fromRegistration, String eraseRegistrationEmail) {
        authenticateUser2(authenticationProviderSlug, appExternalUserId, externalToken, loadProfile, fromRegistration, eraseRegistrationEmail);
    }

    public void addUserAuthentication(UserAuthenticationDto dto, boolean retry) {
        createProfileLogin(dto, retry);
    }

    public void updateAuthentication(UserAuthenticationDto dto, boolean retry) {
        createProfileLogin(dto, retry);
    }

    public void registerUser(RegistrationRequestDto dto, DataServiceGlobals.RequestIdentifier requestIdentifier, boolean wasAnonymousRegistration) {
        postRegistration(dto, requestIdentifier, wasAnonymousRegistration);
    }

    public void validateRegistration(ValidateRegistrationRequestDto dto) {
        validateRegistration2(dto);
    }

    public void validateRegistrationRequest(ValidateEmailRequestDto dto, boolean userMightBeAlreadyRegisteredByFacebook) {
        validateRegistrationRequest2(dto, userMightBeAlreadyRegisteredByFacebook);
    }

    public void sendPasswordChangeRequest(UserPasswordChangeRequestDto request) {
        changePassword(request);
    }

    public void registerAdjustToken(String token) {
        postAdjustTrackerToken(token);
    }

    public void updatePushToken(String token) {
        registerFcmToken(token);
    }

    public void requestData(String ip, boolean retryOnError, boolean fullinfo, boolean load) {
        fetchIpInfo(ip, retryOnError, fullinfo, load);
    }

    public SessionManager getCurrentSession() {
        return session;
    }

    public UserProfile getCurrentUser() {
        return DataCachingManager.getInstance().getCurrentUser();
    }

    public static DataService getDataService() {
        return getInstance();
    }

    public static DataService getService() {
        return getInstance();
    }

    // profiles

    public void loadUserProfile(String slug, boolean triggerVisitEvent) {
        requestProfileDetails(slug, triggerVisitEvent, null);
    }

    public void requestUserProfile(String slug, boolean triggerVisitEvent) {
        requestProfileDetails(slug, triggerVisitEvent, null);
    }

    public void requestProfile(String slug, boolean triggerVisitEvent) {
        requestProfileDetails(slug, triggerVisitEvent, null);
    }

    public void requestUserProfileDetails(String slug, boolean triggerVisitEvent) {
        requestProfileDetails(slug, triggerVisitEvent, null);
    }

    public void requestFullDetails(String slug, boolean triggerVisitEvent) {
        requestProfileDetails(slug, triggerVisitEvent, null);
    }

    public void loadProfileBySlug(String slug) {
        requestProfileDetails(slug, false, null);
    }

    public void refreshProfile(UserProfile profile, boolean triggerVisitEvent) {
        if (profile != null) {
            requestProfileDetails(profile.getSlug(), triggerVisitEvent, null);
        }
    }

    public void requestProfileUpdate(UserProfile profile, boolean triggerVisitEvent) {
        refreshProfile(profile, triggerVisitEvent);
    }

    public void showUserProfile(String slug, boolean triggerVisitEvent, boolean ownProfile) {
        requestProfileDetails(slug, triggerVisitEvent, null);
    }

    // The names the request callbacks (RegistrationRequest, MediaUploadRequest, SettingsRequest ...),
    // LaunchBillingFlowTask and the marketing worker call; each hands on to the method doing the work.
    void onRequestStarted(RequestIdentifier id) {
        fireRequestStartedNotification(id);
    }

    void notifyRequestStarted(RequestIdentifier id) {
        fireRequestStartedNotification(id);
    }

    void handleRequestStart(RequestIdentifier id) {
        fireRequestStartedNotification(id);
    }

    void completeRequest(RequestIdentifier id, Object param) {
        removePendingRequest(id, param);
    }

    void clearRunningRequest(RequestIdentifier id, Object param) {
        removePendingRequest(id, param);
    }

    void clearPendingRequest(RequestIdentifier id, Object param) {
        removePendingRequest(id, param);
    }

    void handleRequestError(RequestIdentifier id, Exception e) {
        fireApiRequestError(id, e);
    }

    void notifyRequestFailed(RequestIdentifier id, Exception e) {
        fireApiRequestError(id, e);
    }

    void notifyRequestFinished(RequestIdentifier id, String code, Object data, Object extra) {
        fireApiRequestFinishedNotification(id, code, (Serializable) data, (Serializable) extra);
    }

    void postNotification(RequestIdentifier id, String code, Object data, Object extra) {
        notifyRequestFinished(id, code, data, extra);
    }

    void postRequest(RequestIdentifier id, String code, Object data, Object extra) {
        notifyRequestFinished(id, code, data, extra);
    }

    void loginWithApiKey(String apiKey, RequestIdentifier id, boolean updateLoginFlag) {
        requestUserProfile(apiKey, id, updateLoginFlag);
    }

    void retryRegistration(RegistrationRequestDto dto, RequestIdentifier id, boolean retry) {
        postRegistration(dto, id, retry);
    }

    void updateOwnProfile(String slug, RequestIdentifier id, boolean updateLoginFlag, Runnable onComplete, boolean collapse) {
        requestUserProfileUsingApiKey(session.getApiKey(), id, updateLoginFlag, onComplete, collapse);
    }

    void sendChatMedia(String slug, String url, String text, String username, String deliveryId) {
        sendMedia(slug, url, text, username, deliveryId);
    }

    void handleMediaUploadFailure(String deliveryId, UserProfile profile) {
        handleUploadFailure(deliveryId, profile);
    }

    void retryBlockedList(int limit, int offset, boolean retry) {
        requestBlockedUsersList(limit, offset, retry);
    }

    void requestCounterBalance(boolean retry, boolean forceRefresh) {
        requestCounterBalance2(retry, forceRefresh);
    }

    void requestRegisterProfileEmail(RegisterProfileEmailRequestDto dto) {
        registerProfileEmail(dto);
    }

    void requestCreateProfileLogin(UserAuthenticationDto dto, boolean retry) {
        createProfileLogin(dto, retry);
    }

    void requestGetProfileLogin(String type, boolean retry) {
        requestProfileLogin(type, retry);
    }

    void reportPayment(CatlopPaymentProcess payment, boolean reportSuccess) {
        reportAppPayment(payment, reportSuccess);
    }

    void retryServerTime(boolean forceRefresh, boolean doReconnect) {
        requestServerTime(forceRefresh, doReconnect);
    }

    void retrySettingsRequest(boolean repeat) {
        requestSettingsForCurrentUser(repeat);
    }

    void applySettingsResponse(SettingsResponse response) {
        updateSettings(response);
    }

    void updateSettingsFromResponse(SettingsResponse response) {
        updateSettings(response);
    }

    SettingsResponse getCachedSettings() {
        return getSettingsResponse();
    }

    void showPaymentWaitDialog(boolean justShow, boolean animateLoading) {
        NavigationManager.getInstance().showLoadingSymbolWithDelay(justShow, animateLoading);
    }

    /**
     * Reloads the own profile with the api key of the session.
     */
    public void refreshOwnProfile() {
        fetchRequestUserProfileUsingApiKey(session.getApiKey(), DataServiceGlobals.RequestIdentifier.UpdateUserProfile, false, null, false);
    }

    public void updateProfile(UserProfileUpdateRequestDto request) {
        updateUserProfile(request);
    }

    public void sendUserProfileUpdate(UserProfileUpdateRequestDto request) {
        updateUserProfile(request);
    }

    public void updateProperty(String propertyName, int propertyValue) {
        setUserProperty(propertyName, propertyValue);
    }

    public boolean likeUser(String slug) {
        return addToLikes(slug);
    }

    public boolean unlikeUser(String slug) {
        return removeFromLikes(slug);
    }

    public void updatePreference(String slug, PreferenceIdentifier identifier) {
        assignPreference(slug, identifier);
    }

    // own photos

    public void uploadImages(Uri[] uris, boolean deleteProfileImage, boolean useAsAvatar) {
        uploadProfileImage(uris, deleteProfileImage, useAsAvatar);
    }

    public void setAsProfileImage(UserProfileImage image) {
        if (image != null) {
            setAvatarImage(image.getImageId());
        }
    }

    /**
     * The own gallery's avatar button on an image that is not in front: the image moves to the
     * front slot, i.e. becomes the avatar.
     */
    public void moveImage(int imageId) {
        setAvatarImage(imageId);
    }

    /**
     * The avatar button on the image in front: it leaves the front slot and the gallery keeps the
     * server's order with no avatar.
     */
    public void commitImageOrder() {
        removeAvatar();
    }

    /**
     * The main button of a reminder sheet, named by its label. The unread-messages sheet's label
     * opens the conversation list; other labels have no action here.
     */
    public void handleAction(String action) {
        if (action != null && action.equals(MyApplication.getInstance().getString(StyleResourceIds.unread_messages_action))) {
            NavigationManager.getInstance().goToPage(Identifiers.PageIdentifier.PAGE_CONVERSATIONS_LIST, null);
        }
    }

    public void hideImage(int imageId) {
        setProfileImageHidden(imageId);
    }

    public void hideGalleryImage(int imageId) {
        setProfileImageHidden(imageId);
    }

    public void showImage(int imageId) {
        removeHiddenImage(imageId);
    }

    public void unhideGalleryImage(int imageId) {
        removeHiddenImage(imageId);
    }

    public void deleteImage(UserProfileImage image) {
        deleteImage(image, true);
    }

    private void deleteProfileImage(UserProfileImage image, boolean passImageUrl) {
        deleteImage(image, passImageUrl);
    }

    // lists

    public void requestLikeProfilesList(int limit, int offset) {
        requestLikeList2(limit, offset);
    }

    public void loadLikeMeProfiles(int limit, int offset, boolean posLike, Runnable callback) {
        requestLikeMeList2(limit, offset, posLike, callback);
    }

    public void requestMatchesProfiles(int limit, int offset, boolean refreshCounter, Runnable runnable) {
        fetchMatchesForUserProfile(limit, offset, refreshCounter, runnable);
    }

    public void requestProfiles(int limit, int offset) {
        fetchHotOrNotUserList(limit, offset);
    }

    public void fetchMatches(int limit, int offset) {
        fetchHotOrNotUserList(limit, offset);
    }

    public void requestProfiles(int limit, int offset, boolean retry) {
        requestBlockedUsersList(limit, offset, retry);
    }

    public void requestRadarProfiles(int limit, int offset) {
        requestRadarProfilesList(limit, offset);
    }

    public void fetchRadarProfiles(int limit, int offset) {
        requestRadarProfilesList(limit, offset);
    }

    public void fetchNeighborhoodUsers(int limit, int offset) {
        requestRadarProfilesList(limit, offset);
    }

    public void loadSearchProfiles(int limit, int offset, SearchSettings searchSettings, boolean refresh) {
        requestSearchProfilesList(limit, offset, searchSettings, refresh);
    }

    public void requestSearchProfiles(int limit, int offset, SearchSettings searchSettings, boolean refresh) {
        requestSearchProfilesList(limit, offset, searchSettings, refresh);
    }

    public void fetchProfiles() {
        requestEyecatcherList();
    }

    public void requestGalleryAccessProfiles(int limit, int offset) {
        requestGalleryAccessList(limit, offset);
    }

    public void loadGalleryRequests(int limit, int offset) {
        requestGalleryRequestList(limit, offset);
    }

    public void revokeGalleryAccess(String slug) {
        deleteGalleryAccess(slug);
    }

    public void requestGalleryRefresh() {
        requestGalleryIfNeeded();
    }

    public void unlockGallery(UserProfile userProfile, boolean displayNotification) {
        createGalleryRequest(userProfile, displayNotification);
    }

    public void requestCreditsHistory(int limit, int offset) {
        requestBalanceReportFirstPage(limit, offset);
    }

    public void requestVisitorsProfiles(int limit, int offset, boolean refreshCounter, Runnable callback) {
        requestVisitMeList(limit, offset, refreshCounter, callback);
    }

    public void fetchVisitors(int limit, int offset, boolean refreshCounter, Runnable callback) {
        requestVisitMeList(limit, offset, refreshCounter, callback);
    }

    /**
     * Loads a page of the profiles that visited the own profile. Offset 0 replaces the cached list.
     * refreshCounter is sent with the request (it marks the visits as seen) and then reloads the
     * new-counter. callback runs on the main thread 4000 ms after the answer.
     */
    public void requestVisitMeList(final int limit, final int offset, final boolean refreshCounter, final Runnable callback) {
        if (session.getSession() == null || !requestsArePossible() || paused)
            return;

        final DataServiceGlobals.RequestIdentifier requestIdentifier = DataServiceGlobals.RequestIdentifier.VISITORS_PROFILES_LIST;

        final CounterState counter = new CounterState();
        counter.setCount(limit);
        counter.setLimit(offset);
        counter.setEnabled(refreshCounter);

        if (checkPendingRequestsList(requestIdentifier, null)) {
            apiClient.requestGetVisitMeList(counter, new RequestCallback() {

                protected void handleUserProfileList(UserProfileListResponse result) {
                    super.onServiceResult(result);
                    removePendingRequest(requestIdentifier, null);
                    if (refreshCounter) {
                        requestCounterLikeNew();
                    }
                    if (callback != null) {
                        new Handler(Looper.getMainLooper()).postDelayed(callback, 4000);
                    }
                    if (limit > 0 && result != null && result.getList() != null) {
                        if (offset == 0) {
                            DataCachingManager.getInstance().clearVisitorsList(false);
                        }
                        DataCachingManager.getInstance().cacheProfilesByListType(result.getList(), Identifiers.UserListTypeIdentifier.VISITORS);
                        if (offset == 0) {
                            DataCachingManager.getInstance().markListLoaded(Identifiers.UserListTypeIdentifier.VISITORS);
                        }
                        fireApiRequestFinishedNotification(requestIdentifier, "NOTIF_API_GET_VISITORS_PROFILES_LIST_REQUEST_FINISHED", result, offset);
                    }
                }

                @Override
                protected void onServiceResult(Object result) {
                    handleUserProfileList((UserProfileListResponse) result);
                }

                @Override
                protected void onError(Exception e) {
                    super.onError(e);
                    removePendingRequest(requestIdentifier, null);
                    fireApiRequestError(requestIdentifier, e);
                }

                @Override
                protected void onStart() {
                    super.onStart();
                    fireRequestStartedNotification(requestIdentifier);
                }
            });
        }
    }

    /**
     * Rates a match-game profile: hot (positiveVote) or not. The server answers with the profile,
     * which is then taken off the match-game list.
     */
    public void requestVote(final String slug, final boolean positiveVote) {
        if (session.getApiKey() == null || !requestsArePossible() || paused || slug == null || slug.isEmpty()) {
            return;
        }
        final DataServiceGlobals.RequestIdentifier identifier = DataServiceGlobals.RequestIdentifier.HotOrNotUserRating;
        if (checkPendingRequestsList(identifier, slug)) {
            apiClient.postHotOrNotUserRating(slug, !positiveVote, new RequestCallback() {
                @Override
                protected void onStart() {
                    super.onStart();
                    fireRequestStartedNotification(identifier);
                }

                @Override
                protected void onServiceResult(Object result) {
                    super.onServiceResult(result);
                    removePendingRequest(identifier, slug);
                    if (positiveVote) {
                        requestCounterLikeNew();
                    }
                }

                @Override
                protected void onError(Exception exception) {
                    super.onError(exception);
                    removePendingRequest(identifier, slug);
                    fireApiRequestError(identifier, exception);
                }
            });
        }
    }

    // conversations and chat

    public void fetchConversations(int limit) {
        requestConversationsAndMarketingMessages(limit);
    }

    public void requestFirstConversationsPage(int limit) {
        requestConversationsAndMarketingMessages(limit);
    }

    public void requestConversationsPage(int count, int offset) {
        requestChatConversations(count, offset);
    }

    public void requestConversationMessages(String slug, int count, long offsetFromUnixTime) {
        requestConversationMessages2(slug, count, offsetFromUnixTime);
    }

    public void requestConversation(String slug, boolean refresh) {
        loadMessages(slug, refresh);
    }

    /**
     * A gallery answer in an own (master) message changes the requests made to the user.
     */
    public void requestMasterMessages() {
        requestGalleryRequestList(30, 0);
    }

    /**
     * A gallery answer in the partner's (slave) message changes the galleries the user can see.
     */
    public void requestSlaveMessages() {
        refreshStartupState();
    }

    public void markConversationMessagesAsRead(String slug, int firstMessageId, int lastMessageId) {
        markChatMessagesAsRead(slug, firstMessageId, lastMessageId);
    }

    public void sendTypingNotification(String slug) {
        sendProfileWritingEvent(slug);
    }

    public void notifyConversationOpened(String slug) {
        sendProfileWakeupEvent(slug);
    }

    public void sendMediaMessage(Uri[] uris, UserProfile recipient, String draftConversationId, String clientMessageId) {
        uploadChatMedia(uris, recipient, draftConversationId, clientMessageId);
    }

    public void buyStickerPack(String groupId, String senderSlug) {
        buyStickerGroup(groupId, senderSlug);
    }

    public void setStickerRefreshing(boolean overwrite) {
        requestStickers(overwrite);
    }

    public void requestMarketingMessages(Intent intent) {
        fetchMarketingMessages(intent);
    }

    public void fetchFallbackProfiles(boolean overwrite) {
        requestStickers(overwrite);
    }

    // credits, payment, coupons, casino

    public int getCreditBalance() {
        return coinBalance;
    }

    public int getBalance() {
        return coinBalance;
    }

    public int getHeartsBalance() {
        return coinBalance;
    }

    public int getCreditsCount() {
        return coinBalance;
    }

    public int getTotalCredits() {
        return coinBalance;
    }

    public int getServerBalance() {
        return coinBalance;
    }

    public int getCachedBalance() {
        return getPreBalance();
    }

    public int getSalesCount() {
        return firstSaleStep;
    }

    public int getPurchaseCount() {
        return firstSaleStep;
    }

    public void refreshBalance() {
        requestCounterBalance2(false, true);
    }

    public void refreshUserData() {
        requestCounterBalance2(false, true);
    }

    public String getCurrency() {
        return getCurrencyCode();
    }

    public String getPlayStoreCurrencyCode() {
        return getCurrencyCode();
    }

    public String getExchangeRateSource() {
        return getCurrencySymbol();
    }

    public BigDecimal getExchangeRate() {
        return getAmount();
    }

    public void startPayment(CatlopPaymentProcess process, boolean fireNotification, String initiatedByProduct, boolean checkStatus) {
        openPaymentProcess(process, fireNotification, initiatedByProduct, checkStatus);
    }

    public void checkPaymentProcess(CatlopPaymentProcess process, boolean fireNotification, String initiatedByProduct, boolean checkStatus) {
        openPaymentProcess(process, fireNotification, initiatedByProduct, checkStatus);
    }

    public void validatePaymentProcess(CatlopPaymentProcess process, boolean fireNotification, String initiatedByProduct, boolean checkStatus) {
        openPaymentProcess(process, fireNotification, initiatedByProduct, checkStatus);
    }

    public void refreshPaymentProcess(CatlopPaymentProcess process, boolean fireNotification, String initiatedByProduct, boolean checkStatus) {
        openPaymentProcess(process, fireNotification, initiatedByProduct, checkStatus);
    }

    public void reportPaymentProcess(CatlopPaymentProcess payment, boolean reportSuccess) {
        reportAppPayment(payment, reportSuccess);
    }

    public void updatePaymentState(boolean initial, boolean isUpdate) {
        startGoogleBilling(initial, isUpdate);
    }

    public void updateState(boolean initial, boolean isUpdate) {
        startGoogleBilling(initial, isUpdate);
    }

    /**
     * Buys the eyecatcher spot (costs credits, 402 without); the answer is the own profile, which
     * is put on the eyecatcher list.
     */
    public void redeemCredits() {
        if (session.getApiKey() == null || !requestsArePossible() || paused) {
            return;
        }
        final DataServiceGlobals.RequestIdentifier identifier = DataServiceGlobals.RequestIdentifier.CREATE_EYECATCHER;
        if (checkPendingRequestsList(identifier, null)) {
            apiClient.requestCreateEyecatcher(new RequestCallback() {
                @Override
                protected void onStart() {
                    super.onStart();
                    fireRequestStartedNotification(identifier);
                }

                @Override
                protected void onServiceResult(Object result) {
                    super.onServiceResult(result);
                    removePendingRequest(identifier, null);
                    requestEyecatcherList();
                    requestCounterBalance2(false, true);
                }

                @Override
                protected void onError(Exception exception) {
                    super.onError(exception);
                    removePendingRequest(identifier, null);
                    fireApiRequestError(identifier, exception);
                }
            });
        }
    }

    /**
     * The redeem page's second step: once its code was found valid, the page calls this to book it.
     */
    public void validateCouponCode(final String code) {
        sendCouponCode(code, DataServiceGlobals.RequestIdentifier.CouponCodeRedeem, "NOTIF_API_Coupon_Code_Redeem_Request_Finished", null, null);
    }

    /**
     * The redeem page's button: the code is checked first; the page books it (validateCouponCode)
     * when the check finds it valid and shows the check's errors.
     */
    public void redeemCouponCode(final String code) {
        sendCouponCode(code, DataServiceGlobals.RequestIdentifier.CouponCodeValidate, "NOTIF_API_Coupon_Code_Validate_Request_Finished", null, null);
    }

    public void redeemPromoTileItem(String code, String eventName, int position, PromoTileItem item) {
        redeemPromoTileItem(code, eventName, position, item, false);
    }

    /**
     * Redeems the voucher of a promo tile; once booked, the item is marked redeemed and the finished
     * notification carries it.
     */
    public void redeemPromoTileItem(String code, String eventName, int position, PromoTileItem item, boolean automatic) {
        sendCouponCode(code, DataServiceGlobals.RequestIdentifier.CouponCodeRedeemPromoEvent, "NOTIF_API_Coupon_Code_Redeem_Request_Finished", item,
                () -> DataCachingManager.getInstance().setPromoTileItemRedeemed(eventName, position, item, true));
    }

    /**
     * Validates or redeems a coupon code; the code is the pending key. A redeem reloads the
     * balance; onBooked, if given, runs once the code is accepted.
     */
    private void sendCouponCode(final String code, final DataServiceGlobals.RequestIdentifier identifier, final String notification, final Serializable extra, final Runnable onBooked) {
        if (code == null || session.getApiKey() == null || !requestsArePossible() || paused) {
            return;
        }
        if (checkPendingRequestsList(identifier, code)) {
            RequestCallback callback = new RequestCallback() {
                @Override
                protected void onStart() {
                    super.onStart();
                    fireRequestStartedNotification(identifier);
                }

                @Override
                protected void onServiceResult(Object result) {
                    super.onServiceResult(result);
                    removePendingRequest(identifier, code);
                    if (result instanceof CouponCodeResponse) {
                        couponCode = (CouponCodeResponse) result;
                    }
                    if (identifier != DataServiceGlobals.RequestIdentifier.CouponCodeValidate) {
                        requestCounterBalance2(false, true);
                    }
                    if (onBooked != null) {
                        onBooked.run();
                    }
                    fireApiRequestFinishedNotification(identifier, notification, couponCode, extra);
                }

                @Override
                protected void onError(Exception exception) {
                    super.onError(exception);
                    removePendingRequest(identifier, code);
                    sendRequestErrorBroadcast(identifier, exception, code);
                }
            };
            if (identifier == DataServiceGlobals.RequestIdentifier.CouponCodeValidate) {
                apiClient.postCouponCodeValidating(code, callback);
            } else {
                apiClient.postCouponCodeRedeeming(code, callback);
            }
        }
    }

    /**
     * Loads the slot machine's status (price, free game, labels) and keeps it for getCasinoStatus.
     */
    public void loadCasinoStatus() {
        if (session.getApiKey() == null || !requestsArePossible() || paused) {
            return;
        }
        final DataServiceGlobals.RequestIdentifier identifier = DataServiceGlobals.RequestIdentifier.CasinoStatus;
        if (checkPendingRequestsList(identifier, null)) {
            apiClient.getCasinoState(new RequestCallback() {
                @Override
                protected void onStart() {
                    super.onStart();
                    fireRequestStartedNotification(identifier);
                }

                @Override
                protected void onServiceResult(Object result) {
                    super.onServiceResult(result);
                    removePendingRequest(identifier, null);
                    if (result instanceof CasinoGetStatusResponse) {
                        casinoStatus = (CasinoGetStatusResponse) result;
                        fireApiRequestFinishedNotification(identifier, "NOTIF_API_GET_CASINO_STATUS_REQUEST_FINISHED", casinoStatus, null);
                    }
                }

                @Override
                protected void onError(Exception exception) {
                    super.onError(exception);
                    removePendingRequest(identifier, null);
                    fireApiRequestError(identifier, exception);
                }
            });
        }
    }

    public CasinoGetStatusResponse getCasinoStatus() {
        return casinoStatus;
    }

    public CasinoGetStatusResponse getCasinoConfig() {
        return casinoStatus;
    }

    /**
     * The last spin (start or confirmation) of the slot machine.
     */
    public CasinoPostStartPlayResponse getCasinoState() {
        return casinoStartPlay;
    }

    public void resetCasinoState() {
        casinoStartPlay = null;
    }

    public void startSpin() {
        startCasinoPlay();
    }

    public void resetCounter() {
        loadCasinoStatus();
    }

    // counters

    public CounterLikeNewResponse getCounters() {
        return counterLikeNew;
    }

    public CounterLikeNewResponse getUserCounters() {
        return counterLikeNew;
    }

    public CounterLikeNewResponse getCounterLikeNewResponse() {
        return counterLikeNew;
    }

    public CounterLikeAllResponse getLikeCounters() {
        return counterLikeAll;
    }

    // connection and state

    /**
     * Marks the connection as lost and checks it with a server-time request; its answer clears the
     * flag and the server-error notification.
     */
    public void checkConnection(boolean forceRefresh, boolean doReconnect) {
        connectionLost = true;
        requestServerTime(forceRefresh, doReconnect);
    }

    public boolean canRetry() {
        return requestsArePossible() && !paused;
    }

    public boolean isRetrying() {
        synchronized (pendingRequests) {
            return pendingRequests.containsKey(DataServiceGlobals.RequestIdentifier.SERVER_TIME);
        }
    }

    public void retry(boolean forceRefresh, boolean doReconnect) {
        checkConnection(forceRefresh, doReconnect);
    }

    public void setRefreshPaused(boolean paused) {
        setPaused(paused);
    }

    public void refreshIfNeeded() {
        requestGalleryIfNeeded();
    }

    public void refreshData() {
        requestSettingsForCurrentUser(false);
    }

    public void refreshAll() {
        scheduleDelayedRefresh(true);
    }

    public void onAppResumed() {
        requestCounterBalance2(false, true);
    }

    public void setShutdown(boolean shutdown) {
        shutdownRequested = shutdown;
    }

    public void requestLocationUpdate(Location location) {
        if (location != null) {
            sendCurrentLocation(location);
        }
    }

    public boolean isPromoShown() {
        return promoShown;
    }

    public void setPromoShown(boolean promoShown) {
        this.promoShown = promoShown;
    }

    public boolean isAutoUnlockPending() {
        return autoUnlockPending;
    }

    public void setAutoUnlockPending(boolean autoUnlockPending) {
        this.autoUnlockPending = autoUnlockPending;
    }

    public void onServerStatusReceived() {
        serverStatusReceived = true;
    }

    public boolean isServerStatusReceived() {
        return serverStatusReceived;
    }

    public void setGeneralErrorShown(boolean shown) {
        generalErrorShown = shown;
    }

    public void setServerDown(boolean serverDown) {
        this.serverDown = serverDown;
    }

    public boolean isServerDown() {
        return serverDown;
    }

    /**
     * A ban is what the app knows as a logout the server forced and the user confirmed: the start
     * page then refuses sign-up and every login.
     */
    public boolean isBanned() {
        return SharedPreferencesManager.getInstance().isForceLogoutConfirmed();
    }

    public boolean isDeactivated() {
        return profileDeactivated;
    }

    public boolean isSuspended() {
        return paused;
    }

    /**
     * While the server is down (maintenance) no request is sent.
     */
    public void handleServerDown() {
        setPaused(true);
    }

    // endregion
}
