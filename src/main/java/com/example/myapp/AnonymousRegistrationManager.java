/*
 * Runs the form that turns an anonymous account into an email-and-password one, and derives the
 * anonymous credentials from the device. bindViews stores the views. Its submit handler saves the
 * typed email and password and asks DataService to validate them. onValidationResult then either
 * registers with the saved values or clears the pending state and marks the failing fields. The
 * text watchers and onValidationResult set emailValid and passwordValid, which updateSubmitButton
 * turns into the button state. unbindListeners and restoreViews carry typed text across view
 * rebuilds.
 */
package com.example.myapp;

import app.util.AppUtils;
import util.CryptoHelper;
import app.util.Logger;
import app.util.StringCipher;

import com.example.myapp.ColorResources;

import app.registration3.AnimationTiming;
import app.registration3.BasicRegistrationInformation;
import app.notifications.NotificationManager2;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.example.myapp.Analytics.AnalyticsService;
import com.example.myapp.DataServices.DataAdapter.Responses.ValidateResponse;
import com.example.myapp.DataServices.DataCachingManager;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.AppCurrentLoginStatus;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataService;
import com.example.myapp.DataServices.DataTransferObjects.RegisterProfileEmailRequestDto;
import com.example.myapp.DataServices.DataTransferObjects.SettingsUpdateRequestDto;
import com.example.myapp.DataServices.DataTransferObjects.ValidateEmailRequestDto;
import com.example.myapp.DataServices.SharedPreferencesManager;
import com.example.myapp.Shared.CustomBackgroundTextInputEditText;
import com.example.myapp.UserInterface.Shared.StateAnimator;
import com.example.myapp.constants.Identifiers;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;
import java.util.Locale;

import net.dorredex.lib.DeviceInfo;

public class AnonymousRegistrationManager {

    /**
     * Volatile so the double-checked lock in getInstance cannot hand another thread a reference to
     * a half-built instance.
     */
    private static volatile AnonymousRegistrationManager instance;
    private NestedScrollView scrollView;
    /**
     * Package-private so EmailTextWatcher and PasswordTextWatcher can reach the layouts and fields
     * directly; all four stay null until bindViews runs.
     */
    TextInputLayout emailLayout;
    TextInputLayout passwordLayout;
    CustomBackgroundTextInputEditText emailField;
    CustomBackgroundTextInputEditText passwordField;
    private View submitButton;
    private View containerView;
    private TextWatcher emailWatcher;
    private TextWatcher passwordWatcher;
    private CheckBox checkBox;
    private Drawable errorIcon;
    private Drawable clearIcon;
    /**
     * Credentials captured on submit and read back by onValidationResult; both are null while no
     * submission is pending.
     */
    private String savedEmail;
    private String savedPassword;
    /**
     * Field text saved by unbindListeners and put back by restoreViews.
     */
    private String savedEmailInput;
    private String savedPasswordInput;
    /**
     * Set when a submission starts and cleared only by clearPendingRegistration, so while it is
     * true further submit clicks do nothing, including after a successful validation.
     */
    private boolean submitting;
    /**
     * Written by the text watchers and by onValidationResult; updateSubmitButton enables the
     * button only when both are true.
     */
    boolean emailValid, passwordValid;

    public AnonymousRegistrationManager() {

    }

