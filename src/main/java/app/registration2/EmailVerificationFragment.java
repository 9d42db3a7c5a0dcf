/*
 * Fragment for the registration step that asks the user to verify their email. It inflates the
 * layout, shows the stored email in the message, and lets one ButtonClickListener handle both
 * buttons. Listeners are bound on resume and unbound on pause. A 5-second countdown keeps the
 * already-verified button disabled, shows the seconds left, and then re-enables the button. Back
 * presses close the app for Facebook registrations and otherwise go through
 * navigateBackAfterDelay, which ignores early calls and steps back one or two pages depending on
 * the previous page.
 */
package app.registration2;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import app.registration3.BasicRegistrationInformation;
import app.util.Logger;

import com.example.myapp.ColorIds;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.AppCurrentLoginStatus;
import com.example.myapp.LayoutIds2;
import com.example.myapp.MainActivity;
import com.example.myapp.MyApplication;
import com.example.myapp.ResourceIds;
import com.example.myapp.StyleResourceIds;
import com.example.myapp.Shared.CustomBackgroundButton;
import com.example.myapp.UserInterface.Shared.BaseFragment;
import com.example.myapp.UserInterface.Shared.MyScrollView;
import com.example.myapp.NavigationManager;
import com.example.myapp.constants.Identifiers.PageIdentifier;

public class EmailVerificationFragment extends BaseFragment {

    private static final String TAG = "SeventhRegistrationStepEmailVerification";

    protected View rootView = null;

    private MyScrollView scrollView;

    /**
     * Package-private so that ButtonClickListener can disable it before starting the countdown.
     */
    CustomBackgroundButton alreadyVerifiedButton;

    private CustomBackgroundButton secondaryButton;

    /**
     * Controls whether onResume restarts the countdown: skipped on the first resume after
     * creation, restarted on every later resume.
     */
    private boolean isFirstResume = true;

