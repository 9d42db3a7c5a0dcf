package com.example.myapp.UserInterface.StartView.BasicSetup.Facebook;

import app.util.AppUtils;
import app.util.ImageHelper;
import app.util.Logger;

import app.text.StringUtils;

import app.labels.IdentifierLabels;

import app.registration3.BasicRegistrationInformation;
import app.registration3.LatLng;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.google.login.AppleLoginManager;
import app.google.login.AuthCodeStore;
import app.google.login.FacebookLoginManager;
import app.google.login.GoogleLoginManager;

import app.notifications.NotificationManager2;

import app.properties.PropertiesBottomSheet;

import com.airbnb.lottie.LottieAnimationView;
import com.example.myapp.Analytics.AnalyticsService;
import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.DataAdapter.Responses.ValidateResponse;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.AppCurrentLoginStatus;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.GenderIdentifier;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.SearchGenderIdentifier;
import com.example.myapp.DataServices.DataTransferObjects.AddressDetailsDto;
import com.example.myapp.DataServices.DataTransferObjects.RegistrationRequestDto;
import com.example.myapp.DataServices.DataTransferObjects.ValidateRegistrationRequestDto;
import com.example.myapp.DataServices.DataService;
import com.example.myapp.DataServices.SharedPreferencesManager;
import com.example.myapp.NavigationManager;
import com.example.myapp.MainActivity;
import com.example.myapp.MyApplication;
import com.example.myapp.RegistrationFlow;
import com.example.myapp.Notifications.NotificationArgs;
import com.example.myapp.ColorStringIds;
import com.example.myapp.ViewIds;
import com.example.myapp.Shared.CustomBackgroundButton;
import com.example.myapp.Shared.CustomBackgroundTextInputEditText;
import com.example.myapp.DrawableIds;
import com.example.myapp.UserInterface.Shared.MyScrollView;
import com.example.myapp.UserInterface.Shared.BaseFragment;
import com.example.myapp.UserInterface.Shared.StateAnimator;
import com.example.myapp.ResourceIds;
import com.example.myapp.LayoutIds2;
import com.example.myapp.StyleResourceIds;
import com.example.myapp.ResourceIdTable;
import com.example.myapp.constants.Identifiers;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.CompositeDateValidator;
import com.google.android.material.datepicker.DateValidatorPointBackward;
import com.google.android.material.datepicker.DateValidatorPointForward;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.google.android.material.textfield.TextInputLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Registration overview reached after a Facebook, Google, Instagram or Apple sign-up. It collects
 * gender, search gender, username, e-mail, date of birth and location. It lets the user choose
 * between the provider image and a gender-based default avatar. It sends the values to the server
 * for validation before the registration continues. Each of the four text fields is driven by a
 * StateAnimator, and continuing needs all four of them in state 3.
 */
public class FacebookRegistrationOverviewFragmentRedesigned extends BaseFragment implements StateAnimator.StateListener
{
    /**
     * Target avatar layout that startLayoutTransition moves the motion layout toward. It is static
     * like the image fields below, so a recreated fragment replays the last avatar choice in
     * onResume until resetAvatarState puts it back to NO_USER_AVATAR_FOUND.
     */
    private static LayoutStateIdentifier desiredLayoutState = LayoutStateIdentifier.NO_USER_AVATAR_FOUND;
    /**
     * Set in onTransitionStarted and cleared in onTransitionCompleted or onPause. While it is set,
     * clickListener ignores every click and startLayoutTransition returns at once, so a second
     * avatar transition cannot start in the middle of a running one.
     */
    private static final AtomicBoolean transitionInProgress = new AtomicBoolean(false);
    /**
     * Provider profile image URL, filled by the Facebook receiver or from the Google picture URL
     * in onResume. While it is null or empty, a click on either avatar does nothing. Width and
     * height stay -1 until a Facebook image of at least 400 by 400 pixels is accepted.
     */
    private static String facebookImageUrl = null;
    private static int facebookImageWidth = -1, facebookImageHeight = -1;
    /**
     * True while the provider image is the chosen avatar. Together with a non-empty
     * facebookImageUrl and a Facebook login status it decides in validateResultReceiver whether
     * the image URL and size are handed to BasicRegistrationInformation for later upload.
     */
    private static boolean userAvatarSelected = false;

    /**
     * Guards one device location request at a time. autoFillLocation claims it with
     * getAndSet(true); whichever of locationRequestFinishedReceiver and the 6000 ms timeout in
     * scheduleLocationRequestTimeout calls getAndSet(false) first handles the outcome, and the
     * other then finds false and leaves the result alone.
     */
    private static final AtomicBoolean locationRequestPending = new AtomicBoolean(false);
    private MotionLayout motionLayout;
    private CircleImageView userAvatarView;
    private CircleImageView defaultAvatarView;
    private CustomBackgroundButton ownGenderButton;
    private CustomBackgroundButton searchGenderButton;
    private CustomBackgroundButton femaleButton;
    private CustomBackgroundButton maleButton;
    private CustomBackgroundButton continueButton;
    private CustomBackgroundButton backButton;
    /**
     * Drawable id of the gender-based default avatar, refreshed by updateDefaultAvatar on each
     * validation pass and passed to ImageHelper next to every provider image URL.
     */
    private int defaultAvatarResId;
    private CustomBackgroundTextInputEditText usernameInput;
    private CustomBackgroundTextInputEditText emailInput;
    private CustomBackgroundTextInputEditText dateOfBirthInput;
    private CustomBackgroundTextInputEditText locationInput;
    private TextInputLayout usernameLayout;
    private TextInputLayout emailLayout;
    private TextInputLayout dateOfBirthLayout;
    /**
     * One StateAnimator per text field. This class reads states 0, 1, 3 and 4 and also sets 2; it
     * treats 3 as accepted and 4 as rejected, storing notification args per field text for
     * rejected values. updateContinueButton requires all four controllers to be at 3.
     */
    private StateAnimator usernameController;
    private StateAnimator emailController;
    private StateAnimator dateOfBirthController;
    private StateAnimator locationController;
    private View dateOfBirthSection;
    private View locationSection;
    private MyScrollView scrollView;
    private View rootView = null;
    private TextView termsText;
    /**
     * Set in onCreate only when a Google, Instagram or Apple login with usable data is current.
     * The matching branch of onResume clears it before prefilling, so each provider's prefill runs
     * at most once per fragment instance even if the page resumes again.
     */
    private boolean initPending;
    /**
     * Set when a Facebook profile broadcast arrives or when onResume restores a complete validated
     * set; while it is false and the status is a Facebook registration, onResume asks
     * FacebookLoginManager to fetch the profile again.
     */
    private boolean facebookLoginDone = false;
    /**
     * Blocks a second date picker while one is showing; only the picker's dismiss listener clears
     * it.
     */
    private boolean birthdayPickerOpen;

    private CompoundButton locationSwitch;
    private ProgressBar locationProgressBar;
    private TextView locationStatusText;
    private TextInputLayout locationInputLayout;

    /**
     * True from a continue click until validateResultReceiver handles the reply or
     * updateContinueButton finds a field that is not accepted. Only while it is true does
     * validateRegistrationData(false) add the location to the request and send it.
     */
    private boolean continueRequested = false;

    /**
     * Avatar layout the motion layout last completed, set by transitionListener. onCreateView
     * resets it to NO_USER_AVATAR_FOUND so that the next transition on a new view starts from the
     * no-avatar constraint set.
     */
    private LayoutStateIdentifier currentLayoutState = LayoutStateIdentifier.NO_USER_AVATAR_FOUND;

    /**
     * Starting pair is male seeking female. applyRegistrationData later overwrites both, always
     * setting the search gender opposite to the own gender.
     */
    private GenderIdentifier ownGender = GenderIdentifier.MALE;
    private SearchGenderIdentifier searchGender = SearchGenderIdentifier.FEMALE;
    /**
     * Remembers whether the e-mail came verified from the provider; onViewCreated applies it again
     * to each new view through setEmailLocked.
     */
    private boolean emailLocked;
    private Date dateOfBirth = null;
    /**
     * Scratch calendar reused by the Facebook receiver to set a parsed birthday to midnight in the
     * default time zone.
     */
    private final Calendar birthdayCalendar = Calendar.getInstance();
    /**
     * Area shown in the location field. validateResultReceiver clears the zip code, coordinates
     * and place id the server did not accept before storing it as the validated area.
     */
    private BasicRegistrationInformation.ValidatedRegistrationArea selectedLocation = null;
    /**
     * Created on the first gender button click and shared by both gender buttons; onDestroyView
     * closes and drops it.
     */
    private PropertiesBottomSheet genderPicker;

    /**
     * The Validated flags record which values the server has accepted at least once, and the
     * EventSent flags make each onboarding analytics event in trackOnboardingProgress fire at most
     * once per fragment instance.
     */
    private boolean usernameEventSent, emailValidated, usernameValidated, genderValidated, searchGenderValidated, ageEventSent, locationEventSent, locationValidated, dateOfBirthValidated;
    private boolean genderEventSent;
    private int pendingFocusId;

    /**
     * Clears the inherited animateKeyboardChanges flag before any view exists, so BaseFragment
     * does not animate keyboard changes on this form.
     */
    public FacebookRegistrationOverviewFragmentRedesigned()
    {
        animateKeyboardChanges = false;
    }

    /**
     * Persists the location switch position and then either retries the lookup or, when switched
     * off, abandons the one in flight.
     */
    private final CompoundButton.OnCheckedChangeListener locationSwitchListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            Logger.debug("FacebookRegistrationOverviewFragmentRedesigned", "ls_debug:    localOnCheckedChangeListener - onCheckedChanged()");
            // detach the listener while the switch state is processed
            locationSwitch.setOnCheckedChangeListener(null);

            // Stored before autoFillLocation runs because that method also reads
            // isLocationToggleOn from the preferences and returns early when it is off.
            SharedPreferencesManager.getInstance().setLocationToggleSwitchState(isChecked);

            if (!isChecked)
            {
                // Turning the switch off drops the pending flag, so a late location result goes to
                // the failure branch of its receiver and the timeout shows no error.
                // autoFillLocation then returns at once because the switch is unchecked.
                locationRequestPending.set(false);
            }
            autoFillLocation();

