/*
 * Shows one user's photo gallery as a horizontal strip, with the selected photo drawn full screen
 * behind it. For the signed-in user's own gallery it also offers actions on the selected photo:
 * hide or unhide it, set or remove it as avatar, delete it, or show the notice built by
 * buildImageReportMap. The slug and the first selected image id come from the fragment arguments.
 * onResume takes the profile from the cache or requests it, then calls updateView, which builds
 * the adapter, resolves selectedImage through updateSelectedImage, loads the background image and
 * sets the action buttons. Receivers registered in onResume and removed in onPause feed profile
 * updates back into updateView, and adapter callbacks, arguments and the own-profile receiver all
 * write the shared selectedImageId.
 */
package gallery;

import app.userprofile.UserProfileRedesignedFragment;

import app.notifications.NotificationManager2;

import app.util.AppUtils;
import app.util.ImageHelper;
import app.util.Logger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.ColorStringIds;
import com.example.myapp.DataServices.DataCachingManager;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.HiddenGalleryStatusIdentifier;
import com.example.myapp.DataServices.DataModel.UserProfile;
import com.example.myapp.DataServices.DataModel.userProfile.UserProfileImage;
import com.example.myapp.DataServices.DataServiceGlobals;
import com.example.myapp.DataServices.DataService;
import com.example.myapp.DrawableIds;
import com.example.myapp.LayoutIds;
import com.example.myapp.MainActivity;
import com.example.myapp.MyApplication;
import com.example.myapp.NavigationManager;
import com.example.myapp.Shared.CustomBackgroundImageButton;
import com.example.myapp.StringIds;
import com.example.myapp.UserInterface.Shared.BaseFragment;
import com.example.myapp.UserInterface.Shared.MyLinearLayoutManager;
import com.example.myapp.UserInterface.Shared.MyRecyclerView;
import com.example.myapp.ViewIds;
import com.example.myapp.constants.Identifiers;

import java.util.HashMap;

import R.ChatGalleryAdapter;
import imaging.BackgroundImageHelper;

public class PhotoGalleryFragment extends BaseFragment {
    /**
     * Loading animation shown over the background until the selected image is shown; in low-memory
     * cases updateView swaps it for a static placeholder.
     */
    public LottieAnimationView animationView;
    private View rootView;
    private CustomBackgroundImageButton backButton;
    private CustomBackgroundImageButton hiddenToggleButton;
    private CustomBackgroundImageButton avatarButton;
    private CustomBackgroundImageButton optionsButton;
    private CustomBackgroundImageButton removeButton;
    private ImageView backgroundView;
    private BackgroundImageHelper backgroundImageHelper;
    private MyRecyclerView galleryRecyclerView;
    /**
     * Identifies whose gallery is shown; null until read from the arguments in onCreate or
     * onResume, or adopted from the current user by ownProfileUpdateReceiver.
     */
    private String slug;
    private UserProfile userProfile;
    /**
     * Set when a matching block broadcast arrived but navigating back failed at that moment;
     * onResume then retries the navigation and skips its normal setup.
     */
    private boolean blockStatusChanged;
    /**
     * Id of the photo to show; 0 means none, and in that case updateView hides the owner action
     * buttons.
     */
    private int selectedImageId;
    private int lastImageId;
    private UserProfileImage selectedImage;
    private ChatGalleryAdapter galleryAdapter;
    private MyLinearLayoutManager layoutManager;
    /**
     * Gallery size last seen, used to detect deletions. Starting at -1 means the first own-profile
     * update never counts as one, because a count of 0 or more is never below -1.
     */
    private int lastItemCount = -1;
    /**
     * Starts true so the strip scrolls to the first selected photo once; updateSelectedImage
     * clears it after scrolling, and only a detected deletion sets it again.
     */
    private boolean shouldSmoothScroll = true;

