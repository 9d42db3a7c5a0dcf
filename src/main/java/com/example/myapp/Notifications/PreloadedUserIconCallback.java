/*
 * Receives the result of loading a marketing image from the local cache file and, either way,
 * hands control back to PushNotificationHelper.buildAndShowMarketingNotification to draw the
 * notification, with the loaded bitmap on success or null on failure.
 */
package com.example.myapp.Notifications;

import app.util.ImageLoadListener;
import app.util.Logger;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.example.myapp.DataServices.DataModel.Chat.MarketingMessageContent;
import com.squareup.picasso.Picasso;

class PreloadedUserIconCallback implements ImageLoadListener
{
    final MarketingMessageContent marketingMessageContent;
    final String notificationClickDeeplink;

    PreloadedUserIconCallback(final MarketingMessageContent marketingMessageContent, final String notificationClickDeeplink)
    {
        this.marketingMessageContent = marketingMessageContent;
        this.notificationClickDeeplink = notificationClickDeeplink;
    }

    @Override
    public void onBitmapLoaded(final Bitmap bitmap, final Picasso.LoadedFrom from)
    {
        Logger.log("PushNotificationHelper", "marketingPushNotifDebug:    buildAndShowNewMarketingMessagePushNotification() - loading pre-loaded round user-icon finished successfully");
        // Both flags false skip the translation wait and the image-loading branch, so this
        // re-entry goes straight to drawing and cannot start another load.
        PushNotificationHelper.buildAndShowMarketingNotification(marketingMessageContent, false, bitmap, notificationClickDeeplink, false);
    }

    @Override
    public void onBitmapFailed(final Exception e, final Drawable errorDrawable)
    {
        Logger.log("PushNotificationHelper", "marketingPushNotifDebug:    buildAndShowNewMarketingMessagePushNotification() - loading pre-loaded round user-icon failed");
        // A failed load still posts the notification, only without a large icon.
        PushNotificationHelper.buildAndShowMarketingNotification(marketingMessageContent, false, null, notificationClickDeeplink, false);
    }
}
