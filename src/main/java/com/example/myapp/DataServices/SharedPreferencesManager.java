/*
 * Keeps the app's persistent state in Android SharedPreferences, reached through the singleton
 * that getInstance builds. getInstance picks one backend per process: androidx
 * EncryptedSharedPreferences when EnvironmentChecker allows it, otherwise
 * EncryptedSharedPreferences2. It then copies values out of the plain legacy files into the
 * encrypted stores, once, guarded by a done flag. The static accessors open named stores through
 * openPrefs, which caches one SharedPreferences per name and falls back to
 * EncryptedSharedPreferences2 when the androidx store cannot be created. Most instance methods are
 * typed getters and setters over the main store that return a default or do nothing while
 * MainActivity.getInstance() is null. A separate backup store holds copies of a few values, and on
 * read the backup or the larger value wins.
 */
package com.example.myapp.DataServices;

import app.util.AppUtils;
import app.util.Logger;

import crypto.prefs.EncryptedSharedPreferences2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import app.registration3.BasicRegistrationInformation;

import com.example.myapp.Analytics.AnalyticsService;
import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.DataModel.CatlopPaymentProcess;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.AppCurrentLoginStatus;
import com.example.myapp.DataServices.DataModel.UserProfile;
import com.example.myapp.MainActivity;
import com.example.myapp.MyApplication;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.math.BigDecimal;
import java.security.InvalidKeyException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.dorredex.lib.EnvironmentChecker;

public class SharedPreferencesManager {

    /**
     * Name of the plain, unencrypted legacy file. Only migrateMainPrefs opens it; it copies
     * selected keys out and then clears the file.
     */
    private static final String SHARED_PREFS_MAIN_TITLE = "SHARED_PREFS_MAIN_TITLE";
    /**
     * The store names from here to ENCRYPTED_SHARED_PREFS_EVENTS go to openPrefs, which uses each
     * one both as the file name and as the cache key. Renaming one points the app at a new, empty
     * store.
     */
    private static final String ENCRYPTED_SHARED_PREFS_MAIN_TITLE = "ENCRYPTED_SHARED_PREFS_MAIN_TITLE";
    private static final String ENCRYPTED_SHARED_PREFS_CASINO_TITLE = "ENCRYPTED_SHARED_PREFS_CASINO_TITLE";
    private static final String ENCRYPTED_SHARED_PREFS_APP_SETTINGS_TITLE = "ENCRYPTED_SHARED_PREFS_APP_SETTINGS_TITLE";
    private static final String ENCRYPTED_SHARED_PREFS_PLACES = "ENCRYPTED_SHARED_PREFS_PLACES";
    private static final String ENCRYPTED_SHARED_PREFS_MISC = "ENCRYPTED_SHARED_PREFS_MISC";
    private static final String ENCRYPTED_SHARED_PREFS_CATLOP_DATA = "ENCRYPTED_SHARED_PREFS_CATLOP_DATA";
    private static final String ENCRYPTED_SHARED_PREFS_ADVERTISEMENTS_TITLE = "ENCRYPTED_SHARED_PREFS_ADVERTISEMENTS_TITLE";
    private static final String ENCRYPTED_SHARED_PREFS_EVENTS = "ENCRYPTED_SHARED_PREFS_EVENTS";
    /**
     * Name of the backup store. backupPrefs opens it with EncryptedSharedPreferences2 directly,
     * never through openPrefs or its cache.
     */
    private static final String BACKUP_SHARED_PREFS_MAIN_TITLE = "BACKUP_SHARED_PREFS_MAIN_TITLE";

    /**
     * Flag key written as true into each migration target once its copy is committed: the main
     * store and the three stores fed by migrateLegacyPrefs. It is checked again at every process
     * start.
     */
    private static final String ENCRYPTED_SHARED_PREFS_MIGRATION_DONE = "ENCRYPTED_SHARED_PREFS_MIGRATION_DONE";
    /**
     * The four credential keys from here hold base64-encoded strings. storeApiKey ends by calling
     * clearCredentials, which removes all four.
     */
    private static final String SHARED_PREFS_KEY_USER_NAME = "SHARED_PREFS_KEY_USER_NAME";
    private static final String SHARED_PREFS_KEY_PASSWORD = "SHARED_PREFS_KEY_PASSWORD";
    private static final String SHARED_PREFS_KEY_FACEBOOK_ID = "SHARED_PREFS_KEY_FACEBOOK_ID";
    private static final String SHARED_PREFS_KEY_FACEBOOK_TOKEN = "SHARED_PREFS_KEY_FACEBOOK_TOKEN";
    private static final String SHARED_PREFS_KEY_BIRTH_DATE_CHANGED = "SHARED_PREFS_KEY_BIRTH_DATE_CHANGED";
    /**
     * Holds the base64-encoded api key. restoreApiKey returns it only when
     * SHARED_PREFS_KEY_LOGIN_MODE also holds a valid AppCurrentLoginStatus name.
     */
    private static final String SHARED_PREFS_KEY_API_KEY = "SHARED_PREFS_KEY_API_KEY";
    /**
     * Holds the base64 of an AppCurrentLoginStatus name. storeApiKey and migration write it
     * alongside the api key.
     */
    private static final String SHARED_PREFS_KEY_LOGIN_MODE = "SHARED_PREFS_KEY_LOGIN_MODE";
    private static final String SHARED_PREFS_KEY_HAS_SEEN_AUTO_UNLOCK_IMAGES_DIALOG = "SHARED_PREFS_KEY_HAS_SEEN_AUTO_UNLOCK_IMAGES_DIALOG";
    private static final String SHARED_PREFS_KEY_LAST_FULL_REG_DIALOG_CHECKPOINT_EXECUTION = "SHARED_PREFS_KEY_LAST_FULL_REG_DIALOG_CHECKPOINT_EXECUTION";
    private static final String SHARED_PREFS_KEY_LAST_POSITION_UPDATE_TIME = "SHARED_PREFS_KEY_LAST_POSITION_UPDATE_TIME";
    private static final String SHARED_PREFS_KEY_LAST_SUBMITTED_POSITION = "SHARED_PREFS_KEY_LAST_SUBMITTED_POSITION";
    /**
     * A value, not a key: markSessionFullRegistered stores this string under
     * SHARED_PREFS_KEY_SESSION_STATUS.
     */
    private static final String SHARED_PREFS_VALUE_SESSION_STATUS_FULL_REGISTERED = "SHARED_PREFS_VALUE_SESSION_STATUS_FULL_REGISTERED";
    private static final String SHARED_PREFS_KEY_SESSION_STATUS = "SHARED_PREFS_KEY_SESSION_STATUS";

    private static final String SHARED_PREFS_KEY_LATEST_REG_TIME = "SHARED_PREFS_KEY_LATEST_REG_TIME";
    /**
     * Holds the UUID text that getOrCreateUuid creates at most once while the key is absent.
     */
    private static final String SHARED_PREFS_KEY_UUID = "SHARED_PREFS_KEY_UUID";

    /**
     * Global flag set by every acceptTerms call, independent of any user.
     */
    private static final String SHARED_PREFS_KEY_TERMS_ACCEPTED = "SHARED_PREFS_KEY_TERMS_ACCEPTED";
    /**
     * Prefix for a per-user terms flag: the prefix plus the current full name, e.g.
     * "SHARED_PREFS_KEY_TERMS_ACCEPTED_" + "<full name>".
     */
    private static final String SHARED_PREFS_KEY_TERMS_ACCEPTED_ = "SHARED_PREFS_KEY_TERMS_ACCEPTED_";
    private static final String SHARED_PREFS_KEY_SERVER_TIME = "SHARED_PREFS_KEY_SERVER_TIME";
    private static final String SHARED_PREFS_KEY_CLIENT_TIME_RELATION = "SHARED_PREFS_KEY_CLIENT_TIME_RELATION";
    private static final String SHARED_PREFS_KEY_SERVER_TIME_MATCH = "SHARED_PREFS_KEY_SERVER_TIME_MATCH";
    private static final String SHARED_PREFS_KEY_CLIENT_TIME_MATCH = "SHARED_PREFS_KEY_CLIENT_TIME_MATCH";
    private static final String SHARED_PREFS_KEY_HAS_USER_EVER_SENT_MESSAGE_YET = "SHARED_PREFS_KEY_HAS_USER_EVER_SENT_MESSAGE_YET";
    private static final String SHARED_PREFS_KEY_HAS_USER_EVER_SEEN_CONTACTS_PAGE = "SHARED_PREFS_KEY_HAS_USER_EVER_SEEN_CONTACTS_PAGE";
    private static final String SHARED_PREFS_KEY_HAS_USER_EVER_SEEN_CONVERSATIONS_LIST_PAGE = "SHARED_PREFS_KEY_HAS_USER_EVER_SEEN_CONVERSATIONS_LIST_PAGE";
    private static final String SHARED_PREFS_KEY_HAS_USER_EVER_SEEN_RADAR_PAGE = "SHARED_PREFS_KEY_HAS_USER_EVER_SEEN_RADAR_PAGE";
    private static final String SHARED_PREFS_KEY_HAS_USER_EVER_SEEN_RADAR_FIRST_RUN_ANIMATION = "SHARED_PREFS_KEY_HAS_USER_EVER_SEEN_RADAR_FIRST_RUN_ANIMATION";
    private static final String SHARED_PREFS_KEY_HAS_USER_EVER_SEEN_MATCH_GAME_FIRST_RUN_ANIMATION = "SHARED_PREFS_KEY_HAS_USER_EVER_SEEN_MATCH_GAME_FIRST_RUN_ANIMATION";
    private static final String SHARED_PREFS_KEY_HAS_USER_EVER_SEEN_MATCH_GAME_PAGE = "SHARED_PREFS_KEY_HAS_USER_EVER_SEEN_MATCH_GAME_PAGE";
    /**
     * Legacy single consent flag, read only by getTrackingConsented. The two category keys below
     * supersede it, and each category getter falls back to it while its own key is absent.
     */
    private static final String SHARED_PREFS_KEY_TRACKING_CONSENTED = "tracking_consented";
    private static final String SHARED_PREFS_KEY_TRACKING_CONSENTED_CATEGORY_MARKETING = "tracking_consented_category_marketing";
    private static final String SHARED_PREFS_KEY_TRACKING_CONSENTED_CATEGORY_ANALYTICS = "tracking_consented_category_analytics";
    private static final String SHARED_PREFS_KEY_TRACKING_MARKETING_PERMISSION_REVOKED = "tracking_marketing_permission_revoked";
    /**
     * Holds an int where -2 means unknown. setEea writes it at most once.
     */
    private static final String SHARED_PREFS_KEY_EEA = "eea";
    private static final String SHARED_PREFS_KEY_LAST_PAYMENT_METHOD = "SHARED_PREFS_KEY_LAST_PAYMENT_METHOD";
    private static final String SHARED_PREFS_KEY_LAST_APP_UPDATE_INFO = "last_app_update_info";
    private static final String SHARED_PREFS_KEY_SHOW_APP_UPDATE_SUCCESS_IAN = "show_app_update_success_ian";
    /**
     * Prefix for per-key login status entries. storeLoginStatus appends the base64 of the caller's
     * key and stores the enum name unencoded.
     */
    private static final String SHARED_PREFS_KEY_LOGIN_STATUS_ = "spkotdrs_";

    /**
     * Written to the casino store and mirrored into the backup store. When the backup store has
     * this key, its value wins on read.
     */
    private static final String AUTO_SHOW_CASINO = "auto_show_casino";

    /**
     * Comma-terminated list of active payment ids, e.g. "12,34,". Each listed id has its JSON
     * under CATLOP_PAYMENT_PROCESS_ followed by that id.
     */
    private static final String CATLOP_PAYMENT_PROCESS_IDS = "CATLOP_PAYMENT_PROCESS_IDS";
    private static final String CATLOP_PAYMENT_PROCESS_ = "CATLOP_PAYMENT_PROCESS_";

