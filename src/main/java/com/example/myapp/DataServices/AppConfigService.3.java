package com.example.myapp.DataServices;

import android.content.Context;
import android.content.SharedPreferences;
import com.example.myapp.Analytics.AnalyticsService;
import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.DataModel.CatlopProductList;
import com.example.myapp.MainActivity;
import com.example.myapp.MyApplication;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import net.dorredex.lib.DeviceInfo;
import net.dorredex.lib.HttpClientFactory;
import net.dorredex.lib.SessionCipher;

import okhttp3.OkHttpClient;

import app.registration3.BasicRegistrationInformation;
import app.util.AppUtils;
import app.util.Logger;
import app.util.StringCipher;

public class AppConfigService {

    private String projectStatus;
    private String projectName;
    private String projectDate;
    private String projectVersion;
    private String projectSize;
    private String userAgent;
    private String serviceUrlAndroid;
    private String serviceUrl;
    private String serviceKey;
    private String bonusWelcomeCouponCode;
    private String checkoutOnboardingCouponCode;
    private String catlopProductsJson;
    private String productAvailabilities;
    private boolean hideFacebookLogin = false;
    private boolean hideInstagramLogin = false;
    private boolean hideGoogleLogin = false;
    private boolean hideAppleLogin = false;
    private String adjustInappReporting = "payment_with_revenue";
    private long persistId;
    private long pageId;
    private long checkoutScrollBehavior = 0;
    private long minutesRegCooldown = 8 * 60;
    private long minutesDobChangeCooldown = 7 * 24 * 60;
    private long lastRefresh;
    private long minutesBonusCreditGameIntroduction = 10;
    private long updateInfoGracefulUntil = -1;
    private long updateInfoForceFrom = -1;
    private boolean legalConsentOptin = false;
    private boolean showFyberButton = true;
    private boolean enableImageMessages = true;
    private String helpbotSlug = "leaffair-help-bot";
    private SessionCipher serviceClient;
    private final ObjectMapper jsonMapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    private boolean gpClientSendFirebaseEventOnConsume;
    private boolean sgClientConsume;
    private boolean sgClientSendFirebaseEvent;
    private boolean sgClientSendAdjustEvent;
    private final OkHttpClient okHttpClient = HttpClientFactory.create(10000);
    private OkHttpClient httpClient;
    private String adjustWhitelist;
    private String facebookAppId;
    private String facebookClientToken;
    private String instagramAppId;
    private String instagramRedirectUri;
    private String appleClientId;
    private String appleRedirectUri;
    private String serviceUrlEmergency;
    private String appSlug = "leaffair";
    private long pushPermissionSheetTimingType;
    private int buildNumber;
    private CatlopProductList productList;
    private boolean installEventTriggered;
    private boolean hideSmallestProductUntilFirstSale;
    private boolean usePaymentMethodSelector;


