/*
 * Handles taps on the profile page by view id. Depending on the view, it opens list pages, detail
 * bottom sheets, a chat, like or unlike requests, or address autocomplete for registration. Taps
 * are ignored while the content overlay is partly transparent. Voting uses
 * fragment.voteActionCompleted as a lock: it is set here before a request and released here when
 * no request goes out, otherwise by ProfileChangeReceiver. Every tap that passes the overlay check
 * ends with haptic feedback.
 */
package app.userprofile;

import app.util.AppUtils;
import app.util.Logger;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.view.HapticFeedbackConstants;
import android.view.View;

import com.example.myapp.DataServices.DataCachingManager;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.VoteIdentifier;
import com.example.myapp.DataServices.DataService;
import com.example.myapp.RegistrationFlow;
import com.example.myapp.MainActivity;
import com.example.myapp.MyApplication;
import com.example.myapp.ResourceIds;
import com.example.myapp.NavigationManager;
import com.example.myapp.constants.Identifiers;

import net.dorredex.lib.DeviceInfo;

class ProfileClickListener implements View.OnClickListener
{
    /**
     * The fragment whose fields are read and changed on each tap.
     */
    private final UserProfileRedesignedFragment fragment;

    ProfileClickListener(UserProfileRedesignedFragment fragment){this.fragment = fragment;}

    @Override
    public void onClick(final View v)
    {
        Logger.log(UserProfileRedesignedFragment.class.getSimpleName(), "onClick. id: " + v.getId());
        // An alpha below 1, as while the overlay fades, drops the tap before the haptic feedback
        // too.
        if(fragment.contentOverlay != null && fragment.contentOverlay.getAlpha() < 1){
            return;
        }
        if(v.getId() == ResourceIds.likeMeButton){
            Logger.log(UserProfileRedesignedFragment.class.getSimpleName(), "navigationDebug:     onClick() - ownProfile - like-me");
            NavigationManager.getInstance().goToPage(Identifiers.PageIdentifier.PAGE_LIKE_ME_LIST, null);
        }else if(v.getId() == ResourceIds.matchesButton){
            Logger.log(UserProfileRedesignedFragment.class.getSimpleName(), "navigationDebug:     onClick() - ownProfile - matches");
            NavigationManager.getInstance().goToPage(Identifiers.PageIdentifier.PAGE_MATCHES_LIST, null);
        }else if(v.getId() == ResourceIds.iLikeButton) {
            Logger.log(UserProfileRedesignedFragment.class.getSimpleName(), "navigationDebug:     onClick() - ownProfile - I like");
            NavigationManager.getInstance().goToPage(Identifiers.PageIdentifier.PAGE_LIKE_LIST, null);
        }else if(v.getId() == ResourceIds.additionalInfoButton){
            if(MainActivity.getInstance().isActivityReady()){
                // Opens the sheet only when the main activity is ready, with the fragment
                // receiving the selection.
                fragment.bottomSheetController.showWithSelectionListener(23, fragment);
            }
        }else if(v.getId() == ResourceIds.startChatButton || v.getId() == ResourceIds.startChatIcon){
            Logger.log(UserProfileRedesignedFragment.class.getSimpleName(), "recyclerViewDebug:    onClick - startUserChat - galleryRv.getWidth = " + fragment.galleryRecycler.getWidth());

            // A chat needs a non-empty slug and name and must not target the user's own profile.
            if(fragment.requestedSlug != null && !fragment.requestedSlug.isEmpty() && !DataCachingManager.getInstance().isCurrentUserSlug(fragment.requestedSlug) && fragment.requestedName != null && !fragment.requestedName.isEmpty()){
                // The page opens 150 ms later, so the fragment is checked again in case it was
                // detached or removed in the meantime.
                new  Handler(Looper.getMainLooper()).postDelayed(() -> {
                    if(!fragment.isDetached()
                    && !fragment.isRemoving()){
                        AppUtils.openChatPage(fragment.requestedSlug, fragment.requestedName);
                    }
                }
                , 150);
            }

        }else if(v.getId() == ResourceIds.voteButton || v.getId() == ResourceIds.voteIcon){
            // A vote also needs a known vote state, no vote already in progress, and a network
            // connection at the moment of the tap.
            if(fragment.requestedSlug != null && !fragment.requestedSlug.isEmpty() && !DataCachingManager.getInstance().isCurrentUserSlug(fragment.requestedSlug) && fragment.loadedUser != null && fragment.loadedUser.getVoteIdentifier() != null
                    && fragment.voteActionCompleted && DeviceInfo.isNetworkConnected((ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE))){
                // Locks voting before the request goes out so repeated taps cannot send a second
                // one.
                fragment.voteActionCompleted = false;
                //Allow a new vote right away when no request was sent
                if(fragment.loadedUser.getVoteIdentifier() == VoteIdentifier.LIKE || fragment.loadedUser.getVoteIdentifier() == VoteIdentifier.MATCH){
                    // An existing LIKE or MATCH is undone; any other state sends a like. When the
                    // call returns false, no request is in progress and the lock is released at
                    // once.
                    if(!DataService.getInstance().unlikeUser(fragment.requestedSlug)){
                        fragment.voteActionCompleted = true;
                    }
                }else{
                    if(!DataService.getInstance().likeUser(fragment.requestedSlug)){
                        fragment.voteActionCompleted = true;
                    }
                }
            }
        }else if(v.getId() == ResourceIds.detailsMeButton) {
            // Each details button opens the bottom sheet under its own number, with true and no
            // callback.
            fragment.bottomSheetController.showWithCallback(1, true, null);
        }else if(v.getId() == ResourceIds.detailsGeneralButton) {
            fragment.bottomSheetController.showWithCallback(2, true, null);
        }else if(v.getId() == ResourceIds.detailsTalentsButton) {
            fragment.bottomSheetController.showWithCallback(3, true, null);
        }else if(v.getId() == ResourceIds.detailsBodyButton) {
            fragment.bottomSheetController.showWithCallback(5, true, null);
        }else if(v.getId() == ResourceIds.detailsEducationButton) {
            fragment.bottomSheetController.showWithCallback(6, true, null);
        }else if(v.getId() == ResourceIds.detailsLocationButton){
            fragment.bottomSheetController.showWithCallback(7, true, null);
        }else if(v.getId() == ResourceIds.detailsFaithButton){
            fragment.bottomSheetController.showWithCallback(8, true, null);
        }else if(v.getId() == ResourceIds.detailsAboutMeButton){
            fragment.bottomSheetController.showWithCallback(9, true, null);
        }else if(v.getId() == ResourceIds.detailsPersonalityButton) {
            fragment.bottomSheetController.showWithCallback(10, true, null);
        }else if(v.getId() == ResourceIds.detailsInterestsButton) {
            fragment.bottomSheetController.showWithCallback(11, true, null);

        }else if(v.getId() == ResourceIds.registrationButton){

            // The callback is built before the checks, but autocomplete starts only when the
            // activity is ready, a user is loaded and the fragment is visible and not being
            // removed.
            RegistrationFlow.DeviceLocationListener callback = new RegistrationCallback(this);
            if(MainActivity.getInstance().isActivityReady() && fragment.loadedUser != null && !fragment.isRemoving() && fragment.isVisible())
            {
                MainActivity.getInstance().getSingleton().startAutocomplete(callback);
            }
        }
        // Runs for any id that passes the overlay check, including ids that match no branch.
        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
    }
}
