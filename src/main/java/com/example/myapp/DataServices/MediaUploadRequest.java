package com.example.myapp.DataServices;

import app.util.AnalyticsTracker;
import app.util.ImageHelper;
import app.util.Logger;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.example.myapp.Analytics.AnalyticsService;
import com.example.myapp.DataServices.DataAdapter.Responses.MediaUploadResponse;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.GenderIdentifier;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.MediaUploadTypeIdentifier;
import com.example.myapp.DataServices.DataModel.UserProfile;
import com.example.myapp.DataServices.RequestDataContainer.MediaUploadItem;
import com.example.myapp.networking.RequestCallback;

/**
 * Callback for a media upload. Only profile images and chat media get further handling. Other
 * types are just completed.
 */
class MediaUploadRequest extends RequestCallback {
    final UserProfile val$chatPartner;
    final DataService val$ds;
    final String val$fallbackText;
    final MediaUploadItem[] val$items;
    final Uri[] val$mediaUris;
    final MediaUploadTypeIdentifier val$mediaUploadTypeIdentifier;
    final String val$messageText;
    final DataServiceGlobals.RequestIdentifier val$rid;

    MediaUploadRequest(DataService dataService, DataServiceGlobals.RequestIdentifier requestIdentifier, MediaUploadItem[] items, MediaUploadTypeIdentifier mediaUploadTypeIdentifier, Uri[] mediaUris, UserProfile userProfile, String messageText, String fallbackText) {
        this.val$ds = dataService;
        this.val$rid = requestIdentifier;
        this.val$items = items;
        this.val$mediaUploadTypeIdentifier = mediaUploadTypeIdentifier;
        this.val$mediaUris = mediaUris;
        this.val$chatPartner = userProfile;
        this.val$messageText = messageText;
        this.val$fallbackText = fallbackText;
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.val$ds.onRequestStarted(this.val$rid);
    }

    protected void onMediaUploadResult(final MediaUploadResponse[] mediaUploadResponseArr) {
        super.onServiceResult(mediaUploadResponseArr);
        this.val$ds.completeRequest(this.val$rid, this.val$items);
        Logger.log("DataServices", "imageDebug:    requestMediaUpload - onServiceResult()");
        // A null or empty result is handled the same way as an error.
        if (mediaUploadResponseArr == null || mediaUploadResponseArr.length <= 0) {
            this.val$ds.handleMediaUploadFailure(this.val$fallbackText, this.val$chatPartner);
            return;
        }
        if (this.val$mediaUploadTypeIdentifier == MediaUploadTypeIdentifier.profile_image) {
            Logger.log("DataServices", "imageDebug:    requestMediaUpload - onServiceResult() - mediaUploadTypeIdentifier = profile_image");
            // Only the first response entry is used.
            Logger.log("DataServices", "imageDebug:    requestMediaUpload - onServiceResult() - result[0].getName() = " + mediaUploadResponseArr[0].getName() + " | result[0].getImageID() = " + mediaUploadResponseArr[0].getImageID() + " | result[0].getMediaUrl() = " + mediaUploadResponseArr[0].getMediaUrl());
            // Tracks one event for each avatar item. A female upload is tracked only with a cached
            // user and no upload retries.
            Runnable runnable = new Runnable() {
                public void run() {
                    for (MediaUploadItem mediaUploadItem : MediaUploadRequest.this.val$items) {
                        if (mediaUploadItem.getIsAvatar()) {
                            Logger.log("NEWEVENTTEST", "profile pic uploaded.");
                            AnalyticsService.getInstance().trackEventById("EVENT_ID_PROFILE_PIC_UPLOADED");
                        }
                    }
                    if (DataCachingManager.getInstance().getCurrentUser() != null && DataCachingManager.getInstance().getCurrentUser().getGenderIdentifier() == GenderIdentifier.FEMALE && MediaUploadRequest.this.val$ds.uploadRetries <= 0) {
                        AnalyticsTracker.getInstance().trackFemaleUpload();
                    }
                }
            };
            // with a cached user the task runs right away, otherwise after the profile update
            if (DataCachingManager.getInstance().getCurrentUser() != null) {
                // Cleared after posting so updateOwnProfile does not get the same task a second
                // time.
                new Handler(Looper.getMainLooper()).post(runnable);
                runnable = null;
            }
            this.val$ds.updateOwnProfile(this.val$ds.userCache.getLoggedInSlug(), this.val$rid, false, runnable, false);
            this.val$ds.notifyRequestFinished(this.val$rid, "NOTIF_API_POST_OWN_USER_PROFILE_DETAILS_UPDATE_REQUEST_FINISHED", null, null);
            // Local image files are deleted only on this success path. Failures leave them in
            // place.
            if (this.val$mediaUris != null && this.val$mediaUris.length > 0) {
                ImageHelper.getInstance().deleteImageFiles(this.val$mediaUris);
            }
        } else if (this.val$mediaUploadTypeIdentifier == MediaUploadTypeIdentifier.chat_media) {
            Logger.log("DataServices", "imageDebug:    requestMediaUpload - onServiceResult() - mediaUploadTypeIdentifier = chat_media");
            // Chat media needs a non-null chat partner; a null one throws NullPointerException
            // here.
            Logger.log("DataServices", "imageDebug:    requestMediaUpload - onServiceResult() - chatPartner.getSlug() = " + this.val$chatPartner.getSlug() + " | result[0].getMediaUrl() = " + mediaUploadResponseArr[0].getMediaUrl());
            this.val$ds.sendChatMedia(this.val$chatPartner.getSlug(), mediaUploadResponseArr[0].getMediaUrl(), this.val$messageText, this.val$chatPartner.getUsername(), this.val$fallbackText);
        }
    }

    @Override
    protected void onError(final Exception exc) {
        super.onError(exc);
        this.val$ds.completeRequest(this.val$rid, this.val$items);
        Logger.log("DataServices", "imageDebug:    requestMediaUpload - onError() exception = " + exc);
        // Same failure handling as an empty result.
        this.val$ds.handleMediaUploadFailure(this.val$fallbackText, this.val$chatPartner);
        this.val$ds.handleRequestError(this.val$rid, exc);
    }

    @Override
    protected void onServiceResult(Object result) {
        onMediaUploadResult((MediaUploadResponse[]) result);
    }
}