    public void loadSettings() {
        if (serviceKey == null || serviceUrlAndroid == null || appSlug == null) {
            SharedPreferences prefs = SharedPreferencesManager.catlopDataPrefs();
            if (prefs != null) {
                lastRefresh = prefs.getLong("last_refresh", lastRefresh);
                projectStatus = prefs.getString("status", projectStatus);
                projectName = prefs.getString("name", projectName);
                projectDate = prefs.getString("date", "");
                projectVersion = prefs.getString("version", "");
                buildNumber = prefs.getInt("build", 14370761);
                helpbotSlug = prefs.getString("helpbot_slug", helpbotSlug);
                projectSize = prefs.getString("size", projectSize);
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
                serviceUrlAndroid = prefs.getString("service_url_android", serviceUrlAndroid);
                serviceUrl = prefs.getString("service_url", serviceUrl);
                serviceUrlEmergency = prefs.getString("service_url_emergency", serviceUrlEmergency);
                serviceKey = prefs.getString("service_key", serviceKey);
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
                minutesRegCooldown = prefs.getLong("minutes_reg_cooldown", minutesRegCooldown);
                minutesDobChangeCooldown = prefs.getLong("minutes_dob_change_cooldown", minutesDobChangeCooldown);
                minutesBonusCreditGameIntroduction = prefs.getLong("minutes_bonus_credit_game_introduction", minutesBonusCreditGameIntroduction);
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
                String productsJson = prefs.getString("catlop_products", catlopProductsJson);
                if (productsJson != null && !productsJson.isEmpty()) {
                    catlopProductsJson = productsJson;
                }
                if (productList != null) {
                    productList.handleProductAvailabilities(jsonMapper, BasicRegistrationInformation.getInstance().getProductAvailabilities());
                }
            }
        }
        JsonNode  android_behaviour_config = null;
        JsonNode  catlop_data = null;

        // Fall back to the bundled config while required values are still missing
        if (serviceKey == null || serviceUrlAndroid == null || appSlug == null || catlopProductsJson == null) {
            try {
                String catlopDataStr = StringCipher.decrypt("");
                catlop_data = jsonMapper.readValue(catlopDataStr, JsonNode.class);
                catlop_data.toString();
                Logger.debug("CATLOP", "loading hard coded json config");
                projectStatus = catlop_data.findPath("project").findPath("status").asText(null);
                projectName = catlop_data.findPath("project").findPath("name").asText(null);
                projectDate = "";
                projectVersion = "";
                buildNumber = 14370761;
                projectSize = catlop_data.findPath("project").findPath("size").asText(null);
                pageId = catlop_data.findPath("pageID").asLong();
                hideFacebookLogin = catlop_data.findPath("setting").findPath("hide_facebook_login").asBoolean(hideFacebookLogin);
                hideInstagramLogin = catlop_data.findPath("setting").findPath("hide_instagram_login").asBoolean(hideInstagramLogin);
                hideGoogleLogin = catlop_data.findPath("setting").findPath("hide_google_login").asBoolean(hideGoogleLogin);
                hideAppleLogin = catlop_data.findPath("setting").findPath("hide_apple_login").asBoolean(hideAppleLogin);
                adjustInappReporting = catlop_data.findPath("setting").findPath("adjust_inapp_reporting").asText(adjustInappReporting);

                JsonNode jsonNode = catlop_data.findPath("adjust_whitelist").findPath("android");
                if (!jsonNode.isMissingNode()) {
                    adjustWhitelist = jsonNode.toString();
                }
                Logger.debug("CATLOP", "adjustWhiteListEventTokens: " + adjustWhitelist);

                gpClientSendFirebaseEventOnConsume = catlop_data.findPath("payment").findPath("gp_client_send_firebase_event_on_consume").asBoolean(gpClientSendFirebaseEventOnConsume);
                sgClientConsume = catlop_data.findPath("payment").findPath("sg_client_consume").asBoolean(sgClientConsume);
                sgClientSendFirebaseEvent = catlop_data.findPath("payment").findPath("sg_client_send_firebase_event").asBoolean(sgClientSendFirebaseEvent);
                sgClientSendAdjustEvent = catlop_data.findPath("payment").findPath("sg_client_send_adjust_event").asBoolean(sgClientSendAdjustEvent);

                serviceUrlAndroid = AppUtils.normalizeUrl(catlop_data.findPath("server").findPath("service_url_android").asText(null));
                serviceUrl = AppUtils.normalizeUrl(catlop_data.findPath("server").findPath("service_url").asText(null));
                if (serviceUrlAndroid == null)
                    serviceUrlAndroid = serviceUrl;

                serviceUrlEmergency = catlop_data.findPath("server").findPath("service_url_emergency").asText(serviceUrlEmergency);
                serviceKey = catlop_data.findPath("server").findPath("service_key").asText(null);
                facebookAppId = catlop_data.findPath("facebook").findPath("appID").asText(facebookAppId);
                facebookClientToken = catlop_data.findPath("facebook").findPath("client_token").asText(facebookClientToken);
                instagramAppId = catlop_data.findPath("instagram").findPath("appID").asText(instagramAppId);
                instagramRedirectUri = catlop_data.findPath("instagram").findPath("redirect_uri").asText(instagramRedirectUri);

                appleClientId = catlop_data.findPath("apple").findPath("clientID_list").findPath("android").asText(appleClientId);
                appleRedirectUri = catlop_data.findPath("apple").findPath("redirect_uri").asText(appleRedirectUri);

                helpbotSlug = catlop_data.findPath("helpbot").findPath("slug").asText(helpbotSlug);

                android_behaviour_config = catlop_data.findPath("setting").findPath("behaviour").findPath("android");
                bonusWelcomeCouponCode = android_behaviour_config.findPath("bonus_welcome_coupon_code").asText(bonusWelcomeCouponCode);
                checkoutOnboardingCouponCode = android_behaviour_config.findPath("checkout_onboarding_coupon_code").asText(checkoutOnboardingCouponCode);
                checkoutScrollBehavior = android_behaviour_config.findPath("checkout_scroll_behavior").asLong(checkoutScrollBehavior);
                hideSmallestProductUntilFirstSale = android_behaviour_config.findPath("hide_smallest_product_until_first_sale").asBoolean(hideSmallestProductUntilFirstSale);
                usePaymentMethodSelector = android_behaviour_config.findPath("use_payment_method_selector").asBoolean(usePaymentMethodSelector);
                minutesRegCooldown = android_behaviour_config.findPath("minutes_reg_cooldown").asLong(minutesRegCooldown);
                minutesDobChangeCooldown = android_behaviour_config.findPath("minutes_dob_change_cooldown").asLong(minutesDobChangeCooldown);
                minutesBonusCreditGameIntroduction = android_behaviour_config.findPath("minutes_bonus_credit_game_introduction").asLong(minutesBonusCreditGameIntroduction);
                updateInfoGracefulUntil = catlop_data.findPath("setting").findPath("update_info_gracefull_untill").asLong(updateInfoGracefulUntil);
                updateInfoForceFrom = catlop_data.findPath("setting").findPath("update_info_force_from").asLong(updateInfoForceFrom);
                legalConsentOptin = android_behaviour_config.findPath("legal_consent_optin").asBoolean(legalConsentOptin);
                showFyberButton = android_behaviour_config.findPath("show_fyber_button").asBoolean(showFyberButton);
                enableImageMessages = android_behaviour_config.findPath("enable_image_messages").asBoolean(enableImageMessages);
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
        if (userAgent == null) {
            Context context = MainActivity.getInstance();
            if (context == null) {
                context = MyApplication.getInstance();
            }
            userAgent = DeviceInfo.getUserAgent(context);
        }
        if (serviceKey != null && serviceClient == null) {
            serviceClient = new SessionCipher(serviceKey, false);
        }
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
        if (productList == null && catlopProductsJson != null) {
            try {
                CatlopProductList list = jsonMapper.readValue(catlopProductsJson, CatlopProductList.class);
                if (list != null) {
                    list.handleProductAvailabilities(jsonMapper, BasicRegistrationInformation.getInstance().getProductAvailabilities());
                    productList = list;
                }
                LocationManager2.getInstance().refresh(true, false);
            } catch (Throwable e4) {
                CrashReporter.report(e4);
            }
        }
    }

}
