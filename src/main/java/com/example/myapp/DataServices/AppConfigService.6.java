package com.example.myapp.DataServices;

import app.util.AppUtils;
import app.util.Logger;
import app.registration3.AnimationTiming;
import android.net.ConnectivityManager;
import com.example.myapp.AnonymousRegistrationManager;
import com.example.myapp.Analytics.AnalyticsService;
import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.DataModel.CatlopProductList;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.PreferenceIdentifier;
import com.example.myapp.MainActivity;
import com.example.myapp.MyApplication;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.dorredex.lib.ApiClient;
import net.dorredex.lib.DatingRequestBuilder;

import okhttp3.OkHttpClient;

/**
 * Holds project settings and builds a fresh ApiClient for every call. All calls share
 * okHttpClient, headerStore and serviceClient, so changes to those affect every request.
 */
public class AppConfigService {
    private static volatile AppConfigService instance;

    /**
     * Unknown JSON fields are ignored, so new fields from the server do not make readValue throw.
     */
    private final ObjectMapper jsonMapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private String date;

    private String status;

    private String version;
    private String formattedVersion;

    private int buildNumber;

    private String projectName;
    private int appVersionCode;

    private net.dorredex.lib.SessionCipher serviceClient;

    private String serviceUrl;
    private String androidServiceUrl;
    private String apiSecret;

    private boolean chatEnabled;

    private boolean fastConnection;

    private String appName = "leaffair";


    private boolean anr = false;

    private long persistId;

    private long pageId;

    private long lastSuccessTime;

    /**
     * Resolved once at construction, so MyApplication.getInstance() must already return the
     * application when this class is instantiated.
     */
    private final ConnectivityManager connectivityManager = (ConnectivityManager) MyApplication.getInstance().getSystemService("connectivity");

    private String projectSize;

    private String serviceKey;

    /**
     * Shared by every request except fetchSlow, which uses its own client with a smaller value
     * passed to createClient.
     */
    private final OkHttpClient okHttpClient = ApiClient.createClient(10000);
    /**
     * Created lazily on the first fetchSlow call. Null until then.
     */
    private OkHttpClient httpClient;

    private CatlopProductList productList;

    private boolean sgClientSendFirebaseEvent;
    private boolean sgClientSendAdjustEvent;
    private boolean sgClientConsume;
    private boolean gpClientSendFirebaseEventOnConsume;
    private String catlopProductsJson;
    private String instagramRedirectUri;
    private String facebookAppId;
    private String facebookClientToken;

    private final DatingRequestBuilder headerStore = new DatingRequestBuilder();
    boolean hideSmallestProductUntilFirstSale;
    private boolean hideFacebookLogin = false;
    private boolean offline = false;
    private boolean hideAppleLogin = false;
    private boolean usePaymentMethodSelector;
    private boolean analyticsEnabled;
    private long pushPermissionSheetTimingType;
    private boolean showFyberButton = true;
    private boolean publisherSwitchEnabled;
    boolean attributionHandled;
    private long checkoutScrollBehavior = 0L;
    boolean deepLinkHandled;
    private String fraudDetectorId;
    /**
     * Default of 480 minutes is 8 hours, returned by getShortExpiry.
     */
    private long regCooldownMinutes = 480L;
    /**
     * Default of 10080 minutes is 7 days (7 × 24 × 60), returned by getLongExpiry.
     */
    private long dobChangeCooldownMinutes = 10080L;
    private boolean enableImageMessages = true;

    private String bonusWelcomeCouponCode;
    private String checkoutOnboardingCouponCode;
    private String productAvailabilities;

