/*
 * Reacts to a broadcast saying that a profile was updated, identified by a slug string in the data
 * extra. When the slug matches the chat partner, the partner is reloaded from the cache into the
 * fragment, the toolbar and gallery adapter are refreshed, and after a delay the profile is
 * reported as loaded. If the cache has no profile for the slug, a fresh profile request is made
 * instead and the fragment is left unchanged.
 */
package com.example.myapp.UserInterface.ChatsAndMatches.Conversations.Messages;

import app.util.Logger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.example.myapp.DataServices.DataModel.UserProfile;
import com.example.myapp.DataServices.DataCachingManager;
import com.example.myapp.DataServices.DataService;
import com.example.myapp.MyApplication;

import java.io.Serializable;

// ---------------------------------------------------------------------------
// Broadcast receiver — user profile details updated
// ---------------------------------------------------------------------------
class ProfileDetailsReceiver extends BroadcastReceiver {
    ProfileDetailsReceiver(ChatviewRedesignedFragment fragment) {
        this.fragment = fragment;
    }

    private final ChatviewRedesignedFragment fragment;

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log("ChatviewRedesignedFragment", "userProfileDebug:      - _userProfileDetailsReceiver");
        // Unlike the receivers that check the activity, this guard only skips a fragment that is
        // detached or being removed.
        if (fragment.isDetached() || fragment.isRemoving()) return;
        if (!intent.hasExtra("FLIRTDS_NOTIF_Param_Data")) return;
        Serializable extra = intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Data");
        if (!(extra instanceof String)) return;

        String updatedSlug = (String) extra;
        // Only an update for the profile this chat shows is handled. With a null or empty
        // partner slug, every broadcast is ignored.
        if (fragment._userToChatWithSlug == null || fragment._userToChatWithSlug.isEmpty() || !fragment._userToChatWithSlug.equals(updatedSlug)) {
            return;
        }

        UserProfile profile = DataCachingManager.getInstance().getFullDetailsOrCurrentProfile(fragment._userToChatWithSlug);
        if (profile == null) {
            DataService.getService().requestProfile(fragment._userToChatWithSlug, false);
            return;
        }

        fragment._userToChatWith = profile;
        fragment.updateToolbarValues();
        fragment._initGalleryAdapter();
        // onProfileLoaded(true) runs on the main looper after 500 ms when the application reports
        // low memory, and after 300 ms otherwise.
        new Handler(Looper.getMainLooper()).postDelayed(
                () -> fragment.onProfileLoaded(true),
                MyApplication.getInstance().hasLowMemory() ? 500L : 300L
        );

        // The avatar is redrawn by updateToolbarValues (toolbar.showProfileAvatar).
    }
}
