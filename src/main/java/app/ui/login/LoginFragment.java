/*
 * Runs the login screen: it inflates the layout, links the username and password fields to two
 * StateAnimator helpers, and sends each click to a password login, a third-party sign-in, the
 * guest start or an info page. The helpers report state changes back through the StateListener
 * callbacks, and those callbacks alone enable or disable the login button. Focus moves in two
 * steps: a tap on a field first focuses anchorEdit and records the target in nextFocusId, and the
 * field takes focus back once the keyboard is shown. onResume binds listeners and three receivers
 * and onPause unbinds them, while the open-keyboard receiver lives from onCreateView until
 * onDestroyView. The fields coupledInputSet and clearPasswordPending carry state across view
 * recreation and across pause and resume.
 */
package app.ui.login;

import app.util.AppUtils;
import app.util.Logger;
import app.text.StringUtils;

import app.notifications.NotificationManager2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.google.login.AppleLoginManager;
import app.google.login.GoogleLoginManager;

import app.registration3.AnimationTiming;

import com.airbnb.lottie.LottieAnimationView;
import com.example.myapp.Analytics.AnalyticsService;
import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.AnonymousRegistrationManager;
import com.example.myapp.DataServices.DataServiceGlobals;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataService;
import com.example.myapp.NavigationManager;
import com.example.myapp.MainActivity;
import com.example.myapp.MyApplication;
import com.example.myapp.Shared.CustomBackgroundButton;
import com.example.myapp.Shared.CustomBackgroundTextInputEditText;
import com.example.myapp.UserInterface.Shared.BaseFragment;
import com.example.myapp.UserInterface.Shared.StateAnimator;
import com.example.myapp.R;
import com.example.myapp.LayoutIds2;
import com.example.myapp.StringResources;
import com.example.myapp.constants.Identifiers;
import com.facebook.FacebookSdk;
import com.google.android.material.textfield.TextInputLayout;

import net.dorredex.lib.DeviceInfo;

import java.util.HashMap;

