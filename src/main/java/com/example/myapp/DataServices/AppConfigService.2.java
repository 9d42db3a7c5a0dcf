package com.example.myapp.DataServices;

import app.ads.AdvertisingInfo;
import app.text.StringUtils;
import app.util.AppUtils;
import app.util.Logger;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import com.example.myapp.Analytics.AnalyticsService;
import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.DataModel.CatlopProductList;
import com.example.myapp.DataServices.DataTransferObjects.RegistrationRequestDto;
import com.example.myapp.MainActivity;
import com.example.myapp.MyApplication;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.dorredex.lib.ApiClient;
import net.dorredex.lib.DatingRequestBuilder;
import net.dorredex.lib.DeviceInfo;
import net.dorredex.lib.SessionCipher;

import okhttp3.OkHttpClient;

public class AppConfigService {

    private String adjustWhitelist;
    private String serviceUrl;
    private String androidServiceUrl;
    private String configDate;
    private String region;
    private String language;
    private long lastSuccessTime;
    private long lastConfigTime;
    private long persistId;
    private long pageId;
    private long lastOpenTime;
    private OkHttpClient secondaryHttpClient;
    private CatlopProductList productList;
    private SessionCipher serviceClient;
    private boolean installEventTriggered;
    private String imageServerUrl;
    private boolean chatEnabled;
    private String chatServerUrl;
    private boolean matchEnabled;
    private String paymentUrl;
    private boolean sessionOpened;
    private String fraudDetectorId;
    private boolean adsEnabled;
    private String accessToken;
    private String termsUrl;
    private String privacyUrl;
    private String helpUrl;
    private String serviceKey;
    /**
     * Unknown fields in server responses are ignored rather than failing the parse.
     */
    private final ObjectMapper jsonMapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    /**
     * The same instance is handed to every ApiClient created by this class.
     */
    private final DatingRequestBuilder headerStore = new DatingRequestBuilder();
    private String helpbotSlug = "leaffair-help-bot";
    private String appName = "leaffair";
    private boolean debugLoggingEnabled = false;
    private boolean configLoaded = false;
    private boolean configLoading = false;
    private boolean fastConnection = false;
    private boolean enableImageMessages = true; // enabled by default
    /**
     * Resolved at construction, so MyApplication.getInstance() must already be available when this
     * class is created.
     */
    private final ConnectivityManager connectivityManager = (ConnectivityManager) MyApplication.getInstance().getSystemService("connectivity");
    private final OkHttpClient okHttpClient = ApiClient.createHttpClient(10000);

