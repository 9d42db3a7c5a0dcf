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
import com.example.myapp.networking.RequestCallback;
import com.facebook.w_2;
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

public class DataService implements IFlirtSocketEventHandler {

    /**
     * Static and shared by every instance; all access is synchronized on the map itself. Each
     * identifier maps to the parameters of its in-flight requests.
     */
    private static final HashMap<DataServiceGlobals.RequestIdentifier, ArrayList<Object>> pendingRequests = new HashMap<>();
    private final ArrayList<Object> pendingCallbacks = new ArrayList<>();
    private static volatile DataService instance; // singleton instance
    private final AtomicBoolean busy2 = new AtomicBoolean(false);
    private final AtomicBoolean isLoadingB = new AtomicBoolean(false);
    private boolean started = false;
    protected Context context;
    private MyApiClientInterface apiClient;
    private ISocketClient socketClient;
    SessionManager session;
    private float scale = 0f;
    private double[] coordinates;
    private int pageIndex = 1;
    int firstSaleStep = 0;
    int coinBalance = -1;
    private int casinoTurns = -1;
    private CasinoGetStatusResponse casinoStatus = null;
    private CasinoPostStartPlayResponse casinoStartPlay = null;
    private String apiKey;
    private String apiKey2;
    private boolean isInitialized = false;
    private String googleAuthKey;
    private boolean broadcastEnabled = false;
    boolean busy;
    boolean initialized = false;
    private boolean paused = false;
    private boolean isDisabled = false;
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
    int analyticsState = Integer.MAX_VALUE;
    private boolean isReady = false;
    final ScheduledExecutorService scheduler;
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

        ServerSyncManager.getInstance().storeApiKey(key);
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
            if (checkPendingRequestsList2(identifier, image.getImageId())) {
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
        if (settingsResponse == null && DataCachingManager.getInstance().getCurrentUser() != null && DataCachingManager.getInstance().getCurrentUser().getProperties() != null) {
            if (response.isNotification_email_daily() && DataCachingManager.getInstance().getCurrentUser().getProperties().hasMarketingPermission() == 0 && !(MainActivity.getInstance().getNavigationHelper().isSearchActive() && MainActivity.getInstance().getNavigationHelper().getSearchCategory() == 25) && ServerSyncManager.getInstance().getAppStartCount() >= 1) {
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
        boolean isConfirmed = !allMightCheckedAsUnconfirmed || DataCachingManager.getInstance().getCurrentUser() != null && DataCachingManager.getInstance().getCurrentUser().getProperties() != null && DataCachingManager.getInstance().getCurrentUser().getProperties().getEmailConfirmed() != null && !DataCachingManager.getInstance().getCurrentUser().getProperties().getEmailConfirmed().isEmpty() && cInstance.getTimeInMillis() - AppUtils.parseDate(DataCachingManager.getInstance().getCurrentUser().getProperties().getEmailConfirmed()).getTime() < 43200000L;

        // Only the confirmed case updates the flags; otherwise every reminder flag is left as it
        // was.
        if (isConfirmed) {
            ServerSyncManager.getInstance().setEmailConfirmed(true);
            ServerSyncManager.getInstance().setEmailConfirmationNotified(true);
            ServerSyncManager.getInstance().setEmailReminderPending(false);
            ServerSyncManager.getInstance().setEmailReminderShown(false);
            ServerSyncManager.getInstance().setEmailBannerVisible(false);
            ServerSyncManager.getInstance().setEmailDialogPending(false);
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
        if (checkPendingRequestsList2(requestIdentifier, mediaUploadItems)) {
            apiClient.requestMediaUpload(mediaUploadItems, uploadUrl, new MediaUploadCallback(this, requestIdentifier, mediaUploadItems, mediaTyp, mediaFileAsset, user, message, deliveryId));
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

        final HashMap values = NotificationManager2.getInstance().getStore().getGeneralErrorValues();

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
        if (checkPendingRequestsList2(requestIdentifier, null)) {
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
    private boolean checkPendingRequestsList2(DataServiceGlobals.RequestIdentifier requestIdentifier, Object requestParam) {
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

        DataCachingManager.getInstance().clearCache(completely);

        if (w_2.G()) {
            FacebookLoginManager.getInstance(MainActivity.getInstance()).logOut();
        }

        currencyCode = null;
        currencySymbol = null;
        amount = null;
        counterFavoriteAll = null;
        counterFavoriteNew = null;
    }

    public void requestCasinoState2() {
        Logger.log("DataServices", "ApiDebug:    requestCasinoState()");
    }

    public void setAvatarImage(final int imageId) {

        if (session.getApiKey() == null || !requestsArePossible() || paused) {
            return;
        }
        final DataServiceGlobals.RequestIdentifier identifier = DataServiceGlobals.RequestIdentifier.ChangeImageState;
        if (checkPendingRequestsList2(identifier, imageId)) {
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
        if (checkPendingRequestsList2(requestIdentifier, params)) {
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
                        DataCachingManager.getInstance().cacheConversationMessagesResponse2(conversationSlug, result, resetList);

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
}
