/*
 * Screen for reporting another user. It reads the user id and an optional picture URL from its
 * arguments, lets the user pick a reason from a bottom sheet and write a message, and enables
 * submit only when both a reason and a user id are present. Submitting sends the report, shows a
 * confirmation notification and navigates back once. Profile-change broadcasts are handled only
 * while the screen is resumed, because those listeners are added in onResume and removed in
 * onPause. Block broadcasts are handled from onCreateView to onDestroyView; they set a flag that
 * onResume acts on.
 */
package app.report2;

import app.util.ImageHelper;
import app.util.Logger;

import app.labels.IdentifierLabels;

import app.notifications.NotificationManager2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.DataCachingManager;
import com.example.myapp.DataServices.DataService;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.ReportUserReasonIdentifier;
import com.example.myapp.DataServices.DataModel.UserProfile;
import com.example.myapp.MyApplication;
import com.example.myapp.ColorStringIds;
import com.example.myapp.ViewIds;
import com.example.myapp.ResourceIds;
import com.example.myapp.LayoutIds2;
import com.example.myapp.StringIds;
import com.example.myapp.StyleResourceIds;
import com.example.myapp.ResourceIdTable;
import com.example.myapp.NavigationManager;
import com.example.myapp.Shared.CustomBackgroundButton;
import com.example.myapp.Shared.CustomBackgroundTextView;
import com.example.myapp.UserInterface.Shared.BaseFragment;
import com.example.myapp.constants.Identifiers;

import java.util.HashMap;

import app.properties.PropertiesBottomSheet;

public class ReportUserFragment extends BaseFragment implements PropertiesBottomSheet.ReportListener {
    /**
     * Once set, either from the param2 argument or from the profile, this URL is kept: later
     * profile updates do not replace it.
     */
    private String avatarUrl;
    private CustomBackgroundButton submitButton;
    /**
     * Starts unselected, which keeps the submit button disabled until onReportReason or the
     * picture argument sets a reason.
     */
    private ReportUserReasonIdentifier selectedReason = ReportUserReasonIdentifier.NO_REASON_SELECTED;
    private UserProfile userProfile;
    private PropertiesBottomSheet reportPresenter;
    private ViewGroup rootView;
    private ScrollView scrollView;
    private ImageView userImageView;
    private String userId;
    /**
     * Set when a matching block broadcast arrives and the immediate back navigation did not
     * happen; onResume reads it. Nothing here resets it, so each later resume takes the block
     * branch.
     */
    private boolean blockStateChanged;
    private CustomBackgroundTextView reasonView;
    private TextView characterCountView;
    private EditText messageInput;
    private final BroadcastReceiver profileChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The guard stops the receiver from touching views or state while the fragment is
            // being torn down or its view is gone.
            if (getActivity() == null || getActivity().isFinishing() || isRemoving()) {
                return;
            }

            if (rootView == null) {
                return;
            }

