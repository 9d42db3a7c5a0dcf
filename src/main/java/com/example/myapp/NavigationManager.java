/*
 * Callers pick a PageIdentifier, and goToPage usually hands it to a show method that wraps the
 * arguments in a new fragment. showFragment then either commits a replace into the fragment
 * container or, when a back stack entry with the same tag exists, pops back to that entry. Back
 * stack entry names equal fragment tags, and isInBackStack, getPreviousPage and the payment return
 * path depend on that. The current page is kept twice: in the currentPage field written by
 * goToPage, and through getCurrentPage, which resolves the fragment now in the container. The
 * splash hide, the login hand-off and the promo transition flag each run after fixed main-looper
 * delays.
 */
package com.example.myapp;

import agestep.AgeRegistrationFragment;

import blockedusers.BlockedUsersListFragment;

import app.contacts.ContactsContainerFragment;
import contacts.ContactsListFragment;

import conversations.ChatConversationsFragment;

import app.credits.CreditsOperationsFragment;

import app.credits2.CreditsDetailedHistoryFragment;

import app.registration2.EmailVerificationFragment;

import ui.forgotpassword.ForgotPasswordFragment;

import app.gallery.GalleryAccessAndRequestsContainerFragment;
import app.gallery.GalleryAccessListFragment;
import app.gallery.GalleryRequestsListFragment;

import genderstep.FirstRegistrationStepGenderFragment;

import info.InfoFragment;

import legal.EulaFragment;
import legal.LegalTabsFragment;
import legal.PrivacyFragment;
import legal.TermsFragment;

import legalconsent.SixthRegistrationStepLegalConsentFragment;

import ui.LikeMeListFragment;

import app.likes.LikeListFragment;

import app.registration.RegistrationLocationFragment;

import app.ui.login.LoginFragment;
import app.ui.login.WebLoginFragment;

import app.main.MainFragment;
import app.main.PromoTileFullscreenFragment;

import app.ui.matches.MatchesListFragment;

import app.matchgame.MatchGameFragment;

import app.valmelio.browser.CouponsRedeemFragment;
import app.valmelio.browser.MicropaymentsBrowserFragment;
import app.valmelio.browser.PaymentMethodsFragment;

import overview.OverviewFragment;

import app.payment.PayManager;

import gallery.PhotoGalleryFragment;

import ui.radar.RadarFragment;

import app.radar2.RadarCircleFragment;

import app.radar.RadarListFragment;

import app.report2.ReportUserFragment;

import app.search.SearchUsersListFragment;

import settings.SettingsContainerFragment;

import app.slotmachine.SlotMachineFragment;

import app.userprofile.UserProfileRedesignedFragment;

import app.registration.username.RegistrationUsernameFragment;

import app.util.AppUtils;
import app.util.Logger;

import visitors.VisitorsListFragment;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.transition.Explode;
import androidx.transition.Transition;

import com.example.myapp.DataServices.DataCachingManager;
import com.example.myapp.DataServices.DataService;
import com.example.myapp.DataServices.DataAdapter.Responses.ProductListElementGetResponse;
import com.example.myapp.Analytics.AnalyticsService;
import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.UserInterface.ChatsAndMatches.Conversations.Messages.ChatviewRedesignedFragment;
import com.example.myapp.UserInterface.ChatsAndMatches.Conversations.Messages.HelpBotMessagesFragment;
import com.example.myapp.UserInterface.Shared.BaseCardFragment;
import com.example.myapp.UserInterface.Shared.BaseFragment;
import com.example.myapp.UserInterface.StartView.BasicSetup.Facebook.FacebookRegistrationOverviewFragmentRedesigned;
import com.example.myapp.UserInterface.StartView.InitialAppStartFragment;
import com.example.myapp.constants.Identifiers;
import com.google.android.material.transition.MaterialContainerTransform;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import net.dorredex.lib.DeviceInfo;

/**
 * Single navigation hub for the activity's fragment container. Every page change goes through
 * goToPage, which picks a fragment, builds the transaction in showFragment and records the page
 * in currentPage. The class also owns the splash overlay, the bottom bar visibility and the status
 * bar color. Most methods read MainActivity.getInstance() directly and expect the activity to
 * exist.
 */
public class NavigationManager {

    /**
     * Log tag shared with ContainerTransitionListener and SplashFadeListener.
     */
    public static String TAG = "MyViewManager";

    /**
     * volatile, so the instance written inside the lock in getInstance is seen by threads that
     * skip the lock; clearInstance sets it back to null.
     */
    private static volatile NavigationManager instance = null;
    private InputMethodManager inputMethodManager;
    /**
     * Last page passed to goToPage or setCurrentPage, or refreshed by goBackOnce on the main
     * thread. The PAGE_LOGIN gate in goToPage and updateStatusBarColor read this field, while most
     * other checks use getCurrentPage, which looks at the container instead.
     */
    private Identifiers.PageIdentifier currentPage;

    /**
     * pendingDeeplinkHandled and the four pendingArgs fields below are reset together by
     * resetState.
     */
    public static boolean pendingDeeplinkHandled = false;
    public static String pendingArgsD = null;
    public static String pendingArgsB = null;
    public static String pendingArgsC = null;
    public static String pendingArgsA = null;
    /** Provider login the Facebook overview hands to the login page (provider, user id, token, email). */
    public static String pendingLoginProvider = null;
    public static String pendingLoginUserId = null;
    public static String pendingLoginToken = null;
    public static String pendingLoginEmail = null;
    /** Set when a notice asked for the login page, so login is opened on the way back. */
    public static boolean pendingLoginRequested = false;

    private Handler handlerB = null;
    private Handler handlerC = null;
    private Handler handlerD = null;
    /**
     * Carries the delayed hide posted by hideSplashScreenView. showSplashScreenView clears its
     * queue, so a show cancels a hide that has not run yet.
     */
    private Handler splashHandler = null;

    /**
     * True while the bottom bar fade-out in updateBottomBar runs, so a later request to show the
     * bar can cancel the fade first.
     */
    private boolean loadingAnimating = false;
    /**
     * Package-private so SplashFadeListener can hide it; null until it is found in MainActivity's
     * layout.
     */
    ViewGroup splashView;
    private TextView loadingTextView;
    private TextView errorTextView;
    private boolean initialized;
    /**
     * Set by showPromoTileFullscreen when a container transform is prepared, and cleared by
     * ContainerTransitionListener 500 ms after that transform ends or is cancelled.
     */
    public boolean transitionInProgress;
    /**
     * Set to true by showFragment when a profile tag is reached by popping the back stack instead
     * of committing a new fragment.
     */
    public boolean profileRedirectPending = false;

    /**
     * Tag of the page to return to after a payment flow. Only the first payment entry point sets
     * it. goToPage drops it once the target is that page or the tag has left the back stack.
     */
    private String pendingBackTag = null;


    /**
     * The unlocked first check lets calls after creation skip the lock; the second check inside
     * the lock keeps two threads from each creating an instance.
     */
    public static NavigationManager getInstance() {
        if(instance == null || !instance.initialized){
            synchronized (NavigationManager.class) {
                if (instance == null) {
                    instance = new NavigationManager();
                }
            }
        }
        return instance;
    }

    public NavigationManager() {
        initialize();
    }

    /**
     * The splash and its texts are looked up in one activity: a later MainActivity of the process
     * (a push tapped after the last one closed) starts with an instance of its own.
     */
    static void clearInstance() {
        instance = null;
    }


    public void onFragmentShown(){
    }

    /**
     * Clears all four transitions of the fragment now in the container, such as the explode and
     * container transform set by showPromoTileFullscreen, so that fragment carries none of them
     * into its next transaction.
     */
    public void clearFragmentTransitions(){
        Fragment fragment = currentFragment();
        if(fragment != null){
            fragment.setEnterTransition(null);
            fragment.setExitTransition(null);
            fragment.setSharedElementEnterTransition(null);
            fragment.setSharedElementReturnTransition(null);
        }
    }


    /**
     * The splash lookup only works once MainActivity is alive. Otherwise splashView stays null,
     * and hideSplashScreenView and setLoadingText look it up again later. initialized is set
     * either way.
     */
    private void initialize(){
        if(MainActivity.getInstance() != null && MainActivity.getInstance().isActivityAlive() && splashView == null){
            splashView = MainActivity.getInstance().findViewById(ResourceIds.splashContainer);
            if(splashView != null){
                // The listener consumes every touch, so nothing beneath the splash can be tapped
                // while it is shown.
                splashView.setOnTouchListener((v, event) -> {
                    return true;
                });
            }
        }
        initialized = true;
    }


    /**
     * Hides without fade-out. See hideSplashScreenView for the delay and for the conditions under
     * which nothing happens.
     */
    public void hideSplashScreen(boolean longDelay) {
        hideSplashScreenView(longDelay, false);
    }

    /**
     * Passes a null message. While loading is in progress this hides the splash's error line;
     * otherwise the line is left as it was.
     */
    public void showSplashScreen() {
        Logger.log(TAG, "startDebug:    showSplashScreenView())");
        showSplashScreenWithMessage(null);
    }

    public void showSplashScreenWithMessage(String msgRes) {
        showSplashScreenView(msgRes, false, false);
    }


