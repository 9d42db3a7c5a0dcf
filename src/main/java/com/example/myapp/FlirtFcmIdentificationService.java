/*
 * Handles Firebase Cloud Messaging data pushes and token changes, passing marketing payloads to
 * MarketingMessageWorker and PushNotificationHelper and sending new tokens through DataService.
 * onMessageReceived first checks MainActivity's state and the MyApplication transient flag. When
 * the app is foregrounded and loaded with the flag set, it only refreshes Lokalise translations
 * for marketing pushes and stops. Otherwise it may ask DataService to reconnect, then uses the
 * data map's type key to choose one of three marketing branches. Each branch decides, from the
 * campaign's timing checks, whether to schedule a predefined notification or handle the message at
 * once.
 */
package com.example.myapp;

import app.registration3.AnimationTiming;
import app.util.Logger;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import com.example.myapp.DataServices.DataModel.Chat.MarketingMessageContent;
import com.example.myapp.DataServices.MarketingMessageWorker;
import com.example.myapp.DataServices.DataService;
import com.example.myapp.Notifications.PushNotificationHelper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lokalise.sdk.Lokalise;

public class FlirtFcmIdentificationService extends FirebaseMessagingService {

    /**
     * Does nothing below API 26 or when no NotificationManager is returned; the channel ID is a
     * fixed string, so repeated calls target the same channel.
     */
    public static void createLegacyNotificationChannel(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel;

        if (notificationManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String description = context.getResources().getString(R.string.systemNotificationDescription);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            channel = new NotificationChannel("NOTIFICATION_CHANNEL_NAME_LEGACY_MESSAGES", description, importance);
            // Android reads this as alternating off and on durations in milliseconds, starting
            // with a 100 ms wait before the first 200 ms vibration.
            long[] pattern = new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400};
            channel.setVibrationPattern(pattern);
            channel.enableLights(true);
            channel.setLightColor(Color.WHITE);
            channel.enableVibration(true);
            channel.setShowBadge(true);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Runs for each incoming message. The foreground checks come before any payload work, because
     * their outcome decides whether the payload is read at all.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        //ignored while the app is in foreground with a connected socket
        if(MainActivity.getInstance() != null && MainActivity.getInstance().isInForeground() && MainActivity.getInstance().isLoaded() && MyApplication.getInstance().getTransientFlag()) {
            // In this branch even a marketing push skips the worker and notification paths below;
            // it only triggers a translation refresh and records the current time.
            Logger.debug("FlirtFcmIdentificationService", "FirebaseDebug:    "
                    + "onMessageReceived() - is ignored because socket is connected and app in foreground");

            if(remoteMessage.getData().size() > 0) {
                String pushType = remoteMessage.getData().get("type");
                if("marketing".equals(pushType)) {
                    Logger.debug("FlirtFcmIdentificationService", "FirebaseDebug:    "
                            + "onMessageReceived() - marketing msg - call Lokalise.updateTranslations");

                    Lokalise.updateTranslations();

                    // Stores the wall-clock time in milliseconds in the shared static field.
                    MyApplication.startTime = System.currentTimeMillis();
                }
            }

            // Returning here also skips super.onMessageReceived, unlike every other path through
            // this method.
            return;
        }

        // These are the same foreground and loaded conditions with the flag cleared: a reconnect
        // is requested, and the message is still processed below.
        if(MainActivity.getInstance() != null && MainActivity.getInstance().isInForeground() && MainActivity.getInstance().isLoaded() && !MyApplication.getInstance().getTransientFlag()) {
            DataService.getInstance().reconnect();
        }

        // An empty data map skips all type handling but still reaches the super call at the end.
        if(remoteMessage.getData().size() > 0) {
            Logger.debug("FlirtFcmIdentificationService", "FirebaseDebug:    "
                    + "onMessageReceived() - Message data payload: " + remoteMessage.getData());

            if(remoteMessage.getData().containsKey("type")) {

                String datapushType = remoteMessage.getData().get("type");
                // A null type value, or a type matching none of the three cases, leaves the switch
                // without any action.
                if(datapushType != null) {

                    switch(datapushType) {
                        case "marketing": {

                            Logger.debug("FlirtFcmIdentificationService", "marketingPushNotifDebug:    "
                                    + "onMessageReceived() - datamessage - datapush-Type is marketing");

                            // The worker cycle is started before the payload is looked at, so it
                            // runs even when no response key is present.
                            MarketingMessageWorker.startDefaultSingleWorkCycle();
                            if(remoteMessage.getData().containsKey("response")) {
                                String response = remoteMessage.getData().get("response");
                                MarketingMessageContent marketingMessageContent = PushNotificationHelper.parseMarketingMessageContent(response);

                                // The config is refreshed only once the notification time has
                                // passed, which is the negation of the check; a notification time
                                // still in the future causes no further work here.
                                if(!marketingMessageContent.campaignPushNotificationTimeHasNotPassedYet()) {
                                    MarketingMessageWorker.refreshConfigForContent(marketingMessageContent);
                                }
                            }
                        }
                        break;

                        case "marketing_test": {

                            Logger.debug("FlirtFcmIdentificationService", "marketingPushNotifDebug:    "
                                    + "onMessageReceived() - datamessage - datapush-Type is marketing_test");

                            // -1 stands for a missing messageID and fails the check below.
                            // Non-numeric text makes Integer.parseInt throw NumberFormatException,
                            // which is not caught in this method.
                            int communicationTypeLoaded = -1;
                            if(remoteMessage.getData().containsKey("messageID")) {
                                String strCommunicationTypeLoaded = remoteMessage.getData().get("messageID");
                                if(strCommunicationTypeLoaded != null) {
                                    communicationTypeLoaded = Integer.parseInt(strCommunicationTypeLoaded);
                                }
                            }

                            String title = null;
                            if(remoteMessage.getData().containsKey("title")) {
                                title = remoteMessage.getData().get("title");
                            }

                            String text = null;
                            if(remoteMessage.getData().containsKey("text")) {
                                text = remoteMessage.getData().get("text");
                            }

                            String media_url = null;
                            if(remoteMessage.getData().containsKey("media_url")) {
                                media_url = remoteMessage.getData().get("media_url");
                            }

                            String media_type = null;
                            if(remoteMessage.getData().containsKey("media_type")) {
                                media_type = remoteMessage.getData().get("media_type");
                            }

                            String button_text = null;
                            if(remoteMessage.getData().containsKey("button_text")) {
                                button_text = remoteMessage.getData().get("button_text");
                            }

                            String marketingCampaignURL = null;
                            if(remoteMessage.getData().containsKey("link")) {
                                marketingCampaignURL = remoteMessage.getData().get("link");
                            }

                            // Boolean.parseBoolean gives true only for "true" in any letter case,
                            // so any other text leaves device timezone use off.
                            boolean useDeviceTimezone = false;
                            if(remoteMessage.getData().containsKey("use_device_time")) {
                                String strUseDeviceTimezone = remoteMessage.getData().get("use_device_time");
                                if(strUseDeviceTimezone != null) {
                                    useDeviceTimezone = Boolean.parseBoolean(strUseDeviceTimezone);
                                }
                            }

                            String campaignPushNotificationTime = null;
                            if(remoteMessage.getData().containsKey("notification_time")) {
                                campaignPushNotificationTime = remoteMessage.getData().get("notification_time");
                            }

                            String campaignActiveFrom = null;
                            if(remoteMessage.getData().containsKey("campaign_active_from")) {
                                campaignActiveFrom = remoteMessage.getData().get("campaign_active_from");
                            }

                            String campaignActiveTo = null;
                            if(remoteMessage.getData().containsKey("campaign_active_to")) {
                                campaignActiveTo = remoteMessage.getData().get("campaign_active_to");
                            }

                            // The minimum for a test push is a non-negative messageID and a
                            // non-empty title; otherwise only the default worker cycle runs and
                            // the case exits.
                            if(communicationTypeLoaded < 0 || title == null || title.isEmpty()) {
                                //invalid data
                                MarketingMessageWorker.startDefaultSingleWorkCycle();
                                break;
                            }

                            Logger.debug("FlirtFcmIdentificationService", "marketingPushNotifDebug:    "
                                    + "onMessageReceived() - minimum requirements for marketing-push fulfilled");

                            MarketingMessageContent marketingMessageContent = new MarketingMessageContent(communicationTypeLoaded, title, text, media_url, media_type, button_text, marketingCampaignURL, null);
                            // The timing values are set before the campaign checks below, because
                            // those checks read them.
                            marketingMessageContent.setUseDeviceTimezone(useDeviceTimezone);
                            marketingMessageContent.setCampaignNotificationTime(campaignPushNotificationTime);
                            marketingMessageContent.setCampaignActiveFrom(campaignActiveFrom);
                            marketingMessageContent.setCampaignActiveTo(campaignActiveTo);

                            // A campaign that is neither pending nor active is dropped without
                            // notice. A future notification time creates or updates a scheduled
                            // notification, and a passed one is handled at once.
                            if(marketingMessageContent.campaignIsNotActiveYet() || marketingMessageContent.campaignIsCurrentlyActive(true)) {
                                if(marketingMessageContent.campaignPushNotificationTimeHasNotPassedYet()) {
                                    PushNotificationHelper.createOrUpdatePredefinedNotification(marketingMessageContent);
                                }
                                else {
                                    PushNotificationHelper.handleMarketingMessage(marketingMessageContent);
                                }
                            }
                        }
                        break;

                        case "marketing_direct_push_test": {

                            Logger.debug("FlirtFcmIdentificationService", "marketingPushNotifDebug:    "
                                    + "onMessageReceived() - datamessage - datapush-Type is marketing_direct_push_test");

                            // This case makes the same timing decision as marketing_test, but on
                            // content parsed from the response string, and it runs no worker cycle
                            // and no messageID or title check.
                            if(remoteMessage.getData().containsKey("response")) {
                                String response = remoteMessage.getData().get("response");
                                MarketingMessageContent marketingMessageContent = PushNotificationHelper.parseMarketingMessageContent(response);

                                if(marketingMessageContent.campaignIsNotActiveYet() || marketingMessageContent.campaignIsCurrentlyActive(true)) {
                                    if(marketingMessageContent.campaignPushNotificationTimeHasNotPassedYet()) {
                                        PushNotificationHelper.createOrUpdatePredefinedNotification(marketingMessageContent);
                                    }
                                    else {
                                        PushNotificationHelper.handleMarketingMessage(marketingMessageContent);
                                    }
                                }
                            }
                        }
                        break;
                    }
                }
            }
        }
        // Reached on every path except the early foreground return.
        super.onMessageReceived(remoteMessage);
    }

    /**
     * Called when Firebase issues a new registration token.
     */
    @Override
    public void onNewToken(String newToken) {
        Logger.debug("FlirtFcmIdentificationService", "FirebaseDebug:    "
                + "onNewToken()");

        super.onNewToken(newToken);

        // Comparing against the stored static token avoids sending an unchanged token to
        // DataService.
        if(!newToken.equals(AnimationTiming.fcmToken)) {
            // The static field is updated before the upload, so later comparisons use the new
            // token even while the upload is still running.
            AnimationTiming.fcmToken = newToken;
            DataService.getInstance().updatePushToken(AnimationTiming.fcmToken);
        }
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }
}
