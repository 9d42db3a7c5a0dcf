/*
 * Shows one user profile, either the signed-in user's own, with editable slogan, properties,
 * preferences, like counters and photo upload, or another user's, with a like or unlike button, a
 * block or report menu and an online status in the toolbar. The slug and display name come from
 * the fragment arguments. onResume takes the profile from the cache, binds it with
 * fillViewsWithLoadedUserData and updateToolbarValues, and asks DataService for fresh data. Local
 * broadcasts, registered in onStart and removed in onStop, feed results and errors back into the
 * same two binding methods. The gallery and the option sheets report user actions through the
 * listener overrides, which turn them into DataService calls or notifications.
 */
package app.userprofile;

import app.util.AppUtils;
import app.util.ImageHelper;
import app.util.Logger;

import R.PreferencesAdapter;
import R.UserProfileGalleryAdapter;

import app.notifications.NotificationManager2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.RenderMode;
import com.example.myapp.DataServices.DataAdapter.Responses.CounterLikeAllResponse;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.BodyIdentifier;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.HousingIdentifier;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.KidsIdentifier;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.LeaIntentionIdentifier;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.PreferenceIdentifier;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.ProfessionIdentifier;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.RelationshipIdentifier;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.SportIdentifier;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.VoteIdentifier;
import com.example.myapp.DataServices.DataModel.UserProfile;
import com.example.myapp.DataServices.DataModel.userProfile.UserProfileImage;
import com.example.myapp.DataServices.DataServiceGlobals;
import com.example.myapp.DataServices.DataTransferObjects.UserProfileUpdateRequestDto;
import com.example.myapp.DataServices.DataService;
import com.example.myapp.DataServices.DataCachingManager;
import com.example.myapp.NavigationManager;
import com.example.myapp.MainActivity;
import com.example.myapp.MyApplication;
import com.example.myapp.ColorIds;
import com.example.myapp.DimenIds;
import com.example.myapp.StringIds;
import com.example.myapp.Shared.CustomBackgroundButton;
import com.example.myapp.Shared.CustomBackgroundTextView;
import com.example.myapp.Shared.PreferencesDonutSelector;
import com.example.myapp.Shared.ResultAction;
import com.example.myapp.UserInterface.Shared.MyGridLayoutManager;
import com.example.myapp.UserInterface.Shared.MyRecyclerView;
import com.example.myapp.UserInterface.Shared.BaseFragment;
import com.example.myapp.UserInterface.UserProfile.PhotoGallery.CropIndicator;
import com.example.myapp.ResourceIds;
import com.example.myapp.LayoutIds2;
import com.example.myapp.MenuIds;
import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.constants.Identifiers.NotificationIdentifier;
import com.example.myapp.constants.Identifiers.PageIdentifier;
import com.example.myapp.constants.Identifiers.ParameterKeysIdentifiers;
import com.example.myapp.ImageCropHelper;
import com.example.myapp.LayoutDimens;
import app.labels.IdentifierLabels;
import app.properties.PropertiesBottomSheet;
import app.text.StringUtils;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.yalantis.ucrop.UCrop;

import java.util.Date;
import java.util.HashMap;

import org.springframework.http.HttpStatus;

/**
 * The fragment passes itself to UserProfileGalleryAdapter as the listener argument and clears it
 * again in onDestroyView. The slot, image and gallery callbacks below therefore run on user
 * actions inside the gallery list.
 */
public class UserProfileRedesignedFragment extends BaseFragment implements ProfileImageListener, PropertiesBottomSheet.OptionListener {


	// ------------------------			Private Constants		----------------------------

    private static final String TAG = "UserProfileRedesignedFragment";


	// ------------------------			Private Variables		----------------------------

	private TextView nameAgeView;
	private TextView statusView;
	private ImageView interestIcon;
	private ImageView genderIcon;
	private ImageView relationshipIcon;
	private TextView relationshipLabel;
	private TextView relationshipValue;
	private TextView sizeLabel;
	private TextView sizeValue;
	private ImageView sizeIcon;
	private ImageView bodyIcon;
	private TextView bodyLabel;
	private TextView bodyValue;
	private TextView genderLabel;
	private TextView genderValue;
	private TextView ageRangeLabel;
	private TextView ageRangeValue;
	private View ageDivider;
	private View profileDivider;
	private TextView intentionLabel;
	private TextView intentionValue;
	private ImageView intentionIcon;
	private ImageView cityIcon;
	private TextView cityLabel;
	private TextView cityValue;
	private ImageView professionIcon;
	private TextView professionLabel;
	private TextView professionValue;
	private ImageView sportIcon;
	private TextView sportLabel;
	private TextView sportValue;
	private ImageView housingIcon;
	private TextView housingLabel;
	private TextView housingValue;
	private ImageView kidsIcon;
	private TextView kidsLabel;
	private TextView kidsValue;
	/**
	 * Created on the first showPreferenceSheet call and reused for every later preference tap on
	 * this fragment.
	 */
	private BottomSheetDialog preferencesBottomSheet;
	private MyRecyclerView maybeRecycler;
	private MyRecyclerView dislikeRecycler;
	private MyRecyclerView unassignedRecycler;
	private View unassignedAddHint;
	private View unassignedEmptyView;
	private TextView likeCountView;
	private TextView matchCountView;
	private TextView likedCountView;
	private View imagesBackdrop;
	private View sloganContainer;
	/**
	 * Starts fully transparent in onCreateView and is faded in by fillViewsWithLoadedUserData or
	 * by the delayed reveal posted in onViewCreated.
	 */
	View contentOverlay;
    private LottieAnimationView likeAnimation;
	private LottieAnimationView matchAnimation;
    /**
     * The four preference adapters are created once per view in fillViewsWithLoadedUserData and
     * set to null in onDestroyView. A later bind then only pushes new arrays into them.
     */
    private PreferencesAdapter unassignedPreferencesAdapter;
    private PreferencesAdapter likePreferencesAdapter;
    private PreferencesAdapter maybePreferencesAdapter;
    private PreferencesAdapter dislikePreferencesAdapter;
    private MyRecyclerView likesRecycler;
    private Group registrationGroup;
    private Group otherUserInfoGroup;
    private Group adultContentGroup;
    private Group ownAdultGroup;
    private CustomBackgroundButton firstActionButton;
    private View sendMessageButton;
    private CustomBackgroundButton secondActionButton;
    private View blockUserButton;
    private NestedScrollView scrollView;
    /**
     * Main-thread handler created in onCreateView. It carries the self-rescheduling toolbar status
     * refresh, and unregisterReceivers removes everything queued on it.
     */
    private Handler uiHandler;

	private boolean isLoadingData = false;
	/**
	 * The profile currently shown. For the own profile it is a clone of the cached current user.
	 * For other users it is the cached full details, and it stays set across resumes, so later
	 * visits take the refresh path in onResume.
	 */
	UserProfile loadedUser = null;
	/**
	 * True until the first onResume for another user's profile. While true, that resume loads the
	 * profile from the server instead of binding the cached copy first.
	 */
	private boolean requireFreshData = true;
	/**
	 * Set by blockUnblockReceiver when a block for this profile finished and navigation did not go
	 * back. onResume then returns early instead of loading.
	 */
	private boolean needsRefresh = false;
	private CustomBackgroundTextView sloganView;
	private UserProfileGalleryAdapter galleryAdapter;
	private TextView headerTextView;
	MyRecyclerView galleryRecycler;
	private View likesAddHint;
	private View likesEmptyView;
	private View dislikeAddHint;
	private View dislikeEmptyView;
	private View maybeAddHint;
	private View maybeEmptyView;
	private View preferencesSection;
	private View preferencesDividerEnd;
	SwipeRefreshLayout swipeRefresh;
	/**
	 * Slug of the profile to show, read from the param1 argument. Receivers compare incoming slugs
	 * against it.
	 */
	String requestedSlug;
	/**
	 * Display name from the param2 argument. updateToolbarValues uses it as the title while no
	 * usable profile is loaded.
	 */
	String requestedName;
	/**
	 * The delayed reveal posted in onViewCreated does nothing unless this is true when it runs.
	 */
	boolean readyForEntryAnimation;
	/**
	 * Static, so it is shared by every instance of this fragment. When it is false, the next
	 * first-time reveal sets the alphas directly instead of animating, then sets it back to true,
	 * so a skip lasts for one reveal only.
	 */
	public static boolean animateOnLoad = true;
	/**
	 * requestErrorReceiver sets this back to true when a vote request fails.
	 */
	boolean voteActionCompleted = true;

	/**
	 * The gallery or camera runnable last run from the photo-source notification. The 403 upload
	 * error notification is built with it, and the cancel action clears it.
	 */
	private Runnable pendingAction;
	/**
	 * Uri returned by buildCaptureUri when a camera capture starts. The camera branch of
	 * onActivityResult crops this Uri, because it does not read one from the result intent.
	 */
	private Uri cameraImageUri = null;
	View rootView;
	/**
	 * Created in onCreateView. onDestroyView dismisses it, releases its views and drops the
	 * reference.
	 */
	PropertiesBottomSheet bottomSheetController;

	ImageView galleryEmptyImage;

