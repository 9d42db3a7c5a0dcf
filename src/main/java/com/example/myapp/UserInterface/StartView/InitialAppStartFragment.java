/*
 * Start screen offering sign up, Google, Facebook and Apple login, a login link and legal and
 * support links. onCreateView binds the views and sets their first visibility, and onViewCreated
 * fills in the social button labels. Each onResume refreshes visibility, attaches one shared click
 * listener, the MotionLayout transition listener and an "API_GET_CONFIG_FINISHED" receiver, then
 * moves the layout from its splash-like constraint set to the done set. onPause removes all of
 * these again. Clicks share one 700 ms debounce through lastClickTime. A confirmed force logout
 * blocks every account action but leaves the legal and support links working.
 */
package com.example.myapp.UserInterface.StartView;

import app.util.AppUtils;
import app.util.Logger;

import app.text.StringUtils;

import app.registration3.BasicRegistrationInformation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.google.login.GoogleLoginManager;

import app.google.login.AppleLoginManager;

import app.notifications.NotificationManager2;

import com.example.myapp.Analytics.AnalyticsService;
import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.AnonymousRegistrationManager;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.AppCurrentLoginStatus;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataService;
import com.example.myapp.DataServices.SharedPreferencesManager;
import com.example.myapp.NavigationManager;
import com.example.myapp.MainActivity;
import com.example.myapp.MyApplication;
import com.example.myapp.UserInterface.Shared.BaseFragment;
import com.example.myapp.ResourceIds;
import com.example.myapp.LayoutIds2;
import com.example.myapp.StyleResourceIds;
import com.example.myapp.constants.Identifiers;
import com.facebook.FacebookSdk;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/*
 * Start screen offering sign up and the available login options.
 *
 * */
public class InitialAppStartFragment extends BaseFragment {

    /**
     * Static, so it is shared by every instance of this fragment. It is set when a transition
     * starts and cleared on completion and in onPause. startLayoutTransition will not start a
     * transition while it is true, even one belonging to another instance.
     */
    private static final AtomicBoolean transitionInProgress = new AtomicBoolean(false);
    /********************************************************************************
     * enums
     ******************************************************************************/
    enum LayoutStateIdentifier{
        LAYOUT_LIKE_SPLASH_SCREEN, // the layout looks like the splash screen.
        LAYOUT_TRANSLATION_DONE; // the start transition has been completed.

        /**
         * Any id other than the splash constraint set maps to LAYOUT_TRANSLATION_DONE, including
         * ids of unrelated constraint sets.
         */
        static LayoutStateIdentifier fromId(int constraintId){
            if(constraintId == ResourceIds.initialAppStartSplashState)
                return LAYOUT_LIKE_SPLASH_SCREEN;
            else
                return LAYOUT_TRANSLATION_DONE;
        }

        /**
         * LAYOUT_TRANSLATION_DONE falls through to default, so every value except the splash state
         * yields the done constraint id.
         */
        static int getConstraintId(LayoutStateIdentifier layoutStateId){
            switch (layoutStateId){
                case LAYOUT_LIKE_SPLASH_SCREEN:
                    return ResourceIds.initialAppStartSplashState;
                case LAYOUT_TRANSLATION_DONE:

                default:
                    return ResourceIds.initialAppStartDoneState;
            }
        }
    }

    /********************************************************************************
     * members
     ******************************************************************************/
    private long lastClickTime;

    /**
     * Root of the start layout, which animates between the two constraint sets; it is null-checked
     * before listeners or transitions touch it.
     */
    private MotionLayout rootMotionLayout;
    private Button signUpButton;
    private Button googleButton;
    private Button facebookButton;
    private Button appleButton;
    /**
     * Kept GONE by updateButtonVisibility; its click branch does nothing, and it is given no click
     * listener in attachListeners.
     */
    private Button hiddenButton;

    /**
     * These link views stay null until onCreateView binds them.
     */
    private View termsTextView;
    private View supportTextView;
    private View privacyTextView;
    private View extraTextView;
    /**
     * Despite its name it is a Button; clicking it opens the login page.
     */
    private Button loginTextView;


