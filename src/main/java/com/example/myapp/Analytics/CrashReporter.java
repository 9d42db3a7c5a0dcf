/*
 * Sends errors, breadcrumb messages and custom keys to Firebase Crashlytics, which it gets from
 * AnalyticsService.getCrashlytics() and skips whenever that returns null. Failed API responses
 * enter through reportRequestError, which checks two config flags, builds a message from the
 * request name and duration, and passes the error to reportFiltered. reportFiltered chooses by
 * exception type and root cause whether to record, using the shared lastLoggedTime to hold back
 * repeats within ten minutes. Every recording path ends in recordException, which first samples
 * heap headroom through checkLowMemory; setLeftHeapSize can restart the app when that headroom
 * first drops under 10 MB.
 */
package com.example.myapp.Analytics;

import app.util.AppUtils;
import app.util.Logger;

import android.system.ErrnoException;
import android.text.TextUtils;

import com.example.myapp.DataServices.DataModel.UserProfile;
import com.example.myapp.DataServices.DataCachingManager;
import com.example.myapp.DataServices.DataService;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.NavigationManager;
import com.example.myapp.MainActivity;
import com.example.myapp.MyApplication;
import com.example.myapp.constants.Identifiers;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.socket.client.SocketIOException;
import io.socket.engineio.client.EngineIOException;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Date;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

import net.dorredex.lib.ApiClient;

/**
 * Has only static members, so every flag and counter below is shared by the whole process.
 */
public abstract class CrashReporter {

    /**
     * Last heap headroom in MB that was sent to Crashlytics; starting at 10 means a first reading
     * under 10 already counts as a drop and can trigger a restart.
     */
    private static long leftHeapSize = 10;
    /**
     * Makes logIfRegistered act only on its first call, whether or not that call reports.
     */
    private static boolean registrationChecked = false;
    /**
     * Set by reportGooglePlacesError so the failure is logged at most once per process.
     */
    public static boolean googlePlacesReported = false;
    /**
     * Wall-clock ms of the last filtered network report; 0 means none yet, so at start every time
     * window check fails and reports go through.
     */
    public static long lastLoggedTime = 0;
    public static boolean reportingEnabled = false;

    /**
     * Adds the message as a breadcrumb, then records a new Throwable with e as its cause, so the
     * stack trace shows this call site and the original stays attached.
     */
    public static void logException(Throwable e, String message) {
        checkLowMemory();

        if (message != null && !message.isEmpty()) {
            FirebaseCrashlytics crashlytics = AnalyticsService.getCrashlytics();
            if(crashlytics != null) {
                crashlytics.log(message);
            }
        }
        report(new Throwable(message, e));
    }

    /**
     * No original exception exists here, so a second Throwable with the same message is used as
     * the cause; both stack traces point at this caller.
     */
    public static void logMessage(String message) {
        checkLowMemory();

        if (message != null && !message.isEmpty()) {
            FirebaseCrashlytics crashlytics = AnalyticsService.getCrashlytics();
            if(crashlytics != null) {
                crashlytics.log(message);
            }
        }
        recordException(new Throwable(message, new Throwable(message)));
    }

    public static void logIfRegistered(Throwable throwable) {

        // The flag is set before the user check, so later calls return at once even if the first
        // one reported nothing.
        if (registrationChecked == false) { // only checked once
            registrationChecked = true;

            // Date.getYear() returns the year minus 1900, so 123 is 2023, as the comment below
            // says; a user with an older registration date is never reported.
            if (DataCachingManager.getInstance().getCurrentUser() == null || DataCachingManager.getInstance().getCurrentUser().getRegistration_at() == null
                    || DataCachingManager.getInstance().getCurrentUser().getRegistration_at().getYear() >= 123)
            { // no user, no registration date, or registered in 2023 or later
                report(throwable);
            }
        }
    }

    public static void report(Throwable t) {
        recordException(t);
    }

