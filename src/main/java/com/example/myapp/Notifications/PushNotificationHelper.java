/*
 * Turns marketing messages into user-visible notifications and schedules them ahead of time with
 * AlarmManager. An alarm broadcast reaches onReceive, which routes the message through
 * handleMarketingMessage: a foreground app gets the fullscreen view, otherwise
 * buildAndShowMarketingNotification builds a system notification. That method may first wait for a
 * Lokalise translation update and then for an image load through UserIconCallback or
 * PreloadedUserIconCallback, each continuation re-entering it with a flag cleared until it draws.
 * SharedPreferencesManager holds the shared state, the shown and scheduled message IDs, and a
 * cache file named from the image URL's SHA-1 links prefetching to drawing.
 */
package com.example.myapp.Notifications;

import app.util.AppUtils;
import app.util.ImageHelper;
import app.util.Logger;

import app.notifications.NotificationManager2;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.example.myapp.DataServices.DataModel.Chat.MarketingMessageContent;
import com.example.myapp.DataServices.MarketingMessageWorker;
import com.example.myapp.DataServices.DataCachingManager;
import com.example.myapp.DataServices.DataService;
import com.example.myapp.DataServices.SharedPreferencesManager;
import com.example.myapp.MainActivity;
import com.example.myapp.MyApplication;
import com.example.myapp.ColorStringIds;
import com.example.myapp.DrawableIds;
import com.example.myapp.StyleResourceIds;
import com.example.myapp.constants.Identifiers;
import com.example.myapp.Analytics.CrashReporter;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lokalise.sdk.Lokalise;
import com.lokalise.sdk.ota.LokaliseOtaUpdateCallback;
import com.lokalise.sdk.ota.LokaliseOtaUpdateErrorType;

import java.io.File;
import java.text.DateFormat;

import net.dorredex.lib.DeviceInfo;

/**
 * Also acts as the receiver of the alarm PendingIntents built below, which name this class
 * explicitly, and handles the boot-completed action.
 */
public class PushNotificationHelper extends BroadcastReceiver
{
    /**
     * Process-wide flag set only after a system notification is posted; it is not persisted, and
     * resetMarketingNotificationState is the only place that clears it.
     */
    private static boolean marketingNotificationShown = false;

    /**
     * Shows an active campaign's message in one of two ways, each with its own shown-set: in the
     * foreground as a fullscreen view unless isAlreadyShownAsFullscreen holds, otherwise as a
     * system notification unless isAlreadyShown holds. An inactive campaign is only logged, so
     * nothing is displayed.
     */
    public static void handleMarketingMessage(@NonNull final MarketingMessageContent marketingMessageContent)
    {
        Logger.log("PushNotificationHelper", "marketingPushNotifDebug:    buildAndShowNewMarketingMessagePushNotification()");

        if (marketingMessageContent.campaignIsCurrentlyActive(true))
        {
            // All three must hold; with no activity instance, or one that is paused or not yet
            // loaded, the message takes the system-notification path.
            final boolean appIsInForeground = MainActivity.getInstance() != null && MainActivity.getInstance().isResumed() && MainActivity.getInstance().isLoaded();
            if (appIsInForeground)
            {
                if (!SharedPreferencesManager.getInstance().isAlreadyShownAsFullscreen(marketingMessageContent.getMessageId())) //only show notification if we haven't shown this notification as fullscreen before
                {
                    Logger.log("PushNotificationHelper", "marketingPushNotifDebug:    app is in foreground, trigger fullscreen notification");

                    // The list-change broadcast goes through LocalBroadcastManager, so it stays
                    // inside this process, and it is sent before the fullscreen view is requested.
                    final Intent cacheRefreshIntent = new Intent("NOTIF_CACHED_CHAT_MARKETING_MESSAGES_LIST_CHANGED");
                    LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(cacheRefreshIntent);

                    NotificationManager2.getInstance().showMarketingFullscreen(marketingMessageContent, true);
                }
            }
            else
            {
                if (!SharedPreferencesManager.getInstance().isAlreadyShown(marketingMessageContent.getMessageId()))
                {
                    // First entry into the builder: true asks for a translation check and an
                    // off-thread image load, no bitmap is passed yet, and the click link is the
                    // general notification deep link rather than the button one. The shown-check
                    // is repeated inside, so this one only saves the call.
                    buildAndShowMarketingNotification(marketingMessageContent, true, null, buildDeepLinkUrl(false), true);
                }
            }
        }
        else
        {
            Logger.log("PushNotificationHelper", "marketingPushNotifDebug:    buildAndShowNewMarketingMessagePushNotification() - marketing marketing campaign isn't active");
        }
    }

