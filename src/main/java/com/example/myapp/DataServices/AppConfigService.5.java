package com.example.myapp.DataServices;

import app.registration3.AnimationTiming;
import app.util.AppUtils;
import app.util.Logger;
import android.net.ConnectivityManager;
import com.example.myapp.Analytics.AnalyticsService;
import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.DataModel.CatlopPaymentProcess;
import com.example.myapp.DataServices.DataModel.userProfile.UserProfileProperties;
import com.example.myapp.DataServices.DataTransferObjects.UserProfileUpdateRequestDto;
import com.example.myapp.ViewManager;
import com.example.myapp.MainActivity;
import com.example.myapp.MyApplication;
import com.fasterxml.jackson.databind.node.ObjectNode;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.dorredex.lib.ApiRequest;
import net.dorredex.lib.DatingRequestBuilder;
import net.dorredex.lib.DeviceInfo;
import net.dorredex.lib.SessionCipher;

import okhttp3.OkHttpClient;

/**
 * Persistent identifiers, connection state and the factory methods that build typed
 * requests against the api.
 */
public class AppConfigService
{
    private String checkoutOnboardingCouponCode;
    private String appleRedirectUri;
    private long cacheWindowStart;
    private long cacheWindowEnd;
    private long lastConfigUpdateTime;
    private long persistId;
    private long lastRequestTime;
    private long lastResponseTime;
    private long lastSyncTime;
    private long lastRefreshTime;
    private int requestCount;
    private int errorCount;
    private OkHttpClient uploadHttpClient;
    private boolean serverStateRequested;
    private SessionCipher serviceClient;
    private boolean installEventTriggered;
    private boolean chatEnabled;
    private boolean fastConnection;
    private String refreshToken;
    private String accessToken;
    private boolean usePaymentMethodSelector;
    private boolean gpClientSendFirebaseEventOnConsume;
    private String serviceUrl;
    private boolean sgClientSendFirebaseEvent;
    private boolean sgClientSendAdjustEvent;
    private String appleClientId;
    private String bonusWelcomeCouponCode;
    /**
     * Shared by every request built here, and also used to build the named nodes of batch
     * requests.
     */
    private final DatingRequestBuilder headerStore = new DatingRequestBuilder();
    private String APP_NAME = "leaffair";
    private long minRefreshDelayMinutes = 0L;
    /**
     * 480 minutes is 8 hours.
     */
    private long refreshIntervalMinutes = 480L;
    /**
     * 10080 minutes is 7 days.
     */
    private long maxRefreshIntervalMinutes = 10080L;
    private long serverTimeMillis = -1L;
    private long clientTimeMillis = -1L;
    private boolean configLoaded = false;
    public boolean refreshInProgress = false;
    private boolean forceRefresh = false;
    private boolean showFyberButton = true;
    /**
     * Taken once at construction, so MyApplication must already have an instance when this class
     * is created. "connectivity" is the value of Context.CONNECTIVITY_SERVICE.
     */
    private final ConnectivityManager conMan = (ConnectivityManager) MyApplication.getInstance().getSystemService("connectivity");
    /**
     * All requests built in this class share this one client.
     */
    private final OkHttpClient okHttpClient = ApiRequest.createHttpClient(10000);

    //<editor-fold desc="persistent identifiers">

    // #region Persistent Identifiers

    /**
     * Store the persistent id in memory and on disk, then update the crash-report
     * metadata and refresh the configuration. Non-positive or unchanged values are ignored.
     */
    public void setPersistId(long newPersistId) {
        // Zero and negative values are ignored, so a stored id can only be reset to 0 through
        // clearPersistId.
        if (newPersistId <= 0) {
            return;
        }

        // An unchanged id returns early, so the crash metadata update and the configuration
        // refresh run only on a real change.
        if (newPersistId == persistId) {
            return;
        }

        persistId = newPersistId;
        // commit() writes synchronously and blocks the caller until the value is stored.
        SharedPreferencesManager.catlopDataPrefs()
                .edit()
                .putLong("persistID", newPersistId)
                .commit();

        // Memory and disk are updated before the crash metadata and refreshConfig run, so both see
        // the new id.
        CrashReporter.setPersistId(newPersistId);
        refreshConfig();
    }

    /**
     * Remember the cache window and pass the timing values on to the shared preferences.
     */
    public void setCacheWindow(long cacheWindowStartTime, long cacheWindowEndTime, long appServerTime) {

        // The values are stored as given; start and end are not checked against each other.
        cacheWindowStart = cacheWindowStartTime;
        cacheWindowEnd = cacheWindowEndTime;
        SharedPreferencesManager.getInstance().setServerAndClientTimes(cacheWindowStartTime, cacheWindowEndTime, appServerTime);
    }