    /**
     * Opens the dating session on the server in the background and, when attribution is available,
     * sends the publisher data along with it.
     */
    public void openSession(boolean retryOnFailure, boolean includeOrganic) {
        lastOpenTime = System.currentTimeMillis();
        // The body runs on its own background thread with no delay, so the caller returns at once.
        // Every exit path below clears the loading indicator, including the early return and the
        // catch block.
        Executors.newSingleThreadScheduledExecutor().schedule(() -> {
            try {
                loadSettings();
                String androidId = MyApplication.getInstance().getAndroidId();
                String installationId = MyApplication.getInstance().getInstallationId();
                // This check runs after loadSettings(), so values restored from storage count as
                // present.
                if (serviceKey == null || getServiceUrlAndroid() == null || appName == null) {
                    CrashReporter.logError("CATLOP: mandatory config params not found");
                    MainActivity.getInstance().setLoading(false);
                    return;
                }
                Logger.log("CATLOP", "dating_open_session is refreshing..");
                String publisher = null;
                // The id is looked up only while the field is null, so it is resolved at most once
                // per instance.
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
                        if ((fraudDetectorId = AppUtils.getFraudDetectorId(true)) == null) {
                            // An empty id is stored instead of null. On later launches getString()
                            // then returns "" rather than null, so the lookup is not repeated
                            // until the stored version code falls behind again.
                            fraudDetectorId = "";
                        }
                        preferences.edit().putString("FraudDetector", fraudDetectorId).apply();
                    }
                }
                // With an id "x" this gives HARDWARE + "/" + FINGERPRINT + "/x". When the id is
                // null or empty, Build.PRODUCT alone is used.
                String deviceId = fraudDetectorId != null && !fraudDetectorId.isEmpty()
                        ? Build.HARDWARE + "/" + Build.FINGERPRINT + "/" + fraudDetectorId
                        : Build.PRODUCT;
                String deviceDetails = AppUtils.getDeviceDetails(false);
                // The key is per persist id. A stored hash of 0 (the getLong default) means
                // publisher data has not been saved for that id yet.
                String publisherKey = "publisher_referer_publisher_request_" + persistId;
                long storedPublisherHash = SharedPreferencesManager.attributionPrefs().getLong(publisherKey, 0L);
                String publisherRequest;
                JsonNode publisherRequestNode;
                long publisherHash;
                String referrer;
                // publisher data is sent only once per persist id
                if (AnalyticsService.getInstance().getAttribution() != null
                        && StringUtils.isNotEmpty(AnalyticsService.getInstance().getAttribution().network)
                        && AnalyticsService.getInstance().getReferrerDetails() != null && storedPublisherHash == 0L
                        && (includeOrganic || !"organic".equals(AnalyticsService.getInstance().getAttribution().network.toLowerCase(Locale.US)))) {
                    ObjectMapper mapper = new ObjectMapper();
                    ObjectNode request = mapper.createObjectNode();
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
                    // Missing identifiers are sent as empty strings, so these keys are always
                    // present in the request.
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
                    if (AdvertisingInfo.gpsAdid != null && !AnalyticsService.getInstance().isInvalidAdId(AdvertisingInfo.gpsAdid)) {
                        request.put("gps_adid", AdvertisingInfo.gpsAdid);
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
                    // costAmount must not be null here, since doubleValue() is called on it. A NaN
                    // amount is sent as 0.0.
                    request.put("cost_amount",
                            Double.isNaN(AnalyticsService.getInstance().getAttribution().costAmount.doubleValue()) ? 0.0
                            : AnalyticsService.getInstance().getAttribution().costAmount.doubleValue());
                    request.put("cost_currency", AnalyticsService.getInstance().getAttribution().costCurrency);
                    request.put("fb_install_referrer", AnalyticsService.getInstance().getAttribution().fbInstallReferrer);
                    referrer = AnalyticsService.getInstance().getReferrerDetails().getInstallReferrer();
                    request.put("referrer", referrer);
                    request.put("referrer_click_timestamp_seconds", AnalyticsService.getInstance().getReferrerDetails().getReferrerClickTimestampSeconds());
                    request.put("referrer_click_timestamp_server_seconds", AnalyticsService.getInstance().getReferrerDetails().getReferrerClickTimestampServerSeconds());
                    request.put("install_begin_timestamp_seconds", AnalyticsService.getInstance().getReferrerDetails().getInstallBeginTimestampSeconds());
                    request.put("install_begin_timestamp_server_seconds", AnalyticsService.getInstance().getReferrerDetails().getInstallBeginTimestampServerSeconds());
                    if (AnalyticsService.getInstance().getReferrerDetails().getInstallVersion() != null) {
                        request.put("install_version", AnalyticsService.getInstance().getReferrerDetails().getInstallVersion());
                    } else {
                        request.put("install_version", "");
                    }
                    // Unlike the ids above, country code and install channel are left out entirely
                    // when null or empty.
                    if (AnalyticsService.getInstance().getReferrerDetails().getGrsCountryCode() != null
                            && !AnalyticsService.getInstance().getReferrerDetails().getGrsCountryCode().isEmpty()) {
                        request.put("grs_country_code", AnalyticsService.getInstance().getReferrerDetails().getGrsCountryCode());
                    }
                    if (AnalyticsService.getInstance().getReferrerDetails().getInstallChannel() != null
                            && !AnalyticsService.getInstance().getReferrerDetails().getInstallChannel().isEmpty()) {
                        request.put("install_channel", AnalyticsService.getInstance().getReferrerDetails().getInstallChannel());
                    }
                    publisherRequest = request.toString();
                    // The node sent to the server is parsed from the same text that is hashed and
                    // stored, so all three match.
                    publisherRequestNode = mapper.readTree(publisherRequest);
                    // The hash covers the referrer followed by the request text. A non-zero
                    // publisherHash later marks that publisher data was attached, which controls
                    // saving and retrying.
                    publisherHash = DeviceInfo.hash(referrer + publisherRequest);
                    publisher = "adjust";
                } else {
                    Logger.log("CATLOP",
                            "PublisherSwitchDebug callOpenSession. Adjust Attribution is still not available");
                    publisherRequest = null;
                    referrer = null;
                    publisherRequestNode = null;
                    publisherHash = 0L;
                }
                // The previous state is captured before the flag is forced on. It is passed to the
                // server, and on failure it decides whether this call should turn the flag back
                // off.
                boolean wasSessionOpened = sessionOpened;
                sessionOpened = true;
                refreshConnectionState();
                // Opening the session passes no access token, unlike the request methods below.
                ApiClient client = new ApiClient(okHttpClient, getServiceUrlAndroid(), null, MyApplication.getInstance(), headerStore, serviceClient, 0L, false);
                ApiClient.Response response = client.openSession(appName, pageId, installationId, null, persistId, deviceId,
                        deviceDetails, String.valueOf(14370761), publisher, referrer, publisherRequestNode, wasSessionOpened);
                int statusCode = response.statusCode;
                // Any status from 0 to 499 counts as reaching the server and leaves the session
                // marked open. Only 200 has its body parsed. Negative codes and codes of 500 or
                // more take the failure path.
                if (statusCode >= 0 && statusCode < 500) {
                    if (statusCode == 200) {
                        sessionOpened = true;
                        JsonNode result = jsonMapper.readValue(response.body, JsonNode.class);
                        Logger.log("CATLOP", "dating_open_session response: " + result.toString());
                        // findPath searches the whole response tree. A missing persistID keeps the
                        // current value.
                        long newPersistId = result.findPath("persistID").asLong(persistId);
                        boolean publisherSaved;
                        if (publisherHash != 0L) {
                            SharedPreferences.Editor editor = SharedPreferencesManager.attributionPrefs().edit();
                            // When the server assigns a new persist id, the hash is stored under
                            // both the old and the new key. This way the send-once check holds
                            // whichever id is current.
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
                        // Attribution is synced whenever the persist id changed. Otherwise it is
                        // synced only if publisher data was saved in this call.
                        boolean syncPublisher = true;
                        if (newPersistId != persistId) {
                            CrashReporter.setPersistId(newPersistId);
                        } else {
                            syncPublisher = publisherSaved;
                        }
                        persistId = newPersistId;
                        pageId = result.findPath("pageID").asLong(pageId);
                        // Settings are saved before the sync so the new persist and page ids are
                        // persisted first.
                        saveSettings();
                        if (syncPublisher) {
                            syncAttribution();
                        }
                    } else {
                        sessionOpened = true;
                    }
                } else {
                    // The flag is reset only if it was off before this call, so an already open
                    // session stays open after a failed refresh.
                    if (!wasSessionOpened && sessionOpened) {
                        sessionOpened = false;
                    }
                    Logger.log("CATLOP", "dating_open_session responseCode is " + response.statusCode);
                    CrashReporter.reportRequestError(response);
                    // The retry applies only when publisher data was attached and the caller asked
                    // for it. It calls openSession again after a 21 ms pause, which schedules a
                    // new task and resets lastOpenTime. The same flags are passed on, so this
                    // repeats while failures continue.
                    if (retryOnFailure && publisherHash != 0L) {
                        Thread.sleep(21L);
                        openSession(retryOnFailure, includeOrganic);
                    }
                }
                // The install event waits until a positive persist id is known. On a failed first
                // open it is skipped.
                if (!installEventTriggered && persistId > 0L) {
                    trackEvent("install");
                }
                MainActivity.getInstance().setLoading(false);
            } catch (Exception e) {
                CrashReporter.report(e);
                MainActivity.getInstance().setLoading(false);
            }
        }, 0L, TimeUnit.MILLISECONDS);
    }