    /**
     * reducedCall is true when a filtered report happened within the last ten minutes, and
     * longCall when the request took over 12 s; for example callTimeMs 15000 gives longCall true,
     * 9000 gives false.
     */
    private static void reportFiltered(Throwable throwable, String message, long callTimeMs) {
        long actualTime = new Date().getTime();
        // For example, with now at 1,000,000 ms, windowStart is 400,000, and any lastLoggedTime after that
        // counts as inside the window.
        long windowStart = actualTime - 10 * 60 * 1000; // 10 min
        boolean reducedCall = windowStart < lastLoggedTime;
        boolean longCall = (callTimeMs > 1000 * 12); //12s

        if (throwable instanceof ConnectException) {
            if (!reducedCall) {
                if (throwable.getCause() == null) {
                    recordException(new Throwable(message, throwable));
                } else {
                    Throwable cause = throwable.getCause();
                    // Walks to the root of the cause chain so the checks below look at the
                    // lowest-level failure, not the wrapper.
                    while (cause.getCause() != null) {
                        cause = cause.getCause();
                    }
                    if (cause instanceof ErrnoException) {
                        // errno failures are not reported
                    } else if (cause instanceof SocketTimeoutException) {
                        if (longCall) {
                            recordException(new Throwable(message, throwable));
                        }
                    } else {
                        recordException(new Throwable(message, throwable));
                    }
                }
            }
        } else if (throwable instanceof UnknownHostException || throwable.getCause() instanceof UnknownHostException) {
            if (!reducedCall) {
                if (longCall
                        && MainActivity.getInstance().isInitialized() // piece of checks - wait for app init
                        && MainActivity.getInstance().isLoaded()// piece of checks - wait for app init
                ) {
                    if (throwable.getCause() != null) {
                        // GaiException is matched by simple class name, on the cause and on the
                        // cause's cause.
                        if (throwable.getCause().getClass().getSimpleName().equals("GaiException")
                                ||
                                (throwable.getCause().getCause() != null
                                        && throwable.getCause().getCause().getClass().getSimpleName().equals("GaiException"))
                        ) {
                            recordException(new Throwable(message, throwable));
                        } else if (throwable.getCause() instanceof ErrnoException) {
                            recordException(new Throwable(message, throwable));
                        } else {
                            recordException(new Throwable(message, throwable));
                        }
                    } else {
                        recordException(new Throwable(message, throwable));
                    }
                }
            }
        } else if (throwable instanceof SocketTimeoutException || throwable.getCause() instanceof SocketTimeoutException) {
            if (longCall
                    && MainActivity.getInstance().isInitialized() // piece of checks - wait for app init
                    && MainActivity.getInstance().isLoaded() // piece of checks - wait for app init
                    ) {
                // Records only when a user is cached or the app has left its initial start page.
                if (DataCachingManager.getInstance().getCurrentUser() != null || (NavigationManager.getInstance().getCurrentPage() != Identifiers.PageIdentifier.PAGE_INITIAL_APP_START)) {
                    if (throwable.getCause() instanceof SocketException) {
                        recordException(new Throwable(message, throwable));
                    } else if (throwable.getCause() instanceof SocketTimeoutException) {
                        recordException(new Throwable(message, throwable));
                    } else {
                        recordException(new Throwable(message, throwable));
                    }
                }
            }
        } else if (throwable instanceof SocketIOException) {
            if (!reducedCall) {
                if (throwable.getCause() == null) {
                    recordException(new Throwable(message, throwable));
                } else {
                    Throwable cause = throwable.getCause();
                    while (cause.getCause() != null) {
                        cause = cause.getCause();
                    }

                    if (cause instanceof EngineIOException) {
                        recordException(new Throwable(message, throwable));
                    } else if (cause instanceof SocketTimeoutException) {
                        if (longCall) {
                            recordException(new Throwable(message, throwable));
                        }
                    } else if (cause instanceof UnknownHostException) {
                        recordException(new Throwable(message, throwable));
                    } else if (cause.getClass().getSimpleName().equals("GaiException")) {
                        recordException(new Throwable(message, throwable));
                    } else if (cause instanceof ErrnoException) {
                        // errno failures are not reported
                    } else {
                        recordException(new Throwable(message, throwable));
                    }
                }
            }
        } else if (throwable instanceof SSLHandshakeException || throwable.getCause() instanceof SSLHandshakeException) {
            if (!reducedCall) {
                if (DataCachingManager.getInstance().getCurrentUser() != null || (NavigationManager.getInstance().getCurrentPage() != Identifiers.PageIdentifier.PAGE_INITIAL_APP_START)) {
                    // The report carries the device's current time, formatted by
                    // AppUtils.formatDate.
                    String messageWithTime = message + " with device time: " + AppUtils.formatDate(new Date(), 0);
                    recordException(new Throwable(messageWithTime, throwable));
                }
            }
        } else if (throwable instanceof SSLPeerUnverifiedException) {
            if (!reducedCall) {
                recordException(new Throwable(message, throwable));
            }
        } else if (throwable instanceof SSLException) {
            if (!reducedCall) {
                // Records when MainActivity has an instance, or when MyApplication has none.
                if (MainActivity.getInstance() != null || MyApplication.getInstance() == null) {
                    recordException(new Throwable(message, throwable));
                }
            }
        } else {
            // Types outside the network categories are always recorded, and actualTime is zeroed
            // so they do not open a suppression window.
            recordException(new Throwable(message, throwable));
            actualTime = 0;
        }

        // Runs for every network category even when nothing was recorded, for example an
        // ErrnoException root or a short timeout, so skipped errors also push the ten-minute
        // window forward.
        if (actualTime > 0)
            lastLoggedTime = actualTime;
    }