    /**
     * Lazily creates one shared instance; the second null check inside the lock stops two threads
     * that both saw null from each building one.
     */
    public static AnonymousRegistrationManager getInstance() {
        if (instance == null) {
            synchronized (AnonymousRegistrationManager.class) {
                if (instance == null) {
                    instance = new AnonymousRegistrationManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns a string built from the Android ID when the manufacturer is in
     * AnimationTiming.manufacturers, otherwise the UUID kept by SharedPreferencesManager.
     */
    private String getDeviceId() {
        // Locale.US keeps the lowercasing the same whatever the user's language, so the comparison
        // with the list entries does not vary by locale.
        final String manufacturer = Build.MANUFACTURER.toLowerCase(Locale.US);
        final String manufacturerAlt = Build.MANUFACTURER.toLowerCase(Locale.US);
        // The list check runs only on API 26 or later and when the skipManufacturerCheck resource
        // is false; otherwise the preference UUID is used.
        boolean isunique = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !MyApplication.getInstance().getResources().getBoolean(DimenIds.skipManufacturerCheck);
        String manufacturerlist[];
        boolean isListedManufacturer =  false;
        if(isunique){
            manufacturerlist = AnimationTiming.manufacturers;
            for(String item: manufacturerlist){
                if(manufacturer.equals(item)){
                    isListedManufacturer = true;
                    break;
                }
            }
            if(!isListedManufacturer) {
                manufacturerlist = AnimationTiming.manufacturers;
                for (String item : manufacturerlist) {
                    if (manufacturerAlt.equals(item)) {
                        isListedManufacturer = true;
                        break;
                    }
                }
            }
        }
        String androidunique = null;

        // The combined ID needs both a listed manufacturer and a non-null Android ID; if either is
        // missing the method falls back to getOrCreateUuid(true).
        if (isListedManufacturer) {
            androidunique = DeviceInfo.getAndroidId(MyApplication.getInstance(), false);
        }
        return (isListedManufacturer && androidunique != null ? androidunique + manufacturer + manufacturerAlt + Build.MODEL : SharedPreferencesManager.getInstance().getOrCreateUuid( true));
    }

    /**
     * Builds a validate request carrying only the email and hands it to DataService, passing
     * expectResult through unchanged.
     */
    private void requestEmailValidation(String email, boolean expectResult){
        ValidateEmailRequestDto dto = new ValidateEmailRequestDto();
        dto.setMail(email);
        Logger.log("AnonymousRegistrationManager", "registrationDebug:    AnonymousRegistrationManager - requestEmailAddressValidationAndExpectResult(email = " + email + ") - calling validateRegistrationRequest");
        DataService.getInstance().validateRegistrationRequest(dto, expectResult);
    }

    /**
     * Scrolls down so the bottom of the tapped field comes into view, but never scrolls up. The
     * target is the top of the container's parent plus the email or password field height.
     * Example: parent top 400 and email height 120 give 520; at scrollY 300 the view jumps to 520,
     * at scrollY 600 nothing moves.
     */
    private void scrollToView(View view) {
        // Does nothing until bindViews has supplied every view this needs.
        if (containerView == null ||emailField == null || passwordField == null || scrollView == null) {
            return;
        }
        View wrapper = (View) containerView.getParent();
        int rowTop = wrapper.getTop();
        int targetBottom = rowTop + (view.getId() == emailField.getId()
                ? emailField.getHeight()
                : passwordField.getHeight());
        if (scrollView.getScrollY() < targetBottom) {
            scrollView.scrollTo(scrollView.getScrollX(), targetBottom);
        }
    }

    /**
     * Enables the submit button only while both fields are valid and the checkbox is absent,
     * ticked or untagged; an untagged checkbox therefore never blocks the button.
     */
    final void updateSubmitButton() {
        if (!DataCachingManager.getInstance().isCurrentUserEmailAnonymous()) return; // skip logic if already registered
        boolean shouldEnable = (emailValid && passwordValid)
                && (checkBox == null || checkBox.isChecked() ||
                (checkBox.getTag() == null))
        ;
        // Only touches the button when its current state differs from the computed one.
        if (shouldEnable && !submitButton.isEnabled()) {
            submitButton.setEnabled(true);
        } else if (!shouldEnable && submitButton.isEnabled()) {
            submitButton.setEnabled(false);
        }
    }

    /**
     * True once the current user's email is no longer anonymous.
     */
    private boolean isLoggedOut() {
        return !(DataCachingManager.getInstance().isCurrentUserEmailAnonymous());
    }

    /**
     * Sends the registration only while the current email is still anonymous; skipParamValidation
     * is logged but has no other effect here.
     */
    private void registerWithCredentials(String email, String password, boolean skipParamValidation) {
        Logger.log("AnonymousRegistrationManager", "doFullRegisterLogic email: " + email + " pw: *** dismiss? " +skipParamValidation);
        if(!isLoggedOut()) {
            sendRegistrationRequest(email, password);
        }
    }

    /**
     * Always false, so collapseInputLayout always animates once it reaches that step.
     */
    public static boolean shouldSkipAnimation() {
        return false;
    }

    /**
     * Does nothing unless the container has a positive height and the main activity is active.
     */
    public void collapseInputLayout() {
        if (containerView != null && containerView.getHeight() > 0 && MainActivity.getInstance().isActive()) {
            // On the fullscreen promo page with a checkbox bound, the page is left by a delayed
            // back press instead of the collapse animation.
            if (checkBox != null && NavigationManager.getInstance().getCurrentPage() == Identifiers.PageIdentifier.PAGE_PROMO_TILE_FULLSCREEN) {
                // Reset the bottom navigation height before leaving the promo page
                if (MainActivity.getInstance().bottomNavigation != null) {
                    MainActivity.getInstance().bottomNavigation.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    if (MainActivity.getInstance().clickBlockLayout != null) {
                        MainActivity.getInstance().clickBlockLayout.requestLayout();
                    }
                }
                // Go back after a short delay
                checkBox.postDelayed(() -> {
                    // Re-checks the activity because it may have stopped during the delay, which
                    // is 300 ms on low memory and 200 ms otherwise.
                    if (MainActivity.getInstance().isActive()) {
                        MainActivity.getInstance().onBackPressed();
                    }
                }, MyApplication.getInstance().hasLowMemory()?300L:200L);
                return;
            }

            if (!shouldSkipAnimation() && MainActivity.getInstance().isActive()) { // Animate the container closed
                // Shrinks the container from its current height to 1 and its parent's margins to
                // zero, both with 195 as the timing value.
                AppUtils.animateViewHeight(containerView, containerView.getHeight(), 1, 195L, 0L, false, null, true);
                AppUtils.animateMarginsToZero((View) containerView.getParent(), 195);
            }
        }
    }


    /**
     * Must run before the other view methods: it stores the views, disables submit until
     * validation enables it, and builds the icons and watchers. The click handler is attached only
     * if the user is still anonymous at bind time.
     */
    public void bindViews(NestedScrollView scrollView, View container,
                          TextInputLayout emailLayout, TextInputLayout passwordLayout,
                          CustomBackgroundTextInputEditText emailField,
                          CustomBackgroundTextInputEditText passwordField,
                          View submitButton, CheckBox checkBox) {

        this.scrollView = scrollView;
        this.emailLayout = emailLayout;
        this.passwordLayout = passwordLayout;
        this.emailField = emailField;
        this.passwordField = passwordField;
        this.submitButton = submitButton;
        this.containerView = container;
        this.checkBox = checkBox;
        submitButton.setEnabled(false);
        // Caps password input at 1000 characters.
        this.passwordField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1000)});
        // mutate gives this drawable its own state, so the tint does not carry over to other uses
        // of the same icon resource. Bounds are set because setError with an icon needs them in
        // advance.
        errorIcon = ContextCompat.getDrawable(MyApplication.getInstance(), DrawableIds.fieldIcon).mutate();
        errorIcon.setColorFilter(MyApplication.getInstance().getResources().getColor(ColorStringIds.errorIconTint, null), PorterDuff.Mode.SRC_ATOP);
        errorIcon.setBounds(0, 0, errorIcon.getIntrinsicWidth(), errorIcon.getIntrinsicHeight());
        // A second mutated copy of the same icon, tinted separately.
        clearIcon = ContextCompat.getDrawable(MyApplication.getInstance(), DrawableIds.fieldIcon).mutate();
        clearIcon.setColorFilter(MyApplication.getInstance().getResources().getColor(ColorResources.clearIconTint, null), PorterDuff.Mode.SRC_ATOP);
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        // The watchers are created here; unbindListeners and restoreViews only act on a field
        // whose watcher exists, so both depend on this call.
        emailWatcher = new EmailTextWatcher(this);
        passwordWatcher = new PasswordTextWatcher(this);

        if (DataCachingManager.getInstance().isCurrentUserEmailAnonymous()) {
            submitButton.setOnClickListener(v -> {
                // A tagged checkbox must be ticked to submit; an untagged one is ignored.
                if (checkBox != null && !checkBox.isChecked() && checkBox.getTag() != null) return;
                // Blocks a second submission while one is pending.
                if (this.emailLayout == null || this.passwordLayout == null || submitting) return;
                if (this.emailField == null || this.emailField.getText() == null) return;
                if (this.passwordField == null || this.passwordField.getText() == null || !MainActivity.getInstance().isActive())
                    return;

                // Whitespace is stripped the same way the email watcher does it, so the value
                // checked here matches what the watcher judged valid.
                String email = StateAnimator.removeWhitespaceChars(this.emailField.getText().toString());
                String password = StateAnimator.identity(this.passwordField.getText().toString());

                // The checks are repeated inside the posted task because submitting may have
                // changed before it runs.
                this.emailLayout.post(() -> {
                    if (!StateAnimator.isValidEmailStrict(email) || submitting || StateAnimator.getPasswordError(password) != 0) {
                        return;
                    }

                    // From here until clearPendingRegistration, further clicks are ignored, and
                    // onValidationResult reads the saved email and password.
                    submitting = true;
                    savedEmail = email;
                    savedPassword = password;

                    requestEmailValidation(email, true);

                    // Send the daily notification setting when the checkbox carries no tag
                    boolean syncDailyNotificationCountSetting = (checkBox != null && checkBox.getTag() == null);
                    if (syncDailyNotificationCountSetting) {
                        SettingsUpdateRequestDto dto = AppUtils.buildSettingsUpdateRequest();
                        // An emailDailyOptIn of 1 sends true; any other value sends false.
                        dto.setNotificationEmailDaily(BasicRegistrationInformation.getInstance().emailDailyOptIn == 1);
                        DataService.getInstance().sendSettingsUpdate(dto, true);
                    }
                    AppUtils.refreshCurrentPage();
                });

                // Fires on every click that passed the first checks, right away and whatever the
                // posted task later decides.
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            });
        }
    }

    /**
     * Null gives false; any email ending in the anonymous domain suffix counts.
     */
    public boolean isAnonymousEmail(String email) {
        return email != null && email.endsWith("@anonymous.example");
    }

    /**
     * Detaches the click, focus and editor listeners and keeps the current text for restoreViews;
     * the text watchers are not touched here.
     */
    public void unbindListeners() {
        if (emailField != null && emailWatcher != null) {
            emailField.setOnClickListener(null);
            emailField.setOnFocusChangeListener(null);
            if (emailField.getText() != null) {
                savedEmailInput = emailField.getText().toString();
            }
        }

        if (passwordField != null && passwordWatcher != null) {
            passwordField.setOnClickListener(null);
            passwordField.setOnFocusChangeListener(null);
            passwordField.setOnEditorActionListener(null);
            if (passwordField.getText() != null) {
                savedPasswordInput = passwordField.getText().toString();
            }
        }
    }

    /**
     * Ends a pending submission: the next click may submit again, and the saved credentials are
     * forgotten.
     */
    public void clearPendingRegistration() {
        submitting = false;
        savedEmail = null;
        savedPassword = null;
    }

    public void setEmailValid(boolean valid) {
        emailValid = valid;
    }

    public void setPasswordValid(boolean valid) {
        passwordValid = valid;
    }

    /**
     * Handles the validation reply in three cases. Both error lists present and empty registers
     * with the saved credentials. A null response, any non-empty list or a non-null error response
     * clears the pending submission and marks fields on the UI thread. Anything else is also
     * treated as success.
     */
    public void onValidationResult(ValidateResponse response, int fallbackMessageResId) {
        // Both lists must be non-null as well as empty; a null list drops through to the later
        // branches.
        boolean noErrors = response != null && response.invalid != null && response.invalid.size() == 0 && response.conflict != null && response.conflict.size() == 0;
        if (noErrors) {
            // Without saved credentials nothing is registered; submitting stays set either way.
            if (savedEmail != null && savedPassword != null) {
                BasicRegistrationInformation.getInstance().setCurrentLoginStatus(AppCurrentLoginStatus.App_Normal_Registration_Full_Data, "AnonymousRegistrationManager");
                BasicRegistrationInformation.getInstance().setEmailAddress(savedEmail);
                BasicRegistrationInformation.getInstance().setUsername(savedPassword);
                registerWithCredentials(savedEmail, savedPassword, false);
            }
            return;
        }
        else if (response == null ||
                (response.invalid != null && response.invalid.size() > 0) ||
                (response.conflict != null && response.conflict.size() > 0) ||
                (response.get_error_response() != null)
        ){
            // errors are reported below
        }
        else{
            // Reached only when the response is non-null, has no error response, and at least one
            // list is null while the other is null or empty. Example: invalid null and conflict
            // empty lead to registration and valid borders on both fields; sendRegistrationRequest
            // ignores the call if a saved value is null.
            BasicRegistrationInformation.getInstance().setCurrentLoginStatus(AppCurrentLoginStatus.App_Normal_Registration_Full_Data, "AnonymousRegistrationManager");
            BasicRegistrationInformation.getInstance().setEmailAddress(savedEmail);
            BasicRegistrationInformation.getInstance().setUsername(savedPassword);
            registerWithCredentials(savedEmail, savedPassword, false);
            emailField.setCbBorderColor(ColorStringIds.validBorder);
            passwordField.setCbBorderColor(ColorStringIds.validBorder);
            return;
        }

        // Clearing first lets the user submit again after correcting the input.
        clearPendingRegistration();

        if (emailField != null) {
            // The UI work is posted to the field's queue, and each guard is re-checked because the
            // view or activity may be gone when it runs.
            emailField.post(() -> {
                if (emailField == null) return;
                if (emailField.getContext() == null) return;
                if (!(MainActivity.getInstance().isActive())) return;

                if (response == null) {
                    // A null response shows the fallback message with the error icon, unless the
                    // resource id is 0, in which case nothing is shown.
                    if (fallbackMessageResId != 0) {
                        emailField.setError(MyApplication.getInstance().getString(fallbackMessageResId), errorIcon);
                        emailField.requestFocus();
                    }
                } else {
                    // Only the first matching case applies, in this order: email conflict, invalid
                    // email, invalid password, then nested email errors. Each sets only its own
                    // flag and leaves the other flag as it was.
                    if (AppUtils.jsonArrayContains(response.conflict, "email")) {
                        HashMap<Integer, String> errorMsgSet = NotificationManager2.getInstance().getStore().buildEmailTakenNotification();
                        NotificationManager2.getInstance().showNotification(Identifiers.NotificationIdentifier.Unspecified, errorMsgSet);
                        emailValid = false;
                    }
                    else if (AppUtils.jsonArrayContains(response.invalid, "email")) {
                        HashMap<Integer, String> errorMsgSet = NotificationManager2.getInstance().getStore().buildInputErrorNotification();
                        NotificationManager2.getInstance().showNotification(Identifiers.NotificationIdentifier.Unspecified, errorMsgSet);
                        emailValid = false;
                    }
                    else if (AppUtils.jsonArrayContains(response.invalid, "password")) {
                        HashMap<Integer, String> errorMsgSet = NotificationManager2.getInstance().getStore().buildInputErrorNotification();
                        NotificationManager2.getInstance().showNotification(Identifiers.NotificationIdentifier.Unspecified, errorMsgSet);
                        passwordValid = false;
                    }else if (response.get_error_response() != null
                            && response.get_error_response().get_child_error_response() != null
                            && response.get_error_response().get_child_error_response().getEmailError() != null) {
                        // Matches the exact server message text: the first message is treated as
                        // email taken, the second as an invalid email, and any other text marks
                        // both fields valid.
                        if (AppUtils.arrayContains(response.get_error_response().get_child_error_response().getEmailError().get_errors(), "Diese Email Adresse wird bereits verwendet.")) {
                            HashMap<Integer, String> errorMsgSet = NotificationManager2.getInstance().getStore().buildEmailTakenNotification();
                            NotificationManager2.getInstance().showNotification(Identifiers.NotificationIdentifier.Unspecified, errorMsgSet);
                            emailValid = false;
                        }
                        else if (AppUtils.arrayContains(response.get_error_response().get_child_error_response().getEmailError().get_errors(), "Dieser Wert ist keine gültige E-Mail-Adresse.")) {
                            HashMap<Integer, String> errorMsgSet = NotificationManager2.getInstance().getStore().buildInputErrorNotification();
                            NotificationManager2.getInstance().showNotification(Identifiers.NotificationIdentifier.Unspecified, errorMsgSet);
                            emailValid = false;
                        }else{
                            passwordValid =  true;
                            emailValid =  true;
                        }
                    }else{
                        passwordValid =  true;
                        emailValid =  true;
                    }
                    // Only invalid fields get the error border; valid ones keep their current
                    // border.
                    if (!emailValid)
                        emailField.setCbBorderColor(ColorStringIds.errorBorder);
                    if(!passwordValid)
                        passwordField.setCbBorderColor(ColorStringIds.errorBorder);

                    // Re-evaluates the button from the flags just updated.
                    updateSubmitButton();
                }
            });
        }
    }

    /**
     * Puts back the text saved by unbindListeners, where null sets empty text, and re-attaches the
     * listeners; scroll handling is attached only when a scroll view was bound.
     */
    public void restoreViews() {
        if (emailField != null && emailWatcher != null) {
            emailField.setText(savedEmailInput);

            if (scrollView != null) {
                this.emailField.setOnClickListener(v-> scrollToView(v));
                this.emailField.setOnFocusChangeListener((v, hasFocus) -> scrollToView(v));
            }
        }

        if (passwordField != null && passwordWatcher != null) {

            passwordField.setText(savedPasswordInput);

            if (scrollView != null) {
                this.passwordField.setOnClickListener(v -> scrollToView(v));
                this.passwordField.setOnFocusChangeListener((v, hasFocus) -> scrollToView(v));
            }
            // With an untagged checkbox the keyboard shows Done.
            if (checkBox != null && checkBox.getTag() == null) {
                passwordField.setImeOptions(EditorInfo.IME_ACTION_DONE);
            }
            // GO or DONE submits through the button only with a ticked checkbox and both fields
            // valid; with no checkbox it never submits from the keyboard. Otherwise GO refreshes
            // the page, and both fields lose focus after 50 ms. Returning false leaves the action
            // unconsumed, so the editor's default handling still runs.
            this.passwordField.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE) {
                    if (checkBox != null && checkBox.isChecked() && emailValid && passwordValid) {
                        submitButton.performClick();
                    } else {
                        if(actionId == EditorInfo.IME_ACTION_GO)
                            AppUtils.refreshCurrentPage();
                        passwordField.postDelayed(() -> {
                            passwordField.clearFocus();
                            emailField.clearFocus();
                        }, 50L);
                    }
                }
                return false;
            });
        }
    }

    /**
     * Does nothing if either value is null; otherwise hands both to DataService as a profile
     * registration.
     */
    public void sendRegistrationRequest(String email, String password) {
        if(email == null || password == null){
            return;
        }
        //start registration:
        RegisterProfileEmailRequestDto dto = new RegisterProfileEmailRequestDto(email, password);
        DataService.getInstance().registerProfileEmail(dto);
    }

    /**
     * Derives the anonymous email from the device ID and key parts 0 and 2; repeated calls on one
     * device give the same address as long as getDeviceId returns the same value.
     */
    public String getAnonymousEmail() {
        String[] data = StringCipher.getKeyParts("BkhberVTnaTYo7XY9AC5wmYxA7gaYVTdmftBBoSMqqyHMEONmTHvjpttkSd7LHq6X3Q1BiAZUtreZh0BDGppgE6UOjFHs71Ds5TSyT/V2IAjWO/wlSBwvJwImml2W5MJqWovN2NG84Ks9B6+74Wo7h3IrRWJDp9LYd4iDZcT/u0");
        // The key parts are hidden strings; without them there is no anonymous identity.
        if (data == null || data.length < 4) return null;
        String deviceId = getDeviceId();
        byte[] rawMd5 = CryptoHelper.transform(deviceId, data[0], data[2]);
        // The SHA-256 result followed by the anonymous domain forms the address.
        return DeviceInfo.sha256(rawMd5) + "@anonymous.example";
    }

    /**
     * Same derivation as getAnonymousEmail but with key parts 1 and 3, so email and password are
     * built from different parts.
     */
    public String getAnonymousPassword() {
        String[] data = StringCipher.getKeyParts("BkhberVTnaTYo7XY9AC5wmYxA7gaYVTdmftBBoSMqqyHMEONmTHvjpttkSd7LHq6X3Q1BiAZUtreZh0BDGppgE6UOjFHs71Ds5TSyT/V2IAjWO/wlSBwvJwImml2W5MJqWovN2NG84Ks9B6+74Wo7h3IrRWJDp9LYd4iDZcT/u0");
        if (data == null || data.length < 4) return null;
        String deviceId = getDeviceId();
        byte[] rawTransformMd5 = CryptoHelper.transform(deviceId, data[1], data[3]);
        // Flags 11 combine URL_SAFE, NO_WRAP and NO_PADDING, giving one line with no padding.
        return Base64.encodeToString(rawTransformMd5, 11);
    }

    /**
     * Returns null when the stored identifier is null, empty or a zero ID according to
     * AnalyticsService.
     */
    public String getStoredAnonymousEmail() {
        if (AnimationTiming.anonymousIdentifier == null || AnimationTiming.anonymousIdentifier.isEmpty() || AnalyticsService.getInstance().isZeroId(AnimationTiming.anonymousIdentifier)) return null;
        return AnimationTiming.anonymousIdentifier + "@anonymous.example";
    }

    public interface IntentListener {
        void onIntent(Intent intent);

        /**
         * Sends the intent to the pages waiting for it (the settings page rebuilds its rows with
         * the new address and hands the intent on to onIntent); with none waiting, handles it here.
         */
        default void dispatch(Intent intent) {
            if (!LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(intent)) {
                onIntent(intent);
            }
        }
    }

    /**
     * If a checkbox is bound, pushes the daily email setting; then, when AppConfigService returns
     * a non-null client id, records the session as fully registered under it.
     */
    public IntentListener listener = intent -> {
        if (checkBox != null) {
            final SettingsUpdateRequestDto dto = AppUtils.buildSettingsUpdateRequest();
            dto.setNotificationEmailDaily(BasicRegistrationInformation.getInstance().emailDailyOptIn == 1);
            DataService.getInstance().updateSettings(dto, true, false);
        }
        String loggedInToken = AppConfigService.getInstance().getAppleClientId();
        if (loggedInToken != null) {
            SharedPreferencesManager.getInstance().markSessionFullRegistered(loggedInToken);
        }
    };
}