    public void clearPersistId() {
        // Zero is the value showPageForIdentifier treats as having no id. When it sees 0, it
        // schedules a refresh instead of continuing.
        persistId = 0;
        SharedPreferencesManager.catlopDataPrefs()
                .edit()
                .remove("persistID")
                .commit();
    }

    // #endregion Persistent Identifiers
    //</editor-fold>

    //<editor-fold desc="service url">
    // #region Service URLs

    public ApiRequest.Response requestCustomerSettings(
            int customerId,

            Class<?> typeForGenericClass)
    {
        refreshConnectionState();

        // Every request first refreshes the connection state. It then builds a new ApiRequest with
        // the shared client, header store and session cipher, passes 0 as the seventh argument and
        // sets no retries.
        var r = new ApiRequest(this.okHttpClient, getServiceUrlAndroid(), accessToken, MyApplication.getInstance().getApplicationContext(), this.headerStore, this.serviceClient, 0, false);
        return r.setResponseType(typeForGenericClass).setRetryCount(0).getCustomerSettings(AccountManager.getInstance().getUserProperties().getKey(), this.APP_NAME,
                customerId,
                this.persistId,
                14370761);

    }

    public boolean isTermsRequired()
    {
        return this.sgClientSendAdjustEvent;
    }

    public ApiRequest.Response requestProfileFilter(String cid, int profileIndex, long imageMask, boolean bool, Class<?> type) {
        refreshConnectionState();

        var r = new ApiRequest(this.okHttpClient, getServiceUrlAndroid(), accessToken, MyApplication.getInstance().getApplicationContext(), this.headerStore, this.serviceClient, 0, false);
        return r.setResponseType(type).setRetryCount(0).getProfileFilter(AccountManager.getInstance().getUserProperties().getKey(), this.APP_NAME,
                cid,
                profileIndex,
                imageMask,
                bool,
                this.persistId,
                14370761);

    }

    public ApiRequest.Response requestStickerList( int nxtPageIdx, Class<?> type)
    {
        refreshConnectionState();

        var r = new ApiRequest(this.okHttpClient, getServiceUrlAndroid(), accessToken, MyApplication.getInstance().getApplicationContext(), this.headerStore, this.serviceClient, 0, false);
        return r.setResponseType(type).setRetryCount(0)
                .getStickerList(AccountManager.getInstance().getUserProperties().getKey(), this.APP_NAME,
                        nxtPageIdx,
                        this.persistId,
                        14370761);
    }

    public boolean isMarketingEnabled()
    {
        return this.sgClientSendFirebaseEvent;
    }

    public ApiRequest.Response requestPagedMessages(int rowStart, int rowCount, Class<?> typeForGenericClass) {


        refreshConnectionState();

        var r = new ApiRequest(this.okHttpClient, getServiceUrlAndroid(), accessToken, MyApplication.getInstance().getApplicationContext(), this.headerStore, this.serviceClient, 0, false);

        return r.setResponseType(typeForGenericClass).setRetryCount(0).getPagedMessages(AccountManager.getInstance().getUserProperties().getKey(), this.APP_NAME, rowStart, rowCount, this.persistId,
                14370761);
    }