	/**
	 * Registered in onCreateView and removed in onDestroyView, so unlike the receivers in
	 * registerReceivers it also listens while the fragment is stopped. It reacts only to a
	 * finished block or unblock for the slug shown here.
	 */
	private final BroadcastReceiver blockUnblockReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Checks that the fragment is still attached and that the data extra is a String slug.
			// Any other payload is ignored.
			if(getActivity() != null && !getActivity().isFinishing() && !isRemoving() && !isDetached() && intent.hasExtra("FLIRTDS_NOTIF_Param_Data") && intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Data") instanceof String) {
				String _userSlug = (String) intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Data");
				if(requestedSlug != null && requestedSlug.equals(_userSlug)){
					// A missing or false boolean extra leaves the state unchanged. Only a true
					// value can mark the profile for the early return in onResume.
					if(intent.hasExtra("FLIRTDS_NOTIF_Param_Data_Extra") && intent.getBooleanExtra("FLIRTDS_NOTIF_Param_Data_Extra", false)) {
						// goBackAfterProfileBlocked both decides and performs the navigation. Only
						// when it returns false does this fragment stay, and the flag is set.
						if(!NavigationManager.getInstance().goBackAfterProfileBlocked()) {
							needsRefresh = true;
						}
					}
				}
			}
		}
	};

	/**
	 * These two receivers are built with a reference to this fragment and are registered in
	 * registerReceivers for the own-update and cached-profile-change actions.
	 */
	private final BroadcastReceiver profileUpdatedReceiver = new OwnProfileUpdateReceiver(this);

	private final BroadcastReceiver profileChangedReceiver = new ProfileChangeReceiver(this);

	/**
	 * Called when cached last-action dates change. Only the toolbar status is recomputed, and the
	 * rest of the page is left untouched.
	 */
	private final BroadcastReceiver lastActionReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Logger.debug(TAG,"voteDebug:    _handleUserProfileChanged - onReceive");
			// rootView is null between onDestroyView and a new onCreateView, so a late broadcast
			// cannot touch released views.
			if(getActivity() == null || getActivity().isFinishing() || isRemoving() || isDetached() || rootView == null) {
				return;
			}
			String targetSlug = null;

			if(intent.hasExtra("FLIRTDS_NOTIF_Param_Data") && intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Data") instanceof String) {
				 targetSlug = (String)intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Data");
			}

			// A broadcast without a String slug leaves targetSlug null, which never matches, so it
			// is ignored just like a broadcast for a different profile.
			if (requestedSlug == null || !requestedSlug.equals(targetSlug)) {
				return;
			}

			updateToolbarValues();
		}
	};

	/**
	 * Dispatches on the request code carried in the broadcast. Codes that no branch names are
	 * ignored, and the error status may be absent.
	 */
	private final BroadcastReceiver requestErrorReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent)
		{
			HttpStatus _error = (HttpStatus)intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Error_Code");
			DataServiceGlobals.RequestIdentifier requestCode= (DataServiceGlobals.RequestIdentifier)intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Data_Request_Code");

			// A failed profile load stops the pull-to-refresh spinner and the global loading
			// symbol, which would otherwise keep spinning because no profile broadcast follows.
			if(requestCode == DataServiceGlobals.RequestIdentifier.UserProfileDetails || requestCode == DataServiceGlobals.RequestIdentifier.UserProfileUsingApiKey) {
				if(swipeRefresh != null) {
					swipeRefresh.setRefreshing(false);
				}
				NavigationManager.getInstance().hideLoadingSymbol();
			}
			else if(requestCode == DataServiceGlobals.RequestIdentifier.VoteAction) {
				voteActionCompleted = true;
			}
			else if(requestCode == DataServiceGlobals.RequestIdentifier.MEDIA_UPLOAD && _error != null && _error.value() == 403) {
				HashMap<String, Object> map = NotificationManager2.getInstance().getStore()
						.buildSimpleActionNotification(pendingAction);
				NotificationManager2.getInstance().showNotification(NotificationIdentifier.Notification_General_Error, map);
			}
		}
	};

	/**
	 * Unlike the other receivers, this one does not check isDetached. updateLikeCounters returns
	 * early while rootView is null, which covers the time without a view.
	 */
	private final BroadcastReceiver likeCountersReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if(getActivity() == null || getActivity().isFinishing() || isRemoving() || intent == null) {
				return;
			}
			// The cast yields null when the extra is missing, and updateLikeCounters ignores a
			// null response.
			CounterLikeAllResponse response = (CounterLikeAllResponse)intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Data");
			updateLikeCounters(response);
		}
	};

	/**
	 * Writes the three server counts as plain numbers. A response with counterAllLikeMe 12,
	 * counterAllMatches 3 and counterAllLike 7 shows 12 in likeCountView, 3 in matchCountView and
	 * 7 in likedCountView.
	 */
	private void updateLikeCounters(CounterLikeAllResponse response) {
		if(rootView == null || response == null) return;
		int likePoints = response.getCounterAllLikeMe();
		int matches = response.getCounterAllMatches();
		int liked = response.getCounterAllLike();
		likeCountView.setText(String.valueOf(likePoints));
		matchCountView.setText(String.valueOf(matches));
		likedCountView.setText(String.valueOf(liked));
	}


	// ------------------------			Overrides		----------------------------

	@Override
	public void onSelected(String previousName)
	{
		Logger.debug(TAG,"sloganDebug:    UserProfileFragment - onSaveSloganDesired()");
		if(previousName != null) {
			String previewWithoutSpaces = previousName.replaceAll("\\s+","");

			if(previewWithoutSpaces.isEmpty()) {
				if(sloganView != null && loadedUser != null) {
					sloganView.setText(loadedUser.getSlogan());
				}
			}
			else {
				// The update request carries only the slogan. The view shows the new text at once,
				// without waiting for the server's reply.
				UserProfileUpdateRequestDto dto = new UserProfileUpdateRequestDto();
				dto.setSlogan(previousName);
				DataService.getInstance().updateProfile(dto);
				if (sloganView != null) {
					sloganView.setText(previousName);
				}
			}
		}
	}

	@Override
	public void setArguments(Bundle args)
	{
		super.setArguments(args);
		if(args.containsKey(ParameterKeysIdentifiers.param1.name())) {
			requestedSlug = args.getString(ParameterKeysIdentifiers.param1.name());
		}
        if(args.containsKey(ParameterKeysIdentifiers.param2.name())) {
            requestedName = args.getString(ParameterKeysIdentifiers.param2.name());
        }
	}

	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Logger.debug(TAG, "userProfileDebug:    UserProfileRedesignedFragment - onCreate");
        if(getArguments() != null){
			if(getArguments().containsKey(ParameterKeysIdentifiers.param1.name())) {
				requestedSlug = getArguments().getString(ParameterKeysIdentifiers.param1.name());
			}
            if(getArguments().containsKey(ParameterKeysIdentifiers.param2.name())) {
                requestedName = getArguments().getString(ParameterKeysIdentifiers.param2.name());
            }
        }


		setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        final FragmentActivity activity = getActivity();
        if (activity != null) {
            // White is used as the tint for every menu icon inflated below.
            final int bgColor = ContextCompat.getColor(activity, android.R.color.white);

            if(requestedSlug.equals("leaffair-help-bot") || DataCachingManager.isHelpBotSlug(requestedSlug)) {
                setHasOptionsMenu(false);
            }
            else if(DataCachingManager.getInstance().isCurrentUserSlug(requestedSlug))
            {
                inflater.inflate(MenuIds.own_profile_menu, menu);

                final MenuItem getCredits = menu.findItem(ResourceIds.getCredits);
                final MenuItem settings = menu.findItem(ResourceIds.settings);

                // mutate gives each icon its own drawable state, so the white color filter does
                // not spread to other users of the same drawable resource.
                getCredits.getIcon().mutate().setColorFilter(bgColor, PorterDuff.Mode.SRC_ATOP);
                settings.getIcon().mutate().setColorFilter(bgColor, PorterDuff.Mode.SRC_ATOP);
            }
            else
            {
                inflater.inflate(MenuIds.user_profile_menu, menu);

                final MenuItem adminZone = menu.findItem(ResourceIds.adminZone);

                adminZone.getIcon().mutate().setColorFilter(bgColor, PorterDuff.Mode.SRC_ATOP);

            }
        }
        // Runs even when there is no activity and no menu was inflated, so the base class hook
        // sees every menu pass.
        onCreateOptionsMenuFinished(menu);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        Logger.debug(TAG, "userProfileDebug:    UserProfileRedesignedFragment - onCreateView");
        rootView = inflater.inflate(LayoutIds2.user_profile_redesigned, container, false);


		rootView.findViewById(ResourceIds.resIdLowerEc).requestFocus();


        galleryRecycler = rootView.findViewById(ResourceIds.resIdLowerFc);
		galleryEmptyImage = rootView.findViewById(ResourceIds.resIdLowerGc);
        // Two-column vertical grid for the gallery.
        GridLayoutManager layout = new MyGridLayoutManager(getActivity(), 2, RecyclerView.VERTICAL, false);
        layout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // galleryAdapter is assigned in fillViewsWithLoadedUserData and is also the
                // adapter attached to this list, so the lookup only runs once it exists. Plain
                // images take one column each, so two sit side by side, while the wide types take
                // both columns.
                int viewType = galleryAdapter.getItemViewType(position);
                // view types 2, 3 and 4 span the full row
                if (viewType == 2 ||
                        viewType == 3 ||
						viewType == 4
                        ) {
                    return 2;
                } else {
                    return 1;
                }
            }
        });
        galleryRecycler.setLayoutManager(layout);


		imagesBackdrop = rootView.findViewById(ResourceIds.resIdLowerHc);
        sloganContainer = rootView.findViewById(ResourceIds.resIdLowerYd);
		sloganView = rootView.findViewById(ResourceIds.resIdUpperAd);
        contentOverlay = rootView.findViewById(ResourceIds.resIdLowerWd);
		nameAgeView = rootView.findViewById(ResourceIds.resIdLowerFd);
		headerTextView = rootView.findViewById(ResourceIds.resIdLowerZd);
        firstActionButton = rootView.findViewById(ResourceIds.resIdLowerHd);
        sendMessageButton = rootView.findViewById(ResourceIds.resIdLowerUc);
        secondActionButton = rootView.findViewById(ResourceIds.resIdLowerGd);
        blockUserButton = rootView.findViewById(ResourceIds.resIdLowerXd);
        likeAnimation = rootView.findViewById(ResourceIds.resIdLowerKc);
        matchAnimation = rootView.findViewById(ResourceIds.resIdLowerJc);
        statusView = rootView.findViewById(ResourceIds.resIdLowerDd);
        ageDivider = rootView.findViewById(ResourceIds.resIdLowerNc);
		profileDivider = rootView.findViewById(ResourceIds.resIdLowerTc);
        likeCountView = rootView.findViewById(ResourceIds.resIdLowerPc);
        matchCountView = rootView.findViewById(ResourceIds.resIdLowerQc);
        likedCountView = rootView.findViewById(ResourceIds.resIdLowerOc);
		relationshipLabel = rootView.findViewById(ResourceIds.resIdUpperRc);
		relationshipValue = rootView.findViewById(ResourceIds.resIdUpperSc);
		relationshipIcon = rootView.findViewById(ResourceIds.resIdUpperQc);
		sizeLabel = rootView.findViewById(ResourceIds.resIdUpperXc);
		sizeValue = rootView.findViewById(ResourceIds.resIdUpperYc);
		sizeIcon = rootView.findViewById(ResourceIds.resIdUpperWc);
		bodyLabel = rootView.findViewById(ResourceIds.resIdLowerWc);
		bodyValue = rootView.findViewById(ResourceIds.resIdLowerXc);
		bodyIcon = rootView.findViewById(ResourceIds.resIdLowerVc);
		genderLabel = rootView.findViewById(ResourceIds.resIdUpperUc);
		genderValue = rootView.findViewById(ResourceIds.resIdUpperVc);
		genderIcon = rootView.findViewById(ResourceIds.resIdUpperTc);
		ageRangeLabel = rootView.findViewById(ResourceIds.resIdUpperLc);
		ageRangeValue = rootView.findViewById(ResourceIds.resIdUpperMc);
		interestIcon = rootView.findViewById(ResourceIds.resIdUpperKc);
		intentionLabel = rootView.findViewById(ResourceIds.resIdUpperCc);
		intentionValue = rootView.findViewById(ResourceIds.resIdUpperDc);
		intentionIcon = rootView.findViewById(ResourceIds.resIdUpperBc);
		cityLabel = rootView.findViewById(ResourceIds.resIdUpperIc);
		cityValue = rootView.findViewById(ResourceIds.resIdUpperJc);
		cityIcon = rootView.findViewById(ResourceIds.resIdUpperHc);
		professionLabel = rootView.findViewById(ResourceIds.resIdUpperOc);
		professionValue = rootView.findViewById(ResourceIds.resIdUpperPc);
		professionIcon = rootView.findViewById(ResourceIds.resIdUpperNc);
		sportLabel = rootView.findViewById(ResourceIds.resIdLowerAd);
		sportValue = rootView.findViewById(ResourceIds.resIdLowerBd);
		sportIcon = rootView.findViewById(ResourceIds.resIdUpperZc);
		housingLabel = rootView.findViewById(ResourceIds.resIdUpperFc);
		housingValue = rootView.findViewById(ResourceIds.resIdUpperGc);
		housingIcon = rootView.findViewById(ResourceIds.resIdUpperEc);
		kidsLabel = rootView.findViewById(ResourceIds.resIdLowerZc);
		kidsValue = rootView.findViewById(ResourceIds.resIdUpperAc);
		kidsIcon = rootView.findViewById(ResourceIds.resIdLowerYc);
		preferencesSection = rootView.findViewById(ResourceIds.resIdLowerVd);
		preferencesDividerEnd = rootView.findViewById(ResourceIds.resIdLowerUd);

		likesRecycler = rootView.findViewById(ResourceIds.resIdLowerQd);
		// Each preference list uses a flexbox layout. A value of 0 means ROW for the direction and
		// FLEX_START for the justification in the Flexbox library, so chips run left to right from
		// the start edge. Recycler scrolling is turned off in both directions, and the null check
		// skips all of this if the layout has no such list.
		if(likesRecycler != null)
		{
			FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(getActivity());
			layoutManager.setJustifyContent(0);
			layoutManager.setFlexDirection(0);
			likesRecycler.setLayoutManager(layoutManager);
			likesRecycler.setCanScrollHorizontally(false);
			likesRecycler.setCanScrollVertically(false);
		}
		likesEmptyView = rootView.findViewById(ResourceIds.resIdLowerOd);
		likesAddHint = rootView.findViewById(ResourceIds.resIdLowerPd);

        // Same flexbox setup as the likes list.
        maybeRecycler = rootView.findViewById(ResourceIds.resIdLowerTd);
		if(maybeRecycler != null)
		{
			FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(getActivity());
			layoutManager.setJustifyContent(0);
			layoutManager.setFlexDirection(0);
			maybeRecycler.setLayoutManager(layoutManager);
			maybeRecycler.setCanScrollHorizontally(false);
			maybeRecycler.setCanScrollVertically(false);
		}
		maybeEmptyView = rootView.findViewById(ResourceIds.resIdLowerRd);
		maybeAddHint = rootView.findViewById(ResourceIds.resIdLowerSd);

        // Same flexbox setup as the likes list.
        dislikeRecycler = rootView.findViewById(ResourceIds.resIdLowerKd);
		if(dislikeRecycler != null)
		{
			FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(getActivity());
			layoutManager.setJustifyContent(0);
			layoutManager.setFlexDirection(0);
			dislikeRecycler.setLayoutManager(layoutManager);
			dislikeRecycler.setCanScrollHorizontally(false);
			dislikeRecycler.setCanScrollVertically(false);
		}
		dislikeEmptyView = rootView.findViewById(ResourceIds.resIdLowerId);
		dislikeAddHint = rootView.findViewById(ResourceIds.resIdLowerJd);

        // Same flexbox setup as the likes list. unassignedAddHint is looked up below but never
        // changed in this file, so its layout state counts in the section visibility check of
        // fillViewsWithLoadedUserData.
        unassignedRecycler = rootView.findViewById(ResourceIds.resIdLowerNd);
		if(unassignedRecycler != null)
		{
			FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(getActivity());
			layoutManager.setJustifyContent(0);
			layoutManager.setFlexDirection(0);
			unassignedRecycler.setLayoutManager(layoutManager);
			unassignedRecycler.setCanScrollHorizontally(false);
			unassignedRecycler.setCanScrollVertically(false);
		}
		unassignedEmptyView = rootView.findViewById(ResourceIds.resIdLowerLd);
		unassignedAddHint = rootView.findViewById(ResourceIds.resIdLowerMd);

        ownAdultGroup = rootView.findViewById(ResourceIds.resIdLowerMc);
        otherUserInfoGroup = rootView.findViewById(ResourceIds.resIdLowerLc);
        adultContentGroup = rootView.findViewById(ResourceIds.resIdLowerDc);
        registrationGroup = rootView.findViewById(ResourceIds.resIdLowerIc);

		scrollView = rootView.findViewById(ResourceIds.resIdLowerRc);
		// The scroll bar stays off until the content reveal. Both delayed runnables test
		// isVerticalScrollBarEnabled to decide whether they still have work to do, so only the
		// first one to run turns it on.
		scrollView.setVerticalScrollBarEnabled(false);

		// Below Android P (API 28), both Lottie views use software rendering.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            likeAnimation.setRenderMode(RenderMode.SOFTWARE);
            matchAnimation.setRenderMode(RenderMode.SOFTWARE);
        }

        nameAgeView.setText("");
        statusView.setText("");
		updateLikeCounters(DataService.getInstance().getLikeCounters());
        likeCountView.setText("\u2013");
        matchCountView.setText("\u2013");
        likedCountView.setText("\u2013");
        // Backdrop, slogan and content start transparent. fillViewsWithLoadedUserData fades them
        // in on the first bind that has at least one gallery image.
        imagesBackdrop.setAlpha(0f);
        sloganContainer.setAlpha(0f);
        contentOverlay.setAlpha(0f);
		// All three visibility groups start hidden until fillViewsWithLoadedUserData decides them
		// from the profile and the viewer's settings.
		ownAdultGroup.setVisibility(View.GONE);
		otherUserInfoGroup.setVisibility(View.GONE);
		adultContentGroup.setVisibility(View.GONE);
		swipeRefresh = rootView.findViewById(ResourceIds.swipe_refresh_user_profile);

		bottomSheetController = new PropertiesBottomSheet();
		uiHandler = new Handler(Looper.getMainLooper());

		// Uses the application-wide LocalBroadcastManager. The matching unregister is in
		// onDestroyView, so each view registers this receiver once.
		LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(blockUnblockReceiver, new IntentFilter("NOTIF_API_Block_Or_Unblock_User_Finished"));
        return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// On Android 13 (API 33) and above, the slogan gets its top and bottom padding from
			// dimension resources, while the left and right padding are kept.
			sloganView.setPadding(sloganView.getPaddingLeft(), MyApplication.getInstance().getResources().getDimensionPixelSize(DimenIds.slogan_padding_top), sloganView.getPaddingRight(), MyApplication.getInstance().getResources().getDimensionPixelSize(DimenIds.slogan_padding_bottom));
		}

		// delayed reveal of slogan and content once the entry animation is allowed
		new Handler(Looper.getMainLooper()).postDelayed(() -> {
			// The existing comment covers the purpose; this sets the conditions. The reveal runs
			// 5000 ms after view creation only if a profile is loaded, the view and activity are
			// alive and readyForEntryAnimation is true. The slogan fades in only if it is visible,
			// and the content overlay follows after 220 ms.
			if(loadedUser != null && contentOverlay != null && getActivity() != null && !getActivity().isFinishing() && !isDetached() && !isRemoving() && readyForEntryAnimation) {
				if(sloganContainer != null && sloganContainer.getVisibility() == View.VISIBLE) {
					sloganContainer.animate().alpha(1f).setDuration(200).setInterpolator(new AccelerateDecelerateInterpolator());
				}
				contentOverlay.animate().alpha(1f).setStartDelay(220).setDuration(200).setInterpolator(new AccelerateDecelerateInterpolator());
				// The same check and scroll-bar step as at the end of fillViewsWithLoadedUserData.
				// Whichever runnable runs first turns the bar on and scrolls by one pixel, and the
				// other then skips.
				if(scrollView != null && !scrollView.isVerticalScrollBarEnabled()) {
					scrollView.setVerticalScrollBarEnabled(true);
					scrollView.smoothScrollBy(0, 1);
				}
			}
		}, 5000);
	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {

		int animId;

		if(!enter) {
			animId = nextAnim;
		}
		else {
			animId = 0;
		}

		return super.onCreateAnimation(transit, enter, animId);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		Logger.debug(TAG, "imgUploadDebug:    UserProfileRedesignedFragment - onActivityResult()");

		// Request codes 0 and 1 that come back canceled with no data return at once, without
		// calling super. A gallery pick the user backs out of ends here, for example. Every other
		// result is mapped to a ResultAction, and super is called after the switch.
		if (!((requestCode == 1 || requestCode == 0) && resultCode == Activity.RESULT_CANCELED && data == null)) {
			final ResultAction action = ResultAction.fromInt(requestCode);
			if (action != null) {

				// Shared by both branches. On success, the single cropped Uri is uploaded. The
				// last argument is true only when the static crop indicator is OVAL at that
				// moment, and a crop error is only logged.
				final ImageCropHelper.CropCallback cropCallback = new ImageCropHelper.CropCallback() {
					@Override
					public void onCropSuccess(final Uri outputUri) {
						Logger.debug(TAG,"imgUploadDebug:    UserProfileRedesignedFragment - onActivityResult() - onImageCropped");
						DataService.getInstance().uploadImages(new Uri[]{outputUri}, false, ImageCropHelper.cropIndicator == CropIndicator.OVAL);
					}

					@Override
					public void onCropError(final String error) {
						Logger.debug(TAG,"imgUploadDebug:    UserProfileRedesignedFragment - onActivityResult() - onImageCropFailed");
					}
				};

				switch (action) {
					// A gallery result needs a data intent with a Uri and RESULT_OK to start
					// cropping. A UCrop error result code instead hands the intent to
					// getCropError, and anything else is dropped.
					case UserProfileTakePictureFromGallery: {
						Logger.debug(TAG,"imgUploadDebug:    UserProfileRedesignedFragment - onActivityResult() - UserProfileTakePictureFromGallery");
						if (data != null) {
							Logger.debug(TAG,"imgUploadDebug:    UserProfileRedesignedFragment - onActivityResult() - data != null");
							if (resultCode == Activity.RESULT_OK && data.getData() != null) {
								Logger.debug(TAG,"imgUploadDebug:    UserProfileRedesignedFragment - onActivityResult() - resultCode == Activity.RESULT_OK");
								ImageCropHelper.getInstance().startCrop(data.getData(), ImageCropHelper.cropIndicator, cropCallback);
							} else if (resultCode == UCrop.RESULT_ERROR) {
								// crop error result code
								ImageCropHelper.getInstance().getCropError(data);
							}
						}

						break;
					}
					// The camera branch depends on cameraImageUri set by pickFromCamera. If no
					// capture started in this instance, the field is null and the result is
					// ignored.
					case UserProfileTakePictureFromCamera: {
						Logger.debug(TAG,"imgUploadDebug:    UserProfileRedesignedFragment - onActivityResult() - UserProfileTakePictureFromCamera");
						if (cameraImageUri != null) {
							Logger.debug(TAG,"imgUploadDebug:    UserProfileRedesignedFragment - onActivityResult() - _imageFileUri != null");
							if (resultCode == Activity.RESULT_OK) {
								Logger.debug(TAG,"imgUploadDebug:    UserProfileRedesignedFragment - onActivityResult() - resultCode == Activity.RESULT_OK");
								ImageCropHelper.getInstance().startCrop(cameraImageUri, ImageCropHelper.cropIndicator, cropCallback);
							} else if (resultCode == UCrop.RESULT_ERROR) {
								ImageCropHelper.getInstance().getCropError(data);
							}
						}
						break;
					}
					default:
						break;
				}
			}

			super.onActivityResult(requestCode, resultCode, data);
		}

	}//_onActivityResult

	/**
	 * Returns whatever startCameraCapture returns. pickFromCamera treats a null Uri as no capture
	 * started and keeps clicks blocked in that case.
	 */
	public Uri buildCaptureUri(final boolean continueUpload) {
		return ImageHelper.getInstance().startCameraCapture(this, continueUpload);
	}

	/**
	 * The boolean from startGalleryPicker decides whether pickFromGallery lifts the click
	 * blocking.
	 */
	public boolean hasPickerPermission(final boolean continueUpload) {
		return ImageHelper.getInstance().startGalleryPicker(this, continueUpload);
	}

	@Override
	public void onImageLoaded(int slot, boolean locked) {
		Logger.debug(TAG,"viewLifecycleDebug:    UserProfileRedesignedFragment - onImageClicked - imageId = " + slot + " ; isHidden = " + locked);

		// Taps are ignored until the backdrop has fully faded in. During the reveal at alpha 0.5,
		// for example, a tap does nothing.
		if (imagesBackdrop != null && imagesBackdrop.getAlpha() < 1f) return;

		// Only a locked image on someone else's profile goes through the hidden-gallery status.
		// The own profile, or an unlocked image, opens the gallery directly at the tapped slot.
		if(!DataCachingManager.getInstance().isCurrentUserSlug(loadedUser.getSlug()) && locked) {
			switch (loadedUser.getHiddenGalleryStatusIdentifier()) {
				case VISIBLE: {
					// A fresh RecycledViewPool replaces the shared one before the gallery page
					// opens, so views recycled in this list are not reused there.
					galleryRecycler.setRecycledViewPool(new RecyclerView.RecycledViewPool());
					AppUtils.showUserGallery(loadedUser.getSlug(), slot);
					break;
				}
				case REQUEST: {
					// For the REQUEST status, a notification is shown whose action opens the chat
					// with this user, using their slug and username.
					HashMap<String, Object> map = NotificationManager2.getInstance().getStore()
							.buildProfileMessageNotification(
									loadedUser,
									() -> AppUtils.openChatPage(loadedUser.getSlug(), loadedUser.getUsername()),
									true
							);
					NotificationManager2.getInstance().showNotification(NotificationIdentifier.Unspecified, map);
					break;
				}
				default: {
					// Any other status goes to unlockHiddenGallery with this profile.
					AppUtils.unlockHiddenGallery(loadedUser, true);
					break;
				}
			}
		}
		else {
			AppUtils.showUserGallery(loadedUser.getSlug(), slot);
		}
	}

	@Override
	public void onImageAdded(UserProfileImage image) {
		final Runnable action = () -> DataService.getInstance().setAsProfileImage(image);

		HashMap<String, Object> map = NotificationManager2.getInstance().getStore()
				.buildAddImageNotification(image.getUrl(), action);
		NotificationManager2.getInstance().showNotification(NotificationIdentifier.Unspecified, map);
	}

	@Override
	public void onImageDeleted(UserProfileImage image) {
		HashMap<String, Object> map = NotificationManager2.getInstance().getStore()
				.buildImageInfoNotification(image.getUrl());
		NotificationManager2.getInstance().showNotification(NotificationIdentifier.Unspecified, map);
	}

	@Override
	public void onImageVisibilityChanged(int slot, boolean visible) {
		if (visible) {
			DataService.getInstance().showImage(slot);
		} else {
			DataService.getInstance().hideImage(slot);
		}
	}

	@Override
	public void onImageSelected(UserProfileImage image) {
		Runnable reportAction = () -> {
			Bundle data = new Bundle();
			data.putString(ParameterKeysIdentifiers.param1.name(), requestedSlug);
			data.putString(ParameterKeysIdentifiers.param2.name(), image.getUrl());
			NavigationManager.getInstance().goToPage(PageIdentifier.Page_ReportUser, data);
		};
		HashMap<String, Object> map = NotificationManager2.getInstance().getStore()
				.buildLinkNotification(image.getUrl(), reportAction, null);
		NotificationManager2.getInstance().showNotification(NotificationIdentifier.Unspecified, map);
	}

	@Override
	public void onConfirm() {
		UserProfileUpdateRequestDto dto = new UserProfileUpdateRequestDto();
		dto.setSlogan(" ");
		DataService.getInstance().updateProfile(dto);
		if (sloganView != null) {
			sloganView.setText("");
		}
	}

	@Override
	public void onImageOrderChanged(int slot, boolean completed) {
		if (completed) {
			DataService.getInstance().commitImageOrder();
		} else {
			DataService.getInstance().moveImage(slot);
		}
	}

	@Override
	public void onResume()
	{
        super.onResume();
        Logger.debug(TAG, "userProfileDebug:    UserProfileRedesignedFragment - onResume()");

		// Without a signed-in current user nothing is bound, because fillViewsWithLoadedUserData
		// needs it for the viewer-side checks.
		if(getActivity() == null || getActivity().isFinishing() || isDetached() || isRemoving() || DataCachingManager.getInstance().getCurrentUser() == null) {
			return;
		}
        // After a block finished for this profile, the page is not reloaded. The match
        // notification is shown only if going back now succeeds and a profile was loaded.
        if(needsRefresh) {
        	if(NavigationManager.getInstance().goBackAfterProfileBlocked() && loadedUser != null) {
				HashMap<String, Object> map = NotificationManager2.getInstance().getStore()
						.buildMatchNotification(loadedUser);
				NotificationManager2.getInstance().showNotification(NotificationIdentifier.Unspecified, map);
			}
          	return;
        }

        // The title is cleared first. updateToolbarValues below writes the username, or the
        // requested name as a fallback.
        if(toolbar != null){
        	toolbar.setTitle("");
		}
        MainActivity.getInstance().getPageLifecycleHandler().resume();

        // Fills in the slug and name if either is still missing. The name is read only when the
        // slug key is present too.
        if((requestedSlug == null || requestedName == null) && getArguments() != null) {
            Bundle args = getArguments();
            if (args.containsKey(ParameterKeysIdentifiers.param1.name())) {
                requestedSlug = args.getString(ParameterKeysIdentifiers.param1.name());

                if(args.containsKey(ParameterKeysIdentifiers.param2.name())) {
                    requestedName = args.getString(ParameterKeysIdentifiers.param2.name());
                }
            }
        }

		// For the own profile, a clone is taken so that changes made to loadedUser do not alter
		// the cached current user. If cloning is not supported, the shared cached instance is used
		// instead.
		if(DataCachingManager.getInstance().isCurrentUserSlug(requestedSlug)){
        	UserProfile currentProfile;

        	try {
        		currentProfile = (UserProfile)DataCachingManager.getInstance().getCurrentUser().clone();
			}
        	catch (CloneNotSupportedException e) {
				currentProfile = DataCachingManager.getInstance().getCurrentUser();
			}

        	if(currentProfile != null) {
				// The like counters are asked for on every show; likeCountersReceiver fills them in.
				DataService.getInstance().requestCounterLikeAll();
				loadedUser = currentProfile;
				updateToolbarValues();
				fillViewsWithLoadedUserData();
				// If any image in the gallery is not yet checked, the own profile is refreshed
				// once. For example, three images with only the second unchecked cause one
				// refreshOwnProfile call, while an empty or null gallery causes none.
				if (loadedUser.getGallery() != null && loadedUser.getGallery().length > 0) {
					boolean refreshNeeded = false;

					for (UserProfileImage image : loadedUser.getGallery()) {
						if (!image.isChecked()) {
							refreshNeeded = true;
							break;
						}
					}

					if (refreshNeeded) {
						DataService.getInstance().refreshOwnProfile();
					}
				}
			}
		}
		else {
			// First show of another user's profile. A pending profile redirect turns off the fresh
			// load, and the cache lookup falls back to the current profile data for this slug.
			if (loadedUser == null) {
				if (NavigationManager.getInstance().profileRedirectPending) requireFreshData = false;
				loadedUser = DataCachingManager.getInstance().getFullDetailsOrCurrentProfile(requestedSlug);
				updateToolbarValues();

				// With fresh data required, or nothing cached, the page waits for loadUserProfile
				// and its broadcast. Otherwise the cached copy is shown at once and refreshed in
				// the background.
				if(requireFreshData || loadedUser == null) {
					DataService.getInstance().loadUserProfile(requestedSlug, requireFreshData);
				}
				else {
					fillViewsWithLoadedUserData();
					DataService.getInstance().refreshProfile(loadedUser, requireFreshData);
				}
			} else {
				updateToolbarValues();
				fillViewsWithLoadedUserData();
				DataService.getInstance().refreshProfile(loadedUser, false);
			}

			// Both flags are reset here, so every later resume of this instance takes the
			// cached-bind and refresh path.
			NavigationManager.getInstance().profileRedirectPending = false;
			requireFreshData = false;
		}
    }

	@Override
	public void onPause() {
		super.onPause();
		Logger.debug(TAG, "userProfileDebug:    UserProfileRedesignedFragment - onPause()");

		if(toolbar != null){
			toolbar.clearIcons();
		}

		NavigationManager.getInstance().hideLoadingSymbol();
		MainActivity.getInstance().getPageLifecycleHandler().pause();
	}

	@Override
	public void onStart() {
        super.onStart();
        registerReceivers();
    }

    @Override
    public void onStop() {
        Logger.debug(TAG, "userProfileDebug:    UserProfileRedesignedFragment - onStop()");
        unregisterReceivers();
        super.onStop();
    }

	private void registerReceivers()
	{
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(profileUpdatedReceiver, new IntentFilter("NOTIF_API_POST_OWN_USER_PROFILE_DETAILS_UPDATE_REQUEST_FINISHED"));
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(profileChangedReceiver, new IntentFilter("NOTIF_CACHED_FULL_DETAILS_USER_PROFILE_CHANGED"));
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(lastActionReceiver, new IntentFilter("NOTIF_CACHED_USERS_LAST_ACTION_AT_CHANGED"));
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(requestErrorReceiver, new IntentFilter("NOTIF_API_REQUEST_ERROR"));
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(likeCountersReceiver, new IntentFilter("NOTIF_API_GET_COUNTER_ALL_REQUEST_FINISHED"));

		// Falls back to the loaded profile's slug when no slug was requested. With neither set, no
		// refresh or click listeners are attached at all.
		String targetSlug = requestedSlug != null ? requestedSlug : (loadedUser != null ? loadedUser.getSlug() : null);

		if(targetSlug != null) {
			// While the main activity blocks refreshes, the pull only stops the spinner. Otherwise
			// the own profile is refreshed, or the requested profile is reloaded without forcing
			// fresh data.
			swipeRefresh.setOnRefreshListener(() -> {
				if (MainActivity.getInstance().isRefreshBlocked()) {
					if (swipeRefresh != null) {
						swipeRefresh.setRefreshing(false);
					}
					return;
				}
				if (DataCachingManager.getInstance().isCurrentUserSlug(targetSlug)) {
					DataService.getInstance().refreshOwnProfile();
				} else {
					DataService.getInstance().loadUserProfile(requestedSlug, false);
				}
			});

			// On the own profile, the slogan, every property value and the three counters open
			// editors through the shared click listener. On another profile only the two action
			// buttons respond.
			if (DataCachingManager.getInstance().isCurrentUserSlug(targetSlug)) {
				sloganView.setOnClickListener(clickListener);
				relationshipValue.setOnClickListener(clickListener);
				sizeValue.setOnClickListener(clickListener);
				bodyValue.setOnClickListener(clickListener);
				genderValue.setOnClickListener(clickListener);
				ageRangeValue.setOnClickListener(clickListener);
				intentionValue.setOnClickListener(clickListener);
				cityValue.setOnClickListener(clickListener);
				professionValue.setOnClickListener(clickListener);
				sportValue.setOnClickListener(clickListener);
				housingValue.setOnClickListener(clickListener);
				kidsValue.setOnClickListener(clickListener);
				likeCountView.setOnClickListener(clickListener);
				matchCountView.setOnClickListener(clickListener);
				likedCountView.setOnClickListener(clickListener);
			} else {
				firstActionButton.setOnClickListener(clickListener);
				secondActionButton.setOnClickListener(clickListener);
			}
		}
	}

    private void unregisterReceivers()
    {
		LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(profileUpdatedReceiver);
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(profileChangedReceiver);
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(lastActionReceiver);
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(requestErrorReceiver);
		LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(likeCountersReceiver);

		if (swipeRefresh != null) {
			swipeRefresh.setOnRefreshListener(null);
			swipeRefresh.setRefreshing(false);
		}

		sloganView.setOnClickListener(null);

		firstActionButton.setOnClickListener(null);
		secondActionButton.setOnClickListener(null);
        sendMessageButton.setOnClickListener(null);
		likeAnimation.removeAllAnimatorListeners();
        likeAnimation.cancelAnimation();
        blockUserButton.setOnClickListener(null);
		matchAnimation.removeAllAnimatorListeners();
		matchAnimation.cancelAnimation();

        relationshipValue.setOnClickListener(null);
        sizeValue.setOnClickListener(null);
        bodyValue.setOnClickListener(null);
        genderValue.setOnClickListener(null);
        ageRangeValue.setOnClickListener(null);
        intentionValue.setOnClickListener(null);
        cityValue.setOnClickListener(null);
        professionValue.setOnClickListener(null);
        sportValue.setOnClickListener(null);
        housingValue.setOnClickListener(null);
        kidsValue.setOnClickListener(null);
        likeCountView.setOnClickListener(null);
        matchCountView.setOnClickListener(null);
        likedCountView.setOnClickListener(null);

		// This drops the pending toolbar status refresh. It is scheduled again the next time
		// updateToolbarValues runs from onResume.
		if(uiHandler != null) {
			uiHandler.removeCallbacksAndMessages(null);
		}
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == ResourceIds.getCredits) {
			AppUtils.showBuyCreditsPage(false);
		} else if (item.getItemId() == ResourceIds.settings) {
			AppUtils.showSettingsPage();
		} else if (item.getItemId() == ResourceIds.adminZone) {
			if(loadedUser != null) {
				// Shows the loading symbol and sends the block request. Its completion arrives as
				// the block-finished broadcast handled by blockUnblockReceiver.
				final Runnable blockAction = () -> {
					NavigationManager.getInstance().showLoadingSymbolWithDelay(true, false);
					DataService.getInstance().blockUser(requestedSlug);
				};
				final Runnable reportAction = () -> {
					Bundle data = new Bundle();
					data.putString(ParameterKeysIdentifiers.param1.name(), requestedSlug);
					NavigationManager.getInstance().goToPage(PageIdentifier.Page_ReportUser, data);
				};
				HashMap<String, Object> map = NotificationManager2.getInstance().getStore()
						.buildBlockOrReportNotification(loadedUser, blockAction, reportAction);
				new Handler(Looper.getMainLooper()).postDelayed(() -> {
					NotificationManager2.getInstance().showNotification(NotificationIdentifier.Unspecified, map);
				}, 150);
			}
        }
        return super.onOptionsItemSelected(item);
    }

	/**
	 * Writes the toolbar title, avatar and, for other users, an online status. It then schedules
	 * itself to run again when the computed status window ends.
	 */
	final void updateToolbarValues() {
    	Logger.debug(TAG, "toolbarSubtitlesDebug:     UserProfileRedesignedFragment - updateToolbarValues()");

    	if(getActivity() == null || getActivity().isFinishing() || isRemoving() || isDetached() || toolbar == null) {
			return;
		}

    	// Without a username or slug there is nothing to show, so the requested name, or an empty
    	// string, becomes the title. The subtitle is set to a single space.
    	if(loadedUser == null || loadedUser.getUsername() == null || loadedUser.getSlug() == null) {
			toolbar.setTitle(requestedName== null ? "" : requestedName);
        	toolbar.setSubtitle(" ");
			return;
		}

        final boolean isCurrentUser = DataCachingManager.getInstance().isCurrentUserSlug(loadedUser.getSlug());
		final boolean isHelpBot = loadedUser.getSlug().equals("leaffair-help-bot");

        // The subtitle and the status line are shown only for other users.
        final boolean setSubtitle =  !isCurrentUser;

        // The cache lookup gets the profile's own last-action date as its second argument.
        final Date lastAction = DataCachingManager.getInstance().getLastActionDate(loadedUser.getSlug(), loadedUser.getLastActionDate());
        long refreshAt = -1;
        int regState = 0;
        // The help bot skips the time calculation. It keeps state 0 and refreshAt -1, so it always
        // shows as online and never schedules a refresh.
        if(!isHelpBot) {
            regState = AppUtils.getHourWindowState(lastAction);
            refreshAt = AppUtils.getTimeLeftUntilHour(lastAction);
        }

        toolbar.showProfileAvatar(loadedUser, setSubtitle, regState);

		Logger.debug(TAG, "toolbarSubtitlesDebug:     UserProfileRedesignedFragment - updateToolbarValues() - setTitle to " + loadedUser.getUsername());

        if(!isCurrentUser) {
            String statusString = null;

            // State 0 means online and state 1 means just left. Any other state shows "last
            // active" with a relative time if a date exists, otherwise the status string stays
            // null.
            if(isHelpBot || regState == 0) {
                Logger.debug(TAG, "toolbarSubtitlesDebug:      - updateToolbarValues() - user is online");
                statusString = MainActivity.getInstance().getString(StringIds.status_online);
            }
            else if(regState == 1) {
                Logger.debug(TAG, "toolbarSubtitlesDebug:      - updateToolbarValues() - user just left");
                statusString = MainActivity.getInstance().getString(StringIds.status_just_left);
            }
            else if(lastAction != null && !lastAction.toString().isEmpty()) {
                Logger.debug(TAG, "toolbarSubtitlesDebug:      - updateToolbarValues() - last action was " + lastAction);
                statusString = MainActivity.getInstance().getString(StringIds.status_last_active, AppUtils.getRelativeTimeString(MainActivity.getInstance(), lastAction));
            }


            // Removing everything queued on uiHandler first keeps a single pending refresh. For
            // example, refreshAt 90000 runs this method again after 90 seconds to recompute the
            // state. A negative value schedules nothing.
            if(refreshAt >= 0) {
                uiHandler.removeCallbacksAndMessages(null);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if(getActivity() == null || getActivity().isFinishing() || isRemoving() || isDetached() || rootView == null) {
                            return;
                        }

                        updateToolbarValues();

                    }//run
                }, refreshAt);
            }


            toolbar.setSubtitleText(statusString, true );
			Logger.debug(TAG, "toolbarSubtitlesDebug:     UserProfileRedesignedFragment - updateToolbarValues() - setSubTitle to " + statusString);
        }

        // The title is set for every profile, own included, and carries the window state computed
        // above.
        toolbar.setTitleText(loadedUser.getUsername(), false, regState);

    }//_updateToolbarValues

	/**
	 * Binds loadedUser into every view. On the first bind with images it also runs the staggered
	 * fade-in. It does nothing unless both the shown profile and the signed-in user are available.
	 */
	final void fillViewsWithLoadedUserData() {
        Logger.debug(TAG, "sloganVisibilityDebug:     UserProfileRedesignedFragment - _fillViewsWithLoadedUsersData()");

		if(loadedUser == null || DataCachingManager.getInstance().getCurrentUser() == null) {
			return;
		}

        final boolean isCurrentUser = DataCachingManager.getInstance().isCurrentUserSlug(loadedUser.getSlug());
        // Adult-content permission comes from the viewer's own properties, not from the profile
        // being shown. Missing properties count as no permission.
        final boolean hasAdultContentPermission = DataCachingManager.getInstance().getCurrentUser().getProperties() != null && DataCachingManager.getInstance().getCurrentUser().getProperties().showAdultContent();

        long delayed = 0;

		// One gallery adapter per view lifetime. Stable ids are set only while no observer is
		// registered, since RecyclerView rejects that change once observers exist.
		if(galleryAdapter == null) {
			galleryAdapter = new UserProfileGalleryAdapter(loadedUser, isCurrentUser, this);
			if (!galleryAdapter.hasObservers()) {
				galleryAdapter.setHasStableIds(true);
			}
			galleryAdapter.showHeader(getString(StringIds.about));
			galleryAdapter.setUseCompactLayout(true);
		}
		// The adapter is attached only when the list does not already hold it, which avoids a full
		// rebind on every refresh.
		if(galleryRecycler.getAdapter() == null || galleryRecycler.getAdapter() != galleryAdapter) galleryRecycler.setAdapter(galleryAdapter);
		galleryAdapter.updateProfile(loadedUser);

        // The reveal runs only while the backdrop is still transparent and the gallery has at
        // least one image. The base delay is 400 ms, or 800 ms on low memory. With 400, the
        // backdrop starts at 600 ms, the slogan at 819 ms and the overlay at 1040 ms.
        if(imagesBackdrop.getAlpha() == 0 && galleryAdapter.getImageCount() > 0) {
            Logger.debug(TAG, "sloganVisibilityDebug:     _fillViewsWithLoadedUsersData() - initial");

            delayed = MyApplication.getInstance().hasLowMemory() ? 800L : 400L;

            // The slogan is shown for the own profile even when empty, keeping its hint, and for
            // others only when it is not blank. For others the hint is removed so an empty slogan
            // shows nothing.
            if(sloganContainer.getVisibility() == View.VISIBLE && (isCurrentUser || !StringUtils.isBlank(loadedUser.getSlogan()))) {
				if(sloganView != null) {
					sloganView.setText(loadedUser.getSlogan());
					if(!isCurrentUser) sloganView.setHint(null);
				}
                if(animateOnLoad) {
                    if (sloganContainer.getAlpha() == 0) {
                        sloganContainer.animate().alpha(1f).setStartDelay(delayed + 419).setDuration(200).setInterpolator(new AccelerateDecelerateInterpolator());
                    }
                }
                else {
                    sloganContainer.setAlpha(1f);       // skip animation
                }

                sloganContainer.setVisibility(View.VISIBLE);
            }
            else {
                sloganContainer.setVisibility(View.GONE);
            }

            if(animateOnLoad) {
                imagesBackdrop.animate().alpha(1f).setStartDelay(delayed + 200).setDuration(200).setInterpolator(new AccelerateDecelerateInterpolator());

                if (contentOverlay.getAlpha() == 0) {
                    contentOverlay.animate().alpha(1f).setStartDelay(delayed + 640).setDuration(200).setInterpolator(new AccelerateDecelerateInterpolator());
                }
            }
            else{
                imagesBackdrop.setAlpha(1f);       // skip animation
                contentOverlay.setAlpha(1f);       // skip animation

                animateOnLoad = true;
            }
        }

		// The adult groups need the viewer's permission. The own-only adult group also needs the
		// shown profile to be the viewer's own.
		if(hasAdultContentPermission) {
			adultContentGroup.setVisibility(View.VISIBLE);
			if(isCurrentUser) {
				ownAdultGroup.setVisibility(View.VISIBLE);
			}
			else {
				ownAdultGroup.setVisibility(View.GONE);
			}
		}
		else {
			adultContentGroup.setVisibility(View.GONE);
			ownAdultGroup.setVisibility(View.GONE);
		}
		// The like counters are the own profile's, whatever its adult-content setting.
		requireView().findViewById(com.example.myapp.R.id.own_counters_group).setVisibility(isCurrentUser ? View.VISIBLE : View.GONE);

        // Both branches hide the registration group and both dividers. They differ in the
        // other-user info group and in the name text: "you" for the own profile, "name, age" for
        // others, such as "Alex, 29".
        if(isCurrentUser) {
        	otherUserInfoGroup.setVisibility(View.GONE);
        	nameAgeView.setText(StringIds.you);
            registrationGroup.setVisibility(View.GONE);
			ageDivider.setVisibility(View.GONE);
			profileDivider.setVisibility(View.GONE);
        }
        else {
        	otherUserInfoGroup.setVisibility(View.VISIBLE);
            String userString = loadedUser.getUsername() + ", " + loadedUser.getAge();
			profileDivider.setVisibility(View.GONE);
            nameAgeView.setText(userString);
            registrationGroup.setVisibility(View.GONE);
			ageDivider.setVisibility(View.GONE);
        }

        if(!isCurrentUser) {
			// NO_VOTE and LIKE_ME show the like action with primary text on a light background
			// with a primary border. Any other vote shows the unlike action with white text on a
			// primary background and no border.
			if(loadedUser.getVoteIdentifier() == VoteIdentifier.NO_VOTE || loadedUser.getVoteIdentifier() == VoteIdentifier.LIKE_ME) {
				secondActionButton.setText(StringIds.action_like);
				secondActionButton.setTextColor(ResourcesCompat.getColor(getResources(), ColorIds.primary, null));
				secondActionButton.setShadowStyle(
						ColorIds.primary,
						DimenIds.radius_half,
						DimenIds.padding,
						Gravity.CENTER,
						ColorIds.gray_ef,
						ColorIds.primary,
						DimenIds.border_thickness
				);
			} else {
				secondActionButton.setText(StringIds.action_unlike);
				secondActionButton.setTextColor(Color.WHITE);
				secondActionButton.setShadowStyle(
						ColorIds.primary,
						DimenIds.radius_half,
						DimenIds.padding,
						Gravity.CENTER,
						ColorIds.primary,
						0,
						0
				);
			}
        }

        // The own profile uses a fixed string. Others get their username formatted into the status
        // template.
        String statusString;
        if(isCurrentUser) {
            statusString = getString(StringIds.status_last_active_me);
        }
        else {
            statusString = String.format(getString(StringIds.status_last_active_other), loadedUser.getUsername());
        }
        statusView.setText(statusString);

		int primary = ResourcesCompat.getColor(getResources(), ColorIds.primary, null);
		int gray8a = ResourcesCompat.getColor(getResources(), ColorIds.gray_8a, null);
		int black = ResourcesCompat.getColor(getResources(), ColorIds.gray_8a, null);

        // Without settings, the gender, age-range and intention rows are left as they are. A null
        // search gender tints the gender icon gray, and any set value tints it with the primary
        // color.
        if(loadedUser.getSettings() != null) {
            if(genderValue != null) {
				if(loadedUser.getSettings().getSearchGenderIdentifier() == null) {
					if(genderIcon != null) genderIcon.setColorFilter(gray8a);
					genderLabel.setTextColor(black);
				}
				else {
					if(genderIcon != null) genderIcon.setColorFilter(primary);
					genderLabel.setTextColor(primary);
				}
				genderValue.setText(IdentifierLabels.searchGenderLabel(loadedUser.getSettings().getSearchGenderIdentifier()));
			}
            if(loadedUser.getSettings() != null) {
                if (ageRangeValue != null) {
                    // statusString is reused as a scratch variable here, after the status view was
                    // already set. Ages 25 and 35 give "25 - 35".
                    statusString = loadedUser.getSettings().getAge_from() + " - " + loadedUser.getSettings().getAge_to();
                    ageRangeValue.setText(statusString);
                }
                if (intentionValue != null) {
                    // Intention is shown only on the own profile, gray when not stated or null. On
                    // other profiles the value, icon and label are hidden.
                    if(isCurrentUser) {
						if(loadedUser.getSettings().getLeaIntentionIdentifier() == LeaIntentionIdentifier.NOT_STATED || loadedUser.getSettings().getLeaIntentionIdentifier() == null) {
							if(intentionIcon != null) intentionIcon.setColorFilter(gray8a);
							if(intentionLabel != null) intentionLabel.setTextColor(black);
						}
						else {
							if(intentionIcon != null) intentionIcon.setColorFilter(primary);
							if(intentionLabel != null) intentionLabel.setTextColor(primary);
						}
						intentionValue.setText(IdentifierLabels.leaIntentionLabel(loadedUser.getSettings().getLeaIntentionIdentifier()));
					}
                    else {
                    	intentionValue.setVisibility(View.GONE);
						if(intentionIcon != null) intentionIcon.setVisibility(View.GONE);
						if(intentionLabel != null) intentionLabel.setVisibility(View.GONE);
					}
                }
            }
        }

		// Each property row follows the same rule. NotStated gives a gray icon and label, any
		// other value gives primary. A null identifier leaves that row untouched.
		if(loadedUser.getProperties() != null) {
			if(relationshipValue != null && loadedUser.getProperties().getRelationshipIdentifier() != null) {
				if(loadedUser.getProperties().getRelationshipIdentifier() == RelationshipIdentifier.NotStated) {
					if(relationshipIcon != null) relationshipIcon.setColorFilter(gray8a);
					relationshipLabel.setTextColor(black);
				}
				else {
					if(relationshipIcon != null) relationshipIcon.setColorFilter(primary);
					relationshipLabel.setTextColor(primary);
				}
				relationshipValue.setText(IdentifierLabels.relationshipLabel(loadedUser.getProperties().getRelationshipIdentifier()));
			}

			if(sizeValue != null) {
				// A size of 0 or 138 gets the gray styling, and any other size gets primary. The
				// label text is always rebuilt from the raw size.
				if(loadedUser.getProperties().getSize() == 0 || loadedUser.getProperties().getSize() == 138) {
					if(sizeIcon != null) sizeIcon.setColorFilter(gray8a);
					sizeLabel.setTextColor(black);
				}
				else {
					if(sizeIcon != null) sizeIcon.setColorFilter(primary);
					sizeLabel.setTextColor(primary);
				}
				sizeValue.setText(IdentifierLabels.heightLabel(loadedUser.getProperties().getSize()));
			}
			if(bodyValue != null && loadedUser.getProperties().getBodyIdentifier() != null) {
				if(loadedUser.getProperties().getBodyIdentifier() == BodyIdentifier.NotStated) {
					if(bodyIcon != null) bodyIcon.setColorFilter(gray8a);
					bodyLabel.setTextColor(black);
				}
				else {
					if(bodyIcon != null) bodyIcon.setColorFilter(primary);
					bodyLabel.setTextColor(primary);
				}
				bodyValue.setText(IdentifierLabels.bodyLabel(loadedUser.getProperties().getBodyIdentifier()));
			}

			if(professionValue != null && loadedUser.getProperties().getProfessionIdentifier() != null) {
				if(loadedUser.getProperties().getProfessionIdentifier() == ProfessionIdentifier.NotStated) {
					if(professionIcon != null) professionIcon.setColorFilter(gray8a);
					professionLabel.setTextColor(black);
				}
				else {
					if(professionIcon != null) professionIcon.setColorFilter(primary);
					professionLabel.setTextColor(primary);
				}
				professionValue.setText(IdentifierLabels.professionLabel(loadedUser.getProperties().getProfessionIdentifier()));
			}
			if(sportValue != null && loadedUser.getProperties().getSportIdentifier() != null) {
				if(loadedUser.getProperties().getSportIdentifier() == SportIdentifier.NotStated) {
					if(sportIcon != null) sportIcon.setColorFilter(gray8a);
					sportLabel.setTextColor(black);
				}
				else {
					if(sportIcon != null) sportIcon.setColorFilter(primary);
					sportLabel.setTextColor(primary);
				}
				sportValue.setText(IdentifierLabels.sportLabel(loadedUser.getProperties().getSportIdentifier()));
			}
			if(housingValue != null && loadedUser.getProperties().getHousingIdentifier() != null) {
				if(loadedUser.getProperties().getHousingIdentifier() == HousingIdentifier.NotStated) {
					if(housingIcon != null) housingIcon.setColorFilter(gray8a);
					housingLabel.setTextColor(black);
				}
				else {
					if(housingIcon != null) housingIcon.setColorFilter(primary);
					housingLabel.setTextColor(primary);
				}
				housingValue.setText(IdentifierLabels.housingLabel(loadedUser.getProperties().getHousingIdentifier()));
			}
			if(kidsValue != null && loadedUser.getProperties().getKidsIdentifier() != null) {
				if(loadedUser.getProperties().getKidsIdentifier() == KidsIdentifier.NotStated) {
					if(kidsIcon != null) kidsIcon.setColorFilter(gray8a);
					kidsLabel.setTextColor(black);
				}
				else {
					if(kidsIcon != null) kidsIcon.setColorFilter(primary);
					kidsLabel.setTextColor(primary);
				}
				kidsValue.setText(IdentifierLabels.kidsLabel(loadedUser.getProperties().getKidsIdentifier()));
			}
        }

		if(cityValue != null)
		{
			// A blank city is styled gray.
			if(StringUtils.isBlank(loadedUser.getCity())) {
				if(cityIcon != null) cityIcon.setColorFilter(gray8a);
				cityLabel.setTextColor(black);
			}
			else {
				if(cityIcon != null) cityIcon.setColorFilter(primary);
				cityLabel.setTextColor(primary);
			}
			cityValue.setText(loadedUser.getCity());
			// On the own profile, a city of 20 or more characters gets half the city_padding_end
			// dimension as end padding. A 32 px dimension gives 16 px, for example. Shorter
			// cities, null, and other users' profiles get 0.
			if(isCurrentUser && loadedUser.getCity() != null && loadedUser.getCity().length() >= 20) {
				int padding = MyApplication.getInstance().getResources().getDimensionPixelSize(LayoutDimens.city_padding_end) / 2;
				cityValue.setPadding(cityValue.getPaddingLeft(), cityValue.getPaddingTop(), padding, cityValue.getPaddingBottom());
			}
			else {
				cityValue.setPadding(cityValue.getPaddingLeft(), cityValue.getPaddingTop(), 0, cityValue.getPaddingBottom());
			}
		}

        // Preference lists are filled only with adult permission and only if the likes list exists
        // in the layout. Each category with a non-null array goes through the same steps.
        if(hasAdultContentPermission && likesRecycler != null) {
            if(loadedUser.getPreferences() != null) {
                Logger.debug(TAG, "userPreferencesDebug:     UserProfileRedesignedFragment - _fillViewsWithLoadedUsersData() - _loadedUser.getPreferences() != null");

                final boolean isOwnPrefs = DataCachingManager.getInstance().isCurrentUserSlug(loadedUser.getSlug());
                if(loadedUser.getPreferences().getLikedPreferences() != null) {
                    Logger.debug(TAG, "userPreferencesDebug:     UserProfileRedesignedFragment - _fillViewsWithLoadedUsersData() - _loadedUser.getPreferences().getLikedPreferences() != null");
                    // The adapter is created once with the first array seen. Only on the own
                    // profile does a chip tap open the preference sheet for the LIKE category.
                    if(likePreferencesAdapter == null) {
                        Logger.debug(TAG, "userPreferencesDebug:     UserProfileRedesignedFragment - _fillViewsWithLoadedUsersData() - _preferencesLikeAdapter == null");
                        likePreferencesAdapter = new PreferencesAdapter(PreferenceIdentifier.LIKE, loadedUser.getPreferences().getLikedPreferences(), isOwnPrefs);

                        if (DataCachingManager.getInstance().isCurrentUserSlug(loadedUser.getSlug())) {
                            likePreferencesAdapter.setClickListener((position, preference) -> {
                                showPreferenceSheet(preference, PreferenceIdentifier.LIKE);
                            });
                        }
                    }

					if(likePreferencesAdapter != likesRecycler.getAdapter()) likesRecycler.setAdapter(likePreferencesAdapter);
					// Later arrays reach the adapter only through refreshPreferenceList, which may
					// skip the update while the list is laying out or the app is in the
					// background.
					refreshPreferenceList(likesRecycler, likePreferencesAdapter, loadedUser.getPreferences().getLikedPreferences());

					// A list counts as empty when it is null, has length 0 or its first element is
					// null. When empty, the own profile shows the empty view and other profiles
					// hide the add hint. When not empty, the empty view is hidden, and other
					// profiles show the add hint.
					if (loadedUser.getPreferences().getLikedPreferences() == null || loadedUser.getPreferences().getLikedPreferences().length == 0 || loadedUser.getPreferences().getLikedPreferences()[0] == null) {
						if (isOwnPrefs) {
							likesEmptyView.setVisibility(View.VISIBLE);
						}
						else {
							likesAddHint.setVisibility(View.GONE);
						}
					}
					else {
						likesEmptyView.setVisibility(View.GONE);
						if (!isOwnPrefs) {
							likesAddHint.setVisibility(View.VISIBLE);
						}
					}
                }

                if(loadedUser.getPreferences().getMaybePreferences() != null) {
                    Logger.debug(TAG, "userPreferencesDebug:     UserProfileRedesignedFragment - _fillViewsWithLoadedUsersData() - _loadedUser.getPreferences().getMaybePreferences() != null");
                    if(maybePreferencesAdapter == null) {
                        Logger.debug(TAG, "userPreferencesDebug:     UserProfileRedesignedFragment - _fillViewsWithLoadedUsersData() - _preferencesMaybeAdapter == null");
                        maybePreferencesAdapter = new PreferencesAdapter(PreferenceIdentifier.MAYBE, loadedUser.getPreferences().getMaybePreferences(), isOwnPrefs);

                        if (DataCachingManager.getInstance().isCurrentUserSlug(loadedUser.getSlug())) {
                            maybePreferencesAdapter.setClickListener((position, preference) -> {
                                showPreferenceSheet(preference, PreferenceIdentifier.MAYBE);
                            });
                        }
                    }

					if(maybePreferencesAdapter != maybeRecycler.getAdapter()) maybeRecycler.setAdapter(maybePreferencesAdapter);
					refreshPreferenceList(maybeRecycler, maybePreferencesAdapter, loadedUser.getPreferences().getMaybePreferences());

					// Same empty rule as the likes list, applied to the maybe category.
					if (loadedUser.getPreferences().getMaybePreferences() == null || loadedUser.getPreferences().getMaybePreferences().length == 0 || loadedUser.getPreferences().getMaybePreferences()[0] == null) {
						if (isOwnPrefs) {
							maybeEmptyView.setVisibility(View.VISIBLE);
						}
						else {
							maybeAddHint.setVisibility(View.GONE);
						}
					}
					else {
						maybeEmptyView.setVisibility(View.GONE);
						if (!isOwnPrefs) {
							maybeAddHint.setVisibility(View.VISIBLE);
						}
					}
                }

                if(loadedUser.getPreferences().getDislikePreferences() != null) {
                    Logger.debug(TAG, "userPreferencesDebug:     UserProfileRedesignedFragment - _fillViewsWithLoadedUsersData() - _loadedUser.getPreferences().getDislikePreferences() != null");
                    if(dislikePreferencesAdapter == null) {
                        Logger.debug(TAG, "userPreferencesDebug:     UserProfileRedesignedFragment - _fillViewsWithLoadedUsersData() - _preferencesDislikeAdapter == null");
                        dislikePreferencesAdapter = new PreferencesAdapter(PreferenceIdentifier.DISLIKE, loadedUser.getPreferences().getDislikePreferences(), isOwnPrefs);

                        if (DataCachingManager.getInstance().isCurrentUserSlug(loadedUser.getSlug())) {
                            dislikePreferencesAdapter.setClickListener((position, preference) -> {
                                showPreferenceSheet(preference, PreferenceIdentifier.DISLIKE);
                            });
                        }
                    }

					if(dislikePreferencesAdapter != dislikeRecycler.getAdapter()) dislikeRecycler.setAdapter(dislikePreferencesAdapter);
					refreshPreferenceList(dislikeRecycler, dislikePreferencesAdapter, loadedUser.getPreferences().getDislikePreferences());

					// Same empty rule as the likes list, applied to the dislike category.
					if (loadedUser.getPreferences().getDislikePreferences() == null || loadedUser.getPreferences().getDislikePreferences().length == 0 || loadedUser.getPreferences().getDislikePreferences()[0] == null) {
						if (isOwnPrefs) {
							dislikeEmptyView.setVisibility(View.VISIBLE);
						}
						else {
							dislikeAddHint.setVisibility(View.GONE);
						}
					}
					else {
						dislikeEmptyView.setVisibility(View.GONE);
						if (!isOwnPrefs) {
							dislikeAddHint.setVisibility(View.VISIBLE);
						}
					}
                }

                if(loadedUser.getPreferences().getUnassignedPreferences() != null) {
                    Logger.debug(TAG, "userPreferencesDebug:     UserProfileRedesignedFragment - _fillViewsWithLoadedUsersData() - _loadedUser.getPreferences().getUnassignedPreferences() != null");
                    if(unassignedPreferencesAdapter == null) {
                        Logger.debug(TAG, "userPreferencesDebug:     UserProfileRedesignedFragment - _fillViewsWithLoadedUsersData() - _preferencesHiddenAdapter == null");
                        unassignedPreferencesAdapter = new PreferencesAdapter(PreferenceIdentifier.UNASSIGNED, loadedUser.getPreferences().getUnassignedPreferences(), isOwnPrefs);

                        if (DataCachingManager.getInstance().isCurrentUserSlug(loadedUser.getSlug())) {
                            unassignedPreferencesAdapter.setClickListener((position, preference) -> {
                                showPreferenceSheet(preference, PreferenceIdentifier.UNASSIGNED);
                            });
                        }
                    }

					if(unassignedPreferencesAdapter != unassignedRecycler.getAdapter()) unassignedRecycler.setAdapter(unassignedPreferencesAdapter);
					refreshPreferenceList(unassignedRecycler, unassignedPreferencesAdapter, loadedUser.getPreferences().getUnassignedPreferences());

					// For unassigned preferences only the own profile's empty view is toggled. The
					// add hint of this category is not changed here.
					if (isOwnPrefs) {
						if (loadedUser.getPreferences().getUnassignedPreferences() == null || loadedUser.getPreferences().getUnassignedPreferences().length == 0 || loadedUser.getPreferences().getUnassignedPreferences()[0] == null) {
							unassignedEmptyView.setVisibility(View.VISIBLE);
						} else {
							unassignedEmptyView.setVisibility(View.GONE);
						}
					}
                }

                // For other users the whole preferences section and its end divider are hidden
                // when all four add hints are GONE. The own profile always shows the section.
                if (!isOwnPrefs && likesAddHint.getVisibility() == View.GONE && maybeAddHint.getVisibility() == View.GONE && dislikeAddHint.getVisibility() == View.GONE && unassignedAddHint.getVisibility() == View.GONE) {
                	preferencesSection.setVisibility(View.GONE);
                	preferencesDividerEnd.setVisibility(View.GONE);
				}
				else {
					preferencesSection.setVisibility(View.VISIBLE);
					preferencesDividerEnd.setVisibility(View.VISIBLE);
				}
            }
        }

		// The help-bot profile hides its buttons, status and every property row. The second action
		// button is set to INVISIBLE rather than GONE, so it still takes up its space in the
		// layout.
		if(DataCachingManager.isHelpBotSlug(loadedUser.getSlug())) {
			blockUserButton.setVisibility(View.GONE);
			secondActionButton.setVisibility(View.INVISIBLE);
			statusView.setVisibility(View.GONE);
			rootView.findViewById(ResourceIds.resIdLowerEd).setVisibility(View.GONE);
			rootView.findViewById(ResourceIds.resIdLowerCd).setVisibility(View.GONE);
			relationshipLabel.setVisibility(View.GONE);
			relationshipValue.setVisibility(View.GONE);
			sizeLabel.setVisibility(View.GONE);
			sizeValue.setVisibility(View.GONE);
			bodyLabel.setVisibility(View.GONE);
			bodyValue.setVisibility(View.GONE);
			genderLabel.setVisibility(View.GONE);
			genderValue.setVisibility(View.GONE);
			ageRangeLabel.setVisibility(View.GONE);
			ageRangeValue.setVisibility(View.GONE);
			intentionLabel.setVisibility(View.GONE);
			intentionValue.setVisibility(View.GONE);
			cityLabel.setVisibility(View.GONE);
			cityValue.setVisibility(View.GONE);
			professionLabel.setVisibility(View.GONE);
			professionValue.setVisibility(View.GONE);
			sportLabel.setVisibility(View.GONE);
			sportValue.setVisibility(View.GONE);
			housingLabel.setVisibility(View.GONE);
			housingValue.setVisibility(View.GONE);
			kidsLabel.setVisibility(View.GONE);
			kidsValue.setVisibility(View.GONE);
			adultContentGroup.setVisibility(View.GONE);
		}

		// Turns the scroll bar on at the same moment as the overlay fade, delayed plus 640 ms, or
		// after 640 ms when no reveal ran. The inner check skips the step if the other delayed
		// runnable already did it.
		if(scrollView != null && !scrollView.isVerticalScrollBarEnabled()) {
			long scrollBarDelay = delayed + 640;
			scrollView.postDelayed(new Runnable() {
				@Override
				public void run() {

					if(scrollView != null && !scrollView.isVerticalScrollBarEnabled()) {
						scrollView.setVerticalScrollBarEnabled(true);
						scrollView.smoothScrollBy(0, 1);
					}
				}
			}, scrollBarDelay);
		}

    }//_fillViewsWithLoadedUserData

	@Override
	public void onGalleryStateChanged(boolean requestAccess) {
		if(!MainActivity.getInstance().isActive()) return;

		final Runnable cancelUpload = new Runnable() {
			@Override
			public void run() {
				// Cancelling forgets the pending picker and lifts the click blocking.
				pendingAction = null;

				if(MainActivity.getInstance().firstClickBlockingView != null && MainActivity.getInstance().secondClickBlockingView != null) {
					MainActivity.getInstance().firstClickBlockingView.setBlockClicks(false);
					MainActivity.getInstance().secondClickBlockingView.setBlockClicks(false);
				}
			}
		};

		final Runnable pickFromGallery = new Runnable() {
			@Override
			public void run() {
				// Storing this runnable lets the 403 upload error notification start the same
				// picker again.
				pendingAction = this;
				// Clicks are unblocked only when the picker reports true.
				if(hasPickerPermission(requestAccess)) {
					if(MainActivity.getInstance().firstClickBlockingView != null && MainActivity.getInstance().secondClickBlockingView != null) {
						MainActivity.getInstance().firstClickBlockingView.setBlockClicks(false);
						MainActivity.getInstance().secondClickBlockingView.setBlockClicks(false);
					}
				}
			}
		};

		final Runnable pickFromCamera = new Runnable() {
			@Override
			public void run() {
				pendingAction = this;
				// Clicks are unblocked, and the capture Uri stored for onActivityResult, only when
				// a capture Uri comes back.
				final Uri imageUri = buildCaptureUri(requestAccess);
				if (imageUri != null) {
					cameraImageUri = imageUri;
					Logger.debug(TAG, "getRegistration_at year: " + DataCachingManager.getInstance().getCurrentUser().getRegistration_at().getYear());
					if(MainActivity.getInstance().firstClickBlockingView != null && MainActivity.getInstance().secondClickBlockingView != null) {
						MainActivity.getInstance().firstClickBlockingView.setBlockClicks(false);
						MainActivity.getInstance().secondClickBlockingView.setBlockClicks(false);
					}
				}
			}
		};

		// Both blocking views are used without a null check here, while the runnables above check
		// them before unblocking.
		MainActivity.getInstance().firstClickBlockingView.setBlockClicks(true);
		MainActivity.getInstance().secondClickBlockingView.setBlockClicks(true);
		HashMap<String, Object> map = NotificationManager2.getInstance().getStore()
				.buildPhotoNotification(loadedUser, cancelUpload, pickFromGallery, pickFromCamera);
		NotificationManager2.getInstance().showNotification(NotificationIdentifier.Unspecified, map);
	}


	// ------------------------			Listeners			----------------------------

	private final View.OnClickListener clickListener = new ProfileClickListener(this);

	/**
	 * Plays the like animation only while the view and activity are alive. The null check covers
	 * the time after onDestroyView cleared the field.
	 */
	private final Runnable playLikeAnimationRunnable = new Runnable() {
		@Override
		public void run() {
			if(likeAnimation != null && getActivity() != null && !getActivity().isFinishing() && !isRemoving()) {
				likeAnimation.playAnimation();
			}
		}
	};

	/**
	 * Checks the sheet both before posting and when the delay ends, because it may have been
	 * dismissed or the activity left in between.
	 */
	private void dismissPreferencesSheetDelayed(long delay) {
		if(MainActivity.getInstance().isActive()) {
			if (preferencesBottomSheet != null && preferencesBottomSheet.isShowing()) {
				new Handler(Looper.getMainLooper()).postDelayed(() -> {
					if (MainActivity.getInstance().isActive() && preferencesBottomSheet != null && preferencesBottomSheet.isShowing()) {
						preferencesBottomSheet.dismiss();
					}
				}, delay);
			}
		}
	}

	/**
	 * Opens the donut selector for one preference chip. Any exception is reported to crash
	 * reporting instead of being thrown.
	 */
	private void showPreferenceSheet(String preferenceName, PreferenceIdentifier preferenceIdentifier) {
		try {
			if(!MainActivity.getInstance().isActive() || getContext() == null || getActivity() == null || isDetached() || isRemoving()) {
				return;
			}

			// The dialog is built once. Its default background is removed, it cannot be dragged,
			// and it skips the collapsed state. Its show listener forces it to fully expanded when
			// it opens half expanded or collapsed.
			if(preferencesBottomSheet == null) {
				View view = getLayoutInflater().inflate(LayoutIds2.preferences_bottom_sheet, null);

				preferencesBottomSheet = new BottomSheetDialog(MainActivity.getInstance());
				preferencesBottomSheet.setContentView(view);
				View bottomSheet = preferencesBottomSheet.findViewById(com.google.android.material.R.id.design_bottom_sheet);
				if (bottomSheet != null) bottomSheet.setBackground(null);

				preferencesBottomSheet.getBehavior().setSkipCollapsed(true);
				preferencesBottomSheet.getBehavior().setDraggable(false);
				preferencesBottomSheet.setOnShowListener(dialog -> {
					if ((preferencesBottomSheet.getBehavior().getState() == BottomSheetBehavior.STATE_HALF_EXPANDED || preferencesBottomSheet.getBehavior().getState() == BottomSheetBehavior.STATE_COLLAPSED) && MainActivity.getInstance().isActive() && getActivity() != null) {
						preferencesBottomSheet.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
					}
				});
			}

			PreferencesDonutSelector selector = preferencesBottomSheet.findViewById(ResourceIds.preferences_selector);
			if (selector != null) {
				// The callback is replaced on every call, so it holds the category of the chip
				// just tapped. Picking the same category again sends no request.
				selector.setCallback(new PreferencesDonutSelector.Callback() {

					@Override
					public void onPreferenceChanged(String preferenceName, PreferenceIdentifier newPreference) {
						if (newPreference != preferenceIdentifier) {
							DataService.getInstance().updatePreference(preferenceName, newPreference);
						}
					}

					@Override
					public void onDismiss() {
						dismissPreferencesSheetDelayed(150);
					}

				});
				// An unassigned chip gives the selector the whole unassigned list. Other
				// categories only select the tapped chip.
				if (preferenceIdentifier == PreferenceIdentifier.UNASSIGNED) {
					selector.setPreferences(preferenceName, preferenceIdentifier, loadedUser.getPreferences().getUnassignedPreferences());
				} else {
					selector.selectPreference(preferenceName, preferenceIdentifier);
				}
			}
			if (!preferencesBottomSheet.isShowing() && MainActivity.getInstance().isActive()) {
				preferencesBottomSheet.show();
			}
		}
		catch (Exception e) {
			CrashReporter.report(e);
		}
	}//_showPreferencesSheet

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		try {
			Logger.debug(TAG, "onDestroyView");

			rootView = null;

			galleryRecycler.setAdapter(null);
			galleryRecycler = null;
			galleryEmptyImage = null;

			imagesBackdrop = null;
			sloganContainer = null;
			sloganView = null;

			contentOverlay = null;
			nameAgeView = null;
			headerTextView = null;
			firstActionButton = null;
            sendMessageButton = null;
			secondActionButton = null;
			blockUserButton = null;
			likeAnimation = null;
			matchAnimation = null;
			statusView = null;
			ageDivider = null;
			profileDivider = null;
			likeCountView = null;
			matchCountView = null;
			likedCountView = null;
			relationshipLabel = null;
			relationshipValue = null;
			relationshipIcon = null;
			sizeLabel = null;
			sizeValue = null;
			sizeIcon = null;
			bodyLabel = null;
			bodyValue = null;
			bodyIcon = null;
			genderLabel = null;
			genderValue = null;
			genderIcon = null;
			ageRangeLabel = null;
			ageRangeValue = null;
			interestIcon = null;
			intentionLabel = null;
			intentionValue = null;
			intentionIcon = null;
			cityLabel = null;
			cityValue = null;
			cityIcon = null;
			professionLabel = null;
			professionValue = null;
			professionIcon = null;
			sportLabel = null;
			sportValue = null;
			sportIcon = null;
			housingLabel = null;
			housingValue = null;
			housingIcon = null;
			kidsLabel = null;
			kidsValue = null;
			kidsIcon = null;
			preferencesSection = null;
			preferencesDividerEnd = null;
            likesAddHint = null;
            likesEmptyView = null;
            likesRecycler.setAdapter(null);
            likesRecycler = null;
            maybeAddHint = null;
            maybeEmptyView = null;
            maybeRecycler.setAdapter(null);
            maybeRecycler = null;
            dislikeAddHint = null;
            dislikeEmptyView = null;
            dislikeRecycler.setAdapter(null);
            dislikeRecycler = null;
            unassignedAddHint = null;
            unassignedEmptyView = null;
            unassignedRecycler.setAdapter(null);
            unassignedRecycler = null;

            ownAdultGroup = null;
			otherUserInfoGroup = null;
            adultContentGroup = null;
            registrationGroup = null;
            swipeRefresh = null;
			if(bottomSheetController != null) {
				Logger.debug(TAG, "onDestroyView clear bottomSheet");
				bottomSheetController.dismissIfType(-1);
				bottomSheetController.releaseViews();
				bottomSheetController = null;
			}
			if (galleryAdapter != null) {
				galleryAdapter.clearListener();
				galleryAdapter = null;
			}
			dislikePreferencesAdapter = null;
			maybePreferencesAdapter = null;
			unassignedPreferencesAdapter = null;
			likePreferencesAdapter = null;

			MainActivity.getInstance().getPageLifecycleHandler().release();
			LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(blockUnblockReceiver);
		}
		catch(Throwable t){
			CrashReporter.report(t);
		}
	}

	/**
	 * Pushes a new array into a preference adapter only when the update cannot collide with a
	 * layout pass. RecyclerView throws if its data changes while it computes a layout. When
	 * skipped, the list keeps its previous array until the next bind.
	 */
	private void refreshPreferenceList(RecyclerView listView, PreferencesAdapter adapter, String[] preferences) {
		if(listView == null || listView.getAdapter() == null || !MainActivity.getInstance().isActive() || !MainActivity.getInstance().isInForeground() || getContext() == null || listView.getLayoutManager() == null || !listView.getLayoutManager().isAttachedToWindow() || listView.getLayoutManager().isSmoothScrolling() || listView.isInLayout() || listView.isComputingLayout()) return;

		adapter.updatePreferences(preferences);
	}

}
