/*
 * Reacts to an index change reported through IndexListener by opening the chat partner's gallery
 * at that index or, for a progressive change, by acting on the partner's hidden-gallery status. On
 * every call it reads the partner profile from the fragment passed to the constructor, so it
 * always uses the profile the fragment holds at that moment.
 */
package com.example.myapp.UserInterface.ChatsAndMatches.Conversations.Messages;

import app.userprofile.IndexListener;

import app.util.AppUtils;

import app.notifications.NotificationManager2;

import com.example.myapp.constants.Identifiers.NotificationIdentifier;

import java.util.HashMap;

// ---------------------------------------------------------------------------
// Gallery access callback
// ---------------------------------------------------------------------------
class GalleryStatusListener implements IndexListener {

    GalleryStatusListener(ChatviewRedesignedFragment fragment) {
        this.fragment = fragment;
    }

    private final ChatviewRedesignedFragment fragment;

    @Override
    public void onIndexChanged(int index, boolean isProgressive) {
        // Only a progressive change branches on the hidden-gallery status. Any other change opens
        // the gallery at the index directly. _userToChatWith is dereferenced without a check, so it
        // must be set.
        if (isProgressive) {
            switch (fragment._userToChatWith.getHiddenGalleryStatusIdentifier()) {
                case REQUEST:
                    // For REQUEST, the gallery is not opened. A profile-message notification is
                    // built whose action opens the chat page by this partner's slug and username,
                    // and it is shown under the Unspecified identifier.
                    HashMap profileTemplate = NotificationManager2.getInstance().getStore().buildProfileMessageNotification(
                            fragment._userToChatWith,
                            () -> AppUtils.openChatPage(fragment._userToChatWith.getSlug(), fragment._userToChatWith.getUsername()),
                            false
                    );
                    NotificationManager2.getInstance().showNotification(NotificationIdentifier.Unspecified, profileTemplate);
                    return;
                case VISIBLE:
                    AppUtils.showUserGallery(fragment._userToChatWith.getSlug(), index);
                    return;
                default:
                    // Any status other than REQUEST or VISIBLE asks AppUtils to unlock the hidden
                    // gallery, passing false. The index is not used in this case.
                    AppUtils.unlockHiddenGallery(fragment._userToChatWith, false);
                    return;
            }
        }
        AppUtils.showUserGallery(fragment._userToChatWith.getSlug(), index);
    }
}