    /**
     * Each PreferenceIdentifier value maps to its own endpoint. A value not listed returns null,
     * and a null preference throws NullPointerException at the switch.
     */
    public ApiClient.ApiResponse fetchPreference(String userId, PreferenceIdentifier preference, Class responseClass) {
        refreshConnectionState();

        // withRetries(0) gives a single attempt. Callers must handle a failed response themselves.
        ApiClient apiClient = new ApiClient(this.okHttpClient, getServiceUrlAndroid(), this.apiSecret, MyApplication.getInstance().getApplicationContext(), headerStore, this.serviceClient, 0L, false).withResponseType(responseClass).withRetries(0);

        switch (preference) {
            case UNASSIGNED:
                return apiClient.updatePreferenceUnassigned(DataService.getSession().getCredentials().getToken(), appName, userId, persistId, 14370761);

            case MAYBE:
                return apiClient.updatePreferenceMaybe(DataService.getSession().getCredentials().getToken(), appName, userId, persistId, 14370761);

            case LIKE:
                return apiClient.updatePreferenceLike(DataService.getSession().getCredentials().getToken(), appName, userId, persistId, 14370761);

            case DISLIKE:
                return apiClient.updatePreferenceDislike(DataService.getSession().getCredentials().getToken(), appName, userId, persistId, 14370761);
        }

        return null;
    }

    public ApiClient.ApiResponse fetchOverview(Class responseClass) {
        refreshConnectionState();

        return new ApiClient(this.okHttpClient, getServiceUrlAndroid(), this.apiSecret, MyApplication.getInstance().getApplicationContext(), headerStore, this.serviceClient, 0L, false).withResponseType(responseClass).withRetries(0).getOverview(DataService.getSession().getCredentials().getToken(), appName, persistId, 14370761);
    }

    public long getStartTime() {
        return this.checkoutScrollBehavior;
    }

    public ApiClient.ApiResponse fetchWithParams(String param1, String param2, String param3, Class responseClass) {
        refreshConnectionState();

        return new ApiClient(this.okHttpClient, getServiceUrlAndroid(), this.apiSecret, MyApplication.getInstance().getApplicationContext(), headerStore, this.serviceClient, 0L, false).withResponseType(responseClass).withRetries(0).getLookup(appName, param1, param2, param3, persistId, 14370761);
    }

    public ApiClient.ApiResponse fetchDefault(Class responseClass) {
        // Delegates to fetchMarketingMessages, so this also updates
        // MarketingMessageWorker.lastInvocationTime.
        return this.fetchMarketingMessages(DataService.getSession().getCredentials().getToken(), responseClass);
    }

