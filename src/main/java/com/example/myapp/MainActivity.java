package com.example.myapp;

import app.google.login.GoogleLoginManager;
import app.payment.PayCallback;
import app.payment.PayManager;
import app.properties.PropertiesBottomSheet;
import app.notifications.NotificationManager2;
import app.registration3.BasicRegistrationInformation;
import app.util.AppUtils;
import app.util.ImageHelper;
import app.util.Logger;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.core.view.ViewCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.airbnb.lottie.LottieAnimationView;
import com.android.billingclient.api.Purchase;
import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataCachingManager;
import com.example.myapp.DataServices.DataModel.CatlopPaymentProcess;
import com.example.myapp.DataServices.DataModel.Chat.MarketingMessageContent;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.GenderIdentifier;
import com.example.myapp.DataServices.DataModel.UserProfile;
import com.example.myapp.DataServices.DataService;
import com.example.myapp.DataServices.MarketingMessageWorker;
import com.example.myapp.DataServices.SharedPreferencesManager;
import com.example.myapp.Shared.CenteredTitleToolbar;
import com.example.myapp.constants.Identifiers;
import com.facebook.AccessToken;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.yalantis.ucrop.UCrop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import billing.PriceInfo;
import referrer.ReferrerInfo;

/**
 * The single activity that hosts every page. It creates the views of activity_main, the location
 * helper and the bottom sheet helper, starts the app chain (server status, config, session,
 * auto-login) and shows the first page the chain picks. Pages reach it through getInstance(), which
 * is null until onCreate ran and after onDestroy.
 */
public class MainActivity extends AppCompatActivity implements PayCallback {

    private static final String TAG = "MainActivity";

    private static volatile MainActivity instance;

    /** Read by AppConfigService and the server status handling; off unless a build turns them on. */
    public static boolean adsEnabled = false;
    public static boolean debugMode = false;

    // lifecycle stages, in order; queries below compare against them
    private static final int CREATED = 1, STARTED = 2, RESUMED = 3, PAUSED = 4, STOPPED = 5, DESTROYED = 6;
    private volatile int stage;
    private volatile boolean loaded;
    private volatile boolean loading;
    private volatile boolean sessionStarted;
    private boolean autoLoginStarted;
    /** Not the process's first activity: its chain and intent go on from where the process is. */
    private boolean laterActivity;
    private boolean permissionRequestPending;
    private long lastInteractionTime;
    private Boolean lastConnected;
    /** Counts shown splash screens (NavigationManager pairs onPauseHook with onCreateHook). */
    private final AtomicInteger uiBlockers = new AtomicInteger();

    public long createTime;
    public int bottomInset;
    public boolean finishingActivity;
    public Intent pendingIntent;
    /** SKU or page of a running store flow; the overlay click blocker covers the app meanwhile. */
    public String currentPage;
    public Handler handler;

    public final AtomicBoolean isAppReady = new AtomicBoolean(false);
    public final AtomicBoolean locationRequestPending = new AtomicBoolean(false);
    public final AtomicBoolean pendingLocationAutoFill = new AtomicBoolean(false);
    public final AtomicBoolean pendingLocationRestart = new AtomicBoolean(false);
    public final AtomicBoolean turnOnLocationServicesProcessStarted = new AtomicBoolean(false);

    public BottomNavigationView bottomNavigation;
    public MotionLayout motionLayout;
    public MotionLayout rootMotionLayout;
    public CenteredTitleToolbar titleToolbar;
    public CenteredTitleToolbar toolbar;
    public View contentRoot;
    public ImageView backgroundImage;
    public ImageView previousBackgroundImage;
    public View loadingOverlay;
    public LottieAnimationView loadingAnimation2;
    public LottieAnimationView lottieAnimationView;
    public View clickBlockLayout;
    public ClickBlockingView firstClickBlockingView;
    public ClickBlockingView secondClickBlockingView;
    public View overlayClickBlocker;
    public PropertiesBottomSheet navigationHelper;

    private RegistrationFlow locationHelper;
    private ActivityResultLauncher<IntentSenderRequest> permissionLauncher;
    private ActivityResultLauncher<String> notificationPermissionLauncher;
    private ActivityResultLauncher<String[]> locationPermissionLauncher;
    private ConnectivityReceiver connectivityReceiver;
    private NetworkStateCallback networkStateCallback;
    private CouponNotificationReceiver couponReceiver;

    // billing state reported by the store
    private final HashMap<String, PriceInfo> productDetails = new HashMap<>();
    private final List<Purchase> purchases = new ArrayList<>();
    private boolean billingConnected;

