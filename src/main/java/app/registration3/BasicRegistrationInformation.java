/*
 * Holds one process-wide record of an in-progress sign-up and drives the registration pages from
 * it. Screens store gender, search gender, age or birth date, area, name, e-mail and username
 * through the setters, and provider logins copy their ids and tokens in from their login managers.
 * startRegistration resets the state for the chosen provider and opens the first page,
 * startNextRegistrationStep advances one page at a time, and startRegistrationProgress builds a
 * RegistrationRequestDto and hands it to DataService. The static currentLoginStatus decides which
 * provider path that final step takes, so it must be set before the last page. A registration
 * cooldown, measured from the last registration time kept in shared preferences, blocks new
 * requests, and several getters read feature values from Firebase Remote Config with
 * AppConfigService as the fallback.
 */
package app.registration3;

import app.google.login.AppleLoginManager;
import app.google.login.AuthCodeStore;
import app.google.login.GoogleLoginManager;
import app.notifications.NotificationManager2;
import app.util.AnalyticsTracker;
import app.util.AppUtils;
import app.util.ImageHelper;
import app.util.Logger;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.example.myapp.Analytics.AnalyticsService;
import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataCachingManager;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.AppCurrentLoginStatus;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.GenderIdentifier;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.SearchGenderIdentifier;
import com.example.myapp.DataServices.DataModel.UserProfile;
import com.example.myapp.DataServices.DataService;
import com.example.myapp.DataServices.DataServiceGlobals;
import com.example.myapp.DataServices.DataTransferObjects.RegistrationRequestDto;
import com.example.myapp.DataServices.DataTransferObjects.ValidateRegistrationRequestDto;
import com.example.myapp.DataServices.SharedPreferencesManager;
import com.example.myapp.MainActivity;
import com.example.myapp.MyApplication;
import com.example.myapp.StyleResourceIds;
import com.example.myapp.UserInterface.StartView.BasicSetup.Facebook.FacebookRegistrationOverviewFragmentRedesigned;
import com.example.myapp.NavigationManager;
import com.example.myapp.constants.Identifiers;
import com.facebook.AccessToken;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import app.text.StringUtils;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Objects;
import java.util.Random;
import java.util.TimeZone;

/**
 * State lives on the one instance returned by getInstance(), plus several public static fields
 * that every caller shares. Only the creation of the instance is synchronized; the fields
 * themselves are plain reads and writes.
 */
public class BasicRegistrationInformation {

    /**
     * Latest known registration time in epoch milliseconds. It is seeded from shared preferences
     * when the instance is created and changes only through updateRegistrationTime, which never
     * moves it backwards. The registration cooldown counts from this value.
     */
    private long registrationTime;
    /**
     * Provider name strings exposed as public static fields for other classes.
     */
    public static String facebookProvider = "Facebook";
    public static String instagramProvider = "Instagram";
    public static String googleProvider = "Google";
    public static String appleProvider = "Apple";
    /**
     * Source codes that resetRegistrationState stores in registrationSourceCode. noSource is the
     * initial value, and startRegistration compares the stored code with facebookSourceCode to
     * decide whether to take its Facebook shortcut.
     */
    public static int noSource = 0;
    public static int facebookSourceCode = 1;
    public static int googleSourceCode = 2;
    public static int appleSourceCode = 3;
    public static int instagramSourceCode = 4;
    /**
     * Age picked in the UI, kept apart from ageInYears. setSelectedAge does not derive a birth
     * date, and neither reset method clears this field.
     */
    private int selectedAge;
    public static boolean registrationCooldownFlag = false;
    /**
     * Area sent in the registration request. startRegistrationProgress refuses to send anything
     * while it is null.
     */
    private ValidatedRegistrationArea validatedArea = null;
    /**
     * The Apple fields are filled by loadAppleCredentials, and isAppleRegistration needs both the
     * user id and the token to be non-null. cleanUp and resetRegistrationState leave all three
     * fields as they are.
     */
    private String appleUserId;
    private String appleAuthToken;
    private String appleEmail;
    public ValidatedRegistrationArea googleValidatedArea;
    public ValidatedRegistrationArea instagramValidatedArea;
    /** Area filled in automatically from the device location. */
    public ValidatedRegistrationArea autoFilledArea;
    /** Area of the device's current location, when known. */
    public ValidatedRegistrationArea geoLocation;
    /** Area resolved by the geocoder for a picked place. */
    public ValidatedRegistrationArea geocodedArea;
    /** Gender a new registration starts with. */
    public static final GenderIdentifier DEFAULT_GENDER = GenderIdentifier.MALE;
    private boolean emailVerified;
    /**
     * Read back through isAutoFillSuppressed. Neither cleanUp nor resetRegistrationState resets
     * it, so it persists across registrations until it is set again.
     */
    private boolean locationRequestFailed;
    private int facebookImageWidth;
    private int facebookImageHeight;
    /**
     * The Google fields are filled by loadGoogleCredentials and cleared by resetRegistrationState.
     * cleanUp does not touch them.
     */
    private String googleUserId;
    private String googleAuthToken;
    private String googleEmail;
    private String googleName;
    /**
     * Decides whether now falls inside a window that starts at previousTime. The window length in
     * minutes starts from defaultMinutes, is replaced by the Remote Config value when the key has
     * one, and grows by additionalMinutes when that is positive and the analytics tracker is
     * enabled. Example: previousTime T and 30 minutes give an end of T + 1,800,000 ms; a now of T
     * + 600,000 is in cooldown, while a now of exactly T + 1,800,000 is not.
     */
    private static boolean isInCooldown(long previousTime, String key, long defaultMinutes, long additionalMinutes) {
        // Now comes from the AppConfigService clock, not System.currentTimeMillis(), while
        // previousTime comes from whatever the caller stored.
        long currentTime = AppConfigService.getInstance().getSyncedTimeMillis(true);

        long cooldownMinutes = defaultMinutes;

        // Source 0 is the Firebase static fallback, meaning the key has neither a default nor a
        // fetched value. Only in that case, or when there is no Remote Config object at all, is
        // the local default kept.
        if (MyApplication.getInstance().getRemoteConfig() != null && MyApplication.getInstance().getRemoteConfig().getValue(key).getSource() != 0) {
            cooldownMinutes = MyApplication.getInstance().getRemoteConfig().getValue(key).asLong();
        }

        if (additionalMinutes > 0 && AnalyticsTracker.getInstance().isEnabled()) {
            // Extra cooldown on top of the normal one
            cooldownMinutes += additionalMinutes;
        }

        // Minutes are turned into milliseconds in long arithmetic, because cooldownMinutes is a
        // long. Example: 1440 minutes give 86,400,000 ms.
        long diffMillis = 60000 * cooldownMinutes;
        long cooldownTime = previousTime + diffMillis;

        Logger.log("BasicRegistrationInformation", "Firebase remote config isInCooldown() - mins: " + cooldownMinutes
                + " key: " + key + " now: " + (new Date(currentTime)).toLocaleString() + " lastActionTime: "
                + (new Date(previousTime)).toLocaleString() + " cooldownTime: " + (new Date(cooldownTime)).toLocaleString());

        // No cooldown applies when previousTime is 0 (nothing recorded) or the minute count is 0
        // or negative. A previousTime later than now also yields false, because now must be
        // strictly after it.
        boolean isInCooldownState = previousTime > 0 && cooldownMinutes > 0 && currentTime > previousTime && currentTime < cooldownTime;

        return isInCooldownState;

    }

    /**
     * Window measured from the last birth-date change stored in shared preferences, with no extra
     * minutes added.
     */
    public static boolean isDobChangeCooldownActive() {

        return isInCooldown(SharedPreferencesManager.getInstance().getBirthDateChanged(), "minutes_dob_change_cooldown", AppConfigService.getInstance().getDobChangeCooldownMinutes(), 0);
    }

    /**
     * Window measured from the registration time. When the analytics tracker is enabled it is
     * extended by 24 * 60 = 1440 minutes. Example: 60 configured minutes become a 1500-minute
     * window.
     */
    public static boolean isRegistrationCooldownActive() {

        return isInCooldown(BasicRegistrationInformation.getInstance().getRegistrationTime(), "minutes_reg_cooldown", AppConfigService.getInstance().getRegCooldownMinutes(), 24 * 60);
    }