    /**
     * Runs 5000 ms in total with a tick every 100 ms. onPause cancels it, so a button disabled at
     * that point stays disabled until the countdown runs again after the next resume.
     */
    final CountDownTimer resendCountdownTimer = new CountDownTimer(5000L, 100L) {
        @Override
        public void onFinish() {
            // The timer can fire before onCreateView has assigned the button, so it does nothing
            // then.
            if (EmailVerificationFragment.this.alreadyVerifiedButton != null) {
                Logger.log(EmailVerificationFragment.TAG, "alreadyVerifiedButtonCountDownTimer onFinish()");
                EmailVerificationFragment.this.alreadyVerifiedButton.setText(StyleResourceIds.alreadyVerifiedButtonText);
                EmailVerificationFragment.this.alreadyVerifiedButton.setEnabled(true);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (EmailVerificationFragment.this.alreadyVerifiedButton != null) {
                // Rounds up so the text never shows 0 while time remains. For example, 4300 ms
                // left gives ceil(4.3) = 5, and 3999 ms gives 4.
                int seconds = (int) Math.ceil((double) millisUntilFinished / 1000.0d);
                Logger.log(EmailVerificationFragment.TAG, "alreadyVerifiedButtonCountDownTimer onTick(" + millisUntilFinished + ") - seconds = " + seconds);
                TextView textView = EmailVerificationFragment.this.alreadyVerifiedButton;
                Resources resources = MainActivity.getInstance().getResources();
                int pluralsResId = ColorIds.alreadyVerifiedCountdown;
                Object[] formatArgs = new Object[1];
                // The plural form is picked for the same seconds value that the text shows.
                formatArgs[0] = Integer.valueOf(seconds);
                textView.setText(resources.getQuantityString(pluralsResId, seconds, formatArgs));
            }
        }
    };

    /**
     * One listener instance serves both buttons and tells them apart by view id.
     */
    public View.OnClickListener clickListener = new ButtonClickListener(this);

    /**
     * Enabled from construction and registered in onCreate. Facebook statuses close the app
     * instead of navigating.
     */
    private final OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            AppCurrentLoginStatus appCurrentLoginStatus;
            if (MainActivity.getInstance().isRunning()) {
                appCurrentLoginStatus = BasicRegistrationInformation.currentLoginStatus;
                if (appCurrentLoginStatus != AppCurrentLoginStatus.App_Facebook_Registration_Empty_Data && appCurrentLoginStatus != AppCurrentLoginStatus.App_Facebook_Registration_Full_Data) {
                    EmailVerificationFragment.this.navigateBackAfterDelay();
                } else {
                    MainActivity.getInstance().closeApp(true);
                }
            }
        }
    };

    /**
     * Taken when the fragment object is constructed, not when its view is created;
     * navigateBackAfterDelay measures from this moment.
     */
    private final long createdAtMillis = System.currentTimeMillis();

    /**
     * Each view is null-checked because the views exist only after onCreateView.
     */
    private void bindListeners() {
        View button = this.alreadyVerifiedButton;
        if (button != null) {
            button.setOnClickListener(this.clickListener);
        }
        View button2 = this.secondaryButton;
        if (button2 != null) {
            button2.setOnClickListener(this.clickListener);
        }
        MyScrollView myScrollView = this.scrollView;
        if (myScrollView != null) {
            myScrollView.registerListeners();
        }
    }

    /**
     * Mirror of bindListeners, so clicks and scroll listeners stay inactive while the fragment is
     * paused.
     */
    private void unbindListeners() {
        View button = this.alreadyVerifiedButton;
        if (button != null) {
            button.setOnClickListener(null);
        }
        View button2 = this.secondaryButton;
        if (button2 != null) {
            button2.setOnClickListener(null);
        }
        MyScrollView myScrollView = this.scrollView;
        if (myScrollView != null) {
            myScrollView.unregisterListeners();
        }
    }

    final void navigateBackAfterDelay() {
        // Ignore back navigation until the fragment has been shown for a short while
        long delayMs = MyApplication.getInstance().hasLowMemory() ? 700L : 400L;
        // For example, with low memory a call 500 ms after construction returns here, while one at
        // 800 ms continues.
        if (System.currentTimeMillis() - this.createdAtMillis <= delayMs) {
            return;
        }

        // From the username page the fragment steps back once, and from the legal consent page
        // twice. Any other previous page returns without navigating or transitioning.
        PageIdentifier previousPage = NavigationManager.getInstance().getPreviousPage();
        if (previousPage == PageIdentifier.PAGE_REGISTRATION_USERNAME) {
            NavigationManager.getInstance().goBackOnce();
        } else if (previousPage == PageIdentifier.PAGE_REGISTRATION_LEGAL_CONSENT) {
            NavigationManager.getInstance().goBackOnce();
            NavigationManager.getInstance().goBackOnce();
        } else {
            return;
        }
        // Runs only after at least one back step.
        MainActivity.getInstance().motionLayout.transitionToEnd();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bound to this fragment's lifecycle, so the callback handles back presses only while the
        // fragment is started and is removed when it is destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, backPressedCallback);
        isFirstResume = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset as well when the view is recreated, so the first resume after that also skips the
        // countdown.
        isFirstResume = true;
        rootView = inflater.inflate(LayoutIds2.emailVerificationLayout, container, false);
        scrollView = rootView.findViewById(ResourceIds.emailVerificationScrollView);
        scrollView.bindIndicators(ResourceIds.emailVerificationTopEdge, ResourceIds.emailVerificationBottomEdge);
        alreadyVerifiedButton = rootView.findViewById(ResourceIds.emailVerificationAlreadyVerifiedButton);
        secondaryButton = rootView.findViewById(ResourceIds.emailVerificationSecondaryButton);
        ((TextView) rootView.findViewById(ResourceIds.emailVerificationMessageText)).setText(MyApplication.getInstance().getString(StyleResourceIds.emailVerificationMessage, BasicRegistrationInformation.getInstance().getPreviousEmailValue()));
        return this.rootView;
    }

    @Override
    public void onDestroy() {
        Logger.log(TAG, "startDebug:    onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onPause() {
        Logger.log(TAG, "startDebug:    onPause()");
        unbindListeners();
        // Cancelling stops ticks and onFinish from running while the fragment is paused.
        this.resendCountdownTimer.cancel();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listeners are bound only while the fragment is still attached and not being removed or
        // finishing.
        if (getActivity() != null && !getActivity().isFinishing() && !isDetached() && !isRemoving()) {
            bindListeners();
            if (!isFirstResume) {
                CustomBackgroundButton customBackgroundButton = this.alreadyVerifiedButton;
                if (customBackgroundButton != null) {
                    customBackgroundButton.setEnabled(false);
                    this.resendCountdownTimer.start();
                }
            }
            // Cleared only when the guard passes, so a skipped resume still counts as the first
            // one.
            isFirstResume = false;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Null-checked because the activity's motion layout may not exist yet.
        if (MainActivity.getInstance().motionLayout != null) {
            MainActivity.getInstance().motionLayout.transitionToEnd();
        }
    }
}
