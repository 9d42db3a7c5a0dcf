/*
 * Collects a username, email address and password as one registration step and checks all three
 * with a single server validation request. Each field's StateAnimator calls back into onFocused,
 * onSuccess, onError, onWarning or onIdle, and each callback recomputes the next button. Pressing
 * next either moves on at once, when the entries match values stored earlier, or records the
 * entries as pending and sends them through DataService. The reply arrives as a local broadcast.
 * handleValidationResult matches it against the pending values, sets each field's state and writes
 * accepted values to the BasicRegistrationInformation singleton, which is the state shared with
 * the rest of the registration flow. Taps on a field are routed through a hidden focus sink: focus
 * moves to the sink, the keyboard opens, and focus is then handed back to the tapped field.
 */
package app.registration.username;

import com.example.myapp.UserInterface.Shared.BaseFragment;
import app.util.AppUtils;

import app.util.Logger;

import app.registration3.AnimationTiming;
import app.registration3.BasicRegistrationInformation;
import app.notifications.NotificationManager2;
import app.text.StringUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.activity.OnBackPressedCallback;
import androidx.constraintlayout.widget.Group;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.airbnb.lottie.LottieAnimationView;
import com.example.myapp.Analytics.AnalyticsService;
import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.DataAdapter.Responses.ValidateResponse;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.AppCurrentLoginStatus;
import com.example.myapp.DataServices.DataTransferObjects.ValidateRegistrationRequestDto;
import com.example.myapp.DataServices.DataService;
import com.example.myapp.NavigationManager;
import com.example.myapp.MainActivity;
import com.example.myapp.MyApplication;
import com.example.myapp.ColorStringIds;
import com.example.myapp.DimenIds;
import com.example.myapp.Shared.CustomBackgroundButton;
import com.example.myapp.Shared.CustomBackgroundTextInputEditText;
import com.example.myapp.UserInterface.Shared.StateAnimator;
import com.example.myapp.ResourceIds;
import com.example.myapp.LayoutIds;
import com.example.myapp.StringIds;
import com.example.myapp.ResourceIdTable;
import com.example.myapp.constants.Identifiers;
import com.google.android.material.textfield.TextInputLayout;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;

/**
 * Registration step for username, email and password. Each field is driven by a StateAnimator
 * that reports back through StateListener, and the next button is enabled only while all three
 * helpers are VALIDATED. Listeners are attached in onResume and removed in onPause. The validation
 * receiver is registered in onCreateView and unregistered in onDestroyView.
 * BasicRegistrationInformation holds the username under firstName and the password under username,
 * and every read and write here follows that mapping.
 */