    /**
     * Send the privacy and consent properties that differ from the current user's
     * stored values, and update those values locally. Returns null when nothing changed
     * or no current user is known.
     */
    public ApiRequest.Response sendPrivacyConsents(boolean adConsentGranted, boolean anwserTermsConditions, boolean bool_default, Class<?> type) {

        // Both the current user and its properties must be present, since the properties are read
        // again when they are updated below.
        if (DataCachingManager.getInstance().getCurrentUser() == null || DataCachingManager.getInstance().getCurrentUser().getProperties() == null)
            return null;

        UserProfileProperties mP = DataCachingManager.getInstance().getCurrentUser().getProperties();

        // True only when the stored acceptance value is 0. The node added for it always carries 1.
        boolean gdpr_terms_of_service_accepted = mP.wasTOSAccepted() == 0;

        // The EEA flag is sent only when the stored value is 0 and bool_default is true.
        boolean google_eea = (mP.isUserInEEA() == 0 && bool_default);


        // caseNr always follows adConsentGranted, even when bool_default is false. Only the two
        // values below depend on bool_default.
        int  caseNr = AnalyticsService.ConsentResolver.resolveConsentState(adConsentGranted ? 1 : 0, false);

        // When bool_default is false, both consents stay at 1 whatever the arguments are, so the
        // comparisons below treat ads and analytics as granted.
        int  googleAdsConsents = 1;
        int analyticsConsents = 1;
        if (bool_default) {

            googleAdsConsents = AnalyticsService.ConsentResolver.resolveConsentState(adConsentGranted ? 1 : 0, false);
            analyticsConsents = AnalyticsService.ConsentResolver.resolveConsentState(anwserTermsConditions ? 1 : 0, false);
        }

        boolean preference_ad_personalization = mP.getAdPersonalization() != googleAdsConsents;
        boolean guser_ad_data_collection = mP.getAdUserData() != googleAdsConsents;

        // Only a change towards 1 is reported for ad personalization and ad user data. A stored 1
        // with a new 0 gives false, so no node is sent for it.
        preference_ad_personalization = preference_ad_personalization && googleAdsConsents == 1;
        guser_ad_data_collection = guser_ad_data_collection && googleAdsConsents == 1;


        // Marketing permission is sent when the stored value differs from caseNr, except when the
        // stored value is 1 and the new one is 0. Example: stored 0 with new 1 is sent, but stored
        // 1 with new 0 is not, so a stored 1 is never lowered here. The two analytics flags below
        // follow the same rule using analyticsConsents.
        boolean gdpr_marketing_permission = mP.hasMarketingPermission() != caseNr && !(mP.hasMarketingPermission() == 1 && caseNr == 0);
        boolean analytics_ga_analytics_permission = mP.hasGoogleAnalyticsPermission() != analyticsConsents && !(mP.hasGoogleAnalyticsPermission() == 1 && analyticsConsents == 0);
        boolean analytics_fb_analytics_permission = mP.hasFacebookAnalyticsPermission() != analyticsConsents && !(mP.hasFacebookAnalyticsPermission() == 1 && analyticsConsents == 0);

        refreshConnectionState();

        // Seven is only the initial capacity. Up to eight nodes can be added, and the list grows
        // as needed.
        var nodes = new ArrayList<ObjectNode>(7);

        if (preference_ad_personalization) {
            nodes.add(headerStore.withName("google_ad_personalization", headerStore
                    .setProperty(AccountManager.getInstance().getUserProperties().getKey(), this.APP_NAME,
                            "google_ad_personalization",
                            googleAdsConsents,
                            this.persistId,
                            14370761), null));
            // google_npa is sent together with google_ad_personalization and carries the same
            // value.
            nodes.add(headerStore.withName("google_npa", headerStore
                    .setProperty(AccountManager.getInstance().getUserProperties().getKey(), this.APP_NAME,
                            "google_npa",
                            googleAdsConsents,
                            this.persistId,
                            14370761), null));
        }

        if (guser_ad_data_collection) {
            nodes.add(headerStore.withName("google_ad_user_data", headerStore
                    .setProperty(AccountManager.getInstance().getUserProperties().getKey(), this.APP_NAME,
                            "google_ad_user_data",
                            googleAdsConsents,
                            this.persistId,
                            14370761), null));
        }

        if (gdpr_marketing_permission) {
            nodes.add(headerStore.withName("gdpr_marketing_permission", headerStore
                    .setProperty(AccountManager.getInstance().getUserProperties().getKey(), this.APP_NAME,
                            "gdpr_marketing_permission",
                            caseNr,
                            this.persistId,
                            14370761), null));
        }

        if (analytics_ga_analytics_permission) {
            nodes.add(headerStore.withName("analytics_ga_analytics_permission", headerStore
                    .setProperty(AccountManager.getInstance().getUserProperties().getKey(), this.APP_NAME,
                            "analytics_ga_analytics_permission",
                            analyticsConsents,
                            this.persistId,
                            14370761), null));
        }
        if (analytics_fb_analytics_permission) {
            nodes.add(headerStore.withName("facebook_fb_analytics_permission", headerStore
                    .setProperty(AccountManager.getInstance().getUserProperties().getKey(), this.APP_NAME,
                            "facebook_fb_analytics_permission",
                            analyticsConsents,
                            this.persistId,
                            14370761), null));
        }
        if (google_eea) {
            // bool_default is always true inside this branch, because google_eea requires it, so
            // the value sent is always 1.
            int value = bool_default ? 1 : 0;
            nodes.add(headerStore.withName("google_eea", headerStore.setProperty(AccountManager.getInstance().getUserProperties().getKey(), this.APP_NAME,
                            "google_eea",
                            value,
                            this.persistId,
                            14370761),
                    null));
        }
        if (gdpr_terms_of_service_accepted) {
            nodes.add(headerStore.withName("gdpr_terms_of_service_accepted", headerStore
                    .setProperty(AccountManager.getInstance().getUserProperties().getKey(), this.APP_NAME, "gdpr_terms_of_service_accepted", 1, this.persistId,
                            14370761), null));
        }


        // The local properties are updated before the request is sent, and only when at least one
        // node exists. A failed request therefore still leaves the new values stored locally. When
        // nothing differs, no request is built and null is returned.
        if (nodes.size() > 0) {
            DataCachingManager.getInstance().getCurrentUser().getProperties().setPrivacy(
                    google_eea,
                    bool_default ? 1 : 0,
                    gdpr_terms_of_service_accepted,
                    adConsentGranted ? 1 : 0,
                    anwserTermsConditions ? 1 : 0);
            var r = new ApiRequest(this.okHttpClient, getServiceUrlAndroid(), accessToken, MyApplication.getInstance().getApplicationContext(), this.headerStore, this.serviceClient, 0, false);
            return r.setResponseType(type)

                    .setRetryCount(0)
                    .sendBatch(nodes.toArray(new ObjectNode[0]));
        }else {
            return null;
        }

    }
    /**
     * Recalculate internet availability and connection quality from the Android
     * connectivity state.
     */
    public boolean refreshConnectionState()
    {
        // There are two detection paths. The capability check is used only when AnimationTiming is
        // enabled and memory is not low; otherwise the DeviceInfo check decides.
        if(AnimationTiming.enabled && !MyApplication.getInstance().hasLowMemory())
        {
            this.chatEnabled = AppUtils.hasInternetCapability(this.conMan);
        }else {
            this.chatEnabled = DeviceInfo.isNetworkConnected(this.conMan);
        }
        if (this.chatEnabled) {
            // Quality is measured only when connected. Without a connection, fastConnection is
            // always false.
            this.fastConnection = AppUtils.isNetworkGoodQuality(this.conMan, MyApplication.getInstance());
            if (!this.fastConnection)
            {
                Logger.debug("CATLOP", "hasFastInternetConnection false");
            }

        } else {
            this.fastConnection = false;

        }
        // The returned value comes from isChatAndMatchEnabled, not directly from the two flags set
        // here.
        return this.isChatAndMatchEnabled();
    }
    /**
     * Fetch the conversation list and the marketing messages in one batch.
     */
    public ApiRequest.Response requestConversationsAndMarketing(int dlgPage_zero_based, Class<?> type)
    {

        // The fetch time is recorded before the request, so it is updated even when the request
        // fails.
        MarketingMessageWorker.lastFetchTimeMillis= System.currentTimeMillis();

        refreshConnectionState();

        var r = new ApiRequest(this.okHttpClient, getServiceUrlAndroid(), accessToken, MyApplication.getInstance().getApplicationContext(), this.headerStore, this.serviceClient, 0, false);
        // The batch carries two named nodes, conversations_list first and marketing_messages_list
        // second.
        return r.setResponseType(type).setRetryCount(0).sendBatch(new ObjectNode[] {
                headerStore.withName("conversations_list",headerStore.getConversation(AccountManager.getInstance().getUserProperties().getKey(), this.APP_NAME,
                        dlgPage_zero_based,
                        0,
                       this.persistId,
                       14370761),null),
                headerStore.withName("marketing_messages_list",headerStore.getMarketingMessage(AccountManager.getInstance().getUserProperties().getKey(), this.APP_NAME,
                        this.persistId,14370761),null)});
    }

