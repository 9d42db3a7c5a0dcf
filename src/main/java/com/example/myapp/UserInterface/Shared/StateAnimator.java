package com.example.myapp.UserInterface.Shared;

import com.airbnb.lottie.model.KeyPath;
import app.registration3.AnimationTiming;
import app.notifications.NotificationManager2;
import app.text.StringUtils;
import app.util.Logger;

import android.animation.Animator;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.RenderMode;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.ColorStringIds;
import com.example.myapp.MainActivity;
import com.example.myapp.MyApplication;
import com.example.myapp.Shared.CustomBackgroundTextInputEditText;
import com.example.myapp.StringIds;
import com.example.myapp.constants.Identifiers;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;

/**
 * Moves one input field through states -1 (not yet applied), 0 empty, 1 empty and focused, 2 busy,
 * 3 valid and 4 invalid. Each transition updates the listener, the Lottie icon and the border
 * colors.
 */
public class StateAnimator {

    /**
     * Each callback fires once per transition into its state: 0 onIdle, 1 onFocused, 2
     * onSuccess, 3 onWarning, 4 onError. Each receives the helper's input type.
     */
    public interface StateListener {
        void onFocused(int inputType);

        void onError(int inputType);

        void onIdle(int inputType);

        void onWarning(int inputType);

        void onSuccess(int inputType);
    }

    private int nextLottieRes = 0;
    private int currentLottieRes = 0;
    private LottieAnimationView animationView;
    private TextInputLayout inputLayout;
    private CustomBackgroundTextInputEditText editText;
    /**
     * Maps exact text to error info; any text found here counts as invalid.
     */
    private HashMap cachedResults; // save verification results
    private String currentText; // current text
    private int state; // current state
    private int inputType;
    private boolean notifyEnabled = true;
    private boolean visibilityEnabled = true;
    private boolean validateOnInput = true; // false: a text change is checked at once, not after the typing delay
    private StateAnimator linkedHelper; // another input helper which is currently being updated along with this one
    private StateListener stateListener;

    public StateAnimator(CustomBackgroundTextInputEditText editText, LottieAnimationView animationView, int inputType, TextInputLayout inputLayout, StateListener stateListener) {

        // -1 matches no state, so the applyState in initialize does nothing on first construction.
        this.state = -1; // init state
        initialize(editText, animationView, inputType, inputLayout, stateListener);

        // preload the lottie animations
        LottieCompositionFactory.fromRawRes(MainActivity.getInstance(), StringIds.processingAnimation);
        LottieCompositionFactory.fromRawRes(MainActivity.getInstance(), StringIds.validAnimation);
        LottieCompositionFactory.fromRawRes(MainActivity.getInstance(), StringIds.invalidAnimation);
        LottieCompositionFactory.fromRawRes(MainActivity.getInstance(), StringIds.auxiliaryAnimation);
        LottieCompositionFactory.fromRawRes(MainActivity.getInstance(), StringIds.supplementaryAnimation);
        LottieCompositionFactory.fromRawRes(MainActivity.getInstance(), StringIds.additionalAnimation);
    }

    // check if the email is valid
    public static boolean isValidEmail(String target, boolean blockAnonymousEmails) {
        if (TextUtils.isEmpty(target)) {
            return false;
        }

        if (blockAnonymousEmails && isAnonymousEmail(target)) {
            return false;
        }

        return AnimationTiming.PATTERN_EMAIL.matcher(target).matches();
    }

    // check password validity
    public static boolean isValidPassword(String password) {
        return password != null && password.length() >= 1 && password.length() <= 1000;
    }

    public static int getPasswordError(String password) {
        // 20 for null or under 6 characters, 21 for over 1000, 0 for valid. validateByInputType
        // passes these to getErrorInfo.
        if (password == null || password.length() < 6) { // Too short
            return 20;
        } else if (password.length() > 1000) { // Too long
            return 21;
        }
        return 0;
    }

    // check name validity
    public static boolean isValidNameLength(String name) {
        return name != null && name.length() >= 1 && name.length() <= 255;
    }