    /**
     * Becomes true after the first completed transition and is not reset here. onResume uses it to
     * choose between a delayed animated transition and an immediate jump.
     */
    private boolean transitionCompleted = false;
    /**
     * Reset to the splash state on every resume and updated from the constraint id reported on
     * completion.
     */
    private LayoutStateIdentifier currentLayoutState = LayoutStateIdentifier.LAYOUT_LIKE_SPLASH_SCREEN;
    /**
     * Target state that startLayoutTransition moves toward; it is only assigned here, in its
     * initializer.
     */
    private LayoutStateIdentifier desiredLayoutState = LayoutStateIdentifier.LAYOUT_TRANSLATION_DONE;

    /**
     * Inflated in onCreateView and returned as the fragment's view.
     */
    protected View rootView = null;
    /********************************************************************************
     * private listener for the API_GET_CONFIG_FINISHED broadcast.
     * This is used to update the showing/hiding of the login buttons.
     ******************************************************************************/
    private final BroadcastReceiver loginConfigReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // updateButtonVisibility touches views and the activity, so the broadcast is ignored
            // unless the activity is ready and the fragment is attached, has a context and is not
            // being removed.
            if (!MainActivity.getInstance().isReady() || getContext() == null || isDetached() || isRemoving()){
                return;
            }