    /**
     * One listener shared by all five buttons, dispatched by view id. The four owner actions are
     * only wired up by registerReceivers for the current user's own gallery, and each does nothing
     * while selectedImage is null.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            if (view.getId() == ViewIds.photoGalleryLayout_BackButton) {
                NavigationManager.getInstance().goBackOnce();
            } else if (view.getId() == ViewIds.photoGalleryLayout_HiddenToggleButton) {
                if(selectedImage != null) {
                    if(selectedImage.isHidden()) {
                        DataService.getInstance().unhideGalleryImage(selectedImageId);
                    } else {
                        DataService.getInstance().hideGalleryImage(selectedImageId);
                    }
                }
            } else if (view.getId() == ViewIds.photoGalleryLayout_AvatarButton) {
                if(selectedImage != null) {
                    if(selectedImage.isAvatar()) {
                        DataService.getInstance().removeAvatar();
                    } else {
                        DataService.getInstance().setAvatarImage(selectedImageId);
                    }
                }
            } else if (view.getId() == ViewIds.photoGalleryLayout_OptionsButton) {
                if(selectedImage != null) {
                    // Captured in a final local so the deferred runnable deletes the photo that
                    // was selected when the notice appeared, even if the selection changes before
                    // the runnable runs.
                    final UserProfileImage imageToDelete = selectedImage;
                    Runnable updateRunnable = () -> {
                        DataService.getInstance().deleteImage(imageToDelete);
                    };
                    // The delete call is not made here; it is handed to the notification as a
                    // runnable together with the photo url and profile.
                    HashMap data = NotificationManager2.getInstance().getStore().buildImageActionMap(imageToDelete.getUrl(), userProfile, updateRunnable, null);
                    NotificationManager2.getInstance().showNotification(Identifiers.NotificationIdentifier.Unspecified, data);
                }
            } else if (view.getId() == ViewIds.photoGalleryLayout_RemoveButton) {
                if(selectedImage != null) {
                    HashMap data = NotificationManager2.getInstance().getStore().buildImageReportMap(selectedImage.getUrl());
                    NotificationManager2.getInstance().showNotification(Identifiers.NotificationIdentifier.Unspecified, data);
                }
            }

            // Runs for every click, including owner clicks that did nothing because no image was
            // selected.
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
    };

    /**
     * Reacts when an update of the signed-in user's own profile finishes, refreshing the gallery
     * and detecting deletions by a drop in item count.
     */
    private final BroadcastReceiver ownProfileUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log("PhotoGalleryFragment", "galleryDebug:    _handleOwnUserDetailsUpdateFinished - onReceive()");

            // Broadcasts can arrive while the activity is closing or the fragment is being
            // removed; touching the views then would act on a dying screen.
            if (getActivity() == null || getActivity().isFinishing()) { return; }
            if (isRemoving()) { return; }

            Logger.log("PhotoGalleryFragment", "galleryDebug:    _handleOwnUserDetailsUpdateFinished - is not shutting down");

