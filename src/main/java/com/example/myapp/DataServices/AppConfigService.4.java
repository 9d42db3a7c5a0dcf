package com.example.myapp.DataServices;

import app.util.AppUtils;

import helpers.StringUtils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.adjust.sdk.AdjustAttribution;
import com.example.myapp.Analytics.AnalyticsService;
import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.DataAdapter.Responses.BalanceReportResponse;
import com.example.myapp.DataServices.DataModel.CatlopProductList;
import com.example.myapp.DataServices.DataTransferObjects.RegistrationRequestDto;
import com.example.myapp.DataServices.DataTransferObjects.ValidateRegistrationRequestDto;
import com.example.myapp.MainActivity;
import com.example.myapp.MyApplication;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import app.util.Logger;
import app.registration3.BasicRegistrationInformation;
import referrer.ReferrerInfo;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.dorredex.lib.ApiClient;
import net.dorredex.lib.DatingRequestBuilder;
import net.dorredex.lib.SessionCipher;

import okhttp3.OkHttpClient;

/**
 * Holds the server-provided app config and builds one single-attempt ApiClient per request. Every
 * request carries appName, requestTime and the fixed build number.
 */
public class AppConfigService {

    /**
     * Unknown JSON properties are ignored, so extra server fields do not break parsing of the
     * config or the product list.
     */
    private final ObjectMapper jsonMapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    private final DatingRequestBuilder headerStore = new DatingRequestBuilder();
    private String facebookAppId;
    private String facebookClientToken;
    private String instagramAppId;
    private String instagramRedirectUri;
    private String appleClientId;
    private String appleRedirectUri;
    private long pageId;
    private long requestTime;
    private String helpbotSlug = "leaffair-help-bot";
    private String serviceUrl;
    private String androidServiceUrl;
    private String serviceKey;
    private String accessToken;
    private String projectName;
    private String appName = "leaffair";
    private String status;

    private boolean hideFacebookLogin = false;
    private boolean hideInstagramLogin = false;
    private boolean hideGoogleLogin = false;
    private boolean hideAppleLogin = false;
    private String adjustInappReporting = "payment_with_revenue";
    private String adjustWhitelist;

    private SessionCipher serviceClient;

    private long cachedTimeOffset = Long.MAX_VALUE;

    private String projectSize;
    private String authToken;
    private String date;
    private String version;
    private int buildNumber;

    private String catlopProductsJson;
    private CatlopProductList productList;

    private long retryDelay;
    private long cacheWindowStart;
    private long cacheExpiry;
    private long cacheWindowEnd;
    private long lastOffsetCalcTime;

    private boolean gpClientSendFirebaseEventOnConsume;
    private String bonusWelcomeCouponCode;
    private String checkoutOnboardingCouponCode;
    private long checkoutScrollBehavior = 0;
    private boolean hideSmallestProductUntilFirstSale;
    private boolean usePaymentMethodSelector;

    private long regCooldownMinutes = 480;
    private long bonusCreditGameIntroductionMinutes = 10;

    boolean publisherSwitchEnabled;
    boolean deepLinkHandled;
    boolean attributionHandled;

    private boolean sgClientConsume;

    private boolean sgClientSendFirebaseEvent;
    private boolean sgClientSendAdjustEvent;

