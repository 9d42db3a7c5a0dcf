package com.example.myapp.DataServices;

import textutil.StringUtils;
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

import okhttp3.OkHttpClient;

public class AppConfigService {

    private static volatile AppConfigService instance;
    /**
     * "connectivity" is the name behind Context.CONNECTIVITY_SERVICE.
     */
    private final ConnectivityManager connectivityManager = (ConnectivityManager) MyApplication.getInstance().getSystemService("connectivity");
    private long lastRefresh;
    private boolean gpClientConsume;
    boolean currencyBlankOnCheckout;
    private boolean gpClientSendFirebaseEvent;
    private boolean gpClientSendAdjustEvent;


    private boolean networkAvailable;

    private OkHttpClient okHttpClient;
    private long retryDelay;
    private long cacheWindowStart;
    private long cacheWindowEnd;
    private long clientTimeMatch;
    private long lastSuccessTime;
    private long lastOffsetCalcTime;
    /**
     * Long.MAX_VALUE is the sentinel for no cached server offset.
     */
    private long cachedTimeOffset = Long.MAX_VALUE;

    private final OkHttpClient httpClientDefault = ApiClient.createClient( 10_000);

    /**
     * Unknown JSON properties are ignored, so extra fields in a response do not fail
     * deserialization.
     */
    private final ObjectMapper jsonMapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private CatlopProductList productList;
    private long lastOpenTime;
    private boolean debugLoggingEnabled;

    boolean publisherSwitchEnabled;
    private String date, projectName = "leaffair", status, version, appName, helpbotSlug = "leaffair-help-bot", projectSize, adjustWhitelist, emergencyServiceUrl;
    private String adjustInappReporting = "payment_with_revenue", catlopProductsJson, authToken, accessToken, serviceUrl, androidServiceUrl;
    private String productAvailabilities;
    private String bonusWelcomeCouponCode;
    private String checkoutOnboardingCouponCode;
    private String  fraudDetectorId;
    private int buildNumber, appVersionCode;
    private boolean chatEnabled, useGpSubscriptions, analyticsEnabled, showFyberButton = true;
    boolean useNuveiSubscriptions;
    private boolean enableImageMessages = true;
    public boolean useFacebookLogin = false;
    private boolean fastConnection = false, hideFacebookLogin = false,hideInstagramLogin = false,hideGoogleLogin = false,hideAppleLogin = false, usePaymentMethodSelector;
    private boolean hideSmallestProductUntilFirstSale;
    private String facebookAppId;
    private String facebookClientToken;
    private String instagramAppId;
    private String instagramRedirectUri;
    private String appleClientId;
    private String appleRedirectUri;
    private boolean legalConsentOptin = false;


    private long persistId, pageId;
    private long checkoutScrollBehavior = 0L;
    /**
     * The default of 480 minutes is 8 hours.
     */
    private long regCooldownMinutes = 480L;
    /**
     * The default of 10080 minutes is 7 days.
     */
    private long dobChangeCooldownMinutes = 10080L;
    private long bonusCreditGameIntroductionMinutes = 10L;
    private long updateInfoGracefulUntil = -1L;
    private long updateInfoForceFrom = -1L;
    private long pushPermissionSheetTimingType;

    private SessionCipher sessionCipher;

    private final DatingRequestBuilder headerStore = new DatingRequestBuilder();
    private boolean gpClientSendFirebaseEventOnConsume;

    private String getServiceUrlAndroid()
    {
        return androidServiceUrl;
    }