            // Acts only when no slug is known yet or the slug is the current user's; the current
            // user and their slug are then adopted.
            if (slug == null || (DataCachingManager.getInstance().getCurrentUser() != null && DataCachingManager.getInstance().isCurrentUserSlug(slug))) {
                userProfile = DataCachingManager.getInstance().getCurrentUser();

                if(userProfile != null) {
                    slug = userProfile.getSlug();

                    int newItemCount = 0;

                    if(userProfile.getGallery() != null && userProfile.getGallery().length > 0) {
                        newItemCount = userProfile.getGallery().length;
                    }

                    // Example: lastItemCount 5 and a new count of 4 gives true; 5 then 5 gives
                    // false; the first update after -1 is always false.
                    boolean onDeletionCompleted = newItemCount < lastItemCount;

                    // Only ever sets the flag here, never clears it, so a pending first scroll is
                    // not cancelled by a non-deletion update.
                    if(!shouldSmoothScroll) {
                        shouldSmoothScroll = onDeletionCompleted;
                    }

                    Logger.log("PhotoGalleryFragment", "galleryDebug:    _handleOwnUserDetailsUpdateFinished old itemCount: " + lastItemCount + " newItemCount: " + newItemCount + " smoothScrollToPosition? " + shouldSmoothScroll + " avatar: " + userProfile.getAvatarImageUrl(true) + " first imageID: " + ((userProfile.getGallery() != null && userProfile.getGallery().length > 0 && userProfile.getGallery()[0] != null) ? userProfile.getGallery()[0].getImageId() : -1));

                    lastItemCount = newItemCount;

                    // After a deletion, selection moves to the first photo when that entry exists
                    // and has a nonzero id.
                    if(onDeletionCompleted && userProfile.getGallery() != null && userProfile.getGallery().length > 0 && userProfile.getGallery()[0] != null && userProfile.getGallery()[0].getImageId() != 0) {
                        selectedImageId = userProfile.getGallery()[0].getImageId();
                    } else if(userProfile.getAvatarImageUrl(true) == null && (userProfile.getGallery() == null || userProfile.getGallery().length <= 0 || (userProfile.getGallery().length == 1 && (userProfile.getGallery()[0] == null || userProfile.getGallery()[0].getImageId() == 0)))) {
                        NavigationManager.getInstance().goBackOnce();
                        return;
                    }
                }

                updateView();
            }
        }
    };

    /**
     * Refreshes the shown profile when a cached full-details profile changes, or requests it again
     * when the cache no longer holds it.
     */
    private final BroadcastReceiver profileChangedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log("PhotoGalleryFragment", "galleryDebug:    _handleUserProfileChanged - onReceive");

            if(getActivity() == null || getActivity().isFinishing() || isRemoving() || isDetached()) { return; }

            String incomingSlug = null;

            // The slug extra is used only when it is a String; otherwise incomingSlug stays null
            // and the broadcast is treated as applying to whatever profile is shown.
            if (intent.hasExtra("FLIRTDS_NOTIF_Param_Data") && intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Data") instanceof String) {
                incomingSlug = (String) intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Data");
            }

            // With no slug yet there is nothing to look up, so the broadcast is ignored.
            if (slug != null && (incomingSlug == null || slug.equals(incomingSlug))) {
                UserProfile cachedProfile = DataCachingManager.getInstance().getFullDetailsOrCurrentProfile(slug);

                // With nothing cached, a load is requested and the view is left as is; a later
                // broadcast of this kind then delivers the profile.
                if(cachedProfile == null) {
                    DataService.getInstance().loadUserProfile(slug, false);
                    return;
                }
                Logger.log("PhotoGalleryFragment", "galleryDebug:    _handleUserProfileChanged - valid update received");
                userProfile = cachedProfile;

                updateView();
            }
        }
    };

    /**
     * Hides the loading symbol when a request fails, but only for the two profile-detail request
     * kinds; every other failed request is ignored here.
     */
    private final BroadcastReceiver requestErrorReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final DataServiceGlobals.RequestIdentifier requestCode = (DataServiceGlobals.RequestIdentifier) intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Data_Request_Code");

            if(requestCode != DataServiceGlobals.RequestIdentifier.UserProfileDetails && requestCode != DataServiceGlobals.RequestIdentifier.UserProfileUsingApiKey) {
                return;
            }

            NavigationManager.getInstance().hideLoadingSymbol();
        }
    };

    /**
     * Handles a finished block or unblock of the shown user. Registered from onCreateView to
     * onDestroyView rather than with the other receivers, so it also hears broadcasts while the
     * fragment is paused.
     */
    private final BroadcastReceiver blockStatusReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Requires a live fragment and a String slug extra; other broadcasts of this action
            // are dropped.
            if(getActivity() == null || getActivity().isFinishing() || isRemoving() || isDetached() || !intent.hasExtra("FLIRTDS_NOTIF_Param_Data") || !(intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Data") instanceof String)) {
                return;
            }

            String incomingSlug = (String) intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Data");
            if (slug == null || !slug.equals(incomingSlug)) {
                return;
            }

            // Continues only when the boolean extra is present and true; a false or missing value
            // ends the handling here.
            if(!intent.hasExtra("FLIRTDS_NOTIF_Param_Data_Extra") || !intent.getBooleanExtra("FLIRTDS_NOTIF_Param_Data_Extra", false)) {
                return;
            }

            // If navigating back is not possible now, the flag defers it to onResume.
            if(!NavigationManager.getInstance().goBackAfterProfileBlocked()) {
                blockStatusChanged = true;
            }
        }
    };

    /**
     * Called last in onResume, once slug and userProfile are resolved, because the owner buttons
     * are wired only when the slug is the current user's.
     */
    private void registerReceivers() {
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(ownProfileUpdateReceiver, new IntentFilter("NOTIF_API_POST_OWN_USER_PROFILE_DETAILS_UPDATE_REQUEST_FINISHED"));
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(profileChangedReceiver, new IntentFilter("NOTIF_CACHED_FULL_DETAILS_USER_PROFILE_CHANGED"));
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(requestErrorReceiver, new IntentFilter("NOTIF_API_REQUEST_ERROR"));
        backButton.setOnClickListener(clickListener);
        // Falls back to the profile's own slug when the field is still null.
        String slugToUse = slug;
        if(slugToUse == null && userProfile != null) {
            slugToUse = userProfile.getSlug();
        }

        if(slugToUse != null && DataCachingManager.getInstance().isCurrentUserSlug(slugToUse)) {
            hiddenToggleButton.setOnClickListener(clickListener);
            avatarButton.setOnClickListener(clickListener);
            optionsButton.setOnClickListener(clickListener);
            removeButton.setOnClickListener(clickListener);
        }
    }

    /**
     * Clears all five click listeners, including ones registerReceivers never set, so no button
     * stays active while paused.
     */
    private void unregisterReceivers() {
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(ownProfileUpdateReceiver);
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(profileChangedReceiver);
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(requestErrorReceiver);
        backButton.setOnClickListener(null);
        hiddenToggleButton.setOnClickListener(null);
        avatarButton.setOnClickListener(null);
        optionsButton.setOnClickListener(null);
        removeButton.setOnClickListener(null);
    }

    //region GALLERY ACTION

    private void updateView() {
        // Does nothing until a profile is known; every caller sets userProfile first.
        if(userProfile != null) {
            if (galleryRecyclerView != null) {
                // The adapter is built once per view and reused; onDestroyView clears it so a new
                // view gets a fresh one. The callback gets the image id and whether the item was
                // clicked.
                if (galleryAdapter == null) {
                    galleryAdapter = new ChatGalleryAdapter(userProfile, (imageId, clicked) -> {
                        // The owner, or any call with clicked false, just changes the selection.
                        // The id check stops the recursive updateView from repeating for an
                        // already selected photo.
                        if(DataCachingManager.getInstance().isCurrentUserSlug(slug) || !clicked) {
                            if (selectedImageId != imageId) {
                                selectedImageId = imageId;
                                updateView();
                            }
                        } else {
                            // For someone else's gallery, a click depends on the hidden-gallery
                            // status: VISIBLE selects, REQUEST selects and then offers to open a
                            // chat, and any other status calls unlockHiddenGallery without
                            // changing the selection.
                            switch(userProfile.getHiddenGalleryStatusIdentifier()) {
                                case VISIBLE:
                                    if (selectedImageId != imageId) {
                                        selectedImageId = imageId;
                                        updateView();
                                    }
                                    break;
                                case REQUEST:
                                    if (selectedImageId != imageId) {
                                        selectedImageId = imageId;
                                        updateView();
                                    }
                                    Runnable sendMessage = () -> {
                                        AppUtils.openChatPage(userProfile.getSlug(), userProfile.getUsername());
                                    };
                                    HashMap data = NotificationManager2.getInstance().getStore().buildProfileMessageNotification(userProfile, sendMessage, true);
                                    NotificationManager2.getInstance().showNotification(Identifiers.NotificationIdentifier.Unspecified, data);

                                    break;
                                default:
                                    AppUtils.unlockHiddenGallery(userProfile, true);
                                    break;
                            }
                        }
                    });
                }

                // setAdapter is called only when the adapter differs, so repeated updates do not
                // reset the strip.
                if (galleryRecyclerView.getAdapter() != galleryAdapter) {
                    galleryRecyclerView.setAdapter(galleryAdapter);
                }

                // Gives the reused adapter the latest profile each time, such as after a hide,
                // avatar change or deletion.
                galleryAdapter.updateProfile(userProfile);
            }

            // Resolves selectedImage from selectedImageId before the background and buttons are
            // drawn from it.
            updateSelectedImage();

            if(selectedImage != null) {
                lastImageId = selectedImage.getImageId();
            }

            // Background image work needs a ready activity and an attached fragment; the buttons
            // below are still updated without it.
            if(MainActivity.getInstance().isReady() && !isDetached() && !isRemoving()) {
                if (backgroundImageHelper == null) {
                    backgroundImageHelper = new BackgroundImageHelper(backgroundView);
                }
                backgroundImageHelper.setScaleType(ImageView.ScaleType.CENTER_CROP);

                // On API level 25 or lower with low memory, the Lottie composition is dropped and
                // a static placeholder is shown instead of the animation.
                if (Build.VERSION.SDK_INT <= 25 && MyApplication.getInstance().hasLowMemory()) {
                    if(animationView.getDrawable() instanceof  LottieDrawable) {
                        if(((LottieDrawable) animationView.getDrawable()).getComposition() != null) {
                            ((LottieDrawable) animationView.getDrawable()).clearComposition();
                        }

                        animationView.setImageDrawable(ImageHelper.getInstance().getPlaceholderImageDrawable());
                    }
                } else if(!animationView.isAnimating()) {
                    animationView.setAnimation(StringIds.loadingAnimation);
                    animationView.playAnimation();
                }

                // Fades the indicator back to full opacity and removes any earlier animation
                // listener.
                animationView.animate().alpha(1f).setListener(null).start();
                animationView.setVisibility(View.VISIBLE);

                if(selectedImage != null) {
                    int width = ImageHelper.getInstance().getImageWidthForIdentifier(Identifiers.ImageWidthIdentifier.FULL_DISPLAY_WIDTH);
                    // A photo is loaded as hidden only if it is flagged hidden and the gallery is
                    // not VISIBLE; a hidden photo in a VISIBLE gallery loads normally.
                    boolean isHidden = selectedImage.isHidden() && userProfile.getHiddenGalleryStatusIdentifier() != HiddenGalleryStatusIdentifier.VISIBLE;

                    ImageHelper.getInstance().displayImageInImageView(
                            selectedImage.getUrl(), width, true, false, isHidden, 0, backgroundView, ColorStringIds.placeholderColor, null, animationView, new ImageHelper.ImageLoadCallback() {
                                @Override
                                public void onImageShown() {
                                    // Once the image is shown, the helper's background is cleared;
                                    // a failed load does nothing, so the placeholder and indicator
                                    // stay as they are.
                                    if (backgroundImageHelper != null) {
                                        backgroundImageHelper.clearBackground();
                                    }
                                }

                                @Override
                                public void onImageFailed(Exception exception) {

                                }
                            },
                            null
                    );
                }
            }

            // Owner controls appear only on the user's own gallery and only once a nonzero image
            // id is selected.
            if(DataCachingManager.getInstance().isCurrentUserSlug(slug) && selectedImageId != 0) {
                optionsButton.setVisibility(View.VISIBLE);
                // Its notice says the photo is being checked, so it shows for such a photo only.
                removeButton.setVisibility(selectedImage != null && !selectedImage.isChecked() ? View.VISIBLE : View.INVISIBLE);
                // For the avatar photo the hide toggle is hidden and the avatar button uses the
                // avatar icon and colour.
                if(selectedImage != null && selectedImage.isAvatar()) {
                    hiddenToggleButton.setVisibility(View.INVISIBLE);
                    avatarButton.setImageResource(DrawableIds.avatar_icon);
                    int backgroundColor = ResourcesCompat.getColor(MyApplication.getInstance().getResources(), ColorStringIds.avatarBackgroundColor, null);
                    avatarButton.setCustomBackgroundColor(backgroundColor);
                } else {
                    hiddenToggleButton.setVisibility(View.VISIBLE);
                    avatarButton.setImageResource(DrawableIds.gallery_icon);
                    int backgroundColor = ResourcesCompat.getColor(MyApplication.getInstance().getResources(), ColorStringIds.galleryBackgroundColor, null);
                    avatarButton.setCustomBackgroundColor(backgroundColor);
                    // A hidden photo cannot be set as avatar, so the avatar button is hidden and
                    // the toggle shows the hidden icon.
                    if(selectedImage != null && selectedImage.isHidden()) {
                        avatarButton.setVisibility(View.INVISIBLE);
                        hiddenToggleButton.setImageResource(DrawableIds.hidden_icon);
                    } else {
                        avatarButton.setVisibility(View.VISIBLE);
                        hiddenToggleButton.setImageResource(DrawableIds.visible_icon);
                    }
                }
            } else {
                // On other users' galleries all four owner buttons stay invisible, matching
                // registerReceivers, which leaves them unwired there.
                hiddenToggleButton.setVisibility(View.INVISIBLE);
                avatarButton.setVisibility(View.INVISIBLE);
                optionsButton.setVisibility(View.INVISIBLE);
                removeButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void updateSelectedImage() {
        // Returns early and keeps the previous selectedImage when the gallery is empty or its
        // first entry is missing or has an id of 0 or less.
        if(userProfile == null || userProfile.getGallery() == null || userProfile.getGallery().length <= 0 || (userProfile.getGallery()[0] == null || userProfile.getGallery()[0].getImageId() <= 0)) { return; }

        selectedImage = null;
        // Linear search for the photo whose id matches selectedImageId.
        for (UserProfileImage otherImage : userProfile.getGallery()) {
            if (selectedImageId == otherImage.getImageId()) {
                selectedImage = otherImage;
                break;
            }
        }

        // An id not found in the gallery, such as 0 from missing arguments, falls back to the
        // avatar image, and its id becomes the selection.
        if(selectedImage == null) {
            selectedImage = userProfile.getAvatarImage();
            selectedImageId = userProfile.getAvatarImage().getImageId();
        }

        // Scrolls 600 ms later, after the strip has laid out. The runnable checks again that the
        // view objects still exist, because the view may be destroyed during the delay.
        if(shouldSmoothScroll) {
            backgroundView.postDelayed(() -> {
                if (layoutManager == null || galleryAdapter == null || galleryRecyclerView == null || galleryRecyclerView.getAdapter() != galleryAdapter)
                    return;

                final int smoothScrollToPositionAtStart = galleryAdapter.indexOfImageId(selectedImageId);

                // Checked again because several updates can post runnables within 600 ms; the
                // first one scrolls and clears the flag, and the rest return without scrolling.
                if( shouldSmoothScroll ) {
                    Logger.log("PhotoGalleryFragment", "updateSelectedUserImage. smoothScrollToPositionAtStart " + smoothScrollToPositionAtStart);
                    layoutManager.startHorizontalSmoothScroll(galleryRecyclerView, smoothScrollToPositionAtStart);
                    shouldSmoothScroll = false;
                }
            }, 600);
        }
    }

    //endregion

    //region FRAGMENT LIFECYCLE

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.log("PhotoGalleryFragment", "userProfileDebug:    UserProfileFragment - onCreate");

        Bundle args = getArguments();

        // Arguments are read only while slug is unset: param1 holds the slug and param2 the image
        // id to select first. onResume repeats the same read.
        if (slug == null && args != null) {
            if (args.containsKey(Identifiers.ParameterKeysIdentifiers.param1.name())) {
                slug = args.getString(Identifiers.ParameterKeysIdentifiers.param1.name());
            }

            if (args.containsKey(Identifiers.ParameterKeysIdentifiers.param2.name())) {
                selectedImageId = args.getInt(Identifiers.ParameterKeysIdentifiers.param2.name());
            }
        }

        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Static flag on the profile screen, kept false while this fragment exists and set back to
        // true in onDestroy.
        UserProfileRedesignedFragment.animateOnLoad = false;
        rootView = inflater.inflate(LayoutIds.photoGalleryLayout, container, false);

        View statusBarPlaceholder = rootView.findViewById(ViewIds.photoGalleryLayout_StatusBarPlaceholder);
        if (statusBarPlaceholder != null) {
            // Sizes the spacer to the status bar height so the content starts below it.
            statusBarPlaceholder.getLayoutParams().height = MainActivity.getInstance().getStatusBarHeight();
        }

        backButton = rootView.findViewById(ViewIds.photoGalleryLayout_BackButton);
        hiddenToggleButton = rootView.findViewById(ViewIds.photoGalleryLayout_HiddenToggleButton);
        avatarButton = rootView.findViewById(ViewIds.photoGalleryLayout_AvatarButton);
        optionsButton = rootView.findViewById(ViewIds.photoGalleryLayout_OptionsButton);
        removeButton = rootView.findViewById(ViewIds.photoGalleryLayout_RemoveButton);
        animationView = rootView.findViewById(ViewIds.photoGalleryLayout_AnimationView);
        backgroundView = rootView.findViewById(ViewIds.photoGalleryLayout_Background);
        // Reset so updateView creates a new helper for the newly inflated background view.
        backgroundImageHelper = null;
        galleryRecyclerView = rootView.findViewById(ViewIds.photoGalleryLayout_RecyclerView);

        // Moves the back button down by the status bar height so it is not drawn under the bar.
        backButton.setTranslationY(MainActivity.getInstance().getStatusBarHeight());

        layoutManager = new MyLinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        galleryRecyclerView.setLayoutManager(layoutManager);
        galleryRecyclerView.setItemAnimator(null);

        // Registered per view, not per resume, so a block finished while paused still sets
        // blockStatusChanged; it is unregistered in onDestroyView.
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(blockStatusReceiver, new IntentFilter("NOTIF_API_Block_Or_Unblock_User_Finished"));

        return rootView;
    }

    @Override
    public void onDestroy() {
        UserProfileRedesignedFragment.animateOnLoad = true;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops every view reference and detaches the adapter's listener so nothing still refers
        // to the old views. Any Throwable during teardown is reported instead of crashing.
        try {
            rootView = null;
            backButton = null;
            hiddenToggleButton = null;
            avatarButton = null;
            optionsButton = null;
            removeButton = null;
            animationView = null;
            backgroundView = null;
            backgroundImageHelper = null;
            galleryRecyclerView.setAdapter(null);
            galleryRecyclerView = null;
            layoutManager = null;
            if(galleryAdapter != null) {
                // Nulling the adapter makes the next updateView build a new one for the new
                // RecyclerView.
                galleryAdapter.detachListener();
                galleryAdapter = null;
            }

            LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(blockStatusReceiver);
        } catch(Throwable t) {
            CrashReporter.report(t);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        Logger.log("PhotoGalleryFragment", "galleryDebug:    onPause()");

        // Stops all profile broadcasts and button clicks while paused; the block receiver stays
        // registered.
        unregisterReceivers();
    }

    @Override
    public void onResume() {
        super.onResume();

        Logger.log("PhotoGalleryFragment", "galleryDebug:    onResume()");

        // After a deferred block, navigating back is tried again and, if it works and the profile
        // is known, a match notification is shown. The early return also skips registerReceivers.
        if(blockStatusChanged) {
            if(NavigationManager.getInstance().goBackAfterProfileBlocked() && userProfile != null) {
                HashMap data2 = NotificationManager2.getInstance().getStore().buildMatchNotification(userProfile);
                NotificationManager2.getInstance().showNotification(Identifiers.NotificationIdentifier.Unspecified, data2);
            }
            return;
        }

        Bundle args = getArguments();

        // Same argument read as in onCreate, for when slug is still unset on resume.
        if (slug == null && args != null) {
            if (args.containsKey(Identifiers.ParameterKeysIdentifiers.param1.name())) {
                slug = args.getString(Identifiers.ParameterKeysIdentifiers.param1.name());
            }

            if (args.containsKey(Identifiers.ParameterKeysIdentifiers.param2.name())) {
                selectedImageId = args.getInt(Identifiers.ParameterKeysIdentifiers.param2.name());
            }
        }

        if(slug != null) {
            // Own gallery: the current user's profile is shown, its size becomes the baseline for
            // deletion detection, and a gallery refresh is requested once if any photo is not yet
            // checked.
            if(DataCachingManager.getInstance().isCurrentUserSlug(slug)) {
                userProfile = DataCachingManager.getInstance().getCurrentUser();

                updateView();

                if(userProfile.getGallery() != null && userProfile.getGallery().length > 0) {
                    lastItemCount = userProfile.getGallery().length;

                    for(UserProfileImage image : userProfile.getGallery()) {
                        if(!image.isChecked()) {
                            DataService.getInstance().requestGalleryRefresh();
                            break;
                        }
                    }
                }
            } else if(userProfile == null) {
                userProfile = DataCachingManager.getInstance().getFullDetailsOrCurrentProfile(slug);

                if(userProfile == null) {
                    DataService.getInstance().loadUserProfile(slug, false);
                } else {
                    if (userProfile.getGallery() != null && userProfile.getGallery().length > 0) {
                        lastItemCount = userProfile.getGallery().length;
                    }
                    updateView();
                }
            } else {
                updateView();
            }
        }

        // Registered after the profile is resolved so broadcasts only arrive once the state they
        // update is in place.
        registerReceivers();
    }

    //endregion
}