    private final ConnectivityManager connectivityManager = (ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
    private final OkHttpClient okHttpClient = ApiClient.createHttpClient(10000);

    private long lastSuccessTime;
    private long updateInfoGracefulUntil = -1;
    private long updateInfoForceFrom = -1;

    private boolean legalConsentOptin = false;

    private boolean showFyberButton = true;
    private boolean enableImageMessages = true;

    private OkHttpClient httpClient;

    /**
     * Each request builds a fresh ApiClient with retry count 0, so a failed call is not retried
     * here. The connection state is refreshed first.
     */
    public ApiClient.Response loginWithCredentials(String username, String password, Class responseType) {
        refreshConnectionState();
        return new ApiClient(this.okHttpClient, getServiceUrl(), this.accessToken, MyApplication.getInstance().getApplicationContext(), this.headerStore, this.serviceClient, 0L, false)
                .setResponseType(responseType).setRetryCount(0)
                .login(this.appName, username, password, this.requestTime, 14370761);
    }

    public ApiClient.Response validateRegistration(ValidateRegistrationRequestDto request, Class responseType) {
        refreshConnectionState();
        return new ApiClient(this.okHttpClient, getServiceUrl(), this.accessToken, MyApplication.getInstance().getApplicationContext(), this.headerStore, this.serviceClient, 0L, false)
                .setResponseType(responseType).setRetryCount(0).validateRegistration(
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
        // The work runs off the calling thread after 500 ms. Every Throwable is caught and
        // reported, so a failure never reaches the caller.
        Executors.newSingleThreadScheduledExecutor().schedule((Runnable) () -> {
            try {
                ApiClient.Response responseServerTime = fetchSlow(JsonNode.class);
                Date serverTime;
                Calendar calendarServerTime;
                int serverTimeDay, serverTimeYear;
                // retrieve servertime
                if (responseServerTime != null && responseServerTime.statusCode == 200) {
                    // servertime is in seconds and Date needs milliseconds. For example,
                    // 1700000000 becomes 1700000000000. A missing key reads as 0.
                    serverTime = new Date(((JsonNode) responseServerTime.body).findPath("servertime").asLong() * 1000);
                    calendarServerTime = Calendar.getInstance();
                    calendarServerTime.setTime(serverTime);
                    // Both server time and credit dates use Calendar.getInstance(), so "same day"
                    // is judged in the device's default time zone. Year is compared too because
                    // DAY_OF_YEAR repeats every year.
                    serverTimeDay = calendarServerTime.get(Calendar.DAY_OF_YEAR);
                    serverTimeYear = calendarServerTime.get(Calendar.YEAR);
                    Logger.log("CATLOP", "DAILY_PAYING_USERS serverTime: " + serverTime.toLocaleString());
                    // if servertime get successful, fetch the balance report
                    ApiClient.Response response = requestLikeCounter(30, 0, BalanceReportResponse.class);
                    if (response != null && response.statusCode == 200 && response.body instanceof BalanceReportResponse) {
                        BalanceReportResponse balanceReportResponse = (BalanceReportResponse) response.body; // balance report
                        // count the purchases made on the server's current day
                        if (balanceReportResponse.getCredits() != null && balanceReportResponse.getCredits().length > 0) {
                            Calendar calendarCredit = Calendar.getInstance();
                            int creditPayTypeDay, creditPayTypeYear, matchingPurchases = 0;
                            for (int i = 0; i < balanceReportResponse.getCredits().length; i++) {
                                if (balanceReportResponse.getCredits()[i] != null && balanceReportResponse.getCredits()[i].getCreatedAt() != null) {
                                    String refPayType = balanceReportResponse.getCredits()[i].getInfo();
                                    Logger.log("CATLOP", "DAILY_PAYING_USERS report " + i + " key: \"" + balanceReportResponse.getCredits()[i].getKey() + "\"  info: " + refPayType + "\"  amount: " + balanceReportResponse.getCredits()[i].getAmount() + " when: " + balanceReportResponse.getCredits()[i].getCreatedAt().toLocaleString());
                                    // Only these pay types count as purchases. Credits with any
                                    // other info value are logged but skipped.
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
                            // The event fires only when exactly one purchase falls on today. This
                            // is the day's first paying purchase; a second purchase the same day
                            // makes the count 2 and suppresses it.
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

    public ApiClient.Response submitRegistration(RegistrationRequestDto request, Class responseType) {
        refreshConnectionState();
        return new ApiClient(this.okHttpClient, getServiceUrl(), this.accessToken, MyApplication.getInstance().getApplicationContext(), this.headerStore, this.serviceClient, 0L, false)
                .setResponseType(responseType).setRetryCount(0).register(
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
     * The current user must be set; getCurrentUser() returning null makes this throw. The same
     * applies to every request that sends the user id.
     */
    public ApiClient.Response fetchAccountStatus(Class responseType) {
        refreshConnectionState();
        return new ApiClient(this.okHttpClient, getServiceUrl(), this.accessToken, MyApplication.getInstance().getApplicationContext(), this.headerStore, this.serviceClient, 0L, false)
                .setResponseType(responseType).setRetryCount(0)
                .getAccountStatus(LocationManager2.getInstance().getCurrentUser().getId(), this.appName, this.requestTime, 14370761);
    }

    /**
     * Refreshes the session with true; refreshConfig reloads the app config instead.
     */
    public void reloadConfig() {
        this.refreshSessionIfNeeded(true);
    }

    public ApiClient.Response fetchUserProfile(Class responseType) {
        refreshConnectionState();
        return new ApiClient(this.okHttpClient, getServiceUrl(), this.accessToken, MyApplication.getInstance().getApplicationContext(), this.headerStore, this.serviceClient, 0L, false)
                .setResponseType(responseType).setRetryCount(0)
                .getUserProfile(LocationManager2.getInstance().getCurrentUser().getId(), this.appName, this.requestTime, 14370761);
    }

    public ApiClient.Response fetchUserSettings(Class responseType) {
        refreshConnectionState();
        return new ApiClient(this.okHttpClient, getServiceUrl(), this.accessToken, MyApplication.getInstance().getApplicationContext(), this.headerStore, this.serviceClient, 0L, false)
                .setResponseType(responseType).setRetryCount(0)
                .getUserSettings(LocationManager2.getInstance().getCurrentUser().getId(), this.appName, this.requestTime, 14370761);
    }

    public void onInstallReferrerReceived(ReferrerInfo referrerDetails) {
        // The publisher ref is set before the type check, even for null or non-zero types.
        AnalyticsService.getInstance().setPublisherRef(referrerDetails);
        if (referrerDetails != null) {
            Logger.log("CATLOP", "GooglePayInterface/PublisherSwitchDebug onInstallReferrerDetailsReceived: " + referrerDetails.getInstallReferrer() + " type: " + referrerDetails.getType() + " version: " + referrerDetails.getVersion() + " googlePlayInstantParam: " + referrerDetails.getGooglePlayInstantParam() + " installBeginTimestampSeconds: " + referrerDetails.getInstallBeginTimestampSeconds() + " installBeginTimestampServerSeconds: " + referrerDetails.getInstallBeginTimestampServerSeconds() + " referrerClickTimestampSeconds: " + referrerDetails.getReferrerClickTimestampSeconds() + " referrerClickTimestampServerSeconds: " + referrerDetails.getReferrerClickTimestampServerSeconds());
            // only referrer type 0 continues
            if (referrerDetails.getType() != 0) {
                return;
            }
        }
        // The flag limits the session refresh to the first qualifying referrer.
        if (!publisherSwitchEnabled) {
            publisherSwitchEnabled = true;
            this.refreshSessionIfNeeded(false); // by referrerDetails
        }
    }

    public ApiClient.Response fetchTransactions(int offset, int limit, Class responseType)
    {
        refreshConnectionState();
        return new ApiClient(this.okHttpClient, getServiceUrl(), this.accessToken, MyApplication.getInstance().getApplicationContext(), this.headerStore, this.serviceClient, 0L, false)
                .setResponseType(responseType).setRetryCount(0)
                .getTransactions(LocationManager2.getInstance().getCurrentUser().getId(), this.appName, offset, limit, this.requestTime, 14370761);
    }

    public ApiClient.Response fetchOrderStatus(int orderId, Class responseType) {
        refreshConnectionState();
        return new ApiClient(this.okHttpClient, getServiceUrl(), this.accessToken, MyApplication.getInstance().getApplicationContext(), this.headerStore, this.serviceClient, 0L, false)
                .setResponseType(responseType).setRetryCount(0)
                .getOrderStatus(LocationManager2.getInstance().getCurrentUser().getId(), this.appName, orderId, this.requestTime, 14370761);
    }


    public void onAdjustAttributionReceived(AdjustAttribution attribution) {
        // The null and empty checks short-circuit, so trackerName is never dereferenced when
        // attribution or trackerName is null. Locale.US keeps lower-casing independent of the
        // device locale.
        boolean continueLogin = (attribution != null && StringUtils.isNotEmpty(attribution.trackerName));
        // check if non organic
        continueLogin = continueLogin && !"organic".equals(attribution.trackerName.toLowerCase(Locale.US));
        // ensure first call only & not during organic
        if (!attributionHandled && continueLogin) {
            attributionHandled = true;
            this.refreshSessionIfNeeded(false); // by adjust attribution
        }
    }

    public ApiClient.Response fetchCreditHistory(int offset, int limit, Class responseType) {
        refreshConnectionState();
        return new ApiClient(this.okHttpClient, getServiceUrl(), this.accessToken, MyApplication.getInstance().getApplicationContext(), this.headerStore, this.serviceClient, 0L, false)
                .setResponseType(responseType).setRetryCount(0)
                .getCreditHistory(LocationManager2.getInstance().getCurrentUser().getId(), this.appName, offset, limit, this.requestTime, 14370761);
    }

    public ApiClient.Response submitPaymentCode(String enteredPrice, int serverProductId, String axuData, Class responseType) {
        refreshConnectionState();
        return new ApiClient(this.okHttpClient, getServiceUrl(), this.accessToken, MyApplication.getInstance().getApplicationContext(), this.headerStore, this.serviceClient, 0L, false)
                .setResponseType(responseType).setRetryCount(0)
                .submitPaymentCode(LocationManager2.getInstance().getCurrentUser().getId(), this.appName, enteredPrice, serverProductId, axuData, this.requestTime, 14370761);
    }

    /**
     * The deeplink value itself is not used. Only the first call triggers a session refresh.
     */
    public void onDeepLinkReceived(String deeplink) {
        if (!this.deepLinkHandled) {
            this.deepLinkHandled = true;
            this.refreshSessionIfNeeded(false); // by deep link
        }
    }

    public ApiClient.Response fetchFilteredCredits(int offset, int limit, boolean excludeFreeCredits, Class responseType) {
        refreshConnectionState();
        return new ApiClient(this.okHttpClient, getServiceUrl(), this.accessToken, MyApplication.getInstance().getApplicationContext(), this.headerStore, this.serviceClient, 0L, false)
                .setResponseType(responseType).setRetryCount(0)
                .getFilteredCredits(LocationManager2.getInstance().getCurrentUser().getId(), this.appName, offset, limit, excludeFreeCredits, this.requestTime, 14370761);
    }

    public ApiClient.Response redeemCoupon(String couponCode, Class responseType) {
        refreshConnectionState();
        return new ApiClient(this.okHttpClient, getServiceUrl(), this.accessToken, MyApplication.getInstance().getApplicationContext(), this.headerStore, this.serviceClient, 0L, false)
                .setResponseType(responseType).setRetryCount(0)
                .redeemCoupon(this.appName, couponCode, this.requestTime, 14370761);
    }

    /**
     * Reloads the app config
     */
    public void refreshConfig() {
        // Loads with checkIfConfigLoaded set, so update checks and refreshIfNotInitialized run. No
        // callback is given.
        this.fetchAppConfig(true, null);
    }

    /**
     * Payment initiation
     */
    public ApiClient.Response startPayment(String paymentMethod, String gateway, String order, String flow, Class responseType) {
        ApiClient.Response result;
        refreshConnectionState();
        ApiClient client = new ApiClient(this.okHttpClient, getServiceUrl(), this.accessToken, MyApplication.getInstance().getApplicationContext(), this.headerStore, this.serviceClient, 0L, false)
                .setResponseType(responseType).setRetryCount(0);
        // Empty strings are treated like null. A non-empty flow takes precedence over order, and
        // the flow call sends null as the gateway.
        if ((order != null && !order.isEmpty()) || (flow != null && !flow.isEmpty())) {
            if (flow != null && !flow.isEmpty())
                // dedicated flow payinit
                result = client.initPaymentWithFlow(LocationManager2.getInstance().getCurrentUser().getId(), this.appName, paymentMethod, null, flow, this.requestTime, 14370761);
            else
                // payinit with order
                result = client.initPaymentWithOrder(LocationManager2.getInstance().getCurrentUser().getId(), this.appName, paymentMethod, gateway, order, this.requestTime, 14370761);
        } else
            // normal payinit without order or flow
            result =
                    client.initPayment(LocationManager2.getInstance().getCurrentUser().getId(), this.appName, paymentMethod, gateway, this.requestTime, 14370761);
        return result;
    }

    /*
        Loads the app config from the server
    */
    public void fetchAppConfig(boolean checkIfConfigLoaded, Runnable callback) {
        Executors.newSingleThreadScheduledExecutor().schedule(() -> {
            try {
                // Persisted values are loaded first, so they serve as defaults for fields the
                // server omits. They also feed the mandatory-parameter check below.
                this.loadSettings();
                if (this.serviceKey != null && this.androidServiceUrl != null && this.appName != null) {
                    refreshConnectionState();
                    // The config request goes to androidServiceUrl. The other requests use
                    // getServiceUrl().
                    ApiClient.Response response = new ApiClient(
                            this.okHttpClient,
                            this.androidServiceUrl,
                            this.accessToken,
                            MyApplication.getInstance(),
                            this.headerStore,
                            this.serviceClient,
                            0,
                            false
                    ).getAppConfig(this.appName,
                            String.valueOf(this.requestTime),
                            String.valueOf(this.pageId),
                            String.valueOf(14370761));
                    // Any status from 0 to 499 counts as a reply from the server, but only 200 is
                    // parsed. Other replies in that range keep every cached value and only re-run
                    // refreshIfNotInitialized. Negative codes and 5xx are logged and reported.
                    if ((response.statusCode >= 0) && (response.statusCode < 500)) {
                        if (response.statusCode == 200) {
                            JsonNode node = this.jsonMapper.readValue(response.rawBody, JsonNode.class);
                            // findPath searches recursively, and asText/asLong/asBoolean with a
                            // default return that default for a missing key. So a key absent from
                            // the reply keeps the value already held, whether loaded by
                            // loadSettings or set by an earlier fetch. Because the search
                            // recurses, a same-named key deeper in the section can be matched when
                            // the direct one is absent.
                            this.facebookAppId = node.findPath("facebook").findPath("appID").asText(this.facebookAppId);
                            this.facebookClientToken = node.findPath("facebook").findPath("client_token").asText(this.facebookClientToken);
                            AnalyticsService.getInstance().initFacebook();

                            this.instagramAppId = node.findPath("instagram").findPath("appID").asText(this.instagramAppId);
                            this.instagramRedirectUri = node.findPath("instagram").findPath("redirect_uri").asText(this.instagramRedirectUri);

                            this.appleClientId = node.findPath("apple").findPath("clientID_list").findPath("android").asText(this.appleClientId);
                            this.appleRedirectUri = node.findPath("apple").findPath("redirect_uri").asText(this.appleRedirectUri);

                            this.appName = node.findPath("project").findPath("project").asText(this.appName);
                            this.status = node.findPath("project").findPath("status").asText(this.status);
                            this.projectName = node.findPath("project").findPath("name").asText(this.projectName);
                            // These three are fixed values, set on every successful load whatever
                            // the reply contains. The build number is the same literal passed as
                            // the last argument of every request.
                            this.date = "2025-08-21";
                            this.version = "Y25.M8.D21.V14370761";
                            this.buildNumber = 14370761;
                            this.projectSize = node.findPath("project").findPath("size").asText(this.projectSize);

                            this.pageId = node.findPath("pageID").asLong(this.pageId);

                            this.androidServiceUrl = AppUtils.appendServiceUrlSuffix(node.findPath("server").findPath("service_url_android").asText(this.androidServiceUrl));
                            this.serviceUrl = AppUtils.appendServiceUrlSuffix(node.findPath("server").findPath("service_url").asText(this.serviceUrl));
                            // If the android-specific URL ends up null, the general service URL is
                            // used instead.
                            if (this.androidServiceUrl == null) {
                                this.androidServiceUrl = this.serviceUrl;
                            }
                            // The cipher is rebuilt only when the key actually changes.
                            // TextUtils.equals treats two nulls as equal, so an unchanged key
                            // keeps the existing SessionCipher.
                            String previousServiceKey = this.serviceKey;
                            this.serviceKey = node.findPath("server").findPath("service_key").asText(this.serviceKey);
                            if (!TextUtils.equals(previousServiceKey, this.serviceKey)) {
                                this.serviceClient = new SessionCipher(this.serviceKey, false);
                            }

                            JsonNode s = node.findPath("setting");
                            // When the config has no android behaviour block, this is a
                            // MissingNode. Every behaviour.findPath read below then yields its
                            // default, so those fields keep their current values.
                            JsonNode behaviour = s.findPath("behaviour").findPath("android");
                            // With no android behaviour block, the setting-level
                            // show_mp_at_min_sales is used instead. Either way it falls back to 1
                            // when absent.
                            int mpMinSales = behaviour.isMissingNode()
                                    ? s.findPath("show_mp_at_min_sales").asInt(1)
                                    : behaviour.findPath("show_mp_at_min_sales").asInt(1);
                            LocationManager2.getInstance().setShowMpAtMinSales(mpMinSales);
                            this.hideFacebookLogin = s.findPath("hide_facebook_login").asBoolean(this.hideFacebookLogin);
                            this.hideInstagramLogin = s.findPath("hide_instagram_login").asBoolean(this.hideInstagramLogin);
                            this.hideGoogleLogin = s.findPath("hide_google_login").asBoolean(this.hideGoogleLogin);
                            this.hideAppleLogin = s.findPath("hide_apple_login").asBoolean(this.hideAppleLogin);
                            this.adjustInappReporting = s.findPath("adjust_inapp_reporting").asText(this.adjustInappReporting);

                            JsonNode adjustWhiteListEventTokens = node.findPath("adjust_whitelist").findPath("android");
                            if (!adjustWhiteListEventTokens.isMissingNode()) {
                                // The whitelist is kept as the JSON text of the android node. It
                                // is left unchanged when that node is absent.
                                this.adjustWhitelist = adjustWhiteListEventTokens.toString();
                            }
                            Logger.log("CATLOP", "adjustWhiteListEventTokens: " + this.adjustWhitelist);

                            // Unlike the other settings, these payment flags default to false
                            // rather than to their current value. A 200 reply without them
                            // switches them off again.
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

                            this.updateInfoGracefulUntil = s.findPath("update_info_gracefull_untill").asLong(this.updateInfoGracefulUntil);
                            this.updateInfoForceFrom = s.findPath("update_info_force_from").asLong(this.updateInfoForceFrom);

                            this.legalConsentOptin = behaviour.findPath("legal_consent_optin").asBoolean(this.legalConsentOptin);
                            this.showFyberButton = behaviour.findPath("show_fyber_button").asBoolean(this.showFyberButton);
                            this.enableImageMessages = behaviour.findPath("enable_image_messages").asBoolean(this.enableImageMessages);

                            // The update check runs only on loads that request it, and before
                            // products are handled.
                            if (checkIfConfigLoaded) {
                                MyApplication.getInstance().checkForAppUpdate(false, false);
                            }

                            // Settings are persisted before the product section is handled. A
                            // failure while parsing products therefore does not undo the settings
                            // just read.
                            this.saveSettings();

                            JsonNode product = node.findPath("product");
                            if (!product.isMissingNode()) {
                                String param = product.toString();
                                if (!param.isEmpty()) {
                                    // The raw product JSON is kept and saved before parsing. A
                                    // body that fails to parse is still stored.
                                    this.catlopProductsJson = param;
                                    // On an initial load, refreshIfNotInitialized runs before
                                    // products are saved and parsed.
                                    if (checkIfConfigLoaded) {
                                        this.refreshIfNotInitialized();
                                    }
                                    this.saveCatlopProducts(param);
                                    try {
                                        CatlopProductList catlopProductList = this.jsonMapper.readValue(this.catlopProductsJson, CatlopProductList.class);
                                        if (catlopProductList != null) {
                                            catlopProductList.handleProductAvailabilities(jsonMapper, BasicRegistrationInformation.getInstance().getProductAvailabilities());
                                            this.productList = catlopProductList;
                                            // The callback runs on the main thread and only after
                                            // a successful parse. It is not called when products
                                            // are missing, empty or unparsable.
                                            if (callback != null)
                                                new Handler(Looper.getMainLooper()).post(callback);
                                        } else {
                                            CrashReporter.logException(new Throwable("product list parsing failed!"), "product list parsing failed!");
                                        }
                                        // This runs even when the parsed list was null, but not
                                        // when parsing threw.
                                        LocationManager2.getInstance().sendUserSettings(true, false);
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
                    CrashReporter.logMessage("CATLOP: mandatory config params not found");
                    if (checkIfConfigLoaded) {
                        // With serviceKey, androidServiceUrl or appName missing, no request is
                        // made. An initial load then goes to auto-login instead of
                        // refreshIfNotInitialized.
                        MainActivity.getInstance().startAutoLogin2(false);
                    }
                }
                // The finished broadcast is sent on every path except an exception, including
                // failed or non-200 loads. Receivers cannot tell success from failure by this
                // intent alone.
                Intent broadcastIntent = new Intent("API_GET_CONFIG_FINISHED");
                LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(broadcastIntent);
            } catch (Exception e) {
                CrashReporter.report(e);
                // Any exception falls back to auto-login, even when checkIfConfigLoaded is false.
                MainActivity.getInstance().startAutoLogin2(false);
            }
        }, 0, TimeUnit.MILLISECONDS);
    }
    public ApiClient.Response fetchProductDetails(String productId, Class responseType) {
        refreshConnectionState();
        return new ApiClient(this.okHttpClient, getServiceUrl(), this.accessToken, MyApplication.getInstance().getApplicationContext(), this.headerStore, this.serviceClient, 0L, false)
                .setResponseType(responseType).setRetryCount(0)
                .getProductDetails(LocationManager2.getInstance().getCurrentUser().getId(), this.appName, productId, this.requestTime, 14370761);
    }

    /**
     * offset and count are passed through unchanged.
     */
    public ApiClient.Response requestCounter(int offset, int count, Class responseType) {
        refreshConnectionState();
        return new ApiClient(this.okHttpClient, getServiceUrl(), this.accessToken, MyApplication.getInstance().getApplicationContext(), this.headerStore, this.serviceClient, 0L, false)
                .setResponseType(responseType).setRetryCount(0)
                .getCounter(LocationManager2.getInstance().getCurrentUser().getId(), this.appName, offset, count, this.requestTime, 14370761);
    }

}
