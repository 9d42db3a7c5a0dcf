/*
 * Fetches marketing messages in the background and turns them into cached chat entries or push
 * notifications, and keeps two schedules that drive those fetches. WorkManager runs doWork through
 * a unique periodic request and a unique one-time request, while an inexact repeating AlarmManager
 * alarm wakes AlarmReceiver, which enqueues a one-time fetch and re-enqueues the periodic work.
 * Each fetch first checks the account state, the stored api key and the loaded settings, and may
 * query the server status before it requests the messages. The result goes to the cache when
 * MainActivity is resumed and loaded, and otherwise straight to the notification helper;
 * afterwards the app config may be refreshed for current or upcoming campaigns. Static fields hold
 * two main-thread handlers and the last fetch time, which all callers share.
 */
package com.example.myapp.DataServices;

import app.util.Logger;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.DataAdapter.Requests.ServerStatusGetAsyncRequest;
import com.example.myapp.DataServices.DataAdapter.Responses.ServerStatusResponse;
import com.example.myapp.DataServices.DataAdapter.SpringFactory;
import com.example.myapp.DataServices.DataModel.Chat.ConversationResponse;
import com.example.myapp.DataServices.DataModel.Chat.MarketingMessageContent;
import com.example.myapp.DataServices.DataModel.Chat.MessageStructure;
import com.example.myapp.MainActivity;
import com.example.myapp.MyApplication;
import com.example.myapp.Notifications.PushNotificationHelper;
import com.example.myapp.StringResources;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import net.dorredex.lib.ApiClient;
import net.dorredex.lib.DeviceInfo;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 * WorkManager builds this worker by reflection, so the (Context, WorkerParameters) constructor
 * must stay. All scheduling state is static and shared across the process.
 */
public class MarketingMessageWorker extends Worker {

    /**
     * Set just before the marketing request is sent, and only after the ban, api key, settings and
     * server status checks pass. It stays 0 until a request has gone out in this process.
     */
    public static long lastFetchTimeMillis = 0;
    /**
     * Created lazily on the main looper by scheduleNotification. At most one delayed notification
     * is pending on it, because each new schedule clears the earlier ones.
     */
    public static Handler notificationHandler;
    /**
     * Created lazily on the main looper by scheduleConnectionRecovered. Each call clears earlier
     * callbacks, so only the latest recovery broadcast is pending.
     */
    public static Handler connectionRecoveryHandler;

    /**
     * Target of the repeating alarm set in scheduleDailyAlarm. The Intent actions checked here
     * show it also handles time and time zone change broadcasts.
     */
    public static class AlarmReceiver extends BroadcastReceiver {
        /**
         * scheduleDailyAlarm and cancelDailyAlarm must use this same code with the same Intent, or
         * the cancel will not match the alarm that was set.
         */
        public static int requestCode = 8918721;

        /**
         * Every broadcast ends by re-enqueuing the periodic work with a delayed start, whichever
         * branch runs.
         */
        @Override
        public void onReceive(@NonNull Context context, Intent intent) {
            Logger.log("MarketingMessageWorker", "AlarmReceiver onReceived action: "+intent.getAction());

            // on time or time zone changes, fetch again after a delay, but only when an api key is stored
            if(Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction()) ||
            Intent.ACTION_TIME_CHANGED.equals(intent.getAction())){

                // Without a stored key nothing is enqueued for a time change, since a fetch could
                // not authenticate anyway.
                String restoredApiKey = SharedPreferencesManager.getInstance().getApiKey();
                if (restoredApiKey != null && !restoredApiKey.isEmpty()) {
                    // Starts the fetch three hours later and uses KEEP, so a one-time fetch that
                    // is already enqueued wins over this one.
                    startSingleWorkCycle(true, false);
                }
            }else{
                // The alarm itself and any other action lead here: an immediate fetch that
                // replaces any one-time fetch already enqueued.
                startDefaultSingleWorkCycle();
            }