    /**
     * Lazily created singleton. The volatile field and the second null check under the lock keep
     * it to one instance across threads.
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
     * Opens the publisher session once per persist id when both Adjust attribution and the install
     * referrer are present. If usePersistIdParam is set and either one is still missing, it
     * reports which one instead.
     */
    private void refreshSessionIfNeeded(boolean usePersistIdParam) {
        AdjustAttribution attribution = AnalyticsService.getInstance().getAttribution();
        boolean isAdjustAttributionValid =
                (attribution != null) && StringUtils.isNotEmpty(AnalyticsService.getInstance().getAttribution().trackerName);
        boolean isInstallReferrerValid =
                (AnalyticsService.getInstance().getPublisherRef() != null) &&
                        StringUtils.isNotEmpty(AnalyticsService.getInstance().getPublisherRef().getValue());
        // Organic tracker names, compared case-insensitively, lead to a session only when
        // usePersistIdParam is set.
        if (publisherSwitchEnabled && isAdjustAttributionValid && isInstallReferrerValid && (usePersistIdParam || !"organic".equals(AnalyticsService.getInstance().getAttribution().trackerName.toLowerCase(Locale.US))))
        {
            // The flag is keyed per persist id; 0 means no publisher request has been recorded for
            // it.
            String flagKey = "publisher_referer_publisher_request_" + persistId;
            long lastPublisherRequest = SharedPreferencesManager.miscPrefs().getLong(flagKey, 0);
            if (lastPublisherRequest == 0) {
                // Open the session once the rest of the start-up delay has passed
                long timeoutMs = 2000;

                {
                    if (MyApplication.getInstance().hasLowMemory()) {
                        // Low-memory devices wait 3000 ms instead of 2000.
                        timeoutMs = 3000;
                    }
                }
                long openSessionTime = System.currentTimeMillis();
                // Waits only for what remains of the delay since the last open. With a 2000 ms
                // timeout, an open 1,500 ms ago gives 500, one over 2000 ms ago gives 0, and no
                // recorded open gives the full 2000.
                long openSessionTimeout = lastOpenTime <= 0 ? timeoutMs : openSessionTime - lastOpenTime > timeoutMs ? 0 : timeoutMs - (openSessionTime - lastOpenTime);
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    // The flag is read again after the delay so that a request recorded in the
                    // meantime is not repeated.
                    if (SharedPreferencesManager.miscPrefs().getLong(flagKey, 0) == 0)
                        scheduleOpenSession(true, usePersistIdParam);
                }, openSessionTimeout);
            }
        }
        else if (usePersistIdParam && (!isAdjustAttributionValid || !isInstallReferrerValid)) // Attribution data still incomplete after the timeout
        {
            String flagKey = "publisher_referer_publisher_request_" + persistId;
            long lastPublisherRequest = SharedPreferencesManager.miscPrefs().getLong(flagKey, 0);
            // A report is sent only while no publisher request is recorded for this persist id.
            if (lastPublisherRequest == 0) {
                // Report which attribution source is missing
                Logger.log("CATLOP", "PublisherSwitchDebug refreshSessionIfNeeded. publisher_ data not available after timeout!");
                final String baseCrashMessage;
                {
                    String crashMessage;
                    if (!isAdjustAttributionValid && !isInstallReferrerValid) {
                        crashMessage = "Adjust Attribution and Install Referrer not available after timeout.";
                    } else if (!isAdjustAttributionValid) {
                        crashMessage = "Adjust Attribution not available after timeout.";
                    } else {
                        crashMessage = "Install Referrer not available after timeout.";
                    }
                    baseCrashMessage = crashMessage;
                }
                // The reachability probe runs only when Adjust attribution is the missing part and
                // the network is marked available. Every other case sends a plain report.
                if (!isAdjustAttributionValid && networkAvailable)
                {
                    final long timeoutMs = 10_000;
                    // Each call creates its own single-thread executor, and the zero delay starts
                    // the task right away on that thread.
                    Executors.newSingleThreadScheduledExecutor().schedule(() -> {
                        String localCrashMessage = baseCrashMessage;
                    
                        boolean isAdjustComReachable;
                        try {
                            final int timeout = (int)timeoutMs;
                            // Waits up to 10 seconds for adjust.com. Any failure to resolve or
                            // probe the host counts as unreachable.
                            isAdjustComReachable = InetAddress.getByName("adjust.com").isReachable(timeout);
                        } catch (Throwable t) {
                            // Only the first line of the exception message is appended, which
                            // keeps the report to one line.
                            if (t.getLocalizedMessage() != null)
                                localCrashMessage += " " + t.getClass().getName() + ": " + t.getLocalizedMessage().split("\n")[0];
                            isAdjustComReachable = false;
                        }
                    
                        localCrashMessage += ". adjust.com is " + (isAdjustComReachable ? "" : "not") + " reachable.";
                        if (!isAdjustComReachable) {
                            // The advertising id is added only when adjust.com is unreachable. A
                            // null id, or one that isZeroId flags, is reported as not available.
                            if (AnimationTiming.gpsAdid == null || AnalyticsService.getInstance().isZeroId(AnimationTiming.gpsAdid))
                                localCrashMessage += " gps_adid is also not available.";
                            else
                                localCrashMessage += " gps_adid: " + AnimationTiming.gpsAdid;
                        }

                        Throwable localCrashException = new Throwable(localCrashMessage);
                        CrashReporter.logException(localCrashException, localCrashException.getMessage());
                    }, 0, TimeUnit.MILLISECONDS); // the reachability check blocks, so it runs on its own thread
                }
                else
                {
                    // Report only while the main activity is active and loaded
                    if (MainActivity.getInstance().isActive() && MainActivity.getInstance().isLoaded()) {
                        // Notes a missing connection when the network is marked unavailable.
                        final String localCrashMessage = baseCrashMessage + (networkAvailable ? "" : " Device has no internet connection.");
                        final Throwable localCrashException = new Throwable(localCrashMessage);
                        CrashReporter.logException(localCrashException, localCrashException.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Persists the current config and stamps last_refresh with the wall clock. It does nothing
     * when the preferences are unavailable, and apply() writes asynchronously.
     */
    private void saveToPreferences() {
        SharedPreferences prefs = SharedPreferencesManager.catlopDataPrefs();
        if(prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            // Stored values are found under these exact key names, including spellings such as
            // "update_info_gracefull_untill" and the "sg_client_" keys for the gp fields. Renaming
            // a key leaves earlier values behind under the old name.
            editor.putLong("last_refresh", System.currentTimeMillis())
                    .putString("project", projectName)
                    .putString("status", status)
                    .putString("name", appName)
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
                    .putString("service_key", authToken)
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
                    .putBoolean("sg_client_consume", gpClientConsume)
                    .putBoolean("sg_client_send_firebase_event", gpClientSendFirebaseEvent)
                    .putBoolean("sg_client_send_adjust_event", gpClientSendAdjustEvent)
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
     * The raw products string is stored on its own under catlop_products, and nothing is stored
     * when the preferences are unavailable.
     */
    private void saveCatlopProducts(String products) {
        SharedPreferences prefs = SharedPreferencesManager.catlopDataPrefs();
        if(prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("catlop_products", products).apply();
        }
    }

    public long getUpdateInfoForceFrom() {
        return updateInfoForceFrom;
    }

    public long getUpdateInfoGracefullUntil() {
        return updateInfoGracefulUntil;
    }

    /**
     * Each builder re-checks connectivity and builds a fresh ApiClient on the shared HTTP client
     * with retries disabled. Here isPost only chooses between post and get, which take identical
     * arguments.
     */
    public ApiClient.RequestBuilder buildConditionalRequest(boolean isPost, String actionData, Class<?> responseType) {
        refreshConnectionState();
        ApiClient client = new ApiClient(httpClientDefault, getServiceUrlAndroid(), accessToken,
                MyApplication.getInstance().getApplicationContext(), headerStore, sessionCipher, 0L, false)
                .withResponseType(responseType).withRetries(0);
        if (isPost) {
            return client.post(LocationManager2.getInstance().getSession().getId(), projectName, actionData, persistId, 14370761);
        } else {
            return client.get(LocationManager2.getInstance().getSession().getId(), projectName, actionData, persistId, 14370761);
        }
    }


    public ApiClient.RequestBuilder buildRequest(Class<?> responseType) {
        refreshConnectionState();
        return new ApiClient(httpClientDefault, getServiceUrlAndroid(), accessToken,
                MyApplication.getInstance().getApplicationContext(), headerStore, sessionCipher, 0L, false)
                .withResponseType(responseType).withRetries(0).sendWithCredentials(
                LocationManager2.getInstance().getSession().getId(),
                projectName, persistId, 14370761);
    }

    public ApiClient.RequestBuilder createRequestWithThreeStrings(String param1, String param2, String param3, Class<?> responseType) {
        refreshConnectionState();
        ApiClient client = new ApiClient(httpClientDefault, getServiceUrlAndroid(), accessToken,
                MyApplication.getInstance().getApplicationContext(), headerStore, sessionCipher, 0L, false)
                .withResponseType(responseType).withRetries(0);
        return client.sendThreeParams(projectName, param1, param2, param3,
                LocationManager2.getInstance().getSession().getId(), persistId, 14370761);
    }

    public ApiClient.RequestBuilder buildRequestWithString(String param1, Class<?> responseType) {
        refreshConnectionState();
        ApiClient client = new ApiClient(httpClientDefault, getServiceUrlAndroid(), accessToken,
                MyApplication.getInstance().getApplicationContext(), headerStore, sessionCipher, 0L, false)
                .withResponseType(responseType).withRetries(0);
        return client.sendWithTag(LocationManager2.getInstance().getSession().getId(), projectName, param1, persistId, 14370761);
    }

    public ApiClient.RequestBuilder buildRequestWithIntAndString(int intParam, String stringParam, Class<?> responseType) {
        refreshConnectionState();
        ApiClient client = new ApiClient(httpClientDefault, getServiceUrlAndroid(), accessToken,
                MyApplication.getInstance().getApplicationContext(), headerStore, sessionCipher, 0L, false)
                .withResponseType(responseType).withRetries(0);
        return client.sendWithId(LocationManager2.getInstance().getSession().getId(), projectName, intParam, stringParam, persistId, 14370761);
    }

    /**
     * paymentProcess and its product are dereferenced directly, so neither may be null.
     */
    public ApiClient.RequestBuilder buildPaymentRequest(CatlopPaymentProcess paymentProcess, Class<?> responseType) {
        refreshConnectionState();
        ApiClient client = new ApiClient(httpClientDefault, getServiceUrlAndroid(), accessToken,
                MyApplication.getInstance().getApplicationContext(), headerStore, sessionCipher, 0L, false)
                .withResponseType(responseType).withRetries(0);

        return client.sendPaymentProcess(projectName, paymentProcess.getProduct().getProductId(),
                LocationManager2.getInstance().getSession().getId(), "android", paymentProcess.getPaymentID(),
                true, false, null, persistId, 14370761);
    }

    /**
     * Opens the session only while analytics is not enabled.
     */
    public void refreshIfNotInitialized() {
        if (!analyticsEnabled)
            scheduleOpenSession(false, false);
    }

    public long getSyncedTimeMillis(boolean v) {
        // The stored sync values are read from preferences only while the start value is still 0;
        // later calls reuse the fields.
        if(cacheWindowStart == 0){
            cacheWindowStart = SharedPreferencesManager.getInstance().getServerTime();
            cacheWindowEnd = SharedPreferencesManager.getInstance().getServerTimeMatch();
            clientTimeMatch = SharedPreferencesManager.getInstance().getClientTimeMatch();
        }
        // Without a stored server match nothing can be derived. On API 33+ the network time clock
        // is tried, and it throws when no network time is known. After that, v decides between the
        // wall clock and 0.
        if(cacheWindowStart == 0 || cacheWindowEnd == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                try {
                    return SystemClock.currentNetworkTimeClock().millis();
                } catch (Throwable ignored) {}
            }
            if(v) {
                return System.currentTimeMillis();
            }
            return 0;
        }
        // Reuse the cached offset for up to 60 seconds
        long clientTime = System.currentTimeMillis();
        if (clientTime < lastOffsetCalcTime + 60_000)
            if (cachedTimeOffset != Long.MAX_VALUE)
                return clientTime + cachedTimeOffset;
        final long nowRealtime = SystemClock.elapsedRealtime(); // CLOCK_BOOTTIME of modern Android
        // Server time now is the stored server time plus the boot-clock time elapsed since the
        // match, so changes to the wall clock do not shift it. For example, server time 1,000,000
        // matched at realtime 5,000, with realtime now 65,000, gives 1,060,000.
        final long backendTimeMillis = cacheWindowStart + (nowRealtime - cacheWindowEnd);
        // Wall clock minus boot clock stays constant until the device clock is set or the device
        // reboots, because the boot clock then restarts at zero.
        final long clientTimeRelation = clientTime - nowRealtime;
        // Holds the relation stored by the previous computation. The next line overwrites the
        // stored value, so each call compares against the call before it.
        lastSuccessTime = SharedPreferencesManager.getInstance().getClientTimeRelation();
        SharedPreferencesManager.getInstance().setClientTimeRelation(clientTimeRelation);
        final long relationDrift = lastSuccessTime - clientTimeRelation;
        // Drift of more than 50 seconds either way discards the cached offset. For example, a
        // previous relation of 100,000 and a current one of 30,000 gives 70,000.
        if (relationDrift > 50_000 || relationDrift <= -50_000) {
            cachedTimeOffset = Long.MAX_VALUE;
            // While drift persists, the location refresh is triggered at most once per 60 seconds
            // of wall time.
            if (clientTime > lastRefresh + 60_000 /*bad timestamp recalculation interval*/) {
                lastRefresh = clientTime;
                LocationManager2.getInstance().refreshLocation(false, true);
            }
            // A zero previous relation means none had been stored, so the first call always shows
            // large drift. It still falls through and returns the backend-derived time, without
            // caching an offset.
            if(lastSuccessTime != 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    try {
                        return SystemClock.currentNetworkTimeClock().millis();
                    } catch (Throwable ignored) {}
                }
                // With a known previous relation and large drift, the backend-derived time is not
                // returned. API 33+ tries network time first; otherwise v picks between the wall
                // clock and 0.
                return v ? clientTime : 0;
            }
        } else {
            // The offset and its timestamp are recorded only when drift is within bounds.
            cachedTimeOffset = clientTime - backendTimeMillis;
            lastOffsetCalcTime = clientTime;
        }
        return backendTimeMillis;
    }
}