            // Only visibility is updated here. Click listeners for the social buttons are set in
            // attachListeners, so they change at the next resume.
            updateButtonVisibility();
        }
    };

    /********************************************************************************
     * private listeners (click listeners, transition listener, etc)
     ******************************************************************************/

    final private View.OnClickListener buttonClickListener = view -> {
        // When the fragment can no longer act, the tap still gets haptic feedback but triggers
        // nothing else.
        if (getActivity() == null || getActivity().isFinishing() || isDetached() || isRemoving()) {
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            return;
        }
        // Cleared on every accepted click before dispatch, including taps on the terms and support
        // links.
        BasicRegistrationInformation.getInstance().registrationStarted = false;
        // Read once per click. When it is true, sign up, social logins and the login page are all
        // ignored.
        boolean isForceLogoutConfirmed = SharedPreferencesManager.getInstance().isForceLogoutConfirmed();
        // simple guard against rapid repeated clicks
        boolean isTooFast = System.currentTimeMillis() - lastClickTime < 700;
        // Sign up first tries to resume a saved anonymous identity; only if that does not happen
        // does it start or continue registration.
        if (view.getId() == ResourceIds.initialAppStartBtnSignUp) {
            boolean isSignedInWithAnonymousUser = false;
            // check if there is a previous anonymous identity saved and log in with it.
            if (!isForceLogoutConfirmed && !isTooFast &&
                    DataService.getInstance().getAnonymousLoginInfo() != null && DataService.getInstance().getAnonymousLoginInfo().isAvailable()
                    && StringUtils.isNotEmpty(DataService.getInstance().getAnonymousLoginInfo().getEmail())) {
                // The log records only whether the saved email is valid, not the email itself.
                Logger.log("InitialAppStartFragment", "startDebug:    InitialAppStartFragment - onClick() - initial_app_start_btn_sign_up. getLastCheckedAnonymousEmail: " + StringUtils.isValidEmail(DataService.getInstance().getAnonymousLoginInfo().getEmail()));

                // The saved identity is reused only when it equals the email in the anonymous
                // login info. If they differ, the flag stays false and normal registration below
                // runs.
                String identity = AnonymousRegistrationManager.getInstance().getAnonymousEmail();
                if(identity != null && identity.equals(DataService.getInstance().getAnonymousLoginInfo().getEmail())) {
                    // This flag makes the registration block below skip, since authentication is
                    // now in progress.
                    isSignedInWithAnonymousUser = true;

                    //show the loading screen
                    NavigationManager.getInstance().showLoadingSymbol(true);

                    //login anonymously
                    DataService.getInstance().authenticateWithUsername("email", identity, AnonymousRegistrationManager.getInstance().getAnonymousPassword(), false, false);
                }
            }
            // Runs when no anonymous login was started. The same guards are repeated because the
            // anonymous branch may have been skipped for other reasons.
            if(!isForceLogoutConfirmed && !isSignedInWithAnonymousUser && !isTooFast)
            {
                BasicRegistrationInformation regInfo = BasicRegistrationInformation.getInstance();
                // While the registration cooldown is active, a notification built by the store is
                // shown instead of navigating, and lastClickTime is left unchanged.
                if(BasicRegistrationInformation.isRegistrationCooldownActive())
                {
                    HashMap data = NotificationManager2.getInstance().getStore().buildNotificationAlert();
                    NotificationManager2.getInstance().showNotification(Identifiers.NotificationIdentifier.Unspecified, data);
                }
                else if (!(MainActivity.getInstance().isLoggedIn() && DataService.getInstance().getAnonymousLoginInfo() != null && StringUtils.isValidEmail(DataService.getInstance().getAnonymousLoginInfo().getEmail())))
                {
                    // The fast path needs complete, valid data with every listed field non-null
                    // and the gender still equal to DEFAULT_GENDER. If any check fails,
                    // registration starts from the gender page instead.
                    if(regInfo.isComplete() && regInfo.isValid() && regInfo.getUsername() != null && regInfo.getBirthDate() != null && regInfo.getValidatedArea() != null && regInfo.getEmail() != null && BasicRegistrationInformation.DEFAULT_GENDER == regInfo.getGender() ){
                        // all fields are filled in: go straight to the last registration pages.
                        lastClickTime = System.currentTimeMillis();
                        // The login status is set before navigating, tagged with this class name
                        // as its source.
                        regInfo.setCurrentLoginStatus(AppCurrentLoginStatus.App_Normal_Registration_Empty_Data, "InitialAppStartFragment");

                        // Two pages are requested in order, username first and legal consent
                        // second.
                        NavigationManager.getInstance().goToPage(Identifiers.PageIdentifier.PAGE_REGISTRATION_USERNAME, null);
                        NavigationManager.getInstance().goToPage(Identifiers.PageIdentifier.PAGE_REGISTRATION_LEGAL_CONSENT, null);
                    }
                    else {
                        // otherwise start the registration from the beginning
                        DataService.getInstance().fetchIpInfo("request_ip", true, true, false);

                        // The debounce timestamp is set only once a registration path is actually
                        // taken.
                        lastClickTime = System.currentTimeMillis();

                        // Any gender left from an earlier attempt is reset so the gender page
                        // starts from the default.
                        if(regInfo.getGender() != BasicRegistrationInformation.DEFAULT_GENDER){
                            regInfo.setGender(BasicRegistrationInformation.DEFAULT_GENDER);
                        }
                        regInfo.setCurrentLoginStatus(AppCurrentLoginStatus.App_Normal_Registration_Empty_Data, "InitialAppStartFragment");
                        // A fresh registration always begins at the gender page.
                        NavigationManager.getInstance().goToPage(Identifiers.PageIdentifier.PAGE_REGISTRATION_GENDER, null);
                        AnalyticsService.getInstance().logEvent("EVENT_ID_ONBOARDING_SIGNUP_NORMAL");
                        // If the EEA state is still unknown, an IP-based data request is sent in
                        // addition to the IP info fetch above.
                        if(!AnalyticsService.getInstance().isEeaStateKnown())
                        {
                            DataService.getInstance().requestData("request_ip", true, false, false);
                        }
                    }
                }
            }
        }
        else if (view.getId() == ResourceIds.initialAppStartBtnContinueWithGoogle) {
            // Google also needs app-level availability, the same check updateButtonVisibility uses
            // to show the button.
            if (MyApplication.getInstance().isGoogleLoginAvailable() && (AppConfigService.getInstance().isGoogleLoginDisabled() == false) && !isForceLogoutConfirmed && !isTooFast) {
                lastClickTime = System.currentTimeMillis();
                GoogleLoginManager.getInstance().startGoogleSignIn();
                AnalyticsService.getInstance().logEvent("EVENT_ID_ONBOARDING_CONTINUE_WITH_GOOGLE");
            }
        }
        else if (view.getId() == ResourceIds.initialAppStartBtnContinueWithFacebook) {

            // Facebook is checked against the config flag only; whether the SDK is ready is
            // handled inside.
            if (AppConfigService.getInstance().isFacebookLoginDisabled() == false && !isForceLogoutConfirmed && !isTooFast) {
                Logger.log("InitialAppStartFragment", "startDebug:    InitialAppStartFragment - onClick() - initial_app_start_btn_continue_with_facebook");
                lastClickTime = System.currentTimeMillis();
                // If there is no MainActivity instance, the click is dropped, apart from the
                // timestamp set above.
                if(MainActivity.getInstance() != null) {
                    // An uninitialized SDK is reported to the crash reporter and to analytics,
                    // along with the milliseconds since the activity was created, and no login is
                    // shown.
                    if(!FacebookSdk.isInitialized()) {
                        String message = "tried to login via Facebook while it's not initialized. millis since first creation: " + (System.currentTimeMillis() - MainActivity.getInstance().createTime);
                        CrashReporter.logException(new Throwable(message), message);
                        AnalyticsService.getInstance().logFacebookLoginFailed();
                    }else {
                        // Age of the activity, measured from the createTime it records.
                        long millis = System.currentTimeMillis() - MainActivity.getInstance().createTime;
                        // Example: at 2500 ms the task is posted for 4500 ms, so login is
                        // attempted about 7000 ms after creation. At 7000 ms or more, the login is
                        // shown at once.
                        if (millis < 7000) {
                            Handler handler = new Handler(Looper.getMainLooper());
                            // The delayed task checks SDK initialization and activity readiness
                            // again when it runs.
                            handler.postDelayed(new FacebookLoginDelayTask(this), 7000 - millis);
                        } else {
                            AppUtils.showFacebookLogin(InitialAppStartFragment.this, true);
                        }
                        // The event is logged whether the login was shown immediately or only
                        // scheduled.
                        AnalyticsService.getInstance().logEvent("EVENT_ID_ONBOARDING_CONTINUE_WITH_FACEBOOK");
                    }
                }
            }
        }
        else if (view.getId() == ResourceIds.initialAppStartBtnHidden) {
            // the hidden button has no action
        }
        else if (view.getId() == ResourceIds.initialAppStartBtnContinueWithApple) {

            // Apple login is gated only by the config flag, the force logout state and the
            // debounce.
            if (AppConfigService.getInstance().isAppleLoginDisabled() == false && !isForceLogoutConfirmed && !isTooFast) {
                Logger.log("InitialAppStartFragment", "startDebug:    InitialAppStartFragment - onClick() - initial_app_start_btn_continue_with_apple");
                lastClickTime = System.currentTimeMillis();
                AppleLoginManager.getInstance().startAppleLogin();
                AnalyticsService.getInstance().logEvent("EVENT_ID_ONBOARDING_CONTINUE_WITH_APPLE");
            }
        }
        else if (view.getId() == ResourceIds.initialAppStartTvLogin) {

            Logger.log("InitialAppStartFragment", "startDebug:    InitialAppStartFragment - onClick() - initial_app_start_tv_login");
            // Only the login page is blocked by a force logout among these links; the terms,
            // support and privacy links below are not.
            if (!isForceLogoutConfirmed && !isTooFast) {
                lastClickTime = System.currentTimeMillis();
                NavigationManager.getInstance().goToPage(Identifiers.PageIdentifier.PAGE_LOGIN, null);
            }
        }
        else if (view.getId() == ResourceIds.initialAppStartTvGeneralTerms) {

            Logger.log("InitialAppStartFragment", "startDebug:    InitialAppStartFragment - onClick() - initial_app_start_tv_generalterms");
            if (!isTooFast) {
                lastClickTime = System.currentTimeMillis();
                AppUtils.openGeneralTerms(true);
            }
        }
        else if (view.getId() == ResourceIds.initialAppStartTvSupport) {

            // Support additionally requires the fragment to have a context.
            if (getContext() != null && !isTooFast) {
                lastClickTime = System.currentTimeMillis();
                AppUtils.openSupport();
            }
        }
        else if (view.getId() == ResourceIds.initialAppStartTvPrivacyPolicy) {

            Logger.log("InitialAppStartFragment", "startDebug:    InitialAppStartFragment - onClick() - initial_app_start_tv_privacy_policy");
            if (!isTooFast) {
                lastClickTime = System.currentTimeMillis();
                AppUtils.openPrivacyPolicy(true);
            }
        }
        else if (view.getId() == ResourceIds.initialAppStartTvExtra) {
            // The extra text opens the general terms, the same as the terms link; onCreateView
            // hides it.
            if (!isTooFast) {
                lastClickTime = System.currentTimeMillis();
                AppUtils.openGeneralTerms(true);
            }
        }

        // Reached by every dispatched click, including ignored or debounced ones, so each tap
        // gives feedback.
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
    };

    final private MotionLayout.TransitionListener transitionListener = new MotionLayout.TransitionListener() {
        @Override
        public void onTransitionStarted(MotionLayout motionLayout, int startId, int endId) {
            Logger.log("InitialAppStartFragment", "startAnimationDebug: " + "    InitialAppStartFragment - _localTransitionListener - onTransitionStarted");
            // Marks the transition as running for all instances, so startLayoutTransition will not
            // start another one.
            transitionInProgress.set(true);
        }

        @Override
        public void onTransitionChange(MotionLayout motionLayout, int startId, int endId, float progress) {
        }

        @Override
        public void onTransitionCompleted(MotionLayout motionLayout, int currentId) {
            Logger.log("InitialAppStartFragment", "startAnimationDebug: " + "    InitialAppStartFragment - _localTransitionListener - onTransitionCompleted");
            // The reported id is mapped back to a state; finishing on any non-splash id counts as
            // done.
            currentLayoutState = LayoutStateIdentifier.fromId(currentId);
            // The background image is hidden only once the done state is reached, not when a
            // transition ends in the splash state.
            if(currentLayoutState == LayoutStateIdentifier.LAYOUT_TRANSLATION_DONE && getBackgroundImageView() != null) {
                 getBackgroundImageView().setVisibility(View.GONE);
            }
            // Records that one transition finished, so later resumes skip the delay and the
            // animation.
            transitionCompleted = true;
            transitionInProgress.set(false);
        }

        @Override
        public void onTransitionTrigger(MotionLayout motionLayout, int triggerId, boolean positive, float progress) {
        }
    };

    /********************************************************************************
     * main functionality
     ******************************************************************************/

    private void attachListeners() {
        // Registered with MainActivity's LocalBroadcastManager; detachListeners, called from
        // onPause, unregisters it, keeping each registration paired.
        LocalBroadcastManager.getInstance(MainActivity.getInstance()).registerReceiver(loginConfigReceiver,  new IntentFilter("API_GET_CONFIG_FINISHED"));
        if (rootMotionLayout != null){
            Logger.log("InitialAppStartFragment", "startAnimationDebug: " + "    InitialAppStartFragment - attachListeners - _currentLayoutState = " + currentLayoutState + " ; _desiredLayoutState = " + desiredLayoutState);
            rootMotionLayout.setTransitionListener(transitionListener);
        }
        if (signUpButton != null) {
            signUpButton.setOnClickListener(buttonClickListener);
        }
        // The social buttons get the click listener only if their login is enabled when the
        // listeners are attached.
        if (!AppConfigService.getInstance().isGoogleLoginDisabled()){
            if (googleButton != null) {
                googleButton.setOnClickListener(buttonClickListener);
            }
        }
        if (!AppConfigService.getInstance().isFacebookLoginDisabled()){
            if (facebookButton != null) {
                facebookButton.setOnClickListener(buttonClickListener);
            }
        }
        if (!AppConfigService.getInstance().isAppleLoginDisabled()){
            if (appleButton != null) {
                appleButton.setOnClickListener(buttonClickListener);
            }
        }
        if (loginTextView != null) {
            loginTextView.setOnClickListener(buttonClickListener);
        }
        if (termsTextView != null) {
            termsTextView.setOnClickListener(buttonClickListener);
        }
        if (supportTextView != null) {
            supportTextView.setOnClickListener(buttonClickListener);
        }
        if (privacyTextView != null) {
            privacyTextView.setOnClickListener(buttonClickListener);
        }
        if (extraTextView != null) {
            extraTextView.setOnClickListener(buttonClickListener);
        }
    }

    /**
     * Dereferences the buttons without checks, so it needs the views bound by onCreateView. It is
     * called there, in onResume and from the config receiver.
     */
    private void updateButtonVisibility() {
        if (!AppConfigService.getInstance().isFacebookLoginDisabled()) {
            facebookButton.setVisibility(View.VISIBLE);
        }
        else {
            facebookButton.setVisibility(View.GONE);
        }

        // The hidden button is forced to GONE on every refresh, whatever the config says.
        hiddenButton.setVisibility(View.GONE);
        // Google is shown only when the app reports it available and the config does not disable
        // it; Facebook and Apple depend on the config alone.
        if(MyApplication.getInstance().isGoogleLoginAvailable() && !AppConfigService.getInstance().isGoogleLoginDisabled()) {
            googleButton.setVisibility(View.VISIBLE);
        }
        else{
            googleButton.setVisibility(View.GONE);
        }


        if (!AppConfigService.getInstance().isAppleLoginDisabled()) {
            appleButton.setVisibility(View.VISIBLE);
        }
        else{
            appleButton.setVisibility(View.GONE);
        }
    }

    /**
     * Every listener is cleared here, including the hidden button's, so nothing attached in
     * onResume stays set after onPause.
     */
    private void detachListeners()
    {
        LocalBroadcastManager.getInstance(MainActivity.getInstance()).unregisterReceiver(loginConfigReceiver);
        if (rootMotionLayout != null) {
            rootMotionLayout.setTransitionListener(null);
        }
        if (signUpButton != null) {
            signUpButton.setOnClickListener(null);
        }
        if (facebookButton != null) {
            facebookButton.setOnClickListener(null);
        }
        if (googleButton != null) {
            googleButton.setOnClickListener(null);
        }
        if (hiddenButton != null) {
            hiddenButton.setOnClickListener(null);
        }
        if (appleButton != null) {
            appleButton.setOnClickListener(null);
        }
        if (loginTextView != null) {
            loginTextView.setOnClickListener(null);
        }
        if (termsTextView != null) {
            termsTextView.setOnClickListener(null);
        }
        if (supportTextView != null) {
            supportTextView.setOnClickListener(null);
        }
        if (privacyTextView != null) {
            privacyTextView.setOnClickListener(null);
        }
        if (extraTextView != null) {
            extraTextView.setOnClickListener(null);
        }
    }

    private void startLayoutTransition(boolean animate){
        Logger.log("InitialAppStartFragment", "startAnimationDebug: " + "    InitialAppStartFragment - startLayoutTransition - _currentLayoutState = " + currentLayoutState + " ; _desiredLayoutState = " + desiredLayoutState);
        // When the keyboard is open, this call only hides it and returns; it does not retry the
        // transition later.
        if (keyboardVisible){
            NavigationManager.getInstance().hideKeyboard();
        }
        else {
            Logger.log("InitialAppStartFragment", "startAnimationDebug: " + "    InitialAppStartFragment - startLayoutTransition - _rootMotionLayout != null ? " + (rootMotionLayout != null) + " ; _transitionInProgress ? " + transitionInProgress.get() );
            // Skipped when there is no layout or when a transition is running in any instance.
            if (rootMotionLayout != null && !transitionInProgress.get()) {
                // Nothing happens when the layout is already in the desired state.
                if (currentLayoutState != desiredLayoutState) {
                    int currentId = LayoutStateIdentifier.getConstraintId(currentLayoutState);
                    int endId = LayoutStateIdentifier.getConstraintId(desiredLayoutState);
                    // The transition is built from the two constraint ids, here from splash to
                    // done.
                    rootMotionLayout.setTransition(currentId, endId);
                    if (!animate){
                        Logger.log("InitialAppStartFragment", "startAnimationDebug: " + "    InitialAppStartFragment - startLayoutTransition - " + "!animateChange - skipping animation");
                        rootMotionLayout.setProgress(0.99f); // setting to end progress, skipping the animation.
                    }
                    // Runs in both cases; without animation it starts from 0.99, so only the last
                    // step is left.
                    rootMotionLayout.transitionToEnd();
                    Logger.log("InitialAppStartFragment", "startAnimationDebug: " + "    InitialAppStartFragment - startLayoutTransition - transition should have been started");
                    // The main activity's own motion layout is moved to the end of its main
                    // transition together with this screen.
                    if(MainActivity.getInstance().motionLayout != null) {
                        MainActivity.getInstance().motionLayout.setTransition(ResourceIds.mainLayoutTransition);
                        MainActivity.getInstance().motionLayout.transitionToEnd();
                    }
                }
            }
        }
    }

    /********************************************************************************
     * lifecycle
     ******************************************************************************/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the container adds it when the view is returned.
        rootView = inflater.inflate(LayoutIds2.initialAppStartLayout, container, false);
        View pseudoStatusBar = rootView.findViewById(ResourceIds.initialAppStartPseudoStatusBar);
        if (pseudoStatusBar != null) {
            // The spacer view's height is set to the real status bar height so content starts
            // below it.
            pseudoStatusBar.getLayoutParams().height = MainActivity.getInstance().getStatusBarHeight();
        }
        rootMotionLayout = rootView.findViewById(ResourceIds.initialAppStartRootMotionLayout);
        signUpButton = rootView.findViewById(ResourceIds.initialAppStartBtnSignUp);
        googleButton = rootView.findViewById(ResourceIds.initialAppStartBtnContinueWithGoogle);
        facebookButton = rootView.findViewById(ResourceIds.initialAppStartBtnContinueWithFacebook);
        hiddenButton = rootView.findViewById(ResourceIds.initialAppStartBtnHidden);
        appleButton = rootView.findViewById(ResourceIds.initialAppStartBtnContinueWithApple);
        loginTextView = rootView.findViewById(ResourceIds.initialAppStartTvLogin);
        termsTextView = rootView.findViewById(ResourceIds.initialAppStartTvGeneralTerms);
        supportTextView = rootView.findViewById(ResourceIds.initialAppStartTvSupport);
        privacyTextView = rootView.findViewById(ResourceIds.initialAppStartTvPrivacyPolicy);
        extraTextView = rootView.findViewById(ResourceIds.initialAppStartTvExtra);

        // Visibility is set before the first display so disabled logins are never briefly shown.
        updateButtonVisibility();
        // The extra link is always hidden, while terms and privacy are always shown.
        extraTextView.setVisibility(View.GONE);
        termsTextView.setVisibility(View.VISIBLE);
        privacyTextView.setVisibility(View.VISIBLE);

        return rootView;
    }

    @Override
    public void onDestroy() {
        Logger.log("InitialAppStartFragment", "startDebug:    " +"InitialAppStartFragment - onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        NavigationManager navigationManager = NavigationManager.getInstance();
        if (navigationManager != null){
            // Closes any open keyboard before the fragment leaves its activity.
            navigationManager.hideKeyboard();
        }
        super.onDetach();
    }

    @Override
    public void onPause() {
        Logger.log("InitialAppStartFragment", "startDebug:    " +"InitialAppStartFragment - onPause()");
        // Listeners are removed first so no click or broadcast reaches the fragment while it is
        // paused.
        detachListeners();
        if (getActivity() != null) {
            // Restores resize mode, undoing the pan mode that onResume sets.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        super.onPause();
        // Cleared after pausing, so a transition cut short by the pause cannot keep later ones
        // blocked.
        transitionInProgress.set(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returns before any listener is attached when the fragment or activity is going away.
        if (getActivity() == null || getActivity().isFinishing() || isDetached() || isRemoving())
            return;
        Logger.log("InitialAppStartFragment", "startDebug:    " + "InitialAppStartFragment - onResume()");
        Logger.log("InitialAppStartFragment", "facebookDebug:    " + "InitialAppStartFragment - onResume()");
        updateButtonVisibility();
        attachListeners();
        // When an anonymous login is available, the sign-up button is hidden.
        if (DataService.getInstance().getAnonymousLoginInfo() != null && DataService.getInstance().getAnonymousLoginInfo().isAvailable()){
            signUpButton.setVisibility(View.GONE);
        }
        // Reset to splash on each resume so the layout always moves to the done state again.
        currentLayoutState = LayoutStateIdentifier.LAYOUT_LIKE_SPLASH_SCREEN;
        Logger.log("InitialAppStartFragment", "startAnimationDebug: " + "    InitialAppStartFragment - onResume - _currentLayoutState = " + currentLayoutState + " ; _desiredLayoutState = " + desiredLayoutState);
        if (currentLayoutState != desiredLayoutState) {
            if (!transitionCompleted) {
                // Example: on the first resume the delay is 4500 ms, or 3000 ms when memory is not
                // low and the API level is above 28.
                long delay = 4500;
                if(!MyApplication.getInstance().hasLowMemory() && Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    delay = 3000;
                }
                // Posted on the toolbar, which is not a field here and comes from BaseFragment, so
                // the transition runs on its UI thread after the delay.
                toolbar.postDelayed(() -> {
                    startLayoutTransition(true);
                }, delay);
            }
            else {
                // After the first completed transition, later resumes jump straight to the done
                // state without animation.
                startLayoutTransition(false);
            }
        }
        // When the navigation helper holds type 26, is not showing and a force logout is
        // confirmed, it is shown again after 200 ms, or 300 ms on low memory.
        if (MainActivity.getInstance().getNavigationHelper() != null && MainActivity.getInstance().getNavigationHelper().getCurrentType() == 26 &&!MainActivity.getInstance().getNavigationHelper().isShowing() && SharedPreferencesManager.getInstance().isForceLogoutConfirmed()){
            long delay = 200;
            if(MyApplication.getInstance().hasLowMemory()) {
                delay = 300;
            }
            toolbar.postDelayed(() -> {
                MainActivity.getInstance().getNavigationHelper().reshow();
            }, delay);
        }
        if (getActivity() != null) {
            // Pan mode is used while this screen is visible; onPause switches back to resize.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MotionLayout mainMotionLayout = MainActivity.getInstance().motionLayout;
        // All four labels use the same template string, each filled with a different option
        // string.
        googleButton.setText(MyApplication.getInstance().getString(StyleResourceIds.stringTemplate, MyApplication.getInstance().getString(StyleResourceIds.stringFirstOption)));
        appleButton.setText(MyApplication.getInstance().getString(StyleResourceIds.stringTemplate, MyApplication.getInstance().getString(StyleResourceIds.stringSecondOption)));
        facebookButton.setText(MyApplication.getInstance().getString(StyleResourceIds.stringTemplate, MyApplication.getInstance().getString(StyleResourceIds.stringThirdOption)));
        hiddenButton.setText(MyApplication.getInstance().getString(StyleResourceIds.stringTemplate, MyApplication.getInstance().getString(StyleResourceIds.stringFourthOption)));
    }

}