            // Passing true gives the periodic work an initial delay (15 or 30 minutes) instead of
            // running at once, and CANCEL_AND_REENQUEUE replaces the current periodic request.
            restartPeriodicWorkCycle(true);
        }
    }

    /**
     * Only forwards to Worker; the work itself starts in doWork.
     */
    public MarketingMessageWorker(
            @NonNull Context context,
            @NonNull WorkerParameters params) {
        super(context, params);
    }

    /**
     * Package-level entry point that forwards the flag unchanged; true means a delayed first run.
     */
    static void restartPeriodicWorkCycle(boolean delayed) {
        startPeriodicWorkCycle(delayed);
    }

    /**
     * Rebuilds the same PendingIntent as scheduleDailyAlarm (same request code, same explicit
     * Intent to AlarmReceiver) so AlarmManager.cancel matches the repeating alarm.
     */
    private static void cancelDailyAlarm() {
        AlarmManager alarmManager;
        alarmManager = (AlarmManager) MyApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(MyApplication.getInstance(), AlarmReceiver.class);
        int  flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(MyApplication.getInstance(), AlarmReceiver.requestCode, intent, flags);
        alarmManager.cancel(alarmPendingIntent);
    }

    /**
     * Clears only notificationHandler; callbacks on connectionRecoveryHandler stay pending.
     */
    public static void cancelPendingNotifications(){
        if(notificationHandler != null){
            // Passing null removes every callback and message on this handler. Nothing happens if
            // no notification was ever scheduled.
            notificationHandler.removeCallbacksAndMessages(null); // Cancel all pending notifications
        }
    }

    /**
     * Runs on the WorkManager thread through doWork. Any Throwable is caught at the end, so a
     * failure ends the fetch without output and doWork still returns success.
     */
    private static void fetchMarketingMessages() {
        try {
            // prevent showing when banned
            if (DataService.getInstance().isBanned() ||
                    DataService.getInstance().isDeactivated() || ((
                    MainActivity.getInstance() != null && !DataService.getInstance().isSuspended()))) {
                // Skips the fetch for banned or deactivated accounts, and also when MainActivity
                // exists and the account is not suspended. The foreground branch further down is
                // therefore reached only when the account was suspended at this check.
                return;
            }

            // An empty or missing key means no fetch and no state change at all.
            String restoredApiKey = SharedPreferencesManager.getInstance().getApiKey();
            if (restoredApiKey != null && !restoredApiKey.isEmpty()) {
                // A persist id of 0 means settings are not loaded yet; loading once here lets a
                // worker started with the app process killed still go ahead.
                if(AppConfigService.getInstance().getPersistId() == 0) {
                    AppConfigService.getInstance().loadSettings();
                }
                // Re-checked after loading: if it is still 0, the method returns with nothing
                // fetched.
                if(AppConfigService.getInstance().getPersistId() != 0) {
                    Logger.log("MarketingMessageWorker", "doWork, restoredApiKey not null and CatlopApiServices loaded.");
                    // The server status request is made only while no activity exists and the
                    // account is not suspended. Any error in it is swallowed and the fetch goes
                    // on.
                    if (MainActivity.getInstance() == null && !DataService.getInstance().isSuspended()) {
                        try {
                            // check the server status first and skip fetching for options 2 and 3
                            if (AppConfigService.getInstance().buildServerStatusUrl() != null) {
                                RestTemplate restTemplate = SpringFactory.getRestTemplate();
                                restTemplate.setMessageConverters(ServerStatusGetAsyncRequest.getAnyConverterForRestTemplate());
                                // Plain GET with an empty entity; the message converters set on
                                // the line before decide how the status body is parsed.
                                ResponseEntity<ServerStatusResponse> serverStatusResponse = restTemplate.exchange(AppConfigService.getInstance().buildServerStatusUrl(), HttpMethod.GET, new HttpEntity<Object>(null), ServerStatusResponse.class);
                                ServerStatusResponse responseBody = serverStatusResponse.getBody();
                                if (responseBody.getOption() == 2) {
                                    return;
                                } else if (responseBody.getOption() == 3) {
                                    return;
                                }
                            }
                        } catch (Throwable t) {
                        }
                    }
                    // Written before the request, so it records the attempt even if the request
                    // then fails.
                    lastFetchTimeMillis = System.currentTimeMillis();
                    // The api key goes with the request, and the body is parsed as an array of
                    // message contents.
                    ApiClient.Response responseObj = AppConfigService.getInstance().fetchMarketingMessages(restoredApiKey, MarketingMessageContent[].class);
                    int responseCode = responseObj.statusCode;

                    // A 200 with a null body is not treated as success and falls through to the
                    // error branch.
                    if (responseCode == 200 && responseObj.body != null) {
                        MarketingMessageContent[] responseContent = (MarketingMessageContent[]) responseObj.body;
                        Logger.log("MarketingMessageWorker", "marketingPushNotifDebug:    responseCode == 200, responseContent.length " + responseContent.length);

                        // All four activity checks must hold for foreground handling; a finishing,
                        // paused or not yet loaded activity makes the result go through the
                        // notification path instead.
                        if (MainActivity.getInstance() != null && !MainActivity.getInstance().isFinishing() && MainActivity.getInstance().isResumed() && MainActivity.getInstance().isLoaded()) {
                            // app in foreground
                            Logger.log("MarketingMessageWorker", "marketingPushNotifDebug:    app is in foreground, giving result to DataCachingManager");
                            // The cache is filled first so that getNextMarketingMessage just below
                            // picks from the new list.
                            DataCachingManager.getInstance().cacheMarketingMessages(responseContent);

                            // If no message is returned, no conversation entry is created, but the
                            // cache is still marked clean and listeners are notified.
                            MarketingMessageContent marketingMessageContent = DataCachingManager.getInstance().getNextMarketingMessage();
                            if (marketingMessageContent != null) {
                                DataCachingManager.getInstance().cacheConversationResponse(
                                        new ConversationResponse(MyApplication.getInstance().getString(StringResources.marketingConversationTitle),
                                                    new MessageStructure(marketingMessageContent)),
                                        true, true);
                            }

                            // Marked clean only after the cache and the conversation are updated,
                            // so readers do not refetch an already applied result.
                            DataCachingManager.getInstance().setMarketingNotDirty();

                            // Posts the raw array to request listeners, then a local broadcast
                            // tells list screens to reload the cached conversations.
                            DataService.getInstance().postRequest(DataServiceGlobals.RequestIdentifier.MARKETING_MESSAGES, "NOTIF_API_GET_CHAT_MARKETING_MESSAGES_LIST_REQUEST_FINISHED", responseContent, null);
                            Intent i = new Intent("NOTIF_CACHED_CHAT_CONVERSATIONS_LIST_CHANGED");
                            LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(i);
                        } else {
                            // app killed or in background, process the data here
                            Logger.log("MarketingMessageWorker", "marketingPushNotifDebug:    app is in background or killed, handling result directly");
                            // Every scheduled notification is cancelled first, so the loop below
                            // rebuilds the full set from this response alone and drops campaigns
                            // that are no longer returned.
                            PushNotificationHelper.cancelAllScheduledNotifications();
                            for (MarketingMessageContent marketingMessageContent : responseContent) {
                                // Campaigns that have ended are skipped. For the rest, a push time
                                // still in the future gets a scheduled notification, while a past
                                // push time is handled at once.
                                if (marketingMessageContent.campaignIsNotActiveYet() || marketingMessageContent.campaignIsCurrentlyActive(true)) {
                                    if (marketingMessageContent.campaignPushNotificationTimeHasNotPassedYet()) {
                                        PushNotificationHelper.createOrUpdatePredefinedNotification(marketingMessageContent);
                                    } else {
                                        PushNotificationHelper.handleMarketingMessage(marketingMessageContent);
                                    }
                                }
                            }
                        }
                        // Runs for both branches, but the config refresh itself happens only while
                        // MainActivity exists and is resumed.
                        refreshConfigForContents(responseContent);

                    } else {
                        // Each failed response is reported before it is logged by status code;
                        // codes without a case are logged with their number.
                        CrashReporter.reportRequestError(responseObj);
                        switch (responseCode) {
                            case 412:
                                Logger.log("MarketingMessageWorker", "412: project not found");
                                break;
                            case 410:
                                Logger.log("MarketingMessageWorker", "410: profile (api-key) does not exist or is deactivated");
                                break;
                            case 400:
                                Logger.log("MarketingMessageWorker", "400: "+responseObj.toString());
                                break;
                            case 500:
                                Logger.log("MarketingMessageWorker", "500");
                                break;
                            default:
                                Logger.log("MarketingMessageWorker", "response is " + responseObj.statusCode);
                        }
                    }
                }
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Refreshes the app configuration if the given content item will become active within the next 2 hours, or if it is currently active.
     */
    public static boolean refreshConfigForContent(MarketingMessageContent content) {
        // Passing a null array makes refreshConfigIfNeeded take its single content path.
        return refreshConfigIfNeeded(null, content);
    }

    /**
     * Refreshes the app configuration if any of the contents will become active within the next two hours, or is currently active.
     */
    public static boolean refreshConfigForContents(MarketingMessageContent[] responseContent) {
        // A non-null array means the single content argument is ignored; an empty array matches
        // nothing and triggers no refresh.
        return refreshConfigIfNeeded(responseContent, null);
    }

    /**
     * Checks campaignActiveFromDate and campaignActiveToDate and refreshes the app configuration
     * if a campaign starts within the next two hours or is currently running.
     * Only done while MainActivity exists and is resumed.
     */
    private static boolean refreshConfigIfNeeded(MarketingMessageContent[] responseContentArray, MarketingMessageContent responseContent) {
        // Stays false when MainActivity is missing or not resumed, so background fetches never
        // refresh the config.
        boolean shouldRefreshConfig = false;
        if (MainActivity.getInstance() != null && MainActivity.getInstance().isResumed()) {
            // Campaign dates are compared with the synced time and not the device clock, so a
            // wrong local clock does not shift the two-hour window.
            long syncedTime = AppConfigService.getInstance().getSyncedTimeMillis(true);

            // Check for upcoming or ongoing campaigns in the array
            if (responseContentArray != null) {
                for (MarketingMessageContent content : responseContentArray) {
                    // 2 * 60 * 60 * 1000 = 7,200,000 ms. With synced time 10:00, a start at 11:30
                    // is 90 minutes away and matches, while a start at 12:30 does not. A start
                    // exactly equal to the synced time matches neither case.
                    if (content != null && (
                        // if campaignActiveFromDate slated to start within the next 2 hours
                        ((content.getCampaignActiveFromDate() != null && content.getCampaignActiveFromDate().getTime() > syncedTime && (content.getCampaignActiveFromDate().getTime() - syncedTime < 2 * 60 * 60 * 1000))) ||
                        // or already started but not expired yet
                        (content.getCampaignActiveFromDate() != null && content.getCampaignActiveToDate() != null &&
                                content.getCampaignActiveFromDate().getTime() < syncedTime && content.getCampaignActiveToDate().getTime() > syncedTime))) {
                                // One match is enough because the refresh reloads the whole
                                // config, so the rest of the array is not checked.
                                shouldRefreshConfig = true;
                                break; // Exit as soon as we find one matching campaign
                            }
                        }
            } else if (responseContent != null) {
                // Single content check
                if (((responseContent.getCampaignActiveFromDate() != null && responseContent.getCampaignActiveFromDate().getTime() > syncedTime && (responseContent.getCampaignActiveFromDate().getTime() - syncedTime < 2 * 60 * 60 * 1000))) ||
                        (responseContent.getCampaignActiveFromDate() != null && responseContent.getCampaignActiveToDate() != null &&
                                responseContent.getCampaignActiveFromDate().getTime() < syncedTime && responseContent.getCampaignActiveToDate().getTime() > syncedTime)) {
                            // Same two conditions as in the array loop: a start within the next
                            // two hours, or a start in the past with an end still ahead.
                            shouldRefreshConfig = true;
                }
            }
        }
        // fetchAppConfig is called at most once per call, however many campaigns match.
        if (shouldRefreshConfig) {
            Logger.log("PaymentDebug", "REFRESH_CONFIG_PRODUCTS refreshProductsIfNeeded callGetConfig");
            AppConfigService.getInstance().fetchAppConfig(false, null);
        }
        return shouldRefreshConfig;
    }

    /**
     * Called with the activity present; the delay is measured against System.currentTimeMillis,
     * not the synced time used for the campaign windows.
     */
    public static void scheduleNotification(MarketingMessageContent content) {
        // only schedule when the notification date is still in the future
        if(MainActivity.getInstance() != null && content != null && content.getCampaignNotificationDate().getTime() > System.currentTimeMillis()) {
            // For example, a notification date five minutes ahead gives a delay of 300,000 ms.
            long delay = content.getCampaignNotificationDate().getTime() - System.currentTimeMillis();

            // The handler is shared across calls; on reuse every earlier pending notification is
            // dropped, so only the latest content stays scheduled.
            if (notificationHandler == null) {
                notificationHandler = new Handler(Looper.getMainLooper());
            } else {
                notificationHandler.removeCallbacksAndMessages(null);
            }

            notificationHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The message is shown only if cancelIfScheduled reports true for its id, so a
                    // notification cancelled or already handled in the meantime is not shown
                    // again.
                    if (PushNotificationHelper.cancelIfScheduled(content.getMessageId())) {
                        PushNotificationHelper.handleMarketingMessage(content);
                    }
                }
            }, delay);
        }
    }


    /**
     * Expects a non-null array; an empty one, or no campaign ending after the synced time,
     * schedules nothing and leaves earlier callbacks in place.
     */
    public static void scheduleConnectionRecovered(MarketingMessageContent[] contents) {
        // Only proceed if MainActivity exists and there are contents
        if (MainActivity.getInstance() != null && contents.length > 0) {
            // The synced time decides which campaigns still count, while the delay below is
            // measured from System.currentTimeMillis.
            long syncedTime = AppConfigService.getInstance().getSyncedTimeMillis(true);

            // Find the nearest campaignActiveToDate from the array
            Date nearestCampaignActiveTo = null;

            // Keeps the earliest end date still in the future. For example, ends at 14:00 and
            // 12:00 with synced time 11:00 select 12:00.
            for (MarketingMessageContent content : contents) {
                if (content.getCampaignActiveToDate() != null &&
                        content.getCampaignActiveToDate().getTime() > syncedTime) {

                    // Date.before keeps the first of two equal end dates, and any later date that
                    // is not earlier is ignored.
                    if (nearestCampaignActiveTo == null ||
                            content.getCampaignActiveToDate().before(nearestCampaignActiveTo)) {
                        nearestCampaignActiveTo = content.getCampaignActiveToDate();
                    }
                }
            }

            // If we found a valid campaignActiveTo date
            if (nearestCampaignActiveTo != null) {
                // Calculate delay until the nearest campaignActiveToDate
                long delay = nearestCampaignActiveTo.getTime() - System.currentTimeMillis();

                // Reused handler: clearing it first leaves only the new recovery callback pending.
                if (connectionRecoveryHandler == null) {
                    connectionRecoveryHandler = new Handler(Looper.getMainLooper());
                } else {
                    connectionRecoveryHandler.removeCallbacksAndMessages(null);
                }

                // Fires 10,000 ms (ten seconds) after the nearest campaign end, and broadcasts
                // only if MainActivity then exists and is resumed.
                connectionRecoveryHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (MainActivity.getInstance() != null && MainActivity.getInstance().isResumed()) {
                            Intent i = new Intent("NOTIF_Intent_ConnectionRecovered");
                            LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(i);
                        }
                    }
                }, delay + 10000);
            }
        }
    }

    /**
     * Any failure while building the alarm is sent to CrashReporter and no alarm is set.
     */
    private static void scheduleDailyAlarm() {
        try {
            AlarmManager alarmManager;
            alarmManager = (AlarmManager) MyApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(MyApplication.getInstance(), AlarmReceiver.class);
            int  flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
            // FLAG_UPDATE_CURRENT with this fixed request code means a new call updates the
            // existing PendingIntent instead of adding a second one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(MyApplication.getInstance(), AlarmReceiver.requestCode, intent, flags);

            Calendar calendarInstance = Calendar.getInstance();
            // Get the current hour in 24-hour format
            int currentHour = calendarInstance.get(Calendar.HOUR_OF_DAY);
            // Picks the next three-hour mark after the current hour. For example, at 10:40 the
            // hour becomes 12 today, and at 2:15 it becomes 3.
            if (currentHour < 3) {
                calendarInstance.set(Calendar.HOUR_OF_DAY, 3);
            } else if (currentHour < 6) {
                calendarInstance.set(Calendar.HOUR_OF_DAY, 6);
            } else if (currentHour < 9) {
                calendarInstance.set(Calendar.HOUR_OF_DAY, 9);
            } else if (currentHour < 12) {
                calendarInstance.set(Calendar.HOUR_OF_DAY, 12);
            } else if (currentHour < 15) {
                calendarInstance.set(Calendar.HOUR_OF_DAY, 15);
            } else if (currentHour < 18) {
                calendarInstance.set(Calendar.HOUR_OF_DAY, 18);
            } else if (currentHour < 21) {
                calendarInstance.set(Calendar.HOUR_OF_DAY, 21);
            } else {
                // From 9 PM on, move to midnight of the next day
                calendarInstance.setTimeInMillis(calendarInstance.getTimeInMillis() + 24 * 60 * 60 * 1000);
                // At 22:10 the time first moves forward 24 hours to tomorrow 22:10, then the hour
                // is set to 0, giving tomorrow shortly after midnight.
                calendarInstance.set(Calendar.HOUR_OF_DAY, 0);
            }

            {
                // Seed derived from the device token, so each device gets its own fixed offset within the hour
                long catchphraseLong = DeviceInfo.hashLong(MyApplication.getInstance().getDeviceToken());
                // Random with the same seed always yields the same sequence, so minute, second and
                // millisecond must keep this draw order or every device's offset changes.
                Random random = new Random(catchphraseLong);
                int randomMinute = random.nextInt(60);  // Random minute
                calendarInstance.set(Calendar.MINUTE, randomMinute);
                int randomSecond = random.nextInt(60);  // Random second
                calendarInstance.set(Calendar.SECOND, randomSecond);
                int randomMillisecond = random.nextInt(1000);  // Random millisecond
                calendarInstance.set(Calendar.MILLISECOND, randomMillisecond);
            }

            // The alarm repeats every six hours, and setInexactRepeating lets the system batch or
            // shift it.
            long intervalInMillis = AlarmManager.INTERVAL_HOUR * 6;
            long startTimeInMillis = calendarInstance.getTimeInMillis();

            // Convert UTC milliseconds to readable date format
            Date date = new Date(startTimeInMillis);
            String dateStr = date.toLocaleString();

            // Log the readable date and time
            Logger.log("MarketingMessageWorker", "repeating alarm set. next alarm will start on " + dateStr);

            // RTC_WAKEUP uses wall-clock time and can wake the device, so the start computed from
            // the local calendar is read in local time.
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, startTimeInMillis, intervalInMillis, pendingIntent);
        }catch(Throwable t){
            CrashReporter.report(t);
        }
    }

    /**
     * This starts both the periodic work and the repeating alarm. stopPeriodicWorkCycle cancels
     * both.
     */
    public static void scheduleAllCycles(boolean debugOncePerFiveMinutes) {
        // The flag only chooses the initial delay of the periodic work; the alarm is set the same
        // way either way.
        startPeriodicWorkCycle(debugOncePerFiveMinutes);
        scheduleDailyAlarm();
    }

    /**
     * The values are given in minutes: 240 means four hours and 60 one hour. WorkManager rejects
     * periodic intervals under 15 minutes, which both values exceed.
     */
    private static void startPeriodicWorkCycle(boolean debugOncePerFiveMinutes) {
        Logger.log("MarketingMessageWorker", "marketingPushNotifDebug:    startPeriodicWorkCycle()");
        long repeatIntervalHours;
        long initialDelayMinutes;

        // Notification permission exists as a runtime permission only from Android 13; on older
        // versions this branch is never taken and the hourly interval applies.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(MyApplication.getInstance(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            //No notification permission: run every 4 hours
            repeatIntervalHours = 240;
            initialDelayMinutes = debugOncePerFiveMinutes ? 30 : 0;
        } else {
            //There is notification permission: run every hour
            repeatIntervalHours = 60;
            initialDelayMinutes = debugOncePerFiveMinutes ? 15 : 0;
        }

        // The only constraint is a connected network, because each run makes network requests.
        PeriodicWorkRequest workRequest = new PeriodicWorkRequest.Builder(MarketingMessageWorker.class, repeatIntervalHours, TimeUnit.MINUTES)
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).setRequiresCharging(false).setRequiresDeviceIdle(false).setRequiresBatteryNotLow(false).setRequiresStorageNotLow(false).build())
                .setInitialDelay(initialDelayMinutes, TimeUnit.MINUTES)
                .build();
        // CANCEL_AND_REENQUEUE replaces any periodic request under this name, so repeated calls
        // restart the schedule instead of stacking duplicates.
        WorkManager.getInstance(MyApplication.getInstance()).enqueueUniquePeriodicWork("MarketingMessageWorker", ExistingPeriodicWorkPolicy.CANCEL_AND_REENQUEUE, workRequest);
    }

    /**
     * Immediate fetch that replaces any one-time fetch already enqueued.
     */
    public static void startDefaultSingleWorkCycle() {
        startSingleWorkCycle(false, true);
    }

    /**
     * Enqueues a single fetch of the marketing messages.
     * cancelLatelyScheduledRequests delays the fetch by three hours.
     * continueMissedFetches replaces an already enqueued single fetch instead of keeping it.
     */
    public static void startSingleWorkCycle(boolean cancelLatelyScheduledRequests, boolean continueMissedFetches) {
        Logger.log("MarketingMessageWorker", "marketingPushNotifDebug:    startSingleWorkCycle()");
        // The one-time work uses its own unique name, so it can run next to the periodic request
        // without replacing it.
        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(MarketingMessageWorker.class)
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).setRequiresCharging(false).setRequiresDeviceIdle(false).setRequiresBatteryNotLow(false).setRequiresStorageNotLow(false).build())
                .setInitialDelay(cancelLatelyScheduledRequests ? 3 : 0, TimeUnit.HOURS)
                .build();
        // With REPLACE a pending one-time fetch is cancelled and this one runs in its place; with
        // KEEP this request is dropped if one is still enqueued or running.
        WorkManager.getInstance(MyApplication.getInstance()).enqueueUniqueWork("MarketingMessageWorker_single_call", continueMissedFetches ? ExistingWorkPolicy.REPLACE : ExistingWorkPolicy.KEEP, workRequest);
    }

    /**
     * Stops the periodic work and the alarm only; an enqueued one-time fetch and the handler
     * callbacks stay in place.
     */
    public static void stopPeriodicWorkCycle() {
        Logger.log("MarketingMessageWorker", "marketingPushNotifDebug:    stopPeriodicWorkCycle()");
        // Cancels by the same unique name used in startPeriodicWorkCycle; a change to one name
        // must be matched in the other.
        WorkManager.getInstance(MyApplication.getInstance()).cancelUniqueWork("MarketingMessageWorker");
        cancelDailyAlarm();
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        // Runs on WorkManager's background thread, which lets fetchMarketingMessages make blocking
        // network calls.
        Logger.log("MarketingMessageWorker", "doWork");

        fetchMarketingMessages();

        // Success is returned whatever happened in the fetch, so WorkManager never retries a
        // failed run; the next periodic run or alarm fetches again.
        return ListenableWorker.Result.success();
    }

}
