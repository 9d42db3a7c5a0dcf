/*
 * Drives a registration form card inside a host view. On toggleCard it either hides the card, as
 * gone or as invisible at 1 px with its margins stashed, or looks up the form's views and picks
 * one of four layout states from the alternate mode and whether the user's email is anonymous. It
 * restyles the form only when that state changes. Two StateAnimator instances watch the email and
 * password inputs and call back into this class, which enables the submit button and reports each
 * input's validity to AnonymousRegistrationManager. Taps and focus on either input are routed
 * through a helper edit text first, and onKeyboardOpen then moves focus to the input that was
 * asked for. clearViews drops the view references, while the lookup flags and the last layout
 * state survive it.
 */
package com.example.myapp.UserInterface.Shared;

import app.registration3.AnimationTiming;
import app.registration3.BasicRegistrationInformation;
import app.util.AppUtils;
import app.util.Logger;

import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.airbnb.lottie.LottieAnimationView;
import com.example.myapp.AnonymousRegistrationManager;
import com.example.myapp.ColorStringIds;
import com.example.myapp.DrawableIds;
import com.example.myapp.MyApplication;
import com.example.myapp.ResourceIds;
import com.example.myapp.StyleResourceIds;
import com.example.myapp.ViewIds;
import com.example.myapp.NavigationManager;
import com.example.myapp.DataServices.DataCachingManager;
import com.example.myapp.DataServices.DataService;
import com.example.myapp.Shared.CustomBackgroundTextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Listens for focus on the helper and both inputs, and for the state changes of the two
 * StateAnimator instances it creates; each of those reports the input id it was built with.
 */
public class FullRegistrationCard implements View.OnFocusChangeListener, StateAnimator.StateListener {

    private EditText firstEditText;
    /**
     * Set once the helper lookup has run, so a layout without the helper, where the lookup gives
     * null, is not searched again; anonymousViewLookedUp and prizeButtonBound work the same way.
     */
    private boolean firstEditTextLookedUp;
    private CustomBackgroundTextInputEditText emailEditText;
    private CustomBackgroundTextInputEditText passwordEditText;

    private CheckBox emailOptInCheckBox;
    /**
     * False until toggleCard has set up the opt-in checkbox and the stored opt-in value;
     * resetEmailOptIn sets it back to false.
     */
    private boolean emailOptInInitialized;
    private boolean emailOptInVisible;

    private View contentContainer;
    private View paddedContainer;
    private ImageView headerImage;
    private TextView titleView;
    private TextView subtitleView;
    private TextView hintView;
    private TextView messageView;
    private Button submitButton;
    private TextInputLayout emailInputLayout;
    private LottieAnimationView emailAnimation;
    private StateAnimator emailAnimator;
    private TextInputLayout passwordInputLayout;
    private LottieAnimationView passwordAnimation;
    private StateAnimator passwordAnimator;
    private View anonymousView;
    private boolean anonymousViewLookedUp;
    private View prizeView;
    private boolean prizeButtonBound;
    private MyScrollView scrollView;
    private View cardView;

    /**
     * toggleCard sets it to a value from 1 to 4. lastLayoutState starts at 0, which no state
     * takes, so the first opening always builds the views.
     */
    private int layoutState;
    private int lastLayoutState;

    /**
     * Only ever becomes true here, and clearViews leaves it alone, so the collapsed branch in
     * toggleCard can run only before the form has once been shown expanded.
     */
    private boolean inputsFocusable;
    private boolean limitHeight;
    /**
     * Pixel height of the collapsed scroll area, loaded on the first build; 0 means not loaded
     * yet.
     */
    private int minScrollHeight;
    private boolean cardOpening;
    private boolean goneWhenHidden;
    private boolean alwaysVisible;
    // 0: nothing pending, -1: focus was just moved on, else the id of the input to focus once the keyboard is open
    private int nextFocusId;
    /**
     * Last positive margins seen while hiding, put back on opening. A second hide finds the
     * margins already 0 and keeps these values.
     */
    private int savedTopMargin;
    private int savedBottomMargin;

