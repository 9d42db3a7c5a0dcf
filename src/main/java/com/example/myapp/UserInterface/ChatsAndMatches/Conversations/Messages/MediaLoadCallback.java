/*
 * Continues a media load that started from a local Uri. When the Uri image has been shown, it
 * loads the remote Url into the same image and hands success or failure to UrlLoadCallback. When
 * the Uri load fails, it loads the Url afresh and hands the result to UrlLoadFallbackCallback. The
 * fields carry what both later stages need: the holder, both sources, the width and the tap
 * callback.
 */
package com.example.myapp.UserInterface.ChatsAndMatches.Conversations.Messages;

import app.util.ImageHelper;
import app.util.Logger;

class MediaLoadCallback
        implements ImageHelper.ImageLoadCallback {
    final String mediaUrl;
    final int width;
    final ChatviewCallback callback;
    final String mediaUri;
    final ChatMessageViewHolder holder;

    MediaLoadCallback(
            ChatMessageViewHolder holder,
            String mediaUrl,
            int width,
            ChatviewCallback callback,
            String mediaUri
    ) {
        this.holder = holder;
        this.mediaUrl = mediaUrl;
        this.width = width;
        this.callback = callback;
        this.mediaUri = mediaUri;
    }

    /**
     * Success path: the drawable now in mediaImage is passed along with the Url request, and no
     * animation view is passed.
     */
    @Override
    public void onImageShown() {
        Logger.debug(
                "ChatviewRedesignedMessageViewHolder",
                "imgUriCachingDebug:      "
                        + "loaded existing Uri "
                        + "in first step"
                        + ", "
                        + "now starting to load Url"
        );
        // load the remote Url, keeping the local image as placeholder
        ImageHelper.getInstance().displayImageInImageView(
                mediaUrl,
                width, false, false, false, 0, holder.mediaImage, 0,
                holder.mediaImage.getDrawable(), null,
                new UrlLoadCallback(
                        this
                )
                , null
        );
    }

    /**
     * Failure path: the Url loads with no drawable passed and with mediaLottie as the animation
     * view, as in the first stage.
     */
    @Override
    public void onImageFailed(Exception e) {
        Logger.debug(
                "ChatviewRedesignedMessageViewHolder",
                "imgUriCachingDebug:      "
                        + "loading of existing Uri failed"
                        + ", "
                        + "now starting to load Url"
        );
        // fallback if loading the local image has failed
        ImageHelper.getInstance().displayImageInImageView(
                mediaUrl,
                width, false, false, false, 0, holder.mediaImage, 0, null,
                holder.mediaLottie,
                new UrlLoadFallbackCallback(
                        this
                )
                , null
        );
    }
}