            // Only a String extra is considered, and only when it names the user on this screen;
            // any other broadcast is ignored.
            if (intent.hasExtra("FLIRTDS_NOTIF_Param_Data") && (intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Data") instanceof String)) {
                String broadcastUserId = (String) intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Data");
                if (userId == null || userId.isEmpty() || !userId.equals(broadcastUserId)) {
                    return;
                }

                UserProfile userProfile = DataCachingManager.getInstance().getFullDetailsOrCurrentProfile(userId);
                if (userProfile == null) {
                    // The profile is not cached yet, so full details are requested and the current
                    // fields are left as they are.
                    DataService.getInstance().requestFullDetails(userId, false);
                    return;
                }

                ReportUserFragment.this.userProfile = userProfile;

                // An avatar that is already known, for example a picture passed in the arguments,
                // takes precedence over the profile avatar.
                if (avatarUrl == null) {
                    ReportUserFragment.this.avatarUrl = userProfile.getAvatarImageUrl();
                }

                bindUserInfo();

                ReportUserFragment.this.updateSubmitButton();
            }
        }
    };
    /**
     * Registered in onCreateView rather than onResume, so it also hears block results while the
     * fragment is paused, for instance while a dialog is on top.
     */
    private final BroadcastReceiver blockStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getActivity() == null || getActivity().isFinishing() || isRemoving() || isDetached()) {
                return;
            }

            if (intent.hasExtra("FLIRTDS_NOTIF_Param_Data")) {
                if ((intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Data") instanceof String)) {
                    String broadcastUserId = (String) intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Data");
                    // Acts only for this user and only when the boolean extra is true. A missing
                    // or false extra leaves the screen unchanged.
                    if (userId != null && userId.equals(broadcastUserId) && intent.hasExtra("FLIRTDS_NOTIF_Param_Data_Extra") && intent.getBooleanExtra("FLIRTDS_NOTIF_Param_Data_Extra", false)) {
                        // A true result means navigation has already been handled. Otherwise the
                        // flag is set so the next onResume can react.
                        if (NavigationManager.getInstance().goBackAfterProfileBlocked()) {
                            return;
                        }
                        blockStateChanged = true;
                    }
                }
            }
        }
    };
    /**
     * Shows the current message length against the fixed figure 500. For example, 42 typed
     * characters show "42 / 500".
     */
    private final TextWatcher characterCounter = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (characterCountView != null && messageInput != null && editable != null) {
                int length = editable.toString().length();
                characterCountView.setText(length + " / 500");
            }
        }
    };
    /**
     * Loading animation passed to the image loader alongside userImageView.
     */
    private LottieAnimationView animationView;

    /**
     * Called from onResume and paired with unregisterListeners in onPause. It needs the views from
     * onCreateView to be non-null, which holds between onCreateView and onDestroyView.
     */
    private void registerListeners() {
        IntentFilter profileChangedFilter = new IntentFilter("NOTIF_CACHED_FULL_DETAILS_USER_PROFILE_CHANGED");
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(profileChangedReceiver, profileChangedFilter);

        reasonView.setOnClickListener(view -> {
            // Passes this fragment as the listener, so the chosen reason comes back through
            // onReportReason.
            reportPresenter.showWithReportListener(22, this);
        });

        submitButton.setOnClickListener(view -> {
            // Repeats the enabling rule as a guard; if it fails, the button state is refreshed
            // instead of sending anything.
            if (userId == null || userId.isEmpty() || selectedReason == ReportUserReasonIdentifier.NO_REASON_SELECTED) {
                updateSubmitButton();
                return;
            }

            submitReport(selectedReason, messageInput.getText().toString(), userId);
        });

        messageInput.addTextChangedListener(characterCounter);

        // Let the multi-line input scroll itself instead of the surrounding ScrollView while touched.
        messageInput.setOnTouchListener((v, event) -> {
            if (v.getId() == ResourceIds.reportUserMessageInput) {
                // The action is masked so pointer bits are ignored. Lifting the finger hands
                // scrolling back to the ScrollView; any other action keeps the parent from
                // intercepting. Returning false lets the EditText still handle the touch itself.
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    scrollView.requestDisallowInterceptTouchEvent(false);
                } else {
                    scrollView.requestDisallowInterceptTouchEvent(true);
                }
            }

            return false;
        });
    }

    /**
     * Undoes every registration that registerListeners makes, so a pause/resume cycle never stacks
     * duplicate listeners.
     */
    private void unregisterListeners() {
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(profileChangedReceiver);

        reasonView.setOnClickListener(null);

        submitButton.setOnClickListener(null);

        messageInput.removeTextChangedListener(characterCounter);

        messageInput.setOnTouchListener(null);
    }

    /**
     * The button is enabled only when a reason is selected and the user id is non-empty; every
     * other combination disables it.
     */
    private void updateSubmitButton() {
        if (selectedReason == ReportUserReasonIdentifier.NO_REASON_SELECTED || userId == null || userId.isEmpty()) {
            submitButton.setLabelAndColor(ResourceIdTable.submitDisabledLabel, android.R.color.white);
            submitButton.setEnabled(false);
        } else {
            submitButton.setLabelAndColor(ResourceIdTable.submitEnabledLabel, android.R.color.white);
            submitButton.setEnabled(true);
        }
    }

    private void bindUserInfo() {
        if (userImageView != null && avatarUrl != null) {
            // The image is requested at half the display width.
            int minWidth = ImageHelper.getInstance().getImageWidthForIdentifier(Identifiers.ImageWidthIdentifier.HALF_DISPLAY_WIDTH);
            Logger.debug("ReportUserFragment", "imageCacheDebug:    _setUserImageInImageView() - minImgWidth = " + minWidth);
            // The loading animation is started before the image request, which also receives
            // animationView.
            updateLottieAnimation();
            ImageHelper.getInstance().displayImageInImageView(avatarUrl, minWidth, true, false, false, 0, userImageView, ColorStringIds.placeholderImageId, null, animationView, null, null);
        }

        // The username is formatted into the submit button's text only when a profile with a
        // username is available.
        if (submitButton != null && userProfile != null && userProfile.getUsername() != null) {
            String title = getResources().getString(StyleResourceIds.usernameFormat, userProfile.getUsername());
            submitButton.setText(title);
        }
    }

    @Override
    public void onToolbarInitialization() {
        super.onToolbarInitialization();
        // The title is set only if the base class has created a toolbar.
        if (this.toolbar != null) {
            String title = getString(StyleResourceIds.titleString);
            this.toolbar.setTitle(title);
        }
    }

    /**
     * Sends the report first, then builds the notification from avatarUrl and userProfile (either
     * may still be null), shows it, and finally leaves the screen.
     */
    public void submitReport(ReportUserReasonIdentifier reason, String message, String userId) {
        DataService.getInstance().reportUser(userId, reason, message);
        HashMap params = NotificationManager2.getInstance().getStore().buildAvatarParams(avatarUrl, userProfile);
        NotificationManager2.getInstance().showNotification(Identifiers.NotificationIdentifier.Notification_Message, params);
        NavigationManager.getInstance().goBackOnce();
    }

    /**
     * Called from onViewCreated and from every bindUserInfo. Outside the low-memory branch, the
     * animation is set only while isAnimating() returns false.
     */
    public void updateLottieAnimation() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1 && MyApplication.getInstance().hasLowMemory()) {
            // In the low-memory branch, a Lottie drawable loses its composition and is replaced by
            // the placeholder image; any other drawable is left as it is.
            if (animationView.getDrawable() instanceof LottieDrawable) {
                if (((LottieDrawable) animationView.getDrawable()).getComposition() != null) {
                    ((LottieDrawable) animationView.getDrawable()).clearComposition();
                }

                animationView.setImageDrawable(ImageHelper.getInstance().getPlaceholderImageDrawable());
                return;
            }
            return;
        }

        // This check keeps repeated bindUserInfo calls from restarting an animation that is
        // already playing.
        if (!animationView.isAnimating()) {
            animationView.setAnimation(StringIds.loadingAnimationRes);
            animationView.playAnimation();
        }
    }

    @Override
    public void onReportReason(ReportUserReasonIdentifier reason) {
        selectedReason = reason;
        reasonView.setText(IdentifierLabels.reportReasonLabel(reason));
        updateSubmitButton();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup container, @Nullable Bundle bundle) {
        // The view is inflated with attachToRoot set to false because the fragment framework adds
        // it to the container itself.
        rootView = (ViewGroup) layoutInflater.inflate(LayoutIds2.reportUserLayout, container, false);
        scrollView = rootView.findViewById(ResourceIds.reportUserScrollView);
        userImageView = rootView.findViewById(ResourceIds.reportUserImageView);
        animationView = rootView.findViewById(ResourceIds.reportUserLoadingAnimation);
        reasonView = rootView.findViewById(ResourceIds.reportUserReasonView);
        characterCountView = rootView.findViewById(ResourceIds.reportUserCharacterCount);
        messageInput = rootView.findViewById(ResourceIds.reportUserMessageInput);
        submitButton = rootView.findViewById(ResourceIds.reportUserSubmitButton);

        // A new bottom sheet is created for each view and released in onDestroyView.
        reportPresenter = new PropertiesBottomSheet();

        // Unregistered in onDestroyView, so it stays registered for the whole life of the view.
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(blockStatusReceiver, new IntentFilter("NOTIF_API_Block_Or_Unblock_User_Finished"));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // View references are cleared so that nothing touches detached views. Any Throwable from
        // the cleanup is sent to the crash reporter instead of crashing.
        try {
            rootView = null;
            scrollView = null;
            userImageView = null;
            animationView = null;
            reasonView = null;
            characterCountView = null;
            messageInput = null;
            submitButton = null;
            // The sheet is dismissed before its views are released.
            if (reportPresenter != null) {
                reportPresenter.dismissIfType(-1);
                reportPresenter.releaseViews();
                reportPresenter = null;
            }
            LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(blockStatusReceiver);
        }
        catch (Throwable th) {
            CrashReporter.report(th);
        }
    }

    @Override
    public void onPause() {
        // Listeners are removed before super.onPause, so no callback arrives during or after the
        // pause.
        unregisterListeners();
        super.onPause();
    }

    @Override
    public void onResume() {
        // Order matters here: button state and listeners come first, then the block case may
        // return early, before the arguments are read.
        super.onResume();
        updateSubmitButton();
        registerListeners();
        if (blockStateChanged) {
            // The notification is shown only when the back navigation happens and a profile is
            // known. Otherwise the method returns with nothing else done.
            if (!NavigationManager.getInstance().goBackAfterProfileBlocked() || userProfile == null) {
                return;
            }
            HashMap params = NotificationManager2.getInstance().getStore().buildMatchNotification(userProfile);
            NotificationManager2.getInstance().showNotification(Identifiers.NotificationIdentifier.Unspecified, params);
            return;
        }

        // The user id is taken once from the param1 argument, and only if that argument is a
        // String.
        if (userId == null && getArguments() != null && getArguments().containsKey(Identifiers.ParameterKeysIdentifiers.param1.name()) && (getArguments().getSerializable(Identifiers.ParameterKeysIdentifiers.param1.name()) instanceof String)) {
            userId = getArguments().getString(Identifiers.ParameterKeysIdentifiers.param1.name());
        }

        if (avatarUrl == null) {
            // A param2 picture URL means a specific picture is being reported, so the reason is
            // preset to REPORT_PICTURE and the button can enable at once.
            if (getArguments() != null && getArguments().containsKey(Identifiers.ParameterKeysIdentifiers.param2.name()) && (getArguments().getSerializable(Identifiers.ParameterKeysIdentifiers.param2.name()) instanceof String)) {
                avatarUrl = getArguments().getString(Identifiers.ParameterKeysIdentifiers.param2.name());
                selectedReason = ReportUserReasonIdentifier.REPORT_PICTURE;
                reasonView.setText(IdentifierLabels.reportReasonLabel(selectedReason));
            } else {
                // Without a picture argument, the avatar comes from the cached profile, and only
                // if it is non-empty.
                if (userProfile == null) {
                    userProfile = DataCachingManager.getInstance().getFullDetailsOrCurrentProfile(userId);
                }

                if (userProfile != null && userProfile.getAvatarImageUrl() != null && !userProfile.getAvatarImageUrl().isEmpty()) {
                    avatarUrl = userProfile.getAvatarImageUrl();
                }
            }

            updateSubmitButton();
        } else {
            // When the avatar is already known, for example on resuming after a pause, only the
            // reason label is restored.
            reasonView.setText(IdentifierLabels.reportReasonLabel(selectedReason));
        }

        // If the profile is still unknown, details are requested. When a profile-changed broadcast
        // for this user arrives, profileChangedReceiver binds it.
        if (userProfile == null) {
            userProfile = DataCachingManager.getInstance().getFullDetailsOrCurrentProfile(userId);
            if (userProfile == null) {
                DataService.getInstance().requestFullDetails(userId, false);
            }
        }

        // Binds whatever is known so far and re-checks the button, since userId may have just been
        // read from the arguments.
        bindUserInfo();
        updateSubmitButton();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        // On API 33 and above, the top and bottom padding of the message input are set to the
        // content padding; left and right are kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            EditText editText = this.messageInput;
            int paddingStart = editText.getPaddingLeft();
            int paddingTop = MyApplication.getInstance().getResources().getDimensionPixelSize(ViewIds.contentPadding);
            int paddingEnd = this.messageInput.getPaddingRight();
            int paddingBottom = MyApplication.getInstance().getResources().getDimensionPixelSize(ViewIds.contentPadding);
            editText.setPadding(paddingStart, paddingTop, paddingEnd, paddingBottom);
        }
        // Starts the loading animation as soon as the view exists, before onResume loads the
        // image.
        updateLottieAnimation();
    }
}
