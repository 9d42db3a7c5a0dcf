/*
 * Ends the path where the local Uri failed and the Url was loaded instead. On success it sets the
 * same tap listener on mediaImage. A failure is only logged, tagged 2 to tell it apart from
 * UrlLoadCallback.
 */
package com.example.myapp.UserInterface.ChatsAndMatches.Conversations.Messages;

import app.util.ImageHelper;
import app.util.Logger;

class UrlLoadFallbackCallback implements
        ImageHelper.ImageLoadCallback {
    final MediaLoadCallback mediaLoadCallback;

    UrlLoadFallbackCallback(
            MediaLoadCallback mediaLoadCallback
    ) {
        this.mediaLoadCallback = mediaLoadCallback;
    }


    @Override
    public void onImageShown() {
        mediaLoadCallback.holder.mediaImage.setOnClickListener(
                v -> {
                    mediaLoadCallback.callback.showNotice(mediaLoadCallback.mediaUri, mediaLoadCallback.mediaUrl);
                }
        );
    }


    @Override
    public void onImageFailed(Exception e) {
        Logger.debug(
                "ChatviewRedesignedMessageViewHolder",
                "imgUriCachingDebug:      "
                        + "loading of "
                        + "Url "
                        + "failed "
                        + "2"
        );
    }
}