    public static int getEmailOrUsernameError(String value) {
        String removedLineBreaks = removeWhitespaceChars(value);
        if (isValidEmail(removedLineBreaks, false)) {
            if (isAnonymousEmail(removedLineBreaks)) {
                return 10;
            }
            return 0;
        }
        return getUsernameError(removeLineBreaks(value));
    }

    public static int getUsernameError(String username) {

        // Rules run in a fixed order and the first failure is returned, as codes 1 to 8. The
        // length check comes first, so the first- and last-character substrings below always have
        // a character to read.
        if (username == null || username.length() < 5) { // Too short
            return 1;
        }

        if (username.length() > 30) { // Too long
            return 2;
        }

        if (!AnimationTiming.PATTERN_USERNAME_VALIDATION_ALLOWED_CHARACTERS.matcher(username).matches()) { // Contains invalid characters
            return 3;
        }

        Logger.debug("UserInputHelper", "PATTERN_USERNAME_VALIDATION_ALLOWED_CHARACTERS valid: " + username);

        if (!AnimationTiming.PATTERN_USERNAME_VALIDATION_FIRST_CHAR.matcher(username.substring(0, 1)).matches()) { // First character rule
            return 4;
        }

        Logger.debug("UserInputHelper", "PATTERN_USERNAME_VALIDATION_FIRST_CHAR valid");

        if (!AnimationTiming.PATTERN_USERNAME_VALIDATION_SPECIAL_CHARACTERS_CONSECUTIVE.matcher(username).matches()) {  // Doesn't allow consecutive special characters
            return 5;
        }

        Logger.debug("UserInputHelper", "PATTERN_USERNAME_VALIDATION_SPECIAL_CHARACTERS_CONSECUTIVE valid");

        // Ending in '.', ' ', '-' or '_' gives 6.
        String lastChar = username.substring(username.length() - 1, username.length());

        if (lastChar.equals(".") ||
                lastChar.equals(" ") ||
                lastChar.equals("-") ||
                lastChar.equals("_")) { // Must not end with a special character
            return 6;
        }

        Logger.debug("UserInputHelper", "PATTERN_USERNAME_VALIDATION_SPECIAL_CHARACTERS_PLACEMENT_END valid");

        if (!AnimationTiming.PATTERN_USERNAME_VALIDATION_SPECIAL_CHARACTERS_PLACEMENT.matcher(username).matches()) {  // Special character placement
            return 7;
        }

        Logger.debug("UserInputHelper", "PATTERN_USERNAME_VALIDATION_SPECIAL_CHARACTERS_PLACEMENT valid");

        if (!AnimationTiming.PATTERN_USERNAME_VALIDATION_DIGITS.matcher(username).matches()) { // Digits rule
            return 8;
        }

        Logger.debug("UserInputHelper", "PATTERN_USERNAME_VALIDATION_DIGITS valid");
        return 0; // Username is valid
    }

    private void scheduleValidation(boolean enableUpdateLinkedChain) {

        // Each edit cancels the pending validation, so only the text left after the last edit
        // within the delay is validated.
        try {
            // since we are editing, remove any delayed posts first
            editText.removeCallbacks(validateRunnable);

            // Empty text changes state at once, without the delay. The linked field is
            // re-validated immediately, without chaining.
            if (StringUtils.isEmpty(currentText)) { // field empty
                if (editText.hasFocus()) {
                    applyState(1);
                } else {
                    applyState(0);
                }

                if (enableUpdateLinkedChain && linkedHelper != null) { // update chain
                    linkedHelper.validateInternal(linkedHelper.currentText, false); // NO chain
                }
            } else { // not empty
                // input type 7 gets neither the busy state nor the delayed validation
                if (inputType != 7) {
                    // The busy state shows immediately; the real check runs after
                    // AnimationTiming.getValidationDelay() through validateRunnable.
                    applyState(2);
                    editText.postDelayed(validateRunnable, AnimationTiming.getValidationDelay());
                }
                if (enableUpdateLinkedChain && linkedHelper != null) { // force update in chain
                    linkedHelper.scheduleValidation(false); // do NOT enable chain as this might result in a recursive loop
                }
            }
        } catch (Throwable t) {
            CrashReporter.report(t);
        }

    }