            // The listener is attached again only after the work is done, so a change of the
            // switch made while it was detached does not call back into this listener.
            locationSwitch.setOnCheckedChangeListener(this);
        }
    };

    /**
     * One click handler for the avatars, gender buttons, date and location fields, continue, terms
     * and back. Every click that gets past the early returns ends with haptic feedback.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            Logger.debug("FacebookRegistrationOverviewFragmentRedesigned", "registrationDebug:     _localOnClickListener - onClick");
            // preconditions
            if (getActivity() == null || getActivity().isFinishing() || isDetached() || isRemoving() || transitionInProgress.get())
            {
                return;
            }

            Logger.debug("FacebookRegistrationOverviewFragmentRedesigned", "registrationDebug:     _localOnClickListener - onClick - preconditions fulfilled");

            // logic from here on
            if (view.getId() == ResourceIds.userAvatar || view.getId() == ResourceIds.defaultAvatar)
            {
                Logger.debug("FacebookRegistrationOverviewFragmentRedesigned", "registrationDebug:     _localOnClickListener - onClick - images clicked");
                // switch the layout only if a user image was found
                if (facebookImageUrl == null || facebookImageUrl.isEmpty() || currentLayoutState == LayoutStateIdentifier.NO_USER_AVATAR_FOUND)
                {
                    Logger.debug("FacebookRegistrationOverviewFragmentRedesigned", "registrationDebug:     _localOnClickListener - onClick - images clicked - canceling");
                    return;
                }

                // Toggles between the two avatars: the static flag flips, the target state follows
                // it, and startLayoutTransition(true) animates from currentLayoutState. Example:
                // with the user image selected, a click sets DEFAULT_AVATAR_IS_SELECTED and the
                // default avatar takes the selected border.
                if (userAvatarSelected)
                {
                    Logger.debug("FacebookRegistrationOverviewFragmentRedesigned", "registrationDebug:     _localOnClickListener - onClick - images clicked - switching to DEFAULT_AVATAR_IS_SELECTED");
                    userAvatarSelected = false;
                    desiredLayoutState = LayoutStateIdentifier.DEFAULT_AVATAR_IS_SELECTED;
                }
                else
                {
                    Logger.debug("FacebookRegistrationOverviewFragmentRedesigned", "registrationDebug:     _localOnClickListener - onClick - images clicked - switching to USER_AVATAR_IS_SELECTED");
                    userAvatarSelected = true;
                    desiredLayoutState = LayoutStateIdentifier.USER_AVATAR_IS_SELECTED;
                }
                startLayoutTransition(true);
            }
            else if (view.getId() == ResourceIds.ownGenderButton)
            {
                // Both gender buttons share one bottom sheet. The first argument to
                // showWithCallback differs per button, 4 here and 5 for the search gender, and the
                // callback reads getGender or getSearchGender to match it.
                if (genderPicker == null)
                {
                    genderPicker = new PropertiesBottomSheet();
                }
                genderPicker.showWithCallback(4, false, new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Runs after the sheet reports a choice. validateRegistrationData(false)
                        // then relabels the gender button, restyles the female and male buttons
                        // and picks the matching default avatar.
                        ownGender = genderPicker.getGender();
                        validateRegistrationData(false);
                    }
                });
            }
            else if (view.getId() == ResourceIds.searchGenderButton)
            {
                if (genderPicker == null)
                {
                    genderPicker = new PropertiesBottomSheet();
                }
                genderPicker.showWithCallback(5, false, new Runnable()
                {
                    @Override
                    public void run()
                    {
                        searchGender = genderPicker.getSearchGender();
                        validateRegistrationData(false);
                    }
                });
            }
            else if (view.getId() == ResourceIds.femaleButton)
            {
                // The quick buttons set the own gender directly without the sheet and leave the
                // search gender unchanged.
                ownGender = GenderIdentifier.FEMALE;
                validateRegistrationData(false);
            }
            else if (view.getId() == ResourceIds.maleButton)
            {
                ownGender = GenderIdentifier.MALE;
                validateRegistrationData(false);
            }
            else if (view.getId() == ResourceIds.dateOfBirthInput)
            {
                // dob
                showBirthdayPicker();
                // Clearing focus from the text fields lets their focus listeners run, so a field
                // left in state 1 goes back to state 0.
                usernameInput.clearFocus();
                emailInput.clearFocus();
            }
            else
            if (view.getId() == ResourceIds.locationInput)
            {
                // Opens the Places autocomplete with this fragment as caller. A result is handled
                // in onActivityResult when it carries RegistrationFlow.AUTOCOMPLETE_REQUEST_CODE.
                MainActivity.getInstance().getLocationManager().launchPlacesAutocomplete(FacebookRegistrationOverviewFragmentRedesigned.this, false);
                usernameInput.clearFocus();
                emailInput.clearFocus();
            }
            else if (view.getId() == ResourceIds.continueButton)
            {
                Logger.debug("FacebookRegistrationOverviewFragmentRedesigned", "registrationDebug:    onClick - registration_facebook_overview_continue_button");
                // The flag is set before validating because validateRegistrationData only sends
                // the server request, and validateResultReceiver only moves on to the next step,
                // while it is true.
                continueRequested = true;
                validateRegistrationData(false);
            }
            else if (view.getId() == ResourceIds.termsText)
            {
                AppUtils.openPrivacyPolicy(true);
                usernameInput.clearFocus();
                emailInput.clearFocus();
            }
            else
            if (view.getId() == ResourceIds.backButton)
            {
                // Goes to the initial start page unless the current page is the login page or an
                // active session exists; in either of those cases it goes to the login page
                // instead.
                if (NavigationManager.getInstance().getCurrentPage() != Identifiers.PageIdentifier.PAGE_LOGIN && (DataService.getInstance().getSession() == null || !DataService.getInstance().getSession().isActive()))
                {
                    NavigationManager.getInstance().goToPage(Identifiers.PageIdentifier.PAGE_INITIAL_APP_START, null);
                }
                else
                {
                    NavigationManager.getInstance().goToPage(Identifiers.PageIdentifier.PAGE_LOGIN, null);
                }

            }
            // Reached by every branch above, including clicks that change nothing, but not by the
            // two early returns.
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
    };

    /**
     * With true it shows the terms line with the register label on the continue button; with false
     * it hides the terms and uses the plain continue label.
     */
    private void showTermsText(boolean show)
    {
        if (show)
        {
            termsText.setVisibility(View.VISIBLE);
            continueButton.setText(MyApplication.getInstance().getString(StyleResourceIds.registerButtonText));

            // Privacy link span; like the click handler it also clears focus from both text fields
            // and gives haptic feedback.
            ClickableSpan privacyPolicyClickableSpan = new ClickableSpan()
            {
                @Override
                public void onClick(@NonNull View widget)
                {
                    AppUtils.openPrivacyPolicy(true);
                    usernameInput.clearFocus();
                    emailInput.clearFocus();
                    widget.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                }
            };

            ClickableSpan termsClickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    AppUtils.showGeneralTermsPage(true);
                    usernameInput.clearFocus();
                    emailInput.clearFocus();
                    widget.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                }
            };

            // Turns two phrases of the current terms text, both taken from string resources, into
            // the privacy and terms spans, in that order. The spans are rebuilt from the text each
            // time the terms are shown.
            AppUtils.setTwoClickableSpans(termsText, termsText.getText().toString(), MyApplication.getInstance().getString(StyleResourceIds.privacyPolicyLinkText), MyApplication.getInstance().getString(StyleResourceIds.termsLinkText), privacyPolicyClickableSpan, termsClickableSpan, true);
        }
        else
        {
            termsText.setVisibility(View.GONE);
            continueButton.setText(MyApplication.getInstance().getString(StyleResourceIds.continueButtonText));
        }
    }

    /**
     * Shows the location spinner only when asked to and the switch is on; every other combination
     * makes it INVISIBLE rather than GONE, so it keeps its space. Does nothing while the switch
     * view is not bound.
     */
    private void setProgressVisible(boolean makeProgressbarVisible)
    {
        Logger.debug("FacebookRegistrationOverviewFragmentRedesigned", "startDebug:    setProgressViewVisibility(makeProgressbarVisible = " + makeProgressbarVisible + ")");
        if (locationSwitch != null)
        {
            Logger.debug("FacebookRegistrationOverviewFragmentRedesigned", "startDebug:    setProgressViewVisibility(makeProgressbarVisible = " + makeProgressbarVisible + ") - allowLocationButton != null");
            if (locationSwitch.isChecked() && makeProgressbarVisible)
            {
                Logger.debug("FacebookRegistrationOverviewFragmentRedesigned", "startDebug:    setProgressViewVisibility(makeProgressbarVisible = " + makeProgressbarVisible + ") - was set visible");

                locationProgressBar.setVisibility(View.VISIBLE);
            }
            else
            {
                Logger.debug("FacebookRegistrationOverviewFragmentRedesigned", "startDebug:    setProgressViewVisibility(makeProgressbarVisible = " + makeProgressbarVisible + ") - was set invisible");

                locationProgressBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Opens a Material date picker limited to ages 18 to 99, with the stored birthday or a date 30
     * years back preselected, and writes the chosen day into the field.
     */
    private void showBirthdayPicker()
    {
        // Returns when a picker is already open or the activity is in the background, so no dialog
        // fragment is added off screen.
        if (birthdayPickerOpen || !MainActivity.getInstance().isInForeground())
        {
            return;
        }

        birthdayPickerOpen = true;

        // data
        TimeZone timeZone = TimeZone.getTimeZone("UTC");
        // All calendars use UTC because MaterialDatePicker constraints and selections are UTC
        // milliseconds.
        Calendar openAtDate = Calendar.getInstance(timeZone);
        Calendar todayCalendar = Calendar.getInstance(timeZone);
        Calendar initiallySelectedCalendar = Calendar.getInstance(timeZone);
        Calendar minDateCalendar = Calendar.getInstance(timeZone);
        Calendar maxDateCalendar = Calendar.getInstance(timeZone);

        // todays date
        todayCalendar.set(Calendar.HOUR_OF_DAY, 0);
        todayCalendar.set(Calendar.MINUTE, 0);
        todayCalendar.set(Calendar.SECOND, 0);
        todayCalendar.set(Calendar.MILLISECOND, 0);
        // Midnight UTC today is passed through AppUtils.shiftToLocalTime before both limits are
        // derived from it.
        todayCalendar.setTime(AppUtils.shiftToLocalTime(todayCalendar.getTime()));

        // current date of birth, or a date 30 years ago
        if (dateOfBirth != null)
        {
            initiallySelectedCalendar.setTime(dateOfBirth);
        }
        else
        {
            // Without a stored birthday the default is the current calendar day with the year
            // lowered by 30, at midnight UTC.
            initiallySelectedCalendar.set(Calendar.YEAR, initiallySelectedCalendar.get(Calendar.YEAR)-30);
            initiallySelectedCalendar.set(Calendar.HOUR_OF_DAY, 0);
            initiallySelectedCalendar.set(Calendar.MINUTE, 0);
            initiallySelectedCalendar.set(Calendar.SECOND, 0);
            initiallySelectedCalendar.set(Calendar.MILLISECOND, 0);
        }

        // "earliest" date 99 years ago
        minDateCalendar.setTime(todayCalendar.getTime());
        // minDate is the shifted today with the year lowered by 99 and maxDate the same with the
        // year lowered by 18, so day and month of both limits equal today's.
        minDateCalendar.set(Calendar.YEAR, todayCalendar.get(Calendar.YEAR)-99);

        // "latest" date 18 years ago
        maxDateCalendar.setTime(todayCalendar.getTime());
        maxDateCalendar.set(Calendar.YEAR, todayCalendar.get(Calendar.YEAR)-18);

        // edge case - initially selected date is outside of the allowed range
        if (!initiallySelectedCalendar.getTime().after(minDateCalendar.getTime()) || !initiallySelectedCalendar.getTime().before(maxDateCalendar.getTime()))
        {
            // The range check excludes both limits, so a stored date exactly on a limit is also
            // moved. Only the year is replaced, taken from today minus 30, while day and month of
            // the stored date stay.
            initiallySelectedCalendar.set(Calendar.YEAR, todayCalendar.get(Calendar.YEAR)-30);
        }

        // the picker opens at the initially selected date
        openAtDate.setTime(initiallySelectedCalendar.getTime());

        // dateValidator that only allows dates within our desired range
        CalendarConstraints.DateValidator dateValidator = CompositeDateValidator.allOf(new ArrayList<CalendarConstraints.DateValidator>(){{
            // Forward accepts dates from minDate onward and Backward dates before maxDate; allOf
            // requires both, so the selectable days match the start and end bounds of the
            // constraints.
            add(DateValidatorPointForward.from(minDateCalendar.getTimeInMillis()));
            add(DateValidatorPointBackward.before(maxDateCalendar.getTimeInMillis()));
        }});

        Logger.debug("FacebookRegistrationOverviewFragmentRedesigned", "start: " + minDateCalendar.getTime().toString() + " end: " + maxDateCalendar.getTime().toString() + " openAt: " + openAtDate.getTime().toString());

        // build date picker
        CalendarConstraints calendarConstraints = new CalendarConstraints.Builder()
                .setValidator(dateValidator)
                .setStart(minDateCalendar.getTimeInMillis())
                .setEnd(maxDateCalendar.getTimeInMillis())
                .setOpenAt(openAtDate.getTimeInMillis())
                .build();

        // Calendar input mode with the app theme. The selection starts at openAtDate, so the
        // opened month and the highlighted day agree.
        MaterialDatePicker<Long> picker = MaterialDatePicker.Builder.datePicker()
                .setTheme(ResourceIdTable.datePickerTheme)
                .setInputMode(MaterialDatePicker.INPUT_MODE_CALENDAR)
                .setTitleText(StyleResourceIds.dateOfBirthPickerTitle)
                .setCalendarConstraints(calendarConstraints)
                .setSelection(openAtDate.getTimeInMillis())
                .build();

        picker.addOnPositiveButtonClickListener(new MaterialPickerOnPositiveButtonClickListener<Long>() {
            @Override
            public void onPositiveButtonClick(Long selection) {
                // The selection is UTC milliseconds of the chosen day, turned straight into a
                // Date.
                Date result = new Date(selection);
                Logger.debug("FacebookRegistrationOverviewFragmentRedesigned", "result: " + result.getTime());
                // only set birthday if it differs from current setting
                if ((dateOfBirth == null || result.getDate() != dateOfBirth.getDate() || result.getMonth() != dateOfBirth.getMonth() || result.getYear() != dateOfBirth.getYear()))
                {
                    dateOfBirth = result;
                    String formattedDate = AppUtils.formatDate(result, 2);
                    // The field is cleared before the new text is set, so every new birthday
                    // causes two text changes in the field.
                    dateOfBirthInput.setText(null);
                    dateOfBirthInput.setText(formattedDate);
                    // The date field's controller does not validate on input, so this call is what
                    // puts the new birthday into the request parameters.
                    validateRegistrationData(false);
                }
            }
        });
        picker.addOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Cleared on any dismissal, whether a date was confirmed or not, so the picker can
                // be opened again.
                birthdayPickerOpen = false;
            }
        });

        // show date picker
        if (!picker.isAdded() && MainActivity.getInstance().isInForeground())
        {
            picker.show(MainActivity.getInstance().getSupportFragmentManager(), "BirthdayPicker");
        }
    }

    /**
     * Shows the location progress and schedules the delay notification and the timeout of a pending location request
     */
    private void scheduleLocationRequestTimeout()
    {
        // Delayed work is posted on the switch view, so without a bound switch no spinner or
        // timeout is set up.
        if (locationSwitch == null)
        {
            return;
        }

        setProgressVisible(true);

        // After 2000 ms a request that is still pending gets a notification bound to the location
        // input; it is shown 200 ms later, and only if the request is still pending and the page
        // still in front.
        locationSwitch.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (locationRequestPending.get())
                {
                    // clear what was shown before
                    NotificationManager2.getInstance().dismissAll();
                    // notification that the lookup is taking longer than expected
                    final HashMap args = NotificationManager2.getInstance().getArgsFactory().buildConnectionNotification(null);
                    args.put(NotificationArgs.Args_NotificationContent, MyApplication.getInstance().getString(StyleResourceIds.locationLookupDelayedText));
                    args.put(NotificationArgs.Args_NotificationBindToInput, Boolean.TRUE);
                    // show with a small delay
                    locationInputLayout.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Checked again because the request can finish within those 200 ms.
                            if (locationRequestPending.get() && !isDetached() && !isRemoving() && MainActivity.getInstance().isInForeground())
                            {
                                NotificationManager2.getInstance().showAtView(locationInputLayout, Identifiers.NotificationIdentifier.Notification_General_Error, args);
                                // Scrolls so that the notification attached to the location field
                                // is in view.
                                scrollToBottom();
                            }
                        }
                    }, 200);
                }
            }
        }, 2000);

        // timeout
        locationSwitch.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // handle this only if it has not been handled by the receiver yet
                if (locationRequestPending.getAndSet(false))
                {
                    // After 6000 ms an unanswered request counts as failed: the flag is cleared,
                    // the failure is recorded in BasicRegistrationInformation, spinner and status
                    // text disappear and a connection error is shown.
                    BasicRegistrationInformation.getInstance().setLocationRequestFailed(true);
                    // remove progress bar
                    setProgressVisible(false);
                    locationStatusText.setVisibility(View.GONE);
                    // show error notification
                    final HashMap notificationExtras = NotificationManager2.getInstance().getArgsFactory().buildConnectionNotification(null);
                    NotificationManager2.getInstance().show(Identifiers.NotificationIdentifier.Notification_General_Error, notificationExtras);
                }
                // clear what was shown before
                NotificationManager2.getInstance().dismissAll();

                // 200 ms later, if the page is still in front, a rejected (state 4) username or
                // e-mail is validated again so its notification returns. When both are rejected
                // the e-mail wins if it has focus, otherwise the username does.
                locationSwitch.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDetached() && !isRemoving() && MainActivity.getInstance().isInForeground())
                        {
                            if (usernameController.getState() == 4 && emailController.getState() == 4)
                            {
                                if (emailInput.hasFocus()) {
                                    emailController.validate(emailController.getText());
                                } else {
                                    usernameController.validate(usernameController.getText());
                                }
                            }
                            else if (usernameController.getState() == 4) {
                                usernameController.validate(usernameController.getText());
                            }
                            else if (emailController.getState() == 4) {
                                emailController.validate(emailController.getText());
                            }
                        }
                    }
                }, 200);
            }
        }, 6000);
    }

    /**
     * Tracks the avatar motion: marks a transition as running, sets the selected and unselected
     * border colours when it starts, and maps the completed constraint id back to
     * currentLayoutState.
     */
    private final MotionLayout.TransitionListener transitionListener = new MotionLayout.TransitionListener()
    {
        @Override
        public void onTransitionStarted(MotionLayout motionLayout, int startId, int endId)
        {
            Logger.debug("FacebookRegistrationOverviewFragmentRedesigned", "registrationDebug:     _localTransitionListener - onTransitionStarted");
            transitionInProgress.set(true);

            // getContext is null once the fragment is detached; the border colours are then
            // skipped, but the progress flag is still set.
            if (getContext() != null)
            {
                // Borders follow desiredLayoutState rather than the end id, so both
                // DEFAULT_AVATAR_IS_SELECTED and NO_USER_AVATAR_FOUND highlight the default
                // avatar.
                if (desiredLayoutState == LayoutStateIdentifier.USER_AVATAR_IS_SELECTED)
                {
                    userAvatarView.setBorderColor(ContextCompat.getColor(FacebookRegistrationOverviewFragmentRedesigned.this.getContext(), ColorStringIds.borderSelectedColor));
                    defaultAvatarView.setBorderColor(ContextCompat.getColor(FacebookRegistrationOverviewFragmentRedesigned.this.getContext(), ColorStringIds.borderUnselectedColor));
                }
                else
                {
                    userAvatarView.setBorderColor(ContextCompat.getColor(FacebookRegistrationOverviewFragmentRedesigned.this.getContext(), ColorStringIds.borderUnselectedColor));
                    defaultAvatarView.setBorderColor(ContextCompat.getColor(FacebookRegistrationOverviewFragmentRedesigned.this.getContext(), ColorStringIds.borderSelectedColor));
                }
            }
        }

        @Override
        public void onTransitionChange(MotionLayout motionLayout, int startId, int endId, float progress) {}

        @Override
        public void onTransitionCompleted(MotionLayout motionLayout, int currentId)
        {
            Logger.debug("FacebookRegistrationOverviewFragmentRedesigned", "registrationDebug:     _localTransitionListener - onTransitionCompleted");
            // An end id outside the three known constraint sets leaves currentLayoutState
            // unchanged, but the progress flag below is cleared in every case.
            if (currentId == ResourceIds.userAvatarSelectedState)
            {
                Logger.debug("FacebookRegistrationOverviewFragmentRedesigned", "registrationDebug:     _localTransitionListener - onTransitionCompleted - currentStateId = USER_AVATAR_IS_SELECTED");
                currentLayoutState = LayoutStateIdentifier.USER_AVATAR_IS_SELECTED;
            }
            else if (currentId == ResourceIds.defaultAvatarSelectedState)
            {
                Logger.debug("FacebookRegistrationOverviewFragmentRedesigned", "registrationDebug:     _localTransitionListener - onTransitionCompleted - currentStateId = DEFAULT_AVATAR_IS_SELECTED");
                currentLayoutState = LayoutStateIdentifier.DEFAULT_AVATAR_IS_SELECTED;
            }
            else if (currentId == ResourceIds.noUserAvatarState)
            {
                Logger.debug("FacebookRegistrationOverviewFragmentRedesigned", "registrationDebug:     _localTransitionListener - onTransitionCompleted - currentStateId = DEFAULT_AVATAR_IS_SELECTED");
                currentLayoutState = LayoutStateIdentifier.NO_USER_AVATAR_FOUND;
            }

            transitionInProgress.set(false);
        }

        @Override
        public void onTransitionTrigger(MotionLayout motionLayout, int triggerId, boolean positive, float progress) {}
    };

    /**
     * Acts only while the inherited keyboardVisible flag is set; it clears focus from both text
     * fields and from the activity before hiding the keyboard.
     */
    private void dismissKeyboard()
    {
        if (keyboardVisible)
        {
            usernameInput.clearFocus();
            emailInput.clearFocus();
            MainActivity.getInstance().clearCurrentFocus();
            NavigationManager.getInstance().hideKeyboard();
        }
    }

    /**
     * Sets initPending only for a Google, Instagram or Apple registration status whose provider
     * still holds its account, auth code or id token; every other case returns early.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // prefill the form once if data of a google, instagram or apple login is available
        if ((BasicRegistrationInformation.currentLoginStatus != AppCurrentLoginStatus.App_Google_Registration_Empty_Data
                && BasicRegistrationInformation.currentLoginStatus != AppCurrentLoginStatus.App_Google_Registration_Full_Data || GoogleLoginManager.getInstance().getAccount() == null)
                && (BasicRegistrationInformation.currentLoginStatus != AppCurrentLoginStatus.App_Instagram_Registration_Empty_Data
                && BasicRegistrationInformation.currentLoginStatus != AppCurrentLoginStatus.App_Instagram_Registration_Full_Data || AuthCodeStore.getInstance().getAuthCode() == null
                || AuthCodeStore.getInstance().getAuthCode().isEmpty()) && (BasicRegistrationInformation.currentLoginStatus != AppCurrentLoginStatus.App_Apple_Registration_Empty_Data
                && BasicRegistrationInformation.currentLoginStatus != AppCurrentLoginStatus.App_Apple_Registration_Full_Data || AppleLoginManager.getInstance().getIdToken() == null))
        {
            // Each bracket is true when its provider does not apply or lacks its data, and the
            // early return needs all three. So one usable provider is enough to set initPending.
            // Example: an Apple status with an id token makes the third bracket false.
            return;
        }

        initPending = true;
    }

    /**
     * Handles the Places autocomplete result by showing the place name, marking the field and
     * handing the place to the location manager; a canceled result only hides the keyboard.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        if (requestCode == RegistrationFlow.AUTOCOMPLETE_REQUEST_CODE)
        {
            if (resultCode == Activity.RESULT_OK && intent != null)
            {
                locationController.reset();
                final Place place = Autocomplete.getPlaceFromIntent(intent);
                // The earlier geocoded area is cleared before the new place is handed to the
                // location manager.
                BasicRegistrationInformation.getInstance().geocodedArea = null;

                if (StringUtils.isNotBlank(place.getName()))
                {
                    locationInput.setText(place.getName());
                }
                // State 2 stays until a later setFieldState moves it on, such as the geocoder
                // receiver setting 3 or 4.
                setFieldState(RegistrationFieldIdentifier.LOCATION, 2);
                MainActivity.getInstance().getLocationManager().onPlaceSelected(place);
            }

            // Runs for every autocomplete result, including a canceled one.
            dismissKeyboard();
        }
    }

    /**
     * Registers nine broadcast actions for eight receivers and attaches every view listener. It is
     * called from onStart and undone by unregisterListeners in onStop, so the receivers are only
     * active while the page is started.
     */
    private void registerListeners()
    {
        try
        {
            LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(locationRequestFinishedReceiver, new IntentFilter("DEVICE_LOCATION_MANAGER_LOCATION_REQUEST_FINISHED"));

            LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(geocoderAddressReceiver, new IntentFilter("DEVICE_LOCATION_MANAGER_GEOCODER_ADDRESS_DETAILS_REQUEST_FINISHED"));

            LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(locationProviderReceiver, new IntentFilter("DEVICE_LOCATION_MANAGER_LOCATION_PROVIDER_STATE_CHANGED"));

            LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(permissionDeniedReceiver, new IntentFilter("DEVICE_LOCATION_MANAGER_LOCATION_PERMISSION_WAS_DENIED_PERMANENTLY"));

            LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(permissionGrantedReceiver, new IntentFilter("DEVICE_LOCATION_MANAGER_LOCATION_PERMISSION_IS_GRANTED"));

            LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(locationCanceledReceiver, new IntentFilter("DEVICE_LOCATION_MANAGER_LOCATION_CANCELED"));

            // The canceled and the canceled-on-rationale actions both go to
            // locationCanceledReceiver, which stops the spinner and resyncs the switch.
            LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(locationCanceledReceiver, new IntentFilter("DEVICE_LOCATION_MANAGER_CANCELED_ON_RATIONALE"));

            LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(validateResultReceiver, new IntentFilter("NOTIF_Validate_Request_Finished"));

            LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(facebookLoginReceiver, new IntentFilter("NOTIF_FacebookManager_Graph_Api_Call_Finished"));
        }
        catch (Throwable tr)
        {
            // A failure while registering is reported, and the view listeners below are still
            // attached.
            CrashReporter.report(tr);
        }

        if (MyApplication.getInstance() != null)
        {
            if (motionLayout != null)
            {
                motionLayout.setTransitionListener(transitionListener);
            }

            if (userAvatarView != null)
            {
                userAvatarView.setOnClickListener(clickListener);
            }

            if (defaultAvatarView != null)
            {
                defaultAvatarView.setOnClickListener(clickListener);
            }

            if (femaleButton != null)
            {
                femaleButton.setOnClickListener(clickListener);
            }

            if (maleButton != null)
            {
                maleButton.setOnClickListener(clickListener);
            }

            if (ownGenderButton != null)
            {
                ownGenderButton.setOnClickListener(clickListener);
            }

            if (searchGenderButton != null)
            {
                searchGenderButton.setOnClickListener(clickListener);
            }

            if (usernameInput != null)
            {
                // On the keyboard's Next action the cursor moves to the end of the e-mail text
                // when it sits at position 0 with no selection. Returning false leaves the focus
                // move itself to the system.
                usernameInput.setOnEditorActionListener(new TextView.OnEditorActionListener(){
                    @Override
                    public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
                    {
                        if (actionId == EditorInfo.IME_ACTION_NEXT)
                        {
                            // place the cursor at the end of the e-mail field
                            if (emailInput.getText() != null && emailInput.getSelectionStart() == 0 && emailInput.getSelectionEnd() == 0)
                            {
                                emailInput.setSelection(emailInput.getText().length());
                            }
                        }
                        return false;
                    }
                });

                // Gaining focus runs the selection logic; losing focus while still in state 1 puts
                // the field back to state 0.
                usernameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {

                        if (hasFocus) {
                            onUsernameInputSelected();
                        } else if (usernameController.getState() == 1) {
                            setFieldState(RegistrationFieldIdentifier.USERNAME, 0);
                        }
                    }
                });

                // The click listener covers taps on a field that already has focus, which cause no
                // focus change.
                usernameInput.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onUsernameInputSelected();
                    }
                });
            }

            // Called without a null check, so the controllers must exist here; onCreateView
            // creates them before onStart runs.
            usernameController.attach();

            if (emailInput != null)
            {
                emailInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            onEmailInputSelected();
                        } else if (emailController.getState() == 1) {
                            setFieldState(RegistrationFieldIdentifier.E_MAIL, 0);
                        }
                    }
                });

                emailInput.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onEmailInputSelected();
                    }
                });
            }

            emailController.attach();

            if (dateOfBirthInput != null)
            {
                // Date and location fields open the date picker and the Places autocomplete
                // through clickListener instead of taking typed input.
                dateOfBirthInput.setOnClickListener(clickListener);
            }

            dateOfBirthController.attach();

            if (locationInput != null)
            {
                locationInput.setOnClickListener(clickListener);
            }

            locationController.attach();

            if (locationSwitch != null)
            {
                locationSwitch.setOnCheckedChangeListener(locationSwitchListener);
            }

            if (continueButton != null)
            {
                continueButton.setOnClickListener(clickListener);
            }

            if (backButton != null)
            {
                backButton.setOnClickListener(clickListener);
            }

            if (scrollView != null)
            {
                scrollView.registerListeners();
            }
        }
    }

    /**
     * Registration happens on each start so that it pairs with the unregistration in onStop.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        registerListeners();
    }

    /**
     * Inflates the layout, binds the views, creates or rebinds the four StateAnimators, and
     * chooses between the terms text and the plain continue label.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Logger.debug("FacebookRegistrationOverviewFragmentRedesigned", "facebookDebug:    onCreateView()");
        // Inflate the layout for this fragment

        rootView = inflater.inflate(LayoutIds2.registrationLayout, container, false);

        // Without an activity the inflated view is returned with no field set up.
        if (rootView == null || getActivity() == null || getActivity().getApplicationContext() == null)
        {
            return rootView;
        }

        scrollView = rootView.findViewById(ResourceIds.scrollView);
        scrollView.bindIndicatorsAndHide(ResourceIds.scrollIndicatorTop, ResourceIds.scrollIndicatorBottom, 0L);

        motionLayout = rootView.findViewById(ResourceIds.motionLayout);
        userAvatarView = rootView.findViewById(ResourceIds.userAvatar);
        defaultAvatarView = rootView.findViewById(ResourceIds.defaultAvatar);

        if ((BasicRegistrationInformation.currentLoginStatus == AppCurrentLoginStatus.App_Instagram_Registration_Empty_Data || BasicRegistrationInformation.currentLoginStatus == AppCurrentLoginStatus.App_Instagram_Registration_Full_Data) && AuthCodeStore.getInstance().getAuthCode() != null && !AuthCodeStore.getInstance().getAuthCode().isEmpty())
        {
            // hide the avatars for instagram users
            motionLayout.setVisibility(View.GONE);
        }

        // Picks the default avatar from the current own gender: female gives the female drawable,
        // anything else the male one.
        updateDefaultAvatar();
        defaultAvatarView.setImageResource(defaultAvatarResId);

        ownGenderButton = rootView.findViewById(ResourceIds.ownGenderButton);
        searchGenderButton = rootView.findViewById(ResourceIds.searchGenderButton);
        femaleButton = rootView.findViewById(ResourceIds.femaleButton);
        maleButton = rootView.findViewById(ResourceIds.maleButton);
        usernameInput = rootView.findViewById(ResourceIds.usernameInput);
        emailInput = rootView.findViewById(ResourceIds.emailInput);
        dateOfBirthInput = rootView.findViewById(ResourceIds.dateOfBirthInput);
        locationInput = rootView.findViewById(ResourceIds.locationInput);
        dateOfBirthSection = rootView.findViewById(ResourceIds.dateOfBirthSection);
        locationSection = rootView.findViewById(ResourceIds.locationSection);
        locationStatusText = rootView.findViewById(ResourceIds.locationStatusText);
        locationSwitch = rootView.findViewById(ResourceIds.locationSwitch);
        locationProgressBar = rootView.findViewById(ResourceIds.locationProgressBar);
        locationInputLayout = rootView.findViewById(ResourceIds.locationInputLayout);

        View genderSeparator = rootView.findViewById(ResourceIds.genderSeparator);
        continueButton = rootView.findViewById(ResourceIds.continueButton);
        backButton = rootView.findViewById(ResourceIds.backButton);
        termsText = rootView.findViewById(ResourceIds.termsText);
        // From Android 15 the back button's bottom margin grows by the activity's bottom inset so
        // the button is not covered by the system bar area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM)
        {
            ((ViewGroup.MarginLayoutParams)backButton.getLayoutParams() ).bottomMargin += MainActivity.getInstance().bottomInset;
        }

        usernameLayout = rootView.findViewById(ResourceIds.usernameLayout);
        emailLayout = rootView.findViewById(ResourceIds.emailLayout);
        dateOfBirthLayout = rootView.findViewById(ResourceIds.dateOfBirthLayout);

        LottieAnimationView usernameAnimationView = rootView.findViewById(ResourceIds.usernameAnimation);
        LottieAnimationView emailAnimationView = rootView.findViewById(ResourceIds.emailAnimation);
        LottieAnimationView dateOfBirthAnimationView = rootView.findViewById(ResourceIds.dateOfBirthAnimation);
        LottieAnimationView locationAnimationView = rootView.findViewById(ResourceIds.locationAnimation);

        // Controllers outlive the view: the first view creates them, and later views bind the new
        // widgets to the same instances instead of making new ones.
        if (usernameController == null)
        {
            // scrollToField and onWarning treat callback id 2 as the username and 5 as the e-mail
            // field, matching the values given here; date and location use 6 and 7.
            usernameController = new StateAnimator(usernameInput, usernameAnimationView, 2, usernameLayout, this);
        }
        else
        {
            usernameController.bind(usernameInput, usernameAnimationView, 2, usernameLayout, this);
        }

        if (emailController == null)
        {
            emailController = new StateAnimator(emailInput, emailAnimationView, 5, emailLayout, this);
        }
        else
        {
            emailController.bind(emailInput, emailAnimationView, 5, emailLayout, this);
        }

        if (dateOfBirthController == null)
        {
            dateOfBirthController = new StateAnimator(dateOfBirthInput, dateOfBirthAnimationView, 6, dateOfBirthLayout, this);
            // Date and location text is never typed, so input-driven validation is turned off.
            // This is set once on creation and the instance keeps it across rebinds.
            dateOfBirthController.setValidateOnInput(false);
        }
        else
        {
            dateOfBirthController.bind(dateOfBirthInput, dateOfBirthAnimationView, 6, dateOfBirthLayout, this);
        }

        if (locationController == null)
        {
            locationController = new StateAnimator(locationInput, locationAnimationView, 7, locationInputLayout, this);
            locationController.setValidateOnInput(false);
        }
        else
        {
            locationController.bind(locationInput, locationAnimationView, 7, locationInputLayout, this);
        }

        // show the terms text unless the legals have already been consented
        if(BasicRegistrationInformation.getInstance().isLegalConsentRequired())
        {
            // Net effect: the terms are hidden only when consent is required and already given;
            // every other case shows them.
            if(BasicRegistrationInformation.getInstance().hasLegalsConsented())
            {
                showTermsText(false);
            }
            else
            {
                showTermsText(true);
            }
        }
        else
        {
            showTermsText(true);
        }

        // The search gender button and its separator are made visible whatever the layout default
        // is.
        searchGenderButton.setVisibility(View.VISIBLE);
        genderSeparator.setVisibility(View.VISIBLE);

        currentLayoutState = LayoutStateIdentifier.NO_USER_AVATAR_FOUND;
        return rootView;
    }

    /**
     * Plays the activity's registration transition on its root motion layout, then applies the
     * remembered e-mail lock to the new view.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        if (MainActivity.getInstance().rootMotionLayout != null)
        {
            MainActivity.getInstance().rootMotionLayout.setTransition(ResourceIds.registrationTransition);
            MainActivity.getInstance().rootMotionLayout.transitionToEnd();
        }
        setEmailLocked(emailLocked);
    }

    /**
     * Receives the result of the device location request started by autoFillLocation.
     */
    protected BroadcastReceiver locationRequestFinishedReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Logger.debug("FacebookRegistrationOverviewFragmentRedesigned","registerDebug:    locationRequestFinishedReceiver - onReceive");
            if (getActivity() == null || getActivity().isFinishing() || isDetached() || isRemoving())
            {
                // the fragment this listener was meant for isn't here anymore
                return;
            }

            // The address lookup runs only when the request succeeded and was still pending;
            // getAndSet(false) claims it, so the 6000 ms timeout later finds nothing to do. The
            // spinner stays until the geocoder receiver hides it.
            if (intent.getBooleanExtra("DEVICE_LOCATION_MANAGER_SUCCESS", false) && locationRequestPending.getAndSet(false))
            {
                // a location was found, request its address details
                MainActivity.getInstance().getLocationManager().fillAddressFromLastLocation(false);
            }
            else
            {
                Logger.debug("FacebookRegistrationOverviewFragmentRedesigned","registerDebug:    locationRequestFinishedReceiver - onReceive - DEVICE_LOCATION_MANAGER_SUCCESS == false or not waiting for result");
                // A failed result, or one that was no longer pending, hides the spinner and status
                // text and drops the pending flag.
                setProgressVisible(false);
                locationStatusText.setVisibility(View.GONE);
                locationRequestPending.set(false);
            }
        }
    };

    /**
     * Reacts to the e-mail field being selected. When username and e-mail are both rejected, all
     * notifications close and only the e-mail one comes back 200 ms later; an idle field (state 0)
     * moves to 1.
     */
    private void onEmailInputSelected()
    {
        if (usernameController.getState() == 4 && emailController.getState() == 4)
        {
            // both fields are rejected: clear the shown notifications and show the one of the e-mail field again
            NotificationManager2.getInstance().dismissAll();
            emailInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked after the delay because the fragment may be leaving in the meantime.
                    if (!isDetached() && !isRemoving() && MainActivity.getInstance().isInForeground()) {
                        emailController.validate(emailController.getText());
                    }
                }
            }, 200);
        }
        else
        if (emailController.getState() == 0)
        {
            setFieldState(RegistrationFieldIdentifier.E_MAIL, 1);
        }

        // Checked independently of the branch above, so a rejected e-mail also scrolls the next
        // section into view when both fields are rejected.
        if (emailController.getState() == 4)
        {
            scrollToField(5, true);
        }
    }

    /**
     * Mirror of onEmailInputSelected for the username field, scrolling with id 2.
     */
    private void onUsernameInputSelected()
    {
        if (usernameController.getState() == 4 && emailController.getState() == 4)
        {
            // both fields are rejected: clear the shown notifications and show the one of the username field again
            NotificationManager2.getInstance().dismissAll();
            usernameInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isDetached() && !isRemoving() && MainActivity.getInstance().isInForeground()) {
                        usernameController.validate(usernameController.getText());
                    }
                }
            }, 200);
        }
        else
        if (usernameController.getState() == 0)
        {
            setFieldState(RegistrationFieldIdentifier.USERNAME, 1);
        }

        if (usernameController.getState() == 4)
        {
            scrollToField(2, true);
        }
    }

    // scrolls down if the field following the given one is not visible
    private void scrollToField(int fieldId, boolean delayScrolling)
    {
        // The scroll view's hit rect is passed to getLocalVisibleRect, which overwrites it with
        // the tested view's visible part; the boolean result says whether any of that view is on
        // screen.
        final Rect scrollBounds = new Rect();
        scrollView.getHitRect(scrollBounds);

        // divisor of the scroll step, 0 means no scrolling
        int scrollStrength = 1;

        // Username (2): no scroll when the e-mail field is visible, a third of the step when only
        // the date section is visible, the full step otherwise. E-mail (5): the same, using the
        // date field and the location section. Any other id never scrolls.
        if (fieldId == 2)
        {
            // username
            if (emailInput.getLocalVisibleRect(scrollBounds))
            {
                // e-mail visible - leave it as is
                scrollStrength = 0;
            }
            else if (dateOfBirthSection.getLocalVisibleRect(scrollBounds))
            {
                scrollStrength = 3;
            }
        }
        else if (fieldId != 5 || dateOfBirthInput.getLocalVisibleRect(scrollBounds))
        {
            // not the e-mail field, or date of birth visible - leave it as is
            scrollStrength = 0;
        }
        else if (locationSection.getLocalVisibleRect(scrollBounds))
        {
            scrollStrength = 3;
        }

        if (scrollStrength > 0)
        {
            // The value is copied to a final local for the delayed runnable; a strength of 3 means
            // scrollDownBy(3), so a 300 px step scrolls 100 px.
            final int finalScrollStrength = scrollStrength;
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isDetached() && !isRemoving()) {
                        scrollDownBy(finalScrollStrength);
                    }
                }
            }, delayScrolling ? 200 : 0);
        }
    }

    /**
     * Scrolls by the scrollStepDimen pixel size divided by scrollStrength, using integer division;
     * scrollToField never passes 0 because it skips that case.
     */
    private void scrollDownBy(int scrollStrength)
    {
        scrollView.smoothScrollBy(0, MyApplication.getInstance().getResources().getDimensionPixelSize(ViewIds.scrollStepDimen) / scrollStrength);
    }

    /**
     * A change of the location provider state retries the autofill, which itself checks the switch
     * and the stored preference.
     */
    private final BroadcastReceiver locationProviderReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (getActivity() == null || getActivity().isFinishing() || isDetached() || isRemoving())
            {
                // the fragment this listener was meant for isn't here anymore
                return;
            }

            autoFillLocation();
        }
    };

    /**
     * Fills in the location if the location switch is on: uses an already known area or starts a location request
     */
    private void autoFillLocation()
    {
        // Both the switch and the stored preference must be on; when either is off nothing is
        // requested and the field is left as it is.
        if (!locationSwitch.isChecked() || !SharedPreferencesManager.getInstance().isLocationToggleOn())
        {
            return;
        }

        // Case 1: an auto-filled area with a city and coordinates is reused at once. It becomes
        // the validated area and the field goes to state 3 without waiting for a new location.
        if (BasicRegistrationInformation.getInstance().autoFilledArea != null && BasicRegistrationInformation.getInstance().autoFilledArea.getCity() != null && BasicRegistrationInformation.getInstance().autoFilledArea.getLatLng() != null && locationInput != null)
        {
            Logger.debug("FacebookRegistrationOverviewFragmentRedesigned", "ls_debug:    autoFillLocation() - first condition");

            BasicRegistrationInformation.getInstance().setValidatedArea(BasicRegistrationInformation.getInstance().autoFilledArea);

            locationInput.setText(BasicRegistrationInformation.getInstance().getValidatedArea().getCity());
            selectedLocation = BasicRegistrationInformation.getInstance().getValidatedArea();
            setFieldState(RegistrationFieldIdentifier.LOCATION, 3);
            validateRegistrationData(false);
            Logger.debug("FacebookRegistrationOverviewFragmentRedesigned", "registerDebug:    validatedautoFillCity used: " + BasicRegistrationInformation.getInstance().getValidatedArea().getCity());
        }
        else if (MainActivity.getInstance().getLocationManager().isLocationEnabled() && ContextCompat.checkSelfPermission(MyApplication.getInstance(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && SharedPreferencesManager.getInstance().isLocationToggleOn())
        {
            // Case 2: location enabled, coarse permission granted and the preference on start a
            // new request, guarded by the pending flag.
            Logger.debug("FacebookRegistrationOverviewFragmentRedesigned", "ls_debug:    autoFillLocation() - second condition");

            // start the location request unless one is already pending
            if (!locationRequestPending.getAndSet(true))
            {
                Logger.debug("FacebookRegistrationOverviewFragmentRedesigned", "ls_debug:    autoFillLocation() - location provider is enabled --> starting locationRequest");
                // The spinner and both delayed checks are set up before the request is issued.
                scheduleLocationRequestTimeout();
                MainActivity.getInstance().getLocationManager().getLocation(false, true);
            }
        }
        else
        {
            // the location provider is off or the location permission hasn't been granted
            MainActivity.getInstance().requestLocationAccess();
            Logger.debug("FacebookRegistrationOverviewFragmentRedesigned", "ls_debug:    autoFillLocation() - third condition");
        }
    }

    /**
     * A permanently denied permission also runs autoFillLocation; with the permission still
     * missing it reaches its third case and calls requestLocationAccess.
     */
    private final BroadcastReceiver permissionDeniedReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (getActivity() == null || getActivity().isFinishing() || isDetached() || isRemoving())
            {
                // the fragment this listener was meant for isn't here anymore
                return;
            }

            autoFillLocation();
        }
    };

    /**
     * Once the permission is granted, autoFillLocation can take its second case and start the
     * request.
     */
    private final BroadcastReceiver permissionGrantedReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (getActivity() == null || getActivity().isFinishing() || isDetached() || isRemoving())
            {
                // the fragment this listener was meant for isn't here anymore
                return;
            }

            autoFillLocation();
        }
    };

    /**
     * Handles both cancel actions: stops the spinner, sets the switch again from permission,
     * provider and preference, and drops the pending flag.
     */
    private final BroadcastReceiver locationCanceledReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (getActivity() == null || getActivity().isFinishing() || isDetached() || isRemoving())
            {
                // the fragment this listener was meant for isn't here anymore
                return;
            }

            setProgressVisible(false);
            locationStatusText.setVisibility(View.GONE);
            updateLocationSwitch();
            locationRequestPending.set(false);
        }
    };

    /**
     * Passed to the location error notifications; it clears the city text only while the location
     * field is still rejected and the app is in front.
     */
    private final Runnable clearCityRunnable = new Runnable() {
        @Override
        public void run() {
            if (locationController.getState() == 4 && MainActivity.getInstance().isInForeground())
            {
                locationInput.setText(null);
            }
        }
    };

    /**
     * With true it shows the current validity of every field, validating locally or showing stored
     * notifications again; with false it fills a request from the values on screen. Both paths
     * refresh the gender labels, default avatar and continue button, and only the false path can
     * send the request.
     */
    private void validateRegistrationData(boolean validateCurrentState)
    {
        updateDefaultAvatar();

        // values that are sent to the server for validation
        ValidateRegistrationRequestDto parameter = new ValidateRegistrationRequestDto();

        // gender
        if (ownGender != null)
        {
            // Female marks the female button as selected; any other gender marks the male button.
            ownGenderButton.setText(IdentifierLabels.genderLabel(ownGender));
            if (ownGender == GenderIdentifier.FEMALE)
            {
                femaleButton.applyStyle(ResourceIdTable.selectedStyle, ColorStringIds.enabledColor);
                maleButton.applyStyle(ResourceIdTable.unselectedStyle, ColorStringIds.inactiveColor);
            }
            else
            {
                femaleButton.applyStyle(ResourceIdTable.unselectedStyle, ColorStringIds.inactiveColor);
                maleButton.applyStyle(ResourceIdTable.selectedStyle, ColorStringIds.enabledColor);
            }

            parameter.setGender(ownGender);
        }
        if (searchGender != null)
        {
            searchGenderButton.setText(IdentifierLabels.searchGenderLabel(searchGender));
            parameter.setSearchGender(searchGender);
        }

        // username
        if (validateCurrentState)
        {
            // For a rejected username that has stored notification args for its current text, the
            // stored notification is shown again instead of validating; otherwise the controller
            // validates the text.
            if (usernameController.getState() == 4 &&  usernameController.getNotificationArgs() != null && usernameController.getNotificationArgs().containsKey(usernameController.getText()))
            {
                NotificationManager2.getInstance().showAtView(usernameLayout, Identifiers.NotificationIdentifier.Unspecified, (HashMap) usernameController.getNotificationArgs().get(usernameController.getText()));
            }
            else
            {
                usernameController.validate(usernameController.getText());
            }
        }
        else
        {
            // The request path puts in the current username text whatever its field state;
            // validateResultReceiver later compares the reply against the text on screen.
            parameter.setUsername(usernameController.getText());
        }

        // email
        if (validateCurrentState)
        {
            if (emailController.getState() == 4 &&  emailController.getNotificationArgs() != null && emailController.getNotificationArgs().containsKey(emailController.getText()))
            {
                // Shown only while the e-mail field is enabled and visible, so a locked provider
                // e-mail gets no notification attached to it.
                if(emailInput.isEnabled() && emailLayout.isEnabled() && emailLayout.getVisibility() == View.VISIBLE)
                {
                    NotificationManager2.getInstance().showAtView(emailLayout, Identifiers.NotificationIdentifier.Unspecified, (HashMap) emailController.getNotificationArgs().get(emailController.getText()));
                }
            }
            else
            {
                emailController.validate(emailController.getText());
            }
        }
        else
        {
            parameter.setMail(emailController.getText());
        }

        // dob
        if (dateOfBirth != null)
        {
            // A set birthday is sent in both modes; only when none is set does the current-state
            // path validate the empty date field.
            parameter.setDateOfBirth(dateOfBirth);
        }
        else if (validateCurrentState)
        {
            dateOfBirthController.validate(dateOfBirthController.getText());
        }

        // location
        if (validateCurrentState)
        {
            locationController.validate(locationController.getText());
        }
        else
        {
            // The location is added only when continue was requested, the field is in state 3 and
            // the area has a country, a city and at least one of zip code, place id or
            // coordinates. Example: country and city with only coordinates qualify.
            if (selectedLocation != null && locationController.getState() == 3 && selectedLocation.getCountryCode() != null && !selectedLocation.getCountryCode().isEmpty() && selectedLocation.getCity() != null && !selectedLocation.getCity().isEmpty() && ((selectedLocation.getZipCode() != null && !selectedLocation.getZipCode().isEmpty()) || (selectedLocation.getGooglePlaceId() != null && !selectedLocation.getGooglePlaceId().isEmpty()) || selectedLocation.getLatLng() != null) && continueRequested)
            {
                if (selectedLocation.getCountryCode() != null && !selectedLocation.getCountryCode().isEmpty())
                {
                    parameter.setCountry(selectedLocation.getCountryCode());
                }

                if (selectedLocation.getCity() != null && !selectedLocation.getCity().isEmpty())
                {
                    parameter.setCity(selectedLocation.getCity());
                }

                if (selectedLocation.getZipCode() != null && !selectedLocation.getZipCode().isEmpty())
                {
                    parameter.setZipCode(selectedLocation.getZipCode());
                }

                if (selectedLocation.getGooglePlaceId() != null && !selectedLocation.getGooglePlaceId().isEmpty())
                {
                    parameter.setGooglePlaceId(selectedLocation.getGooglePlaceId());
                }

                if (selectedLocation.getLatLng() != null)
                {
                    parameter.setRegLatLon(selectedLocation.getLatLng().toString());
                }
            }

            // A rejected location scrolls the page to the bottom so the location field comes into
            // view.
            if (locationController.getState() == 4)
            {
                scrollToBottom();
            }
        }

        // Runs before the send check, so a field that is not accepted disables the button and
        // clears continueRequested, which stops the request below.
        updateContinueButton();

        // start the server validation
        if (!validateCurrentState && continueRequested && continueButton.isEnabled())
        {
            Logger.debug("FacebookRegistrationOverviewFragmentRedesigned", "facebookDebug:    validateUserData() - startingValidation");
            // validateResultReceiver handles replies that carry this request object, and the
            // keyboard is hidden as soon as it is sent.
            DataService.getInstance().validateRegistration(parameter);
            dismissKeyboard();
        }
    }

    /**
     * Turns a geocoded address into the location field: a country code is required, and a city is
     * needed for the field to be accepted.
     */
    private final BroadcastReceiver geocoderAddressReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Logger.debug("FacebookRegistrationOverviewFragmentRedesigned","registerDebug:    geocoderAddressDetailsRequestFinishedReceiver - onReceive");
            if (getActivity() == null || getActivity().isFinishing() || isDetached() || isRemoving())
            {
                // the fragment this listener was meant for isn't here anymore
                return;
            }

            // Spinner and keyboard are hidden for every broadcast, before the success check.
            setProgressVisible(false);
            dismissKeyboard();

            if (intent.getBooleanExtra("DEVICE_LOCATION_MANAGER_SUCCESS", false))
            {
                if (intent.getSerializableExtra("DEVICE_LOCATION_MANAGER_GEOCODER_ADDRESS_DETAILS_RESULT") instanceof AddressDetailsDto)
                {
                    AddressDetailsDto tempAddressDetails = (AddressDetailsDto) intent.getSerializableExtra("DEVICE_LOCATION_MANAGER_GEOCODER_ADDRESS_DETAILS_RESULT");

                    if (tempAddressDetails != null)
                    {
                        Logger.debug("FacebookRegistrationOverviewFragmentRedesigned","registerDebug:    geocoderAddressDetailsRequestFinishedReceiver - tempAddressDetails != null");
                        String countryCode = tempAddressDetails.getCountryCode();
                        String countryName = tempAddressDetails.getCountryName();
                        String locality = tempAddressDetails.getCity();
                        String zipCode = tempAddressDetails.getPostcode();
                        String googlePlaceId = tempAddressDetails.getGooglePlaceId();
                        // Coordinates are kept only when both are nonzero, latitude lies in -90 to
                        // 90 and longitude in -180 to 180. Example: latitude 48.1 with longitude
                        // 0.0 gives null because the longitude is zero.
                        LatLng latLon = tempAddressDetails.getLatitude() != 0.0 && tempAddressDetails.getLatitude() >= -90.0 && tempAddressDetails.getLatitude() <= 90.0 && tempAddressDetails.getLongitude() != 0.0 && tempAddressDetails.getLongitude() >= -180.0 && tempAddressDetails.getLongitude() <= 180.0 ? new LatLng(tempAddressDetails.getLatitude(), tempAddressDetails.getLongitude()) : null;

                        // update values
                        if (countryCode != null && !StringUtils.isBlank(countryCode))
                        {
                            // With country and city present the city is shown, the field goes to
                            // state 3, and a new area replaces selectedLocation.
                            if (locality != null && !StringUtils.isBlank(locality))
                            {
                                locationInput.setText(locality);
                                setFieldState(RegistrationFieldIdentifier.LOCATION, 3);
                                BasicRegistrationInformation.ValidatedRegistrationArea area = new BasicRegistrationInformation.ValidatedRegistrationArea(countryCode, countryName, zipCode, locality, googlePlaceId, latLon);
                                selectedLocation = area;
                            }
                            else
                            {
                                // unknown city
                                setFieldState(RegistrationFieldIdentifier.LOCATION, 4);
                                // The notification args are stored under the current field text in
                                // the controller before the notification is shown.
                                HashMap args = NotificationManager2.getInstance().getArgsFactory().buildOfflineNotification(clearCityRunnable);
                                locationController.putNotificationArgs(locationController.getText(), args);
                                NotificationManager2.getInstance().show(Identifiers.NotificationIdentifier.Unspecified, args);
                                selectedLocation = null;
                            }
                        }
                        else
                        {
                            // invalid country
                            setFieldState(RegistrationFieldIdentifier.LOCATION, 4);
                            HashMap args;
                            // With a city the country error is used and the city stays shown;
                            // without one a connection notification is used. In both cases
                            // selectedLocation is cleared.
                            if (locality != null && !StringUtils.isBlank(locality))
                            {
                                locationInput.setText(locality);
                                args = NotificationManager2.getInstance().getArgsFactory().createCountryErrorArgs(clearCityRunnable);
                            } else
                            {
                                args = NotificationManager2.getInstance().getArgsFactory().buildConnectionNotification(clearCityRunnable);
                            }
                            locationController.putNotificationArgs(locationController.getText(), args);
                            NotificationManager2.getInstance().show(Identifiers.NotificationIdentifier.Unspecified, args);
                            selectedLocation = null;
                        }
                    }
                    else
                    {
                        // Error
                        setFieldState(RegistrationFieldIdentifier.LOCATION, 4);
                        HashMap args = NotificationManager2.getInstance().getArgsFactory().buildOfflineNotification(clearCityRunnable);
                        locationController.putNotificationArgs(locationController.getText(), args);
                        NotificationManager2.getInstance().show(Identifiers.NotificationIdentifier.Unspecified, args);
                    }
                }

                // Revalidation runs for every successful broadcast, even when the extra is not an
                // AddressDetailsDto.
                validateRegistrationData(false);
            }
        }
    };

    /**
     * Handles the Facebook Graph profile: checks token and id, prefills the form, locks a provided
     * e-mail and selects the profile image when it is large enough.
     */
    private final BroadcastReceiver facebookLoginReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Set first, so even a failed broadcast stops onResume from fetching the profile
            // again.
            facebookLoginDone = true;

            try {
                final AccessToken token = AccessToken.getCurrentAccessToken();

                String fbToken = token != null ? token.getToken() : null;

                // The user id comes from the FACEBOOK_ID extra only when there is no current
                // token; since a missing token also leaves fbToken null, that case still takes the
                // failure branch below.
                String fbId = token!= null ? token.getUserId() : intent.getStringExtra("FACEBOOK_ID");

                // On failure the registration data is cleared, Facebook is logged out, the app
                // returns to the start page and a retry error is shown.
                if (!intent.getBooleanExtra("success", false) || fbToken == null || fbToken.isEmpty() || fbId == null || fbId.isEmpty())
                {
                    Logger.debug("FacebookRegistrationOverviewFragmentRedesigned", "registrationDebug:    _handleFacebookManagerLoginFinished() - no success");
                    BasicRegistrationInformation.getInstance().cleanUp(true);
                    // clear data associated to the facebook account
                    FacebookLoginManager.getInstance(MainActivity.getInstance()).logOut();
                    NavigationManager.getInstance().goToPage(Identifiers.PageIdentifier.PAGE_INITIAL_APP_START, null);
                    HashMap args = NotificationManager2.getInstance().getArgsFactory().buildRetryErrorNotification();
                    NotificationManager2.getInstance().show(Identifiers.NotificationIdentifier.Notification_General_Error, args);
                    return;
                } else {
                    Logger.debug("FacebookRegistrationOverviewFragmentRedesigned", "registrationDebug:    _handleFacebookManagerLoginFinished() - success");
                }

                // get all params that were returned from the GRAPH API
                String gender = intent.getStringExtra("FACEBOOK_GENDER");
                String fbDateOfBirth = intent.getStringExtra("FACEBOOK_DATE_OF_BIRTH");
                String fbTownId1 = intent.getStringExtra("FACEBOOK_LOCATION_ID");
                String fbCountryCode = intent.getStringExtra("FACEBOOK_LOCATION_COUNTRY_CODE");
                String fbCountry = intent.getStringExtra("FACEBOOK_LOCATION_COUNTRY");
                String fbCity = intent.getStringExtra("FACEBOOK_LOCATION_CITY");
                String fbZipCode = intent.getStringExtra("FACEBOOK_LOCATION_ZIP_CODE");
                // Double.MAX_VALUE marks a missing coordinate; applyRegistrationData treats it
                // like 0.0 and skips the coordinate lookup.
                double fbLatitude = intent.getDoubleExtra("FACEBOOK_LOCATION_LATITUDE", Double.MAX_VALUE);
                double fbLongitude = intent.getDoubleExtra("FACEBOOK_LOCATION_LONGITUDE", Double.MAX_VALUE);
                String fbUsername = intent.getStringExtra("FACEBOOK_USERNAME");
                String fbEmail = intent.getStringExtra("FACEBOOK_EMAIL");
                String fbImgUrl = intent.getStringExtra("FACEBOOK_PROFILE_IMAGE_URL");
                int fbImgWidth = intent.getIntExtra("FACEBOOK_PROFILE_IMAGE_WIDTH", 0);
                int fbImgHeight = intent.getIntExtra("FACEBOOK_PROFILE_IMAGE_HEIGHT", 0);
                // Defaults to true, so a broadcast without this flag never selects the user
                // avatar.
                boolean fbImgIsDefaultImage = intent.getBooleanExtra("FACEBOOK_PROFILE_IMAGE_IS_DEFAULT_IMAGE", true);
                // In the gender mapping below only "female" or "weiblich" give female; any other
                // value or null gives male.
                Logger.debug("FacebookRegistrationOverviewFragmentRedesigned", "registrationDebug:    _handleFacebookManagerLoginFinished() - facebookPictureUrl = " + fbImgUrl + " - fbImgIsDefaultImage = " + fbImgIsDefaultImage);

                // translate the GRAPH API params to versions that the app can use
                // gender
                GenderIdentifier genderQualifier = (gender != null && (gender.equals("female") || gender.equals("weiblich")) ? GenderIdentifier.FEMALE : GenderIdentifier.MALE);

                // email
                boolean emailVerified = false;
                // A non-empty e-mail counts as verified: NavigationManager's pending login fields
                // get provider, id, token and e-mail, and the field will be locked.
                if (fbEmail != null && !fbEmail.isEmpty()) {
                    Logger.debug("FacebookRegistrationOverviewFragmentRedesigned", "fbEmailDebug:    _handleFacebookManagerGraphApiCallFinished() - fbEmail != null && !fbEmail.isEmpty() --> fbEmail = -" + fbEmail + "-");
                    emailInput.setText(fbEmail);
                    NavigationManager.pendingLoginProvider = "facebook";
                    NavigationManager.pendingLoginUserId = fbId;
                    NavigationManager.pendingLoginToken = fbToken;
                    NavigationManager.pendingLoginEmail = fbEmail;
                    BasicRegistrationInformation.getInstance().setEmailVerified(true);
                    emailVerified = true;
                }

                Date dob = null;
                // dob
                if (fbDateOfBirth != null && !fbDateOfBirth.isEmpty()) {
                    Logger.debug("FacebookRegistrationOverviewFragmentRedesigned", "registrationDebug:    _handleFacebookManagerGraphApiCallFinished()");

                    // The full MM/dd/yyyy form is tried first and a bare year second.
                    dob = AppUtils.parseDate(fbDateOfBirth, "MM/dd/yyyy", true);
                    // if this fails we might only have a birthyear
                    if (dob == null) {
                        dob = AppUtils.parseDate(fbDateOfBirth, "yyyy", true);
                        // A year-only birthday gets today's month and day at local midnight, so
                        // year Y becomes today's day and month in year Y.
                        if (dob != null) {
                            birthdayCalendar.setTime(dob);
                            birthdayCalendar.set(Calendar.MONTH, Calendar.getInstance().get(Calendar.MONTH));
                            birthdayCalendar.set(Calendar.DAY_OF_MONTH, Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
                            birthdayCalendar.set(Calendar.HOUR_OF_DAY, 0);
                            birthdayCalendar.set(Calendar.MINUTE, 0);
                            birthdayCalendar.set(Calendar.SECOND, 0);
                            birthdayCalendar.set(Calendar.MILLISECOND, 0);
                            dob = birthdayCalendar.getTime();
                        }
                    } else {
                        // For a full date only birthdayCalendar is set to midnight; dob itself
                        // keeps the time the parser gave it.
                        birthdayCalendar.setTime(dob);
                        birthdayCalendar.set(Calendar.HOUR_OF_DAY, 0);
                        birthdayCalendar.set(Calendar.MINUTE, 0);
                        birthdayCalendar.set(Calendar.SECOND, 0);
                        birthdayCalendar.set(Calendar.MILLISECOND, 0);
                    }
                    // only set the birthday if the age is valid
                    int age = AppUtils.calculateAge(dob);
                    // Accepted only for ages 18 to 99, the same window as the picker; otherwise a
                    // message is logged and the field stays empty.
                    if (age >= 18 && age <= 99) {
                        dateOfBirth = dob;
                        dateOfBirthInput.setText(AppUtils.formatDate(dob, 2));
                    } else {
                        CrashReporter.logMessage("Facebook reg age out of bounds");
                    }
                }

                // The DTO carries the raw parsed values; applyRegistrationData checks the age
                // again before using the birthday.
                RegistrationRequestDto registrationRequestDto = new RegistrationRequestDto();
                registrationRequestDto.setType("facebook");
                registrationRequestDto.setCountry(fbCountryCode);
                registrationRequestDto.setHometown(fbCity);
                registrationRequestDto.setZipCode(fbZipCode);
                registrationRequestDto.setDateOfBirthday(dob);
                registrationRequestDto.setGender(genderQualifier);
                registrationRequestDto.setEmail(fbEmail);
                registrationRequestDto.setUsername(fbUsername);

                applyRegistrationData(registrationRequestDto, fbLatitude, fbLongitude);

                // The e-mail is locked exactly when Facebook provided one, and the choice is
                // remembered for the next view.
                emailLocked = emailVerified;
                setEmailLocked(emailVerified);

                Logger.debug("FacebookRegistrationOverviewFragmentRedesigned", "registrationDebug:    _handleFacebookManagerLoginFinished() test1");
                // The profile image is used only when it is not Facebook's default, has a URL and
                // is at least 400 by 400; example: 400 by 399 is rejected. Missing sizes default
                // to 0 and are rejected too.
                if (!fbImgIsDefaultImage && fbImgUrl != null && !fbImgUrl.isEmpty() && fbImgWidth >= 400 && fbImgHeight >= 400) {
                    Logger.debug("FacebookRegistrationOverviewFragmentRedesigned", "registrationDebug:    _handleFacebookManagerLoginFinished() - fbImgUrl = " + fbImgUrl);
                    facebookImageUrl = fbImgUrl;
                    facebookImageWidth = fbImgWidth;
                    facebookImageHeight = fbImgHeight;
                    Logger.debug("FacebookRegistrationOverviewFragmentRedesigned", "registrationDebug:    _handleFacebookManagerLoginFinished() user-image found");
                    int quarterDisplayWidth = ImageHelper.getInstance().getImageWidthForIdentifier(Identifiers.ImageWidthIdentifier.QUARTER_DISPLAY_WIDTH);
                    // Loaded at a quarter of the display width, with the default avatar resource
                    // passed alongside.
                    ImageHelper.getInstance().displayImageWithoutPlaceholder(facebookImageUrl, quarterDisplayWidth, true, true, false, userAvatarView, defaultAvatarResId);

                    // select the user image
                    userAvatarSelected = true;
                    desiredLayoutState = LayoutStateIdentifier.USER_AVATAR_IS_SELECTED;
                    // startLayoutTransition(false) jumps close to the end of the transition
                    // instead of animating it.
                    startLayoutTransition(false);
                    return;
                }
            }
            catch (Throwable tr)
            {
                CrashReporter.report(tr);
            }
        }
    };

    /**
     * Copies a provider DTO into the form and starts resolving the address. Only when no location
     * source exists does it validate right away; otherwise validation follows once the geocoder
     * replies.
     */
    private void applyRegistrationData(RegistrationRequestDto registrationRequestDto, double latitude, double longitude)
    {
        Logger.debug("FacebookRegistrationOverviewFragmentRedesigned", "registrationDebug:    initData");
        // The search gender is always set opposite to the own gender: male gives female, any other
        // value gives male.
        ownGender = GenderIdentifier.fromInt(registrationRequestDto.getGender());
        if (ownGender == GenderIdentifier.MALE)
        {
            searchGender = SearchGenderIdentifier.FEMALE;
        }
        else
        {
            searchGender = SearchGenderIdentifier.MALE;
        }

        if (registrationRequestDto.getUsername() != null && !registrationRequestDto.getUsername().isEmpty())
        {
            usernameInput.setText(registrationRequestDto.getUsername());
        }

        if (registrationRequestDto.getEmail() != null && !registrationRequestDto.getEmail().isEmpty())
        {
            emailInput.setText(registrationRequestDto.getEmail());
        }

        // Same 18 to 99 age window as in the Facebook receiver; out-of-range dates are only
        // logged.
        if (registrationRequestDto.getDateOfBirth() != null)
        {
            int age = AppUtils.calculateAge(registrationRequestDto.getDateOfBirth());
            if (age >= 18 && age <= 99)
            {
                dateOfBirth = registrationRequestDto.getDateOfBirth();
                dateOfBirthInput.setText(AppUtils.formatDate(registrationRequestDto.getDateOfBirth(), 2));
            }
            else
            {
                CrashReporter.logMessage("Facebook reg age out of bounds");
            }
        }

        // resolve the address from the coordinates or, if there are none, from the home town
        if (latitude != 0.0 && latitude != Double.MAX_VALUE && longitude != 0.0 && longitude != Double.MAX_VALUE)
        {
            // Coordinates win over the home town. 0.0 or Double.MAX_VALUE on either axis counts as
            // missing, so the Google, Instagram and Apple callers passing 0, 0 go on to the
            // home-town or validation path.
            MainActivity.getInstance().getLocationManager().startGeocoderFromCoordinates(latitude, longitude, null, true, false);
            return;
        }

        if (registrationRequestDto.getHometown() != null && registrationRequestDto.getCountry() != null)
        {
            // Home town needs both a city and a country; the zip code may be null.
            MainActivity.getInstance().getLocationManager().fillAddressFromText(registrationRequestDto.getZipCode(), registrationRequestDto.getHometown(), registrationRequestDto.getCountry(), true, false);
            return;
        }

        validateRegistrationData(false);
    }

    /**
     * Public so other code can clear the static avatar state, which otherwise outlives this
     * fragment.
     */
    public static void resetAvatarState()
    {
        facebookImageUrl = null;
        facebookImageWidth = -1;
        facebookImageHeight = -1;
        userAvatarSelected = false;
        desiredLayoutState = LayoutStateIdentifier.NO_USER_AVATAR_FOUND;
    }

    /**
     * Analytics events fire in a fixed chain: gender, then age once the birthday is accepted, then
     * location, then username, each only once. Example: an accepted username alone sends nothing
     * until gender, birthday and location are accepted and a later call arrives. Accepted e-mail
     * and search gender only trigger a new check.
     */
    private void trackOnboardingProgress()
    {
        if (genderValidated)
        {
            if (!genderEventSent)
            {
                genderEventSent = true;
                AnalyticsService.getInstance().trackEventById("EVENT_ID_ONBOARDING_REG_GENDER");
            }
            if (dateOfBirthValidated)
            {
                if (!ageEventSent)
                {
                    ageEventSent = true;
                    AnalyticsService.getInstance().trackEventById("EVENT_ID_ONBOARDING_REG_AGE");
                }
                if (locationValidated)
                {
                    if (!locationEventSent)
                    {
                        locationEventSent = true;
                        AnalyticsService.getInstance().trackEventById("EVENT_ID_ONBOARDING_REG_LOCATION");
                    }
                    if (usernameValidated && !usernameEventSent)
                    {
                        usernameEventSent = true;
                        AnalyticsService.getInstance().trackEventById("EVENT_ID_ONBOARDING_REG_USERNAME");
                    }
                }
            }
        }
    }

    /**
     * Female gets the female default avatar and any other or null gender the male one; the id is
     * kept in defaultAvatarResId for the ImageHelper calls.
     */
    private void updateDefaultAvatar()
    {
        int avatarResId;
        if (ownGender == GenderIdentifier.FEMALE)
        {
            avatarResId = DrawableIds.femaleDefaultAvatar;
        }
        else
        {
            avatarResId = DrawableIds.maleDefaultAvatar;
        }
        defaultAvatarResId = avatarResId;
        defaultAvatarView.setImageResource(avatarResId);
    }

    /**
     * Rebuilds the form each time the page comes to the front. If BasicRegistrationInformation
     * already holds a complete validated set, that set is restored into the fields in state 3 and
     * the avatar is replayed. Otherwise, on a Facebook registration status and before the profile
     * has arrived, the profile is fetched; this also requires FacebookSdk.isInitialized(). Prefill for Google,
     * Instagram and Apple runs at most once per instance, guarded by initPending.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        if (getActivity() == null || getActivity().isFinishing() || isDetached() || isRemoving())
        {
            // the fragment this listener was meant for isn't here anymore
            return;
        }

        Logger.debug("FacebookRegistrationOverviewFragmentRedesigned", "startDebug:    onResume()" + facebookImageUrl + BasicRegistrationInformation.currentLoginStatus);
        Logger.debug("FacebookRegistrationOverviewFragmentRedesigned", "instagramDebug - onResume() - current login mode = " + BasicRegistrationInformation.currentLoginStatus.name());

        AppUtils.setSoftInputAdjustResize(true);

        NavigationManager.getInstance().hideKeyboard();

        // Falls back to the fragment's view when rootView is still null; setEmailLocked needs it
        // to find the e-mail animation view.
        if (rootView == null)
        {
            rootView = this.getView();
        }

        // A complete validated set needs all six values in BasicRegistrationInformation; example:
        // a missing validated area skips the restore even when every other value is set.
        if (BasicRegistrationInformation.getInstance().getGender() != null && BasicRegistrationInformation.getInstance().getSearchGender() != null
            && BasicRegistrationInformation.getInstance().getFullName() != null && !BasicRegistrationInformation.getInstance().getFullName().isEmpty() && BasicRegistrationInformation.getInstance().getEmail() != null && !BasicRegistrationInformation.getInstance().getEmail().isEmpty()
        && BasicRegistrationInformation.getInstance().getDateOfBirth() != null && BasicRegistrationInformation.getInstance().getValidatedArea() != null)
        {
            // restore the already validated data
            initPending = false;
            facebookLoginDone = true;

            ownGender = BasicRegistrationInformation.getInstance().getGender();
            searchGender = BasicRegistrationInformation.getInstance().getSearchGender();

            usernameInput.setText(BasicRegistrationInformation.getInstance().getFullName());
            setFieldState(RegistrationFieldIdentifier.USERNAME, 3);
            String email = BasicRegistrationInformation.getInstance().getEmail();
            emailInput.setText(email);
            // A verified e-mail is locked instead of being set to state 3.
            if (BasicRegistrationInformation.getInstance().isEmailVerified()) {
                setEmailLocked(true);
            } else {
                setFieldState(RegistrationFieldIdentifier.E_MAIL, 3);
            }

            dateOfBirth = BasicRegistrationInformation.getInstance().getDateOfBirth();
            dateOfBirthInput.setText(AppUtils.formatDate(dateOfBirth, 2));
            setFieldState(RegistrationFieldIdentifier.DATE_OF_BIRTH, 3);

            selectedLocation = BasicRegistrationInformation.getInstance().getValidatedArea();
            locationInput.setText(selectedLocation.getCity());
            setFieldState(RegistrationFieldIdentifier.LOCATION, 3);

            // Replays a remembered provider image; startLayoutTransition then moves to the last
            // desired avatar layout.
            if (facebookImageUrl != null) {
                int quarterDisplayWidth = ImageHelper.getInstance().getImageWidthForIdentifier(Identifiers.ImageWidthIdentifier.QUARTER_DISPLAY_WIDTH);
                ImageHelper.getInstance().displayImageWithoutPlaceholder(facebookImageUrl, quarterDisplayWidth, true, true, false, userAvatarView, defaultAvatarResId);
            }

            startLayoutTransition(false);
        } else if (!facebookLoginDone && FacebookSdk.isInitialized() && (BasicRegistrationInformation.currentLoginStatus == AppCurrentLoginStatus.App_Facebook_Registration_Empty_Data || BasicRegistrationInformation.currentLoginStatus == AppCurrentLoginStatus.App_Facebook_Registration_Full_Data)) {
            FacebookLoginManager.getInstance(MainActivity.getInstance()).fetchProfile(AccessToken.getCurrentAccessToken());
        }

        // Runs even after the restore branch has shown the same image; startLayoutTransition
        // returns early when the layout already matches or a transition is running.
        if (facebookImageUrl != null)
        {
            int quarterDisplayWidth = ImageHelper.getInstance().getImageWidthForIdentifier(Identifiers.ImageWidthIdentifier.QUARTER_DISPLAY_WIDTH);
            ImageHelper.getInstance().displayImageWithoutPlaceholder(facebookImageUrl, quarterDisplayWidth, true, true, false, userAvatarView, defaultAvatarResId);

            startLayoutTransition(false);
        }

        // MainActivity's pending autofill flag is consumed only while location is enabled;
        // otherwise the switch is just set from permission, provider and preference.
        if (MainActivity.getInstance().getLocationManager().isLocationEnabled() && MainActivity.getInstance().pendingLocationAutoFill.getAndSet(false))
        {
            autoFillLocation();
        }
        else
        {
            // update the switch state in any case
            updateLocationSwitch();
        }

        // show which fields are valid and which aren't
        validateRegistrationData(true);

        // The provider prefill below runs after validateRegistrationData(true); its values are
        // validated by the validateRegistrationData(false) call at the end of
        // applyRegistrationData, since no coordinates or home town are passed. Google fills gender
        // male, e-mail and display name.
        if (GoogleLoginManager.getInstance().getAccount() != null && (BasicRegistrationInformation.currentLoginStatus == AppCurrentLoginStatus.App_Google_Registration_Empty_Data || BasicRegistrationInformation.currentLoginStatus == AppCurrentLoginStatus.App_Google_Registration_Full_Data))
        {
            if (initPending) {
                initPending = false;

                RegistrationRequestDto registrationRequestDto = new RegistrationRequestDto();
                registrationRequestDto.setType("google");
                registrationRequestDto.setGender(GenderIdentifier.MALE);
                registrationRequestDto.setEmail(GoogleLoginManager.getInstance().getEmail());
                registrationRequestDto.setUsername(GoogleLoginManager.getInstance().getDisplayName());

                applyRegistrationData(registrationRequestDto, 0, 0);

                boolean prefilledEmailConsistent = false;
                if (BasicRegistrationInformation.getInstance().isEmailVerified() && GoogleLoginManager.getInstance().getEmail() != null && !GoogleLoginManager.getInstance().getEmail().isEmpty()) {
                    prefilledEmailConsistent = true;
                }
                emailLocked = prefilledEmailConsistent;
                if (prefilledEmailConsistent) {
                    setEmailLocked(prefilledEmailConsistent);
                }

                // A Google picture URL is stored in facebookImageUrl and selects the user avatar;
                // the image width and height are left as they were.
                if (GoogleLoginManager.getInstance().getPictureUrl() != null) {
                    facebookImageUrl = GoogleLoginManager.getInstance().getPictureUrl();

                    int quarterDisplayWidth = ImageHelper.getInstance().getImageWidthForIdentifier(Identifiers.ImageWidthIdentifier.QUARTER_DISPLAY_WIDTH);
                    ImageHelper.getInstance().displayImageWithoutPlaceholder(facebookImageUrl, quarterDisplayWidth, true, true, false, userAvatarView, defaultAvatarResId);

                    // select the user image
                    userAvatarSelected = true;
                    desiredLayoutState = LayoutStateIdentifier.USER_AVATAR_IS_SELECTED;
                    startLayoutTransition(false);
                }
            }
        }
        else if (AuthCodeStore.getInstance().getAuthCode() != null && !AuthCodeStore.getInstance().getAuthCode().isEmpty() && (BasicRegistrationInformation.currentLoginStatus == AppCurrentLoginStatus.App_Instagram_Registration_Empty_Data || BasicRegistrationInformation.currentLoginStatus == AppCurrentLoginStatus.App_Instagram_Registration_Full_Data)) {
            Logger.debug("FacebookRegistrationOverviewFragmentRedesigned", "instagramDebug - onResume() - preparing reg-screen for instagram users");
            if (initPending) {
                initPending = false;

                String submittedUserName = AuthCodeStore.getInstance().getUsername();
                Logger.debug("FacebookRegistrationOverviewFragmentRedesigned", "instagramDebug - onResume() - preparing reg-screen for instagram, initData == true, submittedUserName = " + submittedUserName);

                RegistrationRequestDto registrationRequestDto = new RegistrationRequestDto();
                registrationRequestDto.setType("instagram");
                registrationRequestDto.setGender(GenderIdentifier.MALE);
                registrationRequestDto.setUsername(submittedUserName);

                applyRegistrationData(registrationRequestDto, 0, 0);

                // Instagram fills only the username and returns here after the one-time prefill.
                return;
            }
            else
            {
                Logger.debug("FacebookRegistrationOverviewFragmentRedesigned", "instagramDebug - onResume() - preparing reg-screen for instagram  but initData == false");
            }
        }
        else if (AppleLoginManager.getInstance().getIdToken() != null && (BasicRegistrationInformation.currentLoginStatus == AppCurrentLoginStatus.App_Apple_Registration_Empty_Data || BasicRegistrationInformation.currentLoginStatus == AppCurrentLoginStatus.App_Apple_Registration_Full_Data)) {
            // Apple fills gender male and the e-mail; the e-mail is locked only when
            // BasicRegistrationInformation already marks it verified and Apple returned one.
            if (initPending) {
                initPending = false;

                RegistrationRequestDto registrationRequestDto = new RegistrationRequestDto();
                registrationRequestDto.setType("apple");
                registrationRequestDto.setGender(GenderIdentifier.MALE);
                registrationRequestDto.setEmail(AppleLoginManager.getInstance().getEmail());

                applyRegistrationData(registrationRequestDto, 0, 0);

                boolean prefilledEmailConsistent = false;
                if (BasicRegistrationInformation.getInstance().isEmailVerified() && AppleLoginManager.getInstance().getEmail() != null && !AppleLoginManager.getInstance().getEmail().isEmpty()) {
                    prefilledEmailConsistent = true;
                }
                emailLocked = prefilledEmailConsistent;
                if (prefilledEmailConsistent) {
                    setEmailLocked(prefilledEmailConsistent);
                }
            }
        }
    }

    /**
     * Locks or unlocks the e-mail field and its controller and rewires the keyboard path from the
     * username field to match.
     */
    private void setEmailLocked(boolean emailVerified)
    {
        int padding = MyApplication.getInstance().getResources().getDimensionPixelSize(ViewIds.fieldPaddingDimen);

        if (emailVerified)
        {
            // lock the e-mail field
            emailLayout.setEnabled(false);
            emailInput.setEnabled(false);
            emailInput.setClickable(false);
            emailInput.setLongClickable(false);
            emailInput.setCursorVisible(false);
            emailInput.setFocusable(false);
            emailInput.setFocusableInTouchMode(false);
            emailInput.loadStyle(ResourceIdTable.disabledStyle, ColorStringIds.disabledColor);
            emailController.setInputEnabled(false);
            // Locked padding is equal on both sides; unlocked, the right side gets 44 dp, which is
            // 88 px at a density of 2.
            emailInput.setPadding(padding, emailInput.getPaddingTop(), padding, emailInput.getPaddingBottom());

            // the username field is the last one to edit
            usernameInput.setNextFocusDownId(-1);
            usernameInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }
        else
        {
            emailLayout.setEnabled(true);
            emailInput.setEnabled(true);
            emailInput.setClickable(true);
            emailInput.setLongClickable(true);
            emailInput.setCursorVisible(true);
            emailInput.setFocusable(true);
            emailInput.setFocusableInTouchMode(true);
            emailInput.loadStyle(ResourceIdTable.enabledStyle, ColorStringIds.enabledColor);

            // Unlocking binds the controller again to the current animation view, which requires
            // rootView to be set.
            LottieAnimationView emailAnimationView = rootView.findViewById(ResourceIds.emailAnimation);
            emailController.setInputEnabled(true);
            emailController.bind(emailInput, emailAnimationView, 5, emailLayout, FacebookRegistrationOverviewFragmentRedesigned.this);
            emailInput.setPadding(padding, emailInput.getPaddingTop(), (int) AppUtils.dpToPixels(44.0F), emailInput.getPaddingBottom());

            // the e-mail field follows the username field
            usernameInput.setNextFocusDownId(emailInput.getId());
            usernameInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        }
    }

    /**
     * Clears the static transition flag, because a transition left unfinished would otherwise keep
     * clicks and later transitions blocked.
     */
    @Override
    public void onPause()
    {
        super.onPause();

        transitionInProgress.set(false);
    }

    /**
     * A rejected city is emptied before the listeners are removed; super.onStop runs last.
     */
    @Override
    public void onStop()
    {
        if (locationController.getState() == 4)
        {
            // remove a rejected location
            locationInput.setText(null);
        }
        unregisterListeners();
        super.onStop();
    }

    /**
     * Hiding the keyboard may throw while the fragment detaches; the exception is dropped so
     * detaching always completes.
     */
    @Override
    public void onDetach()
    {
        try
        {
            NavigationManager.getInstance().hideKeyboard();
        }
        catch (Exception ignored)
        {
        }
        super.onDetach();
    }

    /**
     * Moves the motion layout from currentLayoutState to desiredLayoutState; nothing happens
     * without a layout, during a transition, or when both states are already equal.
     */
    private void startLayoutTransition(boolean playAnimation)
    {
        Logger.debug("FacebookRegistrationOverviewFragmentRedesigned", "registrationDebug:     startLayoutTransition - _currentLayoutState = " + currentLayoutState + " ; _desiredLayoutState = " + desiredLayoutState);
        if (motionLayout == null || transitionInProgress.get() || currentLayoutState == desiredLayoutState)
        {
            return;
        }

        int currentSelectedId = LayoutStateIdentifier.getConstraintId(currentLayoutState);
        int nextSelectedId = LayoutStateIdentifier.getConstraintId(desiredLayoutState);

        motionLayout.setTransition(currentSelectedId, nextSelectedId);

        // Without animation the progress jumps to 0.99 first, so transitionToEnd finishes almost
        // at once and the listener still records the new state.
        if (!playAnimation)
        {
            motionLayout.setProgress(.99f);
        }

        motionLayout.transitionToEnd();
        Logger.debug("FacebookRegistrationOverviewFragmentRedesigned", "registrationDebug:     startLayoutTransition - transition should have been started");
    }

    /**
     * Enabled only when both genders are set and all four controllers are in state 3; otherwise
     * the button is disabled and a pending continue request is dropped.
     */
    private void updateContinueButton()
    {
        if (continueButton == null)
        {
            return;
        }

        if (ownGender == null || searchGender == null || usernameController.getState() != 3 || emailController.getState() != 3 || dateOfBirthController.getState() != 3 || locationController.getState() != 3)
        {
            setContinueEnabled(false);
            continueRequested = false;
        }
        else
        {
            setContinueEnabled(true);
        }
    }

    /**
     * The terms come back unless consent is required and already given, matching the choice made
     * in onCreateView; back and continue always return.
     */
    @Override
    public void onKeyboardHidden()
    {
        if (!BasicRegistrationInformation.getInstance().isLegalConsentRequired() || !BasicRegistrationInformation.getInstance().hasLegalsConsented())
        {
            termsText.setVisibility(View.VISIBLE);
        }
        backButton.setVisibility(View.VISIBLE);
        continueButton.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the bottom bar while typing and gives focus to the field whose id pendingFocusId
     * holds.
     */
    @Override
    public void onKeyboardShown()
    {
        termsText.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        continueButton.setVisibility(View.GONE);

        // Focus is requested only when that field does not already hold it, and the id is then
        // reset to -1.
        if (pendingFocusId == usernameInput.getId())
        {
            if (!usernameInput.hasFocus())
            {
                pendingFocusId = -1;
                usernameInput.requestFocus();
            }
        }
        else if (pendingFocusId == emailInput.getId() && !emailInput.hasFocus())
        {
            pendingFocusId = -1;
            emailInput.requestFocus();
        }
    }

    /**
     * onIdle, onFocused, onSuccess and onError all disable continue; onWarning alone recomputes
     * the button from the four states.
     */
    @Override
    public void onIdle(int unifiedEditTextId)
    {
        setContinueEnabled(false);
    }

    @Override
    public void onFocused(int unifiedEditTextId)
    {
        setContinueEnabled(false);
    }

    /**
     * Also scrolls past the field by its id, without the 200 ms delay used on focus.
     */
    @Override
    public void onSuccess(int unifiedEditTextId)
    {
        setContinueEnabled(false);
        scrollToField(unifiedEditTextId, false);
    }

    /**
     * When all four fields are in state 3 the notifications close; otherwise a rejected username
     * or e-mail is validated again so its notification shows next to the other field's. The
     * continue button is recomputed in every case.
     */
    @Override
    public void onWarning(int unifiedEditTextId)
    {
        if (usernameController.getState() == 3 && emailController.getState() == 3 && dateOfBirthController.getState() == 3 && locationController.getState() == 3)
        {
            NotificationManager2.getInstance().dismissAll();
        }
        else
        if (unifiedEditTextId == 2 && emailController.getState() == 4)
        {
            // show the problem of the other field as well
            emailController.validate(emailController.getText());
        } else if (unifiedEditTextId == 5 && usernameController.getState() == 4) {
            // show the problem of the other field as well
            usernameController.validate(usernameController.getText());
        }

        updateContinueButton();
    }

    @Override
    public void onError(int unifiedEditTextId)
    {
        setContinueEnabled(false);
    }

    /**
     * Passes a state to the field's controller; OWN_GENDER and SEARCH_GENDER have no controller
     * and are ignored.
     */
    private void setFieldState(RegistrationFieldIdentifier field, int stateIdentifier)
    {
        switch (field)
        {
            case USERNAME:
                usernameController.setState(stateIdentifier);
                break;
            case E_MAIL:
                emailController.setState(stateIdentifier);
                break;
            case DATE_OF_BIRTH:
                dateOfBirthController.setState(stateIdentifier);
                break;
            case LOCATION:
                locationController.setState(stateIdentifier);
                break;
            default:
                break;
        }
    }

    /**
     * Skips the change while the activity is in the background, so the button keeps its previous
     * state until a later call.
     */
    private void setContinueEnabled(boolean enabled)
    {
        if (MainActivity.getInstance().isInForeground())
        {
            continueButton.setEnabled(enabled);
        }
    }

    /**
     * The gender sheet belongs to this view. It is force-closed (type -1) and dropped, so the
     * next view creates a fresh one. Failures are reported instead of thrown.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        try
        {
            if (genderPicker != null)
            {
                genderPicker.dismissIfType(-1);
                genderPicker = null;
            }
        }
        catch (Throwable tr)
        {
            CrashReporter.report(tr);
        }
    }

    /**
     * Undoes registerListeners: unregisters the eight receivers and detaches the view listeners
     * and controllers; the switch and editor-action listeners stay attached.
     */
    private void unregisterListeners()
    {
        if (MyApplication.getInstance() != null)
        {
            LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(facebookLoginReceiver);
            LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(validateResultReceiver);
            LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(locationRequestFinishedReceiver);
            LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(geocoderAddressReceiver);
            LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(locationProviderReceiver);
            LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(permissionDeniedReceiver);
            LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(permissionGrantedReceiver);
            LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(locationCanceledReceiver);

            if (motionLayout != null)
            {
                motionLayout.setTransitionListener(null);
            }

            if (userAvatarView != null)
            {
                userAvatarView.setOnClickListener(null);
            }

            if (defaultAvatarView != null)
            {
                defaultAvatarView.setOnClickListener(null);
            }

            if (femaleButton != null)
            {
                femaleButton.setOnClickListener(null);
            }

            if (maleButton != null)
            {
                maleButton.setOnClickListener(null);
            }

            if (ownGenderButton != null)
            {
                ownGenderButton.setOnClickListener(null);
            }

            if (searchGenderButton != null)
            {
                searchGenderButton.setOnClickListener(null);
            }

            if (usernameInput != null)
            {
                usernameInput.setOnFocusChangeListener(null);
                usernameInput.setOnClickListener(null);
            }
            usernameController.detach();

            if (emailInput != null)
            {
                emailInput.setOnFocusChangeListener(null);
                emailInput.setOnClickListener(null);
            }
            emailController.detach();

            if (dateOfBirthInput != null)
            {
                dateOfBirthInput.setOnClickListener(null);
            }
            dateOfBirthController.detach();

            if (locationInput != null)
            {
                locationInput.setOnClickListener(null);
            }
            locationController.detach();

            if (continueButton != null)
            {
                continueButton.setOnClickListener(null);
            }

            if (backButton != null)
            {
                backButton.setOnClickListener(null);
            }

            if (scrollView != null)
            {
                scrollView.unregisterListeners();
            }
        }
    }

    /**
     * Waits 500 ms when memory is low and 200 ms otherwise before scrolling to the bottom.
     */
    private void scrollToBottom()
    {
        scrollView.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        }, MyApplication.getInstance().hasLowMemory() ? 500 : 200);
    }

    /**
     * Matches each server verdict to the value that was sent. A field is judged only when the
     * request in the reply still equals the value on screen, so a reply to older input leaves that
     * field alone.
     */
    private final BroadcastReceiver validateResultReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The payload is the ValidateResponse and the extra the ValidateRegistrationRequestDto
            // that produced it; any other types are ignored.
            Serializable data = intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Data");
            Serializable parameterData = intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Data_Extra");

            if (parameterData instanceof ValidateRegistrationRequestDto)
            {
                ValidateRegistrationRequestDto validatedRequest = (ValidateRegistrationRequestDto) parameterData;

                if (data instanceof ValidateResponse)
                {
                    ValidateResponse validateResponse = (ValidateResponse) data;

                    // Gender rejections show nothing; only a confirmed gender is stored.
                    // validate gender
                    if (ownGender != null && validatedRequest.getGender() != null && ownGender == GenderIdentifier.fromInt(validatedRequest.getGender()))
                    {
                        // Lists are checked in the order invalid, conflict, valid; only valid
                        // stores the gender and feeds the analytics chain.
                        if (validateResponse.invalid != null && validateResponse.invalid.size() > 0 && AppUtils.jsonArrayContains(validateResponse.invalid, "gender"))
                        {
                            // rejected gender: nothing to show
                        } else if (validateResponse.conflict != null && validateResponse.conflict.size() > 0 && AppUtils.jsonArrayContains(validateResponse.conflict, "gender"))
                        {
                            // conflicting gender: nothing to show
                        } else if (validateResponse.valid != null && validateResponse.valid.size() > 0 && AppUtils.jsonArrayContains(validateResponse.valid, "gender"))
                        {
                            BasicRegistrationInformation.getInstance().setGender(ownGender);

                            if (!genderValidated)
                            {
                                genderValidated = true;
                                trackOnboardingProgress();
                            }
                        }
                    }

                    // validate search-gender
                    if (searchGender != null && validatedRequest.getSearchGender() != null && searchGender == SearchGenderIdentifier.fromInt(validatedRequest.getSearchGender()))
                    {
                        // Same order for the search gender; only a valid verdict stores it.
                        if (validateResponse.invalid != null && validateResponse.invalid.size() > 0 && AppUtils.jsonArrayContains(validateResponse.invalid, "search_gender"))
                        {
                            // rejected search gender: nothing to show
                        } else if (validateResponse.conflict != null && validateResponse.conflict.size() > 0 && AppUtils.jsonArrayContains(validateResponse.conflict, "search_gender"))
                        {
                            // conflicting search gender: nothing to show
                        } else if (validateResponse.valid != null && validateResponse.valid.size() > 0 && AppUtils.jsonArrayContains(validateResponse.valid, "search_gender"))
                        {
                            BasicRegistrationInformation.getInstance().setSearchGender(searchGender);
                            if (!searchGenderValidated)
                            {
                                searchGenderValidated = true;
                                trackOnboardingProgress();
                            }
                        }
                    }

                    // validate email
                    String email = emailController.getText();
                    // An invalid e-mail shows an input error, a conflict offers login options, and
                    // a valid one stores the address.
                    if (email != null && !email.isEmpty() && validatedRequest.getMail() != null && email.equals(validatedRequest.getMail()))
                    {
                        if (validateResponse.invalid != null && validateResponse.invalid.size() > 0 && AppUtils.jsonArrayContains(validateResponse.invalid, "email"))
                        {
                            setFieldState(RegistrationFieldIdentifier.E_MAIL, 4);
                            HashMap args = NotificationManager2.getInstance().getArgsFactory().buildInputErrorNotification();
                            emailController.putNotificationArgs(email, args);

                            if (emailInput.isEnabled() && emailLayout.isEnabled() && emailLayout.getVisibility() == View.VISIBLE)
                            {
                                NotificationManager2.getInstance().showAtView(emailLayout, Identifiers.NotificationIdentifier.Unspecified, args);
                            }
                        } else if (validateResponse.conflict != null && validateResponse.conflict.size() > 0 && AppUtils.jsonArrayContains(validateResponse.conflict, "email"))
                        {
                            setFieldState(RegistrationFieldIdentifier.E_MAIL, 4);
                            // the e-mail address is already registered: offer to go to the login
                            final Runnable action = new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // First action closes overlays and leaves by the previous
                                    // page: from the start page to login, from forgot-password one
                                    // step back, any other page stays.
                                    NavigationManager.getInstance().closeOverlays();
                                    Identifiers.PageIdentifier currentPageId = NavigationManager.getInstance().getPreviousPage();

                                    if (currentPageId == Identifiers.PageIdentifier.PAGE_INITIAL_APP_START)
                                    {
                                        NavigationManager.getInstance().goToPage(Identifiers.PageIdentifier.PAGE_LOGIN, null);
                                    }
                                    else if (currentPageId == Identifiers.PageIdentifier.PAGE_FORGOT_PASSWORD)
                                    {
                                        NavigationManager.getInstance().goBackOnce();
                                    }
                                }
                            };

                            final Runnable action2 = new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // Second action sets pendingLoginRequested and then navigates
                                    // the same way, without closing overlays.
                                    NavigationManager.pendingLoginRequested = true;

                                    Identifiers.PageIdentifier currentPageId = NavigationManager.getInstance().getPreviousPage();

                                    if (currentPageId == Identifiers.PageIdentifier.PAGE_INITIAL_APP_START)
                                    {
                                        NavigationManager.getInstance().goToPage(Identifiers.PageIdentifier.PAGE_LOGIN, null);
                                    }
                                    else if (currentPageId == Identifiers.PageIdentifier.PAGE_FORGOT_PASSWORD)
                                    {
                                        NavigationManager.getInstance().goBackOnce();
                                    }
                                }
                            };
                            // Both actions and the Facebook provider go into one notification,
                            // stored under the e-mail text.
                            HashMap args = NotificationManager2.getInstance().getArgsFactory().buildThreeActionNotification(action, action2, BasicRegistrationInformation.facebookProvider);
                            emailController.putNotificationArgs(email, args);

                            if (emailInput.isEnabled() && emailLayout.isEnabled() && emailLayout.getVisibility() == View.VISIBLE)
                            {
                                NotificationManager2.getInstance().showAtView(emailLayout, Identifiers.NotificationIdentifier.Unspecified, args);
                            }
                            else
                            {
                                // the e-mail address can't be changed: leave the registration
                                BasicRegistrationInformation.getInstance().clearPartialRegistration();

                                // The notification is shown after going back, without an anchor
                                // view, because the locked field cannot host it.
                                NavigationManager.getInstance().goBackOnce();
                                NotificationManager2.getInstance().show(Identifiers.NotificationIdentifier.Unspecified, args);
                            }
                        }
                        else if (validateResponse.valid != null && validateResponse.valid.size() > 0 && AppUtils.jsonArrayContains(validateResponse.valid, "email"))
                        {
                            BasicRegistrationInformation.getInstance().setEmailAddress(email);
                            if (!emailValidated)
                            {
                                emailValidated = true;
                                trackOnboardingProgress();
                            }
                        }
                    }

                    // validate username
                    String username = usernameController.getText();
                    // Username: invalid and conflict give different notifications, and a valid
                    // name is stored as the full name.
                    if (usernameController.getText() != null && !username.isEmpty() && validatedRequest.getUsername() != null && username.equals(validatedRequest.getUsername())) {
                        if (validateResponse.invalid != null && validateResponse.invalid.size() > 0 && AppUtils.jsonArrayContains(validateResponse.invalid, "username"))
                        {
                            setFieldState(RegistrationFieldIdentifier.USERNAME, 4);
                            HashMap args = NotificationManager2.getInstance().getArgsFactory().buildInputErrorNotification();
                            usernameController.putNotificationArgs(username, args);
                            NotificationManager2.getInstance().showAtView(usernameLayout, Identifiers.NotificationIdentifier.Unspecified, args);
                        } else if (validateResponse.conflict != null && validateResponse.conflict.size() > 0 && AppUtils.jsonArrayContains(validateResponse.conflict, "username"))
                        {
                            setFieldState(RegistrationFieldIdentifier.USERNAME, 4);
                            HashMap args = NotificationManager2.getInstance().getArgsFactory().buildUsernameTakenNotification();
                            usernameController.putNotificationArgs(username, args);
                            NotificationManager2.getInstance().showAtView(usernameLayout, Identifiers.NotificationIdentifier.Unspecified, args);
                        } else if (validateResponse.valid != null && validateResponse.valid.size() > 0 && AppUtils.jsonArrayContains(validateResponse.valid, "username"))
                        {
                            // the registration sends the full-name field as its username
                            BasicRegistrationInformation.getInstance().setFullName(username);
                            if (!usernameValidated)
                            {
                                usernameValidated = true;
                                trackOnboardingProgress();
                            }
                        }
                    }

                    // validate date of birth
                    String myDateOfBirthString = dateOfBirthController.getText();
                    // Birthday matching uses the request's own equalsDateOfBirth; invalid and
                    // conflict show the same input error.
                    if (dateOfBirth != null && validatedRequest.equalsDateOfBirth(dateOfBirth)) {
                        if (validateResponse.invalid != null && validateResponse.invalid.size() > 0 && AppUtils.jsonArrayContains(validateResponse.invalid, "dob"))
                        {
                            setFieldState(RegistrationFieldIdentifier.DATE_OF_BIRTH, 4);
                            HashMap args = NotificationManager2.getInstance().getArgsFactory().buildInputErrorNotification();
                            dateOfBirthController.putNotificationArgs(myDateOfBirthString, args);
                            NotificationManager2.getInstance().showAtView(dateOfBirthLayout, Identifiers.NotificationIdentifier.Unspecified, args);
                        } else if (validateResponse.conflict != null && validateResponse.conflict.size() > 0 && AppUtils.jsonArrayContains(validateResponse.conflict, "dob"))
                        {
                            setFieldState(RegistrationFieldIdentifier.DATE_OF_BIRTH, 4);
                            HashMap args = NotificationManager2.getInstance().getArgsFactory().buildInputErrorNotification();
                            dateOfBirthController.putNotificationArgs(myDateOfBirthString, args);
                            NotificationManager2.getInstance().showAtView(dateOfBirthLayout, Identifiers.NotificationIdentifier.Unspecified, args);
                        } else if (validateResponse.valid != null && validateResponse.valid.size() > 0 && AppUtils.jsonArrayContains(validateResponse.valid, "dob"))
                        {
                            BasicRegistrationInformation.getInstance().setBirthDate(dateOfBirth);
                            if (!dateOfBirthValidated)
                            {
                                dateOfBirthValidated = true;
                                trackOnboardingProgress();
                            }
                        }
                    }

                    // Location verdicts form a chain: the country first, the city only after a
                    // valid country, then zip, coordinates and place id only after both.
                    if (selectedLocation != null) {
                        boolean countryValid = false;
                        if (selectedLocation.getCountryCode() != null && selectedLocation.getCountryCode().equals(validatedRequest.getCountry())) {
                            if (validateResponse.invalid != null && validateResponse.invalid.size() > 0 && AppUtils.jsonArrayContains(validateResponse.invalid, "country"))
                            {
                                setFieldState(RegistrationFieldIdentifier.LOCATION, 4);
                                HashMap args = NotificationManager2.getInstance().getArgsFactory().buildInputErrorNotification();
                                locationController.putNotificationArgs(selectedLocation.getCity(), args);
                                NotificationManager2.getInstance().showAtView(locationInputLayout, Identifiers.NotificationIdentifier.Unspecified, args);
                            } else if (validateResponse.conflict != null && validateResponse.conflict.size() > 0 && AppUtils.jsonArrayContains(validateResponse.conflict, "country"))
                            {
                                setFieldState(RegistrationFieldIdentifier.LOCATION, 4);
                                HashMap args = NotificationManager2.getInstance().getArgsFactory().buildInputErrorNotification();
                                locationController.putNotificationArgs(selectedLocation.getCity(), args);
                                NotificationManager2.getInstance().showAtView(locationInputLayout, Identifiers.NotificationIdentifier.Unspecified, args);
                            } else if (validateResponse.valid != null && validateResponse.valid.size() > 0 && AppUtils.jsonArrayContains(validateResponse.valid, "country")) {
                                countryValid = true;
                            }
                        }

                        boolean cityValid = false;
                        // City errors are stored under the city text, like the country errors, and
                        // shown at the location field.
                        if (countryValid && selectedLocation.getCity() != null && selectedLocation.getCity().equals(validatedRequest.getCity())) {
                            if (validateResponse.invalid != null && validateResponse.invalid.size() > 0 && AppUtils.jsonArrayContains(validateResponse.invalid, "city"))
                            {
                                setFieldState(RegistrationFieldIdentifier.LOCATION, 4);
                                HashMap args = NotificationManager2.getInstance().getArgsFactory().buildInputErrorNotification();
                                locationController.putNotificationArgs(selectedLocation.getCity(), args);
                                NotificationManager2.getInstance().showAtView(locationInputLayout, Identifiers.NotificationIdentifier.Unspecified, args);
                            } else if (validateResponse.conflict != null && validateResponse.conflict.size() > 0 && AppUtils.jsonArrayContains(validateResponse.conflict, "city"))
                            {
                                setFieldState(RegistrationFieldIdentifier.LOCATION, 4);
                                HashMap args = NotificationManager2.getInstance().getArgsFactory().buildInputErrorNotification();
                                locationController.putNotificationArgs(selectedLocation.getCity(), args);
                                NotificationManager2.getInstance().showAtView(locationInputLayout, Identifiers.NotificationIdentifier.Unspecified, args);
                            } else if (validateResponse.valid != null && validateResponse.valid.size() > 0 && AppUtils.jsonArrayContains(validateResponse.valid, "city")) {
                                cityValid = true;
                            }
                        }

                        boolean zipHasBeenValidated = false;
                        if (countryValid && cityValid && selectedLocation.getZipCode() != null && selectedLocation.getZipCode().equals(validatedRequest.getZipCode())) {
                            if (validateResponse.invalid != null && validateResponse.invalid.size() > 0 && AppUtils.jsonArrayContains(validateResponse.invalid, "zip_code"))
                            {
                                setFieldState(RegistrationFieldIdentifier.LOCATION, 4);
                                HashMap args = NotificationManager2.getInstance().getArgsFactory().buildInputErrorNotification();
                                locationController.putNotificationArgs(selectedLocation.getCity(), args);
                                NotificationManager2.getInstance().showAtView(locationInputLayout, Identifiers.NotificationIdentifier.Unspecified, args);
                            } else if (validateResponse.conflict != null && validateResponse.conflict.size() > 0 && AppUtils.jsonArrayContains(validateResponse.conflict, "zip_code"))
                            {
                                setFieldState(RegistrationFieldIdentifier.LOCATION, 4);
                                HashMap args = NotificationManager2.getInstance().getArgsFactory().buildInputErrorNotification();
                                locationController.putNotificationArgs(selectedLocation.getCity(), args);
                                NotificationManager2.getInstance().showAtView(locationInputLayout, Identifiers.NotificationIdentifier.Unspecified, args);
                            } else if (validateResponse.valid != null && validateResponse.valid.size() > 0 && AppUtils.jsonArrayContains(validateResponse.valid, "zip_code")) {
                                zipHasBeenValidated = true;
                            }
                        }

                        boolean regLatLonHasBeenValidated = false;
                        // Coordinates are compared by their toString form, the same form the
                        // request carries as RegLatLon.
                        if (countryValid && cityValid && selectedLocation.getLatLng() != null && selectedLocation.getLatLng().toString().equals(validatedRequest.getRegLatLon())) {
                            if (validateResponse.invalid != null && validateResponse.invalid.size() > 0 && AppUtils.jsonArrayContains(validateResponse.invalid, "reg_latlon"))
                            {
                                // A rejected coordinate marks the field only when the zip was
                                // accepted; a rejected place id needs both zip and coordinates
                                // accepted.
                                if (zipHasBeenValidated) {
                                    setFieldState(RegistrationFieldIdentifier.LOCATION, 4);
                                    HashMap args = NotificationManager2.getInstance().getArgsFactory().buildInputErrorNotification();
                                    locationController.putNotificationArgs(selectedLocation.getCity(), args);
                                    NotificationManager2.getInstance().showAtView(locationInputLayout, Identifiers.NotificationIdentifier.Unspecified, args);
                                }
                            } else if (validateResponse.conflict != null && validateResponse.conflict.size() > 0 && AppUtils.jsonArrayContains(validateResponse.conflict, "reg_latlon"))
                            {
                                if (zipHasBeenValidated) {
                                    setFieldState(RegistrationFieldIdentifier.LOCATION, 4);
                                    HashMap args = NotificationManager2.getInstance().getArgsFactory().buildInputErrorNotification();
                                    locationController.putNotificationArgs(selectedLocation.getCity(), args);
                                    NotificationManager2.getInstance().showAtView(locationInputLayout, Identifiers.NotificationIdentifier.Unspecified, args);
                                }
                            } else if (validateResponse.valid != null && validateResponse.valid.size() > 0 && AppUtils.jsonArrayContains(validateResponse.valid, "reg_latlon")) {
                                regLatLonHasBeenValidated = true;
                            }
                        }

                        boolean googlePlaceIdHasBeenValidated = false;
                        if (countryValid && cityValid && selectedLocation.getGooglePlaceId() != null && selectedLocation.getGooglePlaceId().equals(validatedRequest.getGooglePlaceId())) {
                            if (validateResponse.invalid != null && validateResponse.invalid.size() > 0 && AppUtils.jsonArrayContains(validateResponse.invalid, "google_place_id"))
                            {
                                if (zipHasBeenValidated && regLatLonHasBeenValidated) {
                                    setFieldState(RegistrationFieldIdentifier.LOCATION, 4);
                                    HashMap args = NotificationManager2.getInstance().getArgsFactory().buildInputErrorNotification();
                                    locationController.putNotificationArgs(selectedLocation.getCity(), args);
                                    NotificationManager2.getInstance().showAtView(locationInputLayout, Identifiers.NotificationIdentifier.Unspecified, args);
                                }
                            } else if (validateResponse.conflict != null && validateResponse.conflict.size() > 0 && AppUtils.jsonArrayContains(validateResponse.conflict, "google_place_id"))
                            {
                                if (zipHasBeenValidated && regLatLonHasBeenValidated) {
                                    setFieldState(RegistrationFieldIdentifier.LOCATION, 4);
                                    HashMap args = NotificationManager2.getInstance().getArgsFactory().buildInputErrorNotification();
                                    locationController.putNotificationArgs(selectedLocation.getCity(), args);
                                    NotificationManager2.getInstance().showAtView(locationInputLayout, Identifiers.NotificationIdentifier.Unspecified, args);
                                }
                            } else if (validateResponse.valid != null && validateResponse.valid.size() > 0 && AppUtils.jsonArrayContains(validateResponse.valid, "google_place_id")) {
                                googlePlaceIdHasBeenValidated = true;
                            }
                        }

                        // keep only the validated location details
                        if (countryValid && cityValid && (zipHasBeenValidated || regLatLonHasBeenValidated || googlePlaceIdHasBeenValidated)) {
                            // Example: country, city and zip valid, coordinates rejected and no
                            // place id give an area with the zip only, which is stored as the
                            // validated area.
                            if (!zipHasBeenValidated) {
                                selectedLocation.setZipCode(null);
                            }
                            if (!regLatLonHasBeenValidated) {
                                selectedLocation.setLatLng(null);
                            }
                            if (!googlePlaceIdHasBeenValidated) {
                                selectedLocation.setGooglePlaceId(null);
                            }
                            BasicRegistrationInformation.getInstance().setValidatedArea(selectedLocation);
                            if (!locationValidated)
                            {
                                locationValidated = true;
                                trackOnboardingProgress();
                            }
                        }
                    }

                    // Moves on only when continue was requested and every stored value equals the
                    // one on screen; otherwise the flag is cleared and the page scrolls to the
                    // bottom, so the user presses continue again.
                    if (continueRequested && BasicRegistrationInformation.getInstance().getGender() != null && BasicRegistrationInformation.getInstance().getGender().equals(ownGender) && BasicRegistrationInformation.getInstance().getSearchGender() != null && BasicRegistrationInformation.getInstance().getSearchGender().equals(searchGender) && BasicRegistrationInformation.getInstance().getFullName() != null && !BasicRegistrationInformation.getInstance().getFullName().isEmpty() && BasicRegistrationInformation.getInstance().getFullName().equals(username) && BasicRegistrationInformation.getInstance().getEmail() != null && !BasicRegistrationInformation.getInstance().getEmail().isEmpty() && BasicRegistrationInformation.getInstance().getEmail().equals(email) && BasicRegistrationInformation.getInstance().getDateOfBirth() != null && BasicRegistrationInformation.getInstance().getDateOfBirth().equals(dateOfBirth) && BasicRegistrationInformation.getInstance().getValidatedArea() != null && BasicRegistrationInformation.getInstance().getValidatedArea().equals(selectedLocation)) {
                        continueRequested = false;
                        // The Facebook image is kept for later upload only on a Facebook status
                        // with the user avatar selected.
                        if (facebookImageUrl != null && !facebookImageUrl.isEmpty() && userAvatarSelected)
                        {
                            if (BasicRegistrationInformation.currentLoginStatus == AppCurrentLoginStatus.App_Facebook_Registration_Empty_Data || BasicRegistrationInformation.currentLoginStatus == AppCurrentLoginStatus.App_Facebook_Registration_Full_Data)
                            {
                                Logger.debug("FacebookRegistrationOverviewFragmentRedesigned", "facebookDebug:    _handleRegisterDataValidationFinished() - saving facebook image for later upload");
                                BasicRegistrationInformation.getInstance().setFacebookImgUrl(facebookImageUrl);
                                BasicRegistrationInformation.getInstance().setFacebookImageHeight(facebookImageHeight);
                                BasicRegistrationInformation.getInstance().setFacebookImageWidth(facebookImageWidth);
                            }
                        }

                        Logger.debug("FacebookRegistrationOverviewFragmentRedesigned", "facebookDebug:    _handleRegisterDataValidationFinished() - has Parameter_Data");

                        // the default avatar is used: drop the provider image
                        if (currentLayoutState != LayoutStateIdentifier.USER_AVATAR_IS_SELECTED)
                        {
                            // Clears both the Google picture URL and the Facebook image URL
                            // whenever the user avatar layout is not the current one.
                            GoogleLoginManager.getInstance().setPictureUrl(null);
                            BasicRegistrationInformation.getInstance().setFacebookImgUrl(null);
                        }
                        BasicRegistrationInformation.getInstance().startNextRegistrationStep();
                    }
                    else
                    {
                        continueRequested = false;
                        scrollToBottom();
                    }
                }
            }
        }
    };

    /**
     * The switch is on only with coarse permission, location enabled and the preference on; a
     * change of its value runs locationSwitchListener while that is attached.
     */
    public void updateLocationSwitch()
    {
        Logger.debug("FacebookRegistrationOverviewFragmentRedesigned", "ls_debug:    updateLocationSwitch()");
        if (ContextCompat.checkSelfPermission(MyApplication.getInstance(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && MainActivity.getInstance().getLocationManager().isLocationEnabled() && SharedPreferencesManager.getInstance().isLocationToggleOn())
        {
            // turn switch on
            locationSwitch.setChecked(true);
        }
        else
        {
            // turn switch off
            locationSwitch.setChecked(false);
        }
    }

    /**
     * Three avatar layouts, each tied to one constraint set of the motion layout.
     */
    enum LayoutStateIdentifier
    {
        DEFAULT_AVATAR_IS_SELECTED,
        USER_AVATAR_IS_SELECTED,
        NO_USER_AVATAR_FOUND;

        /**
         * Maps a constraint id back to a state; any unknown id becomes NO_USER_AVATAR_FOUND.
         */
        static LayoutStateIdentifier fromId(int id)
        {
            if (id == ResourceIds.defaultAvatarSelectedState)
            {
                return DEFAULT_AVATAR_IS_SELECTED;
            }
            if (id == ResourceIds.userAvatarSelectedState)
            {
                return USER_AVATAR_IS_SELECTED;
            }
            return NO_USER_AVATAR_FOUND;
        }

        /**
         * NO_USER_AVATAR_FOUND and the default branch share the no-avatar constraint set.
         */
        static int getConstraintId(LayoutStateIdentifier stateIdentifier)
        {
            switch (stateIdentifier)
            {
                case DEFAULT_AVATAR_IS_SELECTED:
                    return ResourceIds.defaultAvatarSelectedState;

                case USER_AVATAR_IS_SELECTED:
                    return ResourceIds.userAvatarSelectedState;

                case NO_USER_AVATAR_FOUND:
                default:
                    return ResourceIds.noUserAvatarState;
            }
        }
    }

    /**
     * Field keys for setFieldState; only the last four have controllers.
     */
    private enum RegistrationFieldIdentifier
    {
        OWN_GENDER,
        SEARCH_GENDER,
        USERNAME,
        E_MAIL,
        DATE_OF_BIRTH,
        LOCATION
    }
}
