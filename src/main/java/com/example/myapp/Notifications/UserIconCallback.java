/*
 * Receives the result of downloading a marketing image from its URL, used when no cached file
 * exists but the device is online, and in both outcomes calls
 * PushNotificationHelper.buildAndShowMarketingNotification again to draw the notification with the
 * bitmap or with none.
 */
package com.example.myapp.Notifications;

import app.util.ImageLoadListener;
import app.util.Logger;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.example.myapp.DataServices.DataModel.Chat.MarketingMessageContent;
import com.squareup.picasso.Picasso;

class UserIconCallback implements ImageLoadListener
{
    final MarketingMessageContent marketingMessageContent;
    final String notificationClickDeeplink;

    UserIconCallback(final MarketingMessageContent marketingMessageContent, final String notificationClickDeeplink)
    {
        this.marketingMessageContent = marketingMessageContent;
        this.notificationClickDeeplink = notificationClickDeeplink;
    }

    @Override
    public void onBitmapLoaded(final Bitmap bitmap, final Picasso.LoadedFrom from)
    {
        Logger.log("PushNotificationHelper", "marketingPushNotifDebug:    buildAndShowNewMarketingMessagePushNotification() - loading round user-icon finished successfully");
        // Passing false for the translation check and for loadImageOffThread sends this call
        // straight to drawing, so a download can never trigger a second one.
        PushNotificationHelper.buildAndShowMarketingNotification(marketingMessageContent, false, bitmap, notificationClickDeeplink, false);
    }

    @Override
    public void onBitmapFailed(final Exception e, final Drawable errorDrawable)
    {
        Logger.log("PushNotificationHelper", "marketingPushNotifDebug:    buildAndShowNewMarketingMessagePushNotification() - loading round user-icon failed");
        // On failure the message is still shown, just without a large icon.
        PushNotificationHelper.buildAndShowMarketingNotification(marketingMessageContent, false, null, notificationClickDeeplink, false);
    }
}