    public ApiRequest.Response requestMessageSearch(
            String cid,
            int chatRelationshipIdx,
            Class<?> type) {
        refreshConnectionState();

        var r = new ApiRequest(this.okHttpClient, getServiceUrlAndroid(), accessToken, MyApplication.getInstance().getApplicationContext(), this.headerStore, this.serviceClient, 0, false);
        return r.setResponseType(type)
                .setRetryCount(0)
                .searchMessages(AccountManager.getInstance().getUserProperties().getKey(), this.APP_NAME, cid, chatRelationshipIdx, this.persistId,
                        14370761);
    }

    public ApiRequest.Response requestProfileByName(String name, Class<?> type)
    {
        refreshConnectionState();

        var r = new ApiRequest(this.okHttpClient, getServiceUrlAndroid(), accessToken, MyApplication.getInstance().getApplicationContext(), this.headerStore, this.serviceClient, 0, false);
        // Only the name, the persistent id and the fixed number are sent, with no user key or app
        // name.
        return r.setResponseType(type).setRetryCount(0)
                .getProfileByName(name, this.persistId, 14370761);

    }

    public ApiRequest.Response requestProfileField(String bio, int page, String region, Class<?> type)
    {
        refreshConnectionState();

        var r = new ApiRequest(this.okHttpClient, getServiceUrlAndroid(), accessToken, MyApplication.getInstance().getApplicationContext(), this.headerStore, this.serviceClient, 0, false);
        return r.setResponseType(type).setRetryCount(0)
                .getProfileField(AccountManager.getInstance().getUserProperties().getKey(), this.APP_NAME, bio, page, region, this.persistId,
                        14370761);
    }

    public boolean isPushEnabled()
    {
        return this.showFyberButton;
    }

