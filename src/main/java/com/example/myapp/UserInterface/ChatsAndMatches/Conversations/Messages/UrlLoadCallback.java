/*
 * Ends the success path of the Uri-then-Url load. When the Url image appears, mediaImage gets a
 * tap listener that passes both the Uri and the Url to the chat callback. A failure is only
 * logged, tagged 1.
 */
package com.example.myapp.UserInterface.ChatsAndMatches.Conversations.Messages;

import app.util.ImageHelper;
import app.util.Logger;

class UrlLoadCallback implements
        ImageHelper.ImageLoadCallback {
    final MediaLoadCallback mediaLoadCallback;

    UrlLoadCallback(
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
                        + "1"
        );
    }
}