    /**
     * Builds one batch request. Login steps are added in a fixed order, and each is included only
     * when its stored credentials are non-null and non-empty. The profile step is always appended
     * last.
     */
    public ApiClient.ApiResponse loadProfileBatch(Class responseClass) {
        refreshConnectionState();

        ObjectMapper objectMapper = new ObjectMapper();

        ArrayList<ObjectNode> flowControls = new ArrayList<>();

        String storedApiKey = SharedPreferencesManager.getInstance().getApiKey();
        if (storedApiKey != null && !storedApiKey.isEmpty()) {
            // storedApiKey only decides whether this step is included. The request itself uses the
            // current session token.
            ObjectNode[] baseFlow = new ObjectNode[]{this.headerStore.buildFlowControl(HttpURLConnection.HTTP_OK, false, null, null)};
            flowControls.add(this.headerStore.withName("get_profile_with_restored_api_key", this.headerStore.getProfile(DataService.getSession().getCredentials().getToken(), appName, null, false, persistId, 14370761), baseFlow));
        }

        String storedMail = SharedPreferencesManager.getInstance().getUserName();
        String storedPassword = SharedPreferencesManager.getInstance().getPassword();
        if (storedMail != null && !storedMail.isEmpty() && storedPassword != null && !storedPassword.isEmpty()) {
            // Each authenticate step names "get_profile_with_new_api_key" as its flow target and
            // carries an {"api_key": "api_key"} node. Renaming the final step breaks all of them.
            ObjectNode[] mailFlow = new ObjectNode[]{this.headerStore.buildFlowControl(HttpURLConnection.HTTP_OK, true, "get_profile_with_new_api_key", objectMapper.createObjectNode().put("api_key", "api_key"))};
            flowControls.add(this.headerStore.withName("authenticate_with_restored_mail_credentials", this.headerStore.authenticateProxy(appName, storedMail, storedPassword, persistId, 14370761), mailFlow));
        }

        String restoredFacebookId = SharedPreferencesManager.getInstance().getFacebookId();
        String restoredFacebookToken = SharedPreferencesManager.getInstance().getFacebookToken();
        if (restoredFacebookId != null && !restoredFacebookId.isEmpty() && restoredFacebookToken != null && !restoredFacebookToken.isEmpty()) {
            ObjectNode[] facebookFlow = new ObjectNode[]{this.headerStore.buildFlowControl(HttpURLConnection.HTTP_OK, true, "get_profile_with_new_api_key", objectMapper.createObjectNode().put("api_key", "api_key"))};
            flowControls.add(this.headerStore.withName("authenticate_with_restored_facebook_credentials", this.headerStore.facebookAuthenticate(appName, restoredFacebookId, restoredFacebookToken, persistId, 14370761), facebookFlow));
        }

        String anonymousEmail = AnonymousRegistrationManager.getInstance().getAnonymousEmail();
        if (anonymousEmail != null && !anonymousEmail.isEmpty()) {
            ObjectNode[] anonymousFlow = new ObjectNode[]{this.headerStore.buildFlowControl(HttpURLConnection.HTTP_OK, true, "get_profile_with_new_api_key", objectMapper.createObjectNode().put("api_key", "api_key"))};
            // The new and old anonymous steps use the same getAnonymousPassword() value. Only the
            // email differs.
            flowControls.add(this.headerStore.withName("authenticate_with_new_anonymous_mail", this.headerStore.authenticateProxy(appName, anonymousEmail, AnonymousRegistrationManager.getInstance().getAnonymousPassword(), persistId, 14370761), anonymousFlow));
        }

        String storedAnonymousEmail = AnonymousRegistrationManager.getInstance().getStoredAnonymousEmail();
        if (storedAnonymousEmail != null && !storedAnonymousEmail.isEmpty()) {
            ObjectNode[] oldAnonymousFlow = new ObjectNode[]{this.headerStore.buildFlowControl(HttpURLConnection.HTTP_OK, true, "get_profile_with_new_api_key", objectMapper.createObjectNode().put("api_key", "api_key"))};
            flowControls.add(this.headerStore.withName("authenticate_with_old_anonymous_mail", this.headerStore.authenticateProxy(appName, storedAnonymousEmail, AnonymousRegistrationManager.getInstance().getAnonymousPassword(), persistId, 14370761), oldAnonymousFlow));
        }

        // Always present, even when no login step was added. In that case the batch has only this
        // step, sent with the literal "placeholder_for_copy_param" in place of a token.
        flowControls.add(this.headerStore.withName("get_profile_with_new_api_key", this.headerStore.getProfile("placeholder_for_copy_param", appName, null, false, persistId, 14370761), null));

        return new ApiClient(okHttpClient, getServiceUrlAndroid(), this.apiSecret, MyApplication.getInstance().getApplicationContext(), headerStore, this.serviceClient, 0L, false).withResponseType(responseClass).withRetries(0).executeBatch(flowControls.toArray(new ObjectNode[0]));
    }

    public ApiClient.ApiResponse fetchMarketingMessages(String deviceToken, Class responseClass) {
        // Stamped before the request runs, so the time is recorded even when the request fails or
        // throws.
        MarketingMessageWorker.lastInvocationTime = System.currentTimeMillis();
        refreshConnectionState();
        return new ApiClient(this.okHttpClient, getServiceUrlAndroid(), this.apiSecret, MyApplication.getInstance().getApplicationContext(), headerStore, this.serviceClient, 0L, false).withResponseType(responseClass).withRetries(0).getMarketingMessages(deviceToken, appName, persistId, 14370761);
    }

    public String getEmail() {
        return this.facebookAppId;
    }

    public ApiClient.ApiResponse fetchById(int id, Class responseClass) {
        refreshConnectionState();

        return new ApiClient(this.okHttpClient, getServiceUrlAndroid(), this.apiSecret, MyApplication.getInstance().getApplicationContext(), headerStore, this.serviceClient, 0L, false).withResponseType(responseClass).withRetries(0).getById(DataService.getSession().getCredentials().getToken(), this.appName, id, this.persistId, 14370761);
    }