    public static void reportGooglePlacesError() {
        if(googlePlacesReported == false) {
            googlePlacesReported = true;
            logException(new Exception("Google Places could not be initialized"), "Google Places could not be initialized");
        }
    }

    /**
     * A null response does nothing; otherwise it returns early unless chat and match are enabled
     * and refreshConnectionState() returns true.
     */
    public static void reportRequestError(ApiClient.Response finished) {
        if (finished != null) {
            if(AppConfigService.getInstance().isChatAndMatchEnabled() == false) {
                return;
            }

            if (AppConfigService.getInstance().refreshConnectionState() == false) {
                return;
            }

            String requestName = null;
            if (finished.error != null) {
                // For example startTime 1000 and endTime 14500 give 13500 ms, which reportFiltered
                // treats as a long call.
                long callTimeMs = finished.endTime - finished.startTime;
                requestName = finished.getRequestName();
                String reportMessage;
                // Without a request name the message is only the exception class name, with no
                // duration.
                if (TextUtils.isEmpty(requestName)) {
                    reportMessage = finished.error.getClass().getName();
                } else {
                    reportMessage = finished.error.getClass().getName() + " in " + requestName + " call after " + callTimeMs + "ms";
                }
                reportFiltered(finished.error, reportMessage, callTimeMs);
            }
            // Runs whether or not the response had an error, so a status of -2 or any 5xx also
            // triggers a connection check, but only for a cached user with network available.
            if (DataCachingManager.getInstance().getCurrentUser() != null) {
                // trigger a connection check on failed requests or server errors
                if ((finished.statusCode == -2)
                        || finished.statusCode >= 500) {
                    if (AppUtils.isNetworkAvailable()) {
                        DataService.getInstance().checkConnection(true, false);
                    }
                }
            }
        }
    }