    public ApiRequest.Response requestLikeCounter(int nextRecordPageIdx, int nextRecordIdx, Class<?> type)
    {
        refreshConnectionState();

        var r = new ApiRequest(this.okHttpClient, getServiceUrlAndroid(), accessToken, MyApplication.getInstance().getApplicationContext(), this.headerStore,
                this.serviceClient, 0, false);
        return r.setResponseType(type).setRetryCount(0)
                .getLikeCounter(AccountManager.getInstance().getUserProperties().getKey(), this.APP_NAME,
                        nextRecordPageIdx,
                        nextRecordIdx,
                        this.persistId,
                        14370761);
    }
//</editor-fold>

    //<editor-fold desc="other configs">

    // #region Analytics and Device Tracking

    /**
     * Send the install event on a background executor and remember on success that it was sent.
     */
    public void sendInstallEvent(String adid)
    {

        // Runs with zero delay on a new single-thread executor, so the request never runs on the
        // caller's thread.
        Executors.newSingleThreadScheduledExecutor().schedule(()->
                {
                    try
                    {
                        refreshConnectionState();
                        var req = new ApiRequest(this.okHttpClient, getServiceUrlAndroid(), accessToken, MyApplication.getInstance(), this.headerStore, this.serviceClient, 0, false)
                                .sendInstallEvent(this.APP_NAME, adid, this.persistId, 14370761);

                        // Only a 204 status with a non-empty body counts as success. A null
                        // response is also passed to the error report.
                        if (req == null || req.statusCode != 204 || req.body == null || req.body.length <= 0)
                        {

                            CrashReporter.reportRequestError(req);

                        } else {

                            // The flag is set only after a successful response, so after a failure
                            // the event can be sent again by calling this method again.
                            this.installEventTriggered = true;
                            var pref = SharedPreferencesManager.catlopDataPrefs();
                            if (pref != null)
                            {
                                // apply() writes asynchronously, unlike the synchronous commit()
                                // used for the persistent id.
                                pref.edit()
                                        .putBoolean("install_event_triggered", this.installEventTriggered)
                                        .apply();
                            }
                        }
                    } catch (Exception ignored) {
                        // Exceptions are reported and swallowed, and the flag keeps its previous
                        // value.
                        CrashReporter.report(ignored);

                    }

                },
                0, TimeUnit.MILLISECONDS);
        return;
    }

    /**
     * Request the server state once. Without a service url it is loaded first on a
     * background executor; in both cases the app chain is started afterwards.
     */
    public void requestServerState()
    {
        if (!this.serverStateRequested) {
            // The flag is set before any work and never reset here. Only the first call per
            // instance does anything, including calls made while the background load is still
            // running.
            this.serverStateRequested = true;
            // Without a service url, loading it and the status fetch run on a background executor,
            // so the caller's thread is not blocked.
            if (this.serviceUrl == null) {
                Executors.newSingleThreadScheduledExecutor().schedule(() ->
                        {
                            try
                            {
                                loadServiceUrl();
                                getInstance().refreshConnectionState();
                                if (getInstance().isConnected()) {
                                    AccountManager.getInstance().fetchServerStatus();
                                }
                                // On the background path, the app chain starts only when a
                                // MainActivity instance exists. Otherwise the call ends without
                                // starting it.
                                if (MainActivity.getInstance() != null) {
                                    Logger.debug("CATLOP",
                                            "requestServerState startAppChainWithGetServerStatus. isConnected? " + getInstance().isConnected());
                                    MainActivity.getInstance().startAppChainWithGetServerStatus();
                                    return;
                                }
                            } catch (Exception e) {
                                // An exception is reported, not rethrown, and the app chain is
                                // then not started.
                                CrashReporter.report(e);
                            }
                        },
                        0, TimeUnit.MILLISECONDS);
                return;
            }
            // This path runs on the caller's thread and requires a MainActivity instance to exist.
            getInstance().refreshConnectionState();
            if (getInstance().isConnected()) {
                AccountManager.getInstance().fetchServerStatus();
            }
            Logger.debug("CATLOP",
                    "requestServerState startAppChainWithGetServerStatus. serviceUrl is null! isConnected? " + getInstance().isConnected());
            MainActivity.getInstance().startAppChainWithGetServerStatus();
        }
    }

    /**
     * Without a persistent id, or without a current user while ads are disabled, a refresh
     * is scheduled. Otherwise a logged-in user on a start, login or registration page is
     * passed to the login handling, and the auto login is started while ads are disabled.
     */
    public void showPageForIdentifier()
    {
        // With no persistent id, or with no current user while ads are disabled, only a refresh is
        // scheduled and no login handling runs.
        if (this.persistId == 0 || (DataCachingManager.getInstance().getCurrentUser() == null && !MainActivity.adsEnabled)) {
            scheduleRefresh(0);

            return;
        }

        // Debug mode skips the page-based login handling.
        if (DataCachingManager.getInstance().getCurrentUser() != null && !MainActivity.debugMode) {
            var pageIdentifier = ViewManager.getInstance().getCurrentPage2();
            if (pageIdentifier != null) {
                // Only the start, login, password and registration pages hand over to the login
                // handling. Any other page stays as it is.
                switch (pageIdentifier) {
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

                }
            }
        }
        // This runs independently of the page switch above, so with ads disabled both
        // handleUserLogin and the auto login can run in one call.
        if (!MainActivity.adsEnabled) {
            MainActivity.getInstance().startAutoLogin2(false);
        }
    }