    private static final String SHARED_PREFS_KEY_LOCATION_TOGGLE_SWITCH_STATE = "SHARED_PREFS_KEY_LOCATION_TOGGLE_SWITCH_STATE";
    private static final String SHARED_PREFS_KEY_LOCATION_PERMISSION_DENIED_COUNTER = "SHARED_PREFS_KEY_LOCATION_PERMISSION_DENIED_COUNTER";
    private static final String SHARED_PREFS_KEY_LOCATION_PERMISSION_DENIED_PERMANENTLY = "SHARED_PREFS_KEY_LOCATION_PERMISSION_DENIED_PERMANENTLY";

    private static final String SHARED_PREFS_KEY_POST_NOTIFICATION_PERMISSION_DENIED_COUNTER = "SHARED_PREFS_KEY_POST_NOTIFICATION_PERMISSION_DENIED_COUNTER";
    private static final String SHARED_PREFS_KEY_POST_NOTIFICATION_PERMISSION_DENIED_PERMANENTLY = "SHARED_PREFS_KEY_POST_NOTIFICATION_PERMISSION_DENIED_PERMANENTLY";
    /**
     * The three keys from here hold comma-terminated id lists in the same form as the payment id
     * list, e.g. "7,9,". Each id is followed by a comma, including the last one.
     */
    private static final String predefined_notification_marketing_message_ids = "predefined_notification_marketing_message_ids";
    private static final String already_shown_as_push_marketing_message_ids = "already_shown_as_push_marketing_message_ids";
    private static final String already_shown_as_fullscreen_marketing_message_ids = "already_shown_as_fullscreen_marketing_message_ids";

    private static final String SHARED_PREFS_KEY_USER_OPENED_UNREAD_CHAT_COUNTER = "SHARED_PREFS_KEY_USER_OPENED_UNREAD_CHAT_COUNTER";
    private static final String SHARED_PREFS_KEY_USER_OPENED_UNREAD_CHAT_GLOBAL_COUNTER = "SHARED_PREFS_KEY_USER_OPENED_UNREAD_CHAT_GLOBAL_COUNTER";

    private static final String SHARED_PREFS_KEY_APP_SHOULD_SHOW_WELCOME_TILE = "SHARED_PREFS_KEY_APP_SHOULD_SHOW_WELCOME_TILE";
    private static final String SHARED_PREFS_KEY_APP_SHOULD_SHOW_DAILY_LOGIN_BONUS_TILE = "SHARED_PREFS_KEY_APP_SHOULD_SHOW_DAILY_LOGIN_BONUS_TILE";

    private static final String SHARED_PREFS_KEY_FIRST_DAILY_LOGIN_BONUS_NOTIFICATION_WAS_SUPPRESSED = "SHARED_PREFS_KEY_FIRST_DAILY_LOGIN_BONUS_NOTIFICATION_WAS_SUPPRESSED";
    private static final String SHARED_PREFS_KEY_FIRST_HELP_CHAT_MESSAGE_NOTIFICATION_WAS_SUPPRESSED = "SHARED_PREFS_KEY_FIRST_HELP_CHAT_MESSAGE_NOTIFICATION_WAS_SUPPRESSED";

    private static final String SHARED_PREFS_KEY_SPECIAL_EVENT_CODE_SINGLESDAY2020_REDEEMED = "SHARED_PREFS_KEY_SPECIAL_EVENT_CODE_SINGLESDAY2020_REDEEMED";

    private static final String SHARED_PREFS_KEY_PROMO_TILE_EVENTS_JSON = "SHARED_PREFS_KEY_PROMO_TILE_EVENTS_JSON";
    /**
     * Prefix joined with the current user's slug, giving one unlocked flag per user.
     */
    private static final String mp_unlocked_ = "mp_unlocked_";

    /**
     * When a current user exists, the show-count key gets the user's slug plus "_" in front of it.
     * The timestamp key is shared by all users.
     */
    private static final String consent_sheet_show_count = "consent_sheet_show_count";
    private static final String consent_sheet_show_timestamp = "consent_sheet_show_timestamp";
    /**
     * Shared prefix of the three cached-currency keys defined below.
     */
    private static final String SHARED_PREFS_KEY_CACHED_USER_CURRENCY_ = "S_P_K_C_U_C_";
    /**
     * The three currency keys are the prefix plus a suffix, e.g. "S_P_K_C_U_C_E_R".
     * migrateMainPrefs copies these same names.
     */
    private static final String SHARED_PREFS_KEY_CACHED_USER_CURRENCY_CODE = SHARED_PREFS_KEY_CACHED_USER_CURRENCY_ + "C";
    private static final String SHARED_PREFS_KEY_CACHED_USER_CURRENCY_SYMBOL = SHARED_PREFS_KEY_CACHED_USER_CURRENCY_ + "S";
    private static final String SHARED_PREFS_KEY_CACHED_USER_CURRENCY_EXCHANGE_RATE = SHARED_PREFS_KEY_CACHED_USER_CURRENCY_ + "E_R";

    /**
     * Created on first use by backupPrefs and kept for the life of the process. It is held outside
     * prefsCache.
     */
    private SharedPreferences backupPrefs;

    /**
     * volatile, so a thread that reads a non-null reference outside the lock sees the assigned
     * object. getInstance also checks encryptionState and initialized, so a caller that sees the
     * object before its setup ends takes the lock and waits.
     */
    private static volatile SharedPreferencesManager instance;
    /**
     * 0 until getInstance decides. 1 means openPrefs tries androidx EncryptedSharedPreferences; -1
     * means it uses only EncryptedSharedPreferences2. openPrefs lowers 1 to -1 after a key or
     * security failure, and nothing raises it again.
     */
    private int encryptionState = 0;
    /**
     * Maps a store name to its opened SharedPreferences so each name is opened once per process.
     * It is read and written only inside the synchronized openPrefs.
     */
    private WeakHashMap prefsCache = new WeakHashMap();
    /**
     * Tri-state read cache for the three permission and toggle fields: 0 not yet read, 1 true, -1
     * false. The matching setters write the cache before their MainActivity check, so the cache
     * can change even when nothing is stored.
     */
    private int locationToggleCache;
    private int locationPermanentlyDeniedCache;
    private int postNotificationPermanentlyDeniedCache;
    /**
     * Set only after migrateMainPrefs returns. Until then getInstance sends every call through the
     * lock.
     */
    private boolean initialized;

    /**
     * The static accessors up to catlopDataPrefs return the cached store for their name. The first
     * call in the process opens it with the application context.
     */
    public static SharedPreferences advertisementsPrefs() {
        return getInstance().getPrefs(ENCRYPTED_SHARED_PREFS_ADVERTISEMENTS_TITLE);
    }

    public static SharedPreferences placesPrefs() {
        return getInstance().getPrefs(ENCRYPTED_SHARED_PREFS_PLACES);
    }

    public static SharedPreferences miscPrefs() {
        return getInstance().getPrefs(ENCRYPTED_SHARED_PREFS_MISC);
    }

    public static SharedPreferences casinoPrefs() {
        return getInstance().getPrefs(ENCRYPTED_SHARED_PREFS_CASINO_TITLE);
    }

    public static SharedPreferences appSettingsPrefs() {
        return getInstance().getPrefs(ENCRYPTED_SHARED_PREFS_APP_SETTINGS_TITLE);
    }

    /**
     * Private, so other classes reach the main store only through this class's methods.
     */
    private static SharedPreferences mainPrefs() {
        return getInstance().getPrefs(ENCRYPTED_SHARED_PREFS_MAIN_TITLE);
    }

    /**
     * Always EncryptedSharedPreferences2, whatever encryptionState says. The same object is
     * returned for the rest of the process.
     */
    public static SharedPreferences backupPrefs() {
        if (getInstance().backupPrefs == null) {
            getInstance().backupPrefs = new EncryptedSharedPreferences2(BACKUP_SHARED_PREFS_MAIN_TITLE);
        }
        return getInstance().backupPrefs;
    }

    public static SharedPreferences catlopDataPrefs() {
        return getInstance().getPrefs(ENCRYPTED_SHARED_PREFS_CATLOP_DATA);
    }

    /**
     * Opens the events store with the application context.
     */
    public static SharedPreferences getEventsPrefs() {
        return getEventsPrefsFor(MyApplication.getInstance());
    }

    /**
     * The context is used only on the first open of the events store in the process. Later calls
     * get the cached object, whatever context they pass.
     */
    public static SharedPreferences getEventsPrefsFor(Context context) {
        return getInstance().openPrefs(ENCRYPTED_SHARED_PREFS_EVENTS, context);
    }

    /** Whether the user confirmed a logout the server forced; set under "force_logout_confirmed". */
    public boolean isForceLogoutConfirmed() {
        return mainPrefs().getBoolean("force_logout_confirmed", false);
    }

    /**
     * The outer check also takes the lock while encryptionState is 0 or initialized is false, i.e.
     * while another thread may still be building the object. The inner check builds only when
     * instance is still null. A thread already holding the lock, such as migrateMainPrefs calling
     * mainPrefs during setup, re-enters the monitor (Java monitors are reentrant) and gets the
     * partly built instance back.
     */
    public static SharedPreferencesManager getInstance() {
        if (instance == null || instance.encryptionState == 0 || !instance.initialized) {
            synchronized (SharedPreferencesManager.class) {
                if (instance == null) {
                    // Assigned before migration because migrateMainPrefs reaches getInstance again
                    // through mainPrefs. Without this assignment, that nested call would see null
                    // and build a second instance.
                    instance = new SharedPreferencesManager();
                    Logger.d("SharedPreferencesManager", "sharedPrefsDebug:    SharedPreferencesManager - g()");
                    // Decided once per process. openPrefs reads the result for every store it
                    // opens afterwards.
                    if (EnvironmentChecker.canUseEncryptedPrefs(MyApplication.getInstance())) {
                        instance.encryptionState = 1;
                    } else {
                        instance.encryptionState = -1;
                    }
                    // Runs after encryptionState is set, so every store that migration opens
                    // already uses the chosen backend.
                    instance.migrateMainPrefs();
                    // Marks setup as done. From now on getInstance returns without taking the
                    // lock.
                    instance.initialized = true;
                }
            }
        }
        return instance;
    }

    /**
     * Always uses the application context. Only getEventsPrefsFor passes a context of its own.
     */
    private SharedPreferences getPrefs(String name) {
        return openPrefs(name, MyApplication.getInstance());
    }