/**
 * The fragment is the single click and focus listener for most of its views, so onClick and
 * onFocusChange tell views apart by id, and it is also the listener handed to both StateAnimator
 * helpers.
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener, View.OnFocusChangeListener, StateAnimator.StateListener {

    protected View rootView = null;
    /**
     * Created once, then re-initialized with the new views on each onCreateView, so the helper
     * objects and their links outlive a destroyed view.
     */
    private StateAnimator usernameField;
    private StateAnimator passwordField;
    private CustomBackgroundTextInputEditText usernameEdit;
    private CustomBackgroundTextInputEditText passwordEdit;
    private CustomBackgroundButton loginButton;
    private CustomBackgroundButton greetingButton;
    private CustomBackgroundButton googleButton;
    private CustomBackgroundButton facebookButton;
    private CustomBackgroundButton secondaryButton;
    private CustomBackgroundButton appleButton;
    private CustomBackgroundButton guestButton;
    /**
     * Receives focus first during a field tap; handleEditTextFocus copies the target field's input
     * type and IME options onto it so the keyboard opens in the matching mode.
     */
    private EditText anchorEdit;
    private TextInputLayout usernameLayout;
    private TextInputLayout passwordLayout;
    private TextView forgotPasswordText;
    private TextView privacyText;
    private TextView createAccountText;
    private TextView registerText;
    private TextView helpText;
    private ConstraintLayout loginContainer;
    /**
     * Set by linkInputHelpers and cleared by onError; while true, onCreateView re-links the
     * helpers and onResume re-runs linkInputHelpers instead of validating the field contents.
     */
    private boolean coupledInputSet;
    /**
     * Set when leaving for the forgot-password page or the feedback email, and consumed once by
     * clearPasswordIfPending on the next onResume.
     */
    private boolean clearPasswordPending;
    /**
     * 0 means no focus handoff is pending, a view id names the field to focus once the keyboard is
     * shown, and -1 marks the focus request made by onKeyboardShown so that the focus event it
     * causes resets this to 0 instead of starting a new handoff.
     */
    private int nextFocusId;
    /**
     * One timestamp shared by all buttons, so an accepted tap on any button blocks taps on every
     * other button for 700 ms; only a branch that accepts a click updates it.
     */
    private long lastClickTime;

    /**
     * Refreshes the greeting text when the anonymous-username request finishes, unless the
     * fragment is detached or being removed.
     */
    private final BroadcastReceiver anonUsernameReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(!isDetached() && !isRemoving()) {
                updateGreeting();
            }
        }
    };

    private final BroadcastReceiver authenticatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(!isDetached() && !isRemoving()) {
            }
        }
    };

    /**
     * Registered in onCreateView rather than onResume, so it keeps working while the fragment is
     * paused, until onDestroyView. Passing false makes the focus runnable in fillUsername run
     * without delay, and a missing "username" extra gives null, which fillUsername ignores.
     */
    private final BroadcastReceiver openKeyboardReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(!isDetached() && !isRemoving()) {
                String username = intent.getStringExtra("username");
                fillUsername(username, false);
            }
        }
    };

    /**
     * Reacts only to errors for the LoginUser request: it resets both fields, hides the loading
     * symbol, re-links the helpers and shows a retry notification. When the activity is in the
     * background or the fragment has no usable view, it logs the event instead.
     */
    private final BroadcastReceiver apiErrorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(!MainActivity.getInstance().isInForeground() || getContext() == null || isDetached() || isRemoving()) {
                CrashReporter.logException(new Throwable("api error received in LoginFragment while UI was not available"), "api error received in LoginFragment while UI was not available");
                return;
            }
            // A missing extra reads as null, which never equals LoginUser, so such broadcasts are
            // ignored here.
            if((DataServiceGlobals.RequestIdentifier) intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Data_Request_Code") != DataServiceGlobals.RequestIdentifier.LoginUser) {
                return;
            }
            if (passwordEdit == null || passwordEdit.getContext() == null) {
                CrashReporter.logException(new Throwable("api error received in LoginFragment, but passwordEt was not usable"), "api error received in LoginFragment, but passwordEt was not usable");
                return;
            }
            // Both fields leave state 2, which onClick sets after submitting, so the login button
            // guard that checks for state 2 no longer blocks a new attempt.
            passwordField.applyState(4);
            usernameField.applyState(4);
            NavigationManager.getInstance().hideLoadingSymbol();
            linkInputHelpers();
            HashMap<String, Object> params = NotificationManager2.getInstance().getStore().buildRetryErrorNotification();
            NotificationManager2.getInstance().showNotification(Identifiers.NotificationIdentifier.Unspecified, params);
        }
    };

    /**
     * Called from onResume and paired with unbindListeners in onPause. usernameField and
     * passwordField are used without null checks, so onCreateView must have run first.
     */
    private void bindListeners() {
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(anonUsernameReceiver, new IntentFilter("NOTIF_API_GET_ANON_USERNAME_FINISHED"));
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(apiErrorReceiver, new IntentFilter("NOTIF_API_REQUEST_ERROR"));
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(authenticatedReceiver, new IntentFilter("NOTIF_API_Login_Authenticated"));

        if(loginContainer != null) loginContainer.setOnClickListener(this);
        if(usernameEdit != null) {
            usernameEdit.setOnFocusChangeListener(this);
            usernameEdit.setOnClickListener(v -> {
                handleEditTextFocus(v, false);
            });
        }
        usernameField.attach();
        if(passwordEdit != null) {
            passwordEdit.setOnFocusChangeListener(this);
            passwordEdit.setOnClickListener(v -> {
                handleEditTextFocus(v, false);
            });
            // GO routes through loginButton.performClick, so the keyboard action passes the same
            // network, state and quick-click guards as a tap. The listener returns true for every
            // action, so it consumes other IME actions too.
            passwordEdit.setOnEditorActionListener((v, i, ke) -> {
                if (i == EditorInfo.IME_ACTION_GO) {
                    loginButton.performClick();
                }
                return true;
            });
        }
        passwordField.attach();
        if(anchorEdit != null) anchorEdit.setOnFocusChangeListener(this);
        if(forgotPasswordText != null) forgotPasswordText.setOnClickListener(this);
        if(privacyText != null) privacyText.setOnClickListener(this);
        if(loginButton != null) loginButton.setOnClickListener(this);
        if(greetingButton != null) greetingButton.setOnClickListener(this);
        // These conditions match the visibility rules in onCreateView, so a provider button that
        // is shown also has its listener, and onClick checks the same flags again.
        if(!AppConfigService.getInstance().getOffline()) if(googleButton != null) googleButton.setOnClickListener(this);
        if(!AppConfigService.getInstance().getLoaded()) if(facebookButton != null) facebookButton.setOnClickListener(this);
        if(appleButton != null && !AppConfigService.getInstance().isAppleLoginHidden()) appleButton.setOnClickListener(this);
        if(guestButton != null) guestButton.setOnClickListener(this);
        if(createAccountText != null) createAccountText.setOnClickListener(this);
        if(registerText != null) registerText.setOnClickListener(this);
        if(helpText != null) helpText.setOnClickListener(this);
    }

    /**
     * One-shot: the flag is reset before the text is cleared. passwordEdit must already exist,
     * which holds because onResume calls this only after the view is built.
     */
    private void clearPasswordIfPending() {
        if(clearPasswordPending) {
            clearPasswordPending = false;
            passwordEdit.setText(null);
        }
    }

    /**
     * Mirrors bindListeners. It skips unregistering the receivers only when no application
     * instance exists, but it still calls detach on both helpers.
     */
    private void unbindListeners() {
        if(MyApplication.getInstance() != null) {
            LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(anonUsernameReceiver);
            LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(apiErrorReceiver);
            LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(authenticatedReceiver);
        }
        if(loginContainer != null) loginContainer.setOnClickListener(null);
        if(usernameEdit != null) {
            usernameEdit.setOnFocusChangeListener(null);
            usernameEdit.setOnClickListener(null);
        }
        usernameField.detach();
        if(passwordEdit != null) {
            passwordEdit.setOnFocusChangeListener(null);
            passwordEdit.setOnClickListener(null);
            passwordEdit.setOnEditorActionListener(null);
        }
        passwordField.detach();
        if(anchorEdit != null) anchorEdit.setOnFocusChangeListener(null);
        if(forgotPasswordText != null) forgotPasswordText.setOnClickListener(null);
        if(privacyText != null) privacyText.setOnClickListener(null);
        if(loginButton != null) loginButton.setOnClickListener(null);
        if(greetingButton != null) greetingButton.setOnClickListener(null);
        if(googleButton != null) googleButton.setOnClickListener(null);
        if(facebookButton != null) facebookButton.setOnClickListener(null);
        if(secondaryButton != null) secondaryButton.setOnClickListener(null);
        if(appleButton != null) appleButton.setOnClickListener(null);
        if(guestButton != null) guestButton.setOnClickListener(null);
        if(createAccountText != null) createAccountText.setOnClickListener(null);
        if(registerText != null) registerText.setOnClickListener(null);
        if(helpText != null) helpText.setOnClickListener(null);
    }

    /**
     * isActivatingFocus is true from onFocusChange and false from clicks; a click acts only if the
     * view already has focus. Example: a tap on an empty username field sets nextFocusId to its
     * id, puts username in state 1 and an empty password in state 0, and focuses anchorEdit. The
     * anchor's own focus event then shows the keyboard and posts onKeyboardShown, which sets -1
     * and focuses username. That last focus event resets nextFocusId to 0.
     */
    private void handleEditTextFocus(View view, boolean isActivatingFocus) {
        if (anchorEdit != null && anchorEdit.getVisibility() != View.GONE) {
            if (isActivatingFocus || view.hasFocus()) {
                if (view.getId() == anchorEdit.getId()) {
                    if (nextFocusId != 0) {
                        if (NavigationManager.getInstance().getInputMethodManager() != null && isActivatingFocus) {
                            NavigationManager.getInstance().getInputMethodManager().showSoftInput(view, 0);
                        }
                        // onKeyboardShown runs after the transition duration, or at once when
                        // keyboardVisible is set. Nothing is posted when no handoff is pending.
                        view.postDelayed(() -> {
                            LoginFragment.this.onKeyboardShown();
                        }, keyboardVisible ? 0 : AnimationTiming.getKeyboardOpenDuration());
                    }
                } else {
                    if (nextFocusId == 0) {
                        nextFocusId = view.getId();
                        if(view instanceof EditText) {
                            Logger.log("LoginFragment", "focusDebug - currentView instanceof EditText");
                            try {
                                anchorEdit.setInputType(((EditText)view).getInputType());
                                anchorEdit.setImeOptions(((EditText)view).getImeOptions());
                                // States change only when the tapped field is empty; a field that
                                // already holds text keeps its current state.
                                if(((EditText) view).getText() == null || ((EditText) view).getText().length() == 0) {
                                    if(nextFocusId == usernameEdit.getId()) {
                                        usernameField.applyState(1);
                                        if(passwordEdit.getText() == null || passwordEdit.getText().length() == 0) {
                                            passwordField.applyState(0);
                                        }
                                    } else if(nextFocusId == passwordEdit.getId()) {
                                        passwordField.applyState(1);
                                        if(usernameEdit.getText() == null || usernameEdit.getText().length() == 0) {
                                            usernameField.applyState(0);
                                        }
                                    }
                                }
                            } catch (Throwable t) {
                                CrashReporter.report(t);
                            }
                        }
                        Logger.log("LoginFragment", "focusDebug - etAnchor.requestFocus()");
                        anchorEdit.requestFocus();
                    } else if (nextFocusId == -1) {
                        nextFocusId = 0;
                    }
                }
            } else {
                Logger.log("LoginFragment", "focusDebug - handleEditTextsFocussing ignored");
            }
        } else {
            // Without a visible anchor there is no handoff, and only fields that already hold text
            // are validated, so empty fields are not pushed into an error state.
            if(StringUtils.hasText(usernameField.getText())) {
                usernameField.validateInput(usernameField.getText());
            }
            if(StringUtils.hasText(passwordField.getText())) {
                passwordField.validateInput(passwordField.getText());
            }
        }
    }

    /**
     * Both helpers return to state 4 and point at each other. The flag lets onCreateView and
     * onResume restore this pairing after the view is rebuilt.
     */
    private void linkInputHelpers() {
        usernameField.applyState(4);
        passwordField.applyState(4);
        usernameField.setLinkedHelper(passwordField);
        passwordField.setLinkedHelper(usernameField);
        coupledInputSet = true;
    }

    /**
     * Does nothing for a null name or before the view exists. Focus is set at once to one field
     * and, in the posted runnable, to the other: an empty name focuses password now and username
     * later, and any other name the reverse. Example: onResume passes "alice" with updateFocus
     * true on a device without low memory, so username gets focus now and password gets focus and
     * the keyboard 550 ms later. With low memory the delay is 800 ms, and with updateFocus false
     * it is 0.
     */
    private void fillUsername(String username, boolean updateFocus) {
        if(username != null && usernameEdit != null) {
            usernameEdit.setText(username);
            passwordEdit.setText("");
            if(MainActivity.getInstance().isLoaded()) {
                if(username.isEmpty()) {
                    passwordEdit.requestFocus();
                } else {
                    usernameEdit.requestFocus();
                }
                passwordEdit.postDelayed(() -> {
                    if(username.isEmpty()) {
                        usernameEdit.requestFocus();
                        if(NavigationManager.getInstance().getInputMethodManager() != null) {
                            NavigationManager.getInstance().getInputMethodManager().showSoftInput(usernameEdit, 0);
                        }
                    } else {
                        passwordEdit.requestFocus();
                        if(NavigationManager.getInstance().getInputMethodManager() != null) {
                            NavigationManager.getInstance().getInputMethodManager().showSoftInput(passwordEdit, 0);
                        }
                    }
                }, updateFocus ? (MyApplication.getInstance().hasLowMemory() ? 800 : 550) : 0);
            } else {
                usernameEdit.requestFocus();
            }
        }
    }

    private void setClearPasswordPending() {
        clearPasswordPending = true;
    }

    /**
     * Falls back to "Anon" unless a session exists, is logged in and has a non-null user name; the
     * name is put into the GREETING format string.
     */
    private void updateGreeting() {
        if(greetingButton != null) {
            String userName = "Anon";
            if (DataService.getInstance().getSession() != null && DataService.getInstance().getSession().isLoggedIn() && DataService.getInstance().getSession().getUserName() != null) {
                userName = DataService.getInstance().getSession().getUserName();
            }
            greetingButton.setText(MyApplication.getInstance().getString(StringResources.GREETING, userName));
        }
    }

    /**
     * Drops the change when the state already matches, the fragment has no context or the activity
     * is in the background. A later state callback must then set it again.
     */
    private void setLoginEnabled(boolean enabled) {
        if(loginButton != null && loginButton.isEnabled() != enabled && getContext() != null && MainActivity.getInstance().isInForeground()) {
            loginButton.setEnabled(enabled);
        }
    }

    /**
     * Posted by handleEditTextFocus. Setting -1 before requestFocus marks the focus event that
     * follows as the end of the handoff. If the target field already has focus, nothing changes
     * and nextFocusId keeps its id.
     */
    @Override
    public void onKeyboardShown() {
        Logger.log("LoginFragment", "focusDebug - handleEditTextsFocussing onKeyboardOpen. nextFocusId: "+nextFocusId);
        if(nextFocusId == usernameEdit.getId()) {
            if(!usernameEdit.hasFocus()) {
                nextFocusId = -1;
                usernameEdit.requestFocus();
            }
        } else if(nextFocusId == passwordEdit.getId()) {
            if(!passwordEdit.hasFocus()) {
                nextFocusId = -1;
                passwordEdit.requestFocus();
            }
        }
    }

    @Override
    public void onFocused(int id) {
        setLoginEnabled(false);
    }

    @Override
    public void onSuccess(int id) {
        setLoginEnabled(false);
    }

    /**
     * The only callback that can enable login, and only when both helpers report state 3; every
     * other callback disables the button.
     */
    @Override
    public void onWarning(int id) {
        if (usernameField.getState() == 3 && passwordField.getState() == 3) {
            setLoginEnabled(true);
        } else {
            setLoginEnabled(false);
        }
    }

    /**
     * Clearing the flag makes the next onResume validate the field contents instead of re-linking
     * and resetting both helpers to state 4.
     */
    @Override
    public void onError(int id) {
        setLoginEnabled(false);
        coupledInputSet = false;
    }

    @Override
    public void onIdle(int id) {
        setLoginEnabled(false);
    }

    /**
     * isQuickClick is computed before any branch stamps lastClickTime. Example: a click accepted
     * at 1000 ms makes a click at 1500 ms quick (500 < 700) and drops it, while a click at 1800 ms
     * (800) goes through.
     */
    @Override
    public void onClick(View v) {
        Logger.log("LoginFragment", "startDebug:    LoginFragment - onClick()");
        // clicks within 700 ms of the previous one are ignored
        boolean isQuickClick = (System.currentTimeMillis() - lastClickTime) < 700;
        // leaving this block early skips hiding the keyboard, but not the haptic feedback
        clickHandling:
        {
            if (v.getId() == R.id.loginFragmentForgotPasswordText) {
                if(isQuickClick) break clickHandling;
                lastClickTime = System.currentTimeMillis();
                if(keyboardVisible) {
                    // Delayed by 150 ms when keyboardVisible is set. Foreground and attachment are
                    // checked again when it runs, and the password is flagged for clearing only if
                    // the page opens.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        if(MainActivity.getInstance().isInForeground() && !LoginFragment.this.isDetached() && !LoginFragment.this.isRemoving()) {
                            NavigationManager.getInstance().goToPage(Identifiers.PageIdentifier.PAGE_FORGOT_PASSWORD, null);
                            LoginFragment.this.setClearPasswordPending();
                        }
                    }, 150);
                } else {
                    NavigationManager.getInstance().goToPage(Identifiers.PageIdentifier.PAGE_FORGOT_PASSWORD, null);
                    setClearPasswordPending();
                }
            } else if (v.getId() == R.id.loginFragmentPrivacyText) {
                if(getContext() != null && !isQuickClick) {
                    lastClickTime = System.currentTimeMillis();
                    AppUtils.sendFeedbackEmail();
                    setClearPasswordPending();
                }
                // Always leaves the block, so the keyboard is not hidden after this branch even
                // when keyboardVisible is set.
                break clickHandling;
            } else if (v.getId() == R.id.loginFragmentLoginButton) {
                // Checked before the quick-click guard, so taps while offline never stamp
                // lastClickTime and each one shows the snackbar.
                if(!DeviceInfo.isNetworkConnected((ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE))) {
                    NavigationManager.getInstance().hideKeyboard();
                    NotificationManager2.getInstance().showSnackbar(MainActivity.getInstance(), MainActivity.getInstance().findViewById(R.id.mainPortraitConstraintLayout), MyApplication.getInstance().getString(StringResources.NO_NETWORK_MESSAGE), true, null, null, -1);
                    break clickHandling;
                }
                // State 2 is applied to both fields at the end of this branch after a submit, so a
                // tap while either field is in it is ignored until the error receiver or a state
                // change moves them on.
                if(usernameField.getState() == 2 || passwordField.getState() == 2) break clickHandling;
                if(isQuickClick) break clickHandling;
                lastClickTime = System.currentTimeMillis();
                String username = usernameEdit.getText().toString();
                // A null result from identity stops the login before validation.
                String pw = StateAnimator.identity(passwordEdit.getText().toString());
                if(!usernameField.validateInput(username) || pw == null || !passwordField.validateInput(pw)) break clickHandling;
                String accountType = username.contains("@") ? "email" : "username";
                // When submitLogin returns false, no splash screen is shown and the fields keep
                // their states; errors from an accepted request come back through
                // apiErrorReceiver.
                if (!DataService.getInstance().submitLogin(accountType, username.trim(), pw, true, true)) break clickHandling;
                NavigationManager.getInstance().showSplashScreen();
                usernameField.applyState(2);
                passwordField.applyState(2);
            } else if (v.getId() == R.id.loginFragmentGreetingButton) {
                // Requires a logged-in session whose email passes isValidEmail. lastClickTime is
                // stamped before the stored anonymous email is compared with the session email, so
                // a mismatch still uses up the 700 ms window.
                if(DataService.getInstance().getSession() == null
                        || !DataService.getInstance().getSession().isLoggedIn()
                        || !StringUtils.isValidEmail(DataService.getInstance().getSession().getEmailAddress())
                        || isQuickClick) break clickHandling;
                lastClickTime = System.currentTimeMillis();
                String email = AnonymousRegistrationManager.getInstance().getAnonymousEmail();
                if(email == null || !email.equals(DataService.getInstance().getSession().getEmailAddress())) break clickHandling;
                NavigationManager.getInstance().showSplashScreen();
                DataService.getInstance().submitLogin("email", email, AnonymousRegistrationManager.getInstance().getAnonymousPassword(), false, false);
            } else if (v.getId() == R.id.loginFragmentGoogleButton) {
                // Repeats the offline and GMS checks that decided the button's visibility. A
                // rejected tap falls through to the keyboard hiding below.
                if(!AppConfigService.getInstance().getOffline() && MyApplication.getInstance().isGmsAvailable() && !isQuickClick) {
                    lastClickTime = System.currentTimeMillis();
                    GoogleLoginManager.getInstance().continueWithGoogle();
                    AnalyticsService.getInstance().trackEventById("EVENT_ID_ONBOARDING_CONTINUE_WITH_GOOGLE");
                }
            } else if (v.getId() == R.id.loginFragmentFacebookButton) {
                // If the SDK is not yet initialized, the tap is used up: it logs the time since
                // the activity was created and starts initialization, so the user must tap again
                // after 700 ms.
                if(!AppConfigService.getInstance().getLoaded() && !isQuickClick) {
                    lastClickTime = System.currentTimeMillis();
                    if(MainActivity.getInstance() != null) {
                        if(FacebookSdk.isInitialized()) {
                            if(MainActivity.getInstance().isInForeground()) {
                                AppUtils.showFacebookLogin(this, true);
                                AnalyticsService.getInstance().trackEventById("EVENT_ID_ONBOARDING_CONTINUE_WITH_FACEBOOK");
                            }
                        } else {
                            String message = "tried to login via Facebook while it's not initialized. millis since first creation: "+(System.currentTimeMillis()-MainActivity.getInstance().createTime);
                            CrashReporter.logException(new Throwable(message), message);
                            AnalyticsService.getInstance().initFacebook();
                        }
                    }
                }
            } else if (v.getId() == R.id.loginFragmentSecondaryButton) {
                // the secondary button has no click action
            } else if (v.getId() == R.id.loginFragmentAppleButton) {
                if(!AppConfigService.getInstance().isAppleLoginHidden() && !isQuickClick) {
                    lastClickTime = System.currentTimeMillis();
                    AppleLoginManager.getInstance().startAppleLogin();
                    AnalyticsService.getInstance().trackEventById("EVENT_ID_ONBOARDING_CONTINUE_WITH_APPLE");
                }
            } else if (v.getId() == R.id.loginFragmentGuestButton) {
                // Uses the same 150 ms delay and foreground and attachment recheck as the
                // forgot-password branch when the keyboard is visible.
                if(!isQuickClick) {
                    lastClickTime = System.currentTimeMillis();
                    if(keyboardVisible) {
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            if(MainActivity.getInstance().isInForeground() && !LoginFragment.this.isDetached() && !LoginFragment.this.isRemoving()) {
                                NavigationManager.getInstance().goToPage(Identifiers.PageIdentifier.PAGE_INITIAL_APP_START, null);
                            }
                        }, 150);
                    } else {
                        NavigationManager.getInstance().goToPage(Identifiers.PageIdentifier.PAGE_INITIAL_APP_START, null);
                    }
                }
            } else if (v.getId() == R.id.loginFragmentCreateAccountText) {
                // The create-account and help texts both open the general terms page, while the
                // register text opens the data privacy page.
                if(isQuickClick) break clickHandling;
                lastClickTime = System.currentTimeMillis();
                AppUtils.showGeneralTermsPage(true);
            } else if (v.getId() == R.id.loginFragmentRegisterText) {
                if(isQuickClick) break clickHandling;
                lastClickTime = System.currentTimeMillis();
                AppUtils.showDataPrivacyPage(true);
            } else if (v.getId() == R.id.loginFragmentHelpText) {
                if(isQuickClick) break clickHandling;
                lastClickTime = System.currentTimeMillis();
                AppUtils.showGeneralTermsPage(true);
            } else if (v.getId() == R.id.loginFragmentContainer) {
                break clickHandling;
            } else {
                Logger.log("LoginFragment", "startDebug:    LoginFragment - onClick() - unknown view was clicked");
                break clickHandling;
            }
            // Reached by every branch that does not leave the block, including ones whose inner
            // condition rejected the tap, such as a quick tap on the Google or Apple button.
            if(keyboardVisible) {
                NavigationManager.getInstance().hideKeyboard();
            }
        }
        // Haptic feedback fires for every other view, including taps dropped as quick clicks or
        // while offline.
        if(v.getId() != R.id.loginFragmentContainer) {
            v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
    }

    /**
     * Rebuilds every view reference on each call; the helpers are kept, and the login button
     * starts disabled until an onWarning callback reports both fields in state 3.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity.getInstance().applyWindowInsets();
        Logger.log("LoginFragment", "onCreateView. hasCoupledUserInputHelper? "+coupledInputSet);
        rootView = inflater.inflate(LayoutIds2.LAYOUT_LOGIN, container, false);
        usernameLayout = rootView.findViewById(R.id.loginFragmentUsernameLayout);
        usernameEdit = rootView.findViewById(R.id.loginFragmentUsernameEdit);
        passwordLayout = rootView.findViewById(R.id.loginFragmentPasswordLayout);
        passwordEdit = rootView.findViewById(R.id.loginFragmentPasswordEdit);
        // Caps the password field at 1000 characters.
        passwordEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1000)});
        forgotPasswordText = rootView.findViewById(R.id.loginFragmentForgotPasswordText);
        privacyText = rootView.findViewById(R.id.loginFragmentPrivacyText);
        loginButton = rootView.findViewById(R.id.loginFragmentLoginButton);
        greetingButton = rootView.findViewById(R.id.loginFragmentGreetingButton);
        googleButton = rootView.findViewById(R.id.loginFragmentGoogleButton);
        facebookButton = rootView.findViewById(R.id.loginFragmentFacebookButton);
        secondaryButton = rootView.findViewById(R.id.loginFragmentSecondaryButton);
        appleButton = rootView.findViewById(R.id.loginFragmentAppleButton);
        guestButton = rootView.findViewById(R.id.loginFragmentGuestButton);
        createAccountText = rootView.findViewById(R.id.loginFragmentCreateAccountText);
        registerText = rootView.findViewById(R.id.loginFragmentRegisterText);
        helpText = rootView.findViewById(R.id.loginFragmentHelpText);
        anchorEdit = rootView.findViewById(R.id.loginFragmentEditTextAnchor);
        loginContainer = rootView.findViewById(R.id.loginFragmentContainer);
        LottieAnimationView userIconLav = rootView.findViewById(R.id.loginFragmentUserIconLav);
        LottieAnimationView pwIconLav = rootView.findViewById(R.id.loginFragmentPwIconLav);
        // Reusing the helpers keeps their links when the view is rebuilt; notify is switched off
        // only for the password helper, and only when it is first created.
        if(usernameField == null) {
            usernameField = new StateAnimator(usernameEdit, userIconLav, 1, usernameLayout, this);
        } else {
            usernameField.initialize(usernameEdit, userIconLav, 1, usernameLayout, this);
        }
        if(passwordField == null) {
            passwordField = new StateAnimator(passwordEdit, pwIconLav, 3, passwordLayout, this);
            passwordField.setNotifyEnabled(false);
        } else {
            passwordField.initialize(passwordEdit, pwIconLav, 3, passwordLayout, this);
        }
        // Restores the pairing that linkInputHelpers set up before the view was destroyed, without
        // resetting states as linkInputHelpers does.
        if(coupledInputSet) {
            usernameField.setLinkedHelper(passwordField);
            passwordField.setLinkedHelper(usernameField);
        }
        loginButton.setEnabled(false);
        // Facebook is shown only while getLoaded is false, the same condition bindListeners and
        // onClick check.
        if(!AppConfigService.getInstance().getLoaded()) {
            facebookButton.setVisibility(View.VISIBLE);
        } else {
            facebookButton.setVisibility(View.GONE);
        }
        secondaryButton.setVisibility(View.GONE);
        // Google is shown only with GMS available and offline mode off.
        if(MyApplication.getInstance().isGmsAvailable()) {
            if(!AppConfigService.getInstance().getOffline()) {
                googleButton.setVisibility(View.VISIBLE);
            } else {
                googleButton.setVisibility(View.GONE);
            }
        } else {
            googleButton.setVisibility(View.GONE);
        }
        if(!AppConfigService.getInstance().isAppleLoginHidden()) {
            appleButton.setVisibility(View.VISIBLE);
        } else {
            appleButton.setVisibility(View.GONE);
        }
        // INVISIBLE keeps layout space for the two texts that onResume shows for a logged-in
        // session, while help is fully GONE.
        helpText.setVisibility(View.GONE);
        createAccountText.setVisibility(View.INVISIBLE);
        registerText.setVisibility(View.INVISIBLE);
        // Paired with the unregister in onDestroyView, not onPause.
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(openKeyboardReceiver, new IntentFilter("NOTIF_FRAGMENT_OPEN_KEYBOARD_DESIRED"));
        return rootView;
    }

    @Override
    public void onDestroy() {
        Logger.log("LoginFragment", "startDebug:    LoginFragment - onDestroy()");
        super.onDestroy();
    }

    /**
     * All three fields lose focusability before any focus is cleared, so a requestFocus from a
     * still-posted runnable, such as onKeyboardShown or the one in fillUsername, has no effect on
     * the destroyed view.
     */
    @Override
    public void onDestroyView() {
        if(usernameEdit != null) {
            usernameEdit.setFocusable(false);
            usernameEdit.setFocusableInTouchMode(false);
        }
        if(passwordEdit != null) {
            passwordEdit.setFocusable(false);
            passwordEdit.setFocusableInTouchMode(false);
        }
        if(anchorEdit != null) {
            anchorEdit.setFocusable(false);
            anchorEdit.setFocusableInTouchMode(false);
        }
        if(usernameEdit != null) {
            usernameEdit.clearFocus();
        }
        if(passwordEdit != null) {
            passwordEdit.clearFocus();
        }
        if(anchorEdit != null) {
            anchorEdit.clearFocus();
        }
        // Ends the registration made in onCreateView.
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(openKeyboardReceiver);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // hideKeyboard runs only when a NavigationManager instance exists.
        NavigationManager viewManager = NavigationManager.getInstance();
        if(viewManager != null) {
            viewManager.hideKeyboard();
        }
        super.onDetach();
    }

    /**
     * Only focus gains start the handoff; losses are ignored.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if(hasFocus) {
            Logger.log("LoginFragment", "focusDebug - onFocusChange hasFocus");
            handleEditTextFocus(v, true);
        }
    }

    /**
     * Listeners and receivers are removed before super.onPause, so no callback reaches the
     * fragment while it is paused, apart from openKeyboardReceiver.
     */
    @Override
    public void onPause() {
        NavigationManager.getInstance().resetState();
        Logger.log("LoginFragment", "startDebug:    LoginFragment - onPause()");
        unbindListeners();
        super.onPause();
    }

    /**
     * Does nothing when the activity is finishing or the fragment is detached or being removed.
     * bindListeners runs before fillUsername, so the focus changes it triggers reach
     * onFocusChange.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(getActivity() != null && !getActivity().isFinishing() && !isDetached() && !isRemoving()) {
            Logger.log("LoginFragment", "startDebug:    LoginFragment - onResume()");
            updateGreeting();
            // A logged-in session shows the greeting button and the two texts and hides the guest
            // button; otherwise the reverse.
            if (DataService.getInstance().getSession() != null && DataService.getInstance().getSession().isLoggedIn()) {
                greetingButton.setVisibility(View.VISIBLE);
                guestButton.setVisibility(View.GONE);
                createAccountText.setVisibility(View.VISIBLE);
                registerText.setVisibility(View.VISIBLE);
            } else {
                greetingButton.setVisibility(View.GONE);
                guestButton.setVisibility(View.VISIBLE);
                createAccountText.setVisibility(View.INVISIBLE);
                registerText.setVisibility(View.INVISIBLE);
            }
            bindListeners();
            clearPasswordIfPending();
            Bundle args = getArguments();
            if(args != null) {
                String username = args.getString("username", null);
                // The argument is cleared after reading, so it is applied on one resume only;
                // later resumes get null, which fillUsername ignores.
                getArguments().putString("username", null);
                fillUsername(username, true);
            }
            // When coupled, both helpers are reset to state 4 and relinked; otherwise the current
            // texts are validated, and the resulting state callbacks set the login button.
            if(coupledInputSet) {
                linkInputHelpers();
            } else {
                if (usernameEdit.getText() != null) {
                    usernameField.validateInput(usernameEdit.getText().toString());
                }
                if (passwordEdit.getText() != null) {
                    passwordField.validateInput(passwordEdit.getText().toString());
                }
            }
        }
    }

    @Override
    public void onStop() {
        // Resets NavigationManager state again on stop, as onPause does.
        NavigationManager.getInstance().resetState();
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs the login-to-start transition to its end only when the activity has a motion
        // layout.
        if(MainActivity.getInstance().motionLayout != null) {
            MainActivity.getInstance().motionLayout.setTransition(R.id.loginToStartTransition);
            MainActivity.getInstance().motionLayout.transitionToEnd();
        }
        // Each provider button gets its label from the PROVIDER_BUTTON_FORMAT string filled with
        // the provider's name string.
        googleButton.setText(MyApplication.getInstance().getString(StringResources.PROVIDER_BUTTON_FORMAT, MyApplication.getInstance().getString(StringResources.GOOGLE_NAME)));
        appleButton.setText(MyApplication.getInstance().getString(StringResources.PROVIDER_BUTTON_FORMAT, MyApplication.getInstance().getString(StringResources.APPLE_NAME)));
        facebookButton.setText(MyApplication.getInstance().getString(StringResources.PROVIDER_BUTTON_FORMAT, MyApplication.getInstance().getString(StringResources.FACEBOOK_NAME)));
        secondaryButton.setText(MyApplication.getInstance().getString(StringResources.PROVIDER_BUTTON_FORMAT, MyApplication.getInstance().getString(StringResources.SECONDARY_PROVIDER_NAME)));
    }

}