    /**
     * Only stores the flags and the card view. The view fields stay null until the first
     * toggleCard that opens the card.
     */
    public FullRegistrationCard(View cv, boolean goneWhenHidden, boolean alwaysVisible, boolean stayOpen, boolean limitHeight){
        cardView = cv;
        this.goneWhenHidden = goneWhenHidden;
        this.alwaysVisible = alwaysVisible;
        this.limitHeight = limitHeight;
        resetEmailOptIn(stayOpen);
    }
    /**
     * Leaves emailOptInVisible false only when stayOpen is false and the notification settings
     * exist with daily email on; every other case sets it true. Clearing emailOptInInitialized
     * makes the next rebuild in toggleCard set up the checkbox and the stored opt-in again.
     */
    public void resetEmailOptIn(boolean stayOpen){
        if(stayOpen || DataService.getInstance().getNotificationSettings() == null || !DataService.getInstance().getNotificationSettings().isNotification_email_daily()) {
            emailOptInVisible = true;
        } else {
            emailOptInVisible = false;
        }
        emailOptInInitialized = false;
    }

    /**
     * Trace for a tap on the email input with nothing pending: its id goes into nextFocusId, the
     * helper takes the email's input type and IME options and is focused. That focus event comes
     * back here, shows the soft keyboard on the helper and schedules onKeyboardOpen, with no delay
     * if the keyboard is already up or the animation delay if not.
     */
    private void handleEditTextFocus(View current, boolean focuseChangedToTrue){
        Logger.log("FullRegCard", "handleEditTextsFocussing id: "+current.getId()+" nextFocusId: "+nextFocusId+" focusChangedToTrue? "+focuseChangedToTrue+" isKeyboardOpen? "+ BaseFragment.keyboardVisible);
        // Ignored when there is no helper, or for a click on a view that does not hold focus.
        // Clicks pass false, so a click on an input that already has focus can be routed again.
        if(firstEditText == null || !(focuseChangedToTrue || current.hasFocus())){
            Logger.log("FullRegCard", "handleEditTextsFocussing ignored");
            return;
        }
        if(current.getId() == firstEditText.getId()){
            // Focus on the helper with nothing pending does nothing.
            if(nextFocusId != 0) {
                if(NavigationManager.getInstance().getInputMethodManager() != null && focuseChangedToTrue){
                    NavigationManager.getInstance().getInputMethodManager().showSoftInput(current, 0);
                }
                current.postDelayed(this::onKeyboardOpen, BaseFragment.keyboardVisible ? 0L : AnimationTiming.getAnimationDelay());
            }
        } else if(nextFocusId == 0) {
            // route the focus through the first edit text so the keyboard opens with the right input type
            nextFocusId = current.getId();
            if (current instanceof EditText){
                firstEditText.setInputType(((EditText) current).getInputType());
                firstEditText.setImeOptions(((EditText) current).getImeOptions());
            }
            // The helper is focused only if focusable; the target id stays stored in nextFocusId
            // either way.
            if(firstEditText.isFocusable()){
                firstEditText.requestFocus();
            }
        } else if(nextFocusId == -1){
            nextFocusId = 0;
        }
    }

    /**
     * Drops every view reference, both StateAnimator instances included. A later toggleCard looks
     * the views up again, but only when the layout state differs from the last one. The helper,
     * the anonymous view and the prize link are not searched again, because their flags are kept,
     * along with inputsFocusable and the saved margins.
     */
    public void clearViews() {
        cardView = null;
        scrollView = null;
        headerImage = null;
        titleView = null;
        subtitleView = null;
        hintView = null;
        messageView = null;
        submitButton = null;
        contentContainer = null;
        paddedContainer = null;
        prizeView = null;
        anonymousView = null;
        emailInputLayout = null;
        emailEditText = null;
        emailAnimation = null;
        passwordInputLayout = null;
        passwordEditText = null;
        passwordAnimation = null;
        emailOptInCheckBox = null;
        firstEditText = null;
        emailAnimator = null;
        passwordAnimator = null;
    }

    public View getCardView(){
        return cardView;
    }

    /**
     * Every state callback except onWarning disables submit and marks the matching input invalid
     * in AnonymousRegistrationManager; the id is the one each StateAnimator was given in
     * toggleCard.
     */
    @Override
    public void onFocused(int inputId) {
        submitButton.setEnabled(false);
        if(inputId == 5){
            AnonymousRegistrationManager.getInstance().setEmailValid(false);
        } else if(inputId == 4){
            AnonymousRegistrationManager.getInstance().setPasswordValid(false);
        }
    }