    /**
     * Returns the cached store for the name if there is one. On a miss it creates an androidx
     * EncryptedSharedPreferences when encryptionState is 1, and an EncryptedSharedPreferences2
     * otherwise or when that create fails. The result is never null. Synchronized, so two first
     * calls for the same name cannot open it twice.
     */
    private synchronized SharedPreferences openPrefs(String name, Context context) {
        SharedPreferences cachedPreferences = (SharedPreferences) getInstance().prefsCache.get(name);
        SharedPreferences preferences = null;
        // only preferences opened here for the first time are put into the cache
        boolean cacheMiss;
        if (cachedPreferences != null) {
            cacheMiss = false;
        } else {
            Logger.d("SharedPreferencesManager", "no cached pref found for " + name);
            cacheMiss = true;
        }
        // Only cache misses try androidx. The else branch covers two cases: it returns a cached
        // store, or on a miss with encryptionState not 1 it leaves preferences null so the
        // fallback below is built.
        if (cachedPreferences == null && getInstance().encryptionState == 1) {
            try {
                // The master key uses AES256_GCM, entry names are encrypted with AES256_SIV, and
                // entry values with AES256_GCM.
                SharedPreferences encryptedPreferences = EncryptedSharedPreferences.create(context, name,
                        new MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build(),
                        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
                // A read inside the try, so a failure on the first read is caught here instead of
                // reaching a later caller. The value read is not used.
                encryptedPreferences.getLong("last_refresh", 0L);
                preferences = encryptedPreferences;
            } catch (Throwable e) {
                CrashReporter.report(e);
                if (e instanceof InvalidKeyException || e instanceof SecurityException) {
                    getInstance().encryptionState = -1;
                }
            }
        } else {
            preferences = cachedPreferences;
        }
        // Reached on a failed androidx create, or on any miss while encryptionState is not 1.
        if (preferences == null) {
            Logger.d("SharedPreferencesManager", "androidx pref was null!");
            preferences = new EncryptedSharedPreferences2(name);
        }
        // The fallback is cached too. A name that failed once keeps returning its fallback store
        // for as long as it stays cached, even if androidx works for names opened later.
        if (cacheMiss) {
            getInstance().prefsCache.put(name, preferences);
        }
        return preferences;
    }

    /**
     * Copies the listed keys from the plain legacy file into the encrypted main store and migrates
     * three more legacy files. It then marks the main store done and wipes the legacy main file.
     * It runs from getInstance at each process start but does work only while the done flag is
     * absent.
     */
    private void migrateMainPrefs() {
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences preferences = MyApplication.getInstance().getSharedPreferences(SHARED_PREFS_MAIN_TITLE, 0);
        int mapIndexSize = 0;
        // Used only for counting. A zero count skips the key copy and the three legacy-file
        // migrations, but the done flag is still written and the empty file is cleared.
        if (preferences.getAll() != null) {
            mapIndexSize = preferences.getAll().size();
        }
        SharedPreferences encryptedPreferences = mainPrefs();
        if (encryptedPreferences != null) {
            // The flag is checked in the encrypted main store. Once it is set, the legacy file is
            // never read again, even if something writes to it later.
            if (!encryptedPreferences.getBoolean(ENCRYPTED_SHARED_PREFS_MIGRATION_DONE, false)) {
                SharedPreferences.Editor editor = encryptedPreferences.edit();
                //check if old shared prefs exist and if not, no migration has to be done
                if (mapIndexSize > 0) {
                    // Each key is copied only when present, with its stored type and its existing
                    // encoding. Absent keys stay absent in the target.
                    if (preferences.contains(SHARED_PREFS_KEY_USER_NAME)) {
                        editor.putString(SHARED_PREFS_KEY_USER_NAME, preferences.getString(SHARED_PREFS_KEY_USER_NAME, null));
                    }
                    if (preferences.contains(SHARED_PREFS_KEY_PASSWORD)) {
                        editor.putString(SHARED_PREFS_KEY_PASSWORD, preferences.getString(SHARED_PREFS_KEY_PASSWORD, null));
                    }
                    if (preferences.contains(SHARED_PREFS_KEY_FACEBOOK_ID)) {
                        editor.putString(SHARED_PREFS_KEY_FACEBOOK_ID, preferences.getString(SHARED_PREFS_KEY_FACEBOOK_ID, null));
                    }
                    if (preferences.contains(SHARED_PREFS_KEY_FACEBOOK_TOKEN)) {
                        editor.putString(SHARED_PREFS_KEY_FACEBOOK_TOKEN, preferences.getString(SHARED_PREFS_KEY_FACEBOOK_TOKEN, null));
                    }
                    // Writes a login mode derived from the current BasicRegistrationInformation
                    // status next to the key, since restoreApiKey requires both entries. The check
                    // below then overwrites it with the legacy login mode when one exists, so a
                    // stored mode wins over the derived one.
                    if (preferences.contains(SHARED_PREFS_KEY_API_KEY)) {
                        editor.putString(SHARED_PREFS_KEY_API_KEY, preferences.getString(SHARED_PREFS_KEY_API_KEY, null));
                        editor.putString(SHARED_PREFS_KEY_LOGIN_MODE, AppUtils.base64Encode(BasicRegistrationInformation.getInstance().getCurrentLoginStatus().name()));
                    }
                    if (preferences.contains(SHARED_PREFS_KEY_LOGIN_MODE)) {
                        editor.putString(SHARED_PREFS_KEY_LOGIN_MODE, preferences.getString(SHARED_PREFS_KEY_LOGIN_MODE, null));
                    }
                    if (preferences.contains(SHARED_PREFS_KEY_BIRTH_DATE_CHANGED)) {
                        editor.putLong(SHARED_PREFS_KEY_BIRTH_DATE_CHANGED, preferences.getLong(SHARED_PREFS_KEY_BIRTH_DATE_CHANGED, 0));
                    }
                    if (preferences.contains(SHARED_PREFS_KEY_LAST_FULL_REG_DIALOG_CHECKPOINT_EXECUTION)) {
                        editor.putString(SHARED_PREFS_KEY_LAST_FULL_REG_DIALOG_CHECKPOINT_EXECUTION, preferences.getString(SHARED_PREFS_KEY_LAST_FULL_REG_DIALOG_CHECKPOINT_EXECUTION, null));
                    }
                    if (preferences.contains(SHARED_PREFS_KEY_HAS_SEEN_AUTO_UNLOCK_IMAGES_DIALOG)) {
                        editor.putBoolean(SHARED_PREFS_KEY_HAS_SEEN_AUTO_UNLOCK_IMAGES_DIALOG, preferences.getBoolean(SHARED_PREFS_KEY_HAS_SEEN_AUTO_UNLOCK_IMAGES_DIALOG, false));
                    }
                    if (preferences.contains(SHARED_PREFS_KEY_LAST_POSITION_UPDATE_TIME)) {
                        editor.putString(SHARED_PREFS_KEY_LAST_POSITION_UPDATE_TIME, preferences.getString(SHARED_PREFS_KEY_LAST_POSITION_UPDATE_TIME, null));
                    }
                    if (preferences.contains(SHARED_PREFS_KEY_LAST_SUBMITTED_POSITION)) {
                        editor.putString(SHARED_PREFS_KEY_LAST_SUBMITTED_POSITION, preferences.getString(SHARED_PREFS_KEY_LAST_SUBMITTED_POSITION, null));
                    }
                    if (preferences.contains(SHARED_PREFS_KEY_CACHED_USER_CURRENCY_CODE)) {
                        editor.putString(SHARED_PREFS_KEY_CACHED_USER_CURRENCY_CODE, preferences.getString(SHARED_PREFS_KEY_CACHED_USER_CURRENCY_CODE, null));
                    }
                    if (preferences.contains(SHARED_PREFS_KEY_CACHED_USER_CURRENCY_SYMBOL)) {
                        editor.putString(SHARED_PREFS_KEY_CACHED_USER_CURRENCY_SYMBOL, preferences.getString(SHARED_PREFS_KEY_CACHED_USER_CURRENCY_SYMBOL, null));
                    }
                    if (preferences.contains(SHARED_PREFS_KEY_CACHED_USER_CURRENCY_EXCHANGE_RATE)) {
                        editor.putString(SHARED_PREFS_KEY_CACHED_USER_CURRENCY_EXCHANGE_RATE, preferences.getString(SHARED_PREFS_KEY_CACHED_USER_CURRENCY_EXCHANGE_RATE, null));
                    }
                    if (preferences.contains(SHARED_PREFS_KEY_SESSION_STATUS)) {
                        editor.putString(SHARED_PREFS_KEY_SESSION_STATUS, preferences.getString(SHARED_PREFS_KEY_SESSION_STATUS, null));
                    }

                    // These three migrations run only when the legacy main file had entries. Each
                    // one has its own done flag in its target store.
                    instance.migrateLegacyPrefs("flirtwiese");
                    instance.migrateLegacyPrefs("StartingAdsHelpData");
                    instance.migrateLegacyPrefs("CasinoHelpData");
                }

                // commit writes synchronously, so the copied values and the flag are on disk
                // before the legacy file is cleared below.
                editor.putBoolean(ENCRYPTED_SHARED_PREFS_MIGRATION_DONE, true);
                editor.commit();

                // Clears every key of the legacy main file, including keys that were not copied
                // above.
                preferences.edit().clear().commit();
            }
        }
    }

    /**
     * Copies every entry of a named legacy file into the encrypted store chosen by the switch,
     * keeping each value's type. It then marks the target done and clears the source. A name that
     * is not in the switch returns at once and changes nothing.
     */
    private void migrateLegacyPrefs(String prefsName) {
        SharedPreferences preferences = MyApplication.getInstance().getSharedPreferences(prefsName, 0);
        final SharedPreferences encryptedPreferences;
        switch (prefsName) {
            case "flirtwiese":
                encryptedPreferences = appSettingsPrefs();
                break;
            case "CasinoHelpData":
                encryptedPreferences = casinoPrefs();
                break;
            case "StartingAdsHelpData":
                encryptedPreferences = advertisementsPrefs();
                break;
            default:
                return;
        }

        encryptedPreferences.getBoolean(SHARED_PREFS_KEY_FACEBOOK_TOKEN, false);

        // The done flag lives in the target store, so each of the three targets is filled only
        // while its own flag is absent.
        if (!encryptedPreferences.getBoolean(ENCRYPTED_SHARED_PREFS_MIGRATION_DONE, false)) {
            SharedPreferences.Editor editor = encryptedPreferences.edit();

            // Each entry is dispatched on its runtime type. SharedPreferences stores only these
            // six kinds, so each stored value matches one branch.
            Map<String, ?> mapIndex = preferences.getAll();
            for (Map.Entry<String, ?> entry : mapIndex.entrySet()) {
                Logger.d("map values", entry.getKey() + ": " +
                        entry.getValue().toString());

                Object value = entry.getValue();
                String key = entry.getKey();

                if (value instanceof String) {
                    editor.putString(key, (String) value);
                } else if (value instanceof Set<?>) {
                    // Unchecked cast. The SharedPreferences API stores only Set<String>, so the
                    // set's elements are Strings.
                    editor.putStringSet(key, (Set<String>) value);
                } else if (value instanceof Integer) {
                    editor.putInt(key, (Integer) value);
                } else if (value instanceof Long) {
                    editor.putLong(key, (Long) value);
                } else if (value instanceof Float) {
                    editor.putFloat(key, (Float) value);
                } else if (value instanceof Boolean) {
                    editor.putBoolean(key, (Boolean) value);
                }
            }
            editor.putBoolean(ENCRYPTED_SHARED_PREFS_MIGRATION_DONE, true);
            // Same commit-then-clear order as migrateMainPrefs: the target holds the data before
            // the source is emptied.
            editor.commit();

            preferences.edit().clear().commit();
        }
    }

    /**
     * True only when all three getters return -2, i.e. nothing is recorded anywhere. Any stored
     * true or false, in a category or in the legacy key, makes it false. Example: legacy key false
     * and no category keys give 0, 0, 0, so the result is false.
     */
    public boolean hasNoTrackingConsent() {
        int marketingConsent = getTrackingConsented();
        int marketingConsent2 = getTrackingConsentedMarketing();
        int analyticsConsent = getTrackingConsentedAnalytics();
        return marketingConsent == -2 && marketingConsent2 == -2 && analyticsConsent == -2;
    }

    /**
     * Always writes both category flags, so the category getters stop falling back to the legacy
     * key. The legacy key is removed only when at least one category is true; with both false,
     * getTrackingConsented still reports the old legacy value.
     */
    public void setTrackingConsent(boolean accepted, boolean analytics) {
        if (MainActivity.getInstance() == null || mainPrefs() == null) {
            return;
        }
        Editor editor = mainPrefs().edit();
        editor.putBoolean(SHARED_PREFS_KEY_TRACKING_CONSENTED_CATEGORY_MARKETING, accepted);
        editor.putBoolean(SHARED_PREFS_KEY_TRACKING_CONSENTED_CATEGORY_ANALYTICS, analytics);

        if (accepted || analytics) {
            //remove possibly existing legacy value
            editor.remove(SHARED_PREFS_KEY_TRACKING_CONSENTED);
        }

        // Sets the revoked flag to false rather than removing it. This happens only when marketing
        // is accepted and the flag already exists; otherwise it stays as it was.
        if (accepted && mainPrefs().contains(SHARED_PREFS_KEY_TRACKING_MARKETING_PERMISSION_REVOKED)) {
            editor.putBoolean(SHARED_PREFS_KEY_TRACKING_MARKETING_PERMISSION_REVOKED, false);
        }
        editor.apply();
    }

    public void setTrackingMarketingPermissionRevoked(boolean revoked) {
        if (MainActivity.getInstance() == null || mainPrefs() == null) {
            return;
        }
        Editor editor = mainPrefs().edit();
        editor.putBoolean(SHARED_PREFS_KEY_TRACKING_MARKETING_PERMISSION_REVOKED, revoked);
        editor.apply();
    }

    /**
     * Tri-state from the legacy key alone: 1 or 0 when it is stored, -2 when it is absent or
     * MainActivity is null.
     */
    public int getTrackingConsented() {
        MainActivity mainActivity = MainActivity.getInstance();
        if (mainActivity != null && mainPrefs() != null) {
            return mainPrefs().contains(SHARED_PREFS_KEY_TRACKING_CONSENTED) ? mainPrefs().getBoolean(SHARED_PREFS_KEY_TRACKING_CONSENTED, false) ? 1 : 0 : -2;
        }
        // -2 = unknown, 0 = false, 1 = true
        return -2;
    }

    /**
     * Returns 1 or 0 from the marketing category key when it is stored. Otherwise it returns the
     * legacy value from getTrackingConsented, so an old single consent still counts for this
     * category.
     */
    public int getTrackingConsentedMarketing() {
        MainActivity mainActivity = MainActivity.getInstance();
        if (mainActivity != null && mainPrefs() != null && mainPrefs().contains(SHARED_PREFS_KEY_TRACKING_CONSENTED_CATEGORY_MARKETING)) {
            if (mainPrefs().getBoolean(SHARED_PREFS_KEY_TRACKING_CONSENTED_CATEGORY_MARKETING, false)) {
                return 1;
            } else {
                return 0;
            }
        } else {
            return getTrackingConsented();
        }
    }

    /**
     * Same rule as getTrackingConsentedMarketing, for the analytics category.
     */
    public int getTrackingConsentedAnalytics() {
        MainActivity mainActivity = MainActivity.getInstance();
        if (mainActivity != null && mainPrefs() != null && mainPrefs().contains(SHARED_PREFS_KEY_TRACKING_CONSENTED_CATEGORY_ANALYTICS)) {
            if (mainPrefs().getBoolean(SHARED_PREFS_KEY_TRACKING_CONSENTED_CATEGORY_ANALYTICS, false)) {
                return 1;
            } else {
                return 0;
            }
        } else {
            return getTrackingConsented();
        }
    }

    /**
     * Returns -2 both when nothing is stored and when MainActivity is null; callers cannot tell
     * the two apart.
     */
    public int getEea() {
        if (MainActivity.getInstance() != null && mainPrefs() != null) {
            return mainPrefs().getInt(SHARED_PREFS_KEY_EEA, -2);
        } else {
            return -2;
        }
    }

    /**
     * Write-once: a value of -2 is ignored, and so is any call after a value exists. Example:
     * setEea(1) then setEea(0) leaves 1 stored.
     */
    public void setEea(int eea) {
        if (MainActivity.getInstance() != null && mainPrefs() != null && eea != -2 && getEea() == -2) {
            Editor editor = mainPrefs().edit();
            editor.putInt(SHARED_PREFS_KEY_EEA, eea);
            editor.apply();
        }
    }

    /**
     * Returns the stored id. When none is stored and the flag is true, it creates a random UUID,
     * stores it with apply and returns it. With the flag false, a missing id gives null.
     */
    public String getOrCreateUuid(boolean createInNotExistent) {
        if (MainActivity.getInstance() == null || mainPrefs() == null) {
            return null;
        }

        SharedPreferences.Editor editor;

        String uuid = mainPrefs().getString(SHARED_PREFS_KEY_UUID, null);
        String newUuid = null;
        if (createInNotExistent && uuid == null) {
            // A random (version 4) UUID in its 36-character text form.
            newUuid = UUID.randomUUID().toString();
            Logger.d("SharedPreferencesManager", "UUID: " + newUuid);
            editor = mainPrefs().edit();
            editor.putString(SHARED_PREFS_KEY_UUID, newUuid);
            editor.apply();
            return newUuid;
        }
        Logger.d("SharedPreferencesManager", "UUID not null: " + uuid);
        return uuid;
    }

    /**
     * Reads the registration time from two places: the main store, defaulting to
     * BasicRegistrationInformation's time, and the backup store, defaulting to 0. The larger value
     * wins. Example: main 1000 and backup 2000 return 2000 and push 2000 into
     * BasicRegistrationInformation; main 1000 with no backup value returns 1000.
     */
    public long getLatestRegTime() {
        if (MainActivity.getInstance() == null || mainPrefs() == null) {
            return BasicRegistrationInformation.getInstance().getRegistrationTime();
        }
        long regTimeFromBackupPrefs1 = mainPrefs().getLong(SHARED_PREFS_KEY_LATEST_REG_TIME, BasicRegistrationInformation.getInstance().getRegistrationTime());
        long regTimeFromBackupPrefs2 = backupPrefs().getLong(SHARED_PREFS_KEY_LATEST_REG_TIME, 0L);
        Logger.d("SharedPreferencesManager/MyBackupAgent", "getLatestRegTime: " + regTimeFromBackupPrefs1 + " backed up: " + regTimeFromBackupPrefs2);
        // Only the in-memory registration info is updated here. The main store keeps its older
        // value until setLatestRegTime runs.
        if (regTimeFromBackupPrefs2 > regTimeFromBackupPrefs1) {
            BasicRegistrationInformation.getInstance().updateRegistrationTime(regTimeFromBackupPrefs2, false);
            return regTimeFromBackupPrefs2;
        }
        return regTimeFromBackupPrefs1;
    }

    /**
     * Always writes the main store; writes the backup store only when the flag is true. Once the
     * guard passes, MyApplication.backupDataChanged is called in both cases.
     */
    public void setLatestRegTime(long time, boolean backTheTimeUpToProvider) {
        if (MainActivity.getInstance() == null || mainPrefs() == null) {
            return;
        }
        mainPrefs().edit().putLong(SHARED_PREFS_KEY_LATEST_REG_TIME, time).apply();
        if (backTheTimeUpToProvider) {
            backupPrefs().edit().putLong(SHARED_PREFS_KEY_LATEST_REG_TIME, time).apply();
        }
        MyApplication.getInstance().backupDataChanged();
    }

    /**
     * Both stores default to -1 when the key is absent. When the backup holds a larger value,
     * setBirthDateChanged writes it into both stores and it is returned, so the main store catches
     * up. Example: main -1 and backup 500 store 500 in main and return 500.
     */
    public long getBirthDateChanged() {
        if (MainActivity.getInstance() == null || mainPrefs() == null) {
            return -1;
        }
        long birthDateChangedFromMainPrefs = mainPrefs().getLong(SHARED_PREFS_KEY_BIRTH_DATE_CHANGED, -1);
        long birthDateChangedFromBackupPrefs = backupPrefs().getLong(SHARED_PREFS_KEY_BIRTH_DATE_CHANGED, -1);
        if (birthDateChangedFromBackupPrefs > birthDateChangedFromMainPrefs) {
            setBirthDateChanged(birthDateChangedFromBackupPrefs, true);
            return birthDateChangedFromBackupPrefs;
        }
        return birthDateChangedFromMainPrefs;
    }

    /**
     * Package-private. Unlike setLatestRegTime, it does not call backupDataChanged.
     */
    void setBirthDateChanged(long time, boolean backTheTimeUpToProvider) {
        if (MainActivity.getInstance() == null || mainPrefs() == null) {
            return;
        }
        mainPrefs().edit().putLong(SHARED_PREFS_KEY_BIRTH_DATE_CHANGED, time).apply();
        if (backTheTimeUpToProvider) {
            backupPrefs().edit().putLong(SHARED_PREFS_KEY_BIRTH_DATE_CHANGED, time).apply();
        }
    }

    /**
     * The count key is per user, "<slug>_consent_sheet_show_count", when DataCachingManager has a
     * current user, and the bare key otherwise. The timestamp key is shared, so the last caller's
     * time applies to every user.
     */
    public void setConsentSheetShow(int count, long timestamp) {
        if (MainActivity.getInstance() == null || mainPrefs() == null) {
            return;
        }
        UserProfile curUser = DataCachingManager.getInstance().getCurrentUser();
        String profileSlug = "";
        if (curUser != null) {
            profileSlug = curUser.getSlug() + "_";
        }
        mainPrefs().edit().putInt(profileSlug + consent_sheet_show_count, count).putLong(consent_sheet_show_timestamp, timestamp).apply();
    }

    /**
     * The tile and first-notification flags from here to
     * setFirstHelpChatMessageNotificationSuppressed each store their boolean as given, with apply.
     */
    public void setShouldShowWelcomeTile(boolean shouldShowTile) {
        if (MainActivity.getInstance() == null || mainPrefs() == null) {
            return;
        }
        Editor editor = mainPrefs().edit();
        editor.putBoolean(SHARED_PREFS_KEY_APP_SHOULD_SHOW_WELCOME_TILE, shouldShowTile);
        editor.apply();
    }

    /**
     * Stored in the misc store, not the main store; getLastPaymentMethod reads it from there.
     */
    public void setLastPaymentMethod(String customPaymentMethodName) {
        if (MainActivity.getInstance() == null || miscPrefs() == null) {
            return;
        }
        Editor editor = miscPrefs().edit();
        editor.putString(SHARED_PREFS_KEY_LAST_PAYMENT_METHOD, customPaymentMethodName);
        editor.apply();
    }

    public void setShouldShowDailyLoginBonusTile(boolean shouldShowTile) {
        if (MainActivity.getInstance() == null || mainPrefs() == null) {
            return;
        }
        Editor editor = mainPrefs().edit();
        editor.putBoolean(SHARED_PREFS_KEY_APP_SHOULD_SHOW_DAILY_LOGIN_BONUS_TILE, shouldShowTile);
        editor.apply();
    }

    public void setFirstDailyLoginBonusNotificationSuppressed(boolean shouldSuppressNotification) {
        if (MainActivity.getInstance() == null || mainPrefs() == null) {
            return;
        }
        Editor editor = mainPrefs().edit();
        editor.putBoolean(SHARED_PREFS_KEY_FIRST_DAILY_LOGIN_BONUS_NOTIFICATION_WAS_SUPPRESSED, shouldSuppressNotification);
        editor.apply();
    }

    public void setFirstHelpChatMessageNotificationSuppressed(boolean shouldSuppressNotification) {
        if (MainActivity.getInstance() == null || mainPrefs() == null) {
            return;
        }
        Editor editor = mainPrefs().edit();
        editor.putBoolean(SHARED_PREFS_KEY_FIRST_HELP_CHAT_MESSAGE_NOTIFICATION_WAS_SUPPRESSED, shouldSuppressNotification);
        editor.apply();
    }

    /**
     * The cache is set before the MainActivity check, so isLocationToggleOn reflects this call
     * even when nothing could be stored.
     */
    public void setLocationToggleSwitchState(boolean state) {
        this.locationToggleCache = state ? 1 : -1;
        if (MainActivity.getInstance() == null || mainPrefs() == null) {
            return;
        }
        Editor editor = mainPrefs().edit();
        editor.putBoolean(SHARED_PREFS_KEY_LOCATION_TOGGLE_SWITCH_STATE, state);
        editor.apply();
    }

    /**
     * Stores the count exactly as passed; nothing here increments or bounds it.
     */
    public void setLocationPermissionDeniedCounter(int count) {
        if (MainActivity.getInstance() == null || mainPrefs() == null) {
            return;
        }
        Editor editor = mainPrefs().edit();
        editor.putInt(SHARED_PREFS_KEY_LOCATION_PERMISSION_DENIED_COUNTER, count);
        editor.apply();
    }

    /**
     * Same cache-first order as setLocationToggleSwitchState.
     */
    public void setLocationPermissionDeniedPermanently(boolean deniedPermanently) {
        this.locationPermanentlyDeniedCache = deniedPermanently ? 1 : -1;
        if (MainActivity.getInstance() == null || mainPrefs() == null) {
            return;
        }
        Editor editor = mainPrefs().edit();
        editor.putBoolean(SHARED_PREFS_KEY_LOCATION_PERMISSION_DENIED_PERMANENTLY, deniedPermanently);
        editor.apply();
    }

    /**
     * This getter and the next three have no MainActivity check, and each returns 0 when its key
     * is absent. setServerAndClientTimes and setClientTimeRelation write them.
     */
    public long getClientTimeRelation() {
        if (mainPrefs() == null) {
            return 0;
        }
        return mainPrefs().getLong(SHARED_PREFS_KEY_CLIENT_TIME_RELATION, 0);
    }

    public long getServerTime() {
        if (mainPrefs() == null) {
            return 0;
        }
        return mainPrefs().getLong(SHARED_PREFS_KEY_SERVER_TIME, 0);
    }

    public long getServerTimeMatch() {
        if (mainPrefs() == null) {
            return 0;
        }
        return mainPrefs().getLong(SHARED_PREFS_KEY_SERVER_TIME_MATCH, 0);
    }

    public long getClientTimeMatch() {
        if (mainPrefs() == null) {
            return 0;
        }
        return mainPrefs().getLong(SHARED_PREFS_KEY_CLIENT_TIME_MATCH, 0);
    }

    /**
     * Stores the current wall-clock time in milliseconds under the key that getLastAppUpdateInfo
     * reads.
     */
    public void setLastAppUpdateTime() {
        if (MainActivity.getInstance() == null || mainPrefs() == null) {
            return;
        }
        mainPrefs().edit().putLong(SHARED_PREFS_KEY_LAST_APP_UPDATE_INFO, System.currentTimeMillis()).apply();
    }

    public void setShowAppUpdateSuccessIan(boolean setIt) {
        if (MainActivity.getInstance() == null || mainPrefs() == null) {
            return;
        }
        mainPrefs().edit().putBoolean(SHARED_PREFS_KEY_SHOW_APP_UPDATE_SUCCESS_IAN, setIt).apply();
    }

    /**
     * Returns 0 both when no time was recorded and when MainActivity is null.
     */
    public long getLastAppUpdateInfo() {
        if (MainActivity.getInstance() == null || mainPrefs() == null) {
            return 0;
        }
        return mainPrefs().getLong(SHARED_PREFS_KEY_LAST_APP_UPDATE_INFO, 0);
    }

    /**
     * Defaults to false when the flag was never stored.
     */
    public boolean showAppUpdateSuccessIan() {
        if (MainActivity.getInstance() == null || mainPrefs() == null) {
            return false;
        }
        return mainPrefs().getBoolean(SHARED_PREFS_KEY_SHOW_APP_UPDATE_SUCCESS_IAN, false);
    }

    /**
     * Returns the base64-decoded stored password; without a MainActivity it returns null.
     */
    String getPassword() {
        if (MainActivity.getInstance() == null || mainPrefs() == null) {
            return null;
        }
        return AppUtils.base64Decode(mainPrefs().getString(SHARED_PREFS_KEY_PASSWORD, null));
    }

    /**
     * Saves DataService's auto-unlock pending flag under the "has seen" key.
     * restoreAutoUnlockImagesDialogSeen writes it back into DataService, so the two methods form a
     * round trip.
     */
    public void storeAutoUnlockImagesDialogSeen() {
        if (MainActivity.getInstance() == null || mainPrefs() == null) {
            return;
        }
        Editor editor = mainPrefs().edit();
        editor.putBoolean(SHARED_PREFS_KEY_HAS_SEEN_AUTO_UNLOCK_IMAGES_DIALOG, DataService.getInstance().isAutoUnlockPending());
        editor.apply();
    }

    public void restoreAutoUnlockImagesDialogSeen() {
        if (MainActivity.getInstance() == null || mainPrefs() == null) {
            return;
        }
        DataService.getInstance().setAutoUnlockPending(mainPrefs().getBoolean(SHARED_PREFS_KEY_HAS_SEEN_AUTO_UNLOCK_IMAGES_DIALOG, false));
    }

    /**
     * Both values are stored as base64-encoded text: the server time as a decimal string, and the
     * coordinates as "first,second" from getCoordinates()[0] and [1].
     * restoreLastLocationUpdateData reverses this.
     */
    void storeLastLocationUpdateData() {
        if (MainActivity.getInstance() == null || mainPrefs() == null) {
            return;
        }
        Editor editor = mainPrefs().edit();
        Logger.d("SharedPreferencesManager", "userLocationDebug:    SharedPreferencesManager - storeLastLocationUpdateData - lastUpdateTime = " + DataService.getInstance().getServerTime() + " ; lastPosition = " + DataService.getInstance().getCoordinates().toString());
        editor.putString(SHARED_PREFS_KEY_LAST_POSITION_UPDATE_TIME, AppUtils.base64Encode(String.valueOf(DataService.getInstance().getServerTime())));
        editor.putString(SHARED_PREFS_KEY_LAST_SUBMITTED_POSITION, AppUtils.base64Encode(DataService.getInstance().getCoordinates()[0] + "," + DataService.getInstance().getCoordinates()[1]));
        editor.apply();
    }

    public void restoreLastLocationUpdateData() {
        if (MainActivity.getInstance() == null || mainPrefs() == null) {
            return;
        }
        SharedPreferences prefs = mainPrefs();
        String lastLocationUpdateTimeString = prefs.getString(SHARED_PREFS_KEY_LAST_POSITION_UPDATE_TIME, null);
        if (lastLocationUpdateTimeString != null) {
            // Decoded text that is not a number resets the time to 0 instead of throwing.
            try {
                DataService.getInstance().setServerTime(Long.parseLong(AppUtils.base64Decode(lastLocationUpdateTimeString)));
            } catch (NumberFormatException nfe) {
                DataService.getInstance().setServerTime(0);
            }
        } else {
            DataService.getInstance().setServerTime(0);
        }
        String lastSubmittedPositionString = prefs.getString(SHARED_PREFS_KEY_LAST_SUBMITTED_POSITION, null);
        if (lastSubmittedPositionString != null) {
            // Expects exactly two parts: "52.5,13.4" sets 52.5 and 13.4. Any other part count, or
            // no stored value, sets 0,0.
            String[] latlngSplit = AppUtils.base64Decode(lastSubmittedPositionString).split(",");
            if (latlngSplit.length == 2) {
                DataService.getInstance().setCoordinates(Double.parseDouble(latlngSplit[0]), Double.parseDouble(latlngSplit[1]));
            } else {
                DataService.getInstance().setCoordinates(0, 0);
            }
        } else {
            DataService.getInstance().setCoordinates(0, 0);
        }
    }

    /** The stored api key, as restoreApiKey reads it (MarketingMessageWorker calls it so). */
    public String getApiKey() {
        return restoreApiKey();
    }

    /**
     * Returns the decoded api key only when four things hold: both the key and the login mode are
     * stored, both decode to non-empty text, and the mode is the name of an AppCurrentLoginStatus.
     * As a side effect it sets that status in BasicRegistrationInformation. Unlike most methods
     * here, it has no MainActivity check.
     */
    public String restoreApiKey() {
        if (mainPrefs() == null || !mainPrefs().contains(SHARED_PREFS_KEY_API_KEY) || !mainPrefs().contains(SHARED_PREFS_KEY_LOGIN_MODE)) {
            return null;
        }
        SharedPreferences prefs = mainPrefs();
        String currentLoginMode = AppUtils.base64Decode(prefs.getString(SHARED_PREFS_KEY_LOGIN_MODE, null));
        String apiKey = AppUtils.base64Decode(prefs.getString(SHARED_PREFS_KEY_API_KEY, null));
        boolean loginModeMatchesEnum = false;
        // A name check in a loop instead of valueOf, so an unknown name leaves
        // loginModeMatchesEnum false and the method returns null instead of throwing.
        for (AppCurrentLoginStatus enumEntry : AppCurrentLoginStatus.values()) {
            if (enumEntry.name().equals(currentLoginMode)) {
                loginModeMatchesEnum = true;
                break;
            }
        }
        if (!apiKey.isEmpty() && !currentLoginMode.isEmpty() && loginModeMatchesEnum) {
            BasicRegistrationInformation.getInstance().setCurrentLoginStatus(AppCurrentLoginStatus.valueOf(currentLoginMode), "SharedPreferencesManager - getRestoredApiKeyAndRestoreLoginStatus");
        } else {
            return null;
        }

        return apiKey;
    }

    /**
     * Stores the key and the current login mode, both base64-encoded. It then calls
     * clearCredentials, which removes the stored user name, password and the other two credential
     * entries.
     */
    void storeApiKey(String key) {
        if (MainActivity.getInstance() == null || mainPrefs() == null) {
            return;
        }
        Editor editor = mainPrefs().edit();
        editor.putString(SHARED_PREFS_KEY_API_KEY, AppUtils.base64Encode(key));
        editor.putString(SHARED_PREFS_KEY_LOGIN_MODE, AppUtils.base64Encode(BasicRegistrationInformation.getInstance().getCurrentLoginStatus().name()));
        editor.apply();

        clearCredentials();
    }

    /**
     * The login mode entry stays. restoreApiKey still returns null afterwards because the key
     * itself is gone. The persist id in AppConfigService is cleared after the removal.
     */
    public void clearApiKey() {
        if (MainActivity.getInstance() == null) {
            return;
        }
        // committed synchronously before the persist id is cleared
        mainPrefs().edit().remove(SHARED_PREFS_KEY_API_KEY).commit();
        AppConfigService.getInstance().clearPersistId();
    }

    /**
     * Keeps the on-disk list of unfinished payments in step with one process. A finished one
     * (status 200 or failed irreversibly) loses its JSON and its id; any other one is stored and
     * its id added once. Returns false when there is no MainActivity, no JSON, or a payment id
     * that is not above 0.
     */
    public boolean storePaymentProcess(String paymentProcessAsJson, CatlopPaymentProcess paymentProcess) {
        if (MainActivity.getInstance() == null) {
            return false;
        }
        SharedPreferences encryptedPreferences = mainPrefs();
        if (encryptedPreferences != null && paymentProcessAsJson != null && paymentProcess.getPaymentID() > 0) {
            String paymentProcessKey = CATLOP_PAYMENT_PROCESS_ + paymentProcess.getPaymentID();
            String paymentIDs = encryptedPreferences.getString(CATLOP_PAYMENT_PROCESS_IDS, "");
            String toBeAddedPaymentID = paymentProcess.getPaymentID() + ",";
            Editor editor = encryptedPreferences.edit();
            if (paymentProcess.getStatus() == 200 || paymentProcess.hasFailedIrreversibly()) {
                // Putting null removes the entry, as SharedPreferences.Editor defines it.
                editor.putString(paymentProcessKey, null);
                // The leading comma makes the match exact. Removing 4 from "12,34," looks for
                // ",4," in ",12,34," and finds nothing. Removing 34 turns ",12,34," into ",12,",
                // and substring(1) leaves "12,".
                if (("," + paymentIDs).contains("," + toBeAddedPaymentID)) {
                    paymentIDs = ("," + paymentIDs).replace("," + toBeAddedPaymentID, ",").substring(1);
                    editor.putString(CATLOP_PAYMENT_PROCESS_IDS, paymentIDs);
                }
            } else {
                editor.putString(paymentProcessKey, paymentProcessAsJson);
                // The same exact match guards the append. Storing id 4 with "12,34," gives
                // "12,34,4,"; storing 34 again leaves the list unchanged.
                if (!("," + paymentIDs).contains("," + toBeAddedPaymentID)) {
                    paymentIDs += toBeAddedPaymentID;
                    editor.putString(CATLOP_PAYMENT_PROCESS_IDS, paymentIDs);
                }
            }
            editor.apply();
            Log.d("SharedPreferencesManager", "PaymentDebug:  CatlopPaymentProcess " + paymentProcess.getPaymentID() + " cached. isAborted? " + paymentProcess.isAborted() + ". active paymentIDs: " + paymentIDs);
        } else {
            Log.d("SharedPreferencesManager", "PaymentDebug:  CatlopPaymentProcess " + paymentProcess.getPaymentID() + " not stored: " + paymentProcessAsJson);
            return false;
        }
        return true;
    }

    /**
     * Rebuilds the unfinished payments from the id list: each id's JSON is read and parsed with
     * Jackson, ignoring unknown fields. An entry is kept when it has a product and a positive id,
     * and the map is keyed by payment id. Returns null when the list key is absent or no entry
     * passes. No MainActivity check.
     */
    public HashMap loadPaymentProcesses() {
        SharedPreferences encryptedPreferences = mainPrefs();
        String paymentIDs = encryptedPreferences.getString(CATLOP_PAYMENT_PROCESS_IDS, null);
        if (paymentIDs == null) {
            Logger.d("SharedPreferencesManager", "PaymentDebug:  no paymentIDs ids found.");
            return null;
        }
        // String.split drops trailing empty strings, so "12,34," yields "12" and "34". An empty
        // list yields one empty string; its JSON key is absent, so it is only logged.
        String[] paymentIDsSplit = paymentIDs.split(",");
        boolean validPaymentIDs = paymentIDsSplit.length > 0 && paymentIDsSplit[0] != null;
        HashMap paymentProcessHashMap = null;
        if (validPaymentIDs) {
            ObjectMapper om = null;
            for (String paymentIDString : paymentIDsSplit) {
                String paymentProcessString = encryptedPreferences.getString(CATLOP_PAYMENT_PROCESS_ + paymentIDString, null);
                if (om == null) {
                    // Built once per call, on the first id, and reused for every later id.
                    om = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                }
                // A listed id whose JSON is missing is skipped; the id list itself is not changed.
                if (paymentProcessString != null) {
                    try {
                        CatlopPaymentProcess catlopPaymentProcess = om.readValue(paymentProcessString, CatlopPaymentProcess.class);
                        if (catlopPaymentProcess != null && catlopPaymentProcess.getProduct() != null && catlopPaymentProcess.getPaymentID() > 0) {
                            if (paymentProcessHashMap == null) {
                                paymentProcessHashMap = new HashMap();
                            }
                            paymentProcessHashMap.put(catlopPaymentProcess.getPaymentID(), catlopPaymentProcess);
                            Logger.d("SharedPreferencesManager", "PaymentDebug:  payment process loaded. paymentID: " + catlopPaymentProcess.getPaymentID());
                        } else {
                            CrashReporter.logException(new Exception("CatlopPaymentProcess could not be loaded."), "CatlopPaymentProcess could not be loaded.");
                        }
                    } catch (Throwable e) {
                        // A parse failure is reported, and only that entry is skipped.
                        CrashReporter.report(e);
                    }
                } else {
                    Logger.d("SharedPreferencesManager", "PaymentDebug:  paymentProcessString null because pay process likely is finished.");
                }
            }
        } else {
            Logger.d("SharedPreferencesManager", "PaymentDebug:  paymentIDs could not be loaded.");
        }

        return paymentProcessHashMap;
    }

    /**
     * The entry name is the prefix plus the base64 of the caller's key. The value is the plain
     * enum name, which getLoginStatus reads back.
     */
    void storeLoginStatus(String key, AppCurrentLoginStatus loginMode) {
        if (key == null || loginMode == null || MainActivity.getInstance() == null || mainPrefs() == null) {
            return;
        }
        Editor editor = mainPrefs().edit();
        editor.putString(SHARED_PREFS_KEY_LOGIN_STATUS_ + AppUtils.base64Encode(key), loginMode.name());
        editor.apply();
    }

    void removeLoginStatus(String key) {
        if (key == null || MainActivity.getInstance() == null || mainPrefs() == null) {
            return;
        }
        Editor editor = mainPrefs().edit();
        editor.remove(SHARED_PREFS_KEY_LOGIN_STATUS_ + AppUtils.base64Encode(key));
        editor.apply();
    }

    /**
     * Returns null when nothing is stored for the key. A stored name that matches no
     * AppCurrentLoginStatus constant makes valueOf throw; the error is reported and null is
     * returned.
     */
    public AppCurrentLoginStatus getLoginStatus(String key) {
        try {
            if (key == null || MainActivity.getInstance() == null || mainPrefs() == null) {
                return null;
            }
            String loginStatusName = mainPrefs().getString(SHARED_PREFS_KEY_LOGIN_STATUS_ + AppUtils.base64Encode(key), null);
            if (loginStatusName != null) {
                return AppCurrentLoginStatus.valueOf(loginStatusName);
            }
        } catch (Throwable e) {
            CrashReporter.report(e);
        }
        return null;
    }

    /**
     * Returns the stored value as is, still base64-encoded; restoreCurrencyData is the path that
     * decodes it.
     */
    public String getCachedUserCurrencyCode() {
        if (MainActivity.getInstance() == null || mainPrefs() == null) {
            return null;
        }
        return mainPrefs().getString(SHARED_PREFS_KEY_CACHED_USER_CURRENCY_CODE, null);
    }

    /**
     * Writes three base64-encoded entries taken from DataService. The exchange rate goes through
     * String.valueOf, and restoreCurrencyData parses it back with BigDecimal.
     */
    void storeCurrencyData() {
        if (MainActivity.getInstance() == null || mainPrefs() == null) {
            return;
        }
        Editor editor = mainPrefs().edit();
        editor.putString(SHARED_PREFS_KEY_CACHED_USER_CURRENCY_CODE, AppUtils.base64Encode(DataService.getInstance().getPlayStoreCurrencyCode()));
        editor.putString(SHARED_PREFS_KEY_CACHED_USER_CURRENCY_SYMBOL, AppUtils.base64Encode(DataService.getInstance().getExchangeRateSource()));
        editor.putString(SHARED_PREFS_KEY_CACHED_USER_CURRENCY_EXCHANGE_RATE, AppUtils.base64Encode(String.valueOf(DataService.getInstance().getExchangeRate())));
        editor.apply();
    }

    /**
     * Each missing key sets the matching DataService currency field to null.
     */
    public void restoreCurrencyData() {
        if (MainActivity.getInstance() == null || mainPrefs() == null) {
            return;
        }
        SharedPreferences prefs = mainPrefs();
        String currencyCode = prefs.getString(SHARED_PREFS_KEY_CACHED_USER_CURRENCY_CODE, null);
        if (currencyCode != null) {
            DataService.getInstance().setCurrencyCode(AppUtils.base64Decode(currencyCode));
        } else {
            DataService.getInstance().setCurrencyCode(null);
        }
        String currencySymbol = prefs.getString(SHARED_PREFS_KEY_CACHED_USER_CURRENCY_SYMBOL, null);
        if (currencySymbol != null) {
            DataService.getInstance().setCurrencySymbol(AppUtils.base64Decode(currencySymbol));
        } else {
            DataService.getInstance().setCurrencySymbol(null);
        }
        String exchangeRate = prefs.getString(SHARED_PREFS_KEY_CACHED_USER_CURRENCY_EXCHANGE_RATE, null);
        if (exchangeRate != null) {
            // The decoded text must be a number that BigDecimal accepts, e.g. "1.08".
            DataService.getInstance().setExchangeRate(new BigDecimal(AppUtils.base64Decode(exchangeRate)));
        } else {
            DataService.getInstance().setExchangeRate(null);
        }
    }

    /**
     * Same decode pattern as getPassword, for the id credential.
     */
    String getFacebookId() {
        if (MainActivity.getInstance() == null || mainPrefs() == null) {
            return null;
        }
        return AppUtils.base64Decode(mainPrefs().getString(SHARED_PREFS_KEY_FACEBOOK_ID, null));
    }

    String getFacebookToken() {
        if (MainActivity.getInstance() == null || mainPrefs() == null) {
            return null;
        }
        return AppUtils.base64Decode(mainPrefs().getString(SHARED_PREFS_KEY_FACEBOOK_TOKEN, null));
    }

    /**
     * Removes the four credential entries in one apply. The api key and the login mode stay.
     */
    public void clearCredentials() {
        if (MainActivity.getInstance() == null || mainPrefs() == null) {
            return;
        }
        Editor editor2 = mainPrefs().edit();
        editor2.remove(SHARED_PREFS_KEY_USER_NAME);
        editor2.remove(SHARED_PREFS_KEY_PASSWORD);
        editor2.remove(SHARED_PREFS_KEY_FACEBOOK_ID);
        editor2.remove(SHARED_PREFS_KEY_FACEBOOK_TOKEN);
        editor2.apply();
    }

    /**
     * All three values go through one editor and a single apply, so they are written together.
     */
    public void setServerAndClientTimes(long serverTime, long serverTimeMatch, long clientTimeMatch) {
        if (MainActivity.getInstance() == null || mainPrefs() == null) {
            return;
        }
        mainPrefs().edit().putLong(SHARED_PREFS_KEY_SERVER_TIME, serverTime).putLong(SHARED_PREFS_KEY_SERVER_TIME_MATCH, serverTimeMatch).putLong(SHARED_PREFS_KEY_CLIENT_TIME_MATCH, clientTimeMatch).apply();
    }

    public void setClientTimeRelation(long clientTimeRelation) {
        if (MainActivity.getInstance() == null || mainPrefs() == null) {
            return;
        }
        mainPrefs().edit().putLong(SHARED_PREFS_KEY_CLIENT_TIME_RELATION, clientTimeRelation).apply();
    }

    /**
     * Returns the base64-decoded user name that saveUsername or migration stored.
     */
    String getUserName() {
        if (MainActivity.getInstance() == null || mainPrefs() == null) {
            return null;
        }
        return AppUtils.base64Decode(mainPrefs().getString(SHARED_PREFS_KEY_USER_NAME, null));
    }

    /**
     * Stored base64-encoded like the other credentials; getUserName reads it back.
     */
    public void saveUsername(String username) {
        if (MainActivity.getInstance() == null || mainPrefs() == null || username == null) {
            return;
        }
        mainPrefs().edit().putString(SHARED_PREFS_KEY_USER_NAME, AppUtils.base64Encode(username)).apply();
    }

    /**
     * Checks only the per-user flag. It reads the main store without a MainActivity check, and a
     * null or empty name gives false.
     */
    public boolean isTermsAccepted(String validatedUsername) {
        return validatedUsername != null && !validatedUsername.isEmpty() && mainPrefs().getBoolean(SHARED_PREFS_KEY_TERMS_ACCEPTED_ + validatedUsername, false);
    }

    /**
     * When triggerEvent is set, the current full name is non-empty and that name has not accepted
     * yet, it sets the per-user flag and tracks the onboarding event. The isTermsAccepted check
     * makes the event fire once per name.
     */
    public void acceptTerms(boolean triggerEvent) {
        Editor editor = mainPrefs().edit();
        if (triggerEvent) {
            String validatedUsername = BasicRegistrationInformation.getInstance().getFullName();
            if (validatedUsername != null && !validatedUsername.isEmpty() && !isTermsAccepted(validatedUsername)) {
                editor.putBoolean(SHARED_PREFS_KEY_TERMS_ACCEPTED_ + validatedUsername, true).apply();
                AnalyticsService.getInstance().trackEventById("EVENT_ID_ONBOARDING_LEGALS_ACCEPTED");
            }
        }
        // Written whatever triggerEvent is, so the global flag can be true while a user's own flag
        // is still false.
        editor.putBoolean(SHARED_PREFS_KEY_TERMS_ACCEPTED, true).apply();
        Logger.d("SharedPreferencesManager", "acceptTerms. triggerEvent? " + triggerEvent + " validatedUsername: " + BasicRegistrationInformation.getInstance().getFullName());
    }

    /**
     * Sets the per-user flag to false instead of removing it; the global flag is left unchanged.
     */
    public void resetAcceptTerms(String validatedUsername) {
        if (validatedUsername != null && !validatedUsername.isEmpty()) {
            Editor editor = mainPrefs().edit();
            editor.putBoolean(SHARED_PREFS_KEY_TERMS_ACCEPTED_ + validatedUsername, false).apply();
            Logger.d("SharedPreferencesManager", "resetAcceptTerms for username " + validatedUsername);
        }
    }

    /**
     * The sent and seen flags from here follow one pattern: setters store with apply, and getters
     * return false when there is no MainActivity.
     */
    public void setHasSentMessageYet(boolean hasSentMessageYet) {
        if (MainActivity.getInstance() == null || mainPrefs() == null) {
            return;
        }
        Editor editor = mainPrefs().edit();
        editor.putBoolean(SHARED_PREFS_KEY_HAS_USER_EVER_SENT_MESSAGE_YET, hasSentMessageYet);
        editor.apply();
    }

    public boolean hasSentMessageYet() {
        if (MainActivity.getInstance() == null || mainPrefs() == null) {
            return false;
        }
        return mainPrefs().getBoolean(SHARED_PREFS_KEY_HAS_USER_EVER_SENT_MESSAGE_YET, false);
    }

    public void setHasSeenContactsPage(boolean hasSeenContactsPage) {
        if (MainActivity.getInstance() == null || mainPrefs() == null) {
            return;
        }
        Editor editor = mainPrefs().edit();
        editor.putBoolean(SHARED_PREFS_KEY_HAS_USER_EVER_SEEN_CONTACTS_PAGE, hasSeenContactsPage);
        editor.apply();
    }

    public boolean hasSeenContactsPage() {
        if (MainActivity.getInstance() == null || mainPrefs() == null) {
            return false;
        }
        return mainPrefs().getBoolean(SHARED_PREFS_KEY_HAS_USER_EVER_SEEN_CONTACTS_PAGE, false);
    }

    public void setHasSeenConversationsListPage(boolean hasSeenConversationsListPage) {
        if (MainActivity.getInstance() == null || mainPrefs() == null) {
            return;
        }
        Editor editor = mainPrefs().edit();
        editor.putBoolean(SHARED_PREFS_KEY_HAS_USER_EVER_SEEN_CONVERSATIONS_LIST_PAGE, hasSeenConversationsListPage);
        editor.apply();
    }

    public boolean hasSeenConversationsListPage() {
        if (MainActivity.getInstance() == null || mainPrefs() == null) {
            return false;
        }
        return mainPrefs().getBoolean(SHARED_PREFS_KEY_HAS_USER_EVER_SEEN_CONVERSATIONS_LIST_PAGE, false);
    }

    public void setHasSeenRadarPage(boolean hasSeenRadarPage) {
        if (MainActivity.getInstance() == null || mainPrefs() == null) {
            return;
        }
        Editor editor = mainPrefs().edit();
        editor.putBoolean(SHARED_PREFS_KEY_HAS_USER_EVER_SEEN_RADAR_PAGE, hasSeenRadarPage);
        editor.apply();
    }

    public boolean hasSeenRadarPage() {
        if (MainActivity.getInstance() == null || mainPrefs() == null) {
            return false;
        }
        return mainPrefs().getBoolean(SHARED_PREFS_KEY_HAS_USER_EVER_SEEN_RADAR_PAGE, false);
    }

    public void setHasSeenRadarFirstRunAnimation(boolean hasSeenRadarFirstRunAnimation) {
        if (MainActivity.getInstance() == null || mainPrefs() == null) {
            return;
        }
        Editor editor = mainPrefs().edit();
        editor.putBoolean(SHARED_PREFS_KEY_HAS_USER_EVER_SEEN_RADAR_FIRST_RUN_ANIMATION, hasSeenRadarFirstRunAnimation);
        editor.apply();
    }

    /**
     * When the key is absent this defaults to true, unlike the page flags, so it reads as seen
     * until something stores false. With no MainActivity it still returns false.
     */
    public boolean hasSeenRadarFirstRunAnimation() {
        if (MainActivity.getInstance() == null || mainPrefs() == null) {
            return false;
        }
        return mainPrefs().getBoolean(SHARED_PREFS_KEY_HAS_USER_EVER_SEEN_RADAR_FIRST_RUN_ANIMATION, true);
    }

    public void setHasSeenMatchGameFirstRunAnimation(boolean hasSeenMatchGameFirstRunAnimation) {
        if (MainActivity.getInstance() == null || mainPrefs() == null) {
            return;
        }
        Editor editor = mainPrefs().edit();
        editor.putBoolean(SHARED_PREFS_KEY_HAS_USER_EVER_SEEN_MATCH_GAME_FIRST_RUN_ANIMATION, hasSeenMatchGameFirstRunAnimation);
        editor.apply();
    }

    /**
     * Same true default as hasSeenRadarFirstRunAnimation.
     */
    public boolean hasSeenMatchGameFirstRunAnimation() {
        if (MainActivity.getInstance() == null || mainPrefs() == null) {
            return false;
        }
        return mainPrefs().getBoolean(SHARED_PREFS_KEY_HAS_USER_EVER_SEEN_MATCH_GAME_FIRST_RUN_ANIMATION, true);
    }

    public void setHasSeenMatchGamePage(boolean hasSeenMatchGamePage) {
        if (MainActivity.getInstance() == null || mainPrefs() == null) {
            return;
        }
        Editor editor = mainPrefs().edit();
        editor.putBoolean(SHARED_PREFS_KEY_HAS_USER_EVER_SEEN_MATCH_GAME_PAGE, hasSeenMatchGamePage);
        editor.apply();
    }

    public boolean hasSeenMatchGamePage() {
        if (MainActivity.getInstance() == null || mainPrefs() == null) {
            return false;
        }
        return mainPrefs().getBoolean(SHARED_PREFS_KEY_HAS_USER_EVER_SEEN_MATCH_GAME_PAGE, false);
    }

    /**
     * Returns 0 both for no stored count and for no MainActivity.
     */
    public int getLocationPermissionDeniedCounter() {
        if (MainActivity.getInstance() == null || mainPrefs() == null) {
            return 0;
        }
        return mainPrefs().getInt(SHARED_PREFS_KEY_LOCATION_PERMISSION_DENIED_COUNTER, 0);
    }

    /**
     * Reads the store only while the cache is 0 and MainActivity exists; after that it returns the
     * cached answer without reading. With no MainActivity and an empty cache, it returns false and
     * leaves the cache at 0 for a later read.
     */
    public boolean isLocationPermissionDeniedPermanently() {
        if (this.locationPermanentlyDeniedCache == 0 && MainActivity.getInstance() != null && mainPrefs() != null) {
            if (mainPrefs().getBoolean(SHARED_PREFS_KEY_LOCATION_PERMISSION_DENIED_PERMANENTLY, false)) {
                this.locationPermanentlyDeniedCache = 1;
            } else {
                this.locationPermanentlyDeniedCache = -1;
            }
        }
        return this.locationPermanentlyDeniedCache == 1;
    }

    /**
     * Same cache rule as isLocationPermissionDeniedPermanently, for the toggle state.
     */
    public boolean isLocationToggleOn() {
        if (this.locationToggleCache == 0 && MainActivity.getInstance() != null && mainPrefs() != null) {
            if (mainPrefs().getBoolean(SHARED_PREFS_KEY_LOCATION_TOGGLE_SWITCH_STATE, false)) {
                this.locationToggleCache = 1;
            } else {
                this.locationToggleCache = -1;
            }
        }
        return this.locationToggleCache == 1;
    }

    /**
     * Per-user flag keyed by the current user's slug. Without a current user nothing is stored,
     * and isMpUnlocked returns false.
     */
    public void setMpUnlocked() {
        if (MainActivity.getInstance() == null || mainPrefs() == null) {
            return;
        }
        UserProfile curUser = DataCachingManager.getInstance().getCurrentUser();
        if (curUser != null) {
            String profileSlug = curUser.getSlug();
            String key = mp_unlocked_ + profileSlug;
            Editor editor = mainPrefs().edit();
            editor.putBoolean(key, true);
            editor.apply();
        }
    }

    public boolean isMpUnlocked() {
        if (MainActivity.getInstance() == null || mainPrefs() == null) {
            return false;
        }
        UserProfile curUser = DataCachingManager.getInstance().getCurrentUser();
        if (curUser != null) {
            String profileSlug = curUser.getSlug();
            String key = mp_unlocked_ + profileSlug;
            return mainPrefs().getBoolean(key, false);
        }
        return false;
    }

    /**
     * The notification counter and permanent-denial flag mirror the location ones, including the
     * cache-first setter.
     */
    public void setPostNotificationPermissionDeniedCounter(int count) {
        if (MainActivity.getInstance() == null || mainPrefs() == null) {
            return;
        }
        Editor editor = mainPrefs().edit();
        editor.putInt(SHARED_PREFS_KEY_POST_NOTIFICATION_PERMISSION_DENIED_COUNTER, count);
        editor.apply();
    }

    public int getPostNotificationPermissionDeniedCounter() {
        if (MainActivity.getInstance() == null || mainPrefs() == null) {
            return 0;
        }
        return mainPrefs().getInt(SHARED_PREFS_KEY_POST_NOTIFICATION_PERMISSION_DENIED_COUNTER, 0);
    }

    public void setPostNotificationPermissionDeniedPermanently(boolean deniedPermanently) {
        this.postNotificationPermanentlyDeniedCache = deniedPermanently ? 1 : -1;
        if (MainActivity.getInstance() == null || mainPrefs() == null) {
            return;
        }
        Editor editor = mainPrefs().edit();
        editor.putBoolean(SHARED_PREFS_KEY_POST_NOTIFICATION_PERMISSION_DENIED_PERMANENTLY, deniedPermanently);
        editor.apply();
    }

    /**
     * Same cache rule as isLocationPermissionDeniedPermanently.
     */
    public boolean isPostNotificationPermissionDeniedPermanently() {
        if (this.postNotificationPermanentlyDeniedCache == 0 && MainActivity.getInstance() != null && mainPrefs() != null) {
            if (mainPrefs().getBoolean(SHARED_PREFS_KEY_POST_NOTIFICATION_PERMISSION_DENIED_PERMANENTLY, false)) {
                this.postNotificationPermanentlyDeniedCache = 1;
            } else {
                this.postNotificationPermanentlyDeniedCache = -1;
            }
        }
        return this.postNotificationPermanentlyDeniedCache == 1;
    }

    /**
     * Two separate counters, each stored exactly as given.
     */
    public void setUserOpenedUnreadChatCounter(int count) {
        if (MainActivity.getInstance() == null || mainPrefs() == null) {
            return;
        }
        Editor editor = mainPrefs().edit();
        editor.putInt(SHARED_PREFS_KEY_USER_OPENED_UNREAD_CHAT_COUNTER, count);
        editor.apply();
    }

    public int getUserOpenedUnreadChatCounter() {
        if (MainActivity.getInstance() == null || mainPrefs() == null) {
            return 0;
        }
        return mainPrefs().getInt(SHARED_PREFS_KEY_USER_OPENED_UNREAD_CHAT_COUNTER, 0);
    }

    public void setUserOpenedUnreadChatGlobalCounter(int count) {
        if (MainActivity.getInstance() == null || mainPrefs() == null) {
            return;
        }
        Editor editor = mainPrefs().edit();
        editor.putInt(SHARED_PREFS_KEY_USER_OPENED_UNREAD_CHAT_GLOBAL_COUNTER, count);
        editor.apply();
    }

    public int getUserOpenedUnreadChatGlobalCounter() {
        if (MainActivity.getInstance() == null || mainPrefs() == null) {
            return 0;
        }
        return mainPrefs().getInt(SHARED_PREFS_KEY_USER_OPENED_UNREAD_CHAT_GLOBAL_COUNTER, 0);
    }

    /**
     * Read from the misc store, where setLastPaymentMethod writes it.
     */
    public String getLastPaymentMethod() {
        if (MainActivity.getInstance() == null || miscPrefs() == null) {
            return null;
        }
        return miscPrefs().getString(SHARED_PREFS_KEY_LAST_PAYMENT_METHOD, null);
    }

    /**
     * Appends the id only if it is not already listed. The leading-comma match stops 1 from
     * matching inside "11,".
     */
    public void addPredefinedNotificationMarketingMessageId(int marketingMessageNewId) {
        if (mainPrefs() == null) {
            return;
        }
        String idsAsString = mainPrefs().getString(predefined_notification_marketing_message_ids, "");
        String idString = marketingMessageNewId + ",";
        Editor editor = mainPrefs().edit();
        if (!("," + idsAsString).contains("," + idString)) {
            idsAsString += idString;
            editor.putString(predefined_notification_marketing_message_ids, idsAsString);
            editor.apply();
        }
    }

    /**
     * Removes the id with the same leading-comma replace as storePaymentProcess. Removing 5 from
     * "5," stores an empty string, not an absent key.
     */
    public void removePredefinedNotificationMarketingMessageId(int marketingMessageId) {
        if (mainPrefs() == null) {
            return;
        }
        String idsAsString = mainPrefs().getString(predefined_notification_marketing_message_ids, "");
        String idString = marketingMessageId + ",";
        Editor editor = mainPrefs().edit();
        if (("," + idsAsString).contains("," + idString)) {
            editor.putString(predefined_notification_marketing_message_ids, ("," + idsAsString).replace("," + idString, ",").substring(1));
            editor.apply();
        }
    }

    /**
     * Removes the whole list key, so getPredefinedNotificationMarketingMessageIds returns null
     * afterwards.
     */
    public void clearPredefinedNotificationMarketingMessageIds() {
        if (mainPrefs() == null) {
            return;
        }
        Editor editor = mainPrefs().edit();
        editor.remove(predefined_notification_marketing_message_ids);
        editor.apply();
    }

    /**
     * Returns null when the list key is absent; otherwise one int per part, with -1 for any part
     * that is not a number. Example: "7,9," gives [7, 9], while the empty string left by removing
     * the last id splits to one empty part and gives [-1].
     */
    public int[] getPredefinedNotificationMarketingMessageIds() {
        if (mainPrefs() == null || mainPrefs().getString(predefined_notification_marketing_message_ids, null) == null) {
            return null;
        }
        String idsAsString = mainPrefs().getString(predefined_notification_marketing_message_ids, null);
        String[] idsSplit = idsAsString.split(",");
        int[] ids = new int[idsSplit.length];
        for (int i = 0; i < idsSplit.length; i++) {
            try {
                ids[i] = Integer.parseInt(idsSplit[i]);
            } catch (NumberFormatException nfe) {
                ids[i] = -1;
            }
        }
        return ids;
    }

    /**
     * Same append-once rule as the predefined list, on the push list.
     */
    public void addAlreadyShownPushMarketingMessageId(int marketingMessageNewId) {
        if (mainPrefs() == null) {
            return;
        }
        String idsAsString = mainPrefs().getString(already_shown_as_push_marketing_message_ids, "");
        String idString = marketingMessageNewId + ",";
        Editor editor = mainPrefs().edit();
        if (!("," + idsAsString).contains("," + idString)) {
            idsAsString += idString;
            editor.putString(already_shown_as_push_marketing_message_ids, idsAsString);
            editor.apply();
        }
    }

    /**
     * Same append-once rule, on the fullscreen list.
     */
    public void addAlreadyShownFullscreenMarketingMessageId(int marketingMessageNewId) {
        if (mainPrefs() == null) {
            return;
        }
        String idsAsString = mainPrefs().getString(already_shown_as_fullscreen_marketing_message_ids, "");
        String idString = marketingMessageNewId + ",";
        Editor editor = mainPrefs().edit();
        if (!("," + idsAsString).contains("," + idString)) {
            idsAsString += idString;
            editor.putString(already_shown_as_fullscreen_marketing_message_ids, idsAsString);
            editor.apply();
        }
    }

    /**
     * An absent list reads as "", which never contains ",<id>,", so the answer is false.
     */
    public boolean isAlreadyShownAsPush(int marketingMessageId) {
        String idsAsString = (mainPrefs() != null) ? mainPrefs().getString(already_shown_as_push_marketing_message_ids, "") : "";
        String idString = marketingMessageId + ",";
        return ("," + idsAsString).contains("," + idString);
    }

    public boolean isAlreadyShownAsFullscreen(int marketingMessageId) {
        String idsAsString = (mainPrefs() != null) ? mainPrefs().getString(already_shown_as_fullscreen_marketing_message_ids, "") : "";
        String idString = marketingMessageId + ",";
        return ("," + idsAsString).contains("," + idString);
    }

    /**
     * True when the id is in either the push list or the fullscreen list.
     */
    public boolean isAlreadyShown(int marketingMessageId) {
        boolean alreadyShownAsPush = isAlreadyShownAsPush(marketingMessageId);
        boolean alreadyShownAsFullscreen = isAlreadyShownAsFullscreen(marketingMessageId);
        return alreadyShownAsPush || alreadyShownAsFullscreen;
    }

    /**
     * Empties both shown lists, so every id reads as not shown again.
     */
    public void clearAlreadyShownMarketingMessageIds() {
        if (mainPrefs() == null) {
            return;
        }
        Editor editor = mainPrefs().edit();
        editor.remove(already_shown_as_push_marketing_message_ids);
        editor.remove(already_shown_as_fullscreen_marketing_message_ids);
        editor.apply();
    }

    /**
     * Writes the casino store passed in, and copies the value to the backup only when it differs
     * from the backup's current value, which defaults to true. Setting true first leaves the
     * backup without the key; setting false writes it, and a later true then overwrites it.
     */
    public void setAutoShowCasino(SharedPreferences casinoPreferences, boolean autoShow) {
        if (MainActivity.getInstance() == null || casinoPreferences == null) {
            return;
        }
        casinoPreferences.edit().putBoolean(AUTO_SHOW_CASINO, autoShow).apply();
        if (autoShow != backupPrefs().getBoolean(AUTO_SHOW_CASINO, true)) {
            backupPrefs().edit().putBoolean(AUTO_SHOW_CASINO, autoShow).apply();
        }
    }

    /**
     * A value in the backup store wins whenever the key exists there. Otherwise the passed casino
     * store decides, defaulting to true. With no MainActivity or a null store, the result is true.
     */
    public boolean shouldAutoShowCasino(SharedPreferences casinoPreferences) {
        if (MainActivity.getInstance() == null || casinoPreferences == null) {
            return true;
        }
        boolean resultFromPrefs = casinoPreferences.getBoolean(AUTO_SHOW_CASINO, true);
        return backupPrefs().contains(AUTO_SHOW_CASINO) ? backupPrefs().getBoolean(AUTO_SHOW_CASINO, true) : resultFromPrefs;
    }

    /**
     * Builds the same per-user key as setConsentSheetShow, so the count follows whichever user is
     * current when it is read.
     */
    public int getConsentSheetShowCount() {
        if (MainActivity.getInstance() == null || mainPrefs() == null) {
            return 0;
        }
        UserProfile curUser = DataCachingManager.getInstance().getCurrentUser();
        String profileSlug = "";
        if (curUser != null) {
            profileSlug = curUser.getSlug() + "_";
        }
        return mainPrefs().getInt(profileSlug + consent_sheet_show_count, 0);
    }

    /**
     * Shared by all users; returns 0 when absent.
     */
    public long getConsentSheetShowTimestamp() {
        if (MainActivity.getInstance() == null || mainPrefs() == null) {
            return 0;
        }
        return mainPrefs().getLong(consent_sheet_show_timestamp, 0);
    }

    /**
     * Removes the flag when MainActivity exists, and returns false in every case.
     */
    public boolean clearSpecialEventCodeRedeemedSinglesDay2020() {
        if (MainActivity.getInstance() != null && mainPrefs() != null) {
            Editor editor = mainPrefs().edit();
            editor.remove(SHARED_PREFS_KEY_SPECIAL_EVENT_CODE_SINGLESDAY2020_REDEEMED);
            editor.apply();
        }
        return false;
    }

    /**
     * Stored as given, without base64 encoding.
     */
    public void setSessionStatus(String status) {
        if (MainActivity.getInstance() == null || mainPrefs() == null) {
            return;
        }
        Editor editor = mainPrefs().edit();
        editor.putString(SHARED_PREFS_KEY_SESSION_STATUS, status);
        editor.apply();
    }

    /**
     * Marks the session as full-registered only when the given token equals the decoded stored api
     * key, and writes it synchronously with commit. A null token or a mismatch changes nothing.
     */
    public void markSessionFullRegistered(String currentRegisterLoginToken) {
        if (MainActivity.getInstance() == null || mainPrefs() == null) {
            return;
        }
        SharedPreferences prefs = mainPrefs();
        if (currentRegisterLoginToken != null) {
            String storedToken = prefs.getString(SHARED_PREFS_KEY_API_KEY, null);
            if (currentRegisterLoginToken.equals(AppUtils.base64Decode(storedToken))) {
                Editor editor = prefs.edit();
                editor.putString(SHARED_PREFS_KEY_SESSION_STATUS, SHARED_PREFS_VALUE_SESSION_STATUS_FULL_REGISTERED).commit();
            }
        }
    }

    /**
     * The key is the slug followed directly by the suffix, with no separator. A null or empty slug
     * reads nothing.
     */
    public String getPromoTileEventsJson(String slug) {
        if (MainActivity.getInstance() == null || mainPrefs() == null || slug == null || slug.isEmpty()) {
            return null;
        }
        return mainPrefs().getString(slug + SHARED_PREFS_KEY_PROMO_TILE_EVENTS_JSON, null);
    }

    /**
     * Same key form as getPromoTileEventsJson. A null json removes the entry, as
     * SharedPreferences.Editor defines it.
     */
    public void setPromoTileEventsJson(String slug, String json) {
        if (MainActivity.getInstance() == null || mainPrefs() == null || slug == null || slug.isEmpty()) {
            return;
        }
        Editor editor = mainPrefs().edit();
        editor.putString(slug + SHARED_PREFS_KEY_PROMO_TILE_EVENTS_JSON, json);
        editor.apply();
    }

    /**
     * The keys from here are the start counter and the six email flags, all kept in the main
     * store.
     */
    private static final String SHARED_PREFS_KEY_APP_START_COUNT = "SHARED_PREFS_KEY_APP_START_COUNT";
    private static final String SHARED_PREFS_KEY_EMAIL_CONFIRMED = "SHARED_PREFS_KEY_EMAIL_CONFIRMED";
    private static final String SHARED_PREFS_KEY_EMAIL_CONFIRMATION_NOTIFIED = "SHARED_PREFS_KEY_EMAIL_CONFIRMATION_NOTIFIED";
    private static final String SHARED_PREFS_KEY_EMAIL_REMINDER_PENDING = "SHARED_PREFS_KEY_EMAIL_REMINDER_PENDING";
    private static final String SHARED_PREFS_KEY_EMAIL_REMINDER_SHOWN = "SHARED_PREFS_KEY_EMAIL_REMINDER_SHOWN";
    private static final String SHARED_PREFS_KEY_EMAIL_BANNER_VISIBLE = "SHARED_PREFS_KEY_EMAIL_BANNER_VISIBLE";
    private static final String SHARED_PREFS_KEY_EMAIL_DIALOG_PENDING = "SHARED_PREFS_KEY_EMAIL_DIALOG_PENDING";

    /** Starts of the app before this one; -1 until read in this process. */
    private int appStartCount = -1;

    /**
     * The number of earlier app starts. The first call in a process reads the stored count and
     * stores it increased by one for this start, so 0 means this is the first start.
     */
    public synchronized int getAppStartCount() {
        if (MainActivity.getInstance() == null || mainPrefs() == null) {
            return 0;
        }
        // The read and the increment happen once per process, on the first call that finds a
        // MainActivity; earlier calls return 0 without counting. Example: stored 3 returns 3 and
        // stores 4, and later calls in the same process keep returning 3.
        if (appStartCount < 0) {
            appStartCount = mainPrefs().getInt(SHARED_PREFS_KEY_APP_START_COUNT, 0);
            mainPrefs().edit().putInt(SHARED_PREFS_KEY_APP_START_COUNT, appStartCount + 1).apply();
        }
        return appStartCount;
    }

    /**
     * Shared guard for the six email flag setters below: nothing is written while MainActivity is
     * null.
     */
    private void putEmailFlag(String key, boolean value) {
        if (MainActivity.getInstance() == null || mainPrefs() == null) {
            return;
        }
        mainPrefs().edit().putBoolean(key, value).apply();
    }

    public void setEmailConfirmed(boolean confirmed) {
        putEmailFlag(SHARED_PREFS_KEY_EMAIL_CONFIRMED, confirmed);
    }

    public void setEmailConfirmationNotified(boolean notified) {
        putEmailFlag(SHARED_PREFS_KEY_EMAIL_CONFIRMATION_NOTIFIED, notified);
    }

    public void setEmailReminderPending(boolean pending) {
        putEmailFlag(SHARED_PREFS_KEY_EMAIL_REMINDER_PENDING, pending);
    }

    public void setEmailReminderShown(boolean shown) {
        putEmailFlag(SHARED_PREFS_KEY_EMAIL_REMINDER_SHOWN, shown);
    }

    public void setEmailBannerVisible(boolean visible) {
        putEmailFlag(SHARED_PREFS_KEY_EMAIL_BANNER_VISIBLE, visible);
    }

    public void setEmailDialogPending(boolean pending) {
        putEmailFlag(SHARED_PREFS_KEY_EMAIL_DIALOG_PENDING, pending);
    }
}