    public boolean isAdsEnabled() {
        return adsEnabled;
    }

    /**
     * Each request builds a fresh ApiClient over the shared HTTP client, header store and cipher,
     * with the retry count set to 0, so a failure is returned to the caller as is. The current
     * session must be non-null here because its token is read.
     */
    public ApiClient.Response fetchProfile(String s, Class c) {
        refreshConnectionState();
        return new ApiClient(okHttpClient, getServiceUrlAndroid(), accessToken, MyApplication.getInstance().getApplicationContext(), headerStore, serviceClient, 0L, false)
                .setResponseClass(c).setRetryCount(0)
                .fetchProfile(SessionManager.getInstance().getCurrentSession().getToken(), appName, s, persistId, 14370761);
    }

    public ApiClient.Response fetchProfilePage(String s, int i, Class c) {
        refreshConnectionState();
        return new ApiClient(okHttpClient, getServiceUrlAndroid(), accessToken, MyApplication.getInstance().getApplicationContext(), headerStore, serviceClient, 0L, false)
                .setResponseClass(c).setRetryCount(0)
                .fetchProfilePage(SessionManager.getInstance().getCurrentSession().getToken(), appName, s, i, persistId, 14370761);
    }

    public boolean isImageMessageEnabled() {
        return enableImageMessages;
    }