    /**
     * Gates run in order: notification permission, a stored API key, and the message not yet
     * shown; failing any returns without posting. It then may register a Lokalise callback, or
     * post an image load, and return, each continuation calling back with a flag cleared. Example
     * for a background message with an image and a pending translation update: call (true, null,
     * true) waits on Lokalise; the callback calls (false, null, true), which posts an image load;
     * the image callback calls (false, bitmap, false), which draws. So each chain waits at most
     * once for translations and once for an image.
     */
    static void buildAndShowMarketingNotification(final MarketingMessageContent marketingMessageContent, final boolean shouldCheckForLokaliseUpdateFirst, final Bitmap imageMediaBitmap, final String notificationClickDeeplink, final boolean loadImageOffThread)
    {
        Logger.log("PushNotificationHelper", "marketingPushNotifDebug:    buildAndShowNewMarketingMessagePushNotification() - shouldCheckForLokaliseUpdateFirst = " + shouldCheckForLokaliseUpdateFirst);

        // POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU); earlier
        // versions skip the check.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) //only show notification if we have permission to post push notifications
        {
            if (ContextCompat.checkSelfPermission(MyApplication.getInstance(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)
            {
                Logger.log("PushNotificationHelper", "marketingPushNotifDebug:    buildAndShowNewMarketingMessagePushNotification() - push permission not given");
                return;
            }
        }

        // The stored API key serves as the login marker; null or empty means no notification at
        // all.
        final String sessionToken = SharedPreferencesManager.getInstance().restoreApiKey();
        if (sessionToken != null && !sessionToken.isEmpty()) //only show notification if user is logged in
        {
            // Checked again on every re-entry, so a continuation that arrives after the same
            // message ID was posted and recorded stops here.
            if (!SharedPreferencesManager.getInstance().isAlreadyShown(marketingMessageContent.getMessageId())) //only show notification if we haven't shown this notification before
            {
                // The anonymous callback treats all four Lokalise outcomes alike: it unregisters
                // itself and re-enters with the check turned off, so an unneeded, failed or
                // out-of-space update still ends in a notification with the strings currently
                // available.
                if (shouldCheckForLokaliseUpdateFirst && marketingMessageContent.shouldUpdateLokaliseFirst()) //update the translations first, then build the notification again
                {
                    Lokalise.addCallback(new LokaliseOtaUpdateCallback()
                    {
                        @Override
                        public void onUpdateNotNeeded()
                        {
                            Logger.log("PushNotificationHelper", "marketingPushNotifDebug:    buildAndShowNewMarketingMessagePushNotification() - LokaliseOtaUpdateCallback() onUpdateNotNeeded()");
                            // Unregistering keeps a later translation update from firing this
                            // callback and rebuilding the same message.
                            Lokalise.removeCallback(this);
                            buildAndShowMarketingNotification(marketingMessageContent, false, imageMediaBitmap, notificationClickDeeplink, loadImageOffThread);
                        }

                        @Override
                        public void onUpdated(long oldBundleVersion, long newBundleVersion)
                        {
                            Logger.log("PushNotificationHelper", "marketingPushNotifDebug:    buildAndShowNewMarketingMessagePushNotification() - LokaliseOtaUpdateCallback() onUpdated()");
                            Lokalise.removeCallback(this);
                            buildAndShowMarketingNotification(marketingMessageContent, false, imageMediaBitmap, notificationClickDeeplink, loadImageOffThread);
                        }

                        @Override
                        public void onUpdateFailed(@NonNull LokaliseOtaUpdateErrorType lokaliseOtaUpdateErrorType)
                        {
                            Logger.log("PushNotificationHelper", "marketingPushNotifDebug:    buildAndShowNewMarketingMessagePushNotification() - LokaliseOtaUpdateCallback() onUpdateFailed: " + lokaliseOtaUpdateErrorType.name());
                            Lokalise.removeCallback(this);
                            buildAndShowMarketingNotification(marketingMessageContent, false, imageMediaBitmap, notificationClickDeeplink, loadImageOffThread);
                        }

                        @Override
                        public void onUpdateFailedNotEnoughSpace()
                        {
                            Logger.log("PushNotificationHelper", "marketingPushNotifDebug:    buildAndShowNewMarketingMessagePushNotification() - LokaliseOtaUpdateCallback() onUpdateFailedNotEnoughSpace");
                            Lokalise.removeCallback(this);
                            buildAndShowMarketingNotification(marketingMessageContent, false, imageMediaBitmap, notificationClickDeeplink, loadImageOffThread);
                        }
                    });

                    // The callback is registered before the update starts, so its outcome cannot
                    // be reported before anyone listens.
                    Lokalise.updateTranslations();
                    MyApplication.startTime = System.currentTimeMillis();
                }
                else
                {
                    final String title = marketingMessageContent.getTitle();
                    final String text = marketingMessageContent.getText();
                    final String buttonText = marketingMessageContent.getButtonText();
                    Logger.log("PushNotificationHelper", "marketingPushNotifDebug:    buildAndShowNewMarketingMessagePushNotification() - marketingMessageId = " + marketingMessageContent.getMessageId() + " - title = " + title + " - text = " + text + " - buttonText = " + buttonText + " - mediaType = " + marketingMessageContent.getMediaType() + " - mediaUrl = " + marketingMessageContent.getMediaUrl() + " - imageMediaBitmap != null : " + (imageMediaBitmap != null) + " - buttonClickDeeplink = " + marketingMessageContent.getButtonDeepLink() + " - notificationClickDeeplink = " + notificationClickDeeplink);

                    final boolean shouldShowImage = marketingMessageContent.hasValidImageMedia();
                    // A notification needs a non-negative message ID, a non-empty title and either
                    // non-empty text or valid image media; for example title "Sale" with null text
                    // and no valid image fails, and the method ends silently without marking the
                    // message as shown.
                    if (marketingMessageContent.getMessageId() >= 0 && title != null && !title.isEmpty() && ((text != null && !text.isEmpty()) || shouldShowImage)) //do we have enough information to show something?
                    {
                        Logger.log("PushNotificationHelper", "marketingPushNotifDebug:    buildAndShowNewMarketingMessagePushNotification() - minimum content is valid");

                        File potentialImageMediaFile = null;
                        boolean imageMediaFileExists = false;
                        // Only a first-pass entry that needs an image and has no bitmap looks for
                        // a cached file; continuations pass loadImageOffThread false and never
                        // reach this lookup.
                        if (loadImageOffThread && shouldShowImage && imageMediaBitmap == null)
                        {
                            if (shouldShowImage && imageMediaBitmap == null)
                            {
                                final String mediaUrl = marketingMessageContent.getMediaUrl();
                                // The cache name, "mm_image_" plus the SHA-1 of the media URL,
                                // matches the file createOrUpdatePredefinedNotification downloads
                                // to, so a prefetched image is found here. File.length() returns 0
                                // for a missing file, so missing and empty files both count as
                                // absent.
                                final String imageMediaFileName = "mm_image_" + DeviceInfo.sha1(mediaUrl);
                                potentialImageMediaFile = new File(MyApplication.getInstance().getCacheDir(), imageMediaFileName);
                                imageMediaFileExists = potentialImageMediaFile.length() > 0;
                            }
                        }

                        // Without an image to show, or with no cached file and no connection, the
                        // notification is drawn at once without an image instead of waiting on a
                        // load. Callbacks pass loadImageOffThread false and always land in the
                        // drawing branch.
                        if (loadImageOffThread && shouldShowImage && (imageMediaFileExists || AppUtils.isOnline()))
                        {
                            // The load is posted to the main thread's looper, so it starts there
                            // whichever thread this method was called on; the method returns at
                            // once and the callback finishes the work.
                            final Handler handler = new Handler(Looper.getMainLooper());
                            if (imageMediaFileExists) //load the cached image, then draw the notification
                            {
                                // potentialImageMediaFile is reassigned above, so it is not
                                // effectively final and the lambda needs this final copy.
                                final File imageMediaFileCopy = potentialImageMediaFile;
                                handler.post(() ->
                                {
                                    // Cached path: the file is loaded at an eighth of the display
                                    // width and PreloadedUserIconCallback draws the notification
                                    // with or without the bitmap.
                                    ImageHelper.getInstance().loadFile(imageMediaFileCopy, ImageHelper.getInstance().getImageWidthForIdentifier(Identifiers.ImageWidthIdentifier.EIGHTH_DISPLAY_WIDTH), true, new PreloadedUserIconCallback(marketingMessageContent, notificationClickDeeplink));
                                });
                            }
                            else //load the image from its url, then draw the notification
                            {
                                handler.post(() ->
                                {
                                    // Network path, reached only when no cached file exists but
                                    // the device is online; UserIconCallback draws the
                                    // notification afterwards.
                                    ImageHelper.getInstance().loadUrl(marketingMessageContent.getMediaUrl(), ImageHelper.getInstance().getImageWidthForIdentifier(Identifiers.ImageWidthIdentifier.EIGHTH_DISPLAY_WIDTH), true, new UserIconCallback(marketingMessageContent, notificationClickDeeplink));
                                });
                            }
                        }
                        else //draw the notification
                        {
                            final Context context = MyApplication.getInstance();
                            // Seconds since the epoch cast to int, used as both notification ID
                            // and PendingIntent request code; e.g. 1234567890500 ms gives
                            // 1234567890. Notifications posted within the same second share an ID,
                            // and the later one replaces the earlier.
                            final int notificationId = (int) (System.currentTimeMillis() / 1000L);

                            final NotificationManager notificationManager = (NotificationManager) MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
                            // On Android 8 and later the notification is posted to the channel
                            // with this ID, whose settings then govern importance and sound.
                            final String channelId = "NOTIFICATION_CHANNEL_NAME_LEGACY_MESSAGES";
                            final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);

                            Logger.log("PushNotificationHelper", "marketingPushNotifDebug:    buildAndShowNewMarketingMessagePushNotification() - notificationId = " + notificationId);

                            // Auto-cancel removes the notification when tapped, VISIBILITY_PRIVATE
                            // hides its content on a secure lock screen, and PRIORITY_HIGH sets
                            // importance on versions without channels.
                            builder.setSmallIcon(DrawableIds.notificationIcon)
                                    .setContentTitle(title)
                                    .setContentText(text)
                                    .setColor(context.getResources().getColor(ColorStringIds.notificationColor, null))
                                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                                    .setShowWhen(true)
                                    .setOngoing(false)
                                    .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                                    .setDefaults(NotificationCompat.DEFAULT_LIGHTS | NotificationCompat.DEFAULT_SOUND)
                                    .setAutoCancel(true);
                            Logger.log("PushNotificationHelper", "marketingPushNotifDebug:    buildAndShowNewMarketingMessagePushNotification() - setup builder");

                            // A bitmap only arrives from the image callbacks; without one the
                            // notification has no large icon.
                            if (imageMediaBitmap != null)
                            {
                                builder.setLargeIcon(imageMediaBitmap);
                            }

                            final String packageName = context.getPackageName();
                            // Tapping opens MainActivity with ACTION_VIEW, the notification deep
                            // link as data and the message as an extra; the Parcelable cast relies
                            // on MarketingMessageContent implementing Parcelable, otherwise it
                            // throws ClassCastException here.
                            final Intent contentIntent = new Intent(context, MainActivity.class)
                                    .setPackage(packageName)
                                    .setAction(Intent.ACTION_VIEW)
                                    .setData(Uri.parse(notificationClickDeeplink))
                                    .putExtra("marketing_message_content", (Parcelable) marketingMessageContent);
                            // Request code is notificationId; FLAG_IMMUTABLE is required for apps
                            // targeting Android 12 and later, and FLAG_UPDATE_CURRENT refreshes
                            // the extras of a matching existing PendingIntent instead of creating
                            // a second one.
                            PendingIntent contentPendingIntent = PendingIntent.getActivity(context, notificationId, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                            builder.setContentIntent(contentPendingIntent);

                            // The action button appears only when both the button text and the
                            // message's button deep link are non-empty, but the button itself
                            // opens the button deep link built from resources.
                            if (buttonText != null && !buttonText.isEmpty() && marketingMessageContent.getButtonDeepLink() != null && !marketingMessageContent.getButtonDeepLink().isEmpty())
                            {
                                final Intent clickIntentNotification = new Intent(context, MainActivity.class)
                                        .setPackage(packageName)
                                        .setAction(Intent.ACTION_VIEW)
                                        .setData(Uri.parse(buildDeepLinkUrl(true)))
                                        .putExtra("marketing_message_content", (Parcelable) marketingMessageContent);
                                // This PendingIntent shares the request code with the content one;
                                // they stay separate because their data URIs differ, as
                                // PendingIntent matching compares action, data, type, component
                                // and categories but not extras.
                                PendingIntent buttonClickPendingIntent = PendingIntent.getActivity(context, notificationId, clickIntentNotification, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                builder.addAction(DrawableIds.notificationIcon, buttonText, buttonClickPendingIntent);
                            }

                            // BigTextStyle lets the expanded notification show the full title and
                            // text rather than a single truncated line.
                            final NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                            bigTextStyle.setBigContentTitle(title);
                            bigTextStyle.bigText(text);
                            builder.setStyle(bigTextStyle);

                            final Notification notification = builder.build();
                            // Adds vibration to the sound and lights defaults already set on the
                            // builder; on Android 8 and later the channel's own settings decide
                            // these instead.
                            notification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;

                            try
                            {                                                               //if posting to notification manager fails for some reason, don't mark notification as shown
                                notificationManager.notify(notificationId, notification);
                            }
                            catch (Exception e)
                            {
                                Logger.log("PushNotificationHelper", "marketingPushNotifDebug:    buildAndShowNewMarketingMessagePushNotification() - notify-exception = " + e);
                                return;
                            }

                            // Runs only after notify succeeded: the ID leaves the scheduled set,
                            // so cancellation routines no longer target it, and joins the shown
                            // set, which stops later system-notification attempts for this
                            // message.
                            SharedPreferencesManager.getInstance().removePredefinedNotificationMarketingMessageId(marketingMessageContent.getMessageId());
                            SharedPreferencesManager.getInstance().addAlreadyShownPushMarketingMessageId(marketingMessageContent.getMessageId());

                            marketingNotificationShown = true;
                        }
                    }
                }
            }
            else
            {
                Logger.log("PushNotificationHelper", "marketingPushNotifDebug:    buildAndShowNewMarketingMessagePushNotification() - user is logged out or marketing message was already shown");
            }
        }
        else //user is logged out or not yet logged in
        {
            Logger.log("PushNotificationHelper", "marketingPushNotifDebug:    buildAndShowNewMarketingMessagePushNotification() - user is logged out or marketing message was already shown");
        }
    }

    /**
     * Cancels every scheduled alarm whose ID is stored and non-negative; a null array means
     * nothing is scheduled. Each cancelScheduledNotification call also removes its ID and calls
     * MarketingMessageWorker.cancelPendingNotifications, so that worker call runs once per ID.
     */
    public static void cancelAllScheduledNotifications()
    {
        final int[] predefinedNotificationMarketingMessageIds = SharedPreferencesManager.getInstance().getPredefinedNotificationMarketingMessageIds();
        if (predefinedNotificationMarketingMessageIds != null)
        {
            for (final int scheduledNotificationMarketingMessageId : predefinedNotificationMarketingMessageIds)
            {
                if (scheduledNotificationMarketingMessageId >= 0)
                {
                    cancelScheduledNotification(scheduledNotificationMarketingMessageId);
                }
            }
        }
    }

    /**
     * Rebuilds a PendingIntent that matches the one createOrUpdatePredefinedNotification
     * scheduled: same target class and request code messageId, with no action, and extras are
     * ignored when matching, so AlarmManager finds and cancels that alarm. The ID is then removed
     * from the stored set and the worker's pending notifications are cancelled through a call that
     * takes no message ID.
     */
    public static void cancelScheduledNotification(final int messageId)
    {
        final Context context = MyApplication.getInstance();
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        final Intent notificationIntent = new Intent(context, PushNotificationHelper.class);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, messageId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.cancel(alarmIntent);

        SharedPreferencesManager.getInstance().removePredefinedNotificationMarketingMessageId(messageId);

        MarketingMessageWorker.cancelPendingNotifications();
    }

    /**
     * Linear search of the stored scheduled IDs; returns true and cancels only on an exact match,
     * and false when the array is null or lacks the ID.
     */
    public static boolean cancelIfScheduled(final int messageId)
    {
        final int[] predefinedNotificationMarketingMessageIds = SharedPreferencesManager.getInstance().getPredefinedNotificationMarketingMessageIds();
        if (predefinedNotificationMarketingMessageIds != null)
        {
            for (final int scheduledNotificationMarketingMessageId : predefinedNotificationMarketingMessageIds)
            {
                if (messageId == scheduledNotificationMarketingMessageId)
                {
                    cancelScheduledNotification(messageId);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Schedules one message for its campaign notification time, only while that time is still
     * ahead. The alarm is keyed by the message ID, and FLAG_UPDATE_CURRENT plus AlarmManager's
     * replacement of matching alarms make a repeated call for the same ID move the existing alarm
     * rather than add one. The ID is stored, the message is also scheduled with
     * MarketingMessageWorker, and image media is prefetched into the cache file the drawing path
     * reads.
     */
    public static void createOrUpdatePredefinedNotification(final MarketingMessageContent marketingMessageContent)
    {
        Logger.log("PushNotificationHelper", "marketingPushNotifDebug:    createOrUpdatePredefinedMarketingPushNotification()");
        try
        {
            if (marketingMessageContent != null && marketingMessageContent.campaignPushNotificationTimeHasNotPassedYet())
            {
                final AlarmManager alarmManager = (AlarmManager) MyApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
                final Intent notificationIntent = new Intent(MyApplication.getInstance(), PushNotificationHelper.class);
                notificationIntent.putExtra("type", "marketing");
                notificationIntent.putExtra("marketing_message_content", (Parcelable) marketingMessageContent);
                PendingIntent alarmIntent = PendingIntent.getBroadcast(MyApplication.getInstance(), marketingMessageContent.getMessageId(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                // RTC_WAKEUP takes wall-clock milliseconds and wakes the device;
                // setAndAllowWhileIdle lets the alarm fire in Doze but does not promise an exact
                // time.
                alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, marketingMessageContent.getCampaignNotificationDate().getTime(), alarmIntent);

                SharedPreferencesManager.getInstance().addPredefinedNotificationMarketingMessageId(marketingMessageContent.getMessageId());

                Logger.log("PushNotificationHelper", "marketingPushNotifDebug:    createOrUpdatePredefinedMarketingPushNotification() - planned push notification for " + AppUtils.formatDate(marketingMessageContent.getCampaignNotificationDate(), DateFormat.FULL) + " - " + AppUtils.formatTime(marketingMessageContent.getCampaignNotificationDate(), DateFormat.SHORT) + " local time");

                MarketingMessageWorker.scheduleNotification(marketingMessageContent);

                if (marketingMessageContent.hasValidImageMedia())
                {
                    final String mediaUrl = marketingMessageContent.getMediaUrl();
                    final String imageMediaFileName = "mm_image_" + DeviceInfo.sha1(mediaUrl);
                    final File imageMediaFile = new File(MyApplication.getInstance().getCacheDir(), imageMediaFileName);
                    final boolean imageMediaFileExists = imageMediaFile.length() > 0;

                    // Downloads only when the cached file is missing or empty, under the same
                    // SHA-1-based name buildAndShowMarketingNotification checks, so the image can
                    // be shown later without a network connection.
                    if (!imageMediaFileExists)
                    {
                        AppUtils.downloadImageToFile(mediaUrl, null, imageMediaFile, null);
                    }
                }
            }
            else
            {
                Logger.log("PushNotificationHelper", "marketingPushNotifDebug:    createOrUpdatePredefinedMarketingPushNotification() - marketingMessageContent == null");
            }
        }
        catch (Throwable t)
        {
            CrashReporter.report(t);
            Logger.log("PushNotificationHelper", "marketingPushNotifDebug:    createOrUpdatePredefinedMarketingPushNotification() - catched throwable: " + t.getMessage());
        }
    }

    /**
     * Decodes a Base64 string to JSON and maps it onto MarketingMessageContent with Jackson.
     * Returns null for null or empty input, a null or empty decode, or any mapping failure; e.g.
     * "" returns null without decoding.
     */
    public static MarketingMessageContent parseMarketingMessageContent(String marketingMessageContentBase64Encoded)
    {
        if (marketingMessageContentBase64Encoded != null && marketingMessageContentBase64Encoded.length() > 0)
        {
            final String marketingMessageContentBase64Decoded = AppUtils.base64Decode(marketingMessageContentBase64Encoded);
            if (marketingMessageContentBase64Decoded != null && marketingMessageContentBase64Decoded.length() > 0)
            {
                Logger.log("PushNotificationHelper", "marketingPushNotifDebug:    getMarketingMessageContentFromBase64EncodedString() decoded successfully finished: " + marketingMessageContentBase64Decoded);

                MarketingMessageContent marketingMessageContent = null;
                // Unknown JSON fields are ignored instead of failing the whole mapping, so
                // payloads with extra fields still parse.
                ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                try
                {         //map parameters to MarketingMessageContent object
                   marketingMessageContent = mapper.readValue(marketingMessageContentBase64Decoded, MarketingMessageContent.class);
                   Logger.log("PushNotificationHelper", "marketingPushNotifDebug:    getMarketingMessageContentFromBase64EncodedString()mapping successfully finished");
                }
                catch (Throwable t)
                {
                    Logger.log("PushNotificationHelper", "marketingPushNotifDebug:    getMarketingMessageContentFromBase64EncodedString()mapping failed, throwable = " + t.getMessage());
                }

                // Still null here when readValue threw.
                return marketingMessageContent;
            }
            else
            {
                Logger.log("PushNotificationHelper", "marketingPushNotifDebug:    getMarketingMessageContentFromBase64EncodedString()marketingMessageContentBase64Decoded is null or empty");
                return null;
            }
        }

        Logger.log("PushNotificationHelper", "marketingPushNotifDebug:    getMarketingMessageContentFromBase64EncodedString()marketingMessageContentBase64Encoded is null or empty");
        return null;
    }

    private static String buildDeepLinkUrl(final boolean withinButton)
    {
        final Context context = MyApplication.getInstance();
        final StringBuilder deepLinkBuilder = new StringBuilder(context.getResources().getString(StyleResourceIds.scheme))
                .append("://")
                .append(context.getResources().getString(StyleResourceIds.host))
                .append("/");

        if (withinButton)
        {
            deepLinkBuilder.append(context.getResources().getString(StyleResourceIds.buttonDeeplinkPath));
        }
        else
        {
            deepLinkBuilder.append(context.getResources().getString(StyleResourceIds.notificationDeeplinkPath));
        }

        return deepLinkBuilder.toString();
    }

    /**
     * Acts only when a notification was posted since the last reset: clears the flag and, if a
     * current user is cached, requests a location update with a null argument. Further calls do
     * nothing until another notification is posted.
     */
    public static void resetMarketingNotificationState()
    {
        if (marketingNotificationShown)
        {
            marketingNotificationShown = false;

            if (DataCachingManager.getInstance().getCurrentUser() != null) //only request location updates when logged in
            {
                DataService.getInstance().requestLocationUpdate(null);
            }
        }
    }

    /**
     * Handles boot and scheduled-alarm broadcasts. After a boot it resets the stored scheduled IDs
     * and, when logged in, reschedules through MarketingMessageWorker; the boot intent then falls
     * through the rest but has no "type" extra, so it stops at the final check. An alarm intent
     * carries the type and the Parcelable message built by createOrUpdatePredefinedNotification.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent != null)
        {
            Logger.log("PushNotificationHelper", "marketingPushNotifDebug:    onReceive");

            if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))
            {
                // AlarmManager alarms do not survive a reboot, so the stored IDs no longer refer
                // to live alarms.
                SharedPreferencesManager.getInstance().clearPredefinedNotificationMarketingMessageIds();

                final String sessionToken = SharedPreferencesManager.getInstance().restoreApiKey();
                if (sessionToken != null && !sessionToken.isEmpty()) //only after logged in
                {
                    MarketingMessageWorker.scheduleAllCycles(false);
                }
            }

            try
            {
                intent.getBooleanExtra("marketing_message_button_clicked", false);
            }
            catch (Throwable t)
            {
                CrashReporter.report(t);
            }

            try
            {
                intent.getBooleanExtra("notification_was_dismissed", false);
            }
            catch (Throwable t)
            {
                CrashReporter.report(t);
            }

            String notificationType = null;
            MarketingMessageContent deserializedMarketingMessageContent = null;
            // Reading extras unparcels the bundle, which can throw for a malformed or unknown
            // Parcelable; the error is reported and the values stay null, so nothing is shown.
            try
            {
                if (intent.hasExtra("type"))
                {
                    notificationType = intent.getStringExtra("type");
                }

                if (intent.hasExtra("marketing_message_content"))
                {
                    deserializedMarketingMessageContent = intent.getParcelableExtra("marketing_message_content");
                }
            }
            catch (Throwable t)
            {
                CrashReporter.report(t);
            }

            // Only a "marketing" type with content proceeds; the worker refreshes its
            // configuration for the content before it is routed to display.
            if ("marketing".equals(notificationType) && deserializedMarketingMessageContent != null)
            {
                MarketingMessageWorker.refreshConfigForContent(deserializedMarketingMessageContent);
                handleMarketingMessage(deserializedMarketingMessageContent); //might set marketingNotificationShown to true, depending on the marketing message and circumstances
            }
        }
    }
}
