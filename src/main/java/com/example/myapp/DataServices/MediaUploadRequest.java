/*
 * Handles the callbacks of a media upload, either a profile image or a chat attachment. Every
 * outcome first calls completeRequest with the uploaded items. With at least one response, a
 * profile_image upload refreshes the own profile, broadcasts the profile-update notification,
 * deletes the local image files and fires analytics. A chat_media upload instead sends the first
 * returned media URL to the chat partner. A null or empty response and an error both go to
 * handleMediaUploadFailure with the fallback text and partner.
 */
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

class MediaUploadRequest extends RequestCallback {
    /**
     * Read through getSlug and getUsername only on the chat_media path; failure handling passes it
     * along as it is.
     */
    final UserProfile chatPartner;
    final DataService dataService;
    final String fallbackText;
    final MediaUploadItem[] items;
    final Uri[] mediaUris;
    final MediaUploadTypeIdentifier mediaUploadTypeIdentifier;
    final String messageText;
    final DataServiceGlobals.RequestIdentifier requestIdentifier;

    MediaUploadRequest(DataService dataService, DataServiceGlobals.RequestIdentifier requestIdentifier, MediaUploadItem[] items, MediaUploadTypeIdentifier mediaUploadTypeIdentifier, Uri[] mediaUris, UserProfile userProfile, String messageText, String fallbackText) {
        this.dataService = dataService;
        this.requestIdentifier = requestIdentifier;
        this.items = items;
        this.mediaUploadTypeIdentifier = mediaUploadTypeIdentifier;
        this.mediaUris = mediaUris;
        this.chatPartner = userProfile;
        this.messageText = messageText;
        this.fallbackText = fallbackText;
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.dataService.onRequestStarted(this.requestIdentifier);
    }

    protected void onMediaUploadResult(final MediaUploadResponse[] mediaUploadResponseArr) {
        super.onServiceResult(mediaUploadResponseArr);
        this.dataService.completeRequest(this.requestIdentifier, this.items);
        Logger.log("DataServices", "imageDebug:    requestMediaUpload - onServiceResult()");
        // A null or empty array counts as failure, so the [0] reads below never see an empty
        // array.
        if (mediaUploadResponseArr == null || mediaUploadResponseArr.length <= 0) {
            this.dataService.handleMediaUploadFailure(this.fallbackText, this.chatPartner);
            return;
        }
        if (this.mediaUploadTypeIdentifier == MediaUploadTypeIdentifier.profile_image) {
            Logger.log("DataServices", "imageDebug:    requestMediaUpload - onServiceResult() - mediaUploadTypeIdentifier = profile_image");
            Logger.log("DataServices", "imageDebug:    requestMediaUpload - onServiceResult() - result[0].getName() = " + mediaUploadResponseArr[0].getName() + " | result[0].getImageID() = " + mediaUploadResponseArr[0].getImageID() + " | result[0].getMediaUrl() = " + mediaUploadResponseArr[0].getMediaUrl());
            // Analytics task: it tracks one profile-pic event per avatar item, plus a
            // female-upload event when the cached user is female and uploadRetries is 0 or less.
            Runnable runnable = new Runnable() {
                public void run() {
                    for (MediaUploadItem mediaUploadItem : MediaUploadRequest.this.items) {
                        if (mediaUploadItem.getIsAvatar()) {
                            Logger.log("NEWEVENTTEST", "profile pic uploaded.");
                            AnalyticsService.getInstance().trackEventById("EVENT_ID_PROFILE_PIC_UPLOADED");
                        }
                    }
                    if (DataCachingManager.getInstance().getCurrentUser() != null && DataCachingManager.getInstance().getCurrentUser().getGenderIdentifier() == GenderIdentifier.FEMALE && MediaUploadRequest.this.dataService.uploadRetries <= 0) {
                        AnalyticsTracker.getInstance().trackFemaleUpload();
                    }
                }
            };
            // with a cached user the task runs right away, otherwise after the profile update
            if (DataCachingManager.getInstance().getCurrentUser() != null) {
                new Handler(Looper.getMainLooper()).post(runnable);
                // Setting runnable to null after posting means updateOwnProfile receives no task,
                // so the analytics do not run twice.
                runnable = null;
            }
            this.dataService.updateOwnProfile(this.dataService.userCache.getLoggedInSlug(), this.requestIdentifier, false, runnable, false);
            // The profile-update notification is sent right after updateOwnProfile is called, with
            // no payload.
            this.dataService.notifyRequestFinished(this.requestIdentifier, "NOTIF_API_POST_OWN_USER_PROFILE_DETAILS_UPDATE_REQUEST_FINISHED", null, null);
            // Local files are deleted only after a successful profile upload; the error path keeps
            // them.
            if (this.mediaUris != null && this.mediaUris.length > 0) {
                ImageHelper.getInstance().deleteImageFiles(this.mediaUris);
            }
        } else if (this.mediaUploadTypeIdentifier == MediaUploadTypeIdentifier.chat_media) {
            Logger.log("DataServices", "imageDebug:    requestMediaUpload - onServiceResult() - mediaUploadTypeIdentifier = chat_media");
            Logger.log("DataServices", "imageDebug:    requestMediaUpload - onServiceResult() - chatPartner.getSlug() = " + this.chatPartner.getSlug() + " | result[0].getMediaUrl() = " + mediaUploadResponseArr[0].getMediaUrl());
            // Only the first response's URL is sent, even when the array holds several.
            this.dataService.sendChatMedia(this.chatPartner.getSlug(), mediaUploadResponseArr[0].getMediaUrl(), this.messageText, this.chatPartner.getUsername(), this.fallbackText);
        }
    }

    @Override
    protected void onError(final Exception exc) {
        super.onError(exc);
        this.dataService.completeRequest(this.requestIdentifier, this.items);
        Logger.log("DataServices", "imageDebug:    requestMediaUpload - onError() exception = " + exc);
        // Failure is handled the same way as an empty response, then the generic error handler
        // runs; no retry is scheduled for uploads.
        this.dataService.handleMediaUploadFailure(this.fallbackText, this.chatPartner);
        this.dataService.handleRequestError(this.requestIdentifier, exc);
    }

    @Override
    protected void onServiceResult(Object result) {
        onMediaUploadResult((MediaUploadResponse[]) result);
    }
}
