/*
 * Refreshes the profile fragment when the signed-in user's cached data changes, acting when the
 * fragment shows that user or has no requested slug. It reads and writes the fragment's fields
 * directly: it takes the new profile from DataCachingManager's current user, stores it with its
 * slug and name, refills the views and hides the loading symbol. The toolbar is updated last,
 * after a short delay on the main thread.
 */
package app.userprofile;

import app.util.Logger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.example.myapp.DataServices.DataCachingManager;
import com.example.myapp.DataServices.DataModel.UserProfile;
import com.example.myapp.MyApplication;
import com.example.myapp.NavigationManager;

/*
 * Handles update events about the current user (own profile). Updates the page if required.
 */
class OwnProfileUpdateReceiver extends BroadcastReceiver
{
    final UserProfileRedesignedFragment fragment;

    OwnProfileUpdateReceiver(UserProfileRedesignedFragment fragment){this.fragment = fragment;}

    //Reloads the user data on the page and its presentation if the page shows the own profile
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Set before any early return, so the entry animation is allowed even when the rest of the
        // update is skipped.
        fragment.readyForEntryAnimation = true;
        Logger.log(UserProfileRedesignedFragment.class.getSimpleName(), "facebookDebug:    _handleOwnUserDetailsUpdateFinished - onReceive()");
        // A finishing activity or a fragment being removed has no page left to update.
        if(fragment.getActivity() == null || fragment.getActivity().isFinishing() || fragment.isRemoving())
        {
            return;
        }
        Logger.log(UserProfileRedesignedFragment.class.getSimpleName(), "facebookDebug:    _handleOwnUserDetailsUpdateFinished - is not shutting down");

        // No root view means the fragment's views do not exist yet, so there is nothing to fill.
        if(fragment.rootView == null){
            return;
        }

        Logger.log(UserProfileRedesignedFragment.class.getSimpleName(), "facebookDebug:    _handleOwnUserDetailsUpdateFinished - _rootView != null");

        //Check if it is relevant for the fragment
        boolean updateRelevant = false;
        // A null requested slug is treated as the own profile; otherwise the slug must match the
        // current user, checked only once a current user exists.
        if(fragment.requestedSlug == null || (DataCachingManager.getInstance().getCurrentUser() != null
                && DataCachingManager.getInstance().isCurrentUserSlug(fragment.requestedSlug))){
            updateRelevant = true;
        }
        if(!updateRelevant){
            return;
        }

        Logger.log(UserProfileRedesignedFragment.class.getSimpleName(), "facebookDebug:    _handleOwnUserDetailsUpdateFinished - is own profile Page");


        // Stops the pull-to-refresh spinner, since the data it waited for has arrived.
        if(fragment.swipeRefresh != null){
            fragment.swipeRefresh.setRefreshing(false);
        }

        UserProfile newProfile = DataCachingManager.getInstance().getCurrentUser();

        //Reset the avatar image if a user is loaded and the avatar url of the new profile differs from the loaded one
        if( fragment.loadedUser != null
                && newProfile != null
                && ((fragment.loadedUser.getAvatarImageUrl() != null && !fragment.loadedUser.getAvatarImageUrl().equals(newProfile.getAvatarImageUrl()))
                    || (newProfile.getAvatarImageUrl() != null && !newProfile.getAvatarImageUrl().equals(fragment.loadedUser.getAvatarImageUrl()))
                    )
                ){
            // Reached when the avatar URL changed in either direction: old "a" and new null passes
            // the first test, old null and new "b" passes the second, and both null passes
            // neither.
            fragment.galleryEmptyImage.setImageDrawable(null);
        }
        // Reads the current user again rather than reusing newProfile, so loadedUser may become
        // null here.
        fragment.loadedUser = DataCachingManager.getInstance().getCurrentUser();
        if(fragment.loadedUser != null) {
            // Slug and name are replaced only for a non-null user, so a null user leaves the
            // previous ones in place.
            fragment.requestedSlug = fragment.loadedUser.getSlug();
            fragment.requestedName = fragment.loadedUser.getUsername();
        }
        fragment.fillViewsWithLoadedUserData();

        NavigationManager.getInstance().hideLoadingSymbol();

        // The delay is 500 ms when the app reports low memory and 300 ms otherwise.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            fragment.updateToolbarValues();
        }, MyApplication.getInstance().hasLowMemory() ? 500:300);

    }
}