    //get the bottom navigation view control and update the visibility
    //depending on the current state of the fragment being displayed
    public void updateBottomBar(boolean forceHide) {
        // The bar can only appear with a logged-in user, a pending session and no forceHide. Any
        // other case falls through to the immediate hide at the end of the method.
        if (DataCachingManager.getInstance().getCurrentUser() != null && MainActivity.getInstance().hasPendingSession() && !forceHide) {
            // A visible splash also keeps the bar hidden: this check fails and control reaches the
            // final hide.
            if (splashView == null || splashView.getVisibility() != View.VISIBLE) {
                Identifiers.PageIdentifier currentPageIdentifier = getCurrentPage();
                // With no resolvable page, for example an empty container, the bar is hidden at
                // once rather than faded.
                if (currentPageIdentifier == null) {
                    if (MainActivity.getInstance().bottomNavigation != null) {
                        MainActivity.getInstance().bottomNavigation.setVisibility(View.GONE);
                    }
                    return;
                }

                // pages (by enum ordinal) on which the bottom bar gets faded out
                switch (currentPageIdentifier.ordinal()) {
                    // Ordinals follow the declaration order of PageIdentifier, so adding or
                    // reordering constants changes which pages land in this list. Every listed
                    // case breaks out to the fade-out below; every other page shows the bar.
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 20:
                    case 21:
                    case 25:
                    case 26:
                    case 27:
                    case 31:
                    case 34:
                    case 35:
                    case 36:
                    case 37:
                    case 38:
                    case 39:
                    case 40:
                    case 41:
                    case 42:
                    case 43:
                    case 44:
                    case 45:
                    case 46:
                    case 47:
                    case 48:
                        break;
                    default:
                        // Cancelling a running fade goes through its onAnimationCancel, which
                        // calls onAnimationEnd, sets the bar GONE and clears loadingAnimating. The
                        // check below then finds the bar not visible and shows it again.
                        if (loadingAnimating) {
                            MainActivity.getInstance().bottomNavigation.animate().cancel();
                        }

                        if (MainActivity.getInstance().bottomNavigation != null && MainActivity.getInstance().bottomNavigation.getVisibility() != View.VISIBLE) {
                            // Alpha is reset because a finished fade-out leaves the bar at 0.
                            MainActivity.getInstance().bottomNavigation.setAlpha(1.0f);
                            ViewGroup.LayoutParams params = MainActivity.getInstance().bottomNavigation.getLayoutParams();
                            // WRAP_CONTENT is written into the existing params object; the change
                            // to VISIBLE that follows requests the layout pass.
                            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            MainActivity.getInstance().bottomNavigation.setVisibility(View.VISIBLE);

                            if (MainActivity.getInstance().clickBlockLayout != null) {
                                // Re-laid out after the bar returns to VISIBLE.
                                MainActivity.getInstance().clickBlockLayout.requestLayout();
                            }
                        }
                        return;
                }

                // Fades only a bar that is not already GONE, so repeated calls on a hidden bar
                // start no animation: 100 ms to alpha 0, then GONE.
                if (MainActivity.getInstance().bottomNavigation != null && MainActivity.getInstance().bottomNavigation.getVisibility() != View.GONE) {
                    MainActivity.getInstance().bottomNavigation.animate().alpha(0.0f).setDuration(100).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationCancel(Animator animator) {
                            onAnimationEnd(animator);
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // The end can arrive after the activity has gone, so the bar is
                            // touched only while it is alive; loadingAnimating is cleared in any
                            // case.
                            if (MainActivity.getInstance().bottomNavigation != null && MainActivity.getInstance().isActivityAlive()) {
                                MainActivity.getInstance().bottomNavigation.setVisibility(View.GONE);
                            }
                            loadingAnimating = false;
                        }

                        @Override
                        public void onAnimationStart(Animator animator) {
                            loadingAnimating = true;
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }
                    });
                }
                return;
            }
        }

        if (MainActivity.getInstance().bottomNavigation != null) {
            MainActivity.getInstance().bottomNavigation.setVisibility(View.GONE);
        }
    }


    /**
     * hide the keyboard, if any is currently shown on the screen
     */
    public void hideKeyboard() {
        // Returns quietly when there is no live activity, no focused view, or a focused view
        // without a window token, since hideSoftInputFromWindow needs that token.
        if (MainActivity.getInstance() == null || !MainActivity.getInstance().isActivityAlive()) {
            return;
        }

        View currentFocus = MainActivity.getInstance().getCurrentFocus();
        if (currentFocus == null) {
            return;
        }

        if (currentFocus.getWindowToken() == null) {
            return;
        }

        // Fills the cached inputMethodManager field on first use. The return value is not needed
        // because the field is read next.
        getInputMethodManager();
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    public void hideLoadingSymbol() {
        Logger.log(TAG, "appSuspensionDebug:    - MyViewManager - hideLoadingSymbol()");
        // Asks setLoadingVisible to hide the symbol with no delay and no animation.
        setLoadingVisible(MainActivity.getInstance(), false, false, 0);
    }


    /**
     * Like most create methods here, a null bundle becomes an empty one and a given bundle is
     * handed to the fragment as it is. The fragment is only built, not shown.
     */
    public Fragment createLikeListFragment(Bundle incomingArgs) {

        Bundle addFragmentArgs;
        if (incomingArgs == null) {
            addFragmentArgs = new Bundle();
        } else {
            addFragmentArgs = incomingArgs;
        }

        LikeListFragment returnObj = new LikeListFragment();
        returnObj.setArguments(addFragmentArgs);

        return returnObj;
    }


    public Fragment createVisitorsListFragment(Bundle incomingArgs) {

        Bundle addFragmentArgs;
        if (incomingArgs == null) {
            addFragmentArgs = new Bundle();
        } else {
            addFragmentArgs = incomingArgs;
        }

        VisitorsListFragment returnObj = new VisitorsListFragment();
        returnObj.setArguments(addFragmentArgs);

        return returnObj;
    }

    /**
     * Does nothing when MainActivity is missing or not alive, or when splashView was never found.
     */
    public void showSplashScreenView(String message, boolean forceMessage, boolean messageEffects) {
        if (MainActivity.getInstance() == null || !MainActivity.getInstance().isActivityAlive()) {
            return;
        }
        // Cancels any hide that hideSplashScreenView has queued but not yet run.
        if (splashHandler != null) {
            splashHandler.removeCallbacksAndMessages(null);
        }
        hideKeyboard();

        if (splashView != null) {
            // The message is written only when forceMessage is set or data loading is in progress;
            // a null or empty message hides the error line.
            if (forceMessage || (DataService.getInstance().isLoadingStarted() && !DataService.getInstance().isLoadingFinished())) {
                setErrorText(message);

                handleSplashMessageSkip(messageEffects);
            }

            // The hook and bar changes run only on the step from hidden to visible, so a second
            // show call does not call onPauseHook again.
            if (splashView.getVisibility() != View.VISIBLE) {
                Logger.log(TAG, "idlingResDebug:     showSplashScreenView - calling incrementUiBlockingIdlingResForTesting()");

                MainActivity.getInstance().onPauseHook();

                // forceHide hides the bar at once, whatever the current page.
                updateBottomBar(true);
                // Alpha goes back to 1 because a fade-out may have left it lower.
                splashView.setAlpha(1.0f);
                splashView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A splash that has faded to alpha 0 but is not yet GONE counts as hidden.
     */
    public boolean isSplashVisible(){
        return splashView != null && splashView.getVisibility() == ViewGroup.VISIBLE && splashView.getAlpha() > 0f;
    }


    public void handleSplashMessageSkip(boolean skipAnimation){
    }

    /**
     * The hide is posted on splashHandler. With longDelay it waits (1700 or 900) × 1.5, so 2550 ms
     * on a low-memory device and 1350 ms otherwise; without longDelay it waits 600 ms.
     */
    public void hideSplashScreenView(boolean longDelay, boolean fadeOut) {
        int delay = 600;

        // The hide goes ahead only while data loading has started but not finished and
        // getConnectionResult is not 1. In every other case the splash is left as it is.
        if (MyApplication.getInstance().getConnectionResult() == 1 || DataService.getInstance().isLoadingFinished() || !DataService.getInstance().isLoadingStarted()) {
            return;
        }

        Logger.log(TAG, "startDebug:    hideSplashScreenView()");
        if (splashHandler == null) {
            splashHandler = new Handler(Looper.getMainLooper());
        }
        // A newer hide replaces a pending one, so only the last call's delay and fadeOut apply.
        splashHandler.removeCallbacksAndMessages(null);

        splashHandler.postDelayed(() -> {
            try {
                if (MainActivity.getInstance() == null) {
                    return;
                }

                // Uses the same touch-consuming listener as initialize, so the splash blocks taps
                // however it was found.
                if (splashView == null) {
                    splashView = MainActivity.getInstance().findViewById(ResourceIds.splashContainer);
                    if(splashView != null){
                        splashView.setOnTouchListener((v, event) -> {
                            return true;
                        });
                    }
                }

                // A splash that is already GONE gets no fade and no onCreateHook call.
                if (splashView != null && splashView.getVisibility() != View.GONE) {
                    Logger.log(TAG, "startDebug:    hideSplashScreenView() - no transition()");
                    if (fadeOut) {
                        // The fade starts 1000 ms after this runs and lasts 400 ms. With the 600
                        // ms default delay, the splash is fully transparent about 2000 ms after
                        // the call, and SplashFadeListener then hides it and calls onCreateHook.
                        splashView.animate().alpha(0.0f).setInterpolator(new AccelerateInterpolator()).setStartDelay(1000).setDuration(400).setListener(new SplashFadeListener(this));
                    } else {
                        // Hides at once, lets the bar reappear, then balances the onPauseHook from
                        // showSplashScreenView.
                        splashView.setVisibility(View.GONE);
                        updateBottomBar(false);

                        Logger.log(TAG, "idlingResDebug:     hideSplashScreenViewsNew() - no fadeout - calling decrementUiBlockingIdlingResForTesting()");
                        MainActivity.getInstance().onCreateHook();
                    }
                }
            } catch (Throwable e) {
                // Errors in the posted work are caught and reported here rather than thrown on the
                // main looper.
                CrashReporter.report(e);
            }
        }, (longDelay ? ((long) ((MyApplication.getInstance().hasLowMemory() ? 1700 : 900) * 1.5)) : delay));
    }

    public Fragment createRadarCircleFragment(Bundle incomingArgs) {

        Bundle addFragmentArgs;
        if (incomingArgs == null) {
            addFragmentArgs = new Bundle();
        } else {
            addFragmentArgs = incomingArgs;
        }

        Fragment fragment = new RadarCircleFragment();

        fragment.setArguments(addFragmentArgs);

        return fragment;
    }

    private Fragment currentFragment() {
        // Always asks the fragment manager rather than keeping a reference, so the result reflects
        // the last executed transaction, not one that is still scheduled.
        return MainActivity.getInstance().getSupportFragmentManager().findFragmentById(ResourceIds.fragmentContainer);
    }


    /**
     * mode 1 selects the list mode and any other value the radar mode; goToPage passes only 0. The
     * mode is written into the caller's bundle under FLIRTRADAR_MODI_IDENTIFIER.
     */
    private void showRadar(Bundle incomingArgs, int mode) {
        if (incomingArgs == null) {
            incomingArgs = new Bundle();
        }

        Bundle addFragmentArgs = incomingArgs;
        Identifiers.FlirtRadarMode flirtRadarModusToUse = Identifiers.FlirtRadarMode.RADAR;

        if (mode == 1) {
            flirtRadarModusToUse = Identifiers.FlirtRadarMode.LIST;
        }

        Fragment fragment = new RadarFragment();
        addFragmentArgs.putSerializable("FLIRTRADAR_MODI_IDENTIFIER", flirtRadarModusToUse);

        fragment.setArguments(addFragmentArgs);

        showFragmentWithTag(true, fragment, addFragmentArgs, "RadarFragment");
    }

    /**
     * Shows RadarListFragment, not RadarFragment in list mode, under its own tag, so it gets its
     * own back stack entry.
     */
    private void showRadarList(Bundle incomingArgs) {
        if (incomingArgs == null) {
            incomingArgs = new Bundle();
        }

        Bundle addFragmentArgs = incomingArgs;
        Identifiers.FlirtRadarMode flirtRadarModusToUse = Identifiers.FlirtRadarMode.LIST;

        Fragment fragment = new RadarListFragment();
        addFragmentArgs.putSerializable("FLIRTRADAR_MODI_IDENTIFIER", flirtRadarModusToUse);

        fragment.setArguments(addFragmentArgs);

        showFragmentWithTag(true, fragment, addFragmentArgs, "FlirtRadarAsListFragment");
    }

    /**
     * Builds the same RadarListFragment as showRadarList, but without the
     * FLIRTRADAR_MODI_IDENTIFIER entry.
     */
    public Fragment createFlirtRadarListFragment(Bundle incomingArgs) {

        Bundle addFragmentArgs;
        if (incomingArgs == null) {
            addFragmentArgs = new Bundle();
        } else {
            addFragmentArgs = incomingArgs;
        }

        Fragment returnObj = new RadarListFragment();

        returnObj.setArguments(addFragmentArgs);

        return returnObj;
    }

    private void showMatchGame(Bundle incomingArgs) {
        if (incomingArgs == null) {
            incomingArgs = new Bundle();
        }

        Bundle addFragmentArgs = incomingArgs;
        Fragment fragment = new MatchGameFragment();
        fragment.setArguments(addFragmentArgs);

        showFragmentWithTag(true, fragment, addFragmentArgs, "MatchGameFragment");
    }

    public Fragment createMatchesListFragment(Bundle incomingArgs) {

        Bundle addFragmentArgs;
        if (incomingArgs == null) {
            addFragmentArgs = new Bundle();
        } else {
            addFragmentArgs = incomingArgs;
        }

        Fragment fragment = new MatchesListFragment();
        fragment.setArguments(addFragmentArgs);
        return fragment;
    }

    /**
     * Unlike most create methods, a null bundle is passed through, so the fragment may get no
     * arguments; createInfoFragment does the same.
     */
    public Fragment createOverviewFragment(Bundle incomingArgs) {

        Fragment fragment = new OverviewFragment();
        fragment.setArguments(incomingArgs);

        return fragment;
    }

    /**
     * Reads the entry one below the top: with 3 entries, index 1 is used; with fewer than 2, the
     * result is null. The entry name is looked up as a fragment tag, which matches because
     * showFragment names entries by tag.
     */
    public Identifiers.PageIdentifier getPreviousPage() {
        if (MainActivity.getInstance() == null || MainActivity.getInstance().isFinishing()) {
            return null;
        }

        int index = MainActivity.getInstance().getSupportFragmentManager().getBackStackEntryCount() - 2;
        if (index >= 0) {
            String backEntryTag = MainActivity.getInstance().getSupportFragmentManager().getBackStackEntryAt(index).getName();
            Fragment fragment = MainActivity.getInstance().getSupportFragmentManager().findFragmentByTag(backEntryTag);
            if (fragment != null && fragment.getTag() != null) {
                return Identifiers.PageIdentifier.pageIdentifierOf(fragment.getTag());
            }
        }
        return null;
    }

    public Fragment createLikeMeListFragment(Bundle incomingArgs) {
        Bundle addFragmentArgs;
        if (incomingArgs == null) {
            addFragmentArgs = new Bundle();
        } else {
            addFragmentArgs = incomingArgs;
        }

        Fragment fragment = new LikeMeListFragment();
        fragment.setArguments(addFragmentArgs);

        return fragment;
    }

    public Fragment createInfoFragment(Bundle incomingArgs) {
        Fragment fragment = new InfoFragment();
        fragment.setArguments(incomingArgs);

        return fragment;
    }

    public Fragment createPrivacyFragment(Bundle incomingArgs) {
        Bundle addFragmentArgs;
        if (incomingArgs == null) {
            addFragmentArgs = new Bundle();
        } else {
            addFragmentArgs = incomingArgs;
        }

        Fragment fragment = new PrivacyFragment();
        fragment.setArguments(addFragmentArgs);
        return fragment;
    }

    /**
     * The special transition needs a ViewGroup with the promo tile id inside the current page's
     * view. Without one, specialTransition stays null and the fragment is shown with a plain
     * transaction and no animations, because withDefaultAnim is false.
     */
    void showPromoTileFullscreen(Bundle incomingArgs){
        Logger.log(TAG, "specialTransitionDebug:    showPromoTileFullscreenFragment()");
        PromoTileFullscreenFragment promoTilefullscreen = new PromoTileFullscreenFragment();
        promoTilefullscreen.setArguments(incomingArgs);

        FragmentTransaction specialTransition = null;
        if (currentFragment().getView() != null && currentFragment().getView().findViewById(ResourceIds.promoTileView) instanceof ViewGroup) {
            specialTransition = MainActivity.getInstance().getSupportFragmentManager().beginTransaction();

            Logger.log(TAG, "specialTransitionDebug:    showFragmentWithTag - starting special transition");
            // A running promo transition blocks a second one: the method returns without showing
            // anything, though goToPage still records PAGE_PROMO_TILE_FULLSCREEN as currentPage.
            if(transitionInProgress){
                return;
            }
            transitionInProgress = true;

            View transitionView = currentFragment().getView().findViewById(ResourceIds.promoTileView);
            // The tile is the shared element, matched by its transition name on the fullscreen
            // page.
            specialTransition.addSharedElement(transitionView, transitionView.getTransitionName());

            Rect clickedViewRect = new Rect();
            transitionView.getGlobalVisibleRect(clickedViewRect);
            // Collapses the tile's on-screen rect to a zero-height line at its vertical middle,
            // used as the explode epicenter. For top 100 and bottom 300, both become 200; integer
            // division rounds an odd height down.
            clickedViewRect.bottom = clickedViewRect.top += ((clickedViewRect.bottom - clickedViewRect.top) / 2);

            Transition rawExplodeTransition = new Explode();
            rawExplodeTransition.setEpicenterCallback(new Transition.EpicenterCallback() {
                @Override
                public Rect onGetEpicenter(@NonNull Transition transition) {
                    return clickedViewRect;
                }
            });
            rawExplodeTransition.setDuration(500);
            // With propagation off, the exploding views get no distance-based start delays from
            // the epicenter.
            rawExplodeTransition.setPropagation(null);

            // The same 500 ms Explode is set as exit and enter transition on both pages. These
            // settings survive because the custom transaction makes showFragment skip clearing
            // transitions.
            currentFragment().setExitTransition(rawExplodeTransition);
            currentFragment().setEnterTransition(rawExplodeTransition);
            promoTilefullscreen.setExitTransition(rawExplodeTransition);
            promoTilefullscreen.setEnterTransition(rawExplodeTransition);

            MaterialContainerTransform materialTransition = new MaterialContainerTransform();
            materialTransition.setDuration(500);
            materialTransition.setFadeMode(MaterialContainerTransform.FADE_MODE_CROSS);
            // Cross fade with thresholds 0.00 to 0.02 swaps the tile's contents for the new page
            // within the first 2 % of the 500 ms, about 10 ms.
            materialTransition.setFadeProgressThresholds(new MaterialContainerTransform.ProgressThresholds(0.00f, 0.02f));
            materialTransition.setEndContainerColor(Color.BLACK);
            materialTransition.setScrimColor(Color.TRANSPARENT);
            // The listener starts the header animation and later clears transitionInProgress;
            // without it, the flag would stay set and every later promo transition would return
            // early.
            materialTransition.addListener(new ContainerTransitionListener(this, promoTilefullscreen, materialTransition));
            promoTilefullscreen.setSharedElementEnterTransition(materialTransition);
            promoTilefullscreen.setSharedElementReturnTransition(materialTransition);
        }

        Logger.log(TAG, "specialTransitionDebug:    showPromoTileFullscreenFragment()");
        // Passing specialTransition keeps showFragment from adding default animations and from
        // clearing the transitions set above.
        showFragment(true, promoTilefullscreen, incomingArgs, "PromoTileFullscreenFragment", false, specialTransition);
    }

    public Fragment createContactsListFragment(Bundle incomingArgs) {

        Bundle addFragmentArgs;
        if (incomingArgs == null) {
            addFragmentArgs = new Bundle();
        } else {
            addFragmentArgs = incomingArgs;
        }

        Fragment fragment = new ContactsListFragment();
        fragment.setArguments(addFragmentArgs);

        return fragment;
    }

    public Fragment createGalleryRequestsListFragment(Bundle incomingArgs) {
        Bundle addFragmentArgs;
        if (incomingArgs == null) {
            addFragmentArgs = new Bundle();
        } else {
            addFragmentArgs = incomingArgs;
        }

        Fragment fragment = new GalleryRequestsListFragment();
        fragment.setArguments(addFragmentArgs);

        return fragment;
    }

    public Fragment createGalleryAccessListFragment(Bundle incomingArgs) {
        Bundle addFragmentArgs;
        if (incomingArgs == null) {
            addFragmentArgs = new Bundle();
        } else {
            addFragmentArgs = incomingArgs;
        }

        Fragment fragment = new GalleryAccessListFragment();
        fragment.setArguments(addFragmentArgs);

        return fragment;
    }

    /**
     * The description goes to the constructor, not into the arguments bundle.
     */
    public Fragment createTermsFragment(Bundle incomingArgs, String description) {

        Bundle addFragmentArgs;
        if (incomingArgs == null) {
            addFragmentArgs = new Bundle();
        } else {
            addFragmentArgs = incomingArgs;
        }

        Fragment fragment = new TermsFragment(description);
        fragment.setArguments(addFragmentArgs);

        return fragment;
    }

    public Fragment createEulaFragment(Bundle incomingArgs) {

        Bundle addFragmentArgs;
        if (incomingArgs == null) {
            addFragmentArgs = new Bundle();
        } else {
            addFragmentArgs = incomingArgs;
        }

        Fragment fragment = new EulaFragment();
        fragment.setArguments(addFragmentArgs);

        return fragment;
    }

    /** The legal tabs' second tab, the data privacy page. */
    public Fragment createSecondTabFragment(Bundle incomingArgs) {
        return createPrivacyFragment(incomingArgs);
    }

    /** The legal tabs' third tab, the imprint page that EulaFragment shows. */
    public Fragment createFaqFragment(Bundle incomingArgs) {
        return createEulaFragment(incomingArgs);
    }

    /**
     * With a recorded tag still in the back stack, pops back to it and keeps its entry (flag 0);
     * otherwise, or with an empty tag, the main page opens. The tag is cleared and the loading
     * symbol hidden in every case, even when the pop was skipped because the activity was
     * finishing.
     */
    public void goBackAfterPaymentFinished() {
        if (pendingBackTag != null && !pendingBackTag.isEmpty() && isInBackStack(pendingBackTag)) {
            Logger.log(TAG, "userProfileDebug:    goBackAfterPaymentFinishedSuccessfully() - go back to " + pendingBackTag);
            try {
                if (!MainActivity.getInstance().finishingActivity && MainActivity.getInstance().isActivityAlive()) {
                    if (!MainActivity.getInstance().getSupportFragmentManager().isDestroyed() && MainActivity.getInstance().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        // popBackStackImmediate runs at once, so the target page is in the
                        // container when this method returns.
                        MainActivity.getInstance().getSupportFragmentManager().popBackStackImmediate(pendingBackTag, 0);
                    }
                } else {
                    Logger.log(TAG, "viewLifecycleDebug:    goBackAfterPaymentFinishedSuccessfully() - isInSavingInstanceState");
                }
            } catch (Exception e) {
                CrashReporter.report(e);
            }
        } else {
            Logger.log(TAG, "userProfileDebug:    goBackAfterPaymentFinishedSuccessfully() - showMainView");
            showMainFragment(null);
        }
        pendingBackTag = null;

        hideLoadingSymbol();
    }

    /**
     * Returns false and does nothing while the fragment manager's state is saved; otherwise
     * returns true, whether or not an entry was popped.
     */
    public boolean goBackAfterProfileBlocked(){
        if (MainActivity.getInstance().getSupportFragmentManager().isStateSaved()) {
            return false;
        }

        if (MainActivity.getInstance() == null || MainActivity.getInstance().isFinishing()) {
            return true;
        }

        // Starts one below the top entry. With entries Main, Contacts, Profile, Chat (count 4),
        // index 2 is Profile and is skipped, index 1 is Contacts, and popBackStack(Contacts, 0)
        // leaves Contacts on top.
        int index = MainActivity.getInstance().getSupportFragmentManager().getBackStackEntryCount() - 2;
        while (index >= 0) {
            String backEntryTag = MainActivity.getInstance().getSupportFragmentManager().getBackStackEntryAt(index).getName();
            Logger.log(TAG, "userProfileDebug:    goBackAfterProfileBlocked() - index = " + index + " ; backEntryTag = " + backEntryTag);

            if (backEntryTag != null) {
                Identifiers.PageIdentifier backEntryPageId = Identifiers.PageIdentifier.pageIdentifierOf(backEntryTag);
                if (backEntryPageId != Identifiers.PageIdentifier.Page_Chat && backEntryPageId != Identifiers.PageIdentifier.Page_Profile) {
                    if (MainActivity.getInstance().getSupportFragmentManager().isStateSaved()) {
                        return false;
                    }
                    if (!MainActivity.getInstance().getSupportFragmentManager().isDestroyed() && MainActivity.getInstance().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        // popBackStack is scheduled, not immediate, so the container changes only
                        // after this method returns.
                        MainActivity.getInstance().getSupportFragmentManager().popBackStack(backEntryTag, 0);
                    }
                    Logger.log(TAG, "userProfileDebug:    goBackAfterProfileBlocked() - going back to index = " + index + " ; backEntryTag = " + backEntryTag);
                    return true;
                }
            }

            index--;
        }

        return true;
    }

    /**
     * Issues count − 1 pops, so with 4 entries 3 are scheduled and the first entry stays. The pops
     * are queued, so the count checked inside the loop does not drop while it runs.
     */
    public void goBackCompletely() {
        try {
            int count = MainActivity.getInstance().getSupportFragmentManager().getBackStackEntryCount();
            for (int i = 1; i < count; i++) {
                if (!MainActivity.getInstance().getSupportFragmentManager().isDestroyed() && MainActivity.getInstance().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    MainActivity.getInstance().getSupportFragmentManager().popBackStack();
                }
            }
        } catch (Exception e) {
            CrashReporter.report(e);
        }

        Logger.log(TAG, "userProfileDebug:    goBackCompletely");
    }

    /**
     * On the main thread the pop runs at once and currentPage is refreshed from the container.
     * From another thread the pop is posted to the main looper, its guards are checked again
     * there, and currentPage is left unchanged.
     */
    public void goBackOnce() {
        try {
            if (MainActivity.getInstance().getSupportFragmentManager().getBackStackEntryCount() > 0 && !MainActivity.getInstance().getSupportFragmentManager().isDestroyed()) {
                if (DeviceInfo.isMainThread()) {
                    MainActivity.getInstance().getSupportFragmentManager().popBackStackImmediate();
                    this.currentPage = getCurrentPage();
                } else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (MainActivity.getInstance().getSupportFragmentManager().getBackStackEntryCount() > 0 && !MainActivity.getInstance().getSupportFragmentManager().isDestroyed()) {
                                MainActivity.getInstance().getSupportFragmentManager().popBackStackImmediate();
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            CrashReporter.report(e);
        }

        Logger.log(TAG, "userProfileDebug:    goBackOnce (popBackStackImmediate())");
    }

    /**
     * Three paths. Already on login: only the keyboard broadcast is sent. On forgot password, or
     * on the Facebook overview reached from login: one pop returns to login and the broadcast
     * follows 550 ms later (800 ms on low memory), after login is back. Anywhere else: the back
     * stack is emptied down to its first entry and login opens after the same delay.
     */
    public void goToLoginWithUsername(String username) {
        long delay = 0;
        boolean showKeyboard = false;
        Identifiers.PageIdentifier currentPageIdentifier = NavigationManager.getInstance().getCurrentPage();

        if (currentPageIdentifier == Identifiers.PageIdentifier.PAGE_LOGIN) {
            showKeyboard = true;
        } else if (currentPageIdentifier == Identifiers.PageIdentifier.PAGE_FORGOT_PASSWORD || (currentPageIdentifier == Identifiers.PageIdentifier.PAGE_REGISTRATION_FACEBOOK_OVERVIEW && NavigationManager.getInstance().getPreviousPage() == Identifiers.PageIdentifier.PAGE_LOGIN)) {
            showKeyboard = true;
            delay = 550;
            if (MyApplication.getInstance().hasLowMemory()) {
                delay = 800;
            }
            AppUtils.refreshCurrentPage();
            NavigationManager.getInstance().goBackOnce();
        } else {
            AppUtils.refreshCurrentPage();
            NavigationManager.getInstance().goBackCompletely();
        }

        if (showKeyboard) {
            final String usernameTemp = username;
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                Intent sendIntent = new Intent("NOTIF_FRAGMENT_OPEN_KEYBOARD_DESIRED");
                sendIntent.putExtra("username", usernameTemp);
                LocalBroadcastManager.getInstance(MainActivity.getInstance()).sendBroadcast(sendIntent);
            }, delay);
        } else {
            final Bundle newLoginFragmentArgs = new Bundle();
            newLoginFragmentArgs.putString("username", username);
            int loginDelay = 550;
            if (MyApplication.getInstance().hasLowMemory()) {
                loginDelay = 800;
            }
            // These args carry no IGNORE_LAST_STATE, so goToPage skips login if currentPage is
            // still PAGE_MAIN at that moment.
            new Handler(Looper.getMainLooper()).postDelayed(() -> getInstance().goToPage(Identifiers.PageIdentifier.PAGE_LOGIN, newLoginFragmentArgs), loginDelay);
        }
    }

    public void goToPage(final Identifiers.PageIdentifier requiredState, Bundle incomingArgs) {
        boolean stateChanges = false;
        // The status bar update below runs before currentPage is replaced, so its PAGE_LOGIN rule
        // judges the page being left.
        Logger.log(TAG, "intentStartupDebug/registrationDebug:    goToPage - requiredState = " + requiredState.name());

        // update Status bar
        updateStatusBarColor(requiredState);
        // Crash reports carry the target page under the custom key page_identifier.
        FirebaseCrashlytics fbCrash = AnalyticsService.getCrashlytics();
        if (fbCrash != null) {
            fbCrash.setCustomKey("page_identifier", requiredState.name());
        }

        CrashReporter.checkLowMemory();

        // Runs before the switch, so Page_BuyCredits and Page_Payment_Methods below can record a
        // new tag in the same call.
        if (pendingBackTag != null && (Identifiers.PageIdentifier.pageIdentifierOf(pendingBackTag).equals(requiredState) || !isInBackStack(pendingBackTag))) {
            pendingBackTag = null;
        }

        // IGNORE_LAST_STATE lets PAGE_LOGIN open over the main page and lets the contacts tab
        // cases switch tabs inside an existing container.
        boolean ignoreLastState = incomingArgs != null ? incomingArgs.getBoolean("IGNORE_LAST_STATE", false) : false;

        // leaving this block early skips marking the state as changed
        pageSwitch:
        {
            switch (requiredState) {
                case PAGE_INITIAL_APP_START: {
                    showInitialAppStart(incomingArgs);
                    break;
                }

                case PAGE_LOGIN: {
                    // Without IGNORE_LAST_STATE, login is not shown while the currentPage field is
                    // PAGE_MAIN; the field decides here, not the container.
                    if (!ignoreLastState && this.currentPage != null && this.currentPage.equals(Identifiers.PageIdentifier.PAGE_MAIN)) {
                        break pageSwitch;
                    } else {
                        showLogin(incomingArgs);
                        break;
                    }
                }

                case Page_PasswordReset: {
                    showPasswordReset(incomingArgs);
                    break;
                }

                case PAGE_FORGOT_PASSWORD: {
                    showForgotPassword(incomingArgs);
                    break;
                }

                case PAGE_WEB_LOGIN: {
                    showWebLogin(incomingArgs);
                    break;
                }

                case PAGE_REGISTRATION_FACEBOOK_OVERVIEW: {
                    showFacebookOverview(incomingArgs);
                    break;
                }

                case PAGE_REGISTRATION_AGE: {
                    showAgeRegistration(incomingArgs);
                    break;
                }

                case PAGE_REGISTRATION_GENDER: {
                    showGenderRegistration(incomingArgs);
                    break;
                }

                case PAGE_REGISTRATION_USERNAME: {
                    showUsernameRegistration(incomingArgs);
                    break;
                }

                case PAGE_REGISTRATION_LOCATION: {
                    showLocationRegistration(incomingArgs);
                    break;
                }

                case PAGE_REGISTRATION_LEGAL_CONSENT: {
                    // getCurrentPage reads the container, so a consent page already shown is not
                    // stacked a second time; the email verification case does the same.
                    if (getCurrentPage() != Identifiers.PageIdentifier.PAGE_REGISTRATION_LEGAL_CONSENT) {
                        showLegalConsent(incomingArgs);
                        break;
                    }
                    break pageSwitch;
                }

                case PAGE_REGISTRATION_EMAIL_VERIFICATION: {
                    if (getCurrentPage() != Identifiers.PageIdentifier.PAGE_REGISTRATION_EMAIL_VERIFICATION) {
                        showEmailVerification(incomingArgs);
                        break;
                    }
                    break pageSwitch;
                }

                case PAGE_MAIN: {
                    showMainFragment(incomingArgs);
                    break;
                }

                case Page_ReportUser: {
                    showReportUser(incomingArgs);
                    break;
                }

                case PAGE_SEARCH: {
                    showSearchUsers(incomingArgs);
                    break;
                }

                case PAGE_CONVERSATIONS_LIST: {
                    showConversations(incomingArgs);
                    break;
                }

                // --- tabs ---

                case PAGE_CONTACTS_CONTAINER: {
                    Logger.log(TAG, "viewLifecycleDebugTest:    goToPage(PAGE_CONTACTS_CONTAINER)");
                    showContactsContainer(incomingArgs, -1);
                    break;
                }

                case PAGE_PROMO_TILE_FULLSCREEN:{
                    showPromoTileFullscreen(incomingArgs);
                    break;
                }

                case PAGE_LIKE_ME_LIST: {
                    Logger.log(TAG, "viewLifecycleDebugTest:    goToPage(PAGE_LIKE_ME_LIST)");

                    // Only when IGNORE_LAST_STATE is set and a ContactsContainerFragment already
                    // shows a different page does the container switch tabs by broadcast. The
                    // broadcast carries the same 1 and 1 that the other branch passes to
                    // showContactsTab.
                    if (ignoreLastState && currentFragment() instanceof ContactsContainerFragment && getCurrentPage() != Identifiers.PageIdentifier.PAGE_LIKE_ME_LIST) {
                        Logger.log(TAG, "viewLifecycleDebugTest:    goToPage(PAGE_LIKE_ME_LIST) internal change");

                        Intent sendIntent = new Intent("NOTIF_CONTACTS_CONTAINER_FRAGMENT_SUBFRAGMENT_CHANGE_DESIRED");
                        sendIntent.putExtra("FLIRTDS_NOTIF_Param_Data", 1);
                        sendIntent.putExtra("FLIRTDS_NOTIF_Param_Data_Extra", 1);
                        LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(sendIntent);
                    } else {
                        Logger.log(TAG, "viewLifecycleDebugTest:    goToPage(PAGE_LIKE_ME_LIST) external access");
                        showContactsTab(incomingArgs, 1, 1);
                    }
                    break;
                }

                case PAGE_LIKE_LIST: {
                    Logger.log(TAG, "viewLifecycleDebugTest:    goToPage(PAGE_LIKE_LIST)");

                    // Same scheme as the like-me case, with sub-index 0.
                    if (ignoreLastState && currentFragment() instanceof ContactsContainerFragment && getCurrentPage() != Identifiers.PageIdentifier.PAGE_LIKE_LIST) {
                        Logger.log(TAG, "viewLifecycleDebugTest:    goToPage(PAGE_LIKE_LIST) internal change");

                        Intent sendIntent = new Intent("NOTIF_CONTACTS_CONTAINER_FRAGMENT_SUBFRAGMENT_CHANGE_DESIRED");
                        sendIntent.putExtra("FLIRTDS_NOTIF_Param_Data", 1);
                        sendIntent.putExtra("FLIRTDS_NOTIF_Param_Data_Extra", 0);
                        LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(sendIntent);
                    } else {
                        Logger.log(TAG, "viewLifecycleDebugTest:    goToPage(PAGE_LIKE_LIST) external access");
                        showContactsTab(incomingArgs, 1, 0);
                    }
                    break;
                }

                case PAGE_VISITORS_LIST: {
                    Logger.log(TAG, "viewLifecycleDebugTest:    goToPage(PAGE_VISITORS_LIST)");

                    // Visitors and matches send only the tab number, 0 and 2, matching
                    // showContactsContainer below, which sets no sub-index.
                    if (ignoreLastState && currentFragment() instanceof ContactsContainerFragment && getCurrentPage() != Identifiers.PageIdentifier.PAGE_VISITORS_LIST) {
                        Logger.log(TAG, "viewLifecycleDebugTest:    goToPage(PAGE_VISITORS_LIST) internal change");

                        Intent sendIntent = new Intent("NOTIF_CONTACTS_CONTAINER_FRAGMENT_SUBFRAGMENT_CHANGE_DESIRED");
                        sendIntent.putExtra("FLIRTDS_NOTIF_Param_Data", 0);
                        LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(sendIntent);
                    } else {
                        Logger.log(TAG, "viewLifecycleDebugTest:    goToPage(PAGE_VISITORS_LIST) external access");
                        showContactsContainer(incomingArgs, 0);
                    }
                    break;
                }

                case PAGE_MATCHES_LIST: {
                    Logger.log(TAG, "viewLifecycleDebugTest:    goToPage(PAGE_MATCHES_LIST)");

                    if (ignoreLastState && currentFragment() instanceof ContactsContainerFragment && getCurrentPage() != Identifiers.PageIdentifier.PAGE_MATCHES_LIST) {
                        Logger.log(TAG, "viewLifecycleDebugTest:    goToPage(PAGE_MATCHES_LIST) internal change");

                        Intent sendIntent = new Intent("NOTIF_CONTACTS_CONTAINER_FRAGMENT_SUBFRAGMENT_CHANGE_DESIRED");
                        sendIntent.putExtra("FLIRTDS_NOTIF_Param_Data", 2);
                        LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(sendIntent);
                    } else {
                        Logger.log(TAG, "viewLifecycleDebugTest:    goToPage(PAGE_MATCHES_LIST) external access");
                        showContactsContainer(incomingArgs, 2);
                    }
                    break;
                }

                case Page_Chat: {
                    Logger.log(TAG, "userProfileDebug:    goToPage - opening chat page");
                    showChat(incomingArgs);
                    break;
                }

                case PAGE_MARKETING_MESSAGES: {
                    Logger.log(TAG, "userProfileDebug:    goToPage - opening chat page");
                    showMarketingMessages(incomingArgs);
                    break;
                }

                case PAGE_RADAR_CIRCULAR: {
                    Logger.log(TAG, "radarFragmentDeeplinkDebug:    goToPage(PAGE_RADAR_CIRCULAR) - getCurrentPage() = " + getCurrentPage());
                    AppUtils.getTransparentColorRes();

                    Fragment currentFragment = currentFragment();
                    // Unlike the contacts cases, no IGNORE_LAST_STATE is needed: any RadarFragment
                    // showing another page gets the mode broadcast instead of a new fragment.
                    if (currentFragment instanceof RadarFragment && getCurrentPage() != Identifiers.PageIdentifier.PAGE_RADAR_CIRCULAR) {
                        Logger.log(TAG, "radarFragmentDeeplinkDebug:    goToPage(PAGE_RADAR_CIRCULAR) internal change");

                        Intent sendIntent = new Intent("NOTIF_RADAR_FRAGMENT_SUBFRAGMENT_CHANGE_DESIRED");
                        sendIntent.putExtra("FLIRTDS_NOTIF_Param_Data", Identifiers.FlirtRadarMode.RADAR);
                        LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(sendIntent);
                    } else {
                        Logger.log(TAG, "radarFragmentDeeplinkDebug:    goToPage(PAGE_RADAR_CIRCULAR) external access");
                        showRadar(incomingArgs, 0);
                    }
                    break;
                }

                case PAGE_RADAR_LIST: {
                    Logger.log(TAG, "radarFragmentDeeplinkDebug:    goToPage(PAGE_RADAR_LIST) - getCurrentPage() = " + getCurrentPage());
                    showRadarList(incomingArgs);
                    break;
                }

                case Page_Profile:
                case Page_Profile_Own: {
                    Logger.log(TAG, "blockedDebug:    goToPage - opening profile page");
                    openUserProfile(incomingArgs);
                    break;
                }

                case Page_UserGallery: {
                    openPhotoGallery(incomingArgs);
                    break;
                }

                case Page_Settings: {
                    showSettings(incomingArgs);
                    break;
                }
                // Tab numbers 1, 0 and 2 go to showLegalPage, which may shift them down by one.
                case Page_Legal_DataPrivacy: {
                    showLegalPage(incomingArgs, 1);
                    break;
                }
                case Page_Legal_GeneralTerms: {
                    showLegalPage(incomingArgs, 0);
                    break;
                }
                case Page_Legal_Imprint: {
                    showLegalPage(incomingArgs, 2);
                    break;
                }

                case PAGE_GALLERY_REQUESTS_LIST: {
                    showGalleryAccess(incomingArgs, 0);
                    break;
                }

                case PAGE_GALLERY_ACCESS_LIST: {
                    showGalleryAccess(incomingArgs, 1);
                    break;
                }

                case Page_Payment_Methods: {
                    // Without arguments nothing is shown, but currentPage still becomes
                    // Page_Payment_Methods.
                    if (incomingArgs != null) {
                        ProductListElementGetResponse selectedProduct = (ProductListElementGetResponse) incomingArgs.getSerializable("PRODUCT");

                        // The methods page opens when no product is given, or when the product
                        // lists at least one of these methods and AppUtils.isPremiumOrOnSale
                        // holds. Otherwise the product's package id goes straight to the Google
                        // purchase flow, with the loading symbol shown.
                        if ((selectedProduct != null && selectedProduct.getPaymentMethods() != null
                                && (selectedProduct.getPaymentMethods().isHandyPay()
                                || selectedProduct.getPaymentMethods().isCall2Pay()
                                || selectedProduct.getPaymentMethods().isPayPal()
                                || selectedProduct.getPaymentMethods().isPaysafecard()
                                || selectedProduct.getPaymentMethods().isSofort()
                                || selectedProduct.getPaymentMethods().isPrepay()
                                || selectedProduct.getPaymentMethods().isCreditCard()) && AppUtils.isPremiumOrOnSale())
                                || selectedProduct == null) {
                            showPaymentMethods(incomingArgs);
                            updateStatusBarColor(requiredState);
                            // Set here because break pageSwitch below skips the shared
                            // stateChanges line.
                            stateChanges = true;
                        } else {
                            showLoadingSymbolWithDelay(true, false);
                            PayManager.PayFacade payMan = PayManager.getFacade(MainActivity.getInstance());
                            payMan.launchPurchase("google", 0, selectedProduct.getPaymentMethods().getPackageId(), 0);
                        }

                        // On the regular commit path the new fragment is not yet in the container,
                        // so getCurrentTag still returns the page being left. That tag becomes the
                        // return tag unless one is already recorded.
                        if (getCurrentPage() != null && this.pendingBackTag == null) {
                            pendingBackTag = getCurrentTag();
                        }
                    }
                    break pageSwitch;
                }

                case Page_BuyCredits: {
                    // Recorded before showCreditsOperations, so the tag is that of the page being
                    // left.
                    if (getCurrentPage() != null && this.pendingBackTag == null) {
                        pendingBackTag = getCurrentTag();
                    }
                    showCreditsOperations(incomingArgs);
                    break;
                }

                case Page_CreditDetailsHistory: {
                    showCreditsHistory(incomingArgs);
                    break;
                }

                case Page_RedeemCoupon: {
                    showRedeemCouponView(incomingArgs);
                    break;
                }

                case Page_BonusCredits: {
                    showBonusCredits(incomingArgs);
                    break;
                }

                case Page_Micropayments_Browser: {
                    showMicropayments(incomingArgs);
                    break;
                }

                case Page_BlockedUserList: {
                    showBlockedUsers(incomingArgs);
                    break;
                }

                case Page_MatchGame: {
                    showMatchGame(incomingArgs);
                    break;
                }

                default:
                    // Every PageIdentifier passed to goToPage needs a case above; any other value
                    // throws.
                    throw new RuntimeException("wrong target state. Please support the required state: " + requiredState);
            }

            // stateChanges only feeds the log line below.
            stateChanges = true;
        }

        Logger.log(TAG, "intentStartupDebug/registrationDebug:    goToPage - stateChanges? " + stateChanges + " ignoreLastState? " + ignoreLastState);
        // Runs for skipped cases too, so after a skipped login or an argument-less payment call,
        // currentPage names a page that is not in the container.
        currentPage = requiredState;
    }

    void showMicropayments(Bundle args){
        // Unlike most show methods, the two payment pages throw on null arguments instead of using
        // an empty bundle.
        if(args == null){
            throw new RuntimeException("incomingArgs are not allowed to be empty!");
        }

        Fragment fragment = new MicropaymentsBrowserFragment();
        fragment.setArguments(args);
        showFragmentWithTag(true, fragment, args, "MicropaymentsBrowserFragment");
    }

    public void showPaymentMethods(Bundle args) {
        if(args == null){
            throw new RuntimeException("incomingArgs are not allowed to be empty!");
        }

        Fragment fragment = new PaymentMethodsFragment();
        fragment.setArguments(args);
        showFragmentWithTag(true, fragment, args, "PaymentMethodsFragment");
    }


    /**
     * Only three keys are copied into a new bundle, so any other incoming argument is dropped.
     * HAS_FAQ_IDENTIFIER defaults to true. When it is false, tabs above 0 move down one: imprint
     * tab 2 becomes 1, data privacy 1 becomes 0, and general terms stays 0.
     */
    private void showLegalPage(Bundle incomingArgs, int tab) {
        if (incomingArgs == null) {
            incomingArgs = new Bundle();
        }

        boolean hasFaqOnly = incomingArgs.getBoolean("HAS_FAQ_IDENTIFIER", true);
        String anchorIdentifier = incomingArgs.getString("ANCHOR", null);
        int startIndex = tab;
        if (!hasFaqOnly) {
            if (startIndex > 0) {
                startIndex = startIndex - 1;
            }
        }

        Bundle addFragmentArgs = new Bundle();
        addFragmentArgs.putBoolean("HAS_FAQ_IDENTIFIER", hasFaqOnly);
        addFragmentArgs.putInt("SELECTION_IDENTIFIER", startIndex);
        addFragmentArgs.putString("ANCHOR", anchorIdentifier);

        Fragment fragment = new LegalTabsFragment(false, null, false, 0);
        fragment.setArguments(addFragmentArgs);
        showFragmentWithTag(true, fragment, addFragmentArgs, "LegalContainerFragment");
    }

    /**
     * tab 0 opens the requests list and 1 the access list, as mapped in goToPage.
     */
    private void showGalleryAccess(Bundle incomingArgs, int tab) {
        if (incomingArgs == null) {
            incomingArgs = new Bundle();
        }

        Bundle addFragmentArgs = incomingArgs;
        addFragmentArgs.putInt(Identifiers.ParameterKeysIdentifiers.param1.name(), tab);
        Fragment fragment = new GalleryAccessAndRequestsContainerFragment();
        fragment.setArguments(addFragmentArgs);

        showFragmentWithTag(true, fragment, addFragmentArgs, "GalleryAccessAndRequestsContainerFragment");
    }

    private void showReportUser(Bundle incomingArgs) {
        if (incomingArgs == null) {
            incomingArgs = new Bundle();
        }

        Bundle addFragmentArgs = incomingArgs;
        Fragment fragment = new ReportUserFragment();
        fragment.setArguments(addFragmentArgs);

        showFragmentWithTag(true, fragment, addFragmentArgs, "ReportUserFragment");
    }

    private void showCreditsOperations(Bundle incomingArgs) {
        if (incomingArgs == null) {
            incomingArgs = new Bundle();
        }

        Bundle addFragmentArgs = incomingArgs;
        Fragment fragment = new CreditsOperationsFragment();
        fragment.setArguments(addFragmentArgs);

        showFragmentWithTag(true, fragment, addFragmentArgs, "CreditsOperationsFragment");
    }

    private void showCreditsHistory(Bundle incomingArgs) {
        if (incomingArgs == null) {
            incomingArgs = new Bundle();
        }

        Bundle addFragmentArgs = incomingArgs;
        Fragment fragment = new CreditsDetailedHistoryFragment();
        fragment.setArguments(addFragmentArgs);

        showFragmentWithTag(true, fragment, addFragmentArgs, "CreditsDetailedHistoryFragment");
    }

    private void showRedeemCouponView(Bundle incomingArgs) {
        Logger.log(TAG, "intentStartupDebug:    showRedeemCouponView");

        if (incomingArgs == null) {
            incomingArgs = new Bundle();
        }

        Bundle addFragmentArgs = incomingArgs;
        Fragment fragment = new CouponsRedeemFragment();
        fragment.setArguments(addFragmentArgs);

        showFragmentWithTag(true, fragment, addFragmentArgs, "CouponsRedeemFragment");
    }

    private void showBonusCredits(Bundle incomingArgs) {
        // withDefaultAnim is false, so the slot machine page opens with no custom animation.
        Bundle addFragmentArgs = incomingArgs == null ? new Bundle() : incomingArgs;

        Fragment fragment = new SlotMachineFragment();
        fragment.setArguments(addFragmentArgs);

        showFragment(true, fragment, addFragmentArgs, "SlotMachineFragment", false, null);
    }

    private void showPasswordReset(Bundle incomingArgs) {
    }

    private void showSearchUsers(Bundle incomingArgs) {
        if (incomingArgs == null) {
            incomingArgs = new Bundle();
        }

        Bundle addFragmentArgs = incomingArgs;
        Fragment fragment = new SearchUsersListFragment();
        fragment.setArguments(addFragmentArgs);

        showFragmentWithTag(true, fragment, addFragmentArgs, "SearchUsersListFragment");
    }

    private void showConversations(Bundle incomingArgs) {
        if (incomingArgs == null) {
            incomingArgs = new Bundle();
        }

        Bundle addFragmentArgs = incomingArgs;
        Fragment fragment = new ChatConversationsFragment();
        fragment.setArguments(addFragmentArgs);

        showFragmentWithTag(true, fragment, addFragmentArgs, "ChatConversationsFragment");
    }

    private void showFacebookOverview(Bundle incomingArgs) {
        Bundle addFragmentArgs;
        if (incomingArgs == null) {
            addFragmentArgs = new Bundle();
        } else {
            addFragmentArgs = incomingArgs;
        }

        Fragment fragment = new FacebookRegistrationOverviewFragmentRedesigned();
        fragment.setArguments(addFragmentArgs);

        showFragmentWithTag(true, fragment, addFragmentArgs, "FacebookRegistrationOverviewFragmentRedesigned");
    }

    /**
     * The overlay animations in showFragment apply to this page only while no session is set up;
     * after that it gets the main animations.
     */
    private void showWebLogin(Bundle incomingArgs) {
        Bundle addFragmentArgs = incomingArgs == null ? new Bundle() : incomingArgs;

        Fragment fragment = new WebLoginFragment();
        fragment.setArguments(addFragmentArgs);

        showFragment(true, fragment, addFragmentArgs, "WebLoginFragment", true, null);
    }

    private void showForgotPassword(Bundle incomingArgs) {
        Bundle addFragmentArgs = incomingArgs == null ? new Bundle() : incomingArgs;

        Fragment fragment = new ForgotPasswordFragment();
        fragment.setArguments(addFragmentArgs);

        showFragment(true, fragment, addFragmentArgs, "ForgotPasswordFragment", true, null);
    }

    /**
     * Login, the registration steps, settings and web login all use the default animations; which
     * set applies depends on the session state checked in showFragment.
     */
    private void showLogin(Bundle incomingArgs) {
        Bundle addFragmentArgs = incomingArgs == null ? new Bundle() : incomingArgs;

        Fragment fragment = new LoginFragment();
        fragment.setArguments(addFragmentArgs);

        showFragment(true, fragment, addFragmentArgs, "LoginFragment", true, null);
    }

    /**
     * Called by goToPage and by goBackAfterPaymentFinished. A MainFragment entry already in the
     * back stack is popped to rather than stacked again.
     */
    private void showMainFragment(Bundle incomingArgs) {
        if (incomingArgs == null) {
            incomingArgs = new Bundle();
        }

        Bundle addFragmentArgs = incomingArgs;
        Fragment fragment = new MainFragment();
        fragment.setArguments(addFragmentArgs);

        showFragmentWithTag(true, fragment, addFragmentArgs, "MainFragment");
    }

    private void showBlockedUsers(Bundle incomingArgs) {
        if (incomingArgs == null) {
            incomingArgs = new Bundle();
        }

        Bundle addFragmentArgs = incomingArgs;
        Fragment fragment = new BlockedUsersListFragment();
        fragment.setArguments(addFragmentArgs);

        showFragmentWithTag(true, fragment, addFragmentArgs, "BlockedUsersListFragment");
    }

    private void showUsernameRegistration(Bundle incomingArgs) {
        Bundle addFragmentArgs = incomingArgs == null ? new Bundle() : incomingArgs;

        Fragment fragment = new RegistrationUsernameFragment();
        fragment.setArguments(addFragmentArgs);

        // showFragment resolves the page from this tag string, not from the fragment class.
        showFragment(true, fragment, addFragmentArgs, "FourthRegistrationStepUsernameFragment", true, null);
    }

    private void showLocationRegistration(Bundle incomingArgs) {
        Bundle addFragmentArgs = incomingArgs == null ? new Bundle() : incomingArgs;

        Fragment fragment = new RegistrationLocationFragment();
        fragment.setArguments(addFragmentArgs);

        showFragment(true, fragment, addFragmentArgs, "ThirdRegistrationStepLocationFragment", true, null);
    }

    private void showGenderRegistration(Bundle incomingArgs) {
        Bundle addFragmentArgs = incomingArgs == null ? new Bundle() : incomingArgs;

        Fragment fragment = new FirstRegistrationStepGenderFragment();
        fragment.setArguments(addFragmentArgs);

        showFragment(true, fragment, addFragmentArgs, "FirstRegistrationStepGenderFragment", true, null);
    }

    private void showLegalConsent(Bundle incomingArgs) {
        Bundle addFragmentArgs = incomingArgs == null ? new Bundle() : incomingArgs;

        Fragment fragment = new SixthRegistrationStepLegalConsentFragment();
        fragment.setArguments(addFragmentArgs);

        showFragment(true, fragment, addFragmentArgs, "SixthRegistrationStepLegalConsentFragment", true, null);
    }

    private void showEmailVerification(Bundle incomingArgs) {
        Bundle addFragmentArgs = incomingArgs == null ? new Bundle() : incomingArgs;

        Fragment fragment = new EmailVerificationFragment();
        fragment.setArguments(addFragmentArgs);

        showFragment(true, fragment, addFragmentArgs, "SeventhRegistrationStepEmailVerification", true, null);
    }


    private void showAgeRegistration(Bundle incomingArgs) {
        Bundle addFragmentArgs = incomingArgs == null ? new Bundle() : incomingArgs;

        Fragment fragment = new AgeRegistrationFragment();
        fragment.setArguments(addFragmentArgs);

        showFragment(true, fragment, addFragmentArgs, "SecondRegistrationStepAgeFragment", true, null);
    }

    /**
     * A sub-index of -1 leaves param2 unset.
     */
    private void showContactsContainer(Bundle incomingArgs, int preselected) {
        showContactsTab(incomingArgs, preselected, -1);
    }


    /**
     * preselected goes into param1 of the caller's bundle, and subindex into param2 when it is 0
     * or more. If a ContactsContainerFragment entry is already in the back stack, showFragment
     * pops back to it instead of committing this new fragment.
     */
    private void showContactsTab(Bundle incomingArgs, int preselected, int subindex) {
        if (incomingArgs == null) {
            incomingArgs = new Bundle();
        }

        Bundle addFragmentArgs = incomingArgs;
        addFragmentArgs.putInt(Identifiers.ParameterKeysIdentifiers.param1.name(), preselected);
        if (subindex >= 0) {
            addFragmentArgs.putInt(Identifiers.ParameterKeysIdentifiers.param2.name(), subindex);
        }

        Fragment fragment = new ContactsContainerFragment();
        fragment.setArguments(addFragmentArgs);

        showFragmentWithTag(true, fragment, addFragmentArgs, "ContactsContainerFragment");
    }

    /**
     * No animation; this is also the one fragment that replaces into an empty container without a
     * crash report.
     */
    private void showInitialAppStart(Bundle incomingArgs) {
        Bundle addFragmentArgs = incomingArgs == null ? new Bundle() : incomingArgs;
        Fragment fragment = new InitialAppStartFragment();
        fragment.setArguments(addFragmentArgs);

        showFragment(true, fragment, addFragmentArgs, "InitialAppStartFragment", false, null);
    }

    private void showSettings(Bundle incomingArgs) {
        Bundle addFragmentArgs = incomingArgs == null ? new Bundle() : incomingArgs;

        Fragment fragment = new SettingsContainerFragment();
        fragment.setArguments(addFragmentArgs);

        showFragment(true, fragment, addFragmentArgs, "SettingsContainerFragment", true, null);
    }

    private void showChat(Bundle incomingArgs) {
        if (incomingArgs == null) {
            incomingArgs = new Bundle();
        }

        Bundle addFragmentArgs = incomingArgs;

        // The tag carries the chat's param1, for example ChatviewRedesignedFragment?slug=abc, so
        // each chat has its own back stack entry and reopening one still in the stack pops back to
        // it. A missing param1 gives slug=null.
        String slugName = addFragmentArgs.containsKey(Identifiers.ParameterKeysIdentifiers.param1.name()) ? (String) addFragmentArgs.get(Identifiers.ParameterKeysIdentifiers.param1.name()) : null;
        Fragment fragment = new ChatviewRedesignedFragment();
        fragment.setArguments(addFragmentArgs);

        showFragmentWithTag(true, fragment, addFragmentArgs, "ChatviewRedesignedFragment?slug=" + slugName);
    }

    private void showMarketingMessages(Bundle incomingArgs) {
        if (incomingArgs == null) {
            incomingArgs = new Bundle();
        }

        Bundle addFragmentArgs = incomingArgs;
        Fragment fragment = new HelpBotMessagesFragment();
        fragment.setArguments(addFragmentArgs);

        showFragmentWithTag(true, fragment, addFragmentArgs, "MarketingMessagesFragment");
    }

    private void openUserProfile(Bundle incomingArgs) {
        if (incomingArgs == null) {
            incomingArgs = new Bundle();
        }

        Bundle addFragmentArgs = incomingArgs;
        // Same per-user tag scheme as showChat; a profile tag found in the back stack also sets
        // profileRedirectPending in showFragment.
        String slugName = addFragmentArgs.containsKey(Identifiers.ParameterKeysIdentifiers.param1.name()) ? (String) addFragmentArgs.get(Identifiers.ParameterKeysIdentifiers.param1.name()) : null;

        Fragment fragment = new UserProfileRedesignedFragment();
        fragment.setArguments(addFragmentArgs);

        showFragmentWithTag(true, fragment, addFragmentArgs, "UserProfileRedesignedFragment?slug=" + slugName);
    }

    private void openPhotoGallery(Bundle incomingArgs) {
        Bundle addFragmentArgs = incomingArgs == null ? new Bundle() : incomingArgs;

        // The prepared transaction with gallery animations is used as it is: no default
        // animations, and the current page's exit transition is not cleared.
        FragmentTransaction transaction = MainActivity.getInstance().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(AnimResources.galleryEnter, AnimResources.overlayExit, AnimResources.galleryPopEnter, AnimResources.galleryPopExit);

        Fragment fragment = new PhotoGalleryFragment();
        fragment.setArguments(addFragmentArgs);

        showFragment(true, fragment, addFragmentArgs, "PhotoGalleryFragment", true, transaction);
    }

    /**
     * Shortcut with default animations and no prepared transaction; it is synchronized on the same
     * instance lock as showFragment.
     */
    private synchronized void showFragmentWithTag(boolean addToBackStack, Fragment fragment, Bundle incomingArgs, String tagToLoad) {
        showFragment(addToBackStack, fragment, incomingArgs, tagToLoad, true, null);
    }


    /**
     * Nothing is committed when the activity is not alive (only diagnostics are logged) or when
     * the page resolved from tagToLoad is already the current page. onFragmentShown runs in every
     * case.
     */
    private synchronized void showFragment(boolean addToBackStack, Fragment fragment, Bundle incomingArgs, String tagToLoad, boolean withDefaultAnim, FragmentTransaction customAnimTransaction) {
        boolean addThisFragmentToBackStack;
        boolean doCommitFragment;

        Logger.log(TAG, "viewLifecycleDebug:    showFragmentWithTag - tag = " + tagToLoad);

        if (!MainActivity.getInstance().isActivityAlive()) {
            if (MainActivity.getInstance() != null) {
                if (MainActivity.getInstance().isFinishing()) {
                    Logger.log(TAG, "viewLifecycleDebug:    showFragmentWithTag - MainActivity isFinishing!");
                }

                if (MainActivity.getInstance().getWindow() == null) {
                    Logger.log(TAG, "viewLifecycleDebug:    showFragmentWithTag - window is null!");
                }

                if (MainActivity.getInstance().getWindow().peekDecorView() == null) {
                    Logger.log(TAG, "viewLifecycleDebug:    showFragmentWithTag - decorview is null!");
                }

                if (MainActivity.getInstance().isDestroyed()) {
                    Logger.log(TAG, "viewLifecycleDebug:    showFragmentWithTag - MainActivity isDestroyed!");
                }
            } else {
                Logger.log(TAG, "viewLifecycleDebug:    showFragmentWithTag - MainActivity instance is null!");
            }
        } else {
            if (tagToLoad != null) {
                Logger.log(TAG, "viewLifecycleDebug:    showFragmentWithTag - tagToLoad: " + Identifiers.PageIdentifier.pageIdentifierOf(tagToLoad));
            }
            Identifiers.PageIdentifier currentPageIdentifier = getCurrentPage();
            // Reopening the page already in the container does nothing.
            if (tagToLoad != null && currentPageIdentifier != Identifiers.PageIdentifier.pageIdentifierOf(tagToLoad)) {
                FragmentTransaction transaction;

                if (customAnimTransaction != null) {
                    transaction = customAnimTransaction;
                } else {
                    transaction = MainActivity.getInstance().getSupportFragmentManager().beginTransaction();
                    if (withDefaultAnim) {


                        boolean appStarted = MainActivity.getInstance().hasPendingSession();

                        // Before a session is set up, web login and legal tabs slide in as an
                        // overlay and other pages use the setup animations. The two-argument
                        // overlay call sets no pop animations.
                        if (((fragment instanceof WebLoginFragment) || (fragment instanceof LegalTabsFragment)) && (DataCachingManager.getInstance().getCurrentUser() == null || !appStarted)) {
                            transaction.setCustomAnimations(AnimResources.overlayEnter, AnimResources.overlayExit);
                        } else if (DataCachingManager.getInstance().getCurrentUser() == null || !appStarted) {
                            transaction.setCustomAnimations(AnimResources.setupEnter, AnimResources.setupExit, AnimResources.setupPopEnter, AnimResources.setupPopExit);
                        } else if (DataCachingManager.getInstance().getCurrentUser() != null && appStarted) {
                            if ((currentPageIdentifier == Identifiers.PageIdentifier.PAGE_INITIAL_APP_START || currentPageIdentifier == Identifiers.PageIdentifier.PAGE_REGISTRATION_FACEBOOK_OVERVIEW || currentPageIdentifier == Identifiers.PageIdentifier.PAGE_LOGIN) && (fragment instanceof MainFragment)) {
                                // Leaving start, Facebook overview or login for the main page: no
                                // enter or exit animation, only pop animations.
                                transaction.setCustomAnimations(0, 0, AnimResources.mainEnter, AnimResources.mainExit);
                            } else if ((fragment instanceof ChatviewRedesignedFragment)|| (fragment instanceof UserProfileRedesignedFragment)) {
                                // Chat and profile push the old page out with the detail exit
                                // animation.
                                transaction.setCustomAnimations(AnimResources.mainEnter, AnimResources.detailExit, AnimResources.mainEnter, AnimResources.detailExit);
                            } else {
                                transaction.setCustomAnimations(AnimResources.mainEnter, AnimResources.mainExit, AnimResources.mainEnter, AnimResources.mainExit);
                            }
                        }
                    }


                    // Only fragments shown through a transaction built here lose their enter
                    // transition; a caller's prepared transaction keeps the transitions the caller
                    // set.
                    fragment.setEnterTransition(null);
                }

                int containerId = ResourceIds.fragmentContainer;

                Logger.log(TAG, "viewLifecycleDebug:    showFragmentWithTag - currentPage: " + currentPageIdentifier);
                Logger.log(TAG, "viewLifecycleDebugState:    showFragmentWithTag - tag: " + tagToLoad);
                Logger.log(TAG, "viewLifecycleDebugState:    showFragmentWithTag - pageIdentifierOf(tag): " + Identifiers.PageIdentifier.pageIdentifierOf(tagToLoad));

                Fragment currentFragment = currentFragment();
                if (currentFragment != null) {
                    if (customAnimTransaction == null) {
                        // Also skipped for a prepared transaction, so the explode set by
                        // showPromoTileFullscreen survives.
                        currentFragment.setExitTransition(null);
                    }

                    String currentTag = fragment.getTag();
                    if (currentTag != null && !tagToLoad.equals(currentTag)) {
                        Logger.log(TAG, "viewLifecycleDebug:    showFragmentWithTag - addToBackStack was set to false");

                        addToBackStack = false;
                    }

                    if (currentFragment instanceof BaseFragment) {
                        BaseFragment baseFragment = (BaseFragment) currentFragment;
                        baseFragment.stopRefreshing();
                    }

                    transaction.replace(containerId, fragment, tagToLoad);
                } else {
                    // An empty container is expected only for InitialAppStartFragment. Any other
                    // fragment is added, and a logged exception records which tag arrived first.
                    if (fragment instanceof InitialAppStartFragment) {
                        transaction.replace(containerId, fragment, tagToLoad);
                    } else {
                        transaction.add(containerId, fragment, tagToLoad);
                        Throwable exception = new Throwable("current fragment was null. fragment to load is " + tagToLoad);
                        String message = "current fragment was null. fragment to load is " + tagToLoad;
                        CrashReporter.logException(exception, message);
                    }
                }

                // A tag already in the back stack is not committed again; the stack is popped back
                // to that entry instead. The exception is when the current page is the one for the
                // BlockedUsersListFragment tag: then a new transaction is committed even for a tag
                // already stacked.
                if (!isInBackStack(tagToLoad) || currentPageIdentifier == Identifiers.PageIdentifier.pageIdentifierOf("BlockedUsersListFragment")) {
                    addThisFragmentToBackStack = addToBackStack;
                    doCommitFragment = true;
                } else {
                    addThisFragmentToBackStack = false;
                    doCommitFragment = false;

                    Logger.log(TAG, "viewLifecycleDebug:    showFragmentWithTag - tag: " + Identifiers.PageIdentifier.pageIdentifierOf(tagToLoad) + " is already in backStack... popBackStackImmediate()");

                    if(tagToLoad.startsWith("UserProfileRedesignedFragment")){
                        profileRedirectPending = true;
                    }

                    try {
                        // The pop happens only while the activity is resumed; otherwise nothing is
                        // committed and nothing is popped.
                        if (MainActivity.getInstance().isActivityAlive() && MainActivity.getInstance().isActivityResumed()) {

                            if (incomingArgs != null) {
                                Logger.log(TAG, "contactsFragmentDeeplinkDebug:    showFragmentWithTag - incomingArgs != null");

                                Fragment backEntryFragment = MainActivity.getInstance().getSupportFragmentManager().findFragmentByTag(tagToLoad);
                                if (backEntryFragment instanceof BaseFragment) {

                                    // The stacked fragment gets this call's arguments before it
                                    // returns to the top.
                                    backEntryFragment.setArguments(incomingArgs);
                                    Logger.log(TAG, "contactsFragmentDeeplinkDebug:    showFragmentWithTag - set incomingArgs to existing backstack Fragment");
                                }
                            }

                            if (MainActivity.getInstance().getSupportFragmentManager().getBackStackEntryCount() > 0 && !MainActivity.getInstance().getSupportFragmentManager().isDestroyed()) {
                                // Flag 0 keeps the named entry, so the stacked page becomes the
                                // top again.
                                MainActivity.getInstance().getSupportFragmentManager().popBackStackImmediate(tagToLoad, 0);
                            }
                        }
                    } catch (Throwable e) {
                        // A failure because the manager is already executing transactions is
                        // ignored; other errors are reported unless the activity is finishing.
                        if (e.getMessage() == null || !e.getMessage().endsWith("already executing transactions")) {
                            if (!MainActivity.getInstance().finishingActivity) {
                                CrashReporter.report(e);
                            }
                        }
                    }
                }

                if (addThisFragmentToBackStack) {
                    Logger.log(TAG, "viewLifecycleDebug:    showFragmentWithTag - addToBackStack: " + Identifiers.PageIdentifier.pageIdentifierOf(tagToLoad));

                    // The entry name is the tag, which isInBackStack, getPreviousPage and the
                    // popBackStack(tag) calls rely on.
                    transaction.addToBackStack(tagToLoad);
                }

                if (doCommitFragment && !MainActivity.getInstance().isFinishing() && !MainActivity.getInstance().isDestroyed()) {
                    if (!MainActivity.getInstance().getSupportFragmentManager().isDestroyed()) {
                        boolean commitDone = false;
                        // commit is used only while no page is current. If it fails on a live
                        // activity, the transaction is retried with commitAllowingStateLoss. Every
                        // later page commits allowing state loss.
                        if (currentPageIdentifier == null) {
                            try {
                                transaction.commit();
                                commitDone = true;
                            } catch (Throwable e) {
                                CrashReporter.report(e);
                                if (MainActivity.getInstance().isFinishing() || MainActivity.getInstance().isDestroyed()) {
                                    commitDone = true;
                                }
                            }
                        }
                        if (!commitDone) {
                            try {
                                transaction.commitAllowingStateLoss();
                            } catch (Throwable e2) {
                                CrashReporter.report(e2);
                            }
                        }
                    } else {
                        Logger.log(TAG, "viewLifecycleDebug:    showFragmentWithTag - isDestroyed!");
                    }
                }
            }
        }
        onFragmentShown();
    }

    /**
     * Needs splashView. The text view is looked up once and cached; null or empty text hides the
     * line.
     */
    public void setErrorText(String errorText){
        if(errorTextView == null) {
            errorTextView = splashView.findViewById(ResourceIds.splashErrorText);
        }

        if(errorText != null && !errorText.isEmpty()) {
            errorTextView.setText(errorText);
            errorTextView.setVisibility(ViewGroup.VISIBLE);
        }else{
            errorTextView.setVisibility(ViewGroup.GONE);
        }
    }

    /**
     * The loading text view is cached after the first successful lookup; until the splash is
     * found, calls change nothing.
     */
    public void setLoadingText(String loadingText, boolean hardSet){
        if(loadingTextView == null) {
            if(splashView == null){
                if(MainActivity.getInstance() != null && MainActivity.getInstance().isActivityAlive()){
                    splashView = MainActivity.getInstance().findViewById(ResourceIds.splashContainer);
                    if(splashView != null){
                        splashView.setOnTouchListener((v, event) -> {
                            return true;
                        });
                    }
                }
            }
            if(splashView != null) {
                loadingTextView = splashView.findViewById(ResourceIds.splashLoadingText);
            }
        }

        // Without hardSet, the text changes only while data loading is in progress.
        if(hardSet || (DataService.getInstance().isLoadingStarted() && !DataService.getInstance().isLoadingFinished())) {
            if(loadingTextView != null){
                // Posting to the view's queue lets callers on any thread set the text;
                // requestLayout re-measures the splash for the new line length.
                loadingTextView.post(() -> {
                    loadingTextView.setText(loadingText);
                    splashView.requestLayout();
                });
            }
        }

    }

    public void showStatusMessage(int messageId){
        showStatusMessageWithSuffix(messageId, null, false);
    }

    public void showStatusMessageWithSuffix(int messageId, String suffix, boolean hardSet){
        if(suffix == null){
            suffix = "";
        }

        // A messageId of 0 falls back to the default string, and a null suffix adds nothing; id 0
        // with suffix " (2)" shows the default string followed by " (2)".
        messageId = messageId != 0 ? messageId : StringResources.defaultString;
        String message = MyApplication.getInstance().getString(messageId) + suffix;
        setLoadingText(message, hardSet);
    }

    /**
     * Clears only the static deep-link fields; the pendingLogin fields and all instance state are
     * kept.
     */
    public void resetState(){
        NavigationManager.pendingDeeplinkHandled = false;
        NavigationManager.pendingArgsD = null;
        NavigationManager.pendingArgsB = null;
        NavigationManager.pendingArgsC = null;
        NavigationManager.pendingArgsA = null;
    }

    /**
     * Records the page a fragment reports as shown, for pages reached without goToPage.
     */
    public void setCurrentPage(Identifiers.PageIdentifier page) {
        currentPage = page;
    }

    /**
     * Closes what lies over the pages: the keyboard, the activity's bottom sheet and a dismissible
     * card page.
     */
    public void closeOverlays() {
        if (MainActivity.getInstance() != null && MainActivity.getInstance().getNavigationHelper() != null) {
            MainActivity.getInstance().getNavigationHelper().dismissBottomSheetNow(false);
        }
        // Keeps the loading symbol as it is and hides the keyboard.
        closeOverlayPage(false, true);
    }

    /**
     * Leaves a dismissible card page (see isOnSpecialPage); hideKeyboard also hides the keyboard,
     * hideLoading the loading symbol.
     */
    public void closeOverlayPage(boolean hideLoading, boolean hideKeyboard) {
        if (hideKeyboard) {
            hideKeyboard();
        }
        if (hideLoading) {
            hideLoadingSymbol();
        }
        if (isOnSpecialPage()) {
            goBackOnce();
        }
    }

    /**
     * The splash title is its error line; null or empty hides it.
     */
    public void setSplashTitle(String title) {
        if (splashView != null) {
            setErrorText(title);
        }
    }

    /**
     * Shows text on the splash loading line, followed by the percentage when progress is above 0.
     */
    public void setSplashProgress(int progress, String text, boolean hardSet) {
        String line = text == null ? "" : text;
        // Progress 40 with text Loading gives Loading, two line breaks, then 40%; progress 0 or
        // below shows the text alone.
        setLoadingText(progress > 0 ? line + "\n\n" + progress + "%" : line, hardSet);
    }

    /**
     * After the splash is gone the bottom bar follows the page again, unless forceHideBar.
     */
    public void onSplashFadeDone(boolean forceHideBar) {
        updateBottomBar(forceHideBar);
    }

    /**
     * A login was linked to the profile: the settings page reloads; emailSet tells whether the
     * profile now has a real e-mail address.
     */
    public void updateEmailSettingsState(boolean emailSet) {
        hideLoadingSymbol();
        // The reload broadcast goes out only while settings is the page in the container.
        if (getCurrentPage() == Identifiers.PageIdentifier.Page_Settings) {
            Intent intent = new Intent("NOTIF_API_Update_Settings_Finished");
            intent.putExtra("FLIRTDS_NOTIF_Param_Data", emailSet);
            LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(intent);
        }
    }

    /**
     * The session is no longer accepted: the splash and loading symbol go and the login page opens,
     * also over the main page.
     */
    public void showLoginPrompt(boolean longDelay, boolean hideLoading) {
        if (hideLoading) {
            hideLoadingSymbol();
        }
        hideSplashScreen(longDelay);
        Bundle args = new Bundle();
        // IGNORE_LAST_STATE lets goToPage show login even over the main page. updateStatusBarColor
        // does not read it, so the color stays unchanged while currentPage is PAGE_MAIN.
        args.putBoolean("IGNORE_LAST_STATE", true);
        goToPage(Identifiers.PageIdentifier.PAGE_LOGIN, args);
    }

    public boolean isOnSpecialPage(){
        Fragment fragment = currentFragment();
        if(fragment instanceof BaseCardFragment && ((BaseCardFragment) fragment).isDismissible()){
            return true;
        }
        return false;
    }

    /**
     * Each listed page maps to one color resource. Pages without a case, such as
     * PAGE_CONTACTS_CONTAINER, keep the previous color, because colorId stays 0 and the method
     * returns early.
     */
    public void updateStatusBarColor(Identifiers.PageIdentifier pageIdentifier) {
        int colorId = 0;

        switch (pageIdentifier) {
            case PAGE_LOGIN:
                // Same main-page rule as the PAGE_LOGIN case in goToPage.
                if (this.currentPage != null && this.currentPage.equals(Identifiers.PageIdentifier.PAGE_MAIN)) {
                    break;
                } else {
                    colorId = ColorResources.statusBarSetup;
                    break;
                }
            case Page_Micropayments_Browser:
            case PAGE_PROMO_TILE_FULLSCREEN:
            case Page_RedeemCoupon:
            case Page_Settings:
            case Page_UserGallery:
            case Page_ReportUser:
            case Page_Profile_Own:
            case Page_BlockedUserList:
            case Page_Chat:
            case PAGE_MARKETING_MESSAGES:
            case Page_Payment_Methods:
            case PAGE_MAIN:
            case PAGE_WEB_LOGIN:
                colorId = ColorResources.statusBarDefault;
                break;
            case PAGE_FORGOT_PASSWORD:
            case PAGE_INITIAL_APP_START:
            case PAGE_REGISTRATION_AGE:
            case PAGE_REGISTRATION_FACEBOOK_OVERVIEW:
            case PAGE_REGISTRATION_GENDER:
            case PAGE_REGISTRATION_LEGAL_CONSENT:
            case PAGE_REGISTRATION_LOCATION:
            case PAGE_REGISTRATION_USERNAME:
            case Page_PasswordReset:
            case PAGE_REGISTRATION_EMAIL_VERIFICATION:
            case Page_CreditDetailsHistory:
            case Page_BuyCredits:
                colorId = ColorResources.statusBarSetup;
                break;
            case PAGE_CONVERSATIONS_LIST:
            case PAGE_MATCHES_LIST:
            case PAGE_VISITORS_LIST:
            case PAGE_LIKE_LIST:
            case PAGE_LIKE_ME_LIST:
                colorId = ColorResources.statusBarContacts;
                break;
            case Page_MatchGame:
            case PAGE_SEARCH:
            case PAGE_RADAR_LIST:
                colorId = ColorResources.statusBarLists;
                break;
            case Page_Legal_GeneralTerms:
            case Page_Legal_DataPrivacy:
            case Page_Legal_Imprint:
            case Page_BonusCredits:
            case Page_Profile:
            case PAGE_GALLERY_REQUESTS_LIST:
            case PAGE_GALLERY_ACCESS_LIST:

                colorId = ColorResources.statusBarDefault;
                break;
            case PAGE_RADAR_CIRCULAR:
                colorId = ColorResources.statusBarRadar;
                break;
            default:
                // No statusbar configuration needed...
                break;
        }

        final int color = colorId;

        // runOnUiThread makes the method callable from any thread; the activity is checked again
        // when the posted work runs.
        if (colorId == 0 || !MainActivity.getInstance().isActivityAlive()) {
            return;
        }

        MainActivity.getInstance().runOnUiThread(() -> {
            if(MainActivity.getInstance().isActivityAlive()){
                MainActivity.getInstance().contentRoot.setBackgroundColor(ContextCompat.getColor(MainActivity.getInstance(), color));
            }
        });
    }

    /**
     * Raw tag of the fragment in the container, including any ?slug= part; null when the container
     * is empty or the fragment has no tag.
     */
    public String getCurrentTag(){
        Fragment currentFragment = currentFragment();
        if(currentFragment != null && currentFragment.getTag() != null){
            return currentFragment.getTag();
        }
        return null;
    }

    /**
     * A BaseFragment's non-empty page title is resolved first, and the tag only otherwise; null
     * means an empty container or a fragment without a tag.
     */
    public Identifiers.PageIdentifier getCurrentPage() {
        BaseFragment currentBaseFragment = null;

        Fragment currentFragment = currentFragment();
        if (currentFragment instanceof BaseFragment) {
            currentBaseFragment = (BaseFragment) currentFragment;
        }

        if (currentBaseFragment != null && currentBaseFragment.getPageTitle() != null && !currentBaseFragment.getPageTitle().isEmpty()) {
            return Identifiers.PageIdentifier.pageIdentifierOf(currentBaseFragment.getPageTitle());
        }

        if (currentFragment != null && currentFragment.getTag() != null) {
            return Identifiers.PageIdentifier.pageIdentifierOf(currentFragment.getTag());
        }

        Logger.log(TAG, "ViewDebug:     MyViewManager - getCurrentPage() - fragment_container == null or has no TAG");
        return null;
    }

    /**
     * Linear exact-name match over every entry, so chat tags with different slugs count as
     * different. Returns false when the activity is finishing or the stack is empty.
     */
    private boolean isInBackStack(String tag){
        if (MainActivity.getInstance().isFinishing() || MainActivity.getInstance().getSupportFragmentManager().getBackStackEntryCount() == 0){
            return false;
        }

        for (int index = 0; index < MainActivity.getInstance().getSupportFragmentManager().getBackStackEntryCount(); index++) {
            FragmentManager.BackStackEntry backEntry = MainActivity.getInstance().getSupportFragmentManager().getBackStackEntryAt(index);
            String backEntryName = backEntry.getName();
            if (tag.equals(backEntryName)) {
                return true;
            }
        }

        return false;
    }


    public void showLoadingSymbolWithDelay(boolean justShow, boolean animateLoading) {
        Logger.log(TAG, "appSuspensionDebug:    - MyViewManager - showLoadingSymbol() - showWithoutPlanningDelay = " + justShow);
        // justShow true asks for no delay, false for 500 ms.
        int delayInMillis = justShow ? 0 : 500;
        setLoadingVisible(MainActivity.getInstance(), true, animateLoading, delayInMillis);
    }

    private void setLoadingVisible(final Activity myActivity, boolean visibility, boolean animateLoading, int delayInMillis) {
    }

    /**
     * animate is passed as justShow, so true means no delay; animateLoading is always true here.
     */
    public void showLoadingSymbol(boolean animate) {
        showLoadingSymbolWithDelay(animate, true);
    }

    /**
     * Caches the first manager obtained. A null activity falls back to MainActivity, and with
     * neither available the result is null.
     */
    public InputMethodManager getInputMethodManager(Activity activity) {
        if (inputMethodManager == null) {
            if (activity == null) {
                activity = MainActivity.getInstance();
            }

            if (activity != null) {
                inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            }
        }
        return inputMethodManager;
    }

    public InputMethodManager getInputMethodManager() {
        return getInputMethodManager(MainActivity.getInstance());
    }


}