    public ApiClient.ApiResponse fetchPage(int startOffset, int pageSize, boolean pagingFlag, Class responseClass) {
        refreshConnectionState();

        return new ApiClient(this.okHttpClient, getServiceUrlAndroid(), this.apiSecret, MyApplication.getInstance().getApplicationContext(), headerStore, this.serviceClient, 0L, false).withResponseType(responseClass).withRetries(0).getPage(DataService.getSession().getCredentials().getToken(), appName, startOffset, pageSize, pagingFlag, persistId, 14370761);
    }

    public String getPassword() {
        return this.facebookClientToken;
    }

    public ApiClient.ApiResponse fetchList(Class responseClass) {
        refreshConnectionState();

        return new ApiClient(this.okHttpClient, getServiceUrlAndroid(), this.apiSecret, MyApplication.getInstance().getApplicationContext(), headerStore, this.serviceClient, 0L, false).withResponseType(responseClass).withRetries(0).getList(DataService.getSession().getCredentials().getToken(), appName, persistId, 14370761);
    }

    public ApiClient.ApiResponse fetchByName(String name, Class responseClass) {
        refreshConnectionState();

        return new ApiClient(this.okHttpClient, getServiceUrlAndroid(), this.apiSecret, MyApplication.getInstance().getApplicationContext(), headerStore, this.serviceClient, 0L, false).withResponseType(responseClass).withRetries(0).getByName(DataService.getSession().getCredentials().getToken(), appName, name, persistId, 14370761);
    }

    public boolean getEnabled() {
        return this.hideAppleLogin;
    }

    public ApiClient.ApiResponse fetchByKey(String key, Class responseClass) {
        refreshConnectionState();

        return new ApiClient(this.okHttpClient, getServiceUrlAndroid(), this.apiSecret, MyApplication.getInstance().getApplicationContext(), headerStore, this.serviceClient, 0L, false).withResponseType(responseClass).withRetries(0).getByKey(DataService.getSession().getCredentials().getToken(), appName, key, persistId, 14370761);
    }

    public ApiClient.ApiResponse fetchAuthorized(String authKey, String authToken, boolean includeMetadata, Class responseClass) {
        refreshConnectionState();

        // A null authToken falls back to the session token. An empty string is passed through as
        // is.
        String token = authToken == null ? DataService.getSession().getCredentials().getToken() : authToken;

        // Reloads settings when any of these values is still null, before the client is built from
        // them.
        if (this.serviceKey == null || getServiceUrlAndroid() == null || this.appName == null || this.catlopProductsJson == null) {
            loadSettings();
        }

        return new ApiClient(this.okHttpClient, getServiceUrlAndroid(), this.apiSecret, MyApplication.getInstance().getApplicationContext(), headerStore, this.serviceClient, 0L, false).withResponseType(responseClass).withRetries(0).getAuthorized(token, appName, authKey, includeMetadata, persistId, 14370761);
    }

    public boolean getLoaded() {
        return this.anr;
    }

    public ApiClient.ApiResponse fetchMultiple(String[] keys, Class responseClass) {
        refreshConnectionState();

        // One slot per key plus a final "sticker_groups" request. An empty keys array sends a
        // batch with only that request.
        ObjectNode[] requests = new ObjectNode[keys.length + 1];

        for (int i = 0; i < keys.length; i++) {
            // Each key serves as both the step name and the request parameter, so duplicate keys
            // produce duplicate step names.
            requests[i] = this.headerStore.withName(keys[i], this.headerStore.buyStickerGroup(DataService.getSession().getCredentials().getToken(), this.appName, keys[i], this.persistId, 14370761), null);
        }

        requests[keys.length] = this.headerStore.withName("sticker_groups", this.headerStore.getSticker(DataService.getSession().getCredentials().getToken(), this.appName, this.persistId, 14370761), null);

        return new ApiClient(this.okHttpClient, getServiceUrlAndroid(), this.apiSecret, MyApplication.getInstance().getApplicationContext(), headerStore, this.serviceClient, 0L, false).withResponseType(responseClass).withRetries(0).executeBatch(requests);
    }

