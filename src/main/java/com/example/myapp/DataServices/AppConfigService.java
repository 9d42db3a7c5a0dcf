/*
 * Holds the app's configuration in memory and sends the dating server's requests. Config values
 * come from three places: the catlop data shared preferences, JSON parsed from the result of
 * StringCipher.decrypt, and the server's app config response. loadSettings reads the first two,
 * fetchAppConfig the third, and saveToPreferences writes the merged state back under the same
 * keys. Most request methods refresh the connectivity flags, then build a new ApiClient with a
 * shared OkHttpClient, the shared DatingRequestBuilder and the SessionCipher made from the service
 * key, and pass the app name, the persistent id and the constant 14370761. Opening a session,
 * sending publisher attribution, polling the project endpoint and checking paying users each run
 * on a single-thread executor created for that one call.
 */
package com.example.myapp.DataServices;

import app.text.StringUtils;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.adjust.sdk.AdjustAttribution;
import com.example.myapp.Analytics.AnalyticsService;
import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.DataModel.CatlopPaymentProcess;
import com.example.myapp.DataServices.DataModel.CatlopProductList;
import com.example.myapp.MainActivity;
import com.example.myapp.MyApplication;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.Logger;
import app.registration3.AnimationTiming;

import java.net.InetAddress;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.dorredex.lib.ApiClient;
import net.dorredex.lib.DatingRequestBuilder;
import net.dorredex.lib.SessionCipher;

import crypto.prefs.SessionManager;

import okhttp3.OkHttpClient;

import app.util.AppUtils;
import com.example.myapp.DataServices.DataTransferObjects.RegistrationRequestDto;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import net.dorredex.lib.DeviceInfo;
import android.content.Context;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import app.registration3.BasicRegistrationInformation;
import app.util.StringCipher;
import android.content.Intent;
import android.text.TextUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.example.myapp.DataServices.DataAdapter.Responses.BalanceReportResponse;
import com.example.myapp.DataServices.DataTransferObjects.ValidateRegistrationRequestDto;
import referrer.ReferrerInfo;
import java.util.Calendar;
import java.util.Date;
import com.example.myapp.DataServices.DataModel.userProfile.UserProfileProperties;
import com.example.myapp.DataServices.DataTransferObjects.UserProfileUpdateRequestDto;
import com.example.myapp.NavigationManager;
import java.util.ArrayList;
import com.example.myapp.AnonymousRegistrationManager;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.PreferenceIdentifier;
import java.net.HttpURLConnection;
import java.util.concurrent.ScheduledExecutorService;

/**
 * One instance per process, reached through getInstance. Fields are read and written on callers'
 * threads and also on the executors started by openSession, fetchAppConfig, scheduleRefresh,
 * sendInstallEvent, requestServerState and schedulePayingUsersReport. Only getInstance takes a
 * lock.
 */
public class AppConfigService {