    public static String removeWhitespaceChars(String text) {
        if (text != null) text = text.replaceAll("\\t", "");
        // Removes tabs and \n, vertical tab, \f and \r. Spaces are kept, and null is returned as
        // null.
        return text != null ? text.replaceAll("[\\n\\x0B\\f\\r]", "") : text;
    }

    public static String identity(String value) {
        return value;
    }

    public static String removeLineBreaks(String text) {
        // text must not be null.
        return text.replaceAll("[\\n\\x0B\\f\\r]", "");
    }

    private void updateBorderColors() {
        int borderColor, labelColor;

        switch (state) { // set new colors
            case 0: // empty
                borderColor = ColorStringIds.emptyColor;
                labelColor = ColorStringIds.focusedColor;
                break;
            case 1: // empty and focused
                borderColor = ColorStringIds.focusedColor;
                labelColor = ColorStringIds.focusedColor;
                break;
            case 3: // valid
                borderColor = ColorStringIds.validColor;
                labelColor = ColorStringIds.validColor;
                break;
            case 4: // invalid
                borderColor = ColorStringIds.errorColor;
                labelColor = ColorStringIds.errorColor;
                break;
            case 2: // busy
                borderColor = ColorStringIds.busyColor;
                labelColor = ColorStringIds.busyColor;
                break;
            default: // should not be here
                // Unknown states, including the initial -1, leave the border untouched.
                borderColor = 0;
                labelColor = 0;
                break;
        }

        Logger.debug("UserInputHelper", "setBorderColors: " + borderColor + " text: " + currentText + " state: " + state);

        // update border color
        if (borderColor != 0) {
            // A disabled field always shows the disabled colors, whatever its state.
            if (editText.isEnabled()) {
                editText.applyBorderColor(borderColor, labelColor);
            } else { // disabled
                editText.applyBorderColor(ColorStringIds.disabledColor, ColorStringIds.disabledColor);
            }
        }
    }

    private void setState(int newState, boolean enableNotification, boolean updateChain) {

        // Listener callbacks, animation and colors change only on real transitions. Applying the
        // current state again does nothing.
        if (state == newState) return; // ignore the same state
        if (state == 2 && animationView.getProgress() < 0.1722F) {
            animationView.setMinAndMaxProgress(0.0f, 0.1722F);
        }

        state = newState;

        Logger.debug("UserInputHelper", "new state: " + state + " t: " + editText.getText());

        int resId = 0;

        switch (state) { // pick the animation and notify the listener
            case 0: // empty

                if (stateListener != null) {
                    stateListener.onIdle(inputType);
                }

                break;
            case 1: // empty and focused

                if (stateListener != null) {
                    stateListener.onFocused(inputType);
                }

                break;
            case 3: // valid
                resId = StringIds.validAnimation;

                if (stateListener != null) {
                    stateListener.onWarning(inputType);
                }

                break;
            case 4: // invalid
                resId = StringIds.invalidAnimation;

                if (stateListener != null) {
                    stateListener.onError(inputType);
                }

                break;
            case 2: // busy
                resId = StringIds.processingAnimation;

                if (stateListener != null) {
                    stateListener.onSuccess(inputType);
                }

                break;
        }

        // An animation is kept only when the field has text and the state has one (2, 3 or 4).
        // Otherwise the view is hidden and the pending animation is cleared.
        if (editText.getText() != null && editText.getText().length() > 0 && resId != 0) {
            nextLottieRes = resId;
        } else {
            animationView.setVisibility(View.GONE);
            animationView.cancelAnimation();
            nextLottieRes = 0;
        }

        updateLottieAnimation();
        updateBorderColors();

        // clear linked set
        if (updateChain) {
            // A link lasts for one chained update, and both directions are cleared here. Because
            // setState returns early on an unchanged state, the link survives when the state did
            // not change.
            if (linkedHelper != null) {
                linkedHelper.linkedHelper = null;
            }

            linkedHelper = null;
        }

        // remove toasts from queue
        if (notifyEnabled && enableNotification && newState != 4 && newState != 0) {
            // The queue is kept when entering 4 or 0 and cleared for 1, 2 and 3. It is cleared
            // only if notifications are enabled both on the helper and for this call.
            NotificationManager2.getInstance().clearQueue();
        }
    }