    public ApiClient.Response fetchConversation(String s, Class c) {
        refreshConnectionState();
        return new ApiClient(okHttpClient, getServiceUrlAndroid(), accessToken, MyApplication.getInstance().getApplicationContext(), headerStore, serviceClient, 0L, false)
                .setResponseClass(c).setRetryCount(0)
                .fetchConversation(SessionManager.getInstance().getCurrentSession().getToken(), appName, s, persistId, 14370761);
    }

    /**
     * No session token is read here, so this works before a session exists. The same holds for
     * checkUsername and register.
     */
    public ApiClient.Response login(String s, String s1, Class c) {
        refreshConnectionState();
        return new ApiClient(okHttpClient, getServiceUrlAndroid(), accessToken, MyApplication.getInstance().getApplicationContext(), headerStore, serviceClient, 0L, false)
                .setResponseClass(c).setRetryCount(0)
                .login(appName, s, s1, persistId, 14370761);
    }

    public boolean isChatEnabled() {
        return chatEnabled;
    }

    public ApiClient.Response fetchGallery(String s, Class c) {
        refreshConnectionState();
        return new ApiClient(okHttpClient, getServiceUrlAndroid(), accessToken, MyApplication.getInstance().getApplicationContext(), headerStore, serviceClient, 0L, false)
                .setResponseClass(c).setRetryCount(0)
                .fetchGallery(SessionManager.getInstance().getCurrentSession().getToken(), appName, s, persistId, 14370761);
    }

    public ApiClient.Response checkUsername(String s, Class c) {
        refreshConnectionState();
        return new ApiClient(okHttpClient, getServiceUrlAndroid(), accessToken, MyApplication.getInstance().getApplicationContext(), headerStore, serviceClient, 0L, false)
                .setResponseClass(c).setRetryCount(0)
                .checkUsername(appName, s, persistId, 14370761);
    }

    /**
     * Both flags are required; either one being off disables the combined feature.
     */
    public boolean isChatAndMatchEnabled() {
        return chatEnabled && matchEnabled;
    }

    public ApiClient.Response fetchPage(int i, Class c) {
        refreshConnectionState();
        return new ApiClient(okHttpClient, getServiceUrlAndroid(), accessToken, MyApplication.getInstance().getApplicationContext(), headerStore, serviceClient, 0L, false)
                .setResponseClass(c).setRetryCount(0)
                .fetchPage(SessionManager.getInstance().getCurrentSession().getToken(), appName, i, persistId, 14370761);
    }

    public ApiClient.Response register(RegistrationRequestDto dto, Class c) {
        refreshConnectionState();
        int searchGender = dto.getSearchGender();
        return new ApiClient(okHttpClient, getServiceUrlAndroid(), accessToken, MyApplication.getInstance().getApplicationContext(), headerStore, serviceClient, 0L, false)
                .setResponseClass(c).setRetryCount(0)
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
        // contains() is a substring test on the whole whitelist string. For example, "ab" matches
        // a whitelist of "xabc". A null whitelist allows everything, and a null argument with a
        // non-null whitelist throws NullPointerException.
        String whitelist = adjustWhitelist;
        return whitelist == null || whitelist.contains(adjustValue);
    }

    /**
     * Needs a current session for its token, like the other session-based calls.
     */
    public ApiClient.Response updateSetting(String s, String s1, Class c) {
        refreshConnectionState();
        return new ApiClient(okHttpClient, getServiceUrlAndroid(), accessToken, MyApplication.getInstance().getApplicationContext(), headerStore, serviceClient, 0L, false)
                .setResponseClass(c).setRetryCount(0)
                .updateSetting(appName, s, s1, SessionManager.getInstance().getCurrentSession().getToken(), persistId, 14370761);
    }

    public ApiClient.Response sendMessage(String s, String s1, Class c) {
        refreshConnectionState();
        return new ApiClient(okHttpClient, getServiceUrlAndroid(), accessToken, MyApplication.getInstance().getApplicationContext(), headerStore, serviceClient, 0L, false)
                .setResponseClass(c).setRetryCount(0)
                .sendMessage(SessionManager.getInstance().getCurrentSession().getToken(), appName, s, s1, persistId, 14370761);
    }
}