    /**
     * Declared volatile so that the double-checked creation in getInstance hands other threads a
     * fully constructed object.
     */
    private static volatile AppConfigService instance;
    /**
     * Fetched from the application context when the singleton is built, so MyApplication must
     * already exist the first time getInstance runs. refreshConnectionState and scheduleRefresh
     * query it.
     */
    private final ConnectivityManager connectivityManager = (ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
    /**
     * Wall-clock milliseconds. loadSettings restores it from last_refresh. getSyncedTimeMillis
     * then uses it as the time of the last server-time request, so that request goes out at most
     * once per 60 seconds while drift lasts.
     */
    private long lastRefresh;
    /**
     * The four payment flags come from the config's payment section. loadSettings keeps the
     * current value when a key is missing, but fetchAppConfig resets each of them to false when
     * the server response lacks the key.
     */
    private boolean sgClientConsume;
    boolean currencyBlankOnCheckout;
    private boolean sgClientSendFirebaseEvent;
    private boolean sgClientSendAdjustEvent;


    /**
     * Read only by refreshSessionIfNeeded. It decides whether missing attribution triggers a
     * reachability probe and whether the report notes that the device has no internet.
     */
    private boolean networkAvailable;

    /**
     * Built by ApiClient.createHttpClient with the argument 10000. openSession, fetchAppConfig,
     * scheduleRefresh and the request methods from deleteBookmark onward share it.
     */
    private final OkHttpClient okHttpClient = ApiClient.createHttpClient(10000);
    private long retryDelay;
    /**
     * The server time and the elapsedRealtime reading it was matched to, as given to
     * setServerAndClientTimes. While either is 0, getSyncedTimeMillis cannot derive a server time.
     */
    private long storedServerTime;
    private long storedServerTimeMatch;
    private long clientTimeMatch;
    /**
     * Wall clock minus boot clock as stored by the previous full calculation in
     * getSyncedTimeMillis. Comparing it with the current value shows whether the wall clock was
     * moved.
     */
    private long previousClientTimeRelation;
    /**
     * The wall time at which cachedTimeOffset was last computed. The cache is valid for 60 000 ms
     * after this moment.
     */
    private long lastOffsetCalcTime;
    /**
     * Long.MAX_VALUE marks that no offset is cached. getSyncedTimeMillis sets this value again
     * whenever the drift check fails.
     */
    private long cachedTimeOffset = Long.MAX_VALUE;

    /**
     * A second client built with the same argument. matchHotOrNot, deactivateProfile,
     * createProfileLogin, deleteBlockProfile, buildRequestWithIntAndString and buildPaymentRequest
     * use it. getInstance also tests it.
     */
    private final OkHttpClient httpClientDefault = ApiClient.createHttpClient( 10_000);

    /**
     * The shared mapper ignores unknown JSON properties, so extra server fields do not make
     * config, CatlopProductList or response parsing fail. getMapper exposes the same instance.
     */
    private final ObjectMapper jsonMapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * The parsed product list. loadSettings builds it from catlopProductsJson only while it is
     * null. Each fetchAppConfig with a non-empty product section replaces it after a successful
     * parse.
     */
    private CatlopProductList productList;
    /**
     * Wall time of the most recent openSession call, set before its task is scheduled.
     * refreshSessionIfNeeded computes its delay from this value.
     */
    private long lastOpenTime;
    private boolean debugLoggingEnabled;

    /**
     * Turned on by the first install referrer callback that onInstallReferrerReceived accepts.
     * refreshSessionIfNeeded schedules a publisher session only while it is true.
     */
    boolean publisherSwitchEnabled;
    /**
     * appName and helpbotSlug start with built-in defaults. fetchAppConfig and scheduleRefresh may
     * replace appName with server values. Stored preferences or the config supply helpbotSlug.
     * buildServerStatusUrl falls back to the same default name when appName is empty.
     */
    private String date, appName = "leaffair", status, version, projectName, helpbotSlug = "leaffair-help-bot", projectSize, adjustWhitelist, emergencyServiceUrl;
    /**
     * adjustInappReporting starts with a default that the setting section can override.
     * openSession builds its ApiClient with a null token, and the other ApiClients here receive
     * accessToken.
     */
    private String adjustInappReporting = "payment_with_revenue", catlopProductsJson, serviceKey, accessToken, serviceUrl, androidServiceUrl;
    private String productAvailabilities;
    private String bonusWelcomeCouponCode;
    private String checkoutOnboardingCouponCode;
    /**
     * Result of AppUtils.getEnvironmentInfo, cached in the FraudDetector preference. An empty
     * string records that nothing was found, so later sessions do not ask again until the stored
     * VERSION_CODE falls behind the constant.
     */
    private String  fraudDetectorId;
    /**
     * scheduleRefresh uses appVersionCode as its retry counter for failed project requests. Any
     * answered response (status below 500) resets it to 0.
     */
    private int buildNumber, appVersionCode;
    /**
     * connected is written only by refreshConnectionState. analyticsEnabled decides whether
     * refreshIfNotInitialized opens a session. showFyberButton starts true and takes the stored or
     * configured value when one exists.
     */
    private boolean connected, useGpSubscriptions, analyticsEnabled, showFyberButton = true;
    boolean useNuveiSubscriptions;
    private boolean enableImageMessages = true;
    public boolean useFacebookLogin = false;
    /**
     * fastConnection is recomputed by refreshConnectionState and forced to false while offline.
     * Each hide flag is read from the setting section and persisted under its own hide_*_login
     * key.
     */
    private boolean fastConnection = false, hideFacebookLogin = false,hideInstagramLogin = false,hideGoogleLogin = false,hideAppleLogin = false, usePaymentMethodSelector;
    private boolean hideSmallestProductUntilFirstSale;
    private String facebookAppId;
    private String facebookClientToken;
    private String instagramAppId;
    private String instagramRedirectUri;
    private String appleClientId;
    private String appleRedirectUri;
    private boolean legalConsentOptin = false;


    /**
     * Server-assigned ids sent with most requests. openSession replaces both after a 200,
     * fetchAppConfig updates pageId, and loadSettings restores both from persistID and pageID.
     * showPageForIdentifier treats a persistId of 0 as having no id.
     */
    private long persistId, pageId;
    private long checkoutScrollBehavior = 0L;
    /**
     * Defaults until a config or stored value replaces them: 480 minutes is 8 hours and 10080
     * minutes is 7 days.
     */
    private long regCooldownMinutes = 480L;
    private long dobChangeCooldownMinutes = 10080L;
    private long bonusCreditGameIntroductionMinutes = 10L;
    /**
     * Both update-info values stay at -1 until the setting section or stored preferences supply a
     * number. getUpdateInfoGracefullUntil and getUpdateInfoForceFrom return them unchanged.
     */
    private long updateInfoGracefulUntil = -1L;
    private long updateInfoForceFrom = -1L;
    private long pushPermissionSheetTimingType;

    /**
     * Built from serviceKey the first time loadSettings sees a key. fetchAppConfig rebuilds it
     * when the server sends a different key. It is handed to every ApiClient built here.
     */
    private SessionCipher sessionCipher;

    /**
     * Shared request builder. Batch methods such as sendPrivacyConsents, getInitialAppDataAsChain
     * and autoLoginAndGetOwnProfileAsChain call it directly to produce named sub-requests before
     * executeBatch.
     */
    private final DatingRequestBuilder requestBuilder = new DatingRequestBuilder();
    private boolean gpClientSendFirebaseEventOnConsume;
    private String configDate;
    private String region;
    private String language;
    private long lastConfigTime;
    private OkHttpClient secondaryHttpClient;
    /**
     * Restored from install_event_triggered and set only after sendInstallEvent gets a 204. While
     * it is false and persistId is positive, every finished openSession task sends the install
     * event again.
     */
    private boolean installEventTriggered;
    private String imageServerUrl;
    private String chatServerUrl;
    private boolean matchEnabled;
    private String paymentUrl;
    /**
     * Set before the open-session request is sent and kept on any answered response. After a
     * server error it returns to false only if it was false before that attempt, so an earlier
     * successful open is not undone.
     */
    private boolean sessionOpened;
    private boolean adsEnabled;
    private String termsUrl;
    private String privacyUrl;
    private String helpUrl;
    private boolean configLoaded = false;
    private boolean configLoading = false;
    private String userAgent;
    /**
     * Created on first use by getServerTime, with the argument 4500. No other method here uses it.
     */
    private OkHttpClient httpClient;
    private long requestTime;
    private long cacheExpiry;
    /**
     * One-shot guards: only the first deep link and the first non-organic attribution of the
     * process trigger refreshSessionIfNeeded.
     */
    boolean deepLinkHandled;
    boolean attributionHandled;
    private long lastConfigUpdateTime;
    private long lastRequestTime;
    private long lastResponseTime;
    private long lastSyncTime;
    private long lastRefreshTime;
    private int requestCount;
    private int errorCount;
    private OkHttpClient uploadHttpClient;
    /**
     * Set by the first requestServerState call. isServerStateRequested reports it, and later calls
     * do nothing.
     */
    private boolean serverStateRequested;
    private String refreshToken;
    private long minRefreshDelayMinutes = 0L;
    private long refreshIntervalMinutes = 480L;
    private long maxRefreshIntervalMinutes = 10080L;
    private long serverTimeMillis = -1L;
    private long clientTimeMillis = -1L;
    public boolean refreshInProgress = false;
    private boolean forceRefresh = false;
    private String formattedVersion;


    /**
     * getLoaded returns anr and getOffline returns offline. Nothing here assigns either field
     * after initialization.
     */
    private boolean anr = false;
    private boolean offline = false;

    /**
     * Base URL for almost all requests. It stays null until loadSettings or fetchAppConfig fills
     * androidServiceUrl, which is why openSession and getProfile check it before building a
     * client.
     */
    private String getServiceUrlAndroid()
    {
        return androidServiceUrl;
    }

    /**
     * The Socket.IO address of the realtime events (config server.service_url_chat), or null
     * before any config named one.
     */
    public String getChatServerUrl()
    {
        return chatServerUrl;
    }

    /** The config's hide_google_login: the start screen offers no Google login. */
    public boolean isGoogleLoginDisabled() {
        return hideGoogleLogin;
    }

    public boolean isFacebookLoginDisabled() {
        return hideFacebookLogin;
    }

    public boolean isAppleLoginDisabled() {
        return hideAppleLogin;
    }

    /**
     * The outer test also enters the lock when httpClientDefault is null, but the inner test
     * replaces only a missing instance, so an existing object is returned as it is.
     */
    public static AppConfigService getInstance() {
        if (instance == null || instance.httpClientDefault == null) {
            synchronized (AppConfigService.class) {
                if (instance == null) {
                    instance = new AppConfigService();
                }
            }
        }
        return instance;
    }

    /**
     * Decides whether to schedule an openSession that carries publisher attribution. reloadConfig
     * passes true, which also accepts organic trackers and, when attribution or referrer data is
     * still missing, reports which part is absent. The attribution, referrer and deep-link
     * callbacks pass false. Nothing happens once a hash is stored for the current persistId.
     */
    private void refreshSessionIfNeeded(boolean usePersistIdParam) {
        AdjustAttribution attribution = AnalyticsService.getInstance().getAttribution();
        // Attribution counts only with a non-empty tracker name, and the install referrer only
        // with a non-empty value. Both checks read AnalyticsService afresh.
        boolean isAdjustAttributionValid =
                (attribution != null) && StringUtils.isNotEmpty(AnalyticsService.getInstance().getAttribution().trackerName);
        boolean isInstallReferrerValid =
                (AnalyticsService.getInstance().getPublisherRef() != null) &&
                        StringUtils.isNotEmpty(AnalyticsService.getInstance().getPublisherRef().getValue());
        // Example: a trackerName of "Organic" from an attribution callback (false) fails here. The
        // same name from reloadConfig (true) passes, provided the switch is on and both sources
        // are present. The comparison lowercases with Locale.US.
        if (publisherSwitchEnabled && isAdjustAttributionValid && isInstallReferrerValid && (usePersistIdParam || !"organic".equals(AnalyticsService.getInstance().getAttribution().trackerName.toLowerCase(Locale.US))))
        {
            // One key per persistId. openSession writes the payload hash under it after a 200, so
            // a nonzero value means this id has already delivered publisher data.
            String flagKey = "publisher_referer_publisher_request_" + persistId;
            long lastPublisherRequest = SharedPreferencesManager.miscPrefs().getLong(flagKey, 0);
            // getLong returns 0 for a missing key, so the open is scheduled only while nothing is
            // stored.
            if (lastPublisherRequest == 0) {
                // Open the session once the rest of the start-up delay has passed
                long timeoutMs = 2000;

                {
                    // Under low memory the wait grows from 2000 to 3000 ms.
                    if (MyApplication.getInstance().hasLowMemory()) {
                        timeoutMs = 3000;
                    }
                }
                long openSessionTime = System.currentTimeMillis();
                // Waits until timeoutMs has passed since the last openSession. With 2000 ms and an
                // open 500 ms ago the delay is 1500. An open 2500 ms ago gives 0, and with no
                // earlier open the delay is the full 2000.
                long openSessionTimeout = lastOpenTime <= 0 ? timeoutMs : openSessionTime - lastOpenTime > timeoutMs ? 0 : timeoutMs - (openSessionTime - lastOpenTime);
                // Runs on the main looper after the delay. The key is read again when the task
                // fires, because an open in between may already have stored the hash.
                // retryOnFailure is true, so a server error with publisher data gets one retry.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    if (SharedPreferencesManager.miscPrefs().getLong(flagKey, 0) == 0)
                        openSession(true, usePersistIdParam);
                }, openSessionTimeout);
            }
        }
        else if (usePersistIdParam && (!isAdjustAttributionValid || !isInstallReferrerValid)) // Attribution data still incomplete after the timeout
        {
            // Reached only from reloadConfig while a source is missing. The same per-persistId key
            // keeps the report from repeating once publisher data was delivered.
            String flagKey = "publisher_referer_publisher_request_" + persistId;
            long lastPublisherRequest = SharedPreferencesManager.miscPrefs().getLong(flagKey, 0);
            if (lastPublisherRequest == 0) {
                // Report which attribution source is missing
                Logger.log("CATLOP", "PublisherSwitchDebug refreshSessionIfNeeded. publisher_ data not available after timeout!");
                final String baseCrashMessage;
                {
                    String crashMessage;
                    // Both sources missing gives the combined message. Otherwise the message names
                    // whichever source failed.
                    if (!isAdjustAttributionValid && !isInstallReferrerValid) {
                        crashMessage = "Adjust Attribution and Install Referrer not available after timeout.";
                    } else if (!isAdjustAttributionValid) {
                        crashMessage = "Adjust Attribution not available after timeout.";
                    } else {
                        crashMessage = "Install Referrer not available after timeout.";
                    }
                    baseCrashMessage = crashMessage;
                }
                // Missing attribution on a device marked online leads to a reachability probe that
                // adds detail. Every other case, including a missing referrer alone or no network,
                // reports immediately.
                if (!isAdjustAttributionValid && networkAvailable)
                {
                    final long timeoutMs = 10_000;
                    // The probe gets its own thread with delay 0, so neither the main looper nor
                    // the caller waits on InetAddress.isReachable.
                    Executors.newSingleThreadScheduledExecutor().schedule(() -> {
                        String localCrashMessage = baseCrashMessage;
                    
                        boolean isAdjustComReachable;
                        try {
                            final int timeout = (int)timeoutMs;
                            // isReachable waits at most the 10 000 ms given. A false result or any
                            // Throwable, such as a failed name lookup, counts as unreachable.
                            isAdjustComReachable = InetAddress.getByName("adjust.com").isReachable(timeout);
                        } catch (Throwable t) {
                            if (t.getLocalizedMessage() != null)
                                localCrashMessage += " " + t.getClass().getName() + ": " + t.getLocalizedMessage().split("\n")[0];
                            isAdjustComReachable = false;
                        }
                    
                        // Example: a failed probe appends ". adjust.com is not reachable." to the
                        // base message.
                        localCrashMessage += ". adjust.com is " + (isAdjustComReachable ? "" : "not") + " reachable.";
                        if (!isAdjustComReachable) {
                            // Only after a failed probe is the advertising id mentioned: its value
                            // when present and not the zero id according to isZeroId, otherwise a
                            // note that it is also missing.
                            if (AnimationTiming.gpsAdid == null || AnalyticsService.getInstance().isZeroId(AnimationTiming.gpsAdid))
                                localCrashMessage += " gps_adid is also not available.";
                            else
                                localCrashMessage += " gps_adid: " + AnimationTiming.gpsAdid;
                        }

                        // A Throwable is created but never thrown. It only carries the message,
                        // and a stack trace, to CrashReporter.logException.
                        Throwable localCrashException = new Throwable(localCrashMessage);
                        CrashReporter.logException(localCrashException, localCrashException.getMessage());
                    }, 0, TimeUnit.MILLISECONDS); // the reachability check blocks, so it runs on its own thread
                }
                else
                {
                    // Report only while the main activity is active and loaded
                    if (MainActivity.getInstance().isActive() && MainActivity.getInstance().isLoaded()) {
                        // The report is sent only while MainActivity is active and loaded. The
                        // no-internet note is added when networkAvailable is false.
                        final String localCrashMessage = baseCrashMessage + (networkAvailable ? "" : " Device has no internet connection.");
                        final Throwable localCrashException = new Throwable(localCrashMessage);
                        CrashReporter.logException(localCrashException, localCrashException.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Writes the full in-memory config to the catlop data preferences with apply, which returns
     * before the disk write finishes. loadSettings reads these keys back. last_refresh is stamped
     * with the current wall time on every save. install_event_triggered and catlop_products are
     * written by sendInstallEvent and saveCatlopProducts instead.
     */
    private void saveToPreferences() {
        SharedPreferences prefs = SharedPreferencesManager.catlopDataPrefs();
        // If the preferences are unavailable, nothing is saved and nothing is reported.
        if(prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("last_refresh", System.currentTimeMillis())
                    .putString("project", appName)
                    .putString("status", status)
                    .putString("name", projectName)
                    .putString("date", date)
                    .putString("version", version)
                    .putInt("build", buildNumber)
                    .putLong("persistID", persistId)
                    .putLong("pageID", pageId)
                    .putString("size", projectSize)
                    .putBoolean("hide_facebook_login",hideFacebookLogin)
                    .putBoolean("hide_instagram_login",hideInstagramLogin)
                    .putBoolean("hide_google_login",hideGoogleLogin)
                    .putBoolean("hide_apple_login",hideAppleLogin)
                    .putString("adjust_inapp_reporting", adjustInappReporting)
                    .putString("adjust_whitelist", adjustWhitelist)
                    .putString("service_url_android", androidServiceUrl)
                    .putString("service_url", serviceUrl)
                    .putString("service_url_emergency", emergencyServiceUrl)
                    .putString("service_key", serviceKey)
                    .putString("service_url_chat", chatServerUrl)
                    .putString("helpbot_slug", helpbotSlug)
                    .putString("product_availabilities", productAvailabilities)
                    .putString("bonus_welcome_coupon_code", bonusWelcomeCouponCode)
                    .putString("checkout_onboarding_coupon_code", checkoutOnboardingCouponCode)
                    .putString("facebook_appID", facebookAppId)
                    .putString("facebook_client_token", facebookClientToken)
                    .putString("instagram_appID", instagramAppId)
                    .putString("instagram_redirect_uri", instagramRedirectUri)
                    .putString("apple_client_id", appleClientId)
                    .putString("apple_redirect_uri", appleRedirectUri)
                    .putBoolean("legal_consent_optin",legalConsentOptin)
                    .putBoolean("show_fyber_button",showFyberButton)
                    .putBoolean("enable_image_messages", enableImageMessages)
                    .putBoolean("hide_smallest_product_until_first_sale", hideSmallestProductUntilFirstSale)
                    .putBoolean("use_payment_method_selector",usePaymentMethodSelector)
                    .putBoolean("gp_client_send_firebase_event_on_consume", gpClientSendFirebaseEventOnConsume)
                    .putBoolean("sg_client_consume", sgClientConsume)
                    .putBoolean("sg_client_send_firebase_event", sgClientSendFirebaseEvent)
                    .putBoolean("sg_client_send_adjust_event", sgClientSendAdjustEvent)
                    .putLong("checkout_scroll_behavior",checkoutScrollBehavior)
                    .putLong("minutes_reg_cooldown",regCooldownMinutes)
                    .putLong("minutes_dob_change_cooldown",dobChangeCooldownMinutes)
                    .putLong("minutes_bonus_credit_game_introduction",bonusCreditGameIntroductionMinutes)
                    .putLong("update_info_gracefull_untill",updateInfoGracefulUntil)
                    .putLong("update_info_force_from",updateInfoForceFrom)
                    .putLong("push_notification_permission_sheet_timing_type", pushPermissionSheetTimingType)
                    .apply();
        }

    }

    /**
     * Keeps the raw product JSON under catlop_products. loadSettings restores it only when the
     * stored text is non-empty.
     */
    private void saveCatlopProducts(String products) {
        SharedPreferences prefs = SharedPreferencesManager.catlopDataPrefs();
        if(prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("catlop_products", products).apply();
        }
    }

    /**
     * Whether the app consumes (acknowledges) a store purchase itself; the sg_client_consume flag
     * of the config.
     */
    public boolean acknowledgesPurchasesLocally() {
        return sgClientConsume;
    }

    public long getUpdateInfoForceFrom() {
        return updateInfoForceFrom;
    }

    public long getUpdateInfoGracefullUntil() {
        return updateInfoGracefulUntil;
    }

    /**
     * isPost chooses the hot call; false sends the not call. Both use a client built for
     * responseType with no retries, and both send the session token, app name, slug, persistId and
     * the constant.
     */
    public ApiClient.Response matchHotOrNot(boolean isPost, String profileSlug, Class<?> responseType) {
        refreshConnectionState();
        ApiClient client = new ApiClient(httpClientDefault, getServiceUrlAndroid(), accessToken,
                MyApplication.getInstance().getApplicationContext(), requestBuilder, sessionCipher, 0L, false)
                .withResponseType(responseType).withRetries(0);
        if (isPost) {
            return client.matchHot(SessionManager.getInstance().getCurrentSession().getToken(), appName, profileSlug, persistId, 14370761);
        } else {
            return client.matchNot(SessionManager.getInstance().getCurrentSession().getToken(), appName, profileSlug, persistId, 14370761);
        }
    }


    /**
     * SessionManager must hold a current session, because its token is read directly. The same
     * holds for every method here that calls getCurrentSession().getToken().
     */
    public ApiClient.Response deactivateProfile(Class<?> responseType) {
        refreshConnectionState();
        return new ApiClient(httpClientDefault, getServiceUrlAndroid(), accessToken,
                MyApplication.getInstance().getApplicationContext(), requestBuilder, sessionCipher, 0L, false)
                .withResponseType(responseType).withRetries(0).deactivateProfile(
                SessionManager.getInstance().getCurrentSession().getToken(),
                appName, persistId, 14370761);
    }

    /**
     * The login type, identifier and auth secret go out together with the current session token,
     * so a session must already be open.
     */
    public ApiClient.Response createProfileLogin(String type, String identifier, String auth, Class<?> responseType) {
        refreshConnectionState();
        ApiClient client = new ApiClient(httpClientDefault, getServiceUrlAndroid(), accessToken,
                MyApplication.getInstance().getApplicationContext(), requestBuilder, sessionCipher, 0L, false)
                .withResponseType(responseType).withRetries(0);
        return client.createProfileLogin(appName, type, identifier, auth,
                SessionManager.getInstance().getCurrentSession().getToken(), persistId, 14370761);
    }

    public ApiClient.Response deleteBlockProfile(String profileSlug, Class<?> responseType) {
        refreshConnectionState();
        ApiClient client = new ApiClient(httpClientDefault, getServiceUrlAndroid(), accessToken,
                MyApplication.getInstance().getApplicationContext(), requestBuilder, sessionCipher, 0L, false)
                .withResponseType(responseType).withRetries(0);
        return client.deleteBlockProfile(SessionManager.getInstance().getCurrentSession().getToken(), appName, profileSlug, persistId, 14370761);
    }

    /**
     * Passes intParam and stringParam unchanged to ApiClient.sendWithId, together with the session
     * token.
     */
    public ApiClient.Response buildRequestWithIntAndString(int intParam, String stringParam, Class<?> responseType) {
        refreshConnectionState();
        ApiClient client = new ApiClient(httpClientDefault, getServiceUrlAndroid(), accessToken,
                MyApplication.getInstance().getApplicationContext(), requestBuilder, sessionCipher, 0L, false)
                .withResponseType(responseType).withRetries(0);
        return client.sendWithId(SessionManager.getInstance().getCurrentSession().getToken(), appName, intParam, stringParam, persistId, 14370761);
    }

    /**
     * The product id, the payment id and the platform string android go out with the flags true
     * and false and a null argument. requestPaymentProcess sends 0 unless the process was aborted,
     * but this method always sends the real payment id.
     */
    public ApiClient.Response buildPaymentRequest(CatlopPaymentProcess paymentProcess, Class<?> responseType) {
        refreshConnectionState();
        ApiClient client = new ApiClient(httpClientDefault, getServiceUrlAndroid(), accessToken,
                MyApplication.getInstance().getApplicationContext(), requestBuilder, sessionCipher, 0L, false)
                .withResponseType(responseType).withRetries(0);

        return client.sendPaymentProcess(appName, paymentProcess.getProduct().getProductId(),
                SessionManager.getInstance().getCurrentSession().getToken(), "android", paymentProcess.getPaymentID(),
                true, false, null, persistId, 14370761);
    }

    /**
     * Opens a session without retry and without accepting organic attribution, but only while
     * analyticsEnabled is false. fetchAppConfig calls this on most of its response paths when
     * checkIfConfigLoaded is set.
     */
    public void refreshIfNotInitialized() {
        if (!analyticsEnabled)
            openSession(false, false);
    }

    /**
     * Estimates server time as storedServerTime plus the boot-clock time elapsed since the match.
     * The boot clock is not moved when the user sets the wall clock. wallClockFallback chooses the
     * answer when no estimate can be made: the wall clock if true, 0 if false.
     */
    public long getSyncedTimeMillis(boolean wallClockFallback) {
        // storedServerTime being 0 makes the method reload all three values from
        // SharedPreferencesManager. setServerAndClientTimes fills them in memory directly.
        if(storedServerTime == 0){
            storedServerTime = SharedPreferencesManager.getInstance().getServerTime();
            storedServerTimeMatch = SharedPreferencesManager.getInstance().getServerTimeMatch();
            clientTimeMatch = SharedPreferencesManager.getInstance().getClientTimeMatch();
        }
        // Without a stored server match nothing can be derived. On API 33+ the network time clock
        // is tried, and it throws when no network time is known. After that, wallClockFallback decides between the
        // wall clock and 0.
        if(storedServerTime == 0 || storedServerTimeMatch == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                try {
                    return SystemClock.currentNetworkTimeClock().millis();
                } catch (Throwable ignored) {}
            }
            if(wallClockFallback) {
                return System.currentTimeMillis();
            }
            return 0;
        }
        // Reuse the cached offset for up to 60 seconds
        long clientTime = System.currentTimeMillis();
        // Within 60 000 ms of the last offset calculation, the cached offset is applied to the
        // wall clock and the preferences are not touched.
        if (clientTime < lastOffsetCalcTime + 60_000)
            if (cachedTimeOffset != Long.MAX_VALUE)
                return clientTime + cachedTimeOffset;
        final long nowRealtime = SystemClock.elapsedRealtime(); // CLOCK_BOOTTIME of modern Android
        // Example: server time 1 000 000 matched at elapsedRealtime 5 000. With elapsedRealtime
        // now at 8 000 the backend time is 1 003 000.
        final long backendTimeMillis = storedServerTime + (nowRealtime - storedServerTimeMatch);
        // Wall clock minus boot clock stays constant while neither clock is adjusted, so a change
        // in this value means the wall clock was set or jumped.
        final long clientTimeRelation = clientTime - nowRealtime;
        previousClientTimeRelation = SharedPreferencesManager.getInstance().getClientTimeRelation();
        // The current relation is stored on every full calculation, so the next call compares
        // against this one rather than an older value.
        SharedPreferencesManager.getInstance().setClientTimeRelation(clientTimeRelation);
        final long relationDrift = previousClientTimeRelation - clientTimeRelation;
        // Example: a previous relation of 100 000 and a current one of 40 000 give a drift of 60
        // 000. That exceeds 50 000, so the cache is cleared. A drift of 30 000 keeps the derived
        // time and refreshes the cache.
        if (relationDrift > 50_000 || relationDrift <= -50_000) {
            cachedTimeOffset = Long.MAX_VALUE;
            // While drift persists, the server time is requested again at most once per 60 seconds
            // of wall time.
            if (clientTime > lastRefresh + 60_000 /*bad timestamp recalculation interval*/) {
                lastRefresh = clientTime;
                // Asks DataService for a fresh server time. The lastRefresh stamp above limits
                // this to one request per minute of wall time.
                DataService.getInstance().requestServerTime(false, true);
            }
            // A previous relation of 0 skips this block, so the backend-derived time is returned
            // despite the drift and no offset is cached.
            if(previousClientTimeRelation != 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    try {
                        return SystemClock.currentNetworkTimeClock().millis();
                    } catch (Throwable ignored) {}
                }
                // With a known previous relation and large drift, the backend-derived time is not
                // returned. API 33+ tries network time first; otherwise wallClockFallback picks between the wall
                // clock and 0.
                return wallClockFallback ? clientTime : 0;
            }
        } else {
            // The offset and the time of its calculation are recorded only when the drift stays
            // inside the window.
            cachedTimeOffset = clientTime - backendTimeMillis;
            lastOffsetCalcTime = clientTime;
        }
        return backendTimeMillis;
    }

    /**
     * Opens the dating session on the server in the background and, when attribution is available,
     * sends the publisher data along with it.
     */
    public void openSession(boolean retryOnFailure, boolean includeOrganic) {
        // Stamped before scheduling, so refreshSessionIfNeeded measures its delay from this call
        // and not from the moment the task actually runs.
        lastOpenTime = System.currentTimeMillis();
        // A fresh single-thread executor for each call. shutdown at the end lets its thread finish
        // after this one task; the task already scheduled still runs.
        ScheduledExecutorService sessionExecutor = Executors.newSingleThreadScheduledExecutor();
        sessionExecutor.schedule(() -> {
            try {
                // Loads settings first so that the service key, the Android URL and the stored
                // persistId are in memory before the checks below.
                loadSettings();
                String androidId = MyApplication.getInstance().getAndroidDeviceId();
                String installationId = MyApplication.getInstance().getDeviceToken();
                // Without these values no request can be built. The loading indicator is cleared
                // so the screen does not keep waiting.
                if (serviceKey == null || getServiceUrlAndroid() == null || appName == null) {
                    CrashReporter.logMessage("CATLOP: mandatory config params not found");
                    MainActivity.getInstance().setLoading(false);
                    return;
                }
                Logger.log("CATLOP", "dating_open_session is refreshing..");
                String publisher = null;
                // The environment id is resolved once per process. Afterwards the field already
                // holds a value, possibly empty.
                if (fraudDetectorId == null) {
                    SharedPreferences preferences = SharedPreferencesManager.miscPrefs();
                    int versionCode = preferences.getInt("VERSION_CODE", 0);
                    // a stored fraud detector id is dropped after an app update
                    if (14370761 > versionCode) {
                        preferences.edit().putInt("VERSION_CODE", 14370761).putString("FraudDetector", null).apply();
                    } else {
                        fraudDetectorId = preferences.getString("FraudDetector", fraudDetectorId);
                    }
                    if (fraudDetectorId == null) {
                        // A null from getEnvironmentInfo is stored as an empty string, which sends
                        // the device id down the Build.PRODUCT branch.
                        if ((fraudDetectorId = AppUtils.getEnvironmentInfo(true)) == null) {
                            fraudDetectorId = "";
                        }
                        preferences.edit().putString("FraudDetector", fraudDetectorId).apply();
                    }
                }
                // Example: with an id present the device id is hardware/fingerprint/id. With an
                // empty id only Build.PRODUCT is sent.
                String deviceId = fraudDetectorId != null && !fraudDetectorId.isEmpty()
                        ? Build.HARDWARE + "/" + Build.FINGERPRINT + "/" + fraudDetectorId
                        : Build.PRODUCT;
                String deviceDetails = AppUtils.getNetworkCountryCode(false);
                String publisherKey = "publisher_referer_publisher_request_" + persistId;
                // The hash that an earlier successful open stored for this persistId. Any nonzero
                // value blocks a second publisher payload.
                long storedPublisherHash = SharedPreferencesManager.miscPrefs().getLong(publisherKey, 0L);
                String publisherRequest;
                JsonNode publisherRequestNode;
                long publisherHash;
                String referrer;
                // publisher data is sent only once per persist id
                if (AnalyticsService.getInstance().getAttribution() != null
                        && StringUtils.isNotEmpty(AnalyticsService.getInstance().getAttribution().network)
                        && AnalyticsService.getInstance().getPublisherRef() != null && storedPublisherHash == 0L
                        && (includeOrganic || !"organic".equals(AnalyticsService.getInstance().getAttribution().network.toLowerCase(Locale.US)))) {
                    ObjectMapper mapper = new ObjectMapper();
                    ObjectNode request = mapper.createObjectNode();
                    // Every attribution field is logged before it is copied, so the log shows
                    // exactly what the payload will contain.
                    Logger.log("CATLOP",
                            "PublisherSwitchDebug callOpenSession adid (adjust device identifier): " + AnalyticsService.getInstance().getAdid());
                    Logger.log("CATLOP", "PublisherSwitchDebug callOpenSession trackerToken: " + AnalyticsService.getInstance().getAttribution().trackerToken);
                    Logger.log("CATLOP", "PublisherSwitchDebug callOpenSession trackerName: " + AnalyticsService.getInstance().getAttribution().trackerName);
                    Logger.log("CATLOP", "PublisherSwitchDebug callOpenSession adgroup: " + AnalyticsService.getInstance().getAttribution().adgroup);
                    Logger.log("CATLOP", "PublisherSwitchDebug callOpenSession network: " + AnalyticsService.getInstance().getAttribution().network);
                    Logger.log("CATLOP", "PublisherSwitchDebug callOpenSession campaign: " + AnalyticsService.getInstance().getAttribution().campaign);
                    Logger.log("CATLOP", "PublisherSwitchDebug callOpenSession creative: " + AnalyticsService.getInstance().getAttribution().creative);
                    Logger.log("CATLOP", "PublisherSwitchDebug callOpenSession clickLabel: " + AnalyticsService.getInstance().getAttribution().clickLabel);
                    Logger.log("CATLOP",
                            "PublisherSwitchDebug callOpenSession fbInstallReferrer: " + AnalyticsService.getInstance().getAttribution().fbInstallReferrer);
                    Logger.log("CATLOP", "PublisherSwitchDebug callOpenSession costType: " + AnalyticsService.getInstance().getAttribution().costType);
                    Logger.log("CATLOP", "PublisherSwitchDebug callOpenSession costAmount: " + AnalyticsService.getInstance().getAttribution().costAmount);
                    Logger.log("CATLOP", "PublisherSwitchDebug callOpenSession costCurrency: " + AnalyticsService.getInstance().getAttribution().costCurrency);
                    // app_token, android_id, gps_adid and adid are sent as empty strings when
                    // missing, so these keys are always present in the payload.
                    if (AnalyticsService.getInstance().getAppToken() != null) {
                        request.put("app_token", AnalyticsService.getInstance().getAppToken());
                    } else {
                        request.put("app_token", "");
                    }
                    if (androidId != null) {
                        request.put("android_id", androidId);
                    } else {
                        request.put("android_id", "");
                    }
                    // A zero advertising id, according to isZeroId, is sent as empty, the same as
                    // a missing one.
                    if (AnimationTiming.gpsAdid != null && !AnalyticsService.getInstance().isZeroId(AnimationTiming.gpsAdid)) {
                        request.put("gps_adid", AnimationTiming.gpsAdid);
                    } else {
                        request.put("gps_adid", "");
                    }
                    if (AnalyticsService.getInstance().getAdid() != null) {
                        request.put("adid", AnalyticsService.getInstance().getAdid());
                    } else {
                        request.put("adid", "");
                    }
                    request.put("tracker_token", AnalyticsService.getInstance().getAttribution().trackerToken);
                    request.put("adgroup", AnalyticsService.getInstance().getAttribution().adgroup);
                    request.put("network", AnalyticsService.getInstance().getAttribution().network);
                    request.put("campaign", AnalyticsService.getInstance().getAttribution().campaign);
                    request.put("creative", AnalyticsService.getInstance().getAttribution().creative);
                    request.put("click_label", AnalyticsService.getInstance().getAttribution().clickLabel);
                    request.put("cost_type", AnalyticsService.getInstance().getAttribution().costType);
                    // A NaN cost amount becomes 0.0. costAmount itself must be non-null, because
                    // doubleValue is called on it.
                    request.put("cost_amount",
                            Double.isNaN(AnalyticsService.getInstance().getAttribution().costAmount.doubleValue()) ? 0.0
                            : AnalyticsService.getInstance().getAttribution().costAmount.doubleValue());
                    request.put("cost_currency", AnalyticsService.getInstance().getAttribution().costCurrency);
                    request.put("fb_install_referrer", AnalyticsService.getInstance().getAttribution().fbInstallReferrer);
                    // The raw install referrer string is kept in a local. It is sent both inside
                    // the payload and as its own openSession argument, and it is part of the hash.
                    referrer = AnalyticsService.getInstance().getPublisherRef().getInstallReferrer();
                    request.put("referrer", referrer);
                    request.put("referrer_click_timestamp_seconds", AnalyticsService.getInstance().getPublisherRef().getReferrerClickTimestampSeconds());
                    request.put("referrer_click_timestamp_server_seconds", AnalyticsService.getInstance().getPublisherRef().getReferrerClickTimestampServerSeconds());
                    request.put("install_begin_timestamp_seconds", AnalyticsService.getInstance().getPublisherRef().getInstallBeginTimestampSeconds());
                    request.put("install_begin_timestamp_server_seconds", AnalyticsService.getInstance().getPublisherRef().getInstallBeginTimestampServerSeconds());
                    if (AnalyticsService.getInstance().getPublisherRef().getInstallVersion() != null) {
                        request.put("install_version", AnalyticsService.getInstance().getPublisherRef().getInstallVersion());
                    } else {
                        request.put("install_version", "");
                    }
                    // Country code and install channel are added only when non-empty, so an absent
                    // value leaves the key out instead of sending an empty string.
                    if (AnalyticsService.getInstance().getPublisherRef().getGrsCountryCode() != null
                            && !AnalyticsService.getInstance().getPublisherRef().getGrsCountryCode().isEmpty()) {
                        request.put("grs_country_code", AnalyticsService.getInstance().getPublisherRef().getGrsCountryCode());
                    }
                    if (AnalyticsService.getInstance().getPublisherRef().getInstallChannel() != null
                            && !AnalyticsService.getInstance().getPublisherRef().getInstallChannel().isEmpty()) {
                        request.put("install_channel", AnalyticsService.getInstance().getPublisherRef().getInstallChannel());
                    }
                    // The payload is serialized, parsed back into a tree for the request, and the
                    // referrer plus the serialized text are hashed with DeviceInfo.hashLong to
                    // mark what was sent.
                    publisherRequest = request.toString();
                    publisherRequestNode = mapper.readTree(publisherRequest);
                    publisherHash = DeviceInfo.hashLong(referrer + publisherRequest);
                    // The publisher label travels as its own openSession argument next to the
                    // payload.
                    publisher = "adjust";
                } else {
                    Logger.log("CATLOP",
                            "PublisherSwitchDebug callOpenSession. Adjust Attribution is still not available");
                    // Without attribution the publisher arguments are null and the hash is 0,
                    // which later disables both storing and the retry.
                    publisherRequest = null;
                    referrer = null;
                    publisherRequestNode = null;
                    publisherHash = 0L;
                }
                // The previous state goes to the request as its last argument and is restored
                // after a server error.
                boolean wasSessionOpened = sessionOpened;
                sessionOpened = true;
                refreshConnectionState();
                // Uses okHttpClient with a null access token. The request methods further down
                // pass accessToken instead.
                ApiClient client = new ApiClient(okHttpClient, getServiceUrlAndroid(), null, MyApplication.getInstance(), requestBuilder, sessionCipher, 0L, false);
                ApiClient.Response response = client.openSession(appName, pageId, installationId, null, persistId, deviceId,
                        deviceDetails, String.valueOf(14370761), publisher, referrer, publisherRequestNode, wasSessionOpened);
                int statusCode = response.statusCode;
                // Status codes from 0 to 499 count as answered. Negative codes and codes of 500 or
                // more go to the error branch. Only a 200 updates the ids; other answered codes
                // only keep the session marked open.
                if (statusCode >= 0 && statusCode < 500) {
                    if (statusCode == 200) {
                        sessionOpened = true;
                        JsonNode result = jsonMapper.readValue(response.rawBody, JsonNode.class);
                        Logger.log("CATLOP", "dating_open_session response: " + result.toString());
                        // findPath searches the whole response tree. A missing persistID keeps the
                        // current id.
                        long newPersistId = result.findPath("persistID").asLong(persistId);
                        boolean publisherSaved;
                        // When publisher data was sent, the hash is stored under the old key and,
                        // if the id changed, under the new one too, so neither id sends it again.
                        // The raw referrer and payload are kept alongside.
                        if (publisherHash != 0L) {
                            SharedPreferences.Editor editor = SharedPreferencesManager.miscPrefs().edit();
                            if (newPersistId != persistId) {
                                editor.putLong(publisherKey, publisherHash);
                            }
                            editor.putLong("publisher_referer_publisher_request_" + newPersistId, publisherHash);
                            if (referrer != null) {
                                editor.putString("publisher_referer", referrer);
                            }
                            if (publisherRequest != null) {
                                editor.putString("publisher_request", publisherRequest);
                            }
                            editor.apply();
                            publisherSaved = true;
                        } else {
                            publisherSaved = false;
                        }
                        // checkPendingTrackerToken runs when the persistId changed or when
                        // publisher data was stored. It is skipped when the id is unchanged and
                        // nothing was sent.
                        boolean syncPublisher = true;
                        if (newPersistId != persistId) {
                            CrashReporter.setPersistId(newPersistId);
                        } else {
                            syncPublisher = publisherSaved;
                        }
                        // The new ids are assigned before saveToPreferences, so the saved
                        // persistID and pageID are the server's values.
                        persistId = newPersistId;
                        pageId = result.findPath("pageID").asLong(pageId);
                        saveToPreferences();
                        if (syncPublisher) {
                            AnalyticsService.getInstance().checkPendingTrackerToken();
                        }
                    } else {
                        sessionOpened = true;
                    }
                } else {
                    if (!wasSessionOpened && sessionOpened) {
                        sessionOpened = false;
                    }
                    Logger.log("CATLOP", "dating_open_session responseCode is " + response.statusCode);
                    // Server errors go to CrashReporter together with the full response.
                    CrashReporter.reportRequestError(response);
                    // The retry applies only when publisher data was attached and the caller asked
                    // for it. It calls openSession again after a 21 ms pause, which schedules a
                    // new task and resets lastOpenTime. The retry itself asks for no further
                    // retry, so it happens at most once.
                    if (retryOnFailure && publisherHash != 0L) {
                        Thread.sleep(21L);
                        openSession(false, includeOrganic);
                    }
                }
                // Every finished attempt, even a failed one, sends the install event while a
                // positive persistId is known. The flag is set only after a 204, so a failed send
                // is repeated on a later open.
                if (!installEventTriggered && persistId > 0L) {
                    sendInstallEvent("install");
                }
                // The loading indicator is cleared on every exit of the task, including the early
                // return and the exception handler. This assumes MainActivity.getInstance() is
                // non-null.
                MainActivity.getInstance().setLoading(false);
            } catch (Exception e) {
                CrashReporter.report(e);
                MainActivity.getInstance().setLoading(false);
            }
        }, 0L, TimeUnit.MILLISECONDS);
        // Shutting down right after scheduling makes the executor refuse new tasks while still
        // letting this one run.
        sessionExecutor.shutdown();
    }

    public boolean isAdsEnabled() {
        return adsEnabled;
    }

    /**
     * From here on the request methods build their client with okHttpClient instead of
     * httpClientDefault.
     */
    public ApiClient.Response deleteBookmark(String profileSlug, Class responseType) {
        refreshConnectionState();
        return new ApiClient(okHttpClient, getServiceUrlAndroid(), accessToken, MyApplication.getInstance().getApplicationContext(), requestBuilder, sessionCipher, 0L, false)
                .withResponseType(responseType).withRetries(0)
                .deleteBookmark(SessionManager.getInstance().getCurrentSession().getToken(), appName, profileSlug, persistId, 14370761);
    }

    /**
     * uploadType and uploadCount are passed through unchanged. Only the server's answer shows how
     * the upload was prepared.
     */
    public ApiClient.Response prepareMediaUpload(String uploadType, int uploadCount, Class responseType) {
        refreshConnectionState();
        return new ApiClient(okHttpClient, getServiceUrlAndroid(), accessToken, MyApplication.getInstance().getApplicationContext(), requestBuilder, sessionCipher, 0L, false)
                .withResponseType(responseType).withRetries(0)
                .prepareMediaUpload(SessionManager.getInstance().getCurrentSession().getToken(), appName, uploadType, uploadCount, persistId, 14370761);
    }

    public boolean isImageMessageEnabled() {
        return enableImageMessages;
    }

    public ApiClient.Response deleteDeviceNotification(String registrationId, Class responseType) {
        refreshConnectionState();
        return new ApiClient(okHttpClient, getServiceUrlAndroid(), accessToken, MyApplication.getInstance().getApplicationContext(), requestBuilder, sessionCipher, 0L, false)
                .withResponseType(responseType).withRetries(0)
                .deleteDeviceNotification(SessionManager.getInstance().getCurrentSession().getToken(), appName, registrationId, persistId, 14370761);
    }

    /**
     * No session token is read here, so this works before a session exists. The same holds for
     * confirmRegister and register.
     */
    public ApiClient.Response login(String usernameOrEmail, String password, Class responseType) {
        refreshConnectionState();
        return new ApiClient(okHttpClient, getServiceUrlAndroid(), accessToken, MyApplication.getInstance().getApplicationContext(), requestBuilder, sessionCipher, 0L, false)
                .withResponseType(responseType).withRetries(0)
                .authenticateProxy(appName, usernameOrEmail, password, persistId, 14370761);
    }

    /**
     * Returns the value cached by the last refreshConnectionState. Call that first for a current
     * reading.
     */
    public boolean isConnected() {
        return connected;
    }

    public ApiClient.Response deleteImageAccess(String profileSlug, Class responseType) {
        refreshConnectionState();
        return new ApiClient(okHttpClient, getServiceUrlAndroid(), accessToken, MyApplication.getInstance().getApplicationContext(), requestBuilder, sessionCipher, 0L, false)
                .withResponseType(responseType).withRetries(0)
                .deleteImageAccess(SessionManager.getInstance().getCurrentSession().getToken(), appName, profileSlug, persistId, 14370761);
    }

    public ApiClient.Response confirmRegister(String confirmToken, Class responseType) {
        refreshConnectionState();
        return new ApiClient(okHttpClient, getServiceUrlAndroid(), accessToken, MyApplication.getInstance().getApplicationContext(), requestBuilder, sessionCipher, 0L, false)
                .withResponseType(responseType).withRetries(0)
                .confirmRegister(appName, confirmToken, persistId, 14370761);
    }

    /**
     * Both the last connectivity check and matchEnabled must be true. refreshConnectionState
     * returns this combined value.
     */
    public boolean isChatAndMatchEnabled() {
        return connected && matchEnabled;
    }

    public ApiClient.Response banditConfirm(int gameId, Class responseType) {
        refreshConnectionState();
        return new ApiClient(okHttpClient, getServiceUrlAndroid(), accessToken, MyApplication.getInstance().getApplicationContext(), requestBuilder, sessionCipher, 0L, false)
                .withResponseType(responseType).withRetries(0)
                .banditConfirm(SessionManager.getInstance().getCurrentSession().getToken(), appName, gameId, persistId, 14370761);
    }

    /**
     * facebookRegister calls ApiClient.register with a different argument list and order. This
     * version also sends the password and uses persistId.
     */
    public ApiClient.Response register(RegistrationRequestDto dto, Class responseType) {
        refreshConnectionState();
        int searchGender = dto.getSearchGender();
        return new ApiClient(okHttpClient, getServiceUrlAndroid(), accessToken, MyApplication.getInstance().getApplicationContext(), requestBuilder, sessionCipher, 0L, false)
                .withResponseType(responseType).withRetries(0)
                .register(appName, dto.getType(), dto.getIdentifier(), dto.getAuth(), dto.getUsername(), dto.getGender(),
                searchGender, dto.getEmail(), dto.getPassword(), dto.getDateOfBirthday(), dto.getZipCode(),
                dto.getHometown(), dto.getCountry(), dto.getGooglePlaceId(), dto.getRegLatLon(), dto.getLastLatLon(), persistId,
                14370761);
    }

    /**
     * Checks if the given value for adjust is whitelisted. If there is no whitelist, this will always return true.
     * @param adjustValue value to look up in the whitelist
     * @return True if there is no whitelist or the given value is in the whitelist
     */
    public boolean matchesFilter(String adjustValue) {
        // The whitelist is the JSON text of the android array, so this is a substring test on that
        // text. With no whitelist stored, every value passes.
        String whitelist = adjustWhitelist;
        return whitelist == null || whitelist.contains(adjustValue);
    }

    public ApiClient.Response deleteProfileLogin(String type, String identifier, Class responseType) {
        refreshConnectionState();
        return new ApiClient(okHttpClient, getServiceUrlAndroid(), accessToken, MyApplication.getInstance().getApplicationContext(), requestBuilder, sessionCipher, 0L, false)
                .withResponseType(responseType).withRetries(0)
                .deleteProfileLogin(appName, type, identifier, SessionManager.getInstance().getCurrentSession().getToken(), persistId, 14370761);
    }

    public ApiClient.Response registerProfileEmail(String email, String password, Class responseType) {
        refreshConnectionState();
        return new ApiClient(okHttpClient, getServiceUrlAndroid(), accessToken, MyApplication.getInstance().getApplicationContext(), requestBuilder, sessionCipher, 0L, false)
                .withResponseType(responseType).withRetries(0)
                .registerProfileEmail(SessionManager.getInstance().getCurrentSession().getToken(), appName, email, password, persistId, 14370761);
    }


    /**
     * Fills the config in stages, each skipped when not needed. Preferences are read while the
     * service key, Android URL or app name is missing. The decrypted built-in JSON is read while
     * any of those or the product JSON is still missing. Then one-time objects are built: user
     * agent, session cipher, remote config hand-off and product list. openSession, fetchAppConfig,
     * scheduleRefresh and requestServerState call it before any request.
     */
    public void loadSettings() {
        if (serviceKey == null || androidServiceUrl == null || appName == null) {
            SharedPreferences prefs = SharedPreferencesManager.catlopDataPrefs();
            if (prefs != null) {
                lastRefresh = prefs.getLong("last_refresh", lastRefresh);
                status = prefs.getString("status", status);
                projectName = prefs.getString("name", projectName);
                // date and version fall back to empty strings and buildNumber to the constant
                // 14370761 when the keys are absent.
                date = prefs.getString("date", "");
                version = prefs.getString("version", "");
                buildNumber = prefs.getInt("build", 14370761);
                helpbotSlug = prefs.getString("helpbot_slug", helpbotSlug);
                projectSize = prefs.getString("size", projectSize);
                // The stored persistID replaces the in-memory one and goes to CrashReporter at
                // once, so reports carry it before any request.
                long curPersistId = prefs.getLong("persistID", persistId);
                persistId = curPersistId;
                CrashReporter.setPersistId(curPersistId);
                pageId = prefs.getLong("pageID", pageId);
                hideFacebookLogin = prefs.getBoolean("hide_facebook_login", hideFacebookLogin);
                hideInstagramLogin = prefs.getBoolean("hide_instagram_login", hideInstagramLogin);
                hideGoogleLogin = prefs.getBoolean("hide_google_login", hideGoogleLogin);
                hideAppleLogin = prefs.getBoolean("hide_apple_login", hideAppleLogin);
                adjustInappReporting = prefs.getString("adjust_inapp_reporting", adjustInappReporting);
                adjustWhitelist = prefs.getString("adjust_whitelist", adjustWhitelist);
                androidServiceUrl = prefs.getString("service_url_android", androidServiceUrl);
                serviceUrl = prefs.getString("service_url", serviceUrl);
                emergencyServiceUrl = prefs.getString("service_url_emergency", emergencyServiceUrl);
                serviceKey = prefs.getString("service_key", serviceKey);
                chatServerUrl = prefs.getString("service_url_chat", chatServerUrl);
                // The install flag is restored here but saved by sendInstallEvent rather than
                // saveToPreferences.
                installEventTriggered = prefs.getBoolean("install_event_triggered", installEventTriggered);
                facebookAppId = prefs.getString("facebook_appID", facebookAppId);
                facebookClientToken = prefs.getString("facebook_client_token", facebookClientToken);
                instagramAppId = prefs.getString("instagram_appID", instagramAppId);
                instagramRedirectUri = prefs.getString("instagram_redirect_uri", instagramRedirectUri);
                appleClientId = prefs.getString("apple_client_id", appleClientId);
                appleRedirectUri = prefs.getString("apple_redirect_uri", appleRedirectUri);
                bonusWelcomeCouponCode = prefs.getString("bonus_welcome_coupon_code", bonusWelcomeCouponCode);
                productAvailabilities = prefs.getString("product_availabilities", productAvailabilities);
                checkoutOnboardingCouponCode = prefs.getString("checkout_onboarding_coupon_code", checkoutOnboardingCouponCode);
                checkoutScrollBehavior = prefs.getLong("checkout_scroll_behavior", checkoutScrollBehavior);
                hideSmallestProductUntilFirstSale = prefs.getBoolean("hide_smallest_product_until_first_sale", hideSmallestProductUntilFirstSale);
                usePaymentMethodSelector = prefs.getBoolean("use_payment_method_selector", usePaymentMethodSelector);
                regCooldownMinutes = prefs.getLong("minutes_reg_cooldown", regCooldownMinutes);
                dobChangeCooldownMinutes = prefs.getLong("minutes_dob_change_cooldown", dobChangeCooldownMinutes);
                bonusCreditGameIntroductionMinutes = prefs.getLong("minutes_bonus_credit_game_introduction", bonusCreditGameIntroductionMinutes);
                updateInfoGracefulUntil = prefs.getLong("update_info_gracefull_untill", updateInfoGracefulUntil);
                updateInfoForceFrom = prefs.getLong("update_info_force_from", updateInfoForceFrom);
                pushPermissionSheetTimingType = prefs.getLong("push_notification_permission_sheet_timing_type", pushPermissionSheetTimingType);
                legalConsentOptin = prefs.getBoolean("legal_consent_optin", legalConsentOptin);
                showFyberButton = prefs.getBoolean("show_fyber_button", showFyberButton);
                enableImageMessages = prefs.getBoolean("enable_image_messages", enableImageMessages);
                gpClientSendFirebaseEventOnConsume = prefs.getBoolean("gp_client_send_firebase_event_on_consume", gpClientSendFirebaseEventOnConsume);
                sgClientConsume = prefs.getBoolean("sg_client_consume", sgClientConsume);
                sgClientSendFirebaseEvent = prefs.getBoolean("sg_client_send_firebase_event", sgClientSendFirebaseEvent);
                sgClientSendAdjustEvent = prefs.getBoolean("sg_client_send_adjust_event", sgClientSendAdjustEvent);
                // An empty stored product JSON is ignored, so whatever is in memory stays.
                String productsJson = prefs.getString("catlop_products", catlopProductsJson);
                if (productsJson != null && !productsJson.isEmpty()) {
                    catlopProductsJson = productsJson;
                }
                // An existing list is filtered again with the current product availabilities from
                // BasicRegistrationInformation.
                if (productList != null) {
                    productList.handleProductAvailabilities(jsonMapper, BasicRegistrationInformation.getInstance().getProductAvailabilities());
                }
            }
        }
        JsonNode  android_behaviour_config = null;
        JsonNode  catlop_data = null;

        // Fall back to the bundled config while required values are still missing
        if (serviceKey == null || androidServiceUrl == null || appName == null || catlopProductsJson == null) {
            try {
                // The decrypted text is parsed with the shared mapper. On any failure the
                // Throwable is reported, and fields assigned before the failure keep their new
                // values.
                String catlopDataStr = StringCipher.decrypt("");
                catlop_data = jsonMapper.readValue(catlopDataStr, JsonNode.class);
                catlop_data.toString();
                Logger.debug("CATLOP", "loading hard coded json config");
                // Unlike the preference stage, missing status, name, size and service key become
                // null here, and a missing pageID becomes 0.
                status = catlop_data.findPath("project").findPath("status").asText(null);
                projectName = catlop_data.findPath("project").findPath("name").asText(null);
                date = "";
                version = "";
                buildNumber = 14370761;
                projectSize = catlop_data.findPath("project").findPath("size").asText(null);
                pageId = catlop_data.findPath("pageID").asLong();
                hideFacebookLogin = catlop_data.findPath("setting").findPath("hide_facebook_login").asBoolean(hideFacebookLogin);
                hideInstagramLogin = catlop_data.findPath("setting").findPath("hide_instagram_login").asBoolean(hideInstagramLogin);
                hideGoogleLogin = catlop_data.findPath("setting").findPath("hide_google_login").asBoolean(hideGoogleLogin);
                hideAppleLogin = catlop_data.findPath("setting").findPath("hide_apple_login").asBoolean(hideAppleLogin);
                adjustInappReporting = catlop_data.findPath("setting").findPath("adjust_inapp_reporting").asText(adjustInappReporting);

                // The android whitelist is kept as JSON text, for example ["tok1","tok2"], which
                // matchesFilter later searches.
                JsonNode jsonNode = catlop_data.findPath("adjust_whitelist").findPath("android");
                if (!jsonNode.isMissingNode()) {
                    adjustWhitelist = jsonNode.toString();
                }
                Logger.debug("CATLOP", "adjustWhiteListEventTokens: " + adjustWhitelist);

                gpClientSendFirebaseEventOnConsume = catlop_data.findPath("payment").findPath("gp_client_send_firebase_event_on_consume").asBoolean(gpClientSendFirebaseEventOnConsume);
                sgClientConsume = catlop_data.findPath("payment").findPath("sg_client_consume").asBoolean(sgClientConsume);
                sgClientSendFirebaseEvent = catlop_data.findPath("payment").findPath("sg_client_send_firebase_event").asBoolean(sgClientSendFirebaseEvent);
                sgClientSendAdjustEvent = catlop_data.findPath("payment").findPath("sg_client_send_adjust_event").asBoolean(sgClientSendAdjustEvent);

                // Both URLs pass through appendServiceUrlSuffix. When the Android URL ends up
                // null, the general service URL takes its place.
                androidServiceUrl = AppUtils.appendServiceUrlSuffix(catlop_data.findPath("server").findPath("service_url_android").asText(null));
                serviceUrl = AppUtils.appendServiceUrlSuffix(catlop_data.findPath("server").findPath("service_url").asText(null));
                if (androidServiceUrl == null)
                    androidServiceUrl = serviceUrl;

                emergencyServiceUrl = catlop_data.findPath("server").findPath("service_url_emergency").asText(emergencyServiceUrl);
                serviceKey = catlop_data.findPath("server").findPath("service_key").asText(null);
                facebookAppId = catlop_data.findPath("facebook").findPath("appID").asText(facebookAppId);
                facebookClientToken = catlop_data.findPath("facebook").findPath("client_token").asText(facebookClientToken);
                instagramAppId = catlop_data.findPath("instagram").findPath("appID").asText(instagramAppId);
                instagramRedirectUri = catlop_data.findPath("instagram").findPath("redirect_uri").asText(instagramRedirectUri);

                // Only the android entry of the Apple client id list is used.
                appleClientId = catlop_data.findPath("apple").findPath("clientID_list").findPath("android").asText(appleClientId);
                appleRedirectUri = catlop_data.findPath("apple").findPath("redirect_uri").asText(appleRedirectUri);

                helpbotSlug = catlop_data.findPath("helpbot").findPath("slug").asText(helpbotSlug);

                // The behaviour node is kept in a local because the remote-config step below may
                // pass it on.
                android_behaviour_config = catlop_data.findPath("setting").findPath("behaviour").findPath("android");
                bonusWelcomeCouponCode = android_behaviour_config.findPath("bonus_welcome_coupon_code").asText(bonusWelcomeCouponCode);
                checkoutOnboardingCouponCode = android_behaviour_config.findPath("checkout_onboarding_coupon_code").asText(checkoutOnboardingCouponCode);
                checkoutScrollBehavior = android_behaviour_config.findPath("checkout_scroll_behavior").asLong(checkoutScrollBehavior);
                hideSmallestProductUntilFirstSale = android_behaviour_config.findPath("hide_smallest_product_until_first_sale").asBoolean(hideSmallestProductUntilFirstSale);
                usePaymentMethodSelector = android_behaviour_config.findPath("use_payment_method_selector").asBoolean(usePaymentMethodSelector);
                regCooldownMinutes = android_behaviour_config.findPath("minutes_reg_cooldown").asLong(regCooldownMinutes);
                dobChangeCooldownMinutes = android_behaviour_config.findPath("minutes_dob_change_cooldown").asLong(dobChangeCooldownMinutes);
                bonusCreditGameIntroductionMinutes = android_behaviour_config.findPath("minutes_bonus_credit_game_introduction").asLong(bonusCreditGameIntroductionMinutes);
                updateInfoGracefulUntil = catlop_data.findPath("setting").findPath("update_info_gracefull_untill").asLong(updateInfoGracefulUntil);
                updateInfoForceFrom = catlop_data.findPath("setting").findPath("update_info_force_from").asLong(updateInfoForceFrom);
                legalConsentOptin = android_behaviour_config.findPath("legal_consent_optin").asBoolean(legalConsentOptin);
                showFyberButton = android_behaviour_config.findPath("show_fyber_button").asBoolean(showFyberButton);
                enableImageMessages = android_behaviour_config.findPath("enable_image_messages").asBoolean(enableImageMessages);
                // The built-in product JSON is adopted only while no product list exists. An empty
                // serialization is ignored.
                if (productList == null) {
                    JsonNode product2 = catlop_data.findPath("product");
                    if (!product2.isMissingNode()) {
                        Logger.debug("CATLOP", "paypal load..");
                        String productString = product2.toString();
                        if (!productString.isEmpty()) {
                            catlopProductsJson = productString;
                        }
                    }
                }
            } catch (Throwable e2) {
                CrashReporter.report(e2);
            }
        }
        // The user agent is computed once, with MainActivity as context when it exists and the
        // application otherwise.
        if (userAgent == null) {
            Context context = MainActivity.getInstance();
            if (context == null) {
                context = MyApplication.getInstance();
            }
            userAgent = DeviceInfo.getUserAgent(context);
        }
        // The cipher is created only once here. fetchAppConfig replaces it when the key text
        // changes.
        if (serviceKey != null && sessionCipher == null) {
            sessionCipher = new SessionCipher(serviceKey, false);
        }
        // The remote config step runs only while MainActivity exists and MyApplication has no
        // config override.
        if (MainActivity.getInstance() != null && MyApplication.getInstance().getConfigOverride() == null) {
            try {
                final FirebaseRemoteConfig old_firebaseConfig = FirebaseRemoteConfig.getInstance();
                final long build_version = 14370761L;
                // The bundled behaviour config is only passed on when the remote config is from an older build
                final boolean update_hard_coded_firebase_config = build_version > old_firebaseConfig.getLong("build");
                if (update_hard_coded_firebase_config && catlop_data == null) {
                    String jString = StringCipher.decrypt("");
                    catlop_data = jsonMapper.readValue(jString, JsonNode.class);
                }
                if (update_hard_coded_firebase_config) {
                    if (android_behaviour_config == null && catlop_data != null) {
                        android_behaviour_config = catlop_data.findPath("setting").findPath("behaviour").findPath("android");
                    }
                } else {
                    android_behaviour_config = null;
                }
                if (MyApplication.getInstance().getConfigOverride() == null) {
                    AnalyticsService.getInstance().configureRemoteConfig(old_firebaseConfig, android_behaviour_config);
                }
            } catch (Throwable e3) {
                CrashReporter.report(e3);
            }
        }
        // The product list is built only when none exists. Google billing starts after the parse
        // even if it returned null, but not when it threw.
        if (productList == null && catlopProductsJson != null) {
            try {
                CatlopProductList list = jsonMapper.readValue(catlopProductsJson, CatlopProductList.class);
                if (list != null) {
                    list.handleProductAvailabilities(jsonMapper, BasicRegistrationInformation.getInstance().getProductAvailabilities());
                    productList = list;
                }
                DataService.getInstance().startGoogleBilling(true, false);
            } catch (Throwable e4) {
                CrashReporter.report(e4);
            }
        }
    }

    /**
     * Like login, this sends no session token, so it can run before any session exists.
     */
    public ApiClient.Response facebookAuthenticate(String facebookId, String facebookToken, Class responseType) {
        refreshConnectionState();
        return new ApiClient(this.okHttpClient, getServiceUrlAndroid(), this.accessToken, MyApplication.getInstance().getApplicationContext(), this.requestBuilder, this.sessionCipher, 0L, false)
                .withResponseType(responseType).withRetries(0)
                .facebookAuthenticate(this.appName, facebookId, facebookToken, this.requestTime, 14370761);
    }

    /**
     * Every DTO field is sent without a session token, along with requestTime and the constant.
     */
    public ApiClient.Response validateRegistration(ValidateRegistrationRequestDto request, Class responseType) {
        refreshConnectionState();
        return new ApiClient(this.okHttpClient, getServiceUrlAndroid(), this.accessToken, MyApplication.getInstance().getApplicationContext(), this.requestBuilder, this.sessionCipher, 0L, false)
                .withResponseType(responseType).withRetries(0).validateRegistration(
                this.appName,
                request.getUsername(),
                request.getGender(),
                request.getSearchGender(),
                request.getMail(),
                request.getPassword(),
                request.getDateOfBirth(),
                request.getZipCode(),
                request.getCity(),
                request.getCountry(),
                request.getGooglePlaceId(),
                request.getRegLatLon(),
                request.getLastLatLon(),
                this.requestTime,
                14370761
        );
    }

    /**
     * Reports the "DAILY_PAYING_USERS" event when exactly one purchase was made on the server's current day.
     */
    public void schedulePayingUsersReport() {
        // Runs 500 ms later on its own thread, because getServerTime and getCredit block until the
        // server answers. Any Throwable ends the check and is reported.
        Executors.newSingleThreadScheduledExecutor().schedule((Runnable) () -> {
            try {
                ApiClient.Response responseServerTime = getServerTime(JsonNode.class);
                Date serverTime;
                Calendar calendarServerTime;
                int serverTimeDay, serverTimeYear;
                // retrieve servertime
                if (responseServerTime != null && responseServerTime.statusCode == 200) {
                    // servertime is in seconds, so it is multiplied by 1000 before being turned
                    // into a Date.
                    serverTime = new Date(((JsonNode) responseServerTime.body).findPath("servertime").asLong() * 1000);
                    calendarServerTime = Calendar.getInstance();
                    calendarServerTime.setTime(serverTime);
                    // Day of year and year come from the device's default calendar and time zone
                    // for both server and purchase times, so they are compared on the same
                    // calendar.
                    serverTimeDay = calendarServerTime.get(Calendar.DAY_OF_YEAR);
                    serverTimeYear = calendarServerTime.get(Calendar.YEAR);
                    Logger.log("CATLOP", "DAILY_PAYING_USERS serverTime: " + serverTime.toLocaleString());
                    // if servertime get successful, fetch the balance report
                    ApiClient.Response response = getCredit(30, 0, BalanceReportResponse.class);
                    if (response != null && response.statusCode == 200 && response.body instanceof BalanceReportResponse) {
                        BalanceReportResponse balanceReportResponse = (BalanceReportResponse) response.body; // balance report
                        // count the purchases made on the server's current day
                        if (balanceReportResponse.getCredits() != null && balanceReportResponse.getCredits().length > 0) {
                            Calendar calendarCredit = Calendar.getInstance();
                            int creditPayTypeDay, creditPayTypeYear, matchingPurchases = 0;
                            for (int i = 0; i < balanceReportResponse.getCredits().length; i++) {
                                // Entries without a creation date are skipped. getInfo must be
                                // non-null, because a switch on a null String throws and the whole
                                // check ends in the catch below.
                                if (balanceReportResponse.getCredits()[i] != null && balanceReportResponse.getCredits()[i].getCreatedAt() != null) {
                                    String refPayType = balanceReportResponse.getCredits()[i].getInfo();
                                    Logger.log("CATLOP", "DAILY_PAYING_USERS report " + i + " key: \"" + balanceReportResponse.getCredits()[i].getKey() + "\"  info: " + refPayType + "\"  amount: " + balanceReportResponse.getCredits()[i].getAmount() + " when: " + balanceReportResponse.getCredits()[i].getCreatedAt().toLocaleString());
                                    // Only the payment types listed below count. Every other info
                                    // value falls to default and is ignored.
                                    switch (refPayType) {
                                        case "google":
                                        case "google_play_store":
                                        case "google_play_store_credits":
                                        case "mp_call2pay":
                                        case "mp_creditcard":
                                        case "mp_handypay":
                                        case "mp_instantpay":
                                        case "mp_paysafecard":
                                        case "mp_prepay":
                                        case "paypal":
                                        case "apple_appstore":
                                            calendarCredit.setTime(balanceReportResponse.getCredits()[i].getCreatedAt());
                                            creditPayTypeDay = calendarCredit.get(Calendar.DAY_OF_YEAR);
                                            creditPayTypeYear = calendarCredit.get(Calendar.YEAR);
                                            if (serverTimeYear == creditPayTypeYear && serverTimeDay == creditPayTypeDay) {
                                                matchingPurchases += 1;
                                            }
                                            Logger.log("CATLOP", "DAILY_PAYING_USERS serverDay: " + serverTimeDay + " reportDay: " + creditPayTypeDay);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                            // Example: one paypal entry today and one google entry yesterday give
                            // 1 and fire the event. Two entries today give 2, and none give 0;
                            // neither fires.
                            if (matchingPurchases == 1) {
                                Logger.log("CATLOP", "DAILY_PAYING_USERS triggering..");
                                AnalyticsService.getInstance().trackEventById("EVENT_ID_DAILY_PAYING_USERS");
                            } else {
                                Logger.log("CATLOP", "DAILY_PAYING_USERS not triggering. matching purchases: " + matchingPurchases);
                            }
                        }
                    } else {
                        CrashReporter.reportRequestError(response);
                    }
                }
            } catch (Throwable t) {
                CrashReporter.report(t);
            }
        }, 500, TimeUnit.MILLISECONDS);
    }

    public ApiClient.Response facebookRegister(RegistrationRequestDto request, Class responseType) {
        refreshConnectionState();
        return new ApiClient(this.okHttpClient, getServiceUrlAndroid(), this.accessToken, MyApplication.getInstance().getApplicationContext(), this.requestBuilder, this.sessionCipher, 0L, false)
                .withResponseType(responseType).withRetries(0).register(
                this.appName,
                request.getType(),
                request.getIdentifier(),
                request.getAuth(),
                request.getUsername(),
                request.getEmail(),
                request.getDateOfBirthday(),
                request.getGender(),
                request.getSearchGender(),
                request.getCountry(),
                request.getHometown(),
                request.getZipCode(),
                request.getGooglePlaceId(),
                request.getRegLatLon(),
                request.getLastLatLon(),
                this.requestTime,
                14370761
        );
    }
    /**
     * Takes the same client settings as its neighbours and sends the session token, app name,
     * requestTime and the constant.
     */
    public ApiClient.Response removeAllPreference(Class responseType) {
        refreshConnectionState();
        return new ApiClient(this.okHttpClient, getServiceUrlAndroid(), this.accessToken, MyApplication.getInstance().getApplicationContext(), this.requestBuilder, this.sessionCipher, 0L, false)
                .withResponseType(responseType).withRetries(0)
                .removeAllPreference(SessionManager.getInstance().getCurrentSession().getToken(), this.appName, this.requestTime, 14370761);
    }

    /**
     * Does not fetch config. It runs the publisher session check in the mode that also accepts
     * organic trackers and reports attribution that is still missing.
     */
    public void reloadConfig() {
        this.refreshSessionIfNeeded(true);
    }

    public ApiClient.Response getBanditStatus(Class responseType) {
        refreshConnectionState();
        return new ApiClient(this.okHttpClient, getServiceUrlAndroid(), this.accessToken, MyApplication.getInstance().getApplicationContext(), this.requestBuilder, this.sessionCipher, 0L, false)
                .withResponseType(responseType).withRetries(0)
                .getBanditStatus(SessionManager.getInstance().getCurrentSession().getToken(), this.appName, this.requestTime, 14370761);
    }

    public ApiClient.Response removeImageAvatar(Class responseType) {
        refreshConnectionState();
        return new ApiClient(this.okHttpClient, getServiceUrlAndroid(), this.accessToken, MyApplication.getInstance().getApplicationContext(), this.requestBuilder, this.sessionCipher, 0L, false)
                .withResponseType(responseType).withRetries(0)
                .removeImageAvatar(SessionManager.getInstance().getCurrentSession().getToken(), this.appName, this.requestTime, 14370761);
    }

    /**
     * The referrer is handed to AnalyticsService even when it is null or of another type. Only a
     * null referrer or one of type 0 goes on, and only the first such call turns the publisher
     * switch on and triggers the check.
     */
    public void onInstallReferrerReceived(ReferrerInfo referrerDetails) {
        AnalyticsService.getInstance().setPublisherRef(referrerDetails);
        if (referrerDetails != null) {
            Logger.log("CATLOP", "GooglePayInterface/PublisherSwitchDebug onInstallReferrerDetailsReceived: " + referrerDetails.getInstallReferrer() + " type: " + referrerDetails.getType() + " version: " + referrerDetails.getVersion() + " googlePlayInstantParam: " + referrerDetails.getGooglePlayInstantParam() + " installBeginTimestampSeconds: " + referrerDetails.getInstallBeginTimestampSeconds() + " installBeginTimestampServerSeconds: " + referrerDetails.getInstallBeginTimestampServerSeconds() + " referrerClickTimestampSeconds: " + referrerDetails.getReferrerClickTimestampSeconds() + " referrerClickTimestampServerSeconds: " + referrerDetails.getReferrerClickTimestampServerSeconds());
            // only referrer type 0 continues
            if (referrerDetails.getType() != 0) {
                return;
            }
        }
        if (!publisherSwitchEnabled) {
            publisherSwitchEnabled = true;
            this.refreshSessionIfNeeded(false); // by referrerDetails
        }
    }

    public ApiClient.Response getBlockProfile(int limit, int offset, Class responseType)
    {
        refreshConnectionState();
        return new ApiClient(this.okHttpClient, getServiceUrlAndroid(), this.accessToken, MyApplication.getInstance().getApplicationContext(), this.requestBuilder, this.sessionCipher, 0L, false)
                .withResponseType(responseType).withRetries(0)
                .getBlockProfile(SessionManager.getInstance().getCurrentSession().getToken(), this.appName, limit, offset, this.requestTime, 14370761);
    }

    public ApiClient.Response removeImageHidden(int imageId, Class responseType) {
        refreshConnectionState();
        return new ApiClient(this.okHttpClient, getServiceUrlAndroid(), this.accessToken, MyApplication.getInstance().getApplicationContext(), this.requestBuilder, this.sessionCipher, 0L, false)
                .withResponseType(responseType).withRetries(0)
                .removeImageHidden(SessionManager.getInstance().getCurrentSession().getToken(), this.appName, imageId, this.requestTime, 14370761);
    }


    public void onAdjustAttributionReceived(AdjustAttribution attribution) {
        // A null attribution or empty tracker name makes the expression false before trackerName
        // is lowercased.
        boolean continueLogin = (attribution != null && StringUtils.isNotEmpty(attribution.trackerName));
        // check if non organic
        continueLogin = continueLogin && !"organic".equals(attribution.trackerName.toLowerCase(Locale.US));
        // ensure first call only & not during organic
        if (!attributionHandled && continueLogin) {
            // Set only for a non-organic attribution, so an organic one arriving first leaves room
            // for a later non-organic one.
            attributionHandled = true;
            this.refreshSessionIfNeeded(false); // by adjust attribution
        }
    }

    public ApiClient.Response getBookmark(int limit, int offset, Class responseType) {
        refreshConnectionState();
        return new ApiClient(this.okHttpClient, getServiceUrlAndroid(), this.accessToken, MyApplication.getInstance().getApplicationContext(), this.requestBuilder, this.sessionCipher, 0L, false)
                .withResponseType(responseType).withRetries(0)
                .getBookmark(SessionManager.getInstance().getCurrentSession().getToken(), this.appName, limit, offset, this.requestTime, 14370761);
    }

    public ApiClient.Response reportProfile(String profileSlug, int reasonId, String text, Class responseType) {
        refreshConnectionState();
        return new ApiClient(this.okHttpClient, getServiceUrlAndroid(), this.accessToken, MyApplication.getInstance().getApplicationContext(), this.requestBuilder, this.sessionCipher, 0L, false)
                .withResponseType(responseType).withRetries(0)
                .reportProfile(SessionManager.getInstance().getCurrentSession().getToken(), this.appName, profileSlug, reasonId, text, this.requestTime, 14370761);
    }

    /**
     * The deep link text itself is not used. Only the first call of the process triggers the
     * check.
     */
    public void onDeepLinkReceived(String deeplink) {
        if (!this.deepLinkHandled) {
            this.deepLinkHandled = true;
            this.refreshSessionIfNeeded(false); // by deep link
        }
    }

    public ApiClient.Response getBookmarkMe(int limit, int offset, boolean markAsRead, Class responseType) {
        refreshConnectionState();
        return new ApiClient(this.okHttpClient, getServiceUrlAndroid(), this.accessToken, MyApplication.getInstance().getApplicationContext(), this.requestBuilder, this.sessionCipher, 0L, false)
                .withResponseType(responseType).withRetries(0)
                .getBookmarkMe(SessionManager.getInstance().getCurrentSession().getToken(), this.appName, limit, offset, markAsRead, this.requestTime, 14370761);
    }

    /**
     * No session token is sent, so this works while logged out.
     */
    public ApiClient.Response requestResetPassword(String usernameOrEmail, Class responseType) {
        refreshConnectionState();
        return new ApiClient(this.okHttpClient, getServiceUrlAndroid(), this.accessToken, MyApplication.getInstance().getApplicationContext(), this.requestBuilder, this.sessionCipher, 0L, false)
                .withResponseType(responseType).withRetries(0)
                .requestResetPassword(this.appName, usernameOrEmail, this.requestTime, 14370761);
    }

    /**
     * Reloads the app config
     */
    public void refreshConfig() {
        // checkIfConfigLoaded is true, so an app-update check and refreshIfNotInitialized follow,
        // and no callback is posted.
        this.fetchAppConfig(true, null);
    }

    /**
     * Sends a chat message: plain text, with a sticker, or with a media url.
     */
    public ApiClient.Response sendMessage(String profileSlug, String message, String sticker, String mediaUrl, Class responseType) {
        // Example: sticker "heart" with an empty mediaUrl sends a sticker message. The same
        // sticker with mediaUrl "a.jpg" sends a media message, and the sticker is dropped.
        ApiClient.Response result;
        refreshConnectionState();
        ApiClient client = new ApiClient(this.okHttpClient, getServiceUrlAndroid(), this.accessToken, MyApplication.getInstance().getApplicationContext(), this.requestBuilder, this.sessionCipher, 0L, false)
                .withResponseType(responseType).withRetries(0);
        // Empty strings are treated like null. A non-empty mediaUrl takes precedence over sticker, and
        // the message goes with either.
        if ((sticker != null && !sticker.isEmpty()) || (mediaUrl != null && !mediaUrl.isEmpty())) {
            if (mediaUrl != null && !mediaUrl.isEmpty())
                // message with media
                result = client.sendMessageMedia(SessionManager.getInstance().getCurrentSession().getToken(), this.appName, profileSlug, message, mediaUrl, this.requestTime, 14370761);
            else
                // message with sticker
                result = client.sendMessageSticker(SessionManager.getInstance().getCurrentSession().getToken(), this.appName, profileSlug, message, sticker, this.requestTime, 14370761);
        } else
            // plain message without sticker or media
            result =
                    client.sendMessage(SessionManager.getInstance().getCurrentSession().getToken(), this.appName, profileSlug, message, this.requestTime, 14370761);
        return result;
    }

    /*
        Loads the app config from the server
    */
    public void fetchAppConfig(boolean checkIfConfigLoaded, Runnable callback) {
        // Runs on a fresh single-thread executor. On a 200, each field present in the response
        // overwrites memory, the whole config is saved, the product list is rebuilt, and callback
        // is posted to the main looper after a successful parse. API_GET_CONFIG_FINISHED is
        // broadcast locally after every outcome except an exception, which starts auto login
        // instead.
        ScheduledExecutorService configExecutor = Executors.newSingleThreadScheduledExecutor();
        configExecutor.schedule(() -> {
            try {
                // loadSettings runs first, so the request can use stored or built-in values the
                // first time the app starts.
                this.loadSettings();
                if (this.serviceKey != null && this.androidServiceUrl != null && this.appName != null) {
                    refreshConnectionState();
                    // The config request goes to androidServiceUrl. The other requests use
                    // getServiceUrlAndroid().
                    ApiClient.Response response = new ApiClient(
                            this.okHttpClient,
                            this.androidServiceUrl,
                            this.accessToken,
                            MyApplication.getInstance(),
                            this.requestBuilder,
                            this.sessionCipher,
                            0,
                            false
                    ).getAppConfig(this.appName,
                            String.valueOf(this.requestTime),
                            String.valueOf(this.pageId),
                            String.valueOf(14370761));
                    // 0 to 499 counts as answered. A non-200 answer only leads to
                    // refreshIfNotInitialized when checkIfConfigLoaded is set.
                    if ((response.statusCode >= 0) && (response.statusCode < 500)) {
                        if (response.statusCode == 200) {
                            JsonNode node = this.jsonMapper.readValue(response.rawBody, JsonNode.class);
                            this.facebookAppId = node.findPath("facebook").findPath("appID").asText(this.facebookAppId);
                            this.facebookClientToken = node.findPath("facebook").findPath("client_token").asText(this.facebookClientToken);
                            // Facebook is initialised right after its ids are read, before the
                            // rest of the response is applied.
                            AnalyticsService.getInstance().initFacebook();

                            this.instagramAppId = node.findPath("instagram").findPath("appID").asText(this.instagramAppId);
                            this.instagramRedirectUri = node.findPath("instagram").findPath("redirect_uri").asText(this.instagramRedirectUri);

                            this.appleClientId = node.findPath("apple").findPath("clientID_list").findPath("android").asText(this.appleClientId);
                            this.appleRedirectUri = node.findPath("apple").findPath("redirect_uri").asText(this.appleRedirectUri);

                            this.appName = node.findPath("project").findPath("project").asText(this.appName);
                            this.status = node.findPath("project").findPath("status").asText(this.status);
                            this.projectName = node.findPath("project").findPath("name").asText(this.projectName);
                            // date, version and buildNumber are set to fixed values, not read from
                            // the response.
                            this.date = "2025-08-21";
                            this.version = "Y25.M8.D21.V14370761";
                            this.buildNumber = 14370761;
                            this.projectSize = node.findPath("project").findPath("size").asText(this.projectSize);

                            this.pageId = node.findPath("pageID").asLong(this.pageId);

                            // A missing key keeps the current URL, which still passes through
                            // appendServiceUrlSuffix. A null Android URL falls back to the general
                            // one.
                            this.androidServiceUrl = AppUtils.appendServiceUrlSuffix(node.findPath("server").findPath("service_url_android").asText(this.androidServiceUrl));
                            this.serviceUrl = AppUtils.appendServiceUrlSuffix(node.findPath("server").findPath("service_url").asText(this.serviceUrl));
                            if (this.androidServiceUrl == null) {
                                this.androidServiceUrl = this.serviceUrl;
                            }
                            // The cipher is rebuilt only when the key text changed.
                            // TextUtils.equals compares null-safely, so null to null counts as
                            // unchanged.
                            String previousServiceKey = this.serviceKey;
                            this.serviceKey = node.findPath("server").findPath("service_key").asText(this.serviceKey);
                            if (!TextUtils.equals(previousServiceKey, this.serviceKey)) {
                                this.sessionCipher = new SessionCipher(this.serviceKey, false);
                            }
                            this.chatServerUrl = node.findPath("server").findPath("service_url_chat").asText(this.chatServerUrl);

                            JsonNode s = node.findPath("setting");
                            JsonNode behaviour = s.findPath("behaviour").findPath("android");
                            // Example: behaviour.android with show_mp_at_min_sales 3 gives 3.
                            // Without a behaviour node the setting section is read. When the key
                            // is missing in the chosen node the value is 1.
                            int mpMinSales = behaviour.isMissingNode()
                                    ? s.findPath("show_mp_at_min_sales").asInt(1)
                                    : behaviour.findPath("show_mp_at_min_sales").asInt(1);
                            DataService.getInstance().setSaleCreditThreshold(mpMinSales);
                            // setting values are looked up with findPath under the setting node,
                            // and a missing key keeps the current value.
                            this.hideFacebookLogin = s.findPath("hide_facebook_login").asBoolean(this.hideFacebookLogin);
                            this.hideInstagramLogin = s.findPath("hide_instagram_login").asBoolean(this.hideInstagramLogin);
                            this.hideGoogleLogin = s.findPath("hide_google_login").asBoolean(this.hideGoogleLogin);
                            this.hideAppleLogin = s.findPath("hide_apple_login").asBoolean(this.hideAppleLogin);
                            this.adjustInappReporting = s.findPath("adjust_inapp_reporting").asText(this.adjustInappReporting);

                            JsonNode adjustWhiteListEventTokens = node.findPath("adjust_whitelist").findPath("android");
                            if (!adjustWhiteListEventTokens.isMissingNode()) {
                                this.adjustWhitelist = adjustWhiteListEventTokens.toString();
                            }
                            Logger.log("CATLOP", "adjustWhiteListEventTokens: " + this.adjustWhitelist);

                            this.gpClientSendFirebaseEventOnConsume = node.findPath("payment").findPath("gp_client_send_firebase_event_on_consume").asBoolean(false);

                            this.sgClientConsume = node.findPath("payment").findPath("sg_client_consume").asBoolean(false);
                            this.sgClientSendFirebaseEvent = node.findPath("payment").findPath("sg_client_send_firebase_event").asBoolean(false);
                            this.sgClientSendAdjustEvent = node.findPath("payment").findPath("sg_client_send_adjust_event").asBoolean(false);

                            this.helpbotSlug = node.findPath("helpbot").findPath("slug").asText(this.helpbotSlug);

                            this.bonusWelcomeCouponCode = behaviour.findPath("bonus_welcome_coupon_code").asText(this.bonusWelcomeCouponCode);
                            this.checkoutOnboardingCouponCode = behaviour.findPath("checkout_onboarding_coupon_code").asText(this.checkoutOnboardingCouponCode);

                            this.checkoutScrollBehavior = behaviour.findPath("checkout_scroll_behavior").asLong(this.checkoutScrollBehavior);

                            this.hideSmallestProductUntilFirstSale = behaviour.findPath("hide_smallest_product_until_first_sale").asBoolean(this.hideSmallestProductUntilFirstSale);

                            this.usePaymentMethodSelector = behaviour.findPath("use_payment_method_selector").asBoolean(this.usePaymentMethodSelector);

                            // registration cooldown in minutes
                            this.regCooldownMinutes = behaviour.findPath("minutes_reg_cooldown").asLong(this.regCooldownMinutes);

                            // minutes to show game intro
                            this.bonusCreditGameIntroductionMinutes = behaviour.findPath("minutes_bonus_credit_game_introduction").asLong(this.bonusCreditGameIntroductionMinutes);

                            // Unlike the behaviour values, the two update-info times are read from
                            // the setting section itself.
                            this.updateInfoGracefulUntil = s.findPath("update_info_gracefull_untill").asLong(this.updateInfoGracefulUntil);
                            this.updateInfoForceFrom = s.findPath("update_info_force_from").asLong(this.updateInfoForceFrom);

                            this.legalConsentOptin = behaviour.findPath("legal_consent_optin").asBoolean(this.legalConsentOptin);
                            this.showFyberButton = behaviour.findPath("show_fyber_button").asBoolean(this.showFyberButton);
                            this.enableImageMessages = behaviour.findPath("enable_image_messages").asBoolean(this.enableImageMessages);

                            // The app update check runs only when checkIfConfigLoaded is set, as
                            // it is for refreshConfig.
                            if (checkIfConfigLoaded) {
                                MyApplication.getInstance().checkForAppUpdate(false, false);
                            }

                            // Saved before products are handled, so a failed product parse does
                            // not lose the other values.
                            this.saveToPreferences();

                            JsonNode product = node.findPath("product");
                            if (!product.isMissingNode()) {
                                String param = product.toString();
                                if (!param.isEmpty()) {
                                    // The product JSON goes to memory and to preferences before it
                                    // is parsed.
                                    this.catlopProductsJson = param;
                                    if (checkIfConfigLoaded) {
                                        this.refreshIfNotInitialized();
                                    }
                                    this.saveCatlopProducts(param);
                                    try {
                                        CatlopProductList catlopProductList = this.jsonMapper.readValue(this.catlopProductsJson, CatlopProductList.class);
                                        if (catlopProductList != null) {
                                            catlopProductList.handleProductAvailabilities(jsonMapper, BasicRegistrationInformation.getInstance().getProductAvailabilities());
                                            this.productList = catlopProductList;
                                            // The callback runs only after the list parsed into a
                                            // non-null object, and it is posted to the main
                                            // looper. On every other outcome it is never called.
                                            if (callback != null)
                                                new Handler(Looper.getMainLooper()).post(callback);
                                        } else {
                                            CrashReporter.logException(new Throwable("product list parsing failed!"), "product list parsing failed!");
                                        }
                                        // Google billing starts after a parse that returned
                                        // normally, even when the result was null.
                                        DataService.getInstance().startGoogleBilling(true, false);
                                    } catch (Throwable t) {
                                        CrashReporter.report(t);
                                    }
                                } else {
                                    CrashReporter.logException(new Throwable("product list is empty!"), "product list is empty!");
                                    if (checkIfConfigLoaded) {
                                        this.refreshIfNotInitialized();
                                    }
                                }
                            } else if (checkIfConfigLoaded) {
                                this.refreshIfNotInitialized();
                            }
                            Logger.log("CATLOP", "app_get_config loaded");
                        } else if (checkIfConfigLoaded) {
                            this.refreshIfNotInitialized();
                        }
                    } else {
                        Logger.log("CATLOP", "app_get_config responseCode is " + response.statusCode);
                        CrashReporter.reportRequestError(response);
                        if (checkIfConfigLoaded) {
                            this.refreshIfNotInitialized();
                        }
                    }
                } else {
                    // With a mandatory value missing no request is sent. When checkIfConfigLoaded
                    // is set, auto login starts at once instead.
                    CrashReporter.logMessage("CATLOP: mandatory config params not found");
                    if (checkIfConfigLoaded) {
                        MainActivity.getInstance().startAutoLogin(false);
                    }
                }
                // Listeners get this broadcast after a response, a failed response or missing
                // params alike, so it means finished, not succeeded.
                Intent broadcastIntent = new Intent("API_GET_CONFIG_FINISHED");
                LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(broadcastIntent);
            } catch (Exception e) {
                CrashReporter.report(e);
                MainActivity.getInstance().startAutoLogin(false);
            }
        }, 0, TimeUnit.MILLISECONDS);
        // The executor accepts no further tasks; the scheduled config task still runs.
        configExecutor.shutdown();
    }
    public ApiClient.Response setAdjustToken(String adjustToken, Class responseType) {
        refreshConnectionState();
        return new ApiClient(this.okHttpClient, getServiceUrlAndroid(), this.accessToken, MyApplication.getInstance().getApplicationContext(), this.requestBuilder, this.sessionCipher, 0L, false)
                .withResponseType(responseType).withRetries(0)
                .setAdjustToken(SessionManager.getInstance().getCurrentSession().getToken(), this.appName, adjustToken, this.requestTime, 14370761);
    }

    /**
     * limit and offset are passed through unchanged.
     */
    public ApiClient.Response getConversation(int limit, int offset, Class responseType) {
        refreshConnectionState();
        return new ApiClient(this.okHttpClient, getServiceUrlAndroid(), this.accessToken, MyApplication.getInstance().getApplicationContext(), this.requestBuilder, this.sessionCipher, 0L, false)
                .withResponseType(responseType).withRetries(0)
                .getConversation(SessionManager.getInstance().getCurrentSession().getToken(), this.appName, limit, offset, this.requestTime, 14370761);
    }

    //<editor-fold desc="persistent identifiers">

    // #region Persistent Identifiers

    /**
     * Store the persistent id in memory and on disk, then update the crash-report
     * metadata and refresh the configuration. Non-positive or unchanged values are ignored.
     */
    public void setPersistId(long newPersistId) {
        // Zero and negative ids are ignored, and so is the unchanged id, so no refresh starts for
        // them.
        if (newPersistId <= 0) {
            return;
        }

        if (newPersistId == persistId) {
            return;
        }

        persistId = newPersistId;
        // commit writes synchronously, unlike saveToPreferences' apply, so the id is on disk
        // before refreshConfig starts its task.
        SharedPreferencesManager.catlopDataPrefs()
                .edit()
                .putLong("persistID", newPersistId)
                .commit();

        CrashReporter.setPersistId(newPersistId);
        // refreshConfig loads config in the background, and on a 200 its save writes the new
        // persistID again.
        refreshConfig();
    }

    /**
     * Remember the server time and the boot-clock time it matched, and pass the timing values on
     * to the shared preferences.
     */
    public void setServerAndClientTimes(long serverTime, long serverTimeMatch, long clientTimeMatch) {

        // The values are stored as given; they are not checked against each other.
        storedServerTime = serverTime;
        // Once storedServerTime is nonzero, getSyncedTimeMillis stops reloading from preferences
        // and uses these values.
        storedServerTimeMatch = serverTimeMatch;
        SharedPreferencesManager.getInstance().setServerAndClientTimes(serverTime, serverTimeMatch, clientTimeMatch);
    }

    public void clearPersistId() {
        // Unlike setPersistId, CrashReporter keeps the old id and no refresh starts. The next
        // loadSettings finds no stored persistID and keeps the 0.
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

    public ApiClient.Response setImageAvatar(
            int imageId,

            Class<?> typeForGenericClass)
    {
        refreshConnectionState();

        // Every request first refreshes the connection state. It then builds a new ApiClient with
        // the shared client, header store and session cipher, passes 0 as the seventh argument and
        // sets no retries.
        var r = new ApiClient(this.okHttpClient, getServiceUrlAndroid(), accessToken, MyApplication.getInstance().getApplicationContext(), this.requestBuilder, this.sessionCipher, 0, false);
        return r.withResponseType(typeForGenericClass).withRetries(0).setImageAvatar(SessionManager.getInstance().getCurrentSession().getToken(), this.appName,
                imageId,
                this.persistId,
                14370761);

    }

    public boolean isSamsungAdjustEventEnabled()
    {
        return this.sgClientSendAdjustEvent;
    }

    /**
     * lastDate and marketing are passed through unchanged, along with profileSlug and limit.
     */
    public ApiClient.Response getConversationMessage(String profileSlug, int limit, long lastDate, boolean marketing, Class<?> type) {
        refreshConnectionState();

        var r = new ApiClient(this.okHttpClient, getServiceUrlAndroid(), accessToken, MyApplication.getInstance().getApplicationContext(), this.requestBuilder, this.sessionCipher, 0, false);
        return r.withResponseType(type).withRetries(0).getConversationMessage(SessionManager.getInstance().getCurrentSession().getToken(), this.appName,
                profileSlug,
                limit,
                lastDate,
                marketing,
                this.persistId,
                14370761);

    }

    public ApiClient.Response setImageHidden( int imageId, Class<?> type)
    {
        refreshConnectionState();

        var r = new ApiClient(this.okHttpClient, getServiceUrlAndroid(), accessToken, MyApplication.getInstance().getApplicationContext(), this.requestBuilder, this.sessionCipher, 0, false);
        return r.withResponseType(type).withRetries(0)
                .setImageHidden(SessionManager.getInstance().getCurrentSession().getToken(), this.appName,
                        imageId,
                        this.persistId,
                        14370761);
    }

    public boolean isSamsungFirebaseEventEnabled()
    {
        return this.sgClientSendFirebaseEvent;
    }

    public ApiClient.Response getConversationProposal(int limit, int offset, Class<?> typeForGenericClass) {


        refreshConnectionState();

        var r = new ApiClient(this.okHttpClient, getServiceUrlAndroid(), accessToken, MyApplication.getInstance().getApplicationContext(), this.requestBuilder, this.sessionCipher, 0, false);

        return r.withResponseType(typeForGenericClass).withRetries(0).getConversationProposal(SessionManager.getInstance().getCurrentSession().getToken(), this.appName, limit, offset, this.persistId,
                14370761);
    }

    /**
     * Send the privacy and consent properties that differ from the current user's
     * stored values, and update those values locally. Returns null when nothing changed
     * or no current user is known.
     */
    public ApiClient.Response sendPrivacyConsents(boolean adConsentGranted, boolean consentedAnalytics, boolean userInEEA, Class<?> type) {

        // Needs a current user with properties; otherwise nothing is sent and null is returned.
        if (DataCachingManager.getInstance().getCurrentUser() == null || DataCachingManager.getInstance().getCurrentUser().getProperties() == null)
            return null;

        UserProfileProperties mP = DataCachingManager.getInstance().getCurrentUser().getProperties();

        // Terms acceptance is sent as 1 whenever the stored value is 0, whatever the arguments
        // are.
        boolean gdpr_terms_of_service_accepted = mP.wasTOSAccepted() == 0;

        // The EEA flag is sent only when the stored value is 0 and userInEEA is true.
        boolean google_eea = (mP.isUserInEEA() == 0 && userInEEA);


        // caseNr always follows adConsentGranted, even when userInEEA is false. Only the two
        // values below depend on userInEEA.
        int  caseNr = AnalyticsService.ConsentResolver.resolveConsentState(adConsentGranted ? 1 : 0, false);

        // When userInEEA is false, both consents stay at 1 whatever the arguments are, so the
        // comparisons below treat ads and analytics as granted.
        int  googleAdsConsents = 1;
        int analyticsConsents = 1;
        if (userInEEA) {

            googleAdsConsents = AnalyticsService.ConsentResolver.resolveConsentState(adConsentGranted ? 1 : 0, false);
            analyticsConsents = AnalyticsService.ConsentResolver.resolveConsentState(consentedAnalytics ? 1 : 0, false);
        }

        // Ad flags are sent only when the stored value differs and the new value is 1, so a grant
        // is sent but a withdrawal is not. Example: stored 0 and new 1 sends; stored 1 and new 0
        // does not.
        boolean preference_ad_personalization = mP.getAdPersonalization() != googleAdsConsents;
        boolean guser_ad_data_collection = mP.getAdUserData() != googleAdsConsents;

        preference_ad_personalization = preference_ad_personalization && googleAdsConsents == 1;
        guser_ad_data_collection = guser_ad_data_collection && googleAdsConsents == 1;


        // Marketing and analytics flags are sent when the value differs, except for a change from
        // 1 to 0. Example: stored 0 and new 1 sends; stored 1 and new 0 does not.
        boolean gdpr_marketing_permission = mP.hasMarketingPermission() != caseNr && !(mP.hasMarketingPermission() == 1 && caseNr == 0);
        boolean analytics_ga_analytics_permission = mP.hasGoogleAnalyticsPermission() != analyticsConsents && !(mP.hasGoogleAnalyticsPermission() == 1 && analyticsConsents == 0);
        boolean analytics_fb_analytics_permission = mP.hasFacebookAnalyticsPermission() != analyticsConsents && !(mP.hasFacebookAnalyticsPermission() == 1 && analyticsConsents == 0);

        refreshConnectionState();

        var nodes = new ArrayList<ObjectNode>(7);

        if (preference_ad_personalization) {
            // Ad personalization goes out as two properties, google_ad_personalization and
            // google_npa, carrying the same value.
            nodes.add(requestBuilder.withName("google_ad_personalization", requestBuilder
                    .setProperty(SessionManager.getInstance().getCurrentSession().getToken(), this.appName,
                            "google_ad_personalization",
                            googleAdsConsents,
                            this.persistId,
                            14370761), null));
            nodes.add(requestBuilder.withName("google_npa", requestBuilder
                    .setProperty(SessionManager.getInstance().getCurrentSession().getToken(), this.appName,
                            "google_npa",
                            googleAdsConsents,
                            this.persistId,
                            14370761), null));
        }

        if (guser_ad_data_collection) {
            nodes.add(requestBuilder.withName("google_ad_user_data", requestBuilder
                    .setProperty(SessionManager.getInstance().getCurrentSession().getToken(), this.appName,
                            "google_ad_user_data",
                            googleAdsConsents,
                            this.persistId,
                            14370761), null));
        }

        if (gdpr_marketing_permission) {
            nodes.add(requestBuilder.withName("gdpr_marketing_permission", requestBuilder
                    .setProperty(SessionManager.getInstance().getCurrentSession().getToken(), this.appName,
                            "gdpr_marketing_permission",
                            caseNr,
                            this.persistId,
                            14370761), null));
        }

        if (analytics_ga_analytics_permission) {
            nodes.add(requestBuilder.withName("analytics_ga_analytics_permission", requestBuilder
                    .setProperty(SessionManager.getInstance().getCurrentSession().getToken(), this.appName,
                            "analytics_ga_analytics_permission",
                            analyticsConsents,
                            this.persistId,
                            14370761), null));
        }
        if (analytics_fb_analytics_permission) {
            nodes.add(requestBuilder.withName("facebook_fb_analytics_permission", requestBuilder
                    .setProperty(SessionManager.getInstance().getCurrentSession().getToken(), this.appName,
                            "facebook_fb_analytics_permission",
                            analyticsConsents,
                            this.persistId,
                            14370761), null));
        }
        if (google_eea) {
            // userInEEA is always true inside this branch, because google_eea requires it, so
            // the value sent is always 1.
            int value = userInEEA ? 1 : 0;
            nodes.add(requestBuilder.withName("google_eea", requestBuilder.setProperty(SessionManager.getInstance().getCurrentSession().getToken(), this.appName,
                            "google_eea",
                            value,
                            this.persistId,
                            14370761),
                    null));
        }
        if (gdpr_terms_of_service_accepted) {
            nodes.add(requestBuilder.withName("gdpr_terms_of_service_accepted", requestBuilder
                    .setProperty(SessionManager.getInstance().getCurrentSession().getToken(), this.appName, "gdpr_terms_of_service_accepted", 1, this.persistId,
                            14370761), null));
        }


        // Local properties change before the batch is sent, whatever the server answers. They
        // receive the raw arguments as 1 or 0, while the server gets the resolved values.
        if (nodes.size() > 0) {
            DataCachingManager.getInstance().getCurrentUser().getProperties().setPrivacy(
                    google_eea,
                    userInEEA ? 1 : 0,
                    gdpr_terms_of_service_accepted,
                    adConsentGranted ? 1 : 0,
                    consentedAnalytics ? 1 : 0);
            var r = new ApiClient(this.okHttpClient, getServiceUrlAndroid(), accessToken, MyApplication.getInstance().getApplicationContext(), this.requestBuilder, this.sessionCipher, 0, false);
            return r.withResponseType(type)

                    .withRetries(0)
                    .executeBatch(nodes.toArray(new ObjectNode[0]));
        }else {
            // null also means that no request was made, so callers must handle null as nothing
            // changed.
            return null;
        }

    }
    /**
     * Recalculate internet availability and connection quality from the Android
     * connectivity state.
     */
    public boolean refreshConnectionState()
    {
        // There are two detection paths. The capability check is used only when
        // useNetworkCapabilities is set and memory is not low; otherwise the DeviceInfo check decides.
        if(AnimationTiming.useNetworkCapabilities && !MyApplication.getInstance().hasLowMemory())
        {
            // hasInternetCapability is consulted only when useNetworkCapabilities is set and
            // memory is not low. Otherwise DeviceInfo decides.
            this.connected = AppUtils.hasInternetCapability(this.connectivityManager);
        }else {
            this.connected = DeviceInfo.isNetworkConnected(this.connectivityManager);
        }
        if (this.connected) {
            // Quality is checked only while connected, and a slow result is only logged.
            this.fastConnection = AppUtils.isNetworkGoodQuality(this.connectivityManager, MyApplication.getInstance());
            if (!this.fastConnection)
            {
                Logger.debug("CATLOP", "hasFastInternetConnection false");
            }

        } else {
            this.fastConnection = false;

        }
        // The return value combines connectivity with matchEnabled, so a false result can mean
        // connected with matching off. isConnected gives connectivity alone after this call.
        return this.isChatAndMatchEnabled();
    }
    /**
     * Fetch the conversation list and the marketing messages in one batch.
     */
    public ApiClient.Response requestConversationsAndMarketing(int conversationsListLimit, Class<?> type)
    {

        // The fetch time is stamped before the request, so it changes even when the request fails.
        MarketingMessageWorker.lastFetchTimeMillis= System.currentTimeMillis();

        refreshConnectionState();

        var r = new ApiClient(this.okHttpClient, getServiceUrlAndroid(), accessToken, MyApplication.getInstance().getApplicationContext(), this.requestBuilder, this.sessionCipher, 0, false);
        // The batch holds two named sub-requests: the conversation list from offset 0 with the
        // given limit, and the marketing messages.
        return r.withResponseType(type).withRetries(0).executeBatch(new ObjectNode[] {
                requestBuilder.withName("conversations_list",requestBuilder.getConversation(SessionManager.getInstance().getCurrentSession().getToken(), this.appName,
                        conversationsListLimit,
                        0,
                       this.persistId,
                       14370761),null),
                requestBuilder.withName("marketing_messages_list",requestBuilder.getMarketingMessage(SessionManager.getInstance().getCurrentSession().getToken(), this.appName,
                        this.persistId,14370761),null)});
    }

    public ApiClient.Response setProperty(
            String propertyName,
            int propertyValue,
            Class<?> type) {
        refreshConnectionState();

        var r = new ApiClient(this.okHttpClient, getServiceUrlAndroid(), accessToken, MyApplication.getInstance().getApplicationContext(), this.requestBuilder, this.sessionCipher, 0, false);
        return r.withResponseType(type)
                .withRetries(0)
                .setProperty(SessionManager.getInstance().getCurrentSession().getToken(), this.appName, propertyName, propertyValue, this.persistId,
                        14370761);
    }

    public ApiClient.Response getCountry(String countryCode, Class<?> type)
    {
        refreshConnectionState();

        var r = new ApiClient(this.okHttpClient, getServiceUrlAndroid(), accessToken, MyApplication.getInstance().getApplicationContext(), this.requestBuilder, this.sessionCipher, 0, false);
        // Only the countryCode, the persistent id and the fixed number are sent, with no user key or app
        // countryCode.
        return r.withResponseType(type).withRetries(0)
                .getCountry(countryCode, this.persistId, 14370761);

    }

    /**
     * bio, page and region are passed through to getProfileField as given.
     */
    public ApiClient.Response requestProfileField(String bio, int page, String region, Class<?> type)
    {
        refreshConnectionState();

        var r = new ApiClient(this.okHttpClient, getServiceUrlAndroid(), accessToken, MyApplication.getInstance().getApplicationContext(), this.requestBuilder, this.sessionCipher, 0, false);
        return r.withResponseType(type).withRetries(0)
                .getProfileField(SessionManager.getInstance().getCurrentSession().getToken(), this.appName, bio, page, region, this.persistId,
                        14370761);
    }

    public boolean isFyberButtonShown()
    {
        return this.showFyberButton;
    }

    public ApiClient.Response getCredit(int limit, int offset, Class<?> type)
    {
        refreshConnectionState();

        var r = new ApiClient(this.okHttpClient, getServiceUrlAndroid(), accessToken, MyApplication.getInstance().getApplicationContext(), this.requestBuilder,
                this.sessionCipher, 0, false);
        return r.withResponseType(type).withRetries(0)
                .getCredit(SessionManager.getInstance().getCurrentSession().getToken(), this.appName,
                        limit,
                        offset,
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

        // The adid argument is passed to triggerEvent unchanged. openSession calls this with the
        // string "install".
        ScheduledExecutorService installExecutor = Executors.newSingleThreadScheduledExecutor();
        installExecutor.schedule(()->
                {
                    try
                    {
                        refreshConnectionState();
                        var req = new ApiClient(this.okHttpClient, getServiceUrlAndroid(), accessToken, MyApplication.getInstance(), this.requestBuilder, this.sessionCipher, 0, false)
                                .triggerEvent(this.appName, adid, this.persistId, 14370761);

                        // Only a 204 status counts as success. A null
                        // response is also passed to the error report.
                        if (req == null || req.statusCode != 204)
                        {

                            CrashReporter.reportRequestError(req);

                        } else {

                            // The flag is kept in memory and under install_event_triggered, which
                            // loadSettings restores, so later sessions do not send it again.
                            this.installEventTriggered = true;
                            var pref = SharedPreferencesManager.catlopDataPrefs();
                            if (pref != null)
                            {
                                pref.edit()
                                        .putBoolean("install_event_triggered", this.installEventTriggered)
                                        .apply();
                            }
                        }
                    } catch (Exception ignored) {
                        // On an exception the flag stays unset, so a later openSession sends the
                        // event again.
                        CrashReporter.report(ignored);

                    }

                },
                0, TimeUnit.MILLISECONDS);
        installExecutor.shutdown();
        return;
    }

    /**
     * Request the server state once. Without a service url it is loaded first on a
     * background executor; in both cases the app chain is started afterwards.
     */
    public void requestServerState()
    {
        // Only the first call acts. With no serviceUrl yet, settings are loaded on a background
        // thread before the status check. Otherwise the check and the chain start run on the
        // caller's thread.
        if (!this.serverStateRequested) {
            this.serverStateRequested = true;
            if (this.serviceUrl == null) {
                Executors.newSingleThreadScheduledExecutor().schedule(() ->
                        {
                            try
                            {
                                // loadSettings may fill serviceUrl from preferences or the
                                // built-in config before the status request.
                                loadSettings();
                                getInstance().refreshConnectionState();
                                if (getInstance().isConnected()) {
                                    DataService.getInstance().requestServerStatus();
                                }
                                // If MainActivity is gone by now, the chain is not started and the
                                // task simply ends.
                                if (MainActivity.getInstance() != null) {
                                    Logger.debug("CATLOP",
                                            "requestServerState startAppChainWithGetServerStatus. isConnected? " + getInstance().isConnected());
                                    MainActivity.getInstance().startAppChainWithGetServerStatus();
                                    return;
                                }
                            } catch (Exception e) {
                                CrashReporter.report(e);
                            }
                        },
                        0, TimeUnit.MILLISECONDS);
                return;
            }
            // On this path MainActivity.getInstance() is used without a null check, so it needs a
            // live activity.
            getInstance().refreshConnectionState();
            if (getInstance().isConnected()) {
                DataService.getInstance().requestServerStatus();
            }
            Logger.debug("CATLOP",
                    "requestServerState startAppChainWithGetServerStatus. serviceUrl is null! isConnected? " + getInstance().isConnected());
            MainActivity.getInstance().startAppChainWithGetServerStatus();
        }
    }

    /**
     * True once requestServerState has acted: the process's first MainActivity started the chain.
     */
    public boolean isServerStateRequested() {
        return serverStateRequested;
    }

    /**
     * Without a persistent id, or without a current user while ads are disabled, a refresh
     * is scheduled. Otherwise a logged-in user on a start, login or registration page is
     * passed to the login handling, and the auto login is started while ads are disabled.
     */
    public void showPageForIdentifier()
    {
        // A zero persistId, or no current user while ads are off, schedules a project refresh with
        // no delay. Because the delay is 0, that refresh also refreshes the session first.
        if (this.persistId == 0 || (DataCachingManager.getInstance().getCurrentUser() == null && !MainActivity.adsEnabled)) {
            scheduleRefresh(0);

            return;
        }

        // In debug mode a logged-in user is not handed to login handling.
        if (DataCachingManager.getInstance().getCurrentUser() != null && !MainActivity.debugMode) {
            var pageIdentifier = NavigationManager.getInstance().getCurrentPage();
            if (pageIdentifier != null) {
                // Only start, login, password and registration pages hand the user over. On any
                // other page nothing changes.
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
        // With ads off, auto login starts on every path that gets this far, after the page
        // hand-off above.
        if (!MainActivity.adsEnabled) {
            MainActivity.getInstance().startAutoLogin(false);
        }
    }

    //</editor-fold>

    //<editor-fold desc="settings data">

    /**
     * Fetch the profile settings, credit balance and blocked profiles in one batch,
     * with the sticker groups and the new-like counter when stickers are requested.
     */
    public ApiClient.Response getInitialAppDataAsChain( boolean stickers,  Class<?> type)
    {

        refreshConnectionState();


        // Five slots with stickers and three without, matching the entries filled below. index
        // must reach the array length, because executeBatch receives the whole array.
        var nodes = new ObjectNode[stickers ? 5 : 3];
        int index = 0;

        nodes[index++] = requestBuilder.withName("profile_settings",requestBuilder.getSettingsProfile(SessionManager.getInstance().getCurrentSession().getToken(), this.appName,
                this.persistId,14370761),null);

        nodes[index++] = requestBuilder.withName("counter_credit_balance",requestBuilder.getCreditBalance(SessionManager.getInstance().getCurrentSession().getToken(), this.appName,

                this.persistId,
                14370761),null);

        // The blocked list is requested with limit 30 and offset 0, the same bounds as
        // schedulePayingUsersReport's balance query.
        nodes[index++] = requestBuilder.withName("blocked_profiles_list",requestBuilder.getBlockProfile(SessionManager.getInstance().getCurrentSession().getToken(), this.appName,
                30,
                0,
                this.persistId,
                14370761),null);

        if(stickers) {

            nodes[index++] = requestBuilder.withName("sticker_groups", requestBuilder.getSticker(SessionManager.getInstance().getCurrentSession().getToken(), this.appName,

                    this.persistId,
                    14370761), null);


            nodes[index++] = requestBuilder.withName("counter_like_new", requestBuilder.getLikeNew(SessionManager.getInstance().getCurrentSession().getToken(), this.appName,
                    this.persistId,
                    14370761), null);
        }

        var r = new ApiClient(this.okHttpClient, getServiceUrlAndroid(), accessToken, MyApplication.getInstance().getApplicationContext(), this.requestBuilder, this.sessionCipher, 0, false);
        return r.withResponseType(type)
                .withRetries(0)
                .executeBatch(nodes);
    }

    public ApiClient.Response getLike(int limit, int offset, Class<?> typeForGenericClass) {

        refreshConnectionState();

        var r = new ApiClient(this.okHttpClient, getServiceUrlAndroid(), accessToken, MyApplication.getInstance().getApplicationContext(), this.requestBuilder, this.sessionCipher, 0, false);
        return r.withResponseType(typeForGenericClass).withRetries(0).getLike(SessionManager.getInstance().getCurrentSession().getToken(), this.appName, limit, offset, this.persistId,
                14370761);

    }

    /**
     * Return the Apple redirect uri in lowercase form, or null when none is set.
     */
    public String getAppleRedirectUri()
    {
        var redirectUri = this.appleRedirectUri;
        return (redirectUri != null) ? redirectUri.toLowerCase(Locale.ENGLISH) : null;
    }

    public ApiClient.Response getLikeAll(Class<?> type) {
        refreshConnectionState();

        var r = new ApiClient(this.okHttpClient, getServiceUrlAndroid(), accessToken, MyApplication.getInstance().getApplicationContext(), this.requestBuilder, this.sessionCipher, 0, false);
        return r.withResponseType(type).withRetries(0).getLikeAll(SessionManager.getInstance().getCurrentSession().getToken(), this.appName,

                this.persistId, 14370761);
    }
    //</editor-fold>

    //<editor-fold desc="getters and setters">
    public String getCheckoutOnboardingCouponCode() {
        return checkoutOnboardingCouponCode;
    }

    // #endregion Analytics and Device Tracking



    public String getAppleClientId() {
        return appleClientId;
    }

    public String getBonusWelcomeCouponCode() {
        return bonusWelcomeCouponCode;
    }

    public boolean usesPaymentMethodSelector() {
        return usePaymentMethodSelector;
    }

    /**
     * Return whether the firebase event is to be sent when a purchase is consumed.
     */
    public boolean shouldSendFirebaseEvent() {
        // Logs the flag on every call before returning it.
        Logger.debug("CATLOP", "gp_client_send_firebase_event_on_consume? " + this.gpClientSendFirebaseEventOnConsume);

        return this.gpClientSendFirebaseEventOnConsume;
    }
    //</editor-fold>

    //<editor-fold desc="data services fetch some json">

    public ApiClient.Response getImageRequest(int limit, int offset, Class<?> responseType)
    {
        refreshConnectionState();

        var r = new ApiClient(this.okHttpClient, getServiceUrlAndroid(), accessToken, MyApplication.getInstance().getApplicationContext(), this.requestBuilder,
                this.sessionCipher, 0, false);
        return r.withResponseType(responseType).withRetries(0).getImageRequest(SessionManager.getInstance().getCurrentSession().getToken(), this.appName, limit, offset, this.persistId,
                14370761);

    }

    public ApiClient.Response getLikeMe(int limit, int offset, boolean markAsRead,
                                      Class<?> type) {
        refreshConnectionState();

        var r = new ApiClient(this.okHttpClient, getServiceUrlAndroid(), accessToken, MyApplication.getInstance().getApplicationContext(), this.requestBuilder, this.sessionCipher, 0, false);
        return r.withResponseType(type).withRetries(0).getLikeMe(SessionManager.getInstance().getCurrentSession().getToken(), this.appName,
                limit,
                offset,
                markAsRead,
                this.persistId,
                14370761);
    }

    public ApiClient.Response getFavoriteNew(Class<?> type)
    {
        refreshConnectionState();

        var r = new ApiClient(this.okHttpClient, getServiceUrlAndroid(), accessToken, MyApplication.getInstance().getApplicationContext(), this.requestBuilder, this.sessionCipher, 0, false);
        return r.withResponseType(type).withRetries(0)
                .getFavoriteNew(SessionManager.getInstance().getCurrentSession().getToken(), this.appName, this.persistId, 14370761);
    }
    //</editor-fold>

    //<editor-fold desc="data services CRUD">

    /**
     * Check a purchase; this request is built with a cache time of 72000000 ms.
     */
    public ApiClient.Response requestPurchaseCheck(Class<?> type, String sku, String confirmationId)
    {
        refreshConnectionState();


        // 72000000 goes in the seventh ApiClient argument, where the other methods pass 0.
        // Following the method's note on cache time, that is 20 hours in milliseconds.
        var r = new ApiClient(this.okHttpClient, getServiceUrlAndroid(), accessToken, MyApplication.getInstance().getApplicationContext(), this.requestBuilder, this.sessionCipher, 72000000L, false);

        // No session token is sent, only the app name, sku, confirmation id and the constant.
        return r.withResponseType(type).withRetries(0).checkPurchase(
                appName, sku, confirmationId, 14370761);


    }

    public ApiClient.Response updatePasswordProfile(String password, Class<?> type)
    {
        refreshConnectionState();

        var r = new ApiClient(this.okHttpClient, getServiceUrlAndroid(), accessToken, MyApplication.getInstance().getApplicationContext(), this.requestBuilder, this.sessionCipher, 0, false);
        return r.withResponseType(type).withRetries(0)

                .updatePasswordProfile(SessionManager.getInstance().getCurrentSession().getToken(), this.appName, password, this.persistId,
                        14370761);
    }

    public ApiClient.Response getEyecatcher( Class<?> responseType) {
        refreshConnectionState();

        var r = new ApiClient(this.okHttpClient, getServiceUrlAndroid(), accessToken, MyApplication.getInstance().getApplicationContext(), this.requestBuilder, this.sessionCipher, 0, false);
        return r.withResponseType(responseType)
                .withRetries(0)
                .getEyecatcher(SessionManager.getInstance().getCurrentSession().getToken(), appName, this.persistId, 14370761);
    }

    public ApiClient.Response updateUserProfile( UserProfileUpdateRequestDto payload, Class<?> type) {
        refreshConnectionState();

        var r = new ApiClient(this.okHttpClient, getServiceUrlAndroid(), accessToken, MyApplication.getInstance().getApplicationContext(), this.requestBuilder, this.sessionCipher, 0, false);
        return r.withResponseType(type)
                .withRetries(0)
                .updateProfile(SessionManager.getInstance().getCurrentSession().getToken(), appName,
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

    public ApiClient.Response getFavoriteAll(Class<?> webApiResponseDeserializeModel) {
        refreshConnectionState();
        var r = new ApiClient(this.okHttpClient, getServiceUrlAndroid(), accessToken, MyApplication.getInstance().getApplicationContext(), this.requestBuilder, this.sessionCipher, 0, false);
        return r.withResponseType(webApiResponseDeserializeModel)
                .withRetries(0)
                .getFavoriteAll(SessionManager.getInstance().getCurrentSession().getToken(), appName, this.persistId, 14370761);
    }

    public ApiClient.Response updateProfileLocation(double latitude, double longitude, Class<?> typeForGenericClass) {

        refreshConnectionState();

        var r = new ApiClient(this.okHttpClient, getServiceUrlAndroid(), accessToken, MyApplication.getInstance().getApplicationContext(), this.requestBuilder, this.sessionCipher, 0, false);
        return r.withResponseType(typeForGenericClass)
                .withRetries(0)
                .updateProfileLocation(SessionManager.getInstance().getCurrentSession().getToken(), appName, latitude, longitude, this.persistId,
                        14370761);
    }

    public ApiClient.Response updateSettingsProfile(boolean autoUnlock, boolean radar, int searchGender, int searchIntention, int ageFrom, int ageTo, boolean notificationDaily,
                                             boolean notificationMessage, boolean notificationBookmark, boolean notificationVisit, Class<?> type) {
        refreshConnectionState();
        var r = new ApiClient(this.okHttpClient, getServiceUrlAndroid(), accessToken, MyApplication.getInstance().getApplicationContext(), this.requestBuilder, this.sessionCipher, 0, false);
        return r.withResponseType(type).withRetries(0)
                .updateSettingsProfile(SessionManager.getInstance().getCurrentSession().getToken(),
                        appName,
                        autoUnlock,
                        radar,
                        searchGender,
                        searchIntention,
                        ageFrom,
                        ageTo,
                        notificationDaily,
                        notificationMessage,
                        notificationBookmark,
                        notificationVisit,
                        persistId,
                        14370761);
    }

    /**
     * Send the state of a payment process; the payment id is only passed on for aborted processes.
     */
    public ApiClient.Response requestPaymentProcess(CatlopPaymentProcess process, String receipt, Class<?> type) {
        refreshConnectionState();
        int paymentID = process.getPaymentID();
        // Example: an aborted process with payment id 42 sends 42, while a process that was not
        // aborted sends 0.
        int sentPaymentId = !process.isAborted() ? 0 : paymentID;
        var r = new ApiClient(this.okHttpClient, getServiceUrlAndroid(), accessToken, MyApplication.getInstance().getApplicationContext(), this.requestBuilder, this.sessionCipher, 0, false);
        return r.withResponseType(type).withRetries(0)
                .sendPaymentProcess(this.appName, SessionManager.getInstance().getCurrentSession().getToken(),
                        process.getProduct().getProvider(),
                        sentPaymentId,
                        receipt,
                        process.isAborted(),
                        this.persistId,
                        14370761);
    }

    //</editor-fold>

    //<editor-fold desc="old">


    public ApiClient.Response getIpInfo( String ip, Class<?> responseType) {

        refreshConnectionState();
        var r = new ApiClient(this.okHttpClient, getServiceUrlAndroid(), accessToken, MyApplication.getInstance().getApplicationContext(),
                this.requestBuilder, this.sessionCipher, 0, false);
        // As with getCountry, no user key or app name is sent.
        return r.withResponseType(responseType).withRetries(0).getIpInfo(
                ip,
                persistId, 14370761);
    }

    public ApiClient.Response unlockProfile(String profileSlug, Class<?> responseType) {

        refreshConnectionState();
        var r = new ApiClient(this.okHttpClient, getServiceUrlAndroid(), accessToken, MyApplication.getInstance().getApplicationContext(), this.requestBuilder, this.sessionCipher, 0, false);

        return r.withResponseType(responseType)
                .withRetries(0).unlockProfile(SessionManager.getInstance().getCurrentSession().getToken(),
                        this.appName, profileSlug, this.persistId,
                        14370761);

    }

    public ApiClient.Response getCreditBalance(Class<?> type)
    {
        refreshConnectionState();

        var r = new ApiClient(this.okHttpClient, getServiceUrlAndroid(), accessToken, MyApplication.getInstance().getApplicationContext(), this.requestBuilder, this.sessionCipher, 0, false);

        return r.withResponseType(type)
                .withRetries(0)
                .getCreditBalance(SessionManager.getInstance().getCurrentSession().getToken(), this.appName, this.persistId, 14370761);

    }

    public ApiClient.Response getImageAccess(int limit, int offset, Class<?> type)
    {

        refreshConnectionState();

        var r = new ApiClient(this.okHttpClient, getServiceUrlAndroid(), accessToken, MyApplication.getInstance().getApplicationContext(), this.requestBuilder, this.sessionCipher, 0, false);

        return r.withResponseType(type).withRetries(0).getImageAccess(SessionManager.getInstance().getCurrentSession().getToken(), this.appName, limit, offset, this.persistId,
                14370761);
    }

    public ApiClient.Response assignPreference(String userId, PreferenceIdentifier preference, Class responseClass) {
        refreshConnectionState();

        ApiClient apiClient = new ApiClient(this.okHttpClient, getServiceUrlAndroid(), this.accessToken, MyApplication.getInstance().getApplicationContext(), requestBuilder, this.sessionCipher, 0L, false).withResponseType(responseClass).withRetries(0);

        // Each of the four PreferenceIdentifier values maps to its own call. Any other value falls
        // through and returns null without sending anything.
        switch (preference) {
            case UNASSIGNED:
                return apiClient.removePreference(SessionManager.getInstance().getCurrentSession().getToken(), appName, userId, persistId, 14370761);

            case MAYBE:
                return apiClient.maybePreference(SessionManager.getInstance().getCurrentSession().getToken(), appName, userId, persistId, 14370761);

            case LIKE:
                return apiClient.likePreference(SessionManager.getInstance().getCurrentSession().getToken(), appName, userId, persistId, 14370761);

            case DISLIKE:
                return apiClient.dislikePreference(SessionManager.getInstance().getCurrentSession().getToken(), appName, userId, persistId, 14370761);
        }

        return null;
    }

    public ApiClient.Response getLikeNew(Class responseClass) {
        refreshConnectionState();

        return new ApiClient(this.okHttpClient, getServiceUrlAndroid(), this.accessToken, MyApplication.getInstance().getApplicationContext(), requestBuilder, this.sessionCipher, 0L, false).withResponseType(responseClass).withRetries(0).getLikeNew(SessionManager.getInstance().getCurrentSession().getToken(), appName, persistId, 14370761);
    }

    public long getCheckoutScrollBehavior() {
        return this.checkoutScrollBehavior;
    }

    public ApiClient.Response authenticate(String type, String identifier, String auth, Class responseClass) {
        refreshConnectionState();

        return new ApiClient(this.okHttpClient, getServiceUrlAndroid(), this.accessToken, MyApplication.getInstance().getApplicationContext(), requestBuilder, this.sessionCipher, 0L, false).withResponseType(responseClass).withRetries(0).authenticate(appName, type, identifier, auth, persistId, 14370761);
    }

    public ApiClient.Response fetchMarketingMessages(Class responseClass) {
        // Delegates to fetchMarketingMessages, so this also updates
        // MarketingMessageWorker.lastFetchTimeMillis.
        return this.fetchMarketingMessages(SessionManager.getInstance().getCurrentSession().getToken(), responseClass);
    }

    /**
     * Builds one batch that tries each stored credential in turn: restored API key, stored mail
     * and password, stored Facebook login, new anonymous mail, old anonymous mail. Each source
     * needs non-empty values to get an entry. The batch always ends with the profile fetch named
     * get_profile_with_new_api_key.
     */
    public ApiClient.Response autoLoginAndGetOwnProfileAsChain(Class responseClass) {
        refreshConnectionState();

        ObjectMapper objectMapper = new ObjectMapper();

        ArrayList<ObjectNode> flowControls = new ArrayList<>();

        String storedApiKey = SharedPreferencesManager.getInstance().restoreApiKey();
        if (storedApiKey != null && !storedApiKey.isEmpty()) {
            // The restored-key entry carries a flow control for status 200 with no target step.
            // The credential entries below name the final profile step and an api_key mapping.
            ObjectNode[] baseFlow = new ObjectNode[]{this.requestBuilder.buildFlowControl(HttpURLConnection.HTTP_OK, false, null, null)};
            flowControls.add(this.requestBuilder.withName("get_profile_with_restored_api_key", this.requestBuilder.getProfile(SessionManager.getInstance().getCurrentSession().getToken(), appName, null, false, persistId, 14370761), baseFlow));
        }

        String storedMail = SharedPreferencesManager.getInstance().getUserName();
        String storedPassword = SharedPreferencesManager.getInstance().getPassword();
        if (storedMail != null && !storedMail.isEmpty() && storedPassword != null && !storedPassword.isEmpty()) {
            ObjectNode[] mailFlow = new ObjectNode[]{this.requestBuilder.buildFlowControl(HttpURLConnection.HTTP_OK, true, "get_profile_with_new_api_key", objectMapper.createObjectNode().put("api_key", "api_key"))};
            flowControls.add(this.requestBuilder.withName("authenticate_with_restored_mail_credentials", this.requestBuilder.authenticateProxy(appName, storedMail, storedPassword, persistId, 14370761), mailFlow));
        }

        String restoredFacebookId = SharedPreferencesManager.getInstance().getFacebookId();
        String restoredFacebookToken = SharedPreferencesManager.getInstance().getFacebookToken();
        if (restoredFacebookId != null && !restoredFacebookId.isEmpty() && restoredFacebookToken != null && !restoredFacebookToken.isEmpty()) {
            ObjectNode[] facebookFlow = new ObjectNode[]{this.requestBuilder.buildFlowControl(HttpURLConnection.HTTP_OK, true, "get_profile_with_new_api_key", objectMapper.createObjectNode().put("api_key", "api_key"))};
            flowControls.add(this.requestBuilder.withName("authenticate_with_restored_facebook_credentials", this.requestBuilder.facebookAuthenticate(appName, restoredFacebookId, restoredFacebookToken, persistId, 14370761), facebookFlow));
        }

        String anonymousEmail = AnonymousRegistrationManager.getInstance().getAnonymousEmail();
        if (anonymousEmail != null && !anonymousEmail.isEmpty()) {
            ObjectNode[] anonymousFlow = new ObjectNode[]{this.requestBuilder.buildFlowControl(HttpURLConnection.HTTP_OK, true, "get_profile_with_new_api_key", objectMapper.createObjectNode().put("api_key", "api_key"))};
            // Both anonymous entries send getAnonymousPassword; only the email differs.
            flowControls.add(this.requestBuilder.withName("authenticate_with_new_anonymous_mail", this.requestBuilder.authenticateProxy(appName, anonymousEmail, AnonymousRegistrationManager.getInstance().getAnonymousPassword(), persistId, 14370761), anonymousFlow));
        }

        String storedAnonymousEmail = AnonymousRegistrationManager.getInstance().getStoredAnonymousEmail();
        if (storedAnonymousEmail != null && !storedAnonymousEmail.isEmpty()) {
            ObjectNode[] oldAnonymousFlow = new ObjectNode[]{this.requestBuilder.buildFlowControl(HttpURLConnection.HTTP_OK, true, "get_profile_with_new_api_key", objectMapper.createObjectNode().put("api_key", "api_key"))};
            flowControls.add(this.requestBuilder.withName("authenticate_with_old_anonymous_mail", this.requestBuilder.authenticateProxy(appName, storedAnonymousEmail, AnonymousRegistrationManager.getInstance().getAnonymousPassword(), persistId, 14370761), oldAnonymousFlow));
        }

        // The final entry's token is the literal placeholder_for_copy_param, and its flow control
        // is null.
        flowControls.add(this.requestBuilder.withName("get_profile_with_new_api_key", this.requestBuilder.getProfile("placeholder_for_copy_param", appName, null, false, persistId, 14370761), null));

        return new ApiClient(okHttpClient, getServiceUrlAndroid(), this.accessToken, MyApplication.getInstance().getApplicationContext(), requestBuilder, this.sessionCipher, 0L, false).withResponseType(responseClass).withRetries(0).executeBatch(flowControls.toArray(new ObjectNode[0]));
    }

    public ApiClient.Response fetchMarketingMessages(String deviceToken, Class responseClass) {
        MarketingMessageWorker.lastFetchTimeMillis = System.currentTimeMillis();
        refreshConnectionState();
        return new ApiClient(this.okHttpClient, getServiceUrlAndroid(), this.accessToken, MyApplication.getInstance().getApplicationContext(), requestBuilder, this.sessionCipher, 0L, false).withResponseType(responseClass).withRetries(0).getMarketingMessage(deviceToken, appName, persistId, 14370761);
    }

    public String getFacebookAppId() {
        return this.facebookAppId;
    }

    public ApiClient.Response deleteImage(int id, Class responseClass) {
        refreshConnectionState();

        return new ApiClient(this.okHttpClient, getServiceUrlAndroid(), this.accessToken, MyApplication.getInstance().getApplicationContext(), requestBuilder, this.sessionCipher, 0L, false).withResponseType(responseClass).withRetries(0).deleteImage(SessionManager.getInstance().getCurrentSession().getToken(), this.appName, id, this.persistId, 14370761);
    }

    public ApiClient.Response getMatch(int limit, int offset, boolean markAsRead, Class responseClass) {
        refreshConnectionState();

        return new ApiClient(this.okHttpClient, getServiceUrlAndroid(), this.accessToken, MyApplication.getInstance().getApplicationContext(), requestBuilder, this.sessionCipher, 0L, false).withResponseType(responseClass).withRetries(0).getMatch(SessionManager.getInstance().getCurrentSession().getToken(), appName, limit, offset, markAsRead, persistId, 14370761);
    }

    public String getFacebookClientToken() {
        return this.facebookClientToken;
    }

    public ApiClient.Response banditPlay(Class responseClass) {
        refreshConnectionState();

        return new ApiClient(this.okHttpClient, getServiceUrlAndroid(), this.accessToken, MyApplication.getInstance().getApplicationContext(), requestBuilder, this.sessionCipher, 0L, false).withResponseType(responseClass).withRetries(0).banditPlay(SessionManager.getInstance().getCurrentSession().getToken(), appName, persistId, 14370761);
    }

    public ApiClient.Response getMessageProposal(String profileSlug, Class responseClass) {
        refreshConnectionState();

        return new ApiClient(this.okHttpClient, getServiceUrlAndroid(), this.accessToken, MyApplication.getInstance().getApplicationContext(), requestBuilder, this.sessionCipher, 0L, false).withResponseType(responseClass).withRetries(0).getMessageProposal(SessionManager.getInstance().getCurrentSession().getToken(), appName, profileSlug, persistId, 14370761);
    }

    public boolean isAppleLoginHidden() {
        return this.hideAppleLogin;
    }

    public ApiClient.Response blockProfile(String profileSlug, Class responseClass) {
        refreshConnectionState();

        return new ApiClient(this.okHttpClient, getServiceUrlAndroid(), this.accessToken, MyApplication.getInstance().getApplicationContext(), requestBuilder, this.sessionCipher, 0L, false).withResponseType(responseClass).withRetries(0).blockProfile(SessionManager.getInstance().getCurrentSession().getToken(), appName, profileSlug, persistId, 14370761);
    }

    public ApiClient.Response getProfile(String profileSlug, String apiKey, boolean createVisit, Class responseClass) {
        refreshConnectionState();

        // A null apiKey falls back to the session token. An empty string is passed through as
        // is.
        String token = apiKey == null ? SessionManager.getInstance().getCurrentSession().getToken() : apiKey;

        // Missing mandatory values or product JSON trigger loadSettings on the caller's thread
        // before the client is built.
        if (this.serviceKey == null || getServiceUrlAndroid() == null || this.appName == null || this.catlopProductsJson == null) {
            loadSettings();
        }

        return new ApiClient(this.okHttpClient, getServiceUrlAndroid(), this.accessToken, MyApplication.getInstance().getApplicationContext(), requestBuilder, this.sessionCipher, 0L, false).withResponseType(responseClass).withRetries(0).getProfile(token, appName, profileSlug, createVisit, persistId, 14370761);
    }

    public boolean getLoaded() {
        return this.anr;
    }

    public ApiClient.Response buyFreeStickerGroupsAsChain(String[] keys, Class responseClass) {
        refreshConnectionState();

        // One slot per key plus one. Example: keys {a, b} give the entries a, b and
        // sticker_groups. An empty array sends only the sticker fetch.
        ObjectNode[] requests = new ObjectNode[keys.length + 1];

        for (int i = 0; i < keys.length; i++) {
            requests[i] = this.requestBuilder.withName(keys[i], this.requestBuilder.buyStickerGroup(SessionManager.getInstance().getCurrentSession().getToken(), this.appName, keys[i], this.persistId, 14370761), null);
        }

        // The sticker group fetch comes last in the batch, after every buy entry.
        requests[keys.length] = this.requestBuilder.withName("sticker_groups", this.requestBuilder.getSticker(SessionManager.getInstance().getCurrentSession().getToken(), this.appName, this.persistId, 14370761), null);

        return new ApiClient(this.okHttpClient, getServiceUrlAndroid(), this.accessToken, MyApplication.getInstance().getApplicationContext(), requestBuilder, this.sessionCipher, 0L, false).withResponseType(responseClass).withRetries(0).executeBatch(requests);
    }

    public ApiClient.Response getProfileLogin(String type, Class responseClass) {
        refreshConnectionState();

        return new ApiClient(this.okHttpClient, getServiceUrlAndroid(), this.accessToken, MyApplication.getInstance().getApplicationContext(), requestBuilder, this.sessionCipher, 0L, false).withResponseType(responseClass).withRetries(0).getProfileLogin(appName, type, SessionManager.getInstance().getCurrentSession().getToken(), persistId, 14370761);
    }

    public boolean getOffline() {
        return this.offline;
    }

    public ApiClient.Response buyStickerGroup(String stickerGroupName, Class responseClass) {
        refreshConnectionState();

        return new ApiClient(this.okHttpClient, getServiceUrlAndroid(), this.accessToken, MyApplication.getInstance().getApplicationContext(), requestBuilder, this.sessionCipher, 0L, false).withResponseType(responseClass).withRetries(0).buyStickerGroup(SessionManager.getInstance().getCurrentSession().getToken(), appName, stickerGroupName, persistId, 14370761);
    }

    /**
     * Polls the project endpoint after delayMillis on a fresh executor. An answered response (0 to
     * 499) updates project fields and resets the retry counter. A server error or failure may be
     * reported, schedules a new attempt in 7000 ms while the network is up or a retry run is under
     * way, and fetches remote config. refreshConfig follows unless the retry logic cleared
     * shouldReschedule.
     */
    public void scheduleRefresh(int delayMillis) {
        ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.schedule(() -> {
            try {
                AppConfigService.this.loadSettings();
                boolean shouldReschedule = true;

                if (delayMillis == 0) {
                    // A delay of 0 refreshes the session before the project request. Retries use
                    // 7000 and skip this step.
                    SessionManager.getInstance().refreshSession(false, true);
                }

                Logger.log("CATLOP", "app_get_project starting request with: serviceUrl = " + AppConfigService.this.androidServiceUrl + " ; project = " + AppConfigService.this.appName + " ; build = " + AppConfigService.this.buildNumber + " ; pageID = " + AppConfigService.this.pageId + " ; persistID = " + AppConfigService.this.persistId);

                refreshConnectionState();

                // Read once per attempt with isConnectedOrConnecting, separately from the
                // connected flag.
                boolean hasNetwork = AppUtils.isConnectedOrConnecting(this.connectivityManager);

                ApiClient.Response response = new ApiClient(this.okHttpClient, this.androidServiceUrl, this.accessToken, MyApplication.getInstance(), this.requestBuilder, this.sessionCipher, 0L, false).fetchProject(this.appName, String.valueOf(14370761), String.valueOf(this.pageId), String.valueOf(this.persistId));

                // 0 to 499 counts as answered. Any answer resets the retry counter, whether it is
                // a 200 or not.
                if (response.responseCode >= 0 && response.responseCode < 500) {
                    if (response.responseCode == HttpURLConnection.HTTP_OK) {
                        this.appVersionCode = 0;

                        JsonNode body = this.jsonMapper.readValue(response.rawBody, JsonNode.class);

                        Logger.log("CATLOP", "app_get_project response: " + body.toString());

                        // findPath searches the whole body, and missing keys keep the current
                        // values.
                        this.appName = body.findPath("project").asText(this.appName);

                        this.status = body.findPath("status").asText(this.status);

                        this.projectName = body.findPath("name").asText(this.projectName);

                        this.date = "2025-08-21";

                        this.version = "Y25.M8.D21.V14370761";
                        this.buildNumber = 14370761;
                        
                        this.projectSize = body.findPath("size").asText(this.projectSize);
                        
                        body.findPath("config_updateable").asBoolean();
                       

                    } else {
                        this.appVersionCode = 0;
                    }
                } else {
                    Logger.log("CATLOP", "app_get_project responseCode is " + response.responseCode + " complete response = " + response.body + " isConnected? " + this.connected + " hasFastConnection? " + this.fastConnection);

                    // Only the first failure of a run is reported, and only while chat and match
                    // are enabled and a fresh connectivity check agrees.
                    if (AppConfigService.this.isChatAndMatchEnabled() && AppConfigService.this.refreshConnectionState() && AppConfigService.this.appVersionCode <= 0) {
                        long executionMs = response.endTime - response.startTime;

                        // Codes -1 and 0, or a duration of 4500 to 12000 ms, go through
                        // reportRequestError. Example: code 503 after 800 ms logs "app_get_project
                        // error 503 after 800ms", as an exception when one is attached and
                        // reporting is on.
                        if ((response.responseCode >= -1 && response.responseCode <= 0) || (executionMs >= 4500L && executionMs <= 12000L)) {
                            CrashReporter.reportRequestError(response);
                        } else {
                            String message = "app_get_project error " + response.responseCode + " after " + executionMs + "ms";
                            if (response.error != null) {
                                if (!AnimationTiming.reportingDisabled) {
                                    CrashReporter.logException(response.error, message);
                                }
                            } else {
                                CrashReporter.logMessage(message);
                            }
                        }

                    }

                    // Retry while connected, or while a retry sequence is already running
                    if (hasNetwork || (this.appVersionCode > 0 && this.appVersionCode < 10)) {
                        // Example: the first failure raises the counter to 1, schedules a retry
                        // and still calls refreshConfig. The second raises it to 2 and skips
                        // refreshConfig. Offline from the start, no retry is scheduled. Once a run
                        // has started offline, retries go on until the counter reaches 10.
                        this.appVersionCode++;
                        scheduleRefresh(7000);
                        shouldReschedule = this.appVersionCode < 2;
                    }

                    // Remote config is fetched after every failed attempt.
                    AnalyticsService.getInstance().fetchRemoteConfig();
                }
                if (shouldReschedule) {
                    refreshConfig();

                    return;
                }

            } catch (Exception ex) {
                CrashReporter.report(ex);
                MainActivity.getInstance().startAutoLogin(false);
            }
        }, delayMillis, TimeUnit.MILLISECONDS);
        scheduler.shutdown();

    }

    public String getInstagramRedirectUri() {
        return this.instagramRedirectUri != null ? this.instagramRedirectUri.toLowerCase(Locale.ENGLISH) : null;
    }

    public ApiClient.Response redeemCoupon(String code, Class responseClass) {
        refreshConnectionState();

        return new ApiClient(this.okHttpClient, getServiceUrlAndroid(), this.accessToken, MyApplication.getInstance().getApplicationContext(), requestBuilder, this.sessionCipher, 0L, false).withResponseType(responseClass).withRetries(0).redeemCoupon(SessionManager.getInstance().getCurrentSession().getToken(), appName, code, persistId, 14370761);
    }

    public ApiClient.Response getSearchDistance(int limit, int offset, Class responseClass) {
        refreshConnectionState();

        return new ApiClient(this.okHttpClient, getServiceUrlAndroid(), this.accessToken, MyApplication.getInstance().getApplicationContext(), requestBuilder, this.sessionCipher, 0L, false).withResponseType(responseClass).withRetries(0).getSearchDistance(SessionManager.getInstance().getCurrentSession().getToken(), this.appName, limit, offset, persistId, 14370761);
    }

    public ApiClient.Response validateCoupon(String code, Class responseClass) {
        refreshConnectionState();

        return new ApiClient(this.okHttpClient, getServiceUrlAndroid(), this.accessToken, MyApplication.getInstance().getApplicationContext(), requestBuilder, this.sessionCipher, 0L, false).withResponseType(responseClass).withRetries(0).validateCoupon(SessionManager.getInstance().getCurrentSession().getToken(), appName, code, persistId, 14370761);
    }

    public ApiClient.Response getSearchMatch(int limit, int offset, Class responseClass) {
        refreshConnectionState();

        return new ApiClient(this.okHttpClient, getServiceUrlAndroid(), this.accessToken, MyApplication.getInstance().getApplicationContext(), requestBuilder, this.sessionCipher, 0L, false).withResponseType(responseClass).withRetries(0).getSearchMatch(SessionManager.getInstance().getCurrentSession().getToken(), this.appName, limit, offset, persistId, 14370761);
    }

    public ObjectMapper getMapper() {
        return this.jsonMapper;
    }

    public ApiClient.Response createBookmark(String slug, Class responseClass) {
        refreshConnectionState();

        return new ApiClient(this.okHttpClient, getServiceUrlAndroid(), this.accessToken, MyApplication.getInstance().getApplicationContext(), requestBuilder, this.sessionCipher, 0L, false).withResponseType(responseClass).withRetries(0).createBookmark(SessionManager.getInstance().getCurrentSession().getToken(), appName, slug, persistId, 14370761);
    }

    public ApiClient.Response getSearchPreferences(float latitude, float longitude, int limit, int offset, int searchGender, int searchIntention, int ageFrom, int ageTo, int onlineToday, int searchLastTime, Class responseClass) {
        refreshConnectionState();

        return new ApiClient(this.okHttpClient, getServiceUrlAndroid(), this.accessToken, MyApplication.getInstance().getApplicationContext(), requestBuilder, this.sessionCipher, 0L, false).withResponseType(responseClass).withRetries(0).getSearchPreferences(SessionManager.getInstance().getCurrentSession().getToken(), this.appName, latitude, longitude, limit, offset, searchGender, searchIntention, ageFrom, ageTo, onlineToday, searchLastTime, persistId, 14370761);
    }

    public long getDobChangeCooldownMinutes() {
        return this.dobChangeCooldownMinutes;
    }

    public ApiClient.Response createEyecatcher(Class responseClass) {
        refreshConnectionState();

        return new ApiClient(this.okHttpClient, getServiceUrlAndroid(), this.accessToken, MyApplication.getInstance().getApplicationContext(), requestBuilder, this.sessionCipher, 0L, false).withResponseType(responseClass).withRetries(0).createEyecatcher(SessionManager.getInstance().getCurrentSession().getToken(), appName, persistId, 14370761);
    }

    public ApiClient.Response getServerTime(Class responseClass) {
        refreshConnectionState();

        // A dedicated client built with 4500 is created on first use and kept for later
        // server-time requests.
        if (this.httpClient == null)
            this.httpClient = ApiClient.createHttpClient(4500);

        // withBackoff(0) and withRetries(0) make a single attempt. The server time is requested
        // with the app name and the constant only.
        return new ApiClient(this.httpClient, getServiceUrlAndroid(), this.accessToken, MyApplication.getInstance().getApplicationContext(), requestBuilder, this.sessionCipher, 0L, false).withResponseType(responseClass).withBackoff(0).withRetries(0).getServerTime(appName, String.valueOf(14370761));
    }

    public long getRegCooldownMinutes() {
        return this.regCooldownMinutes;
    }

    public ApiClient.Response createDeviceAdvertise(String deviceId, Class responseClass) {
        refreshConnectionState();

        return new ApiClient(this.okHttpClient, getServiceUrlAndroid(), this.accessToken, MyApplication.getInstance().getApplicationContext(), requestBuilder, this.sessionCipher, 0L, false).withResponseType(responseClass).withRetries(0).createDeviceAdvertise(SessionManager.getInstance().getCurrentSession().getToken(), appName, deviceId, persistId, 14370761);
    }

    public ApiClient.Response getSettingsProfile(Class responseClass) {
        refreshConnectionState();

        return new ApiClient(this.okHttpClient, getServiceUrlAndroid(), this.accessToken, MyApplication.getInstance().getApplicationContext(), requestBuilder, this.sessionCipher, 0L, false).withResponseType(responseClass).withRetries(0).getSettingsProfile(SessionManager.getInstance().getCurrentSession().getToken(), appName, persistId, 14370761);
    }

    public long getPersistId() {
        return this.persistId;
    }

    public ApiClient.Response createDeviceNotification(String registrationId, Class responseClass) {
        refreshConnectionState();

        return new ApiClient(this.okHttpClient, getServiceUrlAndroid(), this.accessToken, MyApplication.getInstance().getApplicationContext(), requestBuilder, this.sessionCipher, 0L, false).withResponseType(responseClass).withRetries(0).createDeviceNotification(SessionManager.getInstance().getCurrentSession().getToken(), appName, registrationId, persistId, 14370761);
    }

    public ApiClient.Response getSticker(Class responseClass) {
        refreshConnectionState();

        return new ApiClient(this.okHttpClient, getServiceUrlAndroid(), this.accessToken, MyApplication.getInstance().getApplicationContext(), requestBuilder, this.sessionCipher, 0L, false).withResponseType(responseClass).withRetries(0).getSticker(SessionManager.getInstance().getCurrentSession().getToken(), appName, persistId, 14370761);
    }

    public String getProductAvailabilities() {
        return this.productAvailabilities;
    }

    public ApiClient.Response createDailyCredit(Class responseClass) {
        refreshConnectionState();

        return new ApiClient(this.okHttpClient, getServiceUrlAndroid(), this.accessToken, MyApplication.getInstance().getApplicationContext(), requestBuilder, this.sessionCipher, 0L, false).withResponseType(responseClass).withRetries(0).createDailyCredit(SessionManager.getInstance().getCurrentSession().getToken(), appName, persistId, 14370761);
    }

    public ApiClient.Response getVisitMe(int limit, int offset, boolean markAsRead, Class responseClass) {
        refreshConnectionState();

        return new ApiClient(this.okHttpClient, getServiceUrlAndroid(), this.accessToken, MyApplication.getInstance().getApplicationContext(), requestBuilder, this.sessionCipher, 0L, false).withResponseType(responseClass).withRetries(0).getVisitMe(SessionManager.getInstance().getCurrentSession().getToken(), this.appName, limit, offset, markAsRead, persistId, 14370761);
    }

    public CatlopProductList getProductList() {
        return this.productList;
    }

    /** The credit cards on offer, the product list (CounterBalanceCallback calls it so). */
    public CatlopProductList getCardSettings() {
        // Returns the same object as getProductList.
        return getProductList();
    }

    public ApiClient.Response createGalleryRequest(String profileSlug, Class responseClass) {
        refreshConnectionState();

        return new ApiClient(this.okHttpClient, getServiceUrlAndroid(), this.accessToken, MyApplication.getInstance().getApplicationContext(), requestBuilder, this.sessionCipher, 0L, false).withResponseType(responseClass).withRetries(0).createGalleryRequest(SessionManager.getInstance().getCurrentSession().getToken(), appName, profileSlug, persistId, 14370761);
    }

    public ApiClient.Response handleGalleryRequest(String profileSlug, boolean accept, Class responseClass) {
        refreshConnectionState();

        ApiClient apiClient = new ApiClient(okHttpClient, getServiceUrlAndroid(), this.accessToken, MyApplication.getInstance().getApplicationContext(), requestBuilder, this.sessionCipher, 0L, false).withResponseType(responseClass).withRetries(0);

        if (accept) {
            return apiClient.acceptGalleryRequest(SessionManager.getInstance().getCurrentSession().getToken(), this.appName, profileSlug, this.persistId, 14370761);
        }
        return apiClient.rejectGalleryRequest(SessionManager.getInstance().getCurrentSession().getToken(), this.appName, profileSlug, this.persistId, 14370761);
    }

    public long getPushPermissionSheetTimingType() {
        return this.pushPermissionSheetTimingType;
    }

    public ApiClient.Response createProfileDebug(ObjectNode node) {
        refreshConnectionState();

        return new ApiClient(this.okHttpClient, getServiceUrlAndroid(), this.accessToken, MyApplication.getInstance().getApplicationContext(), requestBuilder, this.sessionCipher, 0L, false).withRetries(0).createProfileDebug(SessionManager.getInstance().getCurrentSession().getToken(), this.appName, node, this.persistId, 14370761);
    }

    public ApiClient.Response markAsRead(String profileSlug) {
        refreshConnectionState();

        // Unlike its neighbours, this sets no response type and no retry count before sending.
        return new ApiClient(this.okHttpClient, getServiceUrlAndroid(), this.accessToken, MyApplication.getInstance().getApplicationContext(), requestBuilder, this.sessionCipher, 0L, false).markAsRead(SessionManager.getInstance().getCurrentSession().getToken(), appName, profileSlug, persistId, 14370761);
    }

    /**
     * Prefers serviceUrl, then the Android URL, each with its suffix removed. With neither, the
     * result starts with the path. Example: base B and app name A give B/dp/emergency/A. An empty
     * app name falls back to the built-in default name.
     */
    public String buildServerStatusUrl() {
        StringBuilder urlBuilder = new StringBuilder();

        if (this.serviceUrl != null) {
            urlBuilder.append(AppUtils.removeServiceUrlSuffix(this.serviceUrl));
        } else if (this.androidServiceUrl != null) {
            urlBuilder.append(AppUtils.removeServiceUrlSuffix(this.androidServiceUrl));
        }

        urlBuilder.append("/dp/emergency/");

        if (this.appName != null && !this.appName.isEmpty()) {
            urlBuilder.append(this.appName);
        } else {
            urlBuilder.append("leaffair");
        }

        return urlBuilder.toString();
    }
}