    // will be called on validation of a different field (after removing error)
    private boolean validateInternal(String value, boolean updateChain) {
        Logger.debug("UserInputHelper", "validate: " + value + " state: " + state);

        // Input type 7 keeps whatever state it has, so it returns true only if it was already
        // valid.
        int newState;

        // check for empty
        if (StringUtils.isEmpty(value)) { // field empty
            if (editText.hasFocus()) {
                newState = 1;
            } else { // not focused
                newState = 0;
            }
        } else { // not empty

            // check cached results
            if (cachedResults != null && cachedResults.containsKey(value)) {
                // Show notification of an error if it doesn't appear to be currently visible
                if (state != 4 && editText.isEnabled() && inputLayout.isEnabled()) { // show only if editing is enabled
                    // The cached error is shown only when the field is not already invalid, so
                    // repeated validation of the same text does not show it again.
                    NotificationManager2.getInstance().handleNotification(inputLayout, Identifiers.NotificationIdentifier.Unspecified, (HashMap) cachedResults.get(value));
                }

                // Any text present in the cache is invalid for every input type, and
                // validateByInputType is skipped for it. Keys must match the exact text.
                newState = 4;
            } else {
                // input type 7 keeps its current state
                if (inputType == 7) newState = state;
                else if (validateByInputType(value)) {
                    newState = 3; // valid
                } else {
                    newState = 4; // invalid
                }
            }
        }

        // update border and animation only on the active screen
        if (MainActivity.getInstance().isScreenActive()) {
            // On an inactive screen no state is applied. The return value is still computed, and
            // validateByInputType can still raise notifications.
            if (updateChain) {
                // proxy state to linked helper
                if (linkedHelper != null) {
                    int linkedHelperState;

                    // An invalid value here marks both fields invalid. Otherwise the linked field
                    // is judged on its own text.
                    if (newState == 4) {
                        applyState(newState); // update current state
                        linkedHelper.setState(newState, notifyEnabled, true);
                    } else { // valid or empty
                        // validate only if currently valid state
                        if (StringUtils.isEmpty(linkedHelper.currentText)) {
                            linkedHelperState = linkedHelper.editText.hasFocus() ? 1 : 0;
                            applyState(newState); // update current state
                        } else if (linkedHelper.validateByInputType(linkedHelper.currentText)) {
                            linkedHelperState = 3;
                            applyState(newState); // update current state
                        } else { // linked value invalid
                            linkedHelperState = 4;
                            // This field is shown invalid because the linked value failed, even
                            // though its own value passed.
                            applyState(linkedHelperState); // update current state
                        }

                        linkedHelper.setState(linkedHelperState, notifyEnabled, true);
                    }
                } else {
                    applyState(newState);
                }
            } else {
                applyState(newState);
            }
        }

        // return whether the value is valid
        return newState == 3;
    }

    private final Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {

        /**
         * Notifies the start of the animation.
         * @param animation The started animation.
         */
        @Override
        public void onAnimationStart(Animator animation) {
            // Records which animation actually started, so updateLottieAnimation can tell whether
            // a newer one is still pending.
            currentLottieRes = nextLottieRes;
        }

        /**
         * Notifies the end of the animation. This callback is not invoked
         * for animations with repeat count set to INFINITE.
         *
         * @param animation The animation which reached its end.
         */
        @Override
        public void onAnimationEnd(Animator animation) {
            animationView.removeAnimatorListener(animatorListener);
            updateLottieAnimation();
            updateBorderColors();
            animationView.addAnimatorListener(animatorListener);
        }

        /**
         * Notifies the cancellation of the animation. This callback is not invoked
         * for animations with repeat count set to INFINITE.
         *
         * @param animation The animation which was canceled.
         */
        @Override
        public void onAnimationCancel(Animator animation) {
            // not implemented by this class
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            // The processing animation is set to loop, so its repeats are where a result requested
            // meanwhile takes over. Otherwise only the colors refresh.
            if (currentLottieRes != nextLottieRes) {
                animationView.removeAnimatorListener(animatorListener);
                animationView.cancelAnimation();
                updateLottieAnimation();
                updateBorderColors();
                animationView.addAnimatorListener(animatorListener);
            } else {
                updateBorderColors();
            }
        }

    };