    /**
     * Result, traced case by case: true when there is no cached user or registration date (time
     * 0), true when the cutoff does not parse, and true when the registration is after the cutoff.
     * It is false only for a positive registration time at or before the cutoff.
     */
    public static boolean isBeforeCutoffDate() {
        UserProfile userProfile = DataCachingManager.getInstance().getCurrentUser();
        long registrationTime = 0;

        if (userProfile != null && userProfile.getRegistration_at() != null) {
            registrationTime = userProfile.getRegistration_at().getTime();
        }

        // The cutoff is parsed as a date only. A null result makes returnValue false, which the
        // branch below turns into true.
        Date myDate = AppUtils.parseDateOnly("2021-05-27");
        boolean returnValue = myDate != null && registrationTime <= myDate.getTime();

        // Inverts the comparison above and folds the missing-registration case into true.
        if (registrationTime <= 0 || !returnValue) {
            returnValue = true;
        } else {
            returnValue = false;
        }

        return returnValue;
    }

    // The password sent with a provider's e-mail address (CreateProfileLoginCallback): a random one.
    public static String getRegistrationContext() {
        return generateRandomPassword();
    }

    // Random password of 16 to 47 characters; an uppercase letter, a lowercase letter, a digit and
    // a symbol are then written over random positions.
    public static String generateRandomPassword() {
        // Pool of 84 characters: 26 uppercase, 26 lowercase, 10 digits and 22 symbols, each drawn
        // with equal chance.
        String allCharacters = new StringBuilder().append("ABCDEFGHIJKLMNOPQRSTUVWXYZ").append("abcdefghijklmnopqrstuvwxyz")
                .append("0123456789").append("!@#$%^&*()_-+=<>?/{}~|").toString();
        // The length, every character and every overwrite below are all drawn from this single
        // SecureRandom.
        Random random = new SecureRandom();
        int extraLength = random.nextInt(32);
        int length = extraLength + 16;
        StringBuilder builder = new StringBuilder(length);
        for (int index = 0; index < length; index++) {
            builder.append(allCharacters.charAt(random.nextInt(allCharacters.length())));
        }
        int positionBound = extraLength + 15;
        builder.setCharAt(random.nextInt(positionBound), "ABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(random.nextInt(25)));
        builder.setCharAt(random.nextInt(positionBound), "abcdefghijklmnopqrstuvwxyz".charAt(random.nextInt(25)));
        builder.setCharAt(random.nextInt(positionBound), "0123456789".charAt(random.nextInt(9)));
        builder.setCharAt(random.nextInt(positionBound), "!@#$%^&*()_-+=<>?/{}~|".charAt(random.nextInt(21)));
        return builder.toString();
    }

    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile BasicRegistrationInformation instance;
    /**
     * Global login mode shared by all callers. setCurrentLoginStatus writes it and
     * startRegistrationProgress reads it to pick the provider path. It starts as unknown, and
     * cleanUp(true) returns it to unknown.
     */
    public static AppCurrentLoginStatus currentLoginStatus = AppCurrentLoginStatus.App_Unknown_Login_Status;
    /**
     * Static pending link, cleared by cleanUp and not otherwise used in this class.
     */
    public static Uri pendingUri = null;
    /**
     * Public flag that cleanUp sets back to false.
     */
    public boolean registrationStarted = false;
    private GenderIdentifier gender = null;
    private SearchGenderIdentifier searchGender = null;
    /**
     * -1 marks an age not yet chosen. customSource, customCount and emailDailyOptIn use -1 the same way.
     */
    private int ageInYears = -1;
    private Date birthDate = null;
    private String fullName = null;
    private String previousFirstName = null;
    private String emailAddress = null;
    private String previousEmail = null;
    private String username = null;
    private String previousUsername = null;
    private String authToken = null;
    private String facebookIdentifier = null;
    private String facebookAuthToken = null;
    private String facebookImgUrl = null;
    private String instagramIdentifier = null;
    private String instagramAuthToken = null;
    private String appleAuth = null;
    /**
     * Written only by resetRegistrationState. cleanUp leaves it in place, so the last provider's
     * code survives a cleanUp.
     */
    private int registrationSourceCode = noSource;
    private int customSource = -1;
    private int customCount = -1;
    private boolean hasPromoConsent = false;
    private boolean hasDoneSomething = false;
    /**
     * Cleared by both cleanUp and clearPartialRegistration.
     */
    private boolean legalsConsented = false;
    public int emailDailyOptIn = -1;

    public String getPreviousUsername() {
        return previousUsername;
    }

    /**
     * Pattern shared by the feature getters: Remote Config wins when its value for the key has a
     * non-static source. With no Remote Config object, or with only the static fallback,
     * AppConfigService supplies the value.
     */
    public boolean shouldUsePaymentMethodSelector() {

        String deprecated_remote_config_key = "use_payment_method_selector";

        if (MyApplication.getInstance().getRemoteConfig() != null && MyApplication.getInstance().getRemoteConfig().getValue(deprecated_remote_config_key).getSource() != 0) {
            return MyApplication.getInstance().getRemoteConfig().getBoolean(deprecated_remote_config_key);
        } else {
            return AppConfigService.getInstance().usesPaymentMethodSelector();
        }
    }

    /**
     * Returns the same field as getAuthToken, which is the token last passed to rotateCredentials.
     */
    public String getAuthToken2() {
        return this.authToken;
    }

    public String getAuthToken() {
        return this.authToken;
    }

    /**
     * Returns the full-name field; the class keeps no separate first name.
     */
    public String getFirstName() {
        return this.fullName;
    }

    public String getEmailAddress() {
        return this.emailAddress;
    }

    /**
     * getEmail, getEmailAddress and getEmailAddress2 all return the same field.
     */
    public String getEmail() {
        return this.emailAddress;
    }

    public Date getDateOfBirth() {
        return birthDate;
    }

    /** Set once the e-mail address came verified from a login provider. */
    public boolean isEmailVerified() {
        return emailVerified;
    }

    public void setEmailVerified(boolean emailVerified) {
        this.emailVerified = emailVerified;
    }

    /** After a failed location request the location is no longer filled in automatically. */
    public void setLocationRequestFailed(boolean failed) {
        this.locationRequestFailed = failed;
    }

    /**
     * True after setLocationRequestFailed(true). The flag is kept until it is set again.
     */
    public boolean isAutoFillSuppressed() {
        return locationRequestFailed;
    }

    public void setFacebookImageWidth(int width) {
        this.facebookImageWidth = width;
    }

    public void setFacebookImageHeight(int height) {
        this.facebookImageHeight = height;
    }

    public String getPreviousFirstName() {
        return previousFirstName;
    }

    public long getRegistrationTime() {
        return registrationTime;
    }

    public boolean hasPromoConsentFlag() {
        return hasPromoConsent;
    }

    /**
     * Returns the raw string without parsing it or checking for empty.
     */
    public String getProductAvailabilities() {
        String deprecated_config_key = "product_availabilities";

        if (MyApplication.getInstance().getRemoteConfig() != null && MyApplication.getInstance().getRemoteConfig().getValue(deprecated_config_key).getSource() != 0) {
            return MyApplication.getInstance().getRemoteConfig().getString(deprecated_config_key);
        } else {
            final String default_value = AppConfigService.getInstance().getProductAvailabilities();
            return default_value;
        }
    }

    public long getPushPermissionTiming() {
        String deprecated_remote_config_key = "push_notification_permission_sheet_timing_type";

        // Same fallback rule, here written against the named static-source constant rather than 0.
        if (MyApplication.getInstance().getRemoteConfig() != null && MyApplication.getInstance().getRemoteConfig().getValue(deprecated_remote_config_key).getSource() != FirebaseRemoteConfig.VALUE_SOURCE_STATIC) {
            return MyApplication.getInstance().getRemoteConfig().getLong(deprecated_remote_config_key);
        } else {
            return AppConfigService.getInstance().getPushPermissionSheetTimingType();
        }
    }

    /**
     * Stays -1 until setAgeInYears is called. Setting a birth date directly leaves it at -1.
     */
    public int getAgeInYears() {
        return this.ageInYears;
    }

    public int getSelectedAge() {
        return this.selectedAge;
    }

    public Date getBirthDate() {
        return birthDate;
    }

    public String getEmailAddress2() {
        return this.emailAddress;
    }

    public GenderIdentifier getGender() {
        return gender;
    }

    public String getUsername()
    {
        return this.username;
    }

    public ValidatedRegistrationArea getValidatedArea() {
        return this.validatedArea;
    }

    public SearchGenderIdentifier getSearchGender() {
        return this.searchGender;
    }

    public String getFullName() {
        return this.fullName;
    }

    public int getRegistrationSourceCode() {
        return registrationSourceCode;
    }

    /**
     * A cached current user whose gender is FEMALE gets false before any config is read. Everyone
     * else gets the Remote Config boolean, or AppConfigService's ads flag when Remote Config has
     * no value.
     */
    public boolean shouldHideSmallestProduct() {
        String deprecated_config_key = "hide_smallest_product_until_first_sale";

        if (DataCachingManager.getInstance().getCurrentUser() != null
                && DataCachingManager.getInstance().getCurrentUser().getGenderIdentifier() == GenderIdentifier.FEMALE) {
            return false;
        } else if (MyApplication.getInstance().getRemoteConfig() != null && MyApplication.getInstance().getRemoteConfig().getValue(deprecated_config_key).getSource() != 0) {
            return MyApplication.getInstance().getRemoteConfig().getBoolean(deprecated_config_key);
        } else {
            return AppConfigService.getInstance().isAdsEnabled();
        }
    }

    public boolean shouldEnableImageMessages() {
        String deprecated_config_key = "enable_image_messages";

        if (MyApplication.getInstance().getRemoteConfig() != null && MyApplication.getInstance().getRemoteConfig().getValue(deprecated_config_key).getSource() != FirebaseRemoteConfig.VALUE_SOURCE_STATIC) {
            return MyApplication.getInstance().getRemoteConfig().getBoolean(deprecated_config_key);
        } else {
            return AppConfigService.getInstance().isImageMessageEnabled();
        }
    }

    /**
     * Double-checked locking: the outer test skips the lock once the instance exists, and the
     * inner test stops two threads that both passed the outer test from each building one. The
     * first creation also loads the last registration time from shared preferences.
     */
    public static BasicRegistrationInformation getInstance() {
        if (instance == null) {
            synchronized (BasicRegistrationInformation.class) {
                if (instance == null) {
                    instance = new BasicRegistrationInformation();
                    instance.registrationTime = SharedPreferencesManager.getInstance().getLatestRegTime();
                }
            }
        }

        return instance;
    }

    /** Every registration field is filled in. */
    public boolean isComplete() {
        // Checks only username, birth date, area and e-mail. Gender, search gender and full name
        // play no part here.
        return getUsername() != null && getBirthDate() != null && getValidatedArea() != null && getEmail() != null;
    }

    /** The filled-in e-mail address and username can be sent as they are. */
    public boolean isValid() {
        // E-mail format is checked by StringUtils.isValidEmail, and the username only has to be
        // non-empty.
        return StringUtils.isValidEmail(getEmail()) && StringUtils.isNotEmpty(getUsername());
    }

    public boolean isUserNotRegistered() {
        // Terms acceptance is looked up in shared preferences under the current full name; the
        // result is true when that name has not accepted. getInstance() here is the same object as
        // this.
        return !SharedPreferencesManager.getInstance().isTermsAccepted(BasicRegistrationInformation.getInstance().getFullName());
    }

    /**
     * Clears the profile answers and the Google credentials, then records the new source code.
     * Unlike cleanUp it keeps the username, the consent flag, the Facebook id and token, the
     * Instagram and Apple values and the login status. startRegistration calls it before loading a
     * provider's credentials, so loading them first would see the Google ones wiped.
     */
    public void resetRegistrationState(int registrationSource) {
        this.gender = null;
        this.searchGender = null;
        this.birthDate = null;
        ageInYears = -1;
        this.validatedArea = null;
        this.fullName = null;
        this.emailAddress = null;
        this.facebookImgUrl = null;
        this.customCount = -1;
        this.customSource = -1;
        this.googleName = null;
        this.googleUserId = null;
        this.googleAuthToken = null;
        this.googleEmail = null;

        this.registrationSourceCode = registrationSource;
        // Also resets the avatar state held by the Facebook overview fragment, so a new sign-up
        // does not show the previous avatar.
        FacebookRegistrationOverviewFragmentRedesigned.resetAvatarState();
    }

    /**
     * Only moves the time forward; an older or equal value is ignored and nothing is written.
     * Example: with 1000 stored, 900 leaves 1000, while 2000 stores 2000 and passes saveToDisk on
     * to the preferences manager.
     */
    public void updateRegistrationTime(long newTime, boolean saveToDisk) {
        if (newTime > registrationTime) {
            registrationTime = newTime;
            SharedPreferencesManager.getInstance().setLatestRegTime(registrationTime, saveToDisk);
        }
    }

    /**
     * Does nothing for a null profile or a missing registration date. Otherwise it always saves
     * with saveToDisk true.
     */
    public void loadRegistrationTimeFromProfile(UserProfile myProfile) {
        if (myProfile != null && myProfile.getRegistration_at() != null) {
            updateRegistrationTime(myProfile.getRegistration_at().getTime(),
                    true);
        }
    }

    /**
     * Copies the Apple user id, id token and e-mail from AppleLoginManager. The LoginWithApple
     * branch of startRegistration calls it right after resetRegistrationState.
     */
    public void loadAppleCredentials() {
        appleUserId = AppleLoginManager.getInstance().getUserId();
        appleAuthToken = AppleLoginManager.getInstance().getIdToken();
        appleEmail = AppleLoginManager.getInstance().getEmail();
    }

    /**
     * Logs the old and new status, then overwrites the static field, so the change is seen by
     * every caller and not just this instance.
     */
    public void setCurrentLoginStatus(AppCurrentLoginStatus currentLoginStatus2, String sourceDescription) {
        Logger.log("BasicRegistrationInformation", "registrationDebug:    setCurrentLoginMode() - newLoginMode = " + currentLoginStatus2.name()
                + " - oldLoginMode = " + currentLoginStatus.name());
        currentLoginStatus = currentLoginStatus2;
    }

    /**
     * Copies the current name, e-mail and username into the previous fields and then stores the
     * new token. The current values are kept, not cleared.
     */
    public void rotateCredentials(String updatedToken) {
        previousFirstName = fullName;
        previousEmail = emailAddress;
        previousUsername = username;
        this.authToken = updatedToken;
    }

    public void setLegalsConsented(boolean hasConsented) {
        this.legalsConsented = hasConsented;
    }

    public void setFacebookIdentifier(String newUserId) {
        this.facebookIdentifier = newUserId;
    }

    public void setFacebookAuthToken(String newToken) {
        this.facebookAuthToken = newToken;
    }

    public void setFacebookImgUrl(String url) {
        Logger.log("BasicRegistrationInformation", "facebookDebug:    setFacebookImgUrl(" + url + ")");
        this.facebookImgUrl = url;
    }

    public void setCustomCount(int newInt) {
        this.customCount = newInt;
    }

    public void setCustomSource(int source2) {
        this.customSource = source2;
    }

    /**
     * Clears nearly all registration input; allInfo true also resets the global login status to
     * unknown. Left untouched: registrationSourceCode, registrationTime, selectedAge, the Google
     * fields, the Apple user id, token and e-mail, instagramIdentifier, promo consent, e-mail
     * verification and the location flag.
     */
    public void cleanUp(boolean allInfo) {
        Logger.log("BasicRegistrationInformation", "facebookDebug:    BasicRegistrationInformation - cleanUp()");
        if (allInfo) {
            setCurrentLoginStatus(AppCurrentLoginStatus.App_Unknown_Login_Status, "BasicRegistrationInformation - cleanUp");
        }
        this.registrationStarted = false;
        // pendingUri is static, so this clears it for every caller.
        pendingUri = null;
        this.facebookImgUrl = null;
        this.customCount = -1;
        this.customSource = -1;
        this.gender = null;
        this.searchGender = null;
        this.ageInYears = -1;
        this.birthDate = null;
        this.validatedArea = null;
        this.fullName = null;
        this.emailAddress = null;
        this.legalsConsented = false;
        this.username = null;
        this.facebookIdentifier = null;
        this.facebookAuthToken = null;
        this.hasDoneSomething = false;
        this.instagramAuthToken = null;
        this.appleAuth = null;
    }

    /**
     * Drops the name, e-mail, username, consent and provider tokens, but keeps gender, search
     * gender, birth date, age and area, so the picker pages keep their answers.
     */
    public void clearPartialRegistration() {
        this.fullName = null;
        this.emailAddress = null;
        this.legalsConsented = false;
        this.username = null;
        this.facebookIdentifier = null;
        this.facebookAuthToken = null;
        this.instagramAuthToken = null;
        this.appleAuth = null;
    }

    /**
     * Mutable holder for a chosen place. equals and hashCode cover all six fields, so changing an
     * area through a setter changes its hash; an area already used as a hash key must not be
     * changed afterwards.
     */
    public static class ValidatedRegistrationArea {
        private String googlePlaceId;
        private String countryName;
        private String zipCodeValue;
        private String zipCode;
        private String cityName;
        private LatLng latLon;

        /**
         * Argument order is country, zipCodeValue, zipCode, city, place id, coordinates. The two
         * zip fields are kept apart, and only zipCode has a getter and setter.
         */
        public ValidatedRegistrationArea(String countryName, String zipCodeValue, String zipCode, String cityName, String googlePlaceId, LatLng latLon)
        {

            this.googlePlaceId = googlePlaceId;
            this.countryName = countryName;
            this.zipCodeValue = zipCodeValue;
            this.zipCode = zipCode;
            this.cityName = cityName;
            this.latLon = latLon;
        }

        public String getCityName() {
            return cityName;
        }

        public String getCountryName() {
            return countryName;
        }

        public String getGooglePlaceId() {
            return googlePlaceId;
        }

        public String getZipCode() {
            return zipCode;
        }

        public LatLng getLatLon() {
            return latLon;
        }

        public String getCity() {
            return cityName;
        }

        /** The first constructor argument: callers pass the ISO country code there. */
        public String getCountryCode() {
            return countryName;
        }

        /** The Google place id identifies the area. */
        public String getIdentifier() {
            return googlePlaceId;
        }

        /**
         * getLatLon and getLatLng read the same field, and setLatLon and setLatLng both write it.
         */
        public LatLng getLatLng() {
            return latLon;
        }

        public void setLatLng(LatLng latLng) {
            this.latLon = latLng;
        }

        @Override
        public boolean equals(Object o)
        {
            if (this == o)
            {
                return true;
            }
            // Requires the exact same class, so a subclass instance never equals a base instance.
            if (o == null || (getClass() != o.getClass()))
            {
                return false;
            }
            ValidatedRegistrationArea that = (ValidatedRegistrationArea) o;
            // Place id, both zip values and the coordinates are compared with Objects.equals;
            // country and city are compared through equals on this object's values.
            return Objects.equals(googlePlaceId, that.googlePlaceId) && countryName.equals(that.countryName) && Objects.equals(zipCodeValue, that.zipCodeValue) && cityName.equals(that.cityName) && Objects.equals(zipCode, that.zipCode) && Objects.equals(latLon, that.latLon);
        }

        public void setGooglePlaceId(String gpId)
        {
            this.googlePlaceId = gpId;
        }

        public void setZipCode(String googlePostalCode)
        {
            this.zipCode = googlePostalCode;
        }

        public void setLatLon(LatLng newLatLon)
        {
            this.latLon = newLatLon;
        }

        @Override
        public int hashCode()
        {
            // Hashes the same six fields that equals compares, so equal areas get equal hashes.
            return Objects.hash(googlePlaceId, countryName, zipCodeValue, cityName, zipCode, latLon);
        }
    }

    public void setPromoConsent(boolean mainCheckBoxChecked) {
        this.hasPromoConsent = mainCheckBoxChecked;
    }

    /**
     * Subtracts whole years from now in the default time zone and keeps the month, day and time of
     * day. Example: age 25 gives the same calendar day 25 years earlier, and a 29 February start
     * lands on 28 February when the target year is not a leap year.
     */
    private Date calculateYearsAgo(int age) {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.add(Calendar.YEAR, -age);
        return new Date(calendar.getTimeInMillis());
    }

    /**
     * Sets the age and a birth date derived from it. A later setBirthDate replaces the date
     * without changing ageInYears.
     */
    public void setAgeInYears(int age) {
        this.ageInYears = age;
        setBirthDate(calculateYearsAgo(age));
    }

    public void setSelectedAge(int selectedAge) {
        this.selectedAge = selectedAge;
    }

    public void setBirthDate(Date birthDate2) {
        this.birthDate = birthDate2;
    }

    public void setGender(GenderIdentifier newlySelectedGender) {
        this.gender = newlySelectedGender;
    }

    public void setUsername(String newlyEnteredUsername) {
        this.username = newlyEnteredUsername;
    }

    public void setValidatedArea(ValidatedRegistrationArea area) {
        this.validatedArea = area;
    }

    /**
     * Replaces the area with a new object instead of changing the old one, so holders of the
     * previous area keep their values.
     */
    public void setValidatedAreaDetails(String countryName, String zipCodeValue, String zipCode, String cityName, String googlePlaceId, LatLng latLon) {
        this.validatedArea = new ValidatedRegistrationArea(countryName, zipCodeValue, zipCode, cityName, googlePlaceId, latLon);
    }

    public void setSearchGender(SearchGenderIdentifier newlySelectesSearchGender) {
        this.searchGender = newlySelectesSearchGender;
    }

    public void setFullName(String newlyEnteredFullName) {
        this.fullName = newlyEnteredFullName;
    }

    public void setEmailAddress(String newlyEnteredEmailAddress) {
        this.emailAddress = newlyEnteredEmailAddress;
    }

    public boolean shouldShowFyberButton() {
        String deprecated_config_key = "show_fyber_button";

        if (MyApplication.getInstance().getRemoteConfig() != null && MyApplication.getInstance().getRemoteConfig().getValue(deprecated_config_key).getSource() != 0) {
            return MyApplication.getInstance().getRemoteConfig().getBoolean(deprecated_config_key);
        } else {
            return AppConfigService.getInstance().isFyberButtonShown();
        }
    }

    public AppCurrentLoginStatus getCurrentLoginStatus() {
        return currentLoginStatus;
    }

    public String getFacebookIdentifier() {
        return this.facebookIdentifier;
    }

    public String getFacebookAuthToken() {
        return this.facebookAuthToken;
    }

    /**
     * Every read is logged together with the current value.
     */
    public String getFacebookImgUrl() {
        Logger.log("BasicRegistrationInformation", "facebookDebug:    getFacebookImgUrl = " + facebookImgUrl);
        return facebookImgUrl;
    }

    public String getPreviousEmailValue() {
        return previousEmail;
    }

    public String getAppleAuth() {
        return this.appleAuth;
    }

    public String getAppleUserId() {
        return this.appleUserId;
    }

    public String getAppleAuthToken() {
        return this.appleAuthToken;
    }

    /**
     * Copies the user id, id token and e-mail from GoogleLoginManager. isGoogleRegistration later
     * requires the id and the token to be non-null.
     */
    public void loadGoogleCredentials() {
        googleUserId = GoogleLoginManager.getInstance().getUserId();
        googleAuthToken = GoogleLoginManager.getInstance().getIdToken();
        googleEmail = GoogleLoginManager.getInstance().getEmail();
        googleName = GoogleLoginManager.getInstance().getPictureUrl();
    }

    public String getGoogleUserId() {
        return this.googleUserId;
    }

    public String getGoogleAuthToken() {
        return this.googleAuthToken;
    }

    public String getGoogleEmail() {
        return googleEmail;
    }

    public String getAppleEmail() {
        return this.appleEmail;
    }

    public String getInstagramAuthToken() {
        return this.instagramAuthToken;
    }

    public String getInstagramIdentifier() {
        return this.instagramIdentifier;
    }

    /**
     * Fills the identifier and token, and stores AuthCodeStore's auth code in appleAuth.
     * isInstagramRegistration requires appleAuth to be non-null; cleanUp and
     * clearPartialRegistration clear it.
     */
    public void loadInstagramCredentials() {

        instagramIdentifier = AuthCodeStore.getInstance().getIdentifier();
        instagramAuthToken = AuthCodeStore.getInstance().getAuthToken();
        appleAuth = AuthCodeStore.getInstance().getAuthCode();
    }

    public String getBonusWelcomeCouponCode() {
        final String deprecated_key = "bonus_welcome_coupon_code";

        String coupon;

        if (MyApplication.getInstance().getRemoteConfig() != null && MyApplication.getInstance().getRemoteConfig().getValue(deprecated_key).getSource() != 0) {
            coupon = MyApplication.getInstance().getRemoteConfig().getString(deprecated_key);
        } else {
            coupon = AppConfigService.getInstance().getBonusWelcomeCouponCode();
        }

        // Empty strings and the literal text "null" become a real null, so callers only have to
        // test for null.
        if (StringUtils.isEmpty(coupon) || "null".equals(coupon)) {
            coupon = null;
        }
        return coupon;
    }

    /**
     * didUseRemoteConfig records whether the key has a non-static Remote Config value. The first
     * read takes the Remote Config string whenever the Remote Config object exists. If that string
     * is empty or "null", or isBeforeCutoffDate() is false, the result is null; otherwise a key
     * without a remote value switches to the local coupon, which is checked again.
     */
    public String getCheckoutOnboardingCouponCode() {
        String coupon;
        boolean didUseRemoteConfig = true;
        final String deprecated_key = "checkout_onboarding_coupon_code";
        if (MyApplication.getInstance().getRemoteConfig() != null && MyApplication.getInstance().getRemoteConfig().getValue(deprecated_key).getSource() != 0) {
            didUseRemoteConfig = true;
        } else {
            didUseRemoteConfig = false;
        }

        // Without a remote config the local value is read here.
        coupon = MyApplication.getInstance().getRemoteConfig() != null ? MyApplication.getInstance().getRemoteConfig().getString(deprecated_key) : AppConfigService.getInstance().getCheckoutOnboardingCouponCode();

        // The cutoff check can suppress the coupon whatever its source.
        if (StringUtils.isEmpty(coupon) ||
                "null".equals(coupon)
                || !isBeforeCutoffDate()
        ) {
            coupon = null;
        } else {
            // The key had only the static fallback, so the local coupon replaces whatever the
            // first read returned.
            if (!didUseRemoteConfig) {
                coupon = AppConfigService.getInstance().getCheckoutOnboardingCouponCode();
            }

            if (StringUtils.isEmpty(coupon) || "null".equals(coupon)) {
                coupon = null;
            }
        }
        return coupon;
    }

    /**
     * The local value is read first and overridden by Remote Config when the key has a value. Only
     * a result equal to Constants.zero can be raised to Constants.two: after defaultValue or more
     * add-to-cart view events, or after at least one purchase. Example: defaultValue 3 with 3
     * views gives two; 2 views and no purchase stay at zero. Any other value is returned
     * unchanged.
     */
    public long getCheckoutScrollBehavior(int defaultValue) {
        long behavior = AppConfigService.getInstance().getCheckoutScrollBehavior();
        final String deprecated_key = "checkout_scroll_behavior";
        if (MyApplication.getInstance().getRemoteConfig() != null && MyApplication.getInstance().getRemoteConfig().getValue(deprecated_key).getSource() != 0) {
            behavior = MyApplication.getInstance().getRemoteConfig().getLong(deprecated_key);
        }

        long constantZero = AnalyticsService.Constants.zero;
        long constantTwo = AnalyticsService.Constants.two;

        if (behavior == constantZero) {
            int numberOfViews = AnalyticsService.getInstance().getCountForTrackingEvent(
                    "EVENT_ID_VIEW_ADD_TO_CART");
            Logger.log("BasicRegistrationInformation", "getCheckoutScrollBehavior checkout views: " + numberOfViews);
            if (numberOfViews >= defaultValue || DataService.getInstance().getPurchaseCount() >= 1) {
                behavior = constantTwo;
            }
        }
        return behavior;
    }

    public boolean hasLegalsConsented() {
        return legalsConsented;
    }

    /**
     * Moves on from the current page once that page's data is present. With data missing, the page
     * stays where it is, and a null current page does nothing.
     */
    public void startNextRegistrationStep() {
        Identifiers.PageIdentifier pageIdentifier = NavigationManager.getInstance().getCurrentPage();

        if (pageIdentifier != null) {
            Logger.log("BasicRegistrationInformation", "registrationDebug:    startNextRegistrationStep() - getCurrentPage() == " + pageIdentifier);

            // Applies on the gender, age and location pages when a user state exists but no user
            // is cached. An unvalidated mail requests the user state and stops; a validated and
            // available account goes to the login page; a validated but unavailable one falls
            // through to the switch.
            if ((DataService.getInstance().getUserState() != null)
                    && (DataCachingManager.getInstance().getCurrentUser() == null)
                    && (
                    pageIdentifier == Identifiers.PageIdentifier.PAGE_REGISTRATION_GENDER
                            || pageIdentifier == Identifiers.PageIdentifier.PAGE_REGISTRATION_AGE
                            || pageIdentifier == Identifiers.PageIdentifier.PAGE_REGISTRATION_LOCATION)
            ) {
                boolean userProgressAlreadySynced = (DataService.getInstance()
                        .getUserState()
                        .isMailValidated());

                if (!userProgressAlreadySynced) {
                    DataService.getInstance()
                            .requestUserState();
                    return;
                } else {
                    boolean isUserReadyForOnboarding = (DataService.getInstance()
                            .getUserState()
                            .isAvailable());
                    if (isUserReadyForOnboarding) {
                        NavigationManager.getInstance().goToPage(Identifiers.PageIdentifier.PAGE_LOGIN, null);
                        return;
                    }
                }
            }

            switch (pageIdentifier) {
                case PAGE_REGISTRATION_GENDER:

                    // Both the own gender and the searched gender must be chosen before the age
                    // page opens.
                    if (getGender() != null && getSearchGender() != null) {
                        NavigationManager.getInstance().goToPage(Identifiers.PageIdentifier.PAGE_REGISTRATION_AGE, null);
                        AnalyticsService.getInstance().trackEventById(
                                "EVENT_ID_ONBOARDING_REG_GENDER"
                        );
                    }
                    break;

                case PAGE_REGISTRATION_AGE:
                    if (getBirthDate() != null) {
                        NavigationManager.getInstance().goToPage(Identifiers.PageIdentifier.PAGE_REGISTRATION_LOCATION, null);

                        AnalyticsService.getInstance().trackEventById(
                                "EVENT_ID_ONBOARDING_REG_AGE"
                        );
                    }
                    break;

                case PAGE_REGISTRATION_LOCATION:
                    if (getValidatedArea() != null) {
                        NavigationManager.getInstance().goToPage(Identifiers.PageIdentifier.PAGE_REGISTRATION_USERNAME, null);

                        AnalyticsService.getInstance().trackEventById(
                                "EVENT_ID_ONBOARDING_REG_LOCATION"
                        );

                        // The EEA state is requested once the location step passes, but only if it
                        // is still unknown.
                        if (!AnalyticsService.getInstance()
                                .isEeaStateKnown()) {
                            DataService.getInstance()
                                    .fetchIpInfo(
                                            "request_ip",
                                            true,
                                            false,
                                            false);
                        }
                    }
                    break;

                case PAGE_REGISTRATION_USERNAME:

                    // The username page tests the full name, not the username field, before going
                    // on.
                    if (getFullName() != null && !getFullName().isEmpty()) {
                        // As written, isLegalConsentRequired() returns false, so this branch
                        // refreshes the page and starts registration.
                        boolean isLegalConsentRequired = isLegalConsentRequired();
                        if (isLegalConsentRequired && isUserNotRegistered()) {
                            Identifiers.PageIdentifier legalConsentPage =
                                    Identifiers.PageIdentifier.PAGE_REGISTRATION_LEGAL_CONSENT;
                            // If the consent page sits directly behind, this goes back to it
                            // instead of pushing a second copy.
                            if (legalConsentPage == NavigationManager.getInstance().getPreviousPage()) {
                                MainActivity.getInstance().onBackPressed();
                            } else {
                                NavigationManager.getInstance().goToPage(
                                        legalConsentPage,
                                        null);
                            }
                        } else {
                            AppUtils.refreshCurrentPage();
                            startRegistrationProgress();
                        }
                    }
                    break;

                case PAGE_REGISTRATION_LEGAL_CONSENT:
                    startRegistrationProgress();
                    break;

                // The overview needs gender, search gender, birth date, area, and a non-empty name
                // and e-mail. No username is needed, because the social paths send a random string
                // in its place.
                case PAGE_REGISTRATION_FACEBOOK_OVERVIEW:
                    boolean hasAllData = (getGender() != null
                            && getSearchGender() != null
                            && getBirthDate() != null
                            && getValidatedArea() != null
                            && getFullName() != null && !getFullName().isEmpty()
                            && getEmailAddress2() != null && !getEmailAddress2().isEmpty());

                    if (hasAllData) {
                        boolean isLegalConsentRequired = isLegalConsentRequired();
                        if (isLegalConsentRequired && isUserNotRegistered()) {
                            NavigationManager.getInstance().goToPage(
                                    Identifiers.PageIdentifier.PAGE_REGISTRATION_LEGAL_CONSENT,
                                    null);
                        } else {
                            startRegistrationProgress();
                        }
                    } else {
                        Logger.log("BasicRegistrationInformation",
                                "registrationDebug:    startNextRegistrationStep() - missing validated value"
                        );
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Final step: checks the cooldown, requires an area, then picks one provider path from
     * currentLoginStatus plus that provider's credentials and e-mail, builds the request and sends
     * it. Each path needs a different status value, so at most one of the flags below can be true.
     */
    private void startRegistrationProgress() {

        {
            // During an active cooldown only the expiry notification is shown, and no request is
            // sent.
            if (BasicRegistrationInformation.isRegistrationCooldownActive()) {
                HashMap<String, String> navigationDataList =
                        NotificationManager2.getInstance().getStore().buildExpiryNotification();
                NotificationManager2.getInstance().showNotification(
                        Identifiers.NotificationIdentifier.Unspecified, navigationDataList);
                return;
            }

            BasicRegistrationInformation registrationInformation = this;

            ValidatedRegistrationArea validatedRegistrationArea =
                    registrationInformation.getValidatedArea();
            // A missing area is reported to the crash reporter and the method returns without
            // changing the UI. Every request builder below reads the area without checking it.
            if (validatedRegistrationArea == null) {
                final String messageText = "validatedRegistrationArea null in " +
                        "BasicRegistrationInformation.startRegistrationProgress()";
                CrashReporter.logMessage(messageText);
                return;
            }

            AppCurrentLoginStatus facebookLoginStatus =
                    AppCurrentLoginStatus.App_Facebook_Registration_Empty_Data;
            AppCurrentLoginStatus instagramLoginStatus =
                    AppCurrentLoginStatus.App_Instagram_Registration_Empty_Data;

            AppCurrentLoginStatus googleLoginStatus =
                    AppCurrentLoginStatus.App_Google_Registration_Empty_Data;

            AppCurrentLoginStatus appleLoginStatus =
                    AppCurrentLoginStatus.App_Apple_Registration_Empty_Data;

            AppCurrentLoginStatus regularLoginStatus =
                    AppCurrentLoginStatus.App_Normal_Registration_Empty_Data;

            // Facebook path: the Facebook status plus a non-null id, token and e-mail.
            boolean isFacebookRegistration = (
                    registrationInformation.getCurrentLoginStatus()
                            == facebookLoginStatus
                            && registrationInformation.getFacebookIdentifier() != null
                            && registrationInformation.getFacebookAuthToken() != null
                            && registrationInformation.getEmailAddress2() != null);

            // Instagram path: the Instagram status plus a non-null Instagram token, the appleAuth
            // code filled by loadInstagramCredentials, and an e-mail.
            boolean isInstagramRegistration = (
                    registrationInformation.getCurrentLoginStatus()
                            == instagramLoginStatus
                            && registrationInformation.getInstagramAuthToken() != null
                            && registrationInformation.getAppleAuth() != null
                            && registrationInformation.getEmailAddress2() != null);

            boolean isGoogleRegistration = (
                    registrationInformation.getCurrentLoginStatus()
                            == googleLoginStatus
                            && registrationInformation.getGoogleUserId() != null
                            && registrationInformation.getGoogleAuthToken() != null
                            && registrationInformation.getEmailAddress2() != null);

            boolean isAppleRegistration = (
                    registrationInformation.getCurrentLoginStatus()
                            == appleLoginStatus
                            && registrationInformation.getAppleUserId() != null
                            && registrationInformation.getAppleAuthToken() != null
                            && registrationInformation.getEmailAddress2() != null);

            // The normal path checks only the status; its fields were already enforced by the page
            // flow.
            boolean isNormalRegistration = (registrationInformation.getCurrentLoginStatus()
                    == regularLoginStatus);

            if (isFacebookRegistration == true) {
                // Social paths show a styled status message and a splash with an empty message
                // while the request runs.
                NavigationManager.getInstance().showStatusMessage(StyleResourceIds.facebookLoginStyle);
                NavigationManager.getInstance().showSplashScreenWithMessage("");

                if (isLegalConsentRequired()) {
                    AnalyticsService.getInstance().trackEventById("EVENT_ID_ONBOARDING_LEGALS_CONSENTED");
                    AnalyticsService.getInstance().trackEventById("EVENT_ID_ONBOARDING_LEGALS_CONSENTED_VIA_FACEBOOK");

                }

                byte[] array = new byte[50]; // length is bounded by 50
                new SecureRandom().nextBytes(array);
                String randomString = new String(array, StandardCharsets.UTF_8);

                // Third constructor argument: the social paths pass a random string here, while
                // the normal path passes the username.
                RegistrationRequestDto newRegistrationRequestDto = new RegistrationRequestDto(
                        registrationInformation.getFullName(),
                        registrationInformation.getEmailAddress2(),
                        randomString,
                        registrationInformation.getBirthDate(),
                        registrationInformation.getGender(),
                        registrationInformation.getSearchGender(),
                        registrationInformation.getValidatedArea().getCountryName(),
                        registrationInformation.getValidatedArea().getCityName()
                );

                newRegistrationRequestDto.setGooglePlaceId(
                        registrationInformation.getValidatedArea().getGooglePlaceId()
                );

                newRegistrationRequestDto.setZipCode(
                        registrationInformation.getValidatedArea().getZipCode()
                );

                // Registration coordinates come from the chosen area through LatLng.toString().
                // The device's last location is sent separately as "lat,lon"; for example,
                // latitude 52.5 and longitude 13.4 give "52.5,13.4".
                if (registrationInformation.getValidatedArea().getLatLon() != null) {
                    newRegistrationRequestDto.setRegLatLon(
                            registrationInformation.getValidatedArea().getLatLon().toString()
                    );
                }

                if (MainActivity.getInstance().getSingleton().getLastLocation() != null) {
                    newRegistrationRequestDto.setLastLatLon(
                            MainActivity.getInstance().getSingleton().getLastLocation().getLatitude()
                                    + ","
                                    + MainActivity.getInstance().getSingleton().getLastLocation().getLongitude()
                    );
                }

                // Type, identifier and auth tell the server which provider account the new profile
                // belongs to.
                newRegistrationRequestDto.setType("facebook");
                newRegistrationRequestDto.setIdentifier(registrationInformation.getFacebookIdentifier());
                newRegistrationRequestDto.setAuth(registrationInformation.getFacebookAuthToken());

                // The request identifier lets the response handling tell which path ran; every
                // path passes true as the last argument.
                DataService.getInstance()
                        .registerUser(newRegistrationRequestDto,
                                DataServiceGlobals.RequestIdentifier.RegisterUserFacebook, true);
            } else if (isInstagramRegistration == true) {
                NavigationManager.getInstance().showStatusMessage(StyleResourceIds.socialLoginStyle);
                NavigationManager.getInstance().showSplashScreenWithMessage("");

                if (isLegalConsentRequired()) {
                    AnalyticsService.getInstance().trackEventById("EVENT_ID_ONBOARDING_LEGALS_CONSENTED");
                    AnalyticsService.getInstance().trackEventById("EVENT_ID_ONBOARDING_LEGALS_CONSENTED_VIA_INSTAGRAM");
                }

                byte[] array = new byte[50]; // length is bounded by 50
                new SecureRandom().nextBytes(array);
                String randomString = new String(array, StandardCharsets.UTF_8);

                RegistrationRequestDto newRegistrationRequestDto = new RegistrationRequestDto(
                        registrationInformation.getFullName(),
                        registrationInformation.getEmailAddress2(),
                        randomString,
                        registrationInformation.getBirthDate(),
                        registrationInformation.getGender(),
                        registrationInformation.getSearchGender(),
                        registrationInformation.getValidatedArea().getCountryName(),
                        registrationInformation.getValidatedArea().getCityName()
                );

                newRegistrationRequestDto.setGooglePlaceId(
                        registrationInformation.getValidatedArea().getGooglePlaceId());

                newRegistrationRequestDto.setZipCode(
                        registrationInformation.getValidatedArea().getZipCode()
                );

                if (registrationInformation.getValidatedArea().getLatLon() != null) {
                    newRegistrationRequestDto.setRegLatLon(
                            registrationInformation.getValidatedArea().getLatLon().toString()
                    );
                }

                if (MainActivity.getInstance().getSingleton().getLastLocation() != null) {
                    newRegistrationRequestDto.setLastLatLon(
                            MainActivity.getInstance().getSingleton().getLastLocation().getLatitude()
                                    + ","
                                    + MainActivity.getInstance().getSingleton().getLastLocation().getLongitude()
                    );
                }

                // Instagram request, built the same way as the Facebook one apart from its type
                // and its id values.
                newRegistrationRequestDto.setType("instagram");
                newRegistrationRequestDto.setIdentifier(registrationInformation.getInstagramIdentifier());
                newRegistrationRequestDto.setAuth(registrationInformation.getInstagramIdentifier());


                DataService.getInstance()
                        .registerUser(newRegistrationRequestDto,
                                DataServiceGlobals.RequestIdentifier.RegisterUserInstagram, true);
            } else if (isGoogleRegistration == true) {
                NavigationManager.getInstance().showStatusMessage(StyleResourceIds.socialLoginStyle);
                NavigationManager.getInstance().showSplashScreenWithMessage("");

                if (isLegalConsentRequired()) {
                    AnalyticsService.getInstance().trackEventById("EVENT_ID_ONBOARDING_LEGALS_CONSENTED");
                    AnalyticsService.getInstance().trackEventById("EVENT_ID_ONBOARDING_LEGALS_CONSENTED_VIA_GOOGLE");
                }

                byte[] array = new byte[50]; // length is bounded by 50
                new SecureRandom().nextBytes(array);
                String randomString = new String(array, StandardCharsets.UTF_8);

                RegistrationRequestDto newRegistrationRequestDto = new RegistrationRequestDto(
                        registrationInformation.getFullName(),
                        registrationInformation.getEmailAddress2(),
                        randomString,
                        registrationInformation.getBirthDate(),
                        registrationInformation.getGender(),
                        registrationInformation.getSearchGender(),
                        registrationInformation.getValidatedArea().getCountryName(),
                        registrationInformation.getValidatedArea().getCityName()
                );

                newRegistrationRequestDto.setGooglePlaceId(
                        registrationInformation.getValidatedArea().getGooglePlaceId());

                newRegistrationRequestDto.setZipCode(
                        registrationInformation.getValidatedArea().getZipCode()
                );

                if (registrationInformation.getValidatedArea().getLatLon() != null) {
                    newRegistrationRequestDto.setRegLatLon(
                            registrationInformation.getValidatedArea().getLatLon().toString()
                    );
                }

                if (MainActivity.getInstance().getSingleton().getLastLocation() != null) {
                    newRegistrationRequestDto.setLastLatLon(
                            MainActivity.getInstance().getSingleton().getLastLocation().getLatitude()
                                    + ","
                                    + MainActivity.getInstance().getSingleton().getLastLocation().getLongitude()
                    );
                }

                // Google sends its user id as the identifier and its id token as the auth value.
                newRegistrationRequestDto.setType("google");
                newRegistrationRequestDto.setIdentifier(registrationInformation.getGoogleUserId());
                newRegistrationRequestDto.setAuth(registrationInformation.getGoogleAuthToken());

                DataService.getInstance()
                        .registerUser(newRegistrationRequestDto,
                                DataServiceGlobals.RequestIdentifier.RegisterUserGoogle, true);
            } else if (isAppleRegistration == true) {
                NavigationManager.getInstance().showStatusMessage(StyleResourceIds.socialLoginStyle);
                NavigationManager.getInstance().showSplashScreenWithMessage("");

                if (isLegalConsentRequired()) {
                    AnalyticsService.getInstance().trackEventById("EVENT_ID_ONBOARDING_LEGALS_CONSENTED");
                    AnalyticsService.getInstance().trackEventById("EVENT_ID_ONBOARDING_LEGALS_CONSENTED_VIA_APPLE");
                }

                byte[] array = new byte[50]; // length is bounded by 50
new SecureRandom().nextBytes(array);
String randomString = new String(array, StandardCharsets.UTF_8);

                RegistrationRequestDto newRegistrationRequestDto = new RegistrationRequestDto(
registrationInformation.getFullName(),
registrationInformation.getEmailAddress2(),
randomString,
registrationInformation.getBirthDate(),
                        registrationInformation.getGender(),
registrationInformation.getSearchGender(),
registrationInformation.getValidatedArea().getCountryName(),
registrationInformation.getValidatedArea().getCityName()
);

newRegistrationRequestDto.setGooglePlaceId(
registrationInformation.getValidatedArea().getGooglePlaceId());

newRegistrationRequestDto.setZipCode(
registrationInformation.getValidatedArea().getZipCode()
);

if (registrationInformation.getValidatedArea().getLatLon() != null) {
newRegistrationRequestDto.setRegLatLon(
registrationInformation.getValidatedArea().getLatLon().toString()
);
}

if (MainActivity.getInstance().getSingleton().getLastLocation() != null) {
newRegistrationRequestDto.setLastLatLon(
MainActivity.getInstance().getSingleton().getLastLocation().getLatitude()
+ ","
+ MainActivity.getInstance().getSingleton().getLastLocation().getLongitude()
);
}

// Apple sends its user id as the identifier and its id token as the auth value.
newRegistrationRequestDto.setType("apple");
newRegistrationRequestDto.setIdentifier(registrationInformation.getAppleUserId());
newRegistrationRequestDto.setAuth(registrationInformation.getAppleAuthToken());

DataService.getInstance()
.registerUser(newRegistrationRequestDto,
DataServiceGlobals.RequestIdentifier.RegisterUserApple, true);
} else if (isNormalRegistration == true) {
                // The normal path shows showStatusMessage(0) and the plain splash, unlike the
                // styled messages of the social paths.
                NavigationManager.getInstance().showStatusMessage(0);
                NavigationManager.getInstance().showSplashScreen();

                if (isLegalConsentRequired()) {
                    AnalyticsService.getInstance().trackEventById("EVENT_ID_ONBOARDING_LEGALS_CONSENTED");
                    AnalyticsService.getInstance().trackEventById("EVENT_ID_ONBOARDING_LEGALS_CONSENTED_NORMAL");
                }

                RegistrationRequestDto newRegistrationRequestDto = new RegistrationRequestDto(
registrationInformation.getFullName(),
registrationInformation.getEmailAddress2(),
registrationInformation.getUsername(),
registrationInformation.getBirthDate(),
                        registrationInformation.getGender(),
registrationInformation.getSearchGender(),
registrationInformation.getValidatedArea().getCountryName(),
registrationInformation.getValidatedArea().getCityName()
);

newRegistrationRequestDto.setGooglePlaceId(
registrationInformation.getValidatedArea().getGooglePlaceId()
);

newRegistrationRequestDto.setZipCode(
registrationInformation.getValidatedArea().getZipCode()
);

if (registrationInformation.getValidatedArea().getLatLon() != null) {
newRegistrationRequestDto.setRegLatLon(
registrationInformation.getValidatedArea().getLatLon().toString()
);
}

// This path also checks the singleton itself for null before reading the last location.
if (MainActivity.getInstance().getSingleton() != null && MainActivity.getInstance().getSingleton().getLastLocation() != null) {
newRegistrationRequestDto.setLastLatLon(
(MainActivity.getInstance().getSingleton().getLastLocation()).getLatitude()
+ ","
+ (MainActivity.getInstance().getSingleton().getLastLocation()).getLongitude()
);
}

DataService.getInstance()
.registerUser(newRegistrationRequestDto,
DataServiceGlobals.RequestIdentifier.UserRegistrationWithBasicSetup, true);
} else {
// The status matches no path, or the matching path lacks credentials: the case is only logged,
// with no request and no splash.
Logger.log("BasicRegistrationInformation",
"startRegistrationProgress getCurrentLoginMode: "
                        + registrationInformation.getCurrentLoginStatus());
    }

    }
    }

    /**
     * As written it returns false, so every consent branch that tests it is skipped: no consent
     * page and no consent events.
     */
    public boolean isLegalConsentRequired() {
        return false;
    }

    /**
     * Entry point after a provider login. It checks the cooldown, refreshes the Facebook token,
     * may take the Facebook shortcut to the consent page, and otherwise posts the
     * provider-specific start to the main looper.
     */
    public void startRegistration(DataServiceGlobals.RequestIdentifier action, boolean redirectToSplashScreenIfApplicable, String email) {


        {
            if (BasicRegistrationInformation.isRegistrationCooldownActive()) {
                // In cooldown, the notification is shown only when the caller asks for it and the
                // app is in the foreground. The splash is hidden in every case, so the user is not
                // left on it.
                if (redirectToSplashScreenIfApplicable) {
                    boolean isInForeground = MainActivity.getInstance()
                            .isAppInForeground();

                    if (isInForeground) {
                        HashMap<String, String> navigationDataList =
                                NotificationManager2.getInstance().getStore().buildExpiryNotification();
                        NotificationManager2.getInstance().showNotification(
                                Identifiers.NotificationIdentifier.Unspecified, navigationDataList);
                    }
                }

                if (NavigationManager.getInstance()
                        .isSplashVisible()) {
                    NavigationManager.getInstance()
                            .hideSplashScreen(false);
                }

                return;
            }

            if (action == DataServiceGlobals.RequestIdentifier.LoginWithFacebook) {

                // Reads the current Facebook SDK token. A user id that differs from the stored one
                // wipes the previous registration data through cleanUp(false) before the new id is
                // stored, so answers from one account are not mixed with another's.
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                String token = (accessToken != null ? accessToken.getToken() : null);
                String facebookUserId = (accessToken != null ? accessToken.getUserId() : null);

                if (!StringUtils.areEqual(facebookUserId, BasicRegistrationInformation.getInstance().getFacebookIdentifier())) {
                    BasicRegistrationInformation.getInstance().cleanUp(false);
                }

                BasicRegistrationInformation.getInstance().setFacebookAuthToken(token);
                BasicRegistrationInformation.getInstance().setFacebookIdentifier(facebookUserId);
            }

            // Facebook data already complete: go straight to the legal consent page
            if (BasicRegistrationInformation.getInstance().isLegalConsentRequired()
                    && BasicRegistrationInformation.getInstance().isUserNotRegistered()
                    && BasicRegistrationInformation.getInstance().getGender() != null
                    && BasicRegistrationInformation.getInstance().getBirthDate() != null
                    && BasicRegistrationInformation.getInstance().getValidatedArea() != null
                    && BasicRegistrationInformation.getInstance().getFullName() != null
                    && BasicRegistrationInformation.getInstance().getEmailAddress2() != null
                    && facebookSourceCode == BasicRegistrationInformation.getInstance().getRegistrationSourceCode()) {
                // The status is set before the pages open, so startRegistrationProgress later
                // takes the Facebook path.
                BasicRegistrationInformation.getInstance().setCurrentLoginStatus(AppCurrentLoginStatus.App_Facebook_Registration_Empty_Data, "BasicRegistrationInformation - startRegistration Facebook");

                // Both pages are pushed in order, so going back from the consent page lands on the
                // overview.
                NavigationManager.getInstance().goToPage(Identifiers.PageIdentifier.PAGE_REGISTRATION_FACEBOOK_OVERVIEW, null);
                NavigationManager.getInstance().goToPage(Identifiers.PageIdentifier.PAGE_REGISTRATION_LEGAL_CONSENT, null);

                if (!AnalyticsService.getInstance()
                        .isEeaStateKnown()) {
                    DataService.getInstance()
                            .fetchIpInfo(
                                    "request_ip",
                                    true,
                                    false,
                                    false);
                }

                if (email != null) {
                    // The e-mail check runs after 1000 ms, or 1300 ms when the app reports low
                    // memory, as a post on the main looper; email is effectively final and
                    // captured by the runnable.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ValidateRegistrationRequestDto emailRequestDto = new ValidateRegistrationRequestDto();
                            emailRequestDto.setMail(email);
                            DataService.getInstance()
                                    .validateRegistration(
                                            emailRequestDto);
                        }
                    },
                            (MyApplication.getInstance()
                                    .hasLowMemory()
                                    ? 1300
                                    : 1000));
                }

                NavigationManager.getInstance().hideSplashScreen(true);
                return;
            }

            // The rest runs as a main-looper post with zero delay, so it executes after the
            // current message rather than inline.
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    NavigationManager.getInstance().hideSplashScreen(false);

                    // A cached user means the login already produced an account; in that case only
                    // the splash is hidden.
                    if (DataCachingManager.getInstance().getCurrentUser() == null) {

                        if (action == DataServiceGlobals.RequestIdentifier.LoginWithFacebook) {
                            // Reset comes first, then the status; the overview page and the signup
                            // event follow.
                            BasicRegistrationInformation.getInstance().resetRegistrationState(facebookSourceCode);
                            BasicRegistrationInformation.getInstance().setCurrentLoginStatus(AppCurrentLoginStatus.App_Facebook_Registration_Empty_Data, "BasicRegistrationInformation - startRegistration Facebook");

                            NavigationManager.getInstance().goToPage(Identifiers.PageIdentifier.PAGE_REGISTRATION_FACEBOOK_OVERVIEW, null);
                            AnalyticsService.getInstance().trackEventById("EVENT_ID_ONBOARDING_SIGNUP_WITH_FACEBOOK");

                            if (!AnalyticsService.getInstance()
                                    .isEeaStateKnown()) {
                                DataService.getInstance()
                                        .fetchIpInfo(
                                                "request_ip",
                                                true,
                                                false,
                                                false);
                            }

                            if (email != null) {
                                Handler delayHandler = new Handler(Looper.getMainLooper());
                                delayHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ValidateRegistrationRequestDto emailRequestDto = new ValidateRegistrationRequestDto();
                                        emailRequestDto.setMail(email);
                                        DataService.getInstance()
                                                .validateRegistration(
                                                        emailRequestDto);
                                    }
                                },
                                        (MyApplication.getInstance()
                                                .hasLowMemory()
                                                ? 1300
                                                : 1000));

                            }
                        } else if (action == DataServiceGlobals.RequestIdentifier.LoginWithGoogle) {
                            // resetRegistrationState runs first because it clears the Google
                            // fields that loadGoogleCredentials then fills. This branch opens no
                            // page itself.
                            BasicRegistrationInformation.getInstance().resetRegistrationState(googleSourceCode);
                            BasicRegistrationInformation.getInstance().loadGoogleCredentials();
                            BasicRegistrationInformation.getInstance().setCurrentLoginStatus(AppCurrentLoginStatus.App_Google_Registration_Empty_Data, "BasicRegistrationInformation - startRegistration Google");
                            ImageHelper.getInstance().checkPlaceholderImage();

                            AnalyticsService.getInstance().trackEventById("EVENT_ID_ONBOARDING_SIGNUP_WITH_GOOGLE");

                            if (!AnalyticsService.getInstance()
                                    .isEeaStateKnown()) {
                                DataService.getInstance()
                                        .fetchIpInfo(
                                                "request_ip",
                                                true,
                                                false,
                                                false);
                            }
                        } else if (action == DataServiceGlobals.RequestIdentifier.LoginWithInstagram) {
                            // The reset keeps the Instagram fields, and loadInstagramCredentials
                            // then overwrites them with the new login's values.
                            BasicRegistrationInformation.getInstance().resetRegistrationState(instagramSourceCode);
                            BasicRegistrationInformation.getInstance().loadInstagramCredentials();
                            BasicRegistrationInformation.getInstance().setCurrentLoginStatus(AppCurrentLoginStatus.App_Instagram_Registration_Empty_Data, "BasicRegistrationInformation - startRegistration Instagram");

                            NavigationManager.getInstance().goToPage(Identifiers.PageIdentifier.PAGE_REGISTRATION_FACEBOOK_OVERVIEW, null);

                            AnalyticsService.getInstance().trackEventById("EVENT_ID_ONBOARDING_SIGNUP_WITH_INSTAGRAM");

                            if (!AnalyticsService.getInstance()
                                    .isEeaStateKnown()) {
                                DataService.getInstance()
                                        .fetchIpInfo(
                                                "request_ip",
                                                true,
                                                false,
                                                false);
                            }
} else if (action == DataServiceGlobals.RequestIdentifier.LoginWithApple) {
// The reset keeps the Apple fields, and loadAppleCredentials then overwrites them with the new
// login's values.
BasicRegistrationInformation.getInstance().resetRegistrationState(appleSourceCode);
BasicRegistrationInformation.getInstance().loadAppleCredentials();
BasicRegistrationInformation.getInstance().setCurrentLoginStatus(AppCurrentLoginStatus.App_Apple_Registration_Empty_Data, "BasicRegistrationInformation - startRegistration Apple");

// Steps back off the login page before the overview opens.
if (NavigationManager.getInstance().getCurrentPage()
== Identifiers.PageIdentifier.PAGE_LOGIN) {
NavigationManager.getInstance().goBackOnce();
}

NavigationManager.getInstance().goToPage(Identifiers.PageIdentifier.PAGE_REGISTRATION_FACEBOOK_OVERVIEW, null);

AnalyticsService.getInstance().trackEventById("EVENT_ID_ONBOARDING_SIGNUP_WITH_APPLE");

if (!AnalyticsService.getInstance()
.isEeaStateKnown()) {
DataService.getInstance()
.fetchIpInfo(
"request_ip",
true,
false,
false);
}
}
}
}
};
// Zero delay: the runnable runs on the next turn of the main looper.
mainHandler.postDelayed(runnable, 0);
}
}

}