    /**
     * Returns max heap minus used heap in MB. For example,
     * max 256 MB, total 200 MB and free 50 MB give used 150 and a result of 106. Each value is
     * truncated to whole MB separately.
     */
    public static long getAvailableMemoryMb() {
        Runtime info = Runtime.getRuntime();
        long maxMemory = info.maxMemory();
        long usedMemory = info.totalMemory() - info.freeMemory();

        maxMemory = maxMemory / (1024L * 1024L);
        usedMemory = usedMemory / (1024L * 1024L);
        Logger.debug("BugsCatcher", "hasLowMemory.. usedMemory: " + usedMemory);

        return maxMemory - usedMemory;
    }

    /**
     * Single sink for all recorded exceptions; refreshing the heap key first means each report
     * carries the current left_heap_size_mb.
     */
    private static void recordException(Throwable throwable) {
        checkLowMemory();

        FirebaseCrashlytics crashlytics = AnalyticsService.getCrashlytics();
        if(crashlytics != null) {
            crashlytics.recordException(throwable);
        }
    }

    /**
     * Stores reachability as a custom key that is attached to later reports.
     */
    public static void setUpdateInfoReachable(boolean isReachable) {
        FirebaseCrashlytics crashlytics = AnalyticsService.getCrashlytics();
        if(crashlytics != null) {
            crashlytics.setCustomKey("app_update_info_reachable", isReachable);
        }
    }

    /**
     * Called on every logging path, so any log call can end in an app restart through
     * setLeftHeapSize.
     */
    public static void checkLowMemory() {
        long availableMemory = getAvailableMemoryMb();
        setLeftHeapSize(availableMemory);
    }

    /**
     * Acts only when the value changes, and restarts only on crossing from 10 or more down to
     * 0..9; for example 12 then 8 restarts, but 8 then 6 does not, and negative values never do.
     */
    public static void setLeftHeapSize(long leftHeapMb) {
        if (leftHeapSize != leftHeapMb) {
            Logger.debug("BugsCatcher", "hasLowMemory.. setLeftHeapSize: " + leftHeapMb);
            FirebaseCrashlytics crashlytics = AnalyticsService.getCrashlytics();
            if(crashlytics != null) {
                crashlytics.setCustomKey("left_heap_size_mb", leftHeapMb);
            }
            if (leftHeapSize >= 10 && leftHeapMb >= 0 && leftHeapMb < 10 ) { //HEAP SIZE BELOW 10MB
                // Skips the restart until MainActivity reports it is initialized; the new value is
                // still stored, so a later lower reading will not retry.
                if (MainActivity.getInstance().isInitialized()) { // piece of checks - wait for app init
                    if(crashlytics != null) {
                        crashlytics.log("restarting activity to prevent OOM");
                    }
                    MainActivity.restartApplication(MyApplication.getInstance());
                }
            }
            // Updated after the threshold test, because the test compares the new value against
            // the previous one.
            leftHeapSize = leftHeapMb;
        }
    }

    /**
     * Zero and negative ids are ignored and leave any earlier key in place.
     */
    public static void setPersistId(long pId) {
        if(pId > 0) {
            FirebaseCrashlytics crashlytics = AnalyticsService.getCrashlytics();
            if(crashlytics != null) {
                crashlytics.setCustomKey("persistID", pId);
            }
        }
    }

    /**
     * Null or empty values are ignored and leave any earlier key unchanged.
     */
    public static void setUniqueHash(String value) {
        if(value != null && value.isEmpty() == false) {
            FirebaseCrashlytics crashlytics = AnalyticsService.getCrashlytics();
            if(crashlytics != null) {
                crashlytics.setCustomKey("unique_hash", value);
            }
        }
    }

    /**
     * The profile slug becomes the Crashlytics user id; a null profile or an empty slug is
     * ignored.
     */
    public static void setProfileSlug(UserProfile profile) {
        if(profile != null && profile.getSlug() != null && profile.getSlug().isEmpty() == false) {
            FirebaseCrashlytics crashlytics = AnalyticsService.getCrashlytics();
            if(crashlytics != null) {
                crashlytics.setUserId(profile.getSlug());
            }
        }
    }

}