    private KeyPath keyPath;
    private PorterDuffColorFilter colorFilter;

    private void updateLottieAnimation() {

        Logger.debug("UserInputHelper", "checkLottieAnimationState() - currentLottieRes: " + currentLottieRes + " nextLottieRes: " + nextLottieRes + " state: " + state);

        // set the new animation state if needed
        if (currentLottieRes != nextLottieRes && nextLottieRes != 0) {

            Logger.debug("UserInputHelper", "checkLottieAnimationState() - should change state. isAnimating? " + animationView.isAnimating() + " cur processing? " + (currentLottieRes == StringIds.processingAnimation));

            // A running processing animation is not replaced mid-loop; the requested animation is
            // picked up at its next repeat.
            if (!animationView.isAnimating() || currentLottieRes != StringIds.processingAnimation) {
                currentLottieRes = nextLottieRes;
                animationView.setAnimation(currentLottieRes);

                // check the max frame
                if (nextLottieRes == StringIds.processingAnimation) {
                    // The processing animation loops until replaced; result animations play once.
                    animationView.setRepeatCount(LottieDrawable.INFINITE);
                    animationView.setMaxProgress(1.0F);
                } else {
                    // change icon's color
                    if (nextLottieRes == StringIds.invalidAnimation) {
                        // The tint is built once and reused, so the error color is resolved only
                        // on the first invalid animation.
                        if (keyPath == null)
                            keyPath = new KeyPath("**");
                        if (colorFilter == null)
                            colorFilter = new PorterDuffColorFilter(ContextCompat.getColor(MyApplication.getAppContext(), ColorStringIds.errorColor), PorterDuff.Mode.SRC_ATOP);
                        animationView.addValueCallback(keyPath, LottieProperty.COLOR_FILTER, frameInfo -> colorFilter);
                    }

                    // reset animation
                    animationView.setRepeatCount(0);
                    animationView.setMinAndMaxProgress(0.0F, 0.5F);
                }

                animationView.playAnimation();

            }

            // show
            if (visibilityEnabled) {
                // Honors setVisible; the animation still changes while hidden.
                animationView.setVisibility(View.VISIBLE);
            } else {
                animationView.setVisibility(View.GONE);
            }
        } else if (state == 1 || state == 0) { // empty
            // Forgetting the current animation in an empty state makes the next result animate
            // again, even if it matches the last one.
            currentLottieRes = 0;
            animationView.setVisibility(View.GONE);
        }
    }

    private boolean validateByInputType(String value) {
        // 4 applies the full password rules, 2 username rules, 5 email rules that reject guest
        // addresses, 1 email or username. Types not listed are always valid. Notifications are
        // raised only while the field and the layout are enabled.
        switch (inputType) {
            case 4: { // password
                // do validation for password
                int error = getPasswordError(value);
                if (error == 0) return true; // valid
                else {
                    HashMap errorInfo = NotificationManager2.getInstance().getStore().buildErrorArgsForId(error);
                    // update only if the notification feature is on
                    if (errorInfo != null && inputLayout != null && editText.isEnabled() && inputLayout.isEnabled()) {
                        NotificationManager2.getInstance().handleNotification(inputLayout, Identifiers.NotificationIdentifier.Unspecified, errorInfo);
                    }
                    return false; // invalid
                }
            }
            case 2: { // username
                // do validation for username
                int error = getUsernameError(value);
                if (error == 0) return true; // valid
                else {
                    HashMap errorInfo = NotificationManager2.getInstance().getStore().buildErrorArgsForId(error);
                    // update only if the notification feature is on
                    if (errorInfo != null && inputLayout != null && editText.isEnabled() && inputLayout.isEnabled()) {
                        NotificationManager2.getInstance().handleNotification(inputLayout, Identifiers.NotificationIdentifier.Unspecified, errorInfo);
                    }
                    return false; // invalid
                }
            }
            case 5: { // email
                if (isValidEmailStrict(value)) return true; // email valid
                else {
                    // invalid email, show notification to the user if editing is enabled
                    if (editText.isEnabled() && inputLayout.isEnabled()) {
                        HashMap errorInfo = NotificationManager2.getInstance().getStore().buildInputErrorNotification();
                        NotificationManager2.getInstance().handleNotification(inputLayout, Identifiers.NotificationIdentifier.Unspecified, errorInfo);
                    }

                    return false; // invalid
                }
            }
            // Type 3 accepts 1 to 1000 characters and shows no notification, unlike type 4, which
            // needs at least 6.
            case 3:
                // do validation for password length
                return isValidPassword(value);
            case 8:
                // do validation for name length
                return isValidNameLength(value);
            case 1: { // email or username

                int error = getEmailOrUsernameError(value);
                if (error == 0) return true; // valid
                else {
                    HashMap errorInfo = NotificationManager2.getInstance().getStore().buildErrorArgsForId(error);
                    // update only if the notification feature is on
                    if (errorInfo != null && inputLayout != null && editText.isEnabled() && inputLayout.isEnabled()) {
                        NotificationManager2.getInstance().handleNotification(inputLayout, Identifiers.NotificationIdentifier.Unspecified, errorInfo);
                    }
                    return false; // invalid
                }
            }
            //No default
        }

        return true;
    }