    public ApiClient.ApiResponse fetchTagged(String tag, Class responseClass) {
        refreshConnectionState();

        return new ApiClient(this.okHttpClient, getServiceUrlAndroid(), this.apiSecret, MyApplication.getInstance().getApplicationContext(), headerStore, this.serviceClient, 0L, false).withResponseType(responseClass).withRetries(0).getTagged(appName, tag, DataService.getSession().getCredentials().getToken(), persistId, 14370761);
    }

    public boolean getOffline() {
        return this.offline;
    }

    public ApiClient.ApiResponse fetchByHash(String hash, Class responseClass) {
        refreshConnectionState();

        return new ApiClient(this.okHttpClient, getServiceUrlAndroid(), this.apiSecret, MyApplication.getInstance().getApplicationContext(), headerStore, this.serviceClient, 0L, false).withResponseType(responseClass).withRetries(0).getByHash(DataService.getSession().getCredentials().getToken(), appName, hash, persistId, 14370761);
    }

    /**
     * Fetches project data after delayMillis and schedules its own retries. appVersionCode counts
     * consecutive failed attempts and is reset to 0 on any response from 0 to 499.
     */
    public void scheduleRefresh(int delayMillis) {
        ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.schedule(() -> {
            try {
                AppConfigService.this.loadSettings();
                boolean shouldReschedule = true;

                // Only the immediate (delay 0) call refreshes the session. The 7000 ms retries do
                // not.
                if (delayMillis == 0) {
                    DataService.getSession().refreshSession(false, true);
                }

                Logger.log("CATLOP", "app_get_project starting request with: serviceUrl = " + AppConfigService.this.androidServiceUrl + " ; project = " + AppConfigService.this.appName + " ; build = " + AppConfigService.this.buildNumber + " ; pageID = " + AppConfigService.this.pageId + " ; persistID = " + AppConfigService.this.persistId);

                refreshConnectionState();

                // Connectivity is sampled before the request, so the retry decision reflects the
                // state at the start of the attempt.
                boolean hasNetwork = AppUtils.isConnectedOrConnecting(this.connectivityManager);

                ApiClient.ApiResponse response = new ApiClient(this.okHttpClient, this.androidServiceUrl, this.apiSecret, MyApplication.getInstance(), this.headerStore, this.serviceClient, 0L, false).fetchProject(this.appName, String.valueOf(14370761), String.valueOf(this.pageId), String.valueOf(this.persistId));

                // Codes 0 to 499 mean the server answered. Negative codes and 5xx go to the error
                // and retry branch.
                if (response.responseCode >= 0 && response.responseCode < 500) {
                    if (response.responseCode == HttpURLConnection.HTTP_OK) {
                        this.appVersionCode = 0;

                        JsonNode body = this.jsonMapper.readValue(response.body, JsonNode.class);

                        Logger.log("CATLOP", "app_get_project response: " + body.toString());

                        // asText(default) keeps the previous value when the field is absent,
                        // because findPath then returns a missing node.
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
                    Logger.log("CATLOP", "app_get_project responseCode is " + response.responseCode + " complete response = " + response.body + " isConnected? " + this.chatEnabled + " hasFastConnection? " + this.fastConnection);

                    // Errors are reported only on the first failure of a sequence (appVersionCode
                    // still 0), so the 7000 ms retries do not report again.
                    if (AppConfigService.this.isChatAndMatchEnabled() && AppConfigService.this.refreshConnectionState() && AppConfigService.this.appVersionCode <= 0) {
                        long executionMs = response.endTime - response.startTime;

                        // Codes -1 and 0, or any attempt lasting 4500 to 12000 ms inclusive, go to
                        // reportRequestError. Everything else is logged with its code and
                        // duration.
                        if ((response.responseCode >= -1 && response.responseCode <= 0) || (executionMs >= 4500L && executionMs <= 12000L)) {
                            CrashReporter.reportRequestError(response);
                        } else {
                            String message = "app_get_project error " + response.responseCode + " after " + executionMs + "ms";
                            if (response.error != null) {
                                // When AnimationTiming.reportingDisabled is set, failures that
                                // carry an exception are not logged at all.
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
                        this.appVersionCode++;
                        scheduleRefresh(7000);
                        // refreshConfig runs only on the first failure of a chain. Example:
                        // counter 0 becomes 1, so refreshConfig runs. Then 1 becomes 2, so it is
                        // skipped, though the 7000 ms retry is still scheduled.
                        shouldReschedule = this.appVersionCode < 2;
                    }

                    AnalyticsService.getInstance().fetchRemoteConfig();
                }
                // Also true on every 0 to 499 response, so refreshConfig follows each successful
                // or client-error fetch.
                if (shouldReschedule) {
                    refreshConfig();

                    return;
                }

            } catch (Exception ex) {
                // Any exception, including a JSON parse failure, skips refreshConfig and schedules
                // no retry. Auto-login is started instead.
                CrashReporter.report(ex);
                MainActivity.getInstance().startAutoLogin2(false);
            }
        }, delayMillis, TimeUnit.MILLISECONDS);

    }

    public String getCountryCode2() {
        // Locale.ENGLISH gives the same lowercase result on every device locale; Turkish casing of
        // "I" is the usual example. A null value stays null.
        return this.instagramRedirectUri != null ? this.instagramRedirectUri.toLowerCase(Locale.ENGLISH) : null;
    }

    public ApiClient.ApiResponse fetchByValue(String value, Class responseClass) {
        refreshConnectionState();

        return new ApiClient(this.okHttpClient, getServiceUrlAndroid(), this.apiSecret, MyApplication.getInstance().getApplicationContext(), headerStore, this.serviceClient, 0L, false).withResponseType(responseClass).withRetries(0).getByValue(DataService.getSession().getCredentials().getToken(), appName, value, persistId, 14370761);
    }

    public ApiClient.ApiResponse fetchRange(int fromValue, int toValue, Class responseClass) {
        refreshConnectionState();

        return new ApiClient(this.okHttpClient, getServiceUrlAndroid(), this.apiSecret, MyApplication.getInstance().getApplicationContext(), headerStore, this.serviceClient, 0L, false).withResponseType(responseClass).withRetries(0).getRange(DataService.getSession().getCredentials().getToken(), this.appName, fromValue, toValue, persistId, 14370761);
    }

    public ApiClient.ApiResponse fetchByTag(String tag, Class responseClass) {
        refreshConnectionState();

        return new ApiClient(this.okHttpClient, getServiceUrlAndroid(), this.apiSecret, MyApplication.getInstance().getApplicationContext(), headerStore, this.serviceClient, 0L, false).withResponseType(responseClass).withRetries(0).getByTag(DataService.getSession().getCredentials().getToken(), appName, tag, persistId, 14370761);
    }

    public ApiClient.ApiResponse fetchRecent(int param1, int param2, Class responseClass) {
        refreshConnectionState();

        return new ApiClient(this.okHttpClient, getServiceUrlAndroid(), this.apiSecret, MyApplication.getInstance().getApplicationContext(), headerStore, this.serviceClient, 0L, false).withResponseType(responseClass).withRetries(0).getRecent(DataService.getSession().getCredentials().getToken(), this.appName, param1, param2, persistId, 14370761);
    }

    public ObjectMapper getMapper() {
        return this.jsonMapper;
    }

    public ApiClient.ApiResponse fetchBySlug(String slug, Class responseClass) {
        refreshConnectionState();

        return new ApiClient(this.okHttpClient, getServiceUrlAndroid(), this.apiSecret, MyApplication.getInstance().getApplicationContext(), headerStore, this.serviceClient, 0L, false).withResponseType(responseClass).withRetries(0).getBySlug(DataService.getSession().getCredentials().getToken(), appName, slug, persistId, 14370761);
    }

    public ApiClient.ApiResponse fetchLayout(float param1, float param2, int param3, int param4, int param5, int param6, int param7, int param8, int param9, int param10, Class responseClass) {
        refreshConnectionState();

        return new ApiClient(this.okHttpClient, getServiceUrlAndroid(), this.apiSecret, MyApplication.getInstance().getApplicationContext(), headerStore, this.serviceClient, 0L, false).withResponseType(responseClass).withRetries(0).getLayout(DataService.getSession().getCredentials().getToken(), this.appName, param1, param2, param3, param4, param5, param6, param7, param8, param9, param10, persistId, 14370761);
    }

    public long getLongExpiry() {
        return this.dobChangeCooldownMinutes;
    }

    public ApiClient.ApiResponse fetchAllItems(Class responseClass) {
        refreshConnectionState();

        return new ApiClient(this.okHttpClient, getServiceUrlAndroid(), this.apiSecret, MyApplication.getInstance().getApplicationContext(), headerStore, this.serviceClient, 0L, false).withResponseType(responseClass).withRetries(0).getAllItems(DataService.getSession().getCredentials().getToken(), appName, persistId, 14370761);
    }

    public ApiClient.ApiResponse fetchSlow(Class responseClass) {
        refreshConnectionState();

        if (this.httpClient == null)
            this.httpClient = ApiClient.createClient(4500);

        // Uses the separate client, no backoff and no session token. Only the app name and build
        // value are sent.
        return new ApiClient(this.httpClient, getServiceUrlAndroid(), this.apiSecret, MyApplication.getInstance().getApplicationContext(), headerStore, this.serviceClient, 0L, false).withResponseType(responseClass).withBackoff(0).withRetries(0).getSlow(appName, String.valueOf(14370761));
    }

    public long getShortExpiry() {
        return this.regCooldownMinutes;
    }

    public ApiClient.ApiResponse fetchByLabel(String label, Class responseClass) {
        refreshConnectionState();

        return new ApiClient(this.okHttpClient, getServiceUrlAndroid(), this.apiSecret, MyApplication.getInstance().getApplicationContext(), headerStore, this.serviceClient, 0L, false).withResponseType(responseClass).withRetries(0).getByLabel(DataService.getSession().getCredentials().getToken(), appName, label, persistId, 14370761);
    }

    public ApiClient.ApiResponse fetchLatest(Class responseClass) {
        refreshConnectionState();

        return new ApiClient(this.okHttpClient, getServiceUrlAndroid(), this.apiSecret, MyApplication.getInstance().getApplicationContext(), headerStore, this.serviceClient, 0L, false).withResponseType(responseClass).withRetries(0).getLatest(DataService.getSession().getCredentials().getToken(), appName, persistId, 14370761);
    }

    public long getPersistId() {
        return this.persistId;
    }

    public ApiClient.ApiResponse fetchByIdentifier(String identifier, Class responseClass) {
        refreshConnectionState();

        return new ApiClient(this.okHttpClient, getServiceUrlAndroid(), this.apiSecret, MyApplication.getInstance().getApplicationContext(), headerStore, this.serviceClient, 0L, false).withResponseType(responseClass).withRetries(0).getByIdentifier(DataService.getSession().getCredentials().getToken(), appName, identifier, persistId, 14370761);
    }

    public ApiClient.ApiResponse fetchFirst(Class responseClass) {
        refreshConnectionState();

        return new ApiClient(this.okHttpClient, getServiceUrlAndroid(), this.apiSecret, MyApplication.getInstance().getApplicationContext(), headerStore, this.serviceClient, 0L, false).withResponseType(responseClass).withRetries(0).getFirst(DataService.getSession().getCredentials().getToken(), appName, persistId, 14370761);
    }

    public String getFacebookToken() {
        return this.productAvailabilities;
    }

    public ApiClient.ApiResponse fetchFeatured(Class responseClass) {
        refreshConnectionState();

        return new ApiClient(this.okHttpClient, getServiceUrlAndroid(), this.apiSecret, MyApplication.getInstance().getApplicationContext(), headerStore, this.serviceClient, 0L, false).withResponseType(responseClass).withRetries(0).getFeatured(DataService.getSession().getCredentials().getToken(), appName, persistId, 14370761);
    }

    public ApiClient.ApiResponse fetchFiltered(int startOffset, int maxCount, boolean detailed, Class responseClass) {
        refreshConnectionState();

        return new ApiClient(this.okHttpClient, getServiceUrlAndroid(), this.apiSecret, MyApplication.getInstance().getApplicationContext(), headerStore, this.serviceClient, 0L, false).withResponseType(responseClass).withRetries(0).getFiltered(DataService.getSession().getCredentials().getToken(), this.appName, startOffset, maxCount, detailed, persistId, 14370761);
    }

    public CatlopProductList getProductList() {
        return this.productList;
    }

    public ApiClient.ApiResponse fetchByCode(String code, Class responseClass) {
        refreshConnectionState();

        return new ApiClient(this.okHttpClient, getServiceUrlAndroid(), this.apiSecret, MyApplication.getInstance().getApplicationContext(), headerStore, this.serviceClient, 0L, false).withResponseType(responseClass).withRetries(0).getByCode(DataService.getSession().getCredentials().getToken(), appName, code, persistId, 14370761);
    }

    public ApiClient.ApiResponse fetchConditional(String param1, boolean useExtendedFilter, Class responseClass) {
        refreshConnectionState();

        ApiClient apiClient = new ApiClient(okHttpClient, getServiceUrlAndroid(), this.apiSecret, MyApplication.getInstance().getApplicationContext(), headerStore, this.serviceClient, 0L, false).withResponseType(responseClass).withRetries(0);

        if (useExtendedFilter) {
            return apiClient.getConditional(DataService.getSession().getCredentials().getToken(), this.appName, param1, this.persistId, 14370761);
        }
        return apiClient.getConditionalAlt(DataService.getSession().getCredentials().getToken(), this.appName, param1, this.persistId, 14370761);
    }

    public long getLastCheckTime() {
        return this.pushPermissionSheetTimingType;
    }

    public ApiClient.ApiResponse submitNode(ObjectNode node) {
        refreshConnectionState();

        // No response type is set, so the response body is left to ApiClient's default handling.
        return new ApiClient(this.okHttpClient, getServiceUrlAndroid(), this.apiSecret, MyApplication.getInstance().getApplicationContext(), headerStore, this.serviceClient, 0L, false).withRetries(0).postNode(DataService.getSession().getCredentials().getToken(), this.appName, node, this.persistId, 14370761);
    }

    public ApiClient.ApiResponse fetchByText(String text) {
        refreshConnectionState();

        // Neither response type nor retry count is set here, so ApiClient's defaults apply, unlike
        // the other calls.
        return new ApiClient(this.okHttpClient, getServiceUrlAndroid(), this.apiSecret, MyApplication.getInstance().getApplicationContext(), headerStore, this.serviceClient, 0L, false).getByText(DataService.getSession().getCredentials().getToken(), appName, text, persistId, 14370761);
    }

    /**
     * Prefers serviceUrl over androidServiceUrl. Example: a base of "<base>" with a non-empty
     * appName gives "<base>/dp/emergency/<appName>".
     */
    public String buildBaseUrl() {
        StringBuilder urlBuilder = new StringBuilder();

        if (this.serviceUrl != null) {
            urlBuilder.append(AppUtils.removeServiceUrlSuffix(this.serviceUrl));
        } else if (this.androidServiceUrl != null) {
            urlBuilder.append(AppUtils.removeServiceUrlSuffix(this.androidServiceUrl));
        }

        // When both URLs are null, the result has no host and starts with "/dp/emergency/".
        urlBuilder.append("/dp/emergency/");

        // A null or empty appName falls back to the same literal that appName is initialised with.
        if (this.appName != null && !this.appName.isEmpty()) {
            urlBuilder.append(this.appName);
        } else {
            urlBuilder.append("leaffair");
        }

        return urlBuilder.toString();
    }
}