    //</editor-fold>

    //<editor-fold desc="settings data">

    /**
     * Fetch the profile settings, credit balance and blocked profiles in one batch,
     * with the sticker groups and the new-like counter when stickers are requested.
     */
    public ApiRequest.Response requestSettingsBundle( boolean stickers,  Class<?> type)
    {

        refreshConnectionState();


        // The array length must match the assignments below: three fixed nodes plus two when
        // stickers are requested. Adding a node without raising both counts throws an
        // ArrayIndexOutOfBoundsException or leaves a null entry in the batch.
        var nodes = new ObjectNode[stickers ? 5 : 3];
        int index = 0;

        nodes[index++] = headerStore.withName("profile_settings",headerStore.getSettingsProfile(AccountManager.getInstance().getUserProperties().getKey(), this.APP_NAME,
                this.persistId,14370761),null);

        nodes[index++] = headerStore.withName("counter_credit_balance",headerStore.getCreditBalance(AccountManager.getInstance().getUserProperties().getKey(), this.APP_NAME,

                this.persistId,
                14370761),null);

        nodes[index++] = headerStore.withName("blocked_profiles_list",headerStore.getBlockProfile(AccountManager.getInstance().getUserProperties().getKey(), this.APP_NAME,
                30,
                0,
                this.persistId,
                14370761),null);

        // Both sticker nodes are added together, so index ends exactly at the array length.
        if(stickers) {

            nodes[index++] = headerStore.withName("sticker_groups", headerStore.getSticker(AccountManager.getInstance().getUserProperties().getKey(), this.APP_NAME,

                    this.persistId,
                    14370761), null);


            nodes[index++] = headerStore.withName("counter_like_new", headerStore.getLikeNew(AccountManager.getInstance().getUserProperties().getKey(), this.APP_NAME,
                    this.persistId,
                    14370761), null);
        }

        var r = new ApiRequest(this.okHttpClient, getServiceUrlAndroid(), accessToken, MyApplication.getInstance().getApplicationContext(), this.headerStore, this.serviceClient, 0, false);
        return r.setResponseType(type)
                .setRetryCount(0)
                .sendBatch(nodes);
    }

    public ApiRequest.Response requestSubscriptionList(int rowStart, int rowCount, Class<?> typeForGenericClass) {

        refreshConnectionState();

        var r = new ApiRequest(this.okHttpClient, getServiceUrlAndroid(), accessToken, MyApplication.getInstance().getApplicationContext(), this.headerStore, this.serviceClient, 0, false);
        return r.setResponseType(typeForGenericClass).setRetryCount(0).getSubscriptionList(AccountManager.getInstance().getUserProperties().getKey(), this.APP_NAME, rowStart, rowCount, this.persistId,
                14370761);

    }

    /**
     * Return the stored country code in lowercase form, or null when none is set.
     */
    public String getCountryCode()
    {
        var countryCode = this.appleRedirectUri;
        return (countryCode != null) ? countryCode.toLowerCase(Locale.ENGLISH) : null;
    }

    public ApiRequest.Response requestTokenState(Class<?> type) {
        refreshConnectionState();

        var r = new ApiRequest(this.okHttpClient, getServiceUrlAndroid(), accessToken, MyApplication.getInstance().getApplicationContext(), this.headerStore, this.serviceClient, 0, false);
        return r.setResponseType(type).setRetryCount(0).getTokenState(AccountManager.getInstance().getUserProperties().getKey(), this.APP_NAME,

                this.persistId, 14370761);
    }
    //</editor-fold>

    //<editor-fold desc="getters and setters">
    public String getUserName() {
        return checkoutOnboardingCouponCode;
    }

    // #endregion Analytics and Device Tracking



    public String getSessionToken() {
        return appleClientId;
    }

    public String getUserGuid() {
        return bonusWelcomeCouponCode;
    }

    public boolean isPaymentPending() {
        return usePaymentMethodSelector;
    }

    /**
     * Return whether the firebase event is to be sent when a purchase is consumed.
     */
    public boolean shouldSendFirebaseEvent() {
        Logger.debug("CATLOP", "gp_client_send_firebase_event_on_consume? " + this.gpClientSendFirebaseEventOnConsume);

        return this.gpClientSendFirebaseEventOnConsume;
    }
    //</editor-fold>

    //<editor-fold desc="data services fetch some json">