    public static boolean isAnonymousEmail(final String email) {
        return !TextUtils.isEmpty(email) && email.endsWith("@guest.example");
    }

    public static boolean isValidEmailStrict(String target) {
        return isValidEmail(target, true);
    }

    public void setNotifyEnabled(boolean notifyEnabled) {
        this.notifyEnabled = notifyEnabled;
    }

    public void setLinkedHelper(StateAnimator linkedHelper) {
        this.linkedHelper = linkedHelper;
    }

    public void syncTextFromEditText() {
        if (editText != null && editText.getText() != null) {
            currentText = editText.getText().toString();
        }
    }

    public void setVisible(boolean visible) {
        this.visibilityEnabled = visible;
        if (visible) {
            // The icon is shown only in states other than 0 and 1. The flag is kept so
            // updateLottieAnimation honors it later.
            if (state != 1 && state != 0) {
                animationView.setVisibility(View.VISIBLE);
                return;
            }
        }

        animationView.setVisibility(View.GONE);
    }

    public void applyState(int state) {
        setState(state, notifyEnabled, false);
    }

    public boolean validate(String value) {
        return validateInternal(value, true);
    }

    public boolean validateInput(String value) {
        return validate(value);
    }

    public void validateNow(String value) {
        validate(value);
    }

    /** Checks a value against this field's rules without changing the field's state. */
    public boolean isValid(String value) {
        return !StringUtils.isEmpty(value) && validateByInputType(value);
    }

    /** Takes the given text as the field's current text and updates the state for it. */
    public void setText(String text) {
        currentText = text;
        validateInternal(text, false);
    }

    /** Drops cached results and returns the field to its empty state. */
    public void reset() {
        clearCache();
        applyState(editText.hasFocus() ? 1 : 0);
    }

    /** Enables or locks the field; the border shows the disabled colors while locked. */
    public void setInputEnabled(boolean enabled) {
        editText.setEnabled(enabled);
        updateBorderColors();
    }

    /**
     * Fields filled by a picker pass false: their text arrives whole, so a change is checked at
     * once instead of showing the busy state and waiting out the typing delay.
     */
    public void setValidateOnInput(boolean validateOnInput) {
        this.validateOnInput = validateOnInput;
    }

    public void setState(int state) {
        applyState(state);
    }

    public void validateLater(String value) {
        // Posting defers validation until the current work on the view's thread finishes.
        editText.post(() -> validate(value));
    }

    public void putCachedResult(String text, HashMap errorInfo) { // saves verification result for the selected text
        if (cachedResults == null) cachedResults = new HashMap();

        // The same text replaces the earlier entry.
        cachedResults.put(text, errorInfo);
    }

    public void putNotificationArgs(String text, HashMap notificationArgs) {
        putCachedResult(text, notificationArgs);
    }

