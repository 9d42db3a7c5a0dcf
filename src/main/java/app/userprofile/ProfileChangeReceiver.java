/*
 * Refreshes the profile fragment when a profile-change broadcast names the slug the fragment
 * shows, or names none. The new profile comes from DataCachingManager; on a cache miss it asks
 * DataService to load it and stops. It also releases fragment.voteActionCompleted, the lock
 * ProfileClickListener sets before a like or unlike: at once on every early exit except the cache
 * miss, and two seconds after a successful refresh.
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
import com.example.myapp.DataServices.DataService;
import com.example.myapp.MyApplication;
import com.example.myapp.NavigationManager;

import java.util.Locale;

/*
 * Handles profile change broadcasts sent inside the app
 */
class ProfileChangeReceiver extends BroadcastReceiver
{
    final UserProfileRedesignedFragment fragment;

    ProfileChangeReceiver(UserProfileRedesignedFragment fragment){ this.fragment = fragment;}

    //Reloads the user data on the page and its presentation if the identifier of the received event matches the profile viewed by the user
    @Override
    public void onReceive(Context context, Intent intent)
    {
        fragment.readyForEntryAnimation = true;
        Logger.log(UserProfileRedesignedFragment.class.getSimpleName(), "profilesDebug:    _handleUserProfileChanged - onReceive. slug: " + fragment.requestedSlug);
        //Check if the event is relevant for this fragment
        if(fragment.getActivity() == null || fragment.getActivity().isFinishing() || fragment.isRemoving() || fragment.isDetached()){
            // Releases the vote lock, so the vote button is not left blocked when the update is
            // dropped.
            fragment.voteActionCompleted = true;
            return;
        }
        if(fragment.rootView == null){
            fragment.voteActionCompleted = true;
            return;
        }


        // Stays null unless the extra exists and holds a String; a null slug means the event
        // applies to whatever profile is shown.
        String profileSlug = null; //Profile slug of the update event
        if(intent.hasExtra("FLIRTDS_NOTIF_Param_Data")
                &&intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Data") instanceof String){
            profileSlug = (String)intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Data");
        }

        // The event slug is compared as sent and with the requested slug lowercased: requested
        // "Anna" with event "anna" refreshes, while requested "anna" with event "Anna" is skipped.
        if(fragment.requestedSlug == null || (profileSlug != null
                && !fragment.requestedSlug.equals(profileSlug)
                && !fragment.requestedSlug.toLowerCase(Locale.US).equals(profileSlug))){
            Logger.log(UserProfileRedesignedFragment.class.getSimpleName(), "profilesDebug:    _handleUserProfileChanged - not refreshing.. slug " + profileSlug);
            fragment.voteActionCompleted = true;
            return;
        }
        UserProfile loadedP = DataCachingManager.getInstance().getFullDetailsOrCurrentProfile(fragment.requestedSlug);
        if(loadedP == null){
            Logger.log(UserProfileRedesignedFragment.class.getSimpleName(), "profilesDebug:    _handleUserProfileChanged - requesting profile.. " + profileSlug);
            // Returns without releasing the vote lock, so a pending vote stays blocked until
            // another path sets it back to true.
            DataService.getInstance().requestUserProfile(fragment.requestedSlug, false);
            return;
        }
        if(fragment.swipeRefresh != null){
            fragment.swipeRefresh.setRefreshing(false);
        }

        Logger.log(UserProfileRedesignedFragment.class.getSimpleName(), "profilesDebug:    _handleUserProfileChanged - valid update received");

        // Slug and name are taken from the loaded profile, so their spelling may change from what
        // was requested.
        fragment.loadedUser = loadedP;
        fragment.requestedName = fragment.loadedUser.getUsername();
        fragment.requestedSlug = fragment.loadedUser.getSlug();

        fragment.fillViewsWithLoadedUserData();
        NavigationManager.getInstance().hideLoadingSymbol();

        // The delay is 500 ms under low memory and 300 ms otherwise.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            fragment.updateToolbarValues();
        }, MyApplication.getInstance().hasLowMemory() ? 500:300);

        // A pending vote is released only after 2000 ms, which holds off another vote for that
        // long after the refresh.
        if(!fragment.voteActionCompleted){
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                fragment.voteActionCompleted = true;
            }, 2000);
        }
    }
}