    @Override
    public void onSuccess(int inputId) {
        submitButton.setEnabled(false);
        if(inputId == 5){
            AnonymousRegistrationManager.getInstance().setEmailValid(false);
        } else if(inputId == 4){
            AnonymousRegistrationManager.getInstance().setPasswordValid(false);
        }
    }

    @Override
    public void onIdle(int inputId) {
        submitButton.setEnabled(false);
        if(inputId == 5){
            AnonymousRegistrationManager.getInstance().setEmailValid(false);
        } else if(inputId == 4){
            AnonymousRegistrationManager.getInstance().setPasswordValid(false);
        }
    }

    /**
     * The only callback that can enable submit. It also needs the other input to be accepted, or,
     * for email, the password layout to be hidden, as it is in the alternate mode. Example: the
     * email warns while the password animator is in any other state, so submit stays disabled but
     * the email is still marked valid.
     */
    @Override
    public void onWarning(int inputId) {
        // 5: email input, 4: password input, state 3: input accepted
        if((inputId == 5 && (passwordInputLayout.getVisibility() != View.VISIBLE || passwordAnimator.getState() == 3)) || (inputId == 4 && emailAnimator.getState() == 3)){
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
        if(inputId == 5){
            AnonymousRegistrationManager.getInstance().setEmailValid(true);
        } else if(inputId == 4){
            AnonymousRegistrationManager.getInstance().setPasswordValid(true);
        }
    }

    @Override
    public void onError(int inputId) {
        submitButton.setEnabled(false);
        if(inputId == 5){
            AnonymousRegistrationManager.getInstance().setEmailValid(false);
        } else if(inputId == 4){
            AnonymousRegistrationManager.getInstance().setPasswordValid(false);
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if(hasFocus) {
            handleEditTextFocus(view, true);
        }
    }

    /**
     * nextFocusId is set to -1 before requestFocus so the focus event it triggers clears the
     * marker instead of routing again. The target must be focusable and not already focused.
     * A delayed call that comes after clearViews does nothing.
     */
    public void onKeyboardOpen(){
        Logger.log("FullRegCard", "handleEditTextsFocussing onKeyboardOpen. nextFocusId: "+nextFocusId);
        if(emailEditText == null){
            return;
        }
        if(nextFocusId == emailEditText.getId()){
            if(emailEditText.isFocusable() && !emailEditText.hasFocus()) {
                nextFocusId = -1;
                emailEditText.requestFocus();
            }
        } else if(nextFocusId == passwordEditText.getId()){
            if(passwordEditText.isFocusable() && !passwordEditText.hasFocus()) {
                nextFocusId = -1;
                passwordEditText.requestFocus();
            }
        }
    }

    /**
     * Does nothing until toggleCard has looked up the message view, or after clearViews.
     */
    public void setMessage(int resId){
        if(messageView != null) {
            messageView.setText(MyApplication.getInstance().getString(resId));
        }
    }

    /**
     * Alternate mode needs a non-null scrollStopper and
     * AnonymousRegistrationManager.shouldSkipAnimation. The card hides when it is not
     * alwaysVisible, the user's email is not anonymous and the alternate mode is off. Otherwise a
     * layout state is chosen, and the form is built and styled only when that state differs from
     * the previous call's.
     */
    public void toggleCard(NestedScrollView scrollStopper, boolean animated){
        boolean skipAnimation = scrollStopper != null && AnonymousRegistrationManager.shouldSkipAnimation();
        if(cardView == null){
            Logger.log("FullRegCard", "full reg card is null while toggling!");
            return;
        }
        if(!alwaysVisible && !DataCachingManager.getInstance().isCurrentUserEmailAnonymous() && !skipAnimation){
            Logger.log("FullRegCard", "full reg card hiding.. " + cardView.getLayoutParams().getClass().getName());
            // An invisible card still takes its layout space, so its height is cut to 1 px and its
            // margins to 0.
            if (goneWhenHidden) {
                cardView.setVisibility(View.GONE);
            } else {
                cardView.setVisibility(View.INVISIBLE);
                cardView.getLayoutParams().height = 1;
                if (cardView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    int newTopMargin = ((ViewGroup.MarginLayoutParams) cardView.getLayoutParams()).topMargin;
                    int newBottomMargin = ((ViewGroup.MarginLayoutParams) cardView.getLayoutParams()).bottomMargin;
                    // Only positive margins are saved, so a second hide that reads 0 does not
                    // overwrite them. Example: a top margin of 16 is saved on the first hide and
                    // still reads 16 after the second.
                    if (newTopMargin > 0) {
                        savedTopMargin = newTopMargin;
                    }
                    if (newBottomMargin > 0) {
                        savedBottomMargin = newBottomMargin;
                    }
                    ((ViewGroup.MarginLayoutParams) cardView.getLayoutParams()).topMargin = 0;
                    ((ViewGroup.MarginLayoutParams) cardView.getLayoutParams()).bottomMargin = 0;
                }
            }
        } else {
            cardOpening = false;
            Logger.log("FullRegCard", "full reg card opening..");
            // layout variant depends on the alternate mode and on whether the user's email is anonymous
            if(skipAnimation){
                if(DataCachingManager.getInstance().isCurrentUserEmailAnonymous()){
                    layoutState = 3;
                } else {
                    layoutState = 1;
                }
            } else {
                if(DataCachingManager.getInstance().isCurrentUserEmailAnonymous()){
                    layoutState = 2;
                } else {
                    layoutState = 4;
                }
            }
            // Example: two calls for an anonymous user outside the alternate mode both give state
            // 2, so the second call returns without touching any view.
            if(lastLayoutState != layoutState){
                lastLayoutState = layoutState;

                // Grows the card from 0 to its current layout height over 300 ms with no start
                // delay.
                if (goneWhenHidden && animated) {
                    int contentHeight = cardView.getLayoutParams().height;
                    cardView.getLayoutParams().height = 0;
                    cardView.setVisibility(View.VISIBLE);
                    AppUtils.animateViewHeight(cardView, 0, contentHeight, 300L, 0L, false, null, false);
                }

                // Each view is looked up only while its field is null, so it is reused across
                // rebuilds and found again after clearViews.
                if (scrollView == null) {
                    scrollView = cardView.findViewById(ResourceIds.registrationScroll);
                    scrollView.bindIndicators(ResourceIds.scrollTopIndicator, ResourceIds.scrollBottomIndicator);
                    if(scrollStopper == null){
                        scrollView.registerListeners();
                    }
                }
                if(contentContainer == null){
                    contentContainer = scrollView.findViewById(ResourceIds.registrationContent);
                }
                if(paddedContainer == null){
                    paddedContainer = cardView.findViewById(ResourceIds.registrationPaddedContainer);
                }
                // With a scrollStopper the side padding sits on the padded container. Without one,
                // the content container gets side margins below instead.
                if (scrollStopper != null) {
                    int padding = MyApplication.getInstance().getResources().getDimensionPixelSize(ViewIds.paddingDefault);
                    paddedContainer.setPadding(padding, 0, padding, 0);
                } else {
                    paddedContainer.setPadding(0, 0, 0, 0);
                }
                if (headerImage == null) {
                    headerImage = cardView.findViewById(ResourceIds.registrationHeaderImage);
                }
                if (subtitleView == null) {
                    subtitleView = cardView.findViewById(ResourceIds.registrationSubtitle);
                }
                if (hintView == null) {
                    hintView = cardView.findViewById(ResourceIds.registrationHint);
                }
                if (messageView == null) {
                    messageView = cardView.findViewById(ResourceIds.registrationMessage);
                }
                // Without a scrollStopper the card uses its own background and shows no header
                // image. With one, the header style is applied only while the header has no
                // drawable. That is the case after the branch above cleared it, so switching back
                // re-applies the style, while repeated builds leave a set image alone.
                if (scrollStopper == null) {
                    cardView.setBackgroundResource(DrawableIds.cardBackgroundDrawable);
                    cardView.setPadding(0,0,0,0);
                    ((ConstraintLayout.LayoutParams) headerImage.getLayoutParams()).dimensionRatio = null;
                    headerImage.setImageDrawable(null);
                    hintView.setVisibility(View.VISIBLE);
                    subtitleView.setVisibility(View.GONE);
                    messageView.setPadding(messageView.getPaddingLeft(), 0, messageView.getPaddingRight(), messageView.getPaddingBottom());
                    int margin = MyApplication.getInstance().getResources().getDimensionPixelSize(ViewIds.sideMargin);
                    ((ViewGroup.MarginLayoutParams) contentContainer.getLayoutParams()).leftMargin = margin;
                    ((ViewGroup.MarginLayoutParams) contentContainer.getLayoutParams()).rightMargin = margin;
                } else if (headerImage.getDrawable() == null) {
                    ((ConstraintLayout.LayoutParams) headerImage.getLayoutParams()).dimensionRatio = MyApplication.getInstance().getString(StyleResourceIds.headerImageRatio);
                    headerImage.setImageResource(DrawableIds.headerPlaceholderDrawable);
                    hintView.setVisibility(View.GONE);
                    ((ViewGroup.MarginLayoutParams) contentContainer.getLayoutParams()).leftMargin = 0;
                    ((ViewGroup.MarginLayoutParams) contentContainer.getLayoutParams()).rightMargin = 0;
                    subtitleView.setVisibility(View.GONE);
                    messageView.setPadding(messageView.getPaddingLeft(), MyApplication.getInstance().getResources().getDimensionPixelSize(ViewIds.paddingDefault), messageView.getPaddingRight(), messageView.getPaddingBottom());
                }
                if (submitButton == null) {
                    submitButton = cardView.findViewById(ResourceIds.registrationSubmitButton);
                }
                if (firstEditText == null && !firstEditTextLookedUp) {
                    firstEditTextLookedUp = true;
                    firstEditText = cardView.findViewById(ResourceIds.focusHelperEditText);
                }
                if (emailEditText == null) {
                    emailEditText = cardView.findViewById(ResourceIds.registrationEmailInput);
                }
                if (emailInputLayout == null) {
                    emailInputLayout = cardView.findViewById(ResourceIds.registrationEmailLayout);
                }
                if (emailAnimation == null) {
                    emailAnimation = cardView.findViewById(ResourceIds.registrationEmailAnimation);
                }
                // Created once per set of views; the id passed here is the one the state callbacks
                // receive.
                if (emailAnimator == null) {
                    emailAnimator = new StateAnimator(emailEditText, emailAnimation, 5, emailInputLayout, this);
                    emailAnimator.attach();
                }
                if (passwordEditText == null) {
                    passwordEditText = cardView.findViewById(ResourceIds.registrationPasswordInput);
                }
                if (passwordInputLayout == null) {
                    passwordInputLayout = cardView.findViewById(ResourceIds.registrationPasswordLayout);
                    // Focus routing is wired only on the first lookup of the password layout, and
                    // only outside the alternate mode with a helper present. A card first built in
                    // the alternate mode keeps default focus handling until clearViews lets this
                    // lookup run again.
                    if (!skipAnimation && firstEditText != null) {
                        firstEditText.setOnFocusChangeListener(this);
                        emailEditText.setOnFocusChangeListener(this);
                        emailEditText.setOnClickListener(view -> handleEditTextFocus(view, false));
                        passwordEditText.setOnFocusChangeListener(this);
                        passwordEditText.setOnClickListener(view -> handleEditTextFocus(view, false));
                    }
                }
                if (passwordAnimation == null) {
                    passwordAnimation = cardView.findViewById(ResourceIds.registrationPasswordAnimation);
                }
                if (passwordAnimator == null) {
                    passwordAnimator = new StateAnimator(passwordEditText, passwordAnimation, 4, passwordInputLayout, this);
                    passwordAnimator.attach();
                }
                if (anonymousView == null && !anonymousViewLookedUp) {
                    anonymousViewLookedUp = true;
                    anonymousView = cardView.findViewById(ResourceIds.registrationAnonymousInfo);
                    // Decided only on the single lookup: the info view is shown to users whose
                    // email is not anonymous and hidden otherwise.
                    if (anonymousView != null) {
                        if (DataCachingManager.getInstance().getCurrentUser().isEmailAnonymous()) {
                            anonymousView.setVisibility(View.GONE);
                        } else {
                            anonymousView.setVisibility(View.VISIBLE);
                        }
                    }
                }

                // In the alternate mode the email field shows the current address as its hint, the
                // password layout, extra section and opt-in are hidden, and submit acts as a reset
                // button.
                if (skipAnimation) {
                    emailEditText.setHint(DataCachingManager.getInstance().getCurrentUser().getEmail());
                    passwordInputLayout.setVisibility(View.GONE);
                    cardView.findViewById(ResourceIds.registrationExtraSection).setVisibility(View.GONE);
                    emailOptInVisible = false;
                    subtitleView.setText(StyleResourceIds.alternateSubtitleText);
                    messageView.setText(MyApplication.getInstance().getString(StyleResourceIds.passwordMinLengthFormat, 20));
                    submitButton.setText(StyleResourceIds.resetButtonText);
                    // Moves any typed text into the hint, empties the field and refreshes the
                    // page; the button stays disabled until a state callback enables it again.
                    submitButton.setOnClickListener(view -> {
                        submitButton.setEnabled(false);
                        emailEditText.setHint(emailEditText.getText());
                        emailEditText.setText(null);
                        AppUtils.refreshCurrentPage();
                        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    });
                } else {
                    emailEditText.setHint(StyleResourceIds.emailHintDefault);
                    passwordInputLayout.setVisibility(View.VISIBLE);
                    cardView.findViewById(ResourceIds.registrationExtraSection).setVisibility(View.VISIBLE);
                    emailOptInVisible = true;
                    subtitleView.setText(StyleResourceIds.defaultText);
                    messageView.setText(StyleResourceIds.messageDefault);
                    submitButton.setText(StyleResourceIds.defaultText);
                    // Removes the alternate-mode handler so an earlier alternate build no longer
                    // acts on submit.
                    submitButton.setOnClickListener(null);
                }

                // Runs once per resetEmailOptIn call. emailDailyOptIn holds the opt-in choice: 1
                // checked, 0 unchecked. It starts checked if already 1 or if daily email is on.
                if (!emailOptInInitialized) {
                    emailOptInInitialized = true;
                    if(emailOptInCheckBox == null) {
                        emailOptInCheckBox = cardView.findViewById(ResourceIds.registrationEmailOptIn);
                    }
                    // The checkbox may be absent from the layout, and then nothing below touches
                    // it.
                    if (emailOptInCheckBox != null && emailOptInVisible) {
                        // Example: emailDailyOptIn 0 with daily email off leaves the box unchecked
                        // in the unchecked tint and writes 0 back. The listener below is attached
                        // only after this first state is set.
                        if (BasicRegistrationInformation.getInstance().emailDailyOptIn == 1 || (DataService.getInstance().getNotificationSettings() != null && DataService.getInstance().getNotificationSettings().isNotification_email_daily())) {
                            emailOptInCheckBox.setChecked(true);
                            emailOptInCheckBox.setButtonTintList(ColorStateList.valueOf(submitButton.getResources().getColor(ColorStringIds.optInCheckedColor, null)));
                            BasicRegistrationInformation.getInstance().emailDailyOptIn = 1;
                        } else {
                            emailOptInCheckBox.setChecked(false);
                            emailOptInCheckBox.setButtonTintList(ColorStateList.valueOf(submitButton.getResources().getColor(ColorStringIds.optInUncheckedColor, null)));
                            BasicRegistrationInformation.getInstance().emailDailyOptIn = 0;
                        }
                        emailOptInCheckBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                            // emailDailyOptIn is kept in step with the box. The password re-set and tint
                            // update apply only to anonymous-email users.
                            BasicRegistrationInformation.getInstance().emailDailyOptIn = isChecked ? 1 : 0;
                            if (passwordEditText.getText() != null) {
                                if (DataCachingManager.getInstance().getCurrentUser().isEmailAnonymous()) {
                                    // set the password text again, keeping the selection
                                    int selStart = passwordEditText.getSelectionStart();
                                    int selEnd = passwordEditText.getSelectionEnd();
                                    String temp = passwordEditText.getText().toString();
                                    passwordEditText.setText("" + temp);
                                    passwordEditText.setText(temp);
                                    passwordEditText.setSelection(selStart, selEnd);
                                    // A tag on the checkbox turns off the tint update here, while
                                    // the stored opt-in still follows the box.
                                    if (emailOptInCheckBox.getTag() == null) {
                                        if (isChecked) {
                                            emailOptInCheckBox.setButtonTintList(ColorStateList.valueOf(submitButton.getResources().getColor(ColorStringIds.optInCheckedColor, null)));
                                        } else {
                                            emailOptInCheckBox.setButtonTintList(ColorStateList.valueOf(submitButton.getResources().getColor(ColorStringIds.optInUncheckedColor, null)));
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
                // Visibility follows emailOptInVisible on every build, while the checked state is
                // set only during initialization.
                if (emailOptInCheckBox != null) {
                    if (emailOptInVisible) {
                        emailOptInCheckBox.setVisibility(View.VISIBLE);
                    } else {
                        emailOptInCheckBox.setVisibility(View.GONE);
                    }
                }

                // Bound once; the link opens the general terms at the prize draw anchor and gives
                // haptic feedback.
                if (prizeView == null && !prizeButtonBound) {
                    prizeButtonBound = true;
                    prizeView = cardView.findViewById(ResourceIds.registrationPrizeDrawLink);
                    if (prizeView != null) {
                        prizeView.setOnClickListener(view -> {
                            AppUtils.showGeneralTerms("#prize-draw", true);
                            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                        });
                    }
                }
                if (minScrollHeight == 0) {
                    minScrollHeight = MyApplication.getInstance().getResources().getDimensionPixelSize(ViewIds.minScrollHeightDimen);
                }

                // The views are handed over before their focusability and heights are set below;
                // restoreViews runs last, after the card is made visible and a layout is
                // requested.
                AnonymousRegistrationManager.getInstance().bindViews(scrollStopper, scrollView, emailInputLayout, passwordInputLayout,
                        emailEditText, passwordEditText, submitButton, emailOptInCheckBox);
                // Collapsed form, only with goneWhenHidden, before the inputs were ever made
                // focusable and while DataService reports no pending items. The scroll area is
                // pinned to minScrollHeight, the message is hidden by alpha and both inputs become
                // unfocusable, so taps do not focus them.
                if (goneWhenHidden && !inputsFocusable && DataService.getInstance().getPendingCount() <= 0) {
                    scrollView.getLayoutParams().height = minScrollHeight;
                    messageView.setAlpha(0F);
                    emailEditText.setFocusable(false);
                    emailEditText.setFocusableInTouchMode(false);
                    passwordEditText.setFocusable(false);
                    passwordEditText.setFocusableInTouchMode(false);
                    inputsFocusable = false;
                } else {
                    scrollView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    // Caps the scroll area at 60% of the screen height, e.g. 1200 px on a display
                    // 2000 px tall.
                    if (limitHeight) {
                        ((ConstraintLayout.LayoutParams) scrollView.getLayoutParams()).matchConstraintMaxHeight = (int) (MyApplication.getInstance().getResources().getDisplayMetrics().heightPixels * 0.6F);
                    }
                    messageView.setAlpha(1F);
                    emailEditText.setFocusable(true);
                    emailEditText.setFocusableInTouchMode(true);
                    passwordEditText.setFocusable(true);
                    passwordEditText.setFocusableInTouchMode(true);
                    inputsFocusable = true;
                }
                // Starts at the top, before the posted request below may scroll down to the
                // button.
                scrollView.setScrollY(0);
                if (limitHeight) {
                    // A form taller than its capped height opens scrolled just so far that its
                    // button shows whole.
                    submitButton.post(() -> submitButton.requestRectangleOnScreen(new Rect(0, 0, submitButton.getWidth(), submitButton.getHeight()), true));
                }
                headerImage.setClipToOutline(true);
                // Undoes the invisible-style hide: the saved positive margins come back and the 1
                // px height returns to wrap content.
                if(!goneWhenHidden){
                    if(cardView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                        if(savedTopMargin > 0) {
                            ((ViewGroup.MarginLayoutParams) cardView.getLayoutParams()).topMargin = savedTopMargin;
                        }
                        if(savedBottomMargin > 0) {
                            ((ViewGroup.MarginLayoutParams) cardView.getLayoutParams()).bottomMargin = savedBottomMargin;
                        }
                    }
                    cardView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                // Made visible here for both hide styles; in gone mode with animation it was
                // already shown above.
                cardView.setVisibility(View.VISIBLE);
                cardView.invalidate();
                cardView.requestLayout();
                AnonymousRegistrationManager.getInstance().restoreViews();
            }
        }
    }
}