    public ApiRequest.Response requestSearchResults(int nextRecordPageIdx, int nextRecordIdx, Class<?> bool)
    {
        refreshConnectionState();

        var r = new ApiRequest(this.okHttpClient, getServiceUrlAndroid(), accessToken, MyApplication.getInstance().getApplicationContext(), this.headerStore,
                this.serviceClient, 0, false);
        return r.setResponseType(bool).setRetryCount(0).getSearchResults(AccountManager.getInstance().getUserProperties().getKey(), this.APP_NAME, nextRecordPageIdx, nextRecordIdx, this.persistId,
                14370761);

    }

    public ApiRequest.Response requestUserUpdates(int rowStart, int rowCount, boolean subscribed,
                                      Class<?> type) {
        refreshConnectionState();

        var r = new ApiRequest(this.okHttpClient, getServiceUrlAndroid(), accessToken, MyApplication.getInstance().getApplicationContext(), this.headerStore, this.serviceClient, 0, false);
        return r.setResponseType(type).setRetryCount(0).getUserUpdates(AccountManager.getInstance().getUserProperties().getKey(), this.APP_NAME,
                rowStart,
                rowCount,
                subscribed,
                this.persistId,
                14370761);
    }

    public ApiRequest.Response requestProfileSettings(Class<?> type)
    {
        refreshConnectionState();

        var r = new ApiRequest(this.okHttpClient, getServiceUrlAndroid(), accessToken, MyApplication.getInstance().getApplicationContext(), this.headerStore, this.serviceClient, 0, false);
        return r.setResponseType(type).setRetryCount(0)
                .getProfileSettings(AccountManager.getInstance().getUserProperties().getKey(), this.APP_NAME, this.persistId, 14370761);
    }
    //</editor-fold>

    //<editor-fold desc="data services CRUD">

    /**
     * Check a purchase; this request is built with a cache time of 72000000 ms.
     */
    public ApiRequest.Response requestPurchaseCheck(Class<?> type, String sku, String confirmationId)
    {
        refreshConnectionState();


        // 72000000 ms is 20 hours, while every other request in this class passes 0 here. Unlike
        // most requests, no user key or persistent id is sent.
        var r = new ApiRequest(this.okHttpClient, getServiceUrlAndroid(), accessToken, MyApplication.getInstance().getApplicationContext(), this.headerStore, this.serviceClient, 72000000L, false);

        return r.setResponseType(type).setRetryCount(0).checkPurchase(
                APP_NAME, sku, confirmationId, 14370761);


    }

    public ApiRequest.Response requestCreditBalance(String fetchProducts, Class<?> type)
    {
        refreshConnectionState();

        var r = new ApiRequest(this.okHttpClient, getServiceUrlAndroid(), accessToken, MyApplication.getInstance().getApplicationContext(), this.headerStore, this.serviceClient, 0, false);
        return r.setResponseType(type).setRetryCount(0)

                .getCreditBalance(AccountManager.getInstance().getUserProperties().getKey(), this.APP_NAME, fetchProducts, this.persistId,
                        14370761);
    }

    public ApiRequest.Response requestCounterState( Class<?> bigin) {
        refreshConnectionState();

        var r = new ApiRequest(this.okHttpClient, getServiceUrlAndroid(), accessToken, MyApplication.getInstance().getApplicationContext(), this.headerStore, this.serviceClient, 0, false);
        return r.setResponseType(bigin)
                .setRetryCount(0)
                .getCounterState(AccountManager.getInstance().getUserProperties().getKey(), APP_NAME, this.persistId, 14370761);
    }

    public ApiRequest.Response updateUserProfile( UserProfileUpdateRequestDto payload, Class<?> type) {
        refreshConnectionState();

        var r = new ApiRequest(this.okHttpClient, getServiceUrlAndroid(), accessToken, MyApplication.getInstance().getApplicationContext(), this.headerStore, this.serviceClient, 0, false);
        return r.setResponseType(type)
                .setRetryCount(0)
                .updateUserProfile(AccountManager.getInstance().getUserProperties().getKey(), APP_NAME,
                        payload.getGender(),
                        payload.getDob(),
                        payload.getSlogan(),
                        payload.getDescription(),
                        payload.getZipCode(),

                        payload.getCity(),
                        payload.getGooglePlaceID(),
                        payload.getRegLatLon(),
                        payload.getCountry(),
                        persistId, 14370761);

    }

    public ApiRequest.Response requestMarketingState(Class<?> webApiResponseDeserializeModel) {
        refreshConnectionState();
        var r = new ApiRequest(this.okHttpClient, getServiceUrlAndroid(), accessToken, MyApplication.getInstance().getApplicationContext(), this.headerStore, this.serviceClient, 0, false);
        return r.setResponseType(webApiResponseDeserializeModel)
                .setRetryCount(0)
                .getMarketingState(AccountManager.getInstance().getUserProperties().getKey(), APP_NAME, this.persistId, 14370761);
    }