public class RegistrationUsernameFragment extends BaseFragment implements
		View.OnClickListener,
        View.OnFocusChangeListener,
        StateAnimator.StateListener {

    /**
     * Log tag used for every Logger call in the class.
     */
    private static final String tag = "FourthRegistrationStepUsernameFragment";

    //Field ids passed to StateAnimator.
    private static final int USERNAME_FIELD = 2;
    /**
     * These ids are also what StateAnimator passes back to the callbacks, and onWarning compares
     * them with the reporting id so it skips re-validating the field that raised the warning.
     */
    private static final int PASSWORD_FIELD = 4;
    private static final int EMAIL_FIELD = 5;

    //StateAnimator states.
    private static final int IDLE = 0;
    private static final int FOCUSSED = 1;
    private static final int PENDING = 2;
    /**
     * Only when all three animators report this state does updateNextButtonState enable the next
     * button.
     */
    private static final int VALIDATED = 3;
    private static final int ERROR = 4;

    //Marks that focus is being handed back to the tapped field.
    private static final int FLAG_SWITCH_EDIT_TEXT = -1;

    private CustomBackgroundButton nextButton;
    private CustomBackgroundTextInputEditText usernameEditText;
    private TextInputLayout usernameLayout;
    private CustomBackgroundTextInputEditText emailEditText;
    private StateAnimator emailField;
    private TextInputLayout emailLayout;
    private View emailChangeView;
    /**
     * Tracks the focus hand-off: 0 means none is in progress, a view id means the focus sink holds
     * focus on behalf of that field, and FLAG_SWITCH_EDIT_TEXT means focus is on its way back to
     * the field.
     */
    private int focusedFieldId;
    private CustomBackgroundTextInputEditText passwordEditText;
    private TextInputLayout passwordLayout;
    private CustomBackgroundButton continueButton;
    /**
     * When this is null or GONE, handleEditTextFocus skips routing, and onFocusChange validates
     * empty fields immediately instead.
     */
    private EditText focusSinkEditText;

    private StateAnimator usernameField;
    /**
     * Written only by the layout listener. While it is still 0, onCreateView registers that
     * listener again.
     */
    private int rootHeight;
    private ScrollView scrollView;
    private StateAnimator passwordField;
    private TextView legalTextView;

    private View supportView;
    /**
     * Instance field that is not reset on view recreation, so the onboarding analytics event fires
     * at most once per fragment instance.
     */
    private boolean onboardingEventSent;
    protected View rootView = null;

    /**
     * While true, onWarning skips its re-validation branch. onCreateView resets it to false.
     */
    private boolean isStateLocked;

    /**
     * Kept so onDestroyView can remove the listener if it has not already removed itself after
     * measuring a non-zero height.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /**
     * savedUsername, savedEmail and savedPassword are snapshots of the stored registration values
     * taken in onResume. The continue button writes them back, and savedPassword is read from the
     * username slot, following the mapping.
     */
    private String savedUsername;
    private String savedPassword;
    private String savedEmail;

    /**
     * pendingEmail, pendingUsername and pendingPassword are the values sent in the last validation
     * request. A reply counts only for pendingUsername, and the step advances only once the stored
     * values equal all three.
     */
    private String pendingEmail;
    private String pendingUsername;
    private String pendingPassword;

    /**
     * While true, updateInputStates keeps username and password enabled even with an auth token.
     * onWarning sets it when the email is changed, and each path that leaves the step clears it.
     */
    private boolean suppressAutoFill = false;
    /**
     * Set only by the change-email action. While true, attachListeners hides the change-email link
     * and onWarning may take its reset path.
     */
    private boolean emailChangeRequested = false;

    /**
     * Wires the click, focus and editor listeners, attaches the three animators and registers the
     * shared onClick on the buttons. It is called from onResume after onCreateView has looked up
     * the views and detachListeners undoes it.
     */
    private void attachListeners() {
        if (usernameEditText != null) {
            usernameEditText.setOnFocusChangeListener(this);
            // A click passes false as the flag, so handleEditTextFocus acts only if the view
            // already has focus.
            usernameEditText.setOnClickListener(view -> {
                Logger.log(tag, "focusDebug:    etUsername - onClick - normal starting handleEditTextsFocussing()");
                handleEditTextFocus(view, false);
            });

            //If email and password are disabled, the go action on the username field presses the next button.
            if (!emailLayout.isEnabled() && !passwordLayout.isEnabled()) {
                // onViewCreated, which runs before onResume, disables these layouts for
                // account-based registrations, so only those registrations get this listener.
                // Returning true consumes every editor action, not only GO.
                usernameEditText.setOnEditorActionListener((view, actionId, keyEvent) -> {
                    if (actionId == EditorInfo.IME_ACTION_GO) {
                        nextButton.performClick();
                    }
                    return true;
                });
            }
        }
        if (emailEditText != null) {
            emailEditText.setOnFocusChangeListener(this);
            emailEditText.setOnClickListener(view -> {
                Logger.log(tag, "focusDebug:    etEmail - onClick - normal starting handleEditTextsFocussing()");
                handleEditTextFocus(view, false);
            });
        }
        if (emailChangeView != null) {
            // The change-email link is offered only while an auth token is non-empty and no change
            // has been requested yet. Otherwise it is hidden and its click listener is removed.
            if (BasicRegistrationInformation.getInstance().getAuthToken() != null && !BasicRegistrationInformation.getInstance().getAuthToken().isEmpty() && !emailChangeRequested) {
                emailChangeView.setOnClickListener(this);
                emailChangeView.setVisibility(View.VISIBLE);
            } else {
                emailChangeView.setOnClickListener(null);
                emailChangeView.setVisibility(View.GONE);
            }
        }

        if (passwordEditText != null) {
            passwordEditText.setOnFocusChangeListener(this);
            passwordEditText.setOnClickListener((view) -> {
                Logger.log(tag, "focusDebug:    etPassword - onClick - normal starting handleEditTextsFocussing()");
                handleEditTextFocus(view, false);
            });
            // GO on the password keyboard takes the same path as tapping next, including the
            // empty-field checks in onClick.
            passwordEditText.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    nextButton.performClick();
                }
                return true;
            });
        }
        if (focusSinkEditText != null) {
            //Used to receive focus as soon as a click on the current EditText took place.
            focusSinkEditText.setOnFocusChangeListener(this);
        }
        if (usernameField != null) {
            usernameField.attach();
        }
        if (emailField != null) {
            emailField.attach();
        }
        if (passwordField != null) {
            passwordField.attach();
        }

        // nextButton, continueButton and supportView share onClick, which dispatches on the view
        // id.
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        if (continueButton != null) {
            continueButton.setOnClickListener(this);
        }
        if (supportView != null) {
            supportView.setOnClickListener(this);
        }
    }

    /**
     * Switches username and password between enabled and disabled. They are enabled when there is
     * no auth token or suppressAutoFill is set, and disabled otherwise. Each branch restyles a
     * field only when its enabled state actually changes, so calling this again leaves the fields
     * as they are.
     */
    private void updateInputStates() {
        // The toggle icon is removed first. Only the enabled branch re-adds it, 100 ms later
        // through the inherited toolbar's postDelayed, so a disabled password field shows no
        // toggle.
        passwordLayout.setEndIconMode(TextInputLayout.END_ICON_NONE);
        Logger.log(tag, "focusDebug:    checkInputEnabledState() for " + BasicRegistrationInformation.getInstance().getAuthToken());
        if (suppressAutoFill || BasicRegistrationInformation.getInstance().getAuthToken() == null || BasicRegistrationInformation.getInstance().getAuthToken().isEmpty()) {
            if (!usernameLayout.isEnabled()) {
                usernameEditText.loadStyle(ResourceIdTable.ENABLED_STYLE, ColorStringIds.ENABLED_COLOR);
                usernameField.setVisible(true);
                usernameLayout.setEnabled(true);
            }

            toolbar.postDelayed(() -> passwordLayout.setEndIconMode(TextInputLayout.END_ICON_PASSWORD_TOGGLE), 100);

            if (!passwordLayout.isEnabled()) {
                passwordEditText.loadStyle(ResourceIdTable.ENABLED_STYLE, ColorStringIds.ENABLED_COLOR);
                passwordField.setVisible(true);
                passwordLayout.setEnabled(true);
            }
        } else {
            if (usernameLayout.isEnabled()) {
                usernameEditText.loadStyle(ResourceIdTable.DISABLED_STYLE, ColorStringIds.DISABLED_COLOR);
                usernameField.setVisible(false);
                usernameLayout.setEnabled(false);
            }

            if (passwordLayout.isEnabled()) {
                passwordEditText.loadStyle(ResourceIdTable.DISABLED_STYLE, ColorStringIds.DISABLED_COLOR);
                passwordField.setVisible(false);
                passwordLayout.setEnabled(false);
            }
            //Move focus away from the disabled fields.
            scrollView.getChildAt(0).requestFocus();
        }
    }

    /**
     * Enables next only when all three animators exist and report VALIDATED. Any other
     * combination, including a null animator, disables it. The first enable per fragment instance
     * also records the onboarding analytics event.
     */
    private void updateNextButtonState() {
        Logger.log(tag, "startDebug:    checkNextButtonState()");
        if (nextButton != null) {
            if (usernameField != null && usernameField.getState() == VALIDATED &&
                    emailField != null && emailField.getState() == VALIDATED &&
                    passwordField != null && passwordField.getState() == VALIDATED) {
                Logger.log(tag, "startDebug:    checkNextButtonState() - set to enabled");
                nextButton.setEnabled(true);

                if (!onboardingEventSent) {
                    onboardingEventSent = true;
                    AnalyticsService.getInstance().trackEventById("EVENT_ID_ONBOARDING_REG_USERNAME");
                }
            } else {
                Logger.log(tag, "startDebug:    checkNextButtonState() - set to disabled");
                nextButton.setEnabled(false);
            }
        }
    }

    /**
     * Mirrors attachListeners and also clears the editor action listeners. usernameField.detach is
     * called without a null check, so this must only run after onCreateView has created that
     * animator.
     */
    private void detachListeners() {
        if (usernameEditText != null) {
            usernameEditText.setOnFocusChangeListener(null);
            usernameEditText.setOnClickListener(null);
            usernameEditText.setOnEditorActionListener(null);
        }

        usernameField.detach();

        if (emailEditText != null) {
            emailEditText.setOnFocusChangeListener(null);
            emailEditText.setOnClickListener(null);
            emailEditText.setOnEditorActionListener(null);
        }
        if (emailField != null) {
            emailField.detach();
        }

        if (emailChangeView != null) {
            emailChangeView.setOnClickListener(null);
            // The link is hidden here so that attachListeners decides its visibility afresh on the
            // next resume.
            emailChangeView.setVisibility(View.GONE);
        }

        if (passwordEditText != null) {
            passwordEditText.setOnFocusChangeListener(null);
            passwordEditText.setOnClickListener(null);
            passwordEditText.setOnEditorActionListener(null);
        }
        if (passwordField != null) {
            passwordField.detach();
        }

        if (focusSinkEditText != null) {
            focusSinkEditText.setOnFocusChangeListener(null);
        }

        if (nextButton != null) {
            nextButton.setOnClickListener(null);
        }
        if (continueButton != null) {
            continueButton.setOnClickListener(null);
        }
        if (supportView != null) {
            supportView.setOnClickListener(null);
        }
    }

    /**
     * Focus hand-off, traced for a tap on field A: focusedFieldId is 0, so A's id is recorded, A's
     * input type and IME options are copied to the sink, A's animator goes FOCUSSED and focus
     * moves to the sink. The sink gaining focus opens the keyboard and schedules onKeyboardShown,
     * which sets FLAG_SWITCH_EDIT_TEXT and refocuses A. A gaining focus under the flag resets
     * focusedFieldId to 0.
     */
    private void handleEditTextFocus(View view, boolean isFromOnFocusChange) {
        //Focus is routed through focusSinkEditText, which takes over the input type and IME options
        //of the tapped field before focus is handed back to it.
        if (focusSinkEditText != null && focusSinkEditText.getVisibility() != View.GONE) {
            // A focus-gain event always qualifies, while a click qualifies only if the view
            // already has focus.
            if (isFromOnFocusChange || view.hasFocus()) {
                if (view.getId() == focusSinkEditText.getId()) {
                    // If the sink gains focus with no recorded field, nothing is shown or
                    // scheduled.
                    if (focusedFieldId != 0) {
                        // The keyboard is requested on the sink itself. onKeyboardShown is then
                        // posted with no delay if keyboardVisible is already true, otherwise after
                        // the keyboard open duration from AnimationTiming.
                        if (NavigationManager.getInstance().getInputMethodManager() != null) {
                            NavigationManager.getInstance().getInputMethodManager().showSoftInput(view, 0);
                        }

                        //Give the keyboard time to show before focus goes back to the tapped field.
                        view.postDelayed(this::onKeyboardShown, (keyboardVisible ? 0 : AnimationTiming.getKeyboardOpenDuration()));
                    }
                } else {
                    // Only the first field of a hand-off is recorded. While focusedFieldId holds a
                    // field id, focus events on other fields change nothing here.
                    if (focusedFieldId == 0) {
                        focusedFieldId = view.getId();
                        if (view instanceof EditText) {
                            // A failure while copying keyboard settings or applying the state goes
                            // to CrashReporter, and focus still moves to the sink.
                            try {
                                //Let the focus sink use the same keyboard as the newly focussed field.
                                focusSinkEditText.setInputType(((EditText) view).getInputType());
                                focusSinkEditText.setImeOptions(((EditText) view).getImeOptions());
                                if (focusedFieldId == usernameEditText.getId()) {
                                    usernameField.applyState(FOCUSSED);
                                } else if (emailField != null && emailEditText != null && focusedFieldId == emailEditText.getId()) {
                                    emailField.applyState(FOCUSSED);
                                } else if (passwordField != null && passwordEditText != null && focusedFieldId == passwordEditText.getId()) {
                                    passwordField.applyState(FOCUSSED);
                                }
                            } catch (Throwable t) {
                                CrashReporter.report(t);
                            }
                        }
                        focusSinkEditText.requestFocus();
                    } else if (focusedFieldId == FLAG_SWITCH_EDIT_TEXT) {
                        // The flag marks this focus event as the hand-back from onKeyboardShown,
                        // so the cycle ends and the next tap starts a new one.
                        focusedFieldId = 0;
                    }
                }
            } else {
                Logger.log(tag, "handleEditTextsFocussing ignored");
            }
        }

        // Runs after any routing, even when there is no focus sink: with the keyboard up, a field
        // in ERROR triggers a delayed scroll towards the next button.
        if (keyboardVisible)
            if ((usernameField.getState() == ERROR ||
                    (emailField != null && emailField.getState() == ERROR) ||
                    (passwordField != null && passwordField.getState() == ERROR))) {
                scrollToNextButton(true);
            }
    }

    /**
     * With true, the legal text is shown, next gets the continue label, and the terms and privacy
     * link texts inside the legal text become tappable spans. With false, the legal text is hidden
     * and next gets the next-step label.
     */
    private void showLegalText(boolean isVisible) {
        if (isVisible) {
            legalTextView.setVisibility(View.VISIBLE);
            nextButton.setText(MyApplication.getInstance().getString(StringIds.legalContinueText));

            ClickableSpan clickableSpanTerms = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    AppUtils.showGeneralTermsPage(true);
                    view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                }
            };
            ClickableSpan clickableSpanPrivacy = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    AppUtils.showDataPrivacyPage(true);
                    view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                }
            };

            // Both spans are placed by finding the link strings inside the TextView's current
            // text, so those strings must appear in it.
            AppUtils.setTwoClickableSpans(legalTextView, legalTextView.getText().toString(),
                    MyApplication.getInstance().getString(StringIds.termsLinkText), MyApplication.getInstance().getString(StringIds.privacyLinkText),
                    clickableSpanTerms, clickableSpanPrivacy, true);
        } else {
            legalTextView.setVisibility(View.GONE);
            nextButton.setText(MyApplication.getInstance().getString(StringIds.nextStepText));
        }
    }

    /**
     * Also runs as the delayed callback from handleEditTextFocus. It refocuses only the field
     * whose id is recorded, and only if that field has not regained focus by itself.
     */
    @Override
    public void onKeyboardShown() {
        //Hand focus back to the field that was tapped.
        if (focusedFieldId == usernameEditText.getId()) {
            if (!usernameEditText.hasFocus()) {
                // The flag is set before requestFocus because requestFocus triggers onFocusChange
                // synchronously, and handleEditTextFocus must see the flag to end the hand-off
                // rather than start a new one.
                focusedFieldId = FLAG_SWITCH_EDIT_TEXT;
                usernameEditText.requestFocus();
            }
        } else if (emailEditText != null && focusedFieldId == emailEditText.getId()) {
            if (!emailEditText.hasFocus()) {
                focusedFieldId = FLAG_SWITCH_EDIT_TEXT;
                emailEditText.requestFocus();
            }
        } else if (passwordEditText != null && focusedFieldId == passwordEditText.getId()) {
            if (!passwordEditText.hasFocus()) {
                focusedFieldId = FLAG_SWITCH_EDIT_TEXT;
                passwordEditText.requestFocus();
            }
        }

        // The same error check as in handleEditTextFocus, with the 200 ms animated scroll delay.
        if (usernameField.getState() == ERROR ||
                (emailField != null && emailField.getState() == ERROR) ||
                (passwordField != null && passwordField.getState() == ERROR)) {
            scrollToNextButton(true);
        }
    }

    /**
     * StateAnimator callback. Focusing a field can change a state, so the next button is
     * re-evaluated.
     */
    @Override
    public void onFocused(int editTextId) {
        updateNextButtonState();
    }

    /**
     * A field that passed validation re-evaluates next and scrolls towards it, with the 200 ms
     * delay if it is off screen.
     */
    @Override
    public void onSuccess(int id) {
        updateNextButtonState();
        scrollToNextButton(true);
    }

    /**
     * A failed field disables next through the same all-VALIDATED check.
     */
    @Override
    public void onError(int id) {
        updateNextButtonState();
    }

    /**
     * The reset path needs all of these: the email field is reporting, a change was requested, no
     * reset has happened yet, and the previous email is non-empty and differs from the current
     * text. Otherwise the else branch handles the warning.
     */
    @Override
    public void onWarning(int id) {
        //A changed email after the change-email action drops the stored registration data and validates again.
        if (id == EMAIL_FIELD && emailChangeRequested && !suppressAutoFill && emailEditText.getText() != null && BasicRegistrationInformation.getInstance().getPreviousEmailValue() != null && !BasicRegistrationInformation.getInstance().getPreviousEmailValue().isEmpty() && !BasicRegistrationInformation.getInstance().getPreviousEmailValue().equals(emailEditText.getText().toString())) {
            // Set first so that updateInputStates below takes its enabled branch, and so that this
            // reset runs only once until a path that leaves the step clears the flag.
            suppressAutoFill = true;

            // Clearing the stored email and the username slot makes the second shortcut in onClick
            // fail, so next sends a new validation request.
            BasicRegistrationInformation.getInstance().setFullName(null);
            BasicRegistrationInformation.getInstance().setEmailAddress(null);
            BasicRegistrationInformation.getInstance().setUsername(null);
            BasicRegistrationInformation.getInstance().setCurrentLoginStatus(AppCurrentLoginStatus.App_Normal_Registration_Empty_Data, "DataServices - registerUserWithFacebook");

            updateInputStates();
            // The password keeps its text and is marked VALIDATED without a request.
            passwordField.applyState(VALIDATED);

            // Pairs the previous username and email with the taken notifications through
            // putCachedResult, the same call handleValidationResult makes after a server verdict,
            // before any new request is sent.
            usernameField.putCachedResult(BasicRegistrationInformation.getInstance().getPreviousFirstName(), NotificationManager2.getInstance().getStore().buildUsernameTakenNotification());
            emailField.putCachedResult(BasicRegistrationInformation.getInstance().getPreviousEmailValue(), NotificationManager2.getInstance().getStore().buildEmailTakenNotification());

            usernameField.validateLater(BasicRegistrationInformation.getInstance().getPreviousFirstName());
        } else {
            // With all three VALIDATED, queued notifications are cleared. Otherwise every other
            // field in ERROR goes back to PENDING and is validated again. For example, a username
            // warning while the email is in ERROR re-validates the email's current text.
            if (!isStateLocked) {
                if (usernameField.getState() == VALIDATED && emailField != null && emailField.getState() == VALIDATED && passwordField != null && passwordField.getState() == VALIDATED) {
                    NotificationManager2.getInstance().clearQueue();
                } else {
                    //Re-validate the other fields that are in the error state.
                    if (id != USERNAME_FIELD && usernameField.getState() == ERROR) {
                        usernameField.applyState(PENDING);
                        usernameField.validateLater(usernameField.getText());
                    }
                    if (emailField != null) {
                        if (id != EMAIL_FIELD && emailField.getState() == ERROR) {
                            emailField.applyState(PENDING);
                            emailField.validateLater(emailField.getText());
                        }
                    }
                    if (passwordField != null) {
                        if (id != PASSWORD_FIELD && passwordField.getState() == ERROR) {
                            passwordField.applyState(PENDING);
                            passwordField.validateLater(passwordField.getText());
                        }
                    }
                }
                updateNextButtonState();
            }
        }
    }

    /**
     * Applies one validation reply. It is ignored unless the echoed request's username is
     * non-empty and equals pendingUsername, so replies to older requests are dropped. A field is
     * judged only while its current text still equals what was sent. The checks go invalid, then
     * conflict (email and username only), then valid. A field named in none of them keeps its
     * state, and a valid value is written to BasicRegistrationInformation.
     */
    private synchronized void handleValidationResult(Intent intent) {
        Logger.log(tag, "registrationDebug:    handleValidationRequestFinished()");

        // The data extra carries the reply and the second extra echoes the request. If either has
        // another type, nothing happens.
        Object dataObject = intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Data");
        Object notifObject = intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Data_Extra");

        if (notifObject instanceof ValidateRegistrationRequestDto) {
            ValidateRegistrationRequestDto request = (ValidateRegistrationRequestDto) notifObject;

            if (request.getUsername() != null && !request.getUsername().isEmpty() && request.getUsername().equals(pendingUsername)) {
                if (dataObject instanceof ValidateResponse) {
                    ValidateResponse validateResponse = (ValidateResponse) dataObject;

                    String currentPasswordText = null;
                    if (passwordField != null)
                        currentPasswordText = passwordField.getText();

                    String currentEmailText = null;
                    if (emailField != null)
                        currentEmailText = emailField.getText();

                    String currentUsernameText = usernameField.getText();

                    // An invalid password only goes to ERROR and shows no notification, unlike
                    // email and username.
                    if (currentPasswordText != null && !currentPasswordText.isEmpty() && request.getPassword() != null && currentPasswordText.equals(request.getPassword())) {
                        if (validateResponse.invalid != null && validateResponse.invalid.size() > 0 && (AppUtils.jsonArrayContains(validateResponse.invalid, "password"))) {
                            passwordField.applyState(ERROR);
                        } else if (validateResponse.valid != null && validateResponse.valid.size() > 0 && AppUtils.jsonArrayContains(validateResponse.valid,"password")) {
                            passwordField.applyState(VALIDATED);
                            //Now store it.
                            BasicRegistrationInformation.getInstance().setUsername(currentPasswordText);
                        }
                    }

                    if (currentEmailText != null && !currentEmailText.isEmpty() && request.getMail() != null && currentEmailText.equals(request.getMail())) {
                        if (validateResponse.invalid != null && validateResponse.invalid.size() > 0 && (AppUtils.jsonArrayContains(validateResponse.invalid, "email"))) {
                            emailField.applyState(ERROR);
                            // For invalid and conflict alike, the notification is cached under the
                            // current text and shown on the email layout.
                            HashMap resMap = NotificationManager2.getInstance().getStore().buildInputErrorNotification();

                            emailField.putCachedResult(currentEmailText, resMap);
                            NotificationManager2.getInstance().handleNotification(emailLayout, Identifiers.NotificationIdentifier.Unspecified, resMap);
                        } else if (validateResponse.conflict != null && validateResponse.conflict.size() > 0 && (AppUtils.jsonArrayContains(validateResponse.conflict, "email"))) {
                            emailField.applyState(ERROR);
                            HashMap resMap = NotificationManager2.getInstance().getStore().buildEmailTakenNotification();

                            emailField.putCachedResult(currentEmailText, resMap);
                            NotificationManager2.getInstance().handleNotification(emailLayout, Identifiers.NotificationIdentifier.Unspecified, resMap);
                        } else if (validateResponse.valid != null && validateResponse.valid.size() > 0 && AppUtils.jsonArrayContains(validateResponse.valid,"email")) {
                            emailField.applyState(VALIDATED);
                            //Now store it.
                            BasicRegistrationInformation.getInstance().setEmailAddress(currentEmailText);
                        }
                    }

                    if (currentUsernameText != null && !currentUsernameText.isEmpty() && request.getUsername() != null && currentUsernameText.equals(request.getUsername())) {
                        if (validateResponse.invalid != null && validateResponse.invalid.size() > 0 && (AppUtils.jsonArrayContains(validateResponse.invalid, "username"))) {
                            usernameField.applyState(ERROR);
                            // The username errors follow the email pattern, using its own layout
                            // and the username-taken notification for a conflict.
                            HashMap resMap = NotificationManager2.getInstance().getStore().buildInputErrorNotification();

                            usernameField.putCachedResult(currentUsernameText, resMap);
                            NotificationManager2.getInstance().handleNotification(usernameLayout, Identifiers.NotificationIdentifier.Unspecified, resMap);
                        } else if (validateResponse.conflict != null && validateResponse.conflict.size() > 0 && AppUtils.jsonArrayContains(validateResponse.conflict,"username")) {
                            usernameField.applyState(ERROR);
                            HashMap resMap = NotificationManager2.getInstance().getStore().buildUsernameTakenNotification();

                            usernameField.putCachedResult(currentUsernameText, resMap);
                            NotificationManager2.getInstance().handleNotification(usernameLayout, Identifiers.NotificationIdentifier.Unspecified, resMap);
                        } else if (validateResponse.valid != null && validateResponse.valid.size() > 0 && AppUtils.jsonArrayContains(validateResponse.valid,"username")) {
                            usernameField.applyState(VALIDATED);
                            //Now store it.
                            BasicRegistrationInformation.getInstance().setFullName(currentUsernameText);
                        }
                    }

                    //Continue with the next registration step once all three sent values are stored.
                    //Otherwise scroll to the next button.

                    if (BasicRegistrationInformation.getInstance().getFirstName() == null || BasicRegistrationInformation.getInstance().getFirstName().isEmpty() || !BasicRegistrationInformation.getInstance().getFirstName().equals(pendingUsername) ||
                            BasicRegistrationInformation.getInstance().getEmailAddress() == null || BasicRegistrationInformation.getInstance().getEmailAddress().isEmpty() || !BasicRegistrationInformation.getInstance().getEmailAddress().equals(pendingEmail) ||
                            BasicRegistrationInformation.getInstance().getUsername() == null || BasicRegistrationInformation.getInstance().getUsername().isEmpty() || !BasicRegistrationInformation.getInstance().getUsername().equals(pendingPassword)) {
                        // Any stored value that is missing or differs from its pending value keeps
                        // the user here. For example, a username conflict leaves the first-name
                        // slot without pendingUsername unless it already held it, so the screen
                        // only scrolls, without the delay.
                        scrollToNextButton(false);
                    } else {
                        // Cleared before advancing, so a later return to this step disables the
                        // fields again when a token exists.
                        suppressAutoFill = false;
                        BasicRegistrationInformation.getInstance().startNextRegistrationStep();
                    }
                }
            }

        }
    }

    /**
     * Scrolls by a fixed dimension, whatever the button's distance, and only when next is not
     * visible. getLocalVisibleRect overwrites scrollBounds with the button's visible part, so only
     * its boolean result is used. The scroll is posted after 200 ms when showAnimation is true,
     * and with no delay otherwise.
     */
    private void scrollToNextButton(boolean showAnimation) {
        int scrollDistance = 0;
        Rect scrollBounds = new Rect();
        scrollView.getHitRect(scrollBounds);
        if (!nextButton.getLocalVisibleRect(scrollBounds)) {
            scrollDistance = MyApplication.getInstance().getResources().getDimensionPixelSize(DimenIds.resDimScrollDistance);
        }

        if (scrollDistance != 0) {
            final int finalScrollDistance = scrollDistance;
            scrollView.postDelayed(() -> {
                // The post can run after the fragment starts leaving, so the scroll is skipped
                // once it is detached or being removed.
                if (!isDetached() && !isRemoving()) {
                    scrollView.smoothScrollBy(0, finalScrollDistance);
                }
            }, (showAnimation ? 200 : 0));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The back callback is tied to this fragment's lifecycle, so it intercepts back only while
        // the fragment is at least started, and it is removed when the fragment is destroyed.
        super.onCreate(savedInstanceState);

        //This allows us to receive call events to onBackPressed.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, backPressedCallback);
    }

    /**
     * Inflates the layout, looks up the views and binds the three animators. On first creation new
     * animators start in IDLE. When the view is recreated, the same animator instances are
     * re-initialized with the new views instead of being replaced.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A recreated view starts with re-validation unlocked.
        isStateLocked = false;

        rootView = inflater.inflate(LayoutIds.fragmentUsername, container, false);

        // Skipped once rootHeight has been measured, so a recreated view does not measure again.
        if (rootHeight == 0) {
            layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    //Records the root view's height once it has been laid out.
                    if (rootView != null) {
                        rootHeight = rootView.getHeight();
                        // The listener is removed only after a positive height, so layout passes
                        // that report zero keep it listening.
                        if (rootHeight > 0) {
                            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                }
            };
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }

        scrollView = rootView.findViewById(ResourceIds.resIdScrollView);

        usernameEditText = rootView.findViewById(ResourceIds.resIdUsernameEditText);
        emailEditText = rootView.findViewById(ResourceIds.resIdEmailEditText);
        passwordEditText = rootView.findViewById(ResourceIds.resIdPasswordEditText);

        usernameLayout = rootView.findViewById(ResourceIds.resIdUsernameLayout);
        emailLayout = rootView.findViewById(ResourceIds.resIdEmailLayout);
        passwordLayout = rootView.findViewById(ResourceIds.resIdPasswordLayout);

        emailChangeView = rootView.findViewById(ResourceIds.resIdEmailChangeView);

        nextButton = rootView.findViewById(ResourceIds.resIdNextButton);
        legalTextView = rootView.findViewById(ResourceIds.resIdLegalTextView);
        continueButton = rootView.findViewById(ResourceIds.resIdContinueButton);
        focusSinkEditText = rootView.findViewById(ResourceIds.resIdFocusSinkEditText);
        supportView = rootView.findViewById(ResourceIds.resIdSupportView);

        Group regStep1Group = rootView.findViewById(ResourceIds.resIdStepOneGroup);
        Group regStep2Group = rootView.findViewById(ResourceIds.resIdStepTwoGroup);
        TextView titleText = rootView.findViewById(ResourceIds.resIdTitleText);
        TextView subTitleText = rootView.findViewById(ResourceIds.resIdSubtitleText);

        // Set to NEXT here. onViewCreated switches it to GO for account-based registrations.
        usernameEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        LottieAnimationView emailAnimationView = rootView.findViewById(ResourceIds.resIdEmailAnimationView);
        if (emailField == null) {
            emailField = new StateAnimator(emailEditText, emailAnimationView, EMAIL_FIELD, emailLayout, this);
            emailField.applyState(IDLE);
        } else {
            emailField.initialize(emailEditText, emailAnimationView, EMAIL_FIELD, emailLayout, this);
        }

        LottieAnimationView passwordAnimationView = rootView.findViewById(ResourceIds.resIdPasswordAnimationView);
        if (passwordField == null) {
            passwordField = new StateAnimator(passwordEditText, passwordAnimationView, PASSWORD_FIELD, passwordLayout, this);
            passwordField.applyState(IDLE);
        } else {
            passwordField.initialize(passwordEditText, passwordAnimationView, PASSWORD_FIELD, passwordLayout, this);
        }

        // This layout serves two sub-steps, and here step one's group is shown while step two's is
        // hidden.
        titleText.setText(StringIds.titleText);
        subTitleText.setText(StringIds.subtitleText);
        regStep1Group.setVisibility(View.VISIBLE);
        regStep2Group.setVisibility(View.GONE);

        LottieAnimationView usernameAnimationView = rootView.findViewById(ResourceIds.resIdUsernameAnimationView);
        if (usernameField == null) {
            usernameField = new StateAnimator(usernameEditText, usernameAnimationView, USERNAME_FIELD, usernameLayout, this);
            usernameField.applyState(IDLE);
        } else {
            usernameField.initialize(usernameEditText, usernameAnimationView, USERNAME_FIELD, usernameLayout, this);
        }

        // The legal text is hidden only when consent is required and the user is either not
        // registered or already has an auth token. In every other case, including when consent is
        // not required, it is shown.
        if (BasicRegistrationInformation.getInstance().isLegalConsentRequired()) {
            if (BasicRegistrationInformation.getInstance().isUserNotRegistered() || (BasicRegistrationInformation.getInstance().getAuthToken() != null && !BasicRegistrationInformation.getInstance().getAuthToken().isEmpty())) {
                showLegalText(false);
            } else {
                showLegalText(true);
            }
        } else {
            showLegalText(true);
        }
        // Registered on every onCreateView and paired with the unregister in onDestroyView, so
        // each view lifetime holds one registration.
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(validationReceiver, new IntentFilter("NOTIF_Validate_Request_Finished"));
        return rootView;
    }

    /**
     * Sends all three values in one DTO. Callers set the pending values and PENDING states first,
     * so handleValidationResult can match the reply.
     */
    public void requestValidation(String username, String email, String password) {
        Logger.log(tag, "registrationDebug:    validateBasicSetupUsername(username = " + username + ")");

        ValidateRegistrationRequestDto requestDto = new ValidateRegistrationRequestDto();
        requestDto.setUsername(username);
        requestDto.setMail(email);
        requestDto.setPassword(password);

        //The result arrives through validationReceiver.
        DataService.getInstance().validateRegistration(requestDto);
    }

    @Override
    public void onIdle(int id) {
        updateNextButtonState();
    }

    /**
     * Dispatches on the clicked view's id. The early returns in the next-button branch also skip
     * the haptic feedback at the end.
     */
    @Override
    public void onClick(View vw) {
        if (vw.getId() == ResourceIds.resIdEmailChangeView) {
            Logger.log(tag, "focusDebug:    emailClicker - onClick");
            // Without an auth token, or after a reset, the link is simply hidden. Otherwise an
            // actionable notification is shown with the runnable. When it runs, it marks the
            // change, hides the link, puts the cursor at the end of the email and opens the
            // keyboard on it.
            if (suppressAutoFill || BasicRegistrationInformation.getInstance().getAuthToken() == null || BasicRegistrationInformation.getInstance().getAuthToken().isEmpty()) {
                emailChangeView.setVisibility(View.GONE);
            } else {
                Runnable runnable = () -> {
                    emailChangeRequested = true;
                    Logger.log(tag, "focusDebug:    etEmail - onClick - changeEmailRbl started");
                    emailChangeView.setOnClickListener(null);
                    emailChangeView.setVisibility(View.GONE);
                    emailEditText.setSelection(emailEditText.getText().length());
                    emailEditText.requestFocus();
                    if (NavigationManager.getInstance().getInputMethodManager() != null) {
                        NavigationManager.getInstance().getInputMethodManager().showSoftInput(emailEditText, 0);
                    }
                };

                NotificationManager2.getInstance().showNotification(Identifiers.NotificationIdentifier.Unspecified, NotificationManager2.getInstance().getStore().buildActionableNotification(runnable));
            }
        } else if (vw.getId() == ResourceIds.resIdNextButton) {
            // Next has three outcomes: open the verification page, start the next step directly,
            // or send a validation request.
            if (usernameEditText != null && usernameEditText.getText() != null) {
                String usernameText = usernameEditText.getText().toString();

                if (usernameText.isEmpty()) {
                    // An empty username does nothing, with no haptic feedback.
                    return;
                }

                String emailAddressText = "";
                String passwordText = "";
                boolean isPreviousUsername = false;
                if (BasicRegistrationInformation.getInstance().getFirstName() != null && !BasicRegistrationInformation.getInstance().getFirstName().isEmpty() && BasicRegistrationInformation.getInstance().getFirstName().equals(usernameText)) {
                    isPreviousUsername = true;
                }

                if (emailEditText != null && emailEditText.getText() != null) {
                    emailAddressText = emailEditText.getText().toString();
                }
                if (passwordEditText != null && passwordEditText.getText() != null) {
                    passwordText = passwordEditText.getText().toString();
                }

                //Do not allow sending without the email address and password.
                if (emailAddressText.isEmpty() || passwordText.isEmpty()) {
                    return;
                }

                // First shortcut: a token exists and all three entries equal the previous values,
                // so no request is needed and the email verification page opens. The username
                // field is made unfocusable before leaving.
                if (BasicRegistrationInformation.getInstance().getAuthToken() != null && !BasicRegistrationInformation.getInstance().getAuthToken().isEmpty() && usernameText.equals(BasicRegistrationInformation.getInstance().getPreviousFirstName()) && emailAddressText.equals(BasicRegistrationInformation.getInstance().getPreviousEmailValue()) && passwordText.equals(BasicRegistrationInformation.getInstance().getPreviousUsername())) {
                    suppressAutoFill = false;
                    emailChangeRequested = false;
                    usernameEditText.setFocusableInTouchMode(false);
                    usernameEditText.setFocusable(false);

                    NavigationManager.getInstance().goToPage(Identifiers.PageIdentifier.PAGE_REGISTRATION_EMAIL_VERIFICATION, null);
                } else if (isPreviousUsername && BasicRegistrationInformation.getInstance().getEmailAddress() != null && !BasicRegistrationInformation.getInstance().getEmailAddress().isEmpty() && BasicRegistrationInformation.getInstance().getEmailAddress().equals(emailAddressText) && BasicRegistrationInformation.getInstance().getUsername() != null && !BasicRegistrationInformation.getInstance().getUsername().isEmpty() && BasicRegistrationInformation.getInstance().getUsername().equals(passwordText)) {
                    suppressAutoFill = false;
                    emailChangeRequested = false;
                    BasicRegistrationInformation.getInstance().startNextRegistrationStep();
                } else {
                    // The pending values and PENDING states are set before the request so the
                    // reply can be matched to these entries.
                    pendingUsername = usernameText;
                    usernameField.applyState(PENDING);
                    pendingEmail = emailAddressText;
                    emailField.applyState(PENDING);
                    pendingPassword = passwordText;
                    passwordField.applyState(PENDING);

                    requestValidation(usernameText, emailAddressText, passwordText);
                }
            }
        } else if (vw.getId() == ResourceIds.resIdLegalTextView) {
            AppUtils.showGeneralTermsPage(true);
        } else if (vw.getId() == ResourceIds.resIdContinueButton) {
            // Also pressed by the back callback. If consent is required for an unregistered user,
            // or any saved value is blank, the location page opens, but only when there is no auth
            // token. For example, a blank savedEmail with a token does nothing. Otherwise the
            // saved values are written back, caches are cleared, verification opens and the fields
            // are refilled.
            boolean isUserAllowedToLogin = (BasicRegistrationInformation.getInstance().isLegalConsentRequired()) && (BasicRegistrationInformation.getInstance().isUserNotRegistered());
            if (isUserAllowedToLogin || !StringUtils.hasText(savedUsername) || !StringUtils.hasText(savedEmail) || !StringUtils.hasText(savedPassword)) {
                if (BasicRegistrationInformation.getInstance().getAuthToken() == null) {
                    NavigationManager.getInstance().goToPage(Identifiers.PageIdentifier.PAGE_REGISTRATION_LOCATION, null);
                }
            } else {
                suppressAutoFill = false;
                emailChangeRequested = false;

                BasicRegistrationInformation.getInstance().setFullName(savedUsername);
                BasicRegistrationInformation.getInstance().setEmailAddress(savedEmail);
                BasicRegistrationInformation.getInstance().setUsername(savedPassword);

                usernameField.clearCache();
                emailField.clearCache();
                passwordField.clearCache();

                usernameEditText.setFocusableInTouchMode(false);
                usernameEditText.setFocusable(false);
                NavigationManager.getInstance().goToPage(Identifiers.PageIdentifier.PAGE_REGISTRATION_EMAIL_VERIFICATION, null);

                usernameEditText.setText(savedUsername);
                emailEditText.setText(savedEmail);
                passwordEditText.setText(savedPassword);
            }
        } else if (vw.getId() == ResourceIds.resIdSupportView) {
            AppUtils.sendFeedbackEmail();
        }

        // Every click that reaches this point gets key-press haptic feedback.
        vw.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
    }

    @Override
    public void onDestroy() {
        Logger.log(tag, "startDebug:    onDestroy()");
        super.onDestroy();
    }

    /**
     * Makes the four edit texts unfocusable, clears their focus and drops their references, then
     * removes the layout listener and unregisters the receiver. Any throwable goes to
     * CrashReporter.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        try {
            // clearFocus can hand focus to another focusable view, so all four are made
            // unfocusable first and clearing one cannot move focus into another of them.
            if (usernameEditText != null) {
                usernameEditText.setFocusable(false);
                usernameEditText.setFocusableInTouchMode(false);
            }
            if (emailEditText != null) {
                emailEditText.setFocusable(false);
                emailEditText.setFocusableInTouchMode(false);
            }
            if (passwordEditText != null) {
                passwordEditText.setFocusable(false);
                passwordEditText.setFocusableInTouchMode(false);
            }
            if (focusSinkEditText != null) {
                focusSinkEditText.setFocusable(false);
                focusSinkEditText.setFocusableInTouchMode(false);
            }

            if (usernameEditText != null) {
                usernameEditText.clearFocus();
                usernameEditText = null;
            }
            if (emailEditText != null) {
                emailEditText.clearFocus();
                emailEditText = null;
            }
            if (passwordEditText != null) {
                passwordEditText.clearFocus();
                passwordEditText = null;
            }
            if (focusSinkEditText != null) {
                focusSinkEditText.clearFocus();
                focusSinkEditText = null;
            }

            // rootView is nulled after the listener is removed. The listener itself also checks
            // rootView for null.
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            layoutListener = null;
            rootView = null;

            LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(validationReceiver);
        } catch (Throwable t) {
            CrashReporter.report(t);
        }
    }

    @Override
    public void onDetach() {
        // The keyboard is hidden whenever the fragment detaches, if a NavigationManager instance
        // exists.
        NavigationManager viewManager = NavigationManager.getInstance();
        if (viewManager != null)
            viewManager.hideKeyboard();

        Logger.log(tag, "validationDebug:    onDetach()");
        super.onDetach();
    }

    @Override
    public void onFocusChange(View vw, boolean hasFocus) {
        // Only focus gains are routed. Focus losses reach just the validation below.
        if (hasFocus) {
            Logger.log(tag, "onFocusChange - hasFocus");
            handleEditTextFocus(vw, true);
        }

        //Without an active focus sink, empty fields are validated right away.
        if (focusSinkEditText == null || focusSinkEditText.getVisibility() == View.GONE) {
            // Runs on both gain and loss events. Only empty fields are validated here, and fields
            // with text are left untouched.
            if (usernameField.getText() == null || usernameField.getText().isEmpty()) {
                usernameField.validateNow(usernameField.getText());
            }
            if (emailField != null) {
                if (emailField.getText() == null || emailField.getText().isEmpty()) {
                    emailField.validateNow(emailField.getText());
                }
            }
            if (passwordField != null) {
                if (passwordField.getText() == null || passwordField.getText().isEmpty()) {
                    passwordField.validateNow(passwordField.getText());
                }
            }
        }
    }

    @Override
    public void onPause() {
        Logger.log(tag, "startDebug:    onPause()");
        // Listeners are removed before super, so no callback reaches this fragment while it is
        // paused.
        detachListeners();
        super.onPause();
    }

    /**
     * Returns early if the activity is finishing or the fragment is leaving. Otherwise it attaches
     * listeners, snapshots the stored values, updates the input states, then handles password,
     * email and username in turn. Text equal to the stored value becomes VALIDATED, other text is
     * validated, an empty field with a stored value is refilled and marked VALIDATED, and an empty
     * field with none becomes FOCUSSED or IDLE depending on focus.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Stamped before the early return, so the back debounce window counts from every resume.
        lastBackPressTime = System.currentTimeMillis();

        if (getActivity() == null || getActivity().isFinishing() || isDetached() || isRemoving()) {
            return;
        }

        Logger.log(tag, "startDebug:    onResume()");
        Logger.log(tag, "facebookDebug:    onResume()");

        attachListeners();

        // Read before the refill below, for comparison with the email field's current text.
        String previousEmailText = BasicRegistrationInformation.getInstance().getEmailAddress();
        if (BasicRegistrationInformation.getInstance().getAuthToken() != null && !BasicRegistrationInformation.getInstance().getAuthToken().isEmpty()) {
            LottieAnimationView animationView = MainActivity.getInstance().loadingAnimation2;
        }
        // A saved value is overwritten only by a non-empty stored value, so a snapshot survives a
        // later clear such as the reset in onWarning.
        if (BasicRegistrationInformation.getInstance().getFirstName() != null && !BasicRegistrationInformation.getInstance().getFirstName().isEmpty()) {
            savedUsername = BasicRegistrationInformation.getInstance().getFirstName();
        }
        if (BasicRegistrationInformation.getInstance().getEmailAddress() != null && !BasicRegistrationInformation.getInstance().getEmailAddress().isEmpty()) {
            savedEmail = BasicRegistrationInformation.getInstance().getEmailAddress();
        }
        if (BasicRegistrationInformation.getInstance().getUsername() != null && !BasicRegistrationInformation.getInstance().getUsername().isEmpty()) {
            savedPassword = BasicRegistrationInformation.getInstance().getUsername();
        }

        //------------------ Check states ---------------------------------------------

        updateInputStates();

        String previousPasswordText = BasicRegistrationInformation.getInstance().getUsername();
        if (passwordEditText.getText() != null && passwordEditText.getText().length() > 0) {
            String currentText = passwordEditText.getText().toString();
            if (previousPasswordText != null && !previousPasswordText.isEmpty() && previousPasswordText.equals(currentText)) {
                //The entered text is the stored value.
                int selectionStart = passwordEditText.getSelectionStart();
                // Setting the same text moves the cursor, so the previous position is restored
                // when it still fits.
                passwordEditText.setText(currentText);
                if (selectionStart <= currentText.length()) {
                    passwordEditText.setSelection(selectionStart);
                }
                passwordField.applyState(VALIDATED);
            } else {
                // Password text that differs from the stored value goes to PENDING before
                // validation. The email branch validates without setting PENDING first.
                passwordField.applyState(PENDING);
                passwordField.validateNow(passwordField.getText());
            }
        } else if (previousPasswordText != null && !previousPasswordText.isEmpty()) {
            //The field is empty, but a stored value exists: fill it in again.
            int selectionStart = passwordEditText.getSelectionStart();
            passwordEditText.setText(previousPasswordText);
            if (selectionStart <= previousPasswordText.length()) {
                passwordEditText.setSelection(selectionStart);
            }

            passwordField.applyState(VALIDATED);
        } else {
            if (passwordEditText.hasFocus()) {
                passwordField.applyState(FOCUSSED);
            } else {
                passwordField.applyState(IDLE);
            }
        }

        if (emailEditText.getText() != null && emailEditText.getText().length() > 0) {
            String currentText = emailEditText.getText().toString();
            if (previousEmailText != null && !previousEmailText.isEmpty() && previousEmailText.equals(currentText)) {
                //The entered text is the stored value.
                int selectionStart = emailEditText.getSelectionStart();
                emailEditText.setText(currentText);
                if (selectionStart <= currentText.length()) {
                    emailEditText.setSelection(selectionStart);
                }

                emailField.applyState(VALIDATED);
            } else {
                emailField.validateNow(emailField.getText());
            }
        } else if (previousEmailText != null && !previousEmailText.isEmpty()) {
            //The field is empty, but a stored value exists: fill it in again.
            int selectionStart = emailEditText.getSelectionStart();
            emailEditText.setText(previousEmailText);
            if (selectionStart <= previousEmailText.length()) {
                emailEditText.setSelection(selectionStart);
            }

            emailField.applyState(VALIDATED);
        } else {
            if (emailEditText.hasFocus()) {
                emailField.applyState(FOCUSSED);
            } else {
                emailField.applyState(IDLE);
            }
        }

        String previousUsernameText = BasicRegistrationInformation.getInstance().getFirstName();
        if (usernameEditText.getText() != null && usernameEditText.getText().length() > 0) {
            String currentText = usernameEditText.getText().toString();

            Logger.log(tag, "validationDebug:    onResume() - currentText: " + currentText);
            // The username counts as validated only if it also equals savedUsername and the email
            // field holds the stored email. For example, a stored and typed "anna" with a changed
            // email goes to PENDING and is validated again.
            if (previousUsernameText != null && !previousUsernameText.isEmpty() && previousUsernameText.equals(currentText) && previousUsernameText.equals(savedUsername) && previousEmailText != null && emailEditText.getText() != null && previousEmailText.equals(emailEditText.getText().toString())) {
                Logger.log(tag, "startDebug:    onResume() - filling in already validated username");

                usernameEditText.setText(currentText);
                // The username cursor goes to the end, while password and email restore their
                // previous position.
                usernameEditText.setSelection(currentText.length());

                usernameField.applyState(VALIDATED);
            } else {
                usernameField.applyState(PENDING);

                usernameField.validateNow(usernameField.getText());
            }
        } else if (previousUsernameText != null && !previousUsernameText.isEmpty()) {
            //The field is empty, but a stored value exists: fill it in again.
            usernameEditText.setText(previousUsernameText);
            usernameEditText.setSelection(previousUsernameText.length());

            usernameField.applyState(VALIDATED);
        } else {
            if (usernameEditText.hasFocus()) {
                usernameField.applyState(FOCUSSED);
            } else {
                usernameField.applyState(IDLE);
            }
        }
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // The support view is shown only while an auth token exists.
        if (BasicRegistrationInformation.getInstance().getAuthToken() == null || BasicRegistrationInformation.getInstance().getAuthToken().isEmpty()) {
            supportView.setVisibility(View.GONE);
        } else {
            supportView.setVisibility(View.VISIBLE);
        }

        if (BasicRegistrationInformation.getInstance().getCurrentLoginStatus() == AppCurrentLoginStatus.App_Google_Registration_Empty_Data || BasicRegistrationInformation.getInstance().getCurrentLoginStatus() == AppCurrentLoginStatus.App_Google_Registration_Full_Data || BasicRegistrationInformation.getInstance().getCurrentLoginStatus() == AppCurrentLoginStatus.App_Apple_Registration_Empty_Data || BasicRegistrationInformation.getInstance().getCurrentLoginStatus() == AppCurrentLoginStatus.App_Apple_Registration_Full_Data) {
            //Google and Apple registrations: the email comes from the account and no password is entered.
            usernameEditText.setImeOptions(EditorInfo.IME_ACTION_GO);
            // The email is disabled and, when an account email is available, filled from it.
            // syncTextFromEditText follows setText so the animator holds the new text.
            if (emailLayout.isEnabled()) {
                emailEditText.loadStyle(ResourceIdTable.DISABLED_STYLE, ColorStringIds.DISABLED_COLOR);
                emailField.setVisible(false);
                emailLayout.setEnabled(false);
            }

            if ((BasicRegistrationInformation.getInstance().getCurrentLoginStatus() == AppCurrentLoginStatus.App_Google_Registration_Empty_Data || BasicRegistrationInformation.getInstance().getCurrentLoginStatus() == AppCurrentLoginStatus.App_Google_Registration_Full_Data) && BasicRegistrationInformation.getInstance().getGoogleEmail() != null) {
                emailEditText.setText(BasicRegistrationInformation.getInstance().getGoogleEmail());
                emailField.syncTextFromEditText();
            } else if ((BasicRegistrationInformation.getInstance().getCurrentLoginStatus() == AppCurrentLoginStatus.App_Apple_Registration_Empty_Data || BasicRegistrationInformation.getInstance().getCurrentLoginStatus() == AppCurrentLoginStatus.App_Apple_Registration_Full_Data) && BasicRegistrationInformation.getInstance().getAppleEmail() != null) {
                emailEditText.setText(BasicRegistrationInformation.getInstance().getAppleEmail());
                emailField.syncTextFromEditText();
            }

            //Now correct the paddings
            emailEditText.setPadding(emailEditText.getPaddingLeft(), emailEditText.getPaddingTop(), emailEditText.getPaddingLeft(), emailEditText.getPaddingBottom());
            // The password section and layout are hidden and disabled, so the user never sees or
            // edits this field.
            rootView.findViewById(ResourceIds.resIdPasswordSection).setVisibility(View.GONE);

            passwordLayout.setVisibility(View.GONE);
            if (passwordLayout.isEnabled()) {
                passwordEditText.loadStyle(ResourceIdTable.DISABLED_STYLE, ColorStringIds.DISABLED_COLOR);
                passwordField.setVisible(false);
                passwordLayout.setEnabled(false);
            }

            //Generated password for the hidden password field.
            byte[] array = new byte[10];
            // Ten bytes from SecureRandom, decoded as UTF-8, always give non-empty text. That text
            // is synced into the password animator, so the empty-password check in onClick passes.
            new SecureRandom().nextBytes(array);
            String generatedString = new String(array, StandardCharsets.UTF_8);
            passwordEditText.setText(generatedString);
            passwordField.syncTextFromEditText();
        }

        // The MotionLayout transition runs only when there is no auth token.
        if (MainActivity.getInstance().motionLayout != null) {
            Logger.log(tag, "onViewCreated. lastRegisteredUserSlug: " + BasicRegistrationInformation.getInstance().getAuthToken());

            if (BasicRegistrationInformation.getInstance().getAuthToken() != null && !BasicRegistrationInformation.getInstance().getAuthToken().isEmpty()) {
                LottieAnimationView animationView = MainActivity.getInstance().loadingAnimation2;
            } else {
                MainActivity.getInstance().motionLayout.transitionToEnd();

                LottieAnimationView animationView = MainActivity.getInstance().loadingAnimation2;
            }
        }
    }

    /**
     * The splash screen is hidden on every reply, even one that arrives while the fragment is
     * leaving. Only then are replies ignored unless the fragment is attached and the activity
     * alive.
     */
    private final BroadcastReceiver validationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NavigationManager.getInstance().hideSplashScreen(false);

            if (getActivity() == null || getActivity().isFinishing() || isDetached() || isRemoving()) {
                return;
            }

            handleValidationResult(intent);
        }
    };

    /**
     * Set at construction and in onResume only, so the debounce counts from the last resume, not
     * from the previous press.
     */
    private long lastBackPressTime = System.currentTimeMillis();
    /**
     * Back is turned into a press on the continue button. It is ignored during a short window
     * after resume or while the activity is not ready.
     */
    private final OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {

        @Override
        public void handleOnBackPressed() {
            // For example, on low memory the window is 700 ms: a press 500 ms after resume is
            // ignored, and one at 800 ms clicks continue.
            long minTimeSinceLastBackPressed = (MyApplication.getInstance().hasLowMemory() ? 700 : 400);
            if (System.currentTimeMillis() - lastBackPressTime > minTimeSinceLastBackPressed && MainActivity.getInstance().isActivityReady() && getActivity() != null) {
                continueButton.performClick();
                Logger.log(tag, "onBackPressedCallback");
            }
        }
    };
}