    public HashMap getNotificationArgs() {
        return cachedResults;
    }

    public void attach() {
        if (animationView != null) {
            animationView.addAnimatorListener(animatorListener);
        }
        // Call once per detach; a second attach registers the watcher twice.
        editText.addTextChangedListener(textWatcher);
    }

    public void clearCache() {
        if (cachedResults != null) cachedResults.clear();
    }

    public void detach() {
        if (animationView != null) {
            animationView.removeAllAnimatorListeners();
        }
        editText.removeTextChangedListener(textWatcher);
        // Detaching also drops queued notifications.
        NotificationManager2.getInstance().clearQueue();
    }

    public String getText() {
        return currentText;
    }

    public HashMap getCachedResults() {
        return cachedResults;
    }

    public int getState() {
        return state;
    }

    private final TextWatcher textWatcher = new TextWatcher() {

        private String correctedText;

        @Override
        public void beforeTextChanged(CharSequence cs, int start, int count, int after) {
            // no nothing
        }

        @Override
        public void onTextChanged(CharSequence cs, int start, int before, int count) {
            if (cs != null) {
                // An unchanged text clears any pending correction and schedules no validation.
                // This includes the echo of a setText with the same value.
                final String newText = cs.toString();

                // ignore if text didn't change
                if (!StringUtils.areEqual(currentText, newText)) {
                    String oldText = currentText != null ? currentText : "";
                    currentText = cs.toString();

                    Logger.debug("UserInputHelper", "onTextChanged: " + currentText + " oldText: " + oldText + " count: " + count);

                    // when several characters are inserted into an email, strip the whitespace from it
                    if (count >= 2 && (inputType == 5 || inputType == 1 && currentText.contains("@"))) {

                        String correctedEmail = currentText.replaceAll("\\s", "");

                        if (currentText.length() > correctedEmail.length()) {
                            // email changed; update controls
                            correctedText = correctedEmail;

                            Logger.debug("UserInputHelper", "onTextChanged. correctedText: " + correctedText);

                            return;
                        }
                    }

                    if (validateOnInput) scheduleValidation(true);  // validate
                    else validateInternal(currentText, true);
                } else correctedText = null;
            } else correctedText = null;
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The setText below re-enters this watcher with the corrected text. That pass finds no
            // whitespace, so it schedules validation, and its nested afterTextChanged writes the
            // same text once more. The loop ends because an unchanged text clears correctedText.
            if (correctedText != null) {
                Logger.debug("UserInputHelper", "afterTextChanged. correctedText: " + correctedText);

                // then apply correction to the edittext and set the cursor to the end
                editText.setText(correctedText);

                if (editText.getText() != null) editText.setSelection(editText.getText().length());

                correctedText = null;
            }
        }
    };

    public void initialize(CustomBackgroundTextInputEditText editText, LottieAnimationView animationView, int inputType, TextInputLayout inputLayout, StateListener stateListener) {
        this.editText = editText;
        this.animationView = animationView;
        this.inputType = inputType;
        this.inputLayout = inputLayout;
        this.stateListener = stateListener;

        // use software rendering below Android P
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            // Below Android 9 the animation view uses software rendering.
            animationView.setRenderMode(RenderMode.SOFTWARE);
        }

        // Resetting to -1 first defeats the same-state check in setState. The saved state is then
        // re-applied to the new views, listener and animation.
        int curState = this.state;

        // reset state before setting new values
        this.state = -1;
        this.currentLottieRes = 0;
        this.nextLottieRes = 0;

        // set text to show current state
        this.editText.setText(currentText);

        // change state
        applyState(curState);
    }

    public void bind(CustomBackgroundTextInputEditText editText, LottieAnimationView animationView, int inputType, TextInputLayout inputLayout, StateListener stateListener) {
        initialize(editText, animationView, inputType, inputLayout, stateListener);
    }

    private final Runnable validateRunnable = new Runnable() {
        @Override
        public void run() { // delayed validation of the current text
            // Reads currentText when it runs, not when it was posted, so the latest text is
            // validated.
            validate(currentText);

        }
    };
}