    public ApiRequest.Response requestLocationUpdate(double cnstPlaneHeight, double bgHeightMinDp_private, Class<?> typeForGenericClass) {

        refreshConnectionState();

        var r = new ApiRequest(this.okHttpClient, getServiceUrlAndroid(), accessToken, MyApplication.getInstance().getApplicationContext(), this.headerStore, this.serviceClient, 0, false);
        return r.setResponseType(typeForGenericClass)
                .setRetryCount(0)
                .updateLocation(AccountManager.getInstance().getUserProperties().getKey(), APP_NAME, cnstPlaneHeight, bgHeightMinDp_private, this.persistId,
                        14370761);
    }

    public ApiRequest.Response requestRegistrationUpdate(boolean secureTextEntry, boolean fontScale, int gradSeed, int visibility, int animated, int adapterPosition, boolean addBio,
                                             boolean addRegionField, boolean bool_default, boolean addProfileStatusField, Class<?> type) {
        refreshConnectionState();
        var r = new ApiRequest(this.okHttpClient, getServiceUrlAndroid(), accessToken, MyApplication.getInstance().getApplicationContext(), this.headerStore, this.serviceClient, 0, false);
        return r.setResponseType(type).setRetryCount(0)
                .updateRegistration(AccountManager.getInstance().getUserProperties().getKey(),
                        APP_NAME,
                        secureTextEntry,
                        fontScale,
                        gradSeed,
                        visibility,
                        animated,
                        adapterPosition,
                        addBio,
                        addRegionField,
                        bool_default,
                        addProfileStatusField,
                        persistId,
                        14370761);
    }

    /**
     * Send the state of a payment process; the payment id is only passed on for aborted processes.
     */
    public ApiRequest.Response requestPaymentProcess(CatlopPaymentProcess process, String receipt, Class<?> type) {
        refreshConnectionState();
        int paymentID = process.getPaymentID();
        // A process that is not aborted always sends 0 as the payment id.
        int sentPaymentId = !process.isAborted() ? 0 : paymentID;
        var r = new ApiRequest(this.okHttpClient, getServiceUrlAndroid(), accessToken, MyApplication.getInstance().getApplicationContext(), this.headerStore, this.serviceClient, 0, false);
        return r.setResponseType(type).setRetryCount(0)
                .sendPaymentProcess(this.APP_NAME, AccountManager.getInstance().getUserProperties().getKey(),
                        process.getProduct().getProvider(),
                        sentPaymentId,
                        receipt,
                        process.isAborted(),
                        this.persistId,
                        14370761);
    }

    //</editor-fold>

    //<editor-fold desc="old">


    public ApiRequest.Response requestProfileSearch( String displayName, Class<?> secondPageBio) {

        refreshConnectionState();
        var r = new ApiRequest(this.okHttpClient, getServiceUrlAndroid(), accessToken, MyApplication.getInstance().getApplicationContext(),
                this.headerStore, this.serviceClient, 0, false);
        // As with requestProfileByName, no user key or app name is sent.
        return r.setResponseType(secondPageBio).setRetryCount(0).searchProfile(
                displayName,
                persistId, 14370761);
    }

    public ApiRequest.Response requestProfileStatus(String orientation, Class<?> secondPageBio) {

        refreshConnectionState();
        var r = new ApiRequest(this.okHttpClient, getServiceUrlAndroid(), accessToken, MyApplication.getInstance().getApplicationContext(), this.headerStore, this.serviceClient, 0, false);

        return r.setResponseType(secondPageBio)
                .setRetryCount(0).getProfileStatus(AccountManager.getInstance().getUserProperties().getKey(),
                        this.APP_NAME, orientation, this.persistId,
                        14370761);

    }

    public ApiRequest.Response requestImageDownload(Class<?> type)
    {
        refreshConnectionState();

        var r = new ApiRequest(this.okHttpClient, getServiceUrlAndroid(), accessToken, MyApplication.getInstance().getApplicationContext(), this.headerStore, this.serviceClient, 0, false);

        return r.setResponseType(type)
                .setRetryCount(0)
                .getImageDownload(AccountManager.getInstance().getUserProperties().getKey(), this.APP_NAME, this.persistId, 14370761);

    }

    public ApiRequest.Response fetchGuestConfig(int rowStart, int rowCount, Class<?> type)
    {

        refreshConnectionState();

        var r = new ApiRequest(this.okHttpClient, getServiceUrlAndroid(), accessToken, MyApplication.getInstance().getApplicationContext(), this.headerStore, this.serviceClient, 0, false);

        return r.setResponseType(type).setRetryCount(0).getPagedList(AccountManager.getInstance().getUserProperties().getKey(), this.APP_NAME, rowStart, rowCount, this.persistId,
                14370761);
    }


    //</editor-fold>

}
