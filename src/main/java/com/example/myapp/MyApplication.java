/*
 * Holds process-wide app state as the Application subclass. onCreate registers the single
 * instance, sets up localization, crash reporting and the Facebook SDK, preloads fonts, and on a
 * short-lived background thread probes Google Play services and the security provider.
 * hasLowMemory combines a cached verdict with throttled RAM and heap checks, and onTrimMemory can
 * force that verdict to low. checkForAppUpdate queries Play in-app updates and picks an immediate
 * or flexible flow, then shows a notification that starts it; a lazily created listener follows
 * the download and install. Play-based features depend on gmsStatus, which
 * checkGoogleMobileServices must set before they run.
 */
package com.example.myapp;

import app.notifications.NotificationManager2;
import app.radar2.RadarCircleFragment;
import app.registration3.AnimationTiming;
import app.util.AppUtils;
import app.util.ImageHelper;
import app.util.Logger;
import app.util.StringCipher;
import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.SharedPreferencesManager;
import com.example.myapp.DataServices.DataService;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.backup.BackupManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;
import android.view.Display;

import androidx.core.content.res.ResourcesCompat;
import androidx.work.Configuration;

import com.example.myapp.constants.Identifiers;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.security.ProviderInstaller;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.InstallException;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lokalise.sdk.Lokalise;
import com.lokalise.sdk.LokaliseFallbackStrategy;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class MyApplication extends Application
        implements
        ComponentCallbacks2,
        Configuration.Provider {

    static {
        // Runs once when the class is initialized, before any instance exists, so the native
        // getKeyOne can be bound from my_lib.
        System.loadLibrary("my_lib");
    }

    private static final String TAG = "MyApplication";

    public static long startTime;
    public AppUtils.CountryInfo staticCountryInfo;

    // = Application statics
    private static MyApplication instance = null;

    // = final
    private final AtomicBoolean lowMemoryFlag = new AtomicBoolean(false);

    // = Application publics
    public boolean pendingFlag;
    public boolean enabledFlag;
    public long lastActiveTime;
    /** Last time AppUtils.warmupKeyboard showed the keyboard. */
    public long lastWarmupTime;
    /** Whether the promo offer wall may be offered on the credits page. */
    public boolean promoEnabled;
    /** Profile data waiting to be applied; cleared once a profile is accepted as current user. */
    public Object pendingUserData;
    private boolean legalLoadFailed;

    // = Application privates
    private ActivityManager.MemoryInfo memoryInfo = null;
    /**
     * Long-lived thread behind getFontHandler, created on its first call and not quit here;
     * cacheFonts uses a separate short-lived thread of its own.
     */
    private HandlerThread fontThread = null;
    private Handler fontHandler = null;
    private String deviceId = null;
    private String deviceToken = null;
    private FirebaseRemoteConfig remoteConfig;
    private BackupManager backupManager;
    private AppUpdateManager appUpdateManager;
    private boolean transientFlag;
    private boolean tFlag;
    private com.google.android.play.core.install.InstallStateUpdatedListener installStateListener;
    /**
     * True unless the last update query found an update with neither flow allowed, and also true
     * after a failed query; while true, non-forced checkForAppUpdate calls do nothing.
     */
    private boolean updateDeferred;
    /**
     * Starts at -1, so isGmsAvailable stays false until checkGoogleMobileServices runs, because
     * only ConnectionResult.SUCCESS counts as available.
     */
    private int gmsStatus = -1;
    /**
     * Update flow chosen by checkForAppUpdate: 1 for immediate, 0 for flexible, -1337 when none
     * applies; resetConnectionResult restores -1337 after an update installs.
     */
    private int connectionResult = -1337;
    /**
     * Last install status seen by the update listener; each callback compares against it so that
     * status-specific actions run once per transition.
     */
    private int installStatus;
    /**
     * Set only by the asynchronous ProviderInstaller callbacks; the blocking path in
     * updateSecurityProvider leaves it false, so a later call tries the install again.
     */
    private boolean providerInstalled;

    private long createTime;
    private long lastMemoryCheckTime;
    /**
     * -1 means not yet computed, 0 not low, 1 low; once 1, it stays 1 for the life of the process,
     * since nothing here sets it back.
     */
    private int lowMemoryState = -1;

    public native static String getKeyOne(String push);

    /**
     * Does a full check only when more than 30 seconds have passed since the last one (the first
     * call always checks, since the stamp starts at 0); calls in between return false rather than
     * the previous answer. RAM is converted to GiB (bytes / 2^30), and limits are stricter from
     * Android P. For example, on P with 3 GiB total and 0.5 GiB free, 3.0 >= 2.1 passes but 0.5 <
     * 0.6 reports low. The free-heap floor is 200 MB from P and 100 MB below.
     */
    private boolean isLowMemoryDevice(ActivityManager aManager) {
        long currentMillis = System.currentTimeMillis();
        // check at most every 30 seconds
        if (currentMillis - lastMemoryCheckTime > 30000) {
            lastMemoryCheckTime = currentMillis;
            if (aManager == null) {
                aManager = ((ActivityManager) getSystemService(ACTIVITY_SERVICE));
            }
            if (aManager != null) {
                if (memoryInfo == null) {
                    memoryInfo = new ActivityManager.MemoryInfo();
                }
                // One MemoryInfo is reused across checks and filled in place each time.
                aManager.getMemoryInfo(memoryInfo);

                double aTotalRamLowLimit = (double) memoryInfo.totalMem / 1073741824.0;
                double aAvailRamLowLimit = (double) memoryInfo.availMem / 1073741824.0;

                double aRealRamLimit = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? 2.1 : 1.1;
                double aRealAvailableLimit = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? 0.6 : 0.3;

                long aHeapLeftMegabyte = CrashReporter.getAvailableMemoryMb();
                long aHeapLimit = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) ? 200 : 100;
                // The free-heap figure goes to CrashReporter on every full check, whether or not
                // memory turns out low.
                CrashReporter.setLeftHeapSize(aHeapLeftMegabyte);
                Logger.log(TAG, "detecting hasLowMemory.. total RAM in GB: " + aTotalRamLowLimit + " totalRamLimit: " + aRealRamLimit + " available RAM in GB: " + aAvailRamLowLimit + " availableRamLimit: " + aRealAvailableLimit + " memoryInfo.lowMemory? " + memoryInfo.lowMemory);
                if (memoryInfo.lowMemory || aHeapLeftMegabyte < aHeapLimit || aTotalRamLowLimit < aRealRamLimit || aAvailRamLowLimit < aRealAvailableLimit) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns null until onCreate has run.
     */
    public static MyApplication getInstance() {
        return instance;
    }

    /** The application context, for code that has no context of its own. */
    public static Context getAppContext() {
        return instance != null ? instance.getApplicationContext() : null;
    }

    /** Set when a legal page failed to load; the legal screens refuse to accept until reset. */
    public boolean isLegalLoadFailed() {
        return legalLoadFailed;
    }

    public void setLegalLoadFailed(boolean failed) {
        legalLoadFailed = failed;
    }

    /** Google login needs Google Play services. */
    public boolean isGoogleLoginAvailable() {
        return isGmsAvailable();
    }

    /** A remote config set through setRemoteConfig overrides the bundled behaviour config. */
    public FirebaseRemoteConfig getConfigOverride() {
        return remoteConfig;
    }

    /**
     * Created once and reused, so unregisterListener(this) unregisters the same instance that registerListener(...) registered.
     */
    private com.google.android.play.core.install.InstallStateUpdatedListener getInstallStateListener() {
        if (installStateListener == null) {
            installStateListener = new com.google.android.play.core.install.InstallStateUpdatedListener() {

                @Override
                public void onStateUpdate(InstallState state) {
                    handleState(state);
                }

                public void handleState(InstallState state) {
                    // Progress is shown on every DOWNLOADING callback, even when the status is
                    // unchanged: 30 MB of 120 MB gives 0.25, floored to 25%.
                    if (state.installStatus() == InstallStatus.DOWNLOADING) {
                        double downloadedFraction = (double) state.bytesDownloaded() / state.totalBytesToDownload();
                        NavigationManager.getInstance().showStatusMessageWithSuffix(0, "\n\n" + ((int) Math.floor(downloadedFraction * 100)) + "%", true);
                    }

                    // Only status transitions reach the branches below, so repeated callbacks with
                    // the same status don't repeat completion or splash changes.
                    if (installStatus != state.installStatus()) {
                        installStatus = state.installStatus();
                        Logger.log(TAG, "InstallStateUpdatedListener onStateUpdate: " + installStatus);
                        if (installStatus == InstallStatus.DOWNLOADED) {
                            // completeUpdate asks Play to install the downloaded update, which
                            // restarts the app.
                            completeUpdate();
                            NavigationManager.getInstance().hideSplashScreen(false);
                        } else if (installStatus == InstallStatus.DOWNLOADING) {
                            NavigationManager.getInstance().showSplashScreenWithMessage("");
                        } else if (state.installStatus() == InstallStatus.INSTALLED || state.installStatus() == InstallStatus.INSTALLING) {

                            // Both INSTALLING and INSTALLED mark the update as installed, but only
                            // INSTALLED also unregisters and restores the UI.
                            SharedPreferencesManager.getInstance().setShowAppUpdateSuccessIan(true);

                            if (state.installStatus() == InstallStatus.INSTALLED) {
                                appUpdateManager.unregisterListener(this);
                                // Clears the chosen flow, so getConnectionResult no longer reports
                                // an update in progress.
                                getInstance().resetConnectionResult();
                                NavigationManager.getInstance().showStatusMessage(0);
                                NavigationManager.getInstance().hideSplashScreenView(true, true);
                                NotificationManager2.getInstance().showNotification(Identifiers.NotificationIdentifier.Unspecified, NotificationManager2.getInstance().getStore().buildTitleOnlyNotification());
                            }
                        } else if (state.installStatus() == InstallStatus.FAILED) {
                            // FAILED unregisters and clears the installed mark; CANCELED only unregisters.
                            appUpdateManager.unregisterListener(this);
                            SharedPreferencesManager.getInstance().setShowAppUpdateSuccessIan(false);
                        } else if (state.installStatus() == InstallStatus.CANCELED) {
                            appUpdateManager.unregisterListener(this);
                        }
                    }
                }
            };
        }
        return installStateListener;
    }

    /**
     * Computes the verdict once and caches it in lowMemoryState. The state is set to 1 before the
     * checks, so the answer stays low below Android P or when any check throws. A cached 0 is not
     * final: each call re-runs the throttled isLowMemoryDevice, and on a hit switches to 1 and
     * clears the image memory cache.
     */
    public boolean hasLowMemory() {
        if (lowMemoryState == 1) return true;
        if (lowMemoryState == 0) {
            if (isLowMemoryDevice(null)) {
                lowMemoryState = 1;
                ImageHelper.getInstance().clearMemoryCache();
                return true;
            }
            return false;
        }
        lowMemoryState = 1;
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                return true;
            }

            ActivityManager aManager = ((ActivityManager) getSystemService(ACTIVITY_SERVICE));
            // && binds tighter than ||, so this tests three alternatives: a low-RAM device,
            // power-save mode on O_MR1 or lower, or AnimationTiming.l on O or O_MR1.
            if (aManager != null && aManager.isLowRamDevice() || Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1 && ((PowerManager) getSystemService(POWER_SERVICE)).isPowerSaveMode() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1 && AnimationTiming.l) {
                lowMemoryState = 1;
                return true;
            }

            if (isLowMemoryDevice(aManager)) {
                lowMemoryState = 1;
                return true;
            }

            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && (AnimationTiming.m || AnimationTiming.n || AnimationTiming.o || AnimationTiming.p)) {
                lowMemoryState = 1;
                return true;
            }

            // memoryClass is the per-app heap budget in MB; with no ActivityManager it counts as
            // 0, which falls under the 96 MB floor below.
            float aManagerLimit = aManager == null ? 0 : aManager.getMemoryClass();
            // Screen size is taken as width plus height, then raised to the largest physical
            // display mode the main activity's display supports, when that activity is alive.
            float aScreenSize = getResources().getDisplayMetrics().widthPixels + getResources().getDisplayMetrics().heightPixels;

            if (MainActivity.getInstance() != null && MainActivity.getInstance().isAlive() && MainActivity.getInstance().getWindowManager() != null && MainActivity.getInstance().getWindowManager().getDefaultDisplay() != null) {
                Display.Mode[] aModes = MainActivity.getInstance().getWindowManager().getDefaultDisplay().getSupportedModes();
                if (aModes != null) {
                    for (int iC = 0; iC < aModes.length; iC++) {
                        if (aModes[iC] != null) {
                            float tmpNativeSize = (aModes[iC].getPhysicalWidth() + aModes[iC].getPhysicalHeight());
                            if (tmpNativeSize > aScreenSize) {
                                aScreenSize = tmpNativeSize;
                            }
                        }
                    }
                }
            }

            // The heap budget must exceed both 96 MB and the scaled screen size. For example, a
            // 1080x2400 mode gives 3480 / 20.8 ≈ 167.3, so a 256 MB class passes and a 128 MB
            // class is judged low.
            float aScreenLimit = aScreenSize / (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? 20.8f : 15.624f);
            Logger.log(TAG, "detecting hasLowMemory.. biggestWidthHeight: " + aScreenSize + " mem: " + aManagerLimit + " limit: " + aScreenLimit);
            if (aManagerLimit <= 96.0f || aManagerLimit <= aScreenLimit) {
                lowMemoryState = 1;
                Logger.log(TAG, "hasLowMemory true");
            } else {
                lowMemoryState = 0;
                Logger.log(TAG, "hasLowMemory false");
            }
        } catch (Throwable aThrow) {
            CrashReporter.report(aThrow);
        }

        return lowMemoryState == 1;
    }

    /**
     * Does nothing before onCreate has set the instance. The posted task loads no fonts: it checks
     * Google Play services, updates the security provider, schedules the outdated-services dialog
     * and reports failures. It then calls AppUtils.initializePlaces(false) on both the normal and
     * the exception path.
     */
    public void cacheFonts() {
        if (getInstance() != null) {
            HandlerThread aHadler = new HandlerThread("fonts");
            aHadler.start();
            Handler hFonts = new Handler(aHadler.getLooper());
            Logger.log("fontdebug", "caching all fonts..");
            hFonts.post(() -> {

                try {
                    checkGoogleMobileServices();
                    updateSecurityProvider();

                    // Not SUCCESS covers a real failure as well as the -1 left behind when the
                    // availability query threw.
                    if (gmsStatus != ConnectionResult.SUCCESS) {

                        // Waits 9 seconds on the main thread. The dialog is shown only for
                        // SERVICE_VERSION_UPDATE_REQUIRED, and only if by then the main activity
                        // is loaded and alive.
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            try {
                                if (MainActivity.getInstance() != null && MainActivity.getInstance().isAlive()) {
                                    if (gmsStatus == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
                                        // If Google Play services is an old version and a dialog can be shown, show it
                                        Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(MainActivity.getInstance(), gmsStatus, 1234);
                                        if (dialog != null && !dialog.isShowing() && MainActivity.getInstance().isLoaded() && MainActivity.getInstance().isAlive()) {
                                            dialog.show();
                                        }
                                    }
                                }
                            } catch (Throwable aThrow) {
                                CrashReporter.report(aThrow);
                            }
                        }, 9000);

                        // getPackageInfo throws if the Play services package is absent; the outer
                        // catch then skips the report but still initializes places.
                        String aMessage = "fonts could not be loaded from google play services. Version: " + androidx.core.content.pm.PackageInfoCompat.getLongVersionCode(getPackageManager().getPackageInfo("com.google.android.gms", 0)) + " ConnectionResult: " + gmsStatus;
                        Exception aExceptionToReport = new Exception(aMessage);
                        if (gmsStatus == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
                            CrashReporter.report(aExceptionToReport);
                        } else if (gmsStatus == ConnectionResult.SERVICE_INVALID) {
                            CrashReporter.report(aExceptionToReport);
                        } else {
                            CrashReporter.report(aExceptionToReport);
                        }
                    }
                } catch (Throwable aThrow) {
                    AppUtils.initializePlaces(false);
                    return;
                }
                AppUtils.initializePlaces(false);
            });
            // quitSafely still delivers messages already queued, so the posted task runs before
            // this thread's looper stops.
            aHadler.quitSafely();
        }
    }

    public void setTransientFlag(boolean aTransientFlag) {
        transientFlag = aTransientFlag;
    }

    public boolean getTransientFlag() {
        return transientFlag;
    }

    public boolean getTFlag() {
        return tFlag;
    }

    public void resetConnectionResult() {
        connectionResult = -1337;
    }

    public void setRemoteConfig(FirebaseRemoteConfig aRemoteConfig) {
        this.remoteConfig = aRemoteConfig;
    }

    public void setTFlag(boolean aStatus) {
        tFlag = aStatus;
    }

    /**
     * Queries Play services only while the cached status is not SUCCESS; once it is SUCCESS, it is
     * never queried again.
     */
    public void checkGoogleMobileServices() {
        if (!isGmsAvailable()) {
            try {
                gmsStatus = com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
                Logger.log(TAG, "googleMobileServicesAvailability: " + gmsStatus);
            } catch (Throwable aThrow) {
                CrashReporter.report(aThrow);
            }
        }
    }

    /**
     * Needs gmsStatus to be set first, as cacheFonts does by calling checkGoogleMobileServices
     * beforehand. On the main thread it installs asynchronously and records the outcome. On other
     * threads it uses the blocking call, whose exceptions are reported below.
     */
    public void updateSecurityProvider() {
        try {
            if (!providerInstalled) {
                if (isGmsAvailable()) {
                    Logger.log(TAG, "areGMSavailable true. trying to update..");
                    if (Looper.getMainLooper().isCurrentThread()) {
                        ProviderInstaller.installIfNeededAsync(MyApplication.getInstance(), new ProviderInstaller.ProviderInstallListener() {
                            @Override
                            public void onProviderInstallFailed(int errorCode, Intent recoveryIntent) {
                                providerInstalled = false;
                            }

                            @Override
                            public void onProviderInstalled() {
                                providerInstalled = true;
                            }

                        });
                    } else {
                        ProviderInstaller.installIfNeeded(this);
                    }
                } else {
                    Logger.log(TAG, "areGMSavailable false");
                }
            }
        } catch (Throwable aThrow) {
            CrashReporter.report(aThrow);
        }
    }

    public void initWork() {
    }

    /**
     * WorkManager takes its configuration from the Application through Configuration.Provider;
     * this one only limits its logging to warnings and above.
     */
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder()
                .setMinimumLoggingLevel(Log.WARN)
                .build();
    }

    public boolean isGmsAvailable() {
        return gmsStatus == ConnectionResult.SUCCESS;
    }

    /**
     * The BackupManager is created on first use; dataChanged asks the system to schedule a backup
     * of this app's data.
     */
    public void backupDataChanged() {
        if (backupManager == null) {
            backupManager = new BackupManager(this);
        }
        backupManager.dataChanged();
        Logger.log("MyApplication/MyBackupAgent", "backupDataChanged");
    }

    /**
     * Nothing happens without Play services. aForce bypasses updateDeferred; without it, a check
     * runs only while no earlier result deferred updates. Results arrive through the Task
     * listeners, so connectionResult and updateDeferred change after this method returns.
     */
    public void checkForAppUpdate(boolean aDelayed, boolean aForce) {
        if (!isGmsAvailable()) {
            return;
        }
        if (aForce || !updateDeferred) {
            if (appUpdateManager == null) {
                appUpdateManager = AppUpdateManagerFactory.create(this);
            }
            Logger.log(TAG, "checkForAppUpdate..");
            Task<com.google.android.play.core.appupdate.AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
            appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener<com.google.android.play.core.appupdate.AppUpdateInfo>() {
                @Override
                public void onSuccess(com.google.android.play.core.appupdate.AppUpdateInfo appUpdateInfo) {
                    if (appUpdateInfo == null) {
                        Logger.log(TAG, "appUpdateInfo null!");
                        return;
                    }

                    // availability 2 = update available; update type 1 = immediate, 0 = flexible
                    if (appUpdateInfo.updateAvailability() == 2 && !appUpdateInfo.isUpdateTypeAllowed(1) && !appUpdateInfo.isUpdateTypeAllowed(0)) {
                        updateDeferred = false;
                    } else {
                        updateDeferred = true;
                    }

                    Integer aStaleDays = appUpdateInfo.clientVersionStalenessDays();
                    // A null staleness counts as 0 days, so it can meet only a threshold of 0.
                    int aStaleDaysInt = aStaleDays != null ? aStaleDays : 0;
                    Logger.log(TAG, "AppUpdateDebug updateAvailability: " + appUpdateInfo.updateAvailability() + " FLEXIBLE? " + appUpdateInfo.isUpdateTypeAllowed(0) + " IMMEDIATE? " + appUpdateInfo.isUpdateTypeAllowed(1) + " clientVersionStalenessDays: " + aStaleDaysInt + " availableVersionCode: " + appUpdateInfo.availableVersionCode() + " updatePriority: " + appUpdateInfo.updatePriority() + " installStatus: " + appUpdateInfo.installStatus() + " updateInfoShowUntil: " + AppConfigService.getInstance().getUpdateInfoGracefullUntil() + " updateForceFrom: " + AppConfigService.getInstance().getUpdateInfoForceFrom());
                    // availability 3 = developer triggered update in progress
                    if (appUpdateInfo.updateAvailability() == 3 || (appUpdateInfo.updateAvailability() == 2 && appUpdateInfo.isUpdateTypeAllowed(1))) {
                        AppUpdateOptions aUpdateOptions = null;
                        // An update already in progress resumes as immediate without registering
                        // the listener here.
                        if (appUpdateInfo.updateAvailability() == 3) {
                            connectionResult = 1;
                            aUpdateOptions = AppUpdateOptions.newBuilder(1).build();
                        } else if (appUpdateInfo.isUpdateTypeAllowed(1) && AppConfigService.getInstance().getUpdateInfoForceFrom() >= 0 && aStaleDaysInt >= AppConfigService.getInstance().getUpdateInfoForceFrom()) {
                            connectionResult = 1;
                            aUpdateOptions = AppUpdateOptions.newBuilder(1).build();
                            appUpdateManager.registerListener(getInstallStateListener());
                        } else if (appUpdateInfo.isUpdateTypeAllowed(0)) {
                            // 21600000 = 6 hours
                            if (AppConfigService.getInstance().getUpdateInfoGracefullUntil() >= 0 && aStaleDaysInt >= AppConfigService.getInstance().getUpdateInfoGracefullUntil() && SharedPreferencesManager.getInstance().getLastAppUpdateInfo() < (System.currentTimeMillis() - (1000 * 21600))) {
                                connectionResult = 0;
                                aUpdateOptions = AppUpdateOptions.newBuilder(0).build();
                                appUpdateManager.registerListener(getInstallStateListener());
                            } else {
                                connectionResult = -1337;
                            }
                        } else {
                            connectionResult = -1337;
                        }
                        if (aUpdateOptions != null) {
                            if (connectionResult == 1) {
                                NavigationManager.getInstance().showSplashScreenWithMessage("");
                            }
                            // The runnable reads the connectionResult field when it runs, so a
                            // change made before then decides its branch.
                            final AppUpdateOptions aFinalUpdateOptions = aUpdateOptions;
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    HashMap aStoreParams;
                                    if (connectionResult == 1) {
                                        NavigationManager.getInstance().showSplashScreenWithMessage("");
                                        // Immediate updates get a blocking notification whose
                                        // retry action starts the flow. Flexible ones get a plain
                                        // update notification and call setLastAppUpdateTime.
                                        aStoreParams = NotificationManager2.getInstance().getStore().buildBlockingRetryNotification(new Runnable() {
                                            @Override
                                            public void run() {
                                                NavigationManager.getInstance().showSplashScreenWithMessage("");
                                                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, MainActivity.getInstance().getPermissionLauncher(), aFinalUpdateOptions);
                                            }
                                        });
                                    } else {
                                        aStoreParams = NotificationManager2.getInstance().getStore().buildUpdateNotification(new Runnable() {
                                            @Override
                                            public void run() {
                                                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, MainActivity.getInstance().getPermissionLauncher(), aFinalUpdateOptions);
                                            }
                                        });
                                        SharedPreferencesManager.getInstance().setLastAppUpdateTime();
                                    }
                                    NotificationManager2.getInstance().showNotification(Identifiers.NotificationIdentifier.Unspecified, aStoreParams);
                                }
                            }, !aDelayed || connectionResult != 1 ? 0 : 5000);
                        }
                    }
                }
            });
            appUpdateInfoTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    // Any failure defers non-forced checks until a forced call succeeds and
                    // changes the flag.
                    updateDeferred = true;
                    // -6 = app not owned
                    if (e instanceof InstallException && ((InstallException) e).getErrorCode() == -6 && net.dorredex.lib.DeviceInfo.isPackageInstalled(getApplicationContext(), "com.android.vending")) {
                        Logger.log(TAG, "checkForAppUpdate onFailure - maybe not logged into a google account!");
                        CrashReporter.setUpdateInfoReachable(false);
                    }
                }
            });
        }
    }

    /**
     * Creates the manager when needed, so this works even if checkForAppUpdate has not run yet.
     */
    public void completeUpdate() {
        if (appUpdateManager == null) {
            appUpdateManager = AppUpdateManagerFactory.create(this);
        }
        appUpdateManager.completeUpdate();
    }

    /**
     * instance is set first because cacheFonts and updateSecurityProvider go through
     * getInstance(). Lokalise starts only when StringCipher.getValues yields two non-empty values;
     * otherwise only a warning is logged. An Exception at any step is reported and skips the steps
     * after it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        createTime = System.currentTimeMillis();
        try {
            String[] aLCS = StringCipher.getValues("kX5CKlysrzix0i7ABmZ/7Xnpku5vR9SpXyVN8x1IQr/tB/lHniMxaBCw+yrTkhXlq1V+PKGptKcFq78EcBVwqN9N87kYbvTJOcQPHT4LbfsBglBraOgN5pR6oKQd48dLotAyv1aQbYwxCRDeL5FOpg");
            if (aLCS.length >= 2 && aLCS[0] != null && !aLCS[0].isEmpty() && aLCS[1] != null && !aLCS[1].isEmpty()) {
                Lokalise.init(this, aLCS[0], aLCS[1], LokaliseFallbackStrategy.WITH_BUNDLE_DEFAULT_LANGUAGE);
                Lokalise.setPreRelease(false); // false = prod
            } else {
                Logger.warn(TAG, "lokalise config invalid!");
            }

            // Reading the device token here computes and caches it during startup.
            CrashReporter.setUniqueHash(getDeviceToken());

            // Facebook SDK auto-init and automatic event logging are turned off, while
            // advertiser-ID collection is switched on if it was off.
            com.facebook.FacebookSdk.setAutoInitEnabled(false);
            com.facebook.FacebookSdk.setAutoLogAppEventsEnabled(false);
            if (!com.facebook.FacebookSdk.getAdvertiserIDCollectionEnabled()) {
                com.facebook.FacebookSdk.setAdvertiserIDCollectionEnabled(true);
            }

            // Font preloading runs at 0 ms delay on its own single-thread executor, separate from
            // the thread cacheFonts starts.
            Executors.
                    newSingleThreadScheduledExecutor().
                    schedule(() -> {
                                ResourcesCompat.getFont(this, IntegerIds.integerA);
                                ResourcesCompat.getFont(this, IntegerIds.integerB);
                                ResourcesCompat.getFont(this, IntegerIds.integerF);
                                ResourcesCompat.getFont(this, IntegerIds.integerC);
                                ResourcesCompat.getFont(this, IntegerIds.integerD);
                                ResourcesCompat.getFont(this, IntegerIds.integerE);
                            }
                            , 0, TimeUnit.MILLISECONDS);

            cacheFonts();

            initWork();
        } catch (Exception aException) {
            CrashReporter.report(aException);
        }
    }

    @Override
    public void onTerminate() {

        // Android calls onTerminate only on emulated processes, so this flag is not set when a
        // real device kills the process.
        DataService.getInstance().setShutdown(true);

        super.onTerminate();
    }

    @Override
    public void onTrimMemory(int level) {

        Logger.log(TAG, "onTrimMemory level: " + level);

        // At RUNNING_CRITICAL the verdict is forced to low for the rest of the process, and the
        // image cache is cleared if it is ready. The radar view is dropped unless one of the three
        // radar pages is showing.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) { // 15
            Logger.log(TAG, "hasLowMemory set to true in onTrimMemory");
            lowMemoryState = 1;

            if (ImageHelper.isInstanceReady()) {
                ImageHelper.getInstance().clearMemoryCache();
            }

            if (RadarCircleFragment.hasRadarView()) {
                Identifiers.PageIdentifier aCurrent = NavigationManager.getInstance().getCurrentPage();
                if (aCurrent != Identifiers.PageIdentifier.PAGE_RADAR_CONTAINER && aCurrent != Identifiers.PageIdentifier.PAGE_RADAR_LIST && aCurrent != Identifiers.PageIdentifier.PAGE_RADAR_CIRCULAR) {
                    RadarCircleFragment.clearRadarView();
                }
            }
        }

        super.onTrimMemory(level);
    }

    /**
     * Atomically swaps lowMemoryFlag and returns the previous value: starting from false,
     * getAndSetFlag(true) returns false, and the next call returns true.
     */
    public boolean getAndSetFlag(boolean aValue) {
        return lowMemoryFlag.getAndSet(aValue);
    }

    /**
     * Read once and then cached for the process.
     */
    public String getAndroidDeviceId() {
        if (deviceId == null) {
            deviceId = net.dorredex.lib.DeviceInfo.getAndroidId(this, false);
        }

        return deviceId;
    }

    public int getConnectionResult() {
        return connectionResult;
    }

    public FirebaseRemoteConfig getRemoteConfig() {
        return remoteConfig;
    }

    /**
     * Starts one long-lived thread on the first call and reuses it; the handler stays null while
     * no looper is available, and a later call retries.
     */
    public Handler getFontHandler() {
        if (fontThread == null) {
            fontThread = new HandlerThread("fonts");
            fontThread.start();
        }
        if (fontHandler == null) {
            if (fontThread != null && fontThread.getLooper() != null) {
                fontHandler = new Handler(fontThread.getLooper());
            }
        }
        return fontHandler;
    }

    public int getInstallStatus() {
        return installStatus;
    }

    public final String getKey() {
        return getRandomKey();
    }

    private String getRandomKey() {
        return System.currentTimeMillis() == System.nanoTime() ? "1Y2ByK3Rr6h3f6PoQdf8b375d" : "8YxByKEHr623ffKoQdJMbr95E";
    }

    /**
     * Hashes the cached Android ID with SHA-1 once and reuses the result.
     */
    public String getDeviceToken() {
        // unique device token
        if (deviceToken == null) {
            deviceToken = net.dorredex.lib.DeviceInfo.sha1(getAndroidDeviceId());
        }

        return deviceToken;
    }
}