    private final BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The token is unregistered first; DataService then calls completeLogout.
            DataService.getInstance().unregisterFcmToken(null, true, false);
        }
    };

    /**
     * The own profile of a login (password, provider, registration, e-mail confirmation or the
     * start-up auto-login) is loaded: the main page follows, but only from the splash or a page
     * before the login (start, login, password, registration steps), as AppConfigService and
     * DataService hand a loaded user over too.
     */
    private final BroadcastReceiver loginFinishedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Identifiers.PageIdentifier page = NavigationManager.getInstance().getCurrentPage();
            if (page == null) {
                handleUserLogin();
                return;
            }
            switch (page) {
                case PAGE_INITIAL_APP_START:
                case PAGE_LOGIN:
                case PAGE_FORGOT_PASSWORD:
                case Page_PasswordReset:
                case PAGE_REGISTRATION_GENDER:
                case PAGE_REGISTRATION_AGE:
                case PAGE_REGISTRATION_LOCATION:
                case PAGE_REGISTRATION_USERNAME:
                case PAGE_REGISTRATION_LEGAL_CONSENT:
                case PAGE_REGISTRATION_EMAIL_VERIFICATION:
                case PAGE_REGISTRATION_FACEBOOK_OVERVIEW:
                    handleUserLogin();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Facebook's login ended with the SDK's current access token (FacebookLoginManager): a signed-in
     * user links the Facebook account to the profile; anyone else signs in with it, and an unknown
     * one goes on to the registration with the e-mail Facebook gave, if any.
     */
    private final BroadcastReceiver facebookLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AccessToken token = AccessToken.getCurrentAccessToken();
            if (token == null) {
                NavigationManager.getInstance().hideSplashScreen(false);
                return;
            }
            if (DataCachingManager.getInstance().getCurrentUser() != null) {
                DataService.getInstance().connectFacebookAccount(token.getUserId(), token.getToken());
            } else {
                DataService.getInstance().authenticateUser2("facebook", token.getUserId(), token.getToken(), false, true, intent.getStringExtra("email"));
            }
        }
    };

    /** The photo last handed to the toolbar's own-profile button (null: the default avatar). */
    private String ownAvatarUrl;
    /** Receives the own photo for the toolbar's own-profile button (Picasso keeps its targets weakly). */
    private final Target ownAvatarTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            RoundedBitmapDrawable photo = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
            photo.setCircular(true);
            titleToolbar.setAndCacheLeftIcon(photo);
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            ownAvatarUrl = null;
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };

    /**
     * The own profile is loaded or changed (a log-in, a new or removed profile photo): the main
     * pages' toolbar button, which opens the own profile, shows the own photo, or the default
     * avatar while there is none.
     */
    private final BroadcastReceiver ownProfileReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UserProfile user = DataCachingManager.getInstance().getCurrentUser();
            if (user == null || !ImageHelper.isInstanceReady()) {
                return;
            }
            String url = user.getAvatarImageUrl(true);
            // the default avatar also stands while the first photo loads
            if (ImageHelper.isDefaultImageUrl(url) || ownAvatarUrl == null) {
                titleToolbar.setAndCacheLeftIcon(ContextCompat.getDrawable(MainActivity.this,
                        user.getGenderIdentifier() == GenderIdentifier.FEMALE ? DrawableIds.avatarFemale : DrawableIds.avatarMale));
            }
            if (ImageHelper.isDefaultImageUrl(url)) {
                ownAvatarUrl = null;
            } else if (!url.equals(ownAvatarUrl)) {
                ownAvatarUrl = url;
                int size = ImageHelper.getInstance().getImageWidthForIdentifier(Identifiers.ImageWidthIdentifier.EIGHTH_DISPLAY_WIDTH);
                ImageHelper.getInstance().getPicasso().load(AppUtils.getThumborUrl(size, size, 0, url)).into(ownAvatarTarget);
            }
        }
    };

    private final BroadcastReceiver profileDeletedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The profile was deactivated on the server: the session ends and the profile data go.
            completeLogout(true);
        }
    };

    /**
     * The live events of the socket (a like, a visit, a match, bought credits), which DataService
     * passes on, show as in-app banners; NotificationManager2 drops them while the app is not in
     * front.
     */
    private final BroadcastReceiver liveEventsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Object data = intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Data");
            NotificationManager2 notifications = NotificationManager2.getInstance();
            if (data instanceof UserProfile) {
                UserProfile profile = (UserProfile) data;
                Runnable openProfile = () -> AppUtils.showUserProfile(profile.getSlug(), profile.getUsername());
                switch (intent.getAction()) {
                    case "NOTIF_SOCKET_LIKE_ME_RECEIVED":
                        notifications.showNotification(Identifiers.NotificationIdentifier.Notification_Follower_Received,
                                notifications.getStore().buildLikeMeNotification(profile, null, null));
                        break;
                    case "NOTIF_SOCKET_PROFILE_VISIT_RECEIVED":
                        notifications.showNotification(Identifiers.NotificationIdentifier.Notification_ProfileVisit_Received,
                                notifications.getStore().buildProfileActionNotification(profile, openProfile));
                        break;
                    case "NOTIF_SOCKET_MATCH_RECEIVED":
                        notifications.showNotification(Identifiers.NotificationIdentifier.Notification_Match_Received,
                                notifications.getStore().buildFollowNotification(profile, openProfile, null));
                        break;
                    default:
                        break;
                }
            } else if ("NOTIF_SOCKET_CREDITS_BUY_CONFIRMATION_RECEIVED".equals(intent.getAction())) {
                notifications.showNotification(Identifiers.NotificationIdentifier.Notification_Credits_Received,
                        notifications.getStore().buildReceivedNotification(null));
            }
        }
    };

    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        stage = CREATED;
        DataService.getInstance().setRefreshPaused(false);
        createTime = System.currentTimeMillis();
        handler = new Handler(Looper.getMainLooper());

        setContentView(R.layout.activity_main);
        // The start screens' layer (the main page hides it) and the activity's root
        motionLayout = findViewById(R.id.start_motion_layout);
        rootMotionLayout = findViewById(R.id.main_motion_layout);
        contentRoot = findViewById(R.id.content_root);
        titleToolbar = findViewById(R.id.title_toolbar);
        toolbar = titleToolbar;
        bottomNavigation = findViewById(R.id.bottom_navigation);
        backgroundImage = findViewById(R.id.background_image);
        previousBackgroundImage = findViewById(R.id.previous_background_image);
        loadingOverlay = findViewById(R.id.loading_overlay);
        loadingAnimation2 = findViewById(R.id.loading_animation_2);
        lottieAnimationView = findViewById(R.id.lottie_animation_view);
        clickBlockLayout = findViewById(R.id.click_block_layout);
        firstClickBlockingView = findViewById(R.id.first_click_blocking_view);
        secondClickBlockingView = findViewById(R.id.second_click_blocking_view);
        overlayClickBlocker = findViewById(R.id.overlay_click_blocker);

        titleToolbar.bindViews(findViewById(R.id.toolbar_anchor), findViewById(R.id.toolbar_nav_icon_container),
                findViewById(R.id.toolbar_nav_icon), findViewById(R.id.toolbar_left_icon_container),
                findViewById(R.id.toolbar_left_lottie_icon), findViewById(R.id.toolbar_avatar),
                findViewById(R.id.toolbar_inner_icon), findViewById(R.id.toolbar_menu_container),
                findViewById(R.id.toolbar_hearts_count));
        setSupportActionBar(titleToolbar);
        bottomNavigation.setOnItemSelectedListener(this::onBottomNavigationItemSelected);
        ViewCompat.setOnApplyWindowInsetsListener(contentRoot, (v, insets) -> {
            bottomInset = insets.getSystemWindowInsetBottom();
            return insets;
        });

        locationHelper = new RegistrationFlow(this);
        GoogleLoginManager.getInstance().registerLaunchers(this);
        navigationHelper = new PropertiesBottomSheet();
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(), result -> {
            Logger.log(TAG, "app update flow finished with " + result.getResultCode());
            // the store's page left without updating while the update is forced: its notice again
            if (result.getResultCode() != RESULT_OK && MyApplication.getInstance().getConnectionResult() == 1) {
                MyApplication.getInstance().checkForAppUpdate(false, true);
            }
        });
        notificationPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> {
            if (!granted) {
                SharedPreferencesManager.getInstance().setPostNotificationPermissionDeniedCounter(SharedPreferencesManager.getInstance().getPostNotificationPermissionDeniedCounter() + 1);
            }
        });
        locationPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> {
            if (hasLocationPermission()) {
                // pages re-run their location flow once on their next check
                isAppReady.set(true);
                locationRequestPending.set(true);
                pendingLocationRestart.set(true);
                restartLocationUpdates();
            } else {
                SharedPreferencesManager.getInstance().setLocationPermissionDeniedCounter(SharedPreferencesManager.getInstance().getLocationPermissionDeniedCounter() + 1);
                // the radar pages check the location again and offer it anew
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("DEVICE_LOCATION_MANAGER_LOCATION_CANCELED"));
            }
        });

        // the channel the push and marketing notifications are posted to (Android 8+)
        FlirtFcmIdentificationService.createLegacyNotificationChannel(this);
        connectivityReceiver = new ConnectivityReceiver(this);
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        networkStateCallback = new NetworkStateCallback(this);
        ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).registerDefaultNetworkCallback(networkStateCallback);
        couponReceiver = new CouponNotificationReceiver(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(couponReceiver, new IntentFilter("NOTIF_API_Coupon_Code_Redeem_Request_Finished"));
        LocalBroadcastManager.getInstance(this).registerReceiver(logoutReceiver, new IntentFilter("NOTIF_Logout_User_Requested"));
        IntentFilter loginFinished = new IntentFilter("NOTIF_API_LoginWithEMail_Request_Finsihed");
        loginFinished.addAction("NOTIF_API_Facebook_Authentication_Finished");
        loginFinished.addAction("NOTIF_API_Instagram_Authentication_Finished");
        loginFinished.addAction("NOTIF_API_Google_Authentication_Finished");
        loginFinished.addAction("NOTIF_API_Apple_Authentication_Finished");
        LocalBroadcastManager.getInstance(this).registerReceiver(loginFinishedReceiver, loginFinished);
        LocalBroadcastManager.getInstance(this).registerReceiver(facebookLoginReceiver, new IntentFilter("NOTIF_FacebookManager_Login_Finished"));
        LocalBroadcastManager.getInstance(this).registerReceiver(profileDeletedReceiver, new IntentFilter("NOTIF_Delete_User_Finished"));
        LocalBroadcastManager.getInstance(this).registerReceiver(ownProfileReceiver, new IntentFilter("NOTIF_API_POST_OWN_USER_PROFILE_DETAILS_UPDATE_REQUEST_FINISHED"));
        IntentFilter liveEvents = new IntentFilter("NOTIF_SOCKET_LIKE_ME_RECEIVED");
        liveEvents.addAction("NOTIF_SOCKET_PROFILE_VISIT_RECEIVED");
        liveEvents.addAction("NOTIF_SOCKET_MATCH_RECEIVED");
        liveEvents.addAction("NOTIF_SOCKET_CREDITS_BUY_CONFIRMATION_RECEIVED");
        LocalBroadcastManager.getInstance(this).registerReceiver(liveEventsReceiver, liveEvents);

        loaded = true;
        pendingIntent = getIntent();
        // A later activity of the process (a push tapped after the last one closed) has a splash
        // of its own and, the server state being requested once per process, runs the chain from
        // the start-up login on; once logged in it follows its intent (handleUserLogin).
        laterActivity = AppConfigService.getInstance().isServerStateRequested();
        if (laterActivity) {
            NavigationManager.clearInstance();
        }
        NavigationManager.getInstance().showSplashScreen();
        // the live events (socket) are received while the activity lives
        DataService.getInstance().setBroadcastEnabled(true);
        if (laterActivity) {
            startAppChainWithGetServerStatus();
        } else {
            AppConfigService.getInstance().requestServerState();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // With a running session the link is followed at once, and so is a registration mail's
        // confirmation link (it logs the user in); otherwise the main page takes it.
        Uri data = intent.getData();
        if (hasPendingSession() || (data != null && data.isHierarchical() && data.getQueryParameter("token") != null)) {
            handleStartupIntent(intent);
        } else {
            pendingIntent = intent;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        stage = STARTED;
        DataService.getInstance().setRefreshPaused(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        stage = RESUMED;
        recordLastInteraction();
        // a store flow returned: take the blocker away
        if (currentPage != null && overlayClickBlocker != null) {
            overlayClickBlocker.post(new FadeOutRunnable(this, View.GONE));
        }
        if (permissionRequestPending && hasPendingSession()) {
            permissionRequestPending = false;
            handler.postDelayed(new ResumeCheckRunnable(this), 8000);
        }
    }

    @Override
    protected void onPause() {
        stage = PAUSED;
        super.onPause();
    }

    @Override
    protected void onStop() {
        stage = STOPPED;
        DataService.getInstance().setRefreshPaused(true);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        stage = DESTROYED;
        handler.removeCallbacksAndMessages(null);
        try {
            unregisterReceiver(connectivityReceiver);
            ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(networkStateCallback);
        } catch (Exception e) {
            CrashReporter.report(e);
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(couponReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loginFinishedReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(facebookLoginReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(profileDeletedReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(ownProfileReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(liveEventsReceiver);
        locationHelper.stopLocationUpdates();
        // the pages are destroyed in super.onDestroy(), and theirs ask for the activity
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // place autocomplete results (RegistrationFlow starts that activity on this one)
        locationHelper.onActivityResult(requestCode, resultCode, data);
        // crop results (ImageCropHelper starts the crop screen on this activity); the helper
        // reports success or failure to the page that asked for the crop
        if (requestCode == UCrop.REQUEST_CROP) {
            ImageCropHelper.getInstance().handleCropResult(data);
        }
    }

    private boolean onBottomNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        Identifiers.PageIdentifier page = null;
        if (id == MenuIds.menuLowerA) page = Identifiers.PageIdentifier.PAGE_MAIN;
        else if (id == MenuIds.menuLowerB) page = Identifiers.PageIdentifier.PAGE_RADAR_CIRCULAR;
        else if (id == MenuIds.menuLowerC) page = Identifiers.PageIdentifier.Page_MatchGame;
        else if (id == MenuIds.menuLowerD) page = Identifiers.PageIdentifier.PAGE_CONTACTS_CONTAINER;
        else if (id == MenuIds.menuLowerE) page = Identifiers.PageIdentifier.PAGE_CONVERSATIONS_LIST;
        else if (id == MenuIds.menuLowerF) page = Identifiers.PageIdentifier.PAGE_SEARCH;
        if (page == null || NavigationManager.getInstance().isSplashVisible()) {
            return false;
        }
        if (page != NavigationManager.getInstance().getCurrentPage()) {
            NavigationManager.getInstance().goToPage(page, null);
        }
        return true;
    }

    //region app flow

    /**
     * Called once the server status request is under way (AppConfigService.requestServerState),
     * or by a later activity of the process:
     * opens the session, then asks the store for the install referrer (its arrival refreshes the
     * session with the publisher data), loads project and config, and starts the auto-login once
     * the status has been read (else the status reply starts it).
     */
    public void startAppChainWithGetServerStatus() {
        setLoading(true);
        AppConfigService.getInstance().openSession(true, false);
        PayManager.getFacade(this).startReferrer(this, 0, false);
        AppConfigService.getInstance().scheduleRefresh(0);
        startAutoLogin(false);
    }

    /**
     * Logs in with the stored api key or a stored credential (mail, Facebook, the anonymous
     * account), or, without any (a new user), shows the start page. Runs
     * once unless forced, and only once the server status has been read and the server is not
     * down (maintenance keeps a stored log-in out); may be called from any thread.
     */
    public void startAutoLogin(boolean force) {
        runOnUiThread(() -> {
            if (!isActivityAlive() || (autoLoginStarted && !force)
                    || !DataService.getInstance().isServerStatusReceived() || DataService.getInstance().isServerDown()) {
                return;
            }
            autoLoginStarted = true;
            // The chain tries the stored key and credentials; without any it ends on the start page.
            DataService.getInstance().requestAutoLoginAndGetOwnProfile();
        });
    }

    /**
     * A user is logged in: the session counts as started, the main page replaces any pre-login
     * page, the daily credits are requested (not while a forced update waits) and the notification
     * permission is asked for on a later resume; a later activity of the process then follows its
     * intent.
     */
    public void handleUserLogin() {
        runOnUiThread(() -> {
            if (!isActivityAlive()) {
                return;
            }
            sessionStarted = true;
            permissionRequestPending = true;
            // the marketing fetches run in the background while the user is signed in; a reboot
            // schedules them again (PushNotificationHelper), a logout stops them
            MarketingMessageWorker.scheduleAllCycles(true);
            // with the location permission already held, the device location goes to the server
            scheduleLocationRecheck(true);
            NavigationManager.getInstance().goToPage(Identifiers.PageIdentifier.PAGE_MAIN, null);
            NavigationManager.getInstance().hideSplashScreenView(true, true);
            NavigationManager.getInstance().updateBottomBar(false);
            if (MyApplication.getInstance().getConnectionResult() != 1) {
                DataService.getInstance().requestDailyCredits(true);
            }
            // the main page follows the intent of the process's first activity (MainFragment); a
            // later one's intent page replaces the main page once that is in place
            if (laterActivity && pendingIntent != null) {
                getSupportFragmentManager().executePendingTransactions();
                handleStartupIntent(pendingIntent);
            }
        });
    }

    /**
     * Follows a launch or notification intent: an e-mail confirmation link (query parameter
     * "token") confirms the registration, a marketing push opens the help-bot messages.
     */
    public void handleStartupIntent(Intent intent) {
        pendingIntent = null;
        if (intent == null) {
            return;
        }
        Uri data = intent.getData();
        String token = data != null && data.isHierarchical() ? data.getQueryParameter("token") : null;
        if (token != null && !token.isEmpty()) {
            DataService.getInstance().confirmRegistration(token);
        } else if (intent.hasExtra("marketing_message_content")) {
            // the push's page is shown alone: an in-app banner (a campaign's card) goes, and the
            // campaign tapped, seen on that page, does not come again as a card over it
            NotificationManager2.getInstance().dismissAll();
            SharedPreferencesManager.getInstance().addAlreadyShownFullscreenMarketingMessageId(
                    ((MarketingMessageContent) intent.getParcelableExtra("marketing_message_content")).getMessageId());
            AppUtils.showMarketingMessages();
        }
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Ends the session locally: stored credentials, caches and the socket are dropped and the start
     * page is shown; with removeProfile the profile data go too.
     */
    public void completeLogout(boolean removeProfile) {
        runOnUiThread(() -> {
            sessionStarted = false;
            MarketingMessageWorker.stopPeriodicWorkCycle();
            SharedPreferencesManager.getInstance().clearApiKey();
            SharedPreferencesManager.getInstance().clearCredentials();
            DataService.getInstance().resetSession(removeProfile);
            DataCachingManager.getInstance().clearAllCaches(true);
            NavigationManager.getInstance().resetState();
            NavigationManager.getInstance().goBackCompletely();
            NavigationManager.getInstance().goToPage(Identifiers.PageIdentifier.PAGE_INITIAL_APP_START, null);
            NavigationManager.getInstance().updateBottomBar(true);
            NavigationManager.getInstance().hideSplashScreenView(false, false);
        });
    }

    /** Goes on with the registration after the cooldown sheet was closed. */
    public void continueRegistration() {
        if (!BasicRegistrationInformation.isRegistrationCooldownActive()) {
            BasicRegistrationInformation.getInstance().startNextRegistrationStep();
        }
    }

    /** Leaves the app; with removeTask the task leaves the recents list too. */
    public void closeApp(boolean removeTask) {
        finishingActivity = true;
        if (removeTask) {
            finishAndRemoveTask();
        } else {
            finish();
        }
    }

    public void setCurrentPage(String page) {
        currentPage = page;
        if (page != null && overlayClickBlocker != null) {
            overlayClickBlocker.animate().cancel();
            overlayClickBlocker.setAlpha(1f);
            overlayClickBlocker.setVisibility(View.VISIBLE);
        }
    }

    /** Logs a message with its code; debug builds also show it. */
    public void showMessage(String message, int code) {
        Logger.log(TAG, "message " + code + ": " + message);
        if (debugMode) {
            Toast.makeText(this, message + " (" + code + ")", Toast.LENGTH_SHORT).show();
        }
    }

    public void recordLastInteraction() {
        lastInteractionTime = System.currentTimeMillis();
    }

    /** Balances onPauseHook: one shown splash less blocks the input. */
    public void onCreateHook() {
        if (uiBlockers.get() > 0) {
            uiBlockers.decrementAndGet();
        }
    }

    /** A splash is shown: input counts as blocked until onCreateHook. */
    public void onPauseHook() {
        uiBlockers.incrementAndGet();
    }

    public void onCasinoStatusUpdated() {
        if (titleToolbar != null) {
            titleToolbar.updateIconsAndTitle(null);
        }
    }

    public void handleConnectionState(boolean connected, boolean notify) {
        if (lastConnected != null && lastConnected == connected) {
            return;
        }
        lastConnected = connected;
        Logger.log(TAG, "connectionDebug handleConnectionState connected? " + connected);
        if (connected && notify && sessionStarted) {
            DataService.getInstance().connectSocket();
        }
    }

    public static void restartApplication(MyApplication application) {
        MainActivity activity = instance;
        if (activity != null) {
            activity.finishingActivity = true;
            activity.finish();
        }
        application.sendBroadcast(new Intent(application, com.example.myapp.Notifications.RestartHelper.class));
    }

    /** True (and the activity finishing) when no live activity is there to take input. */
    public static boolean finishIfSessionInvalid() {
        MainActivity activity = instance;
        if (activity == null || !activity.isActivityAlive()) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
            return true;
        }
        return false;
    }

    public static boolean isInputBlocked() {
        MainActivity activity = instance;
        return activity == null || activity.uiBlockers.get() > 0;
    }
    //endregion

    //region state queries (all read the lifecycle stage above)

    public boolean isActivityAlive() {
        return stage >= CREATED && stage < DESTROYED && !isFinishing() && !isDestroyed();
    }

    public boolean isActive() { return isActivityAlive(); }
    public boolean isActivityActive() { return isActivityAlive(); }
    public boolean isAlive() { return isActivityAlive(); }
    public boolean isRunning() { return isActivityAlive(); }
    public boolean isActivityRunning() { return isActivityAlive(); }
    public boolean isLoaded() { return loaded && isActivityAlive(); }
    public boolean isInitialized() { return loaded; }
    public boolean isReady() { return isLoaded(); }
    public boolean isReadyForUi() { return isLoaded(); }
    public boolean isUiReady() { return isLoaded(); }
    public boolean isViewReady() { return isLoaded(); }
    public boolean isActivityReady() { return isLoaded(); }
    public boolean isPagingSupported() { return isLoaded(); }
    public boolean isInForeground() { return stage == RESUMED && isActivityAlive(); }
    public boolean isInForegroundActivity() { return isInForeground(); }
    public boolean isAppInForeground() { return isInForeground(); }
    public boolean isActivityResumed() { return isInForeground(); }
    public boolean isAppActive() { return isInForeground(); }
    public boolean isScreenActive() { return isInForeground(); }
    public boolean isListAnimationAllowed() { return isInForeground(); }
    public boolean isActivityVisible() { return stage >= STARTED && stage <= PAUSED && isActivityAlive(); }
    public boolean isAppVisible() { return isActivityVisible(); }
    public boolean isContentVisible() { return isActivityVisible(); }
    public boolean isStopped() { return stage >= STOPPED; }
    /** Busy while the app chain loads or a splash covers the pages. */
    public boolean isBusy() { return loading || uiBlockers.get() > 0; }
    public boolean isRefreshBlocked() { return isBusy(); }
    public boolean isRefreshDisabled() { return isBusy(); }
    public boolean isSyncBlocked() { return isBusy(); }
    public boolean isReadyForRequests() { return isLoaded() && !isBusy(); }
    public boolean isLoggedIn() { return DataCachingManager.getInstance().getCurrentUser() != null; }
    /** True once a login finished in this activity, until logout. */
    public boolean hasPendingSession() { return sessionStarted; }
    public boolean isLocationToggleOnly() { return !hasLocationPermission(); }
    //endregion

    //region views and helpers

    public PropertiesBottomSheet getNavigationHelper() { return navigationHelper; }
    public RegistrationFlow getLocationHelper() { return locationHelper; }
    public RegistrationFlow getLocationManager() { return locationHelper; }
    public RegistrationFlow getLocationProvider() { return locationHelper; }
    public RegistrationFlow getSingleton() { return locationHelper; }
    /** Location-helper callbacks bound to a page that starts place lookups (own profile). */
    public PageLifecycleHandler getPageLifecycleHandler() { return new PageLifecycleHandler(locationHelper); }

    public ActivityResultLauncher<IntentSenderRequest> getPermissionLauncher() {
        return permissionLauncher;
    }

    /** Re-applies the window insets, which updates bottomInset. */
    public void applyWindowInsets() {
        if (contentRoot != null) {
            ViewCompat.requestApplyInsets(contentRoot);
        }
    }

    public int getStatusBarHeight() {
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    public void clearCurrentFocus() {
        View focus = getCurrentFocus();
        if (focus != null) {
            focus.clearFocus();
        }
        NavigationManager.getInstance().hideKeyboard();
    }
    //endregion

    //region permissions and location

    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /** Starts location updates when allowed, else asks for the location permission. */
    public void handleLocationPermission() {
        if (hasLocationPermission()) {
            restartLocationUpdates();
        } else {
            locationPermissionLauncher.launch(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION});
        }
    }

    /** As handleLocationPermission; the registration form fills the address once a location is known. */
    public void requestLocationAccess() {
        pendingLocationAutoFill.set(true);
        handleLocationPermission();
    }

    /** Location services are off: opens their system settings; the page checks again on resume. */
    public void handleLocationUnavailable() {
        turnOnLocationServicesProcessStarted.set(true);
        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    /** Restarts location updates; without the location permission it asks for it first ("allow"). */
    public void restartLocationUpdates() {
        if (!hasLocationPermission()) {
            handleLocationPermission();
            return;
        }
        locationHelper.stopLocationUpdates();
        locationHelper.getLocation(true, false);
    }

    /** Checks the location again one second later and restarts updates if allowed. */
    public void scheduleLocationRecheck(boolean restart) {
        handler.postDelayed(() -> {
            if (restart && isActivityAlive() && hasLocationPermission() && locationHelper.isLocationEnabled()) {
                restartLocationUpdates();
            }
        }, 1000);
    }

    public void setPermissionRequestPending(boolean pending) {
        permissionRequestPending = pending;
    }

    /** Asks the system for the notification permission (API 33+). */
    public void launchPostNotificationPermissionRequest() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
        }
    }

    /**
     * Asks for the notification permission unless granted or denied for good; after a first
     * denial the explaining sheet comes first. origin says which trigger asked.
     */
    public void requestPostNotificationPermission(int origin) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || !isActivityAlive()
                || ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
                || SharedPreferencesManager.getInstance().isPostNotificationPermissionDeniedPermanently()) {
            return;
        }
        Logger.log(TAG, "notifPermissionDebug:    requestPostNotificationPermission origin " + origin);
        if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
            navigationHelper.showNotificationPanel();
        } else {
            launchPostNotificationPermissionRequest();
        }
    }
    //endregion

    //region billing (filled by the store callbacks of PayManager)

    @Override
    public void onPricesLoaded(List<PriceInfo> prices) {
        for (PriceInfo price : prices) {
            productDetails.put(price.getStore() + ":" + price.getProductId(), price);
        }
        billingConnected = true;
        // the product cards (MainFragment, CreditsOperationsFragment) wait for the prices
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("NOTIF_PAYMENT_RECEIVED_PRODUCT_INFOS"));
    }

    /**
     * A verified purchase: kept for the receipt and reported to the server with its payment
     * process, which validates the receipt and books the credits.
     */
    @Override
    public void onPurchaseCompleted(Purchase purchase, int type, boolean restored) {
        if (!purchases.contains(purchase)) {
            purchases.add(purchase);
        }
        CatlopPaymentProcess process = findPaymentProcess(type, purchase.getProducts().isEmpty() ? null : purchase.getProducts().get(0));
        if (process == null) {
            // a purchase from an earlier run or another device gets a process of its own
            process = new CatlopPaymentProcess(purchase, purchase.getProducts().isEmpty() ? null : purchase.getProducts().get(0));
        }
        process.setGoogleOrderId(purchase.getOrderId());
        if (process.canReport()) {
            DataService.getInstance().reportAppPayment(process, true);
        }
    }

    /**
     * A purchase the store still holds as pending is not paid: its payment process is kept open
     * and nothing is reported. The store hands it on again once it completes, and it is reported
     * then, if its signature is verified.
     */
    @Override
    public void onPurchasePending(Purchase purchase, int type, boolean fromHistory) {
        Logger.log(TAG, "PaymentDebug: purchase pending. type: " + type + " fromHistory: " + fromHistory);
    }

    /** The payment process of the failed purchase is aborted and the abort reported. */
    @Override
    public void onPurchaseFailed(Purchase purchase, String sku, int type, int responseCode, boolean fromHistory) {
        Logger.log(TAG, "PaymentDebug: purchase failed. sku: " + sku + " code: " + responseCode);
        abortPaymentProcess(findPaymentProcess(type, sku), responseCode, responseCode);
    }

    @Override
    public void onPurchaseCanceled(String store, Purchase purchase, String sku, int type, int responseCode, boolean fromHistory) {
        Logger.log(TAG, "PaymentDebug: purchase canceled. store: " + store + " sku: " + sku);
        // CatlopPaymentProcess tells a cancel by the user with ERROR_CONSUME_FAILED
        abortPaymentProcess(findPaymentProcess(type, sku), responseCode, PayManager.ERROR_CONSUME_FAILED);
    }

    @Override
    public void onPurchaseConsumed(Purchase purchase) {
        purchases.remove(purchase);
    }

    @Override
    public void onVerificationFailed(Purchase purchase, Exception cause) {
        CrashReporter.logException(cause != null ? cause : new Exception("purchase verification failed"), "purchase verification failed");
    }

    @Override
    public void onBillingSetupFailed(int responseCode) {
        billingConnected = false;
    }

    @Override
    public void onCountryCode(String countryCode) {
        Logger.log(TAG, "PaymentDebug: store country " + countryCode);
        DataService.getInstance().setAppStoreCountryCode(countryCode);
    }

    @Override
    public void onReferrerReceived(ReferrerInfo referrerInfo) {
        AppConfigService.getInstance().onInstallReferrerReceived(referrerInfo);
    }

    @Override
    public void onReferrerUnavailable(int type) {
        Logger.log(TAG, "install referrer unavailable for store type " + type);
    }

    @Override
    public void onError(Throwable error) {
        CrashReporter.logException(error, String.valueOf(error.getMessage()));
    }

    /**
     * The cached payment process a store result belongs to: the purchase type is the payment id
     * the billing flow was launched with; else the newest open process of the product.
     */
    private CatlopPaymentProcess findPaymentProcess(int paymentID, String sku) {
        Object byId = DataCachingManager.getInstance().getPaymentProcesses().get(paymentID);
        if (byId instanceof CatlopPaymentProcess) {
            return (CatlopPaymentProcess) byId;
        }
        CatlopPaymentProcess found = null;
        for (Object value : DataCachingManager.getInstance().getPaymentProcesses().values()) {
            CatlopPaymentProcess process = (CatlopPaymentProcess) value;
            if (sku != null && !process.isReported() && process.getProduct() != null && sku.equals(process.getProduct().getProduct())
                    && (found == null || process.getPaymentID() > found.getPaymentID())) {
                found = process;
            }
        }
        return found;
    }

    private void abortPaymentProcess(CatlopPaymentProcess process, int paymentMethodErrorCode, int responseCode) {
        if (process == null) {
            return;
        }
        process.setAborted(paymentMethodErrorCode, responseCode);
        if (process.canReport()) {
            DataService.getInstance().reportAppPayment(process, true);
        }
    }

    public boolean isBillingConnected() {
        return billingConnected;
    }

    /**
     * Whether the app holds products of the provider: store prices loaded for it, or, for a web
     * provider, its products from the config's product list (its products and prices come only
     * from there; a store's come from the store).
     */
    public boolean hasProductDetails(String provider) {
        for (String key : productDetails.keySet()) {
            if (key.startsWith(provider + ":")) {
                return true;
            }
        }
        if ("google".equals(provider) || "samsung".equals(provider) || "huawei".equals(provider)) {
            return false;
        }
        List<?> products = (List<?>) DataCachingManager.getInstance().getFilteredProducts().get(provider);
        return products != null && !products.isEmpty();
    }

    public PriceInfo getProductDetails(String provider, String productId) {
        return productDetails.get(provider + ":" + productId);
    }

    /** The newest store purchase of the process's product, or null. */
    public Purchase getPurchaseForProcess(CatlopPaymentProcess process) {
        for (int i = purchases.size() - 1; i >= 0; i--) {
            if (purchases.get(i).getProducts().contains(process.getProduct().getProduct())) {
                return purchases.get(i);
            }
        }
        return null;
    }

    /** Order id of the process's purchase in the given store, or null. */
    public String getPurchaseIdForProcess(String store, CatlopPaymentProcess process) {
        if (!store.equals(process.getProduct().getProvider())) {
            return null;
        }
        Purchase purchase = getPurchaseForProcess(process);
        return purchase != null ? purchase.getOrderId() : null;
    }
    //endregion
}
