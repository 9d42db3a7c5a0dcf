/*
 * Binds one settings row that covers the user's birthday, a new password, linked social accounts,
 * four preference switches and several help and legal buttons. onBindData calls bindProfile, which
 * sets visibilities and switch states from the cached current user and AppConfigService.
 * onBindData then wires the password input and change button and fills in the help bot's name,
 * avatar and info text. A birthday edit goes through a Material date picker and then a notice
 * whose action calls setBirthday. A password edit goes through a confirmation notice whose
 * callback runs changePassword, which registers a one-shot local broadcast receiver. The two
 * StateAnimator helpers report through this holder's listener callbacks, and the four switch
 * listeners read and reinstall this holder's fields.
 */
package app.ui.settings;

import app.util.AppUtils;
import app.util.ImageHelper;
import app.util.Logger;

import app.notifications.NotificationManager2;

import app.registration3.BasicRegistrationInformation;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.example.myapp.DataServices.DataModel.UserProfile;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataCachingManager;
import com.example.myapp.DataServices.DataService;
import com.example.myapp.DataServices.SharedPreferencesManager;
import com.example.myapp.MainActivity;
import com.example.myapp.MyApplication;
import com.example.myapp.Shared.CustomBackgroundButton;
import com.example.myapp.Shared.CustomBackgroundTextInputEditText;
import com.example.myapp.DrawableIds;
import com.example.myapp.ResourceIds;
import com.example.myapp.StyleResourceIds;
import com.example.myapp.ResourceIdTable;
import com.example.myapp.constants.Identifiers;
import com.example.myapp.UserInterface.Shared.StateAnimator;
import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.CompositeDateValidator;
import com.google.android.material.datepicker.DateValidatorPointBackward;
import com.google.android.material.datepicker.DateValidatorPointForward;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.textfield.TextInputLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.ref.SoftReference;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import app.settings.SettingsController;

/**
 * Binds the account settings row. It implements StateAnimator.StateListener so that every state
 * change of the two input helpers re-evaluates whether the change button is enabled.
 */
public class AccountSettingsViewHolder extends BaseViewHolder implements StateAnimator.StateListener {

    private final CustomBackgroundTextInputEditText emailInput;
    /**
     * Holds the settings list's layout manager, looked up from the root view on demand. Because
     * the reference is soft it may be cleared, and updatePasswordState then looks it up again.
     */
    private SoftReference layoutManagerRef;
    /**
     * Set when a birthday tap is accepted and cleared on picker dismissal or when the cooldown
     * notice is shown instead. Taps that arrive while it is set are ignored, so a second picker is
     * not stacked on the first.
     */
    private boolean pickerShowing = false;
    private UserProfile userProfile = null;
    /**
     * The birthday this holder treats as current. setBirthday and the picker's positive button
     * compare against it, so a date equal to it is neither re-sent nor confirmed again.
     */
    private Date selectedBirthday;
    /**
     * Built together with birthdayConstraints on the first picker open and reused on later opens.
     * It holds the day the picker opens at and preselects.
     */
    private Calendar pickerCalendar;
    private CalendarConstraints birthdayConstraints;
    private StateAnimator birthdayField;
    private StateAnimator passwordField;
    private final View birthdayRow;
    private final CustomBackgroundTextInputEditText birthdayInput;
    private final View birthdayHint;
    private final View emailHint;
    private final View emailRow;
    private final CustomBackgroundTextInputEditText newPasswordInput;
    private final CustomBackgroundButton changePasswordButton;
    private final View unlinkSection;
    private final CustomBackgroundButton linkButton;
    private final View socialSection;
    private final CustomBackgroundButton twitterButton;
    private final CustomBackgroundButton facebookButton;
    private final CustomBackgroundButton googleButton;
    private View twitterRow;
    private View facebookRow;
    private View googleRow;
    final SwitchCompat redeemCreditsSwitch;
    final SwitchCompat locationSwitch;
    final SwitchCompat searchRadarSwitch;
    final SwitchCompat dailyEmailSwitch;
    private final CircleImageView avatarImage;
    private final TextView usernameText;
    private final CustomBackgroundButton privacyButton;
    private final CustomBackgroundButton verifyButton;
    private final CustomBackgroundButton exportButton;
    private final CustomBackgroundButton helpButton;
    private final CustomBackgroundButton termsButton;
    private final CustomBackgroundButton galleryRequestsButton;
    private final TextView summaryText;
    private String oldPassword;
    /**
     * The last password that changePassword accepted. Both requestPasswordChange and
     * changePassword refuse a value equal to it.
     */
    private String acceptedPassword;
    /**
     * The pending receiver for the finished-change broadcast, kept so that a newer accepted change
     * can unregister it before registering its own.
     */
    private BroadcastReceiver passwordFinishedReceiver;

    /**
     * Each listener keeps this holder and reinstalls the very same instance after its delay, so
     * these are the objects that the bind methods must attach.
     */
    final CompoundButton.OnCheckedChangeListener redeemCreditsListener = new RedeemCreditsListener(this);
    final CompoundButton.OnCheckedChangeListener locationListener = new LocationSwitchListener(this);
    final CompoundButton.OnCheckedChangeListener searchRadarListener = new SearchRadarListener(this);
    final CompoundButton.OnCheckedChangeListener dailyEmailListener = new DailyEmailListener(this);

    /**
     * Supplies the navigators and sections that this holder and the switch listeners write to.
     * Every use checks both it and the returned object for null.
     */
    final SettingsController listener;

    public AccountSettingsViewHolder(View rootView, SettingsController settingsController) {
        super(rootView);
        this.listener = settingsController;
        this.birthdayRow = rootView.findViewById(ResourceIds.content_settings_row_date);
        this.birthdayInput = rootView.findViewById(ResourceIds.content_settings_edittext_date);
        this.birthdayHint = rootView.findViewById(ResourceIds.content_settings_btn_show_birthdate);
        this.emailHint = rootView.findViewById(ResourceIds.content_settings_btn_show_email);
        this.emailInput = rootView.findViewById(ResourceIds.content_settings_edittext_email);
        this.emailRow = rootView.findViewById(ResourceIds.content_settings_row_page);
        this.newPasswordInput = rootView.findViewById(ResourceIds.content_settings_edittext_new_password);
        // Caps the new password at 1000 characters while typing.
        this.newPasswordInput.setFilters(
            new InputFilter[] { new InputFilter.LengthFilter(1000) });

        this.changePasswordButton = rootView.findViewById(ResourceIds.content_settings_btn_change);
        // The button starts disabled and is only enabled by updateChangeButton once the password
        // helper reports state 3.
        this.changePasswordButton.setEnabled(false);

        TextInputLayout birthdayLayout = rootView.findViewById(ResourceIds.content_settings_layout_date);
        TextInputLayout passwordLayout = rootView.findViewById(ResourceIds.content_settings_layout_page);
        LottieAnimationView birthdayAnimation = rootView.findViewById(ResourceIds.content_settings_lottie_anim_info_text);
        LottieAnimationView passwordAnimation = rootView.findViewById(ResourceIds.content_settings_lottie_anim_info_icon);
        // Both helpers get this holder as their listener, so a state change in either one ends in
        // updateChangeButton. Each helper is attached right after it is constructed.
        this.birthdayField = new StateAnimator(this.birthdayInput, birthdayAnimation, 6, birthdayLayout, this);
        this.birthdayField.attach();
        this.passwordField = new StateAnimator(this.newPasswordInput, passwordAnimation, 4, passwordLayout, this);
        this.passwordField.attach();

        this.unlinkSection = rootView.findViewById(ResourceIds.content_settings_account_connection_warning);
        this.linkButton = rootView.findViewById(ResourceIds.content_settings_btn_unlink);
        this.socialSection = rootView.findViewById(ResourceIds.content_settings_social_connect);
        this.twitterButton = rootView.findViewById(ResourceIds.content_settings_btn_connect_twitter);
        this.facebookButton = rootView.findViewById(ResourceIds.content_settings_btn_connect_facebook);
        this.googleButton = rootView.findViewById(ResourceIds.content_settings_btn_connect_google);

        // Each connection row pairs with one of the buttons above, and bindProfile toggles each
        // row together with its button.
        this.twitterRow = rootView.findViewById(ResourceIds.content_settings_row_connected);
        this.facebookRow = rootView.findViewById(ResourceIds.content_settings_row_facebook);
        this.googleRow = rootView.findViewById(ResourceIds.content_settings_row_google);
        this.redeemCreditsSwitch = rootView.findViewById(ResourceIds.content_settings_switch_redeem_credits);
        this.locationSwitch = rootView.findViewById(ResourceIds.content_settings_switch_location);
        this.searchRadarSwitch = rootView.findViewById(ResourceIds.content_settings_switch_my_search_radar);
        this.dailyEmailSwitch = rootView.findViewById(ResourceIds.content_settings_switch_email_notifications);
        this.avatarImage = rootView.findViewById(ResourceIds.content_settings_social_image);
        this.usernameText = rootView.findViewById(ResourceIds.content_settings_social_username);
        this.privacyButton = rootView.findViewById(ResourceIds.content_settings_btn_privacy_policy);
        this.verifyButton = rootView.findViewById(ResourceIds.content_settings_btn_verify_email);
        this.exportButton = rootView.findViewById(ResourceIds.content_settings_btn_request_my_data);
        this.helpButton = rootView.findViewById(ResourceIds.content_settings_btn_lea_help);
        this.termsButton = rootView.findViewById(ResourceIds.content_settings_btn_terms_of_use);
        this.galleryRequestsButton = rootView.findViewById(ResourceIds.galleryRequestsButton);
        this.summaryText = rootView.findViewById(ResourceIds.content_settings_info_text);
    }

    /**
     * Applies a birthday confirmed through the picker's notice and returns whether it differed
     * from selectedBirthday. Only on a change does it pass the date to the gallery navigator (when
     * there is one), show it in long UTC format and store it. An equal date leaves everything
     * untouched. The date must not be null, because equals is called on it.
     */
    private boolean setBirthday(Date date) {
        boolean dateChanged = !date.equals(this.selectedBirthday);
        if (dateChanged) {
            if (this.listener != null && this.listener.galleryNavigator() != null)
                this.listener.galleryNavigator().setDob(date);
            this.birthdayInput.setText(AppUtils.formatDateUtc(date, DateFormat.LONG));
            this.selectedBirthday = date;
        }
        return dateChanged;
    }

    /**
     * Runs only from the confirmation callback. It re-checks the guard because another submission
     * may have been accepted since the dialog was shown. acceptedPassword holds the last value accepted
     * here, so the same string is not sent twice in a row.
     */
    private void changePassword(String password) {
        if (!TextUtils.equals(password, this.acceptedPassword) && this.passwordField.isValid(password)) {
            this.acceptedPassword = password;
            // The navigator receives oldPassword together with the newly accepted value.
            if (this.listener != null && this.listener.blockedUsersNavigator() != null)
                this.listener.blockedUsersNavigator().setPasswords(this.oldPassword, this.acceptedPassword);
            // The button is disabled right away and is only re-enabled by the next helper state
            // callback.
            if (changePasswordButton != null) this.changePasswordButton.setEnabled(false);
            AppUtils.refreshCurrentPage();
            // The receiver is registered only while the main activity is active. Otherwise nothing
            // clears the field when the change finishes.
            if (MainActivity.getInstance().isActive()) {
                // One-shot receiver: it unregisters itself on the first finished broadcast. Only
                // if the main activity is active at that moment does it clear the field and show
                // the confirmation notice.
                BroadcastReceiver receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                        // Forgets the stored receiver only when it is still this one, so a newer
                        // registration stays tracked.
                        if (passwordFinishedReceiver == this) passwordFinishedReceiver = null;
                        if (MainActivity.getInstance().isActive()) {
                            // once the change has finished, clear the password field
                            if (emailRow != null && newPasswordInput != null) {
                                // Emptying and unfocusing the field leaves no accepted password on
                                // screen before the success notice is shown.
                                newPasswordInput.setText("");
                                newPasswordInput.clearFocus();
                                HashMap map = NotificationManager2.getInstance().getStore().buildDrawableNotification();
                                NotificationManager2.getInstance().showNotification(Identifiers.NotificationIdentifier.Unspecified, map);
                            }
                        }
                    }
                };
                // Dropping the earlier receiver first keeps at most one pending, so only the
                // latest accepted change clears the field.
                if (this.passwordFinishedReceiver != null)
                    LocalBroadcastManager.getInstance(MainActivity.getInstance()).unregisterReceiver(this.passwordFinishedReceiver);
                this.passwordFinishedReceiver = receiver;
                // Registered on the main activity's LocalBroadcastManager for the
                // password-change-finished action.
                LocalBroadcastManager.getInstance(MainActivity.getInstance()).registerReceiver(receiver,
                        new IntentFilter("NOTIF_API_Change_Password_Finished"));
            }
        }
    }

    /**
     * Called from the change button with the typed text after it passes through
     * StateAnimator.identity. It applies the same guard as changePassword: not equal to the last
     * accepted value, and valid for the password helper. It then shows a confirmation notice. The
     * change itself runs only from the callback handed to that notice.
     */
    private void requestPasswordChange(String newPassword) {
        if (!TextUtils.equals(newPassword, this.acceptedPassword) && this.passwordField.isValid(newPassword)) {
            Runnable callback = () -> this.changePassword(newPassword);
            HashMap map = NotificationManager2.getInstance().getStore().buildConfirmNotification(callback);
            NotificationManager2.getInstance().showNotification(Identifiers.NotificationIdentifier.Unspecified, map);
        }
    }

    /**
     * Enables the change button exactly when the password helper reports state 3. Every
     * StateListener callback ends here, whichever helper fired.
     */
    private void updateChangeButton() {
        this.changePasswordButton.setEnabled(this.passwordField.getState() == 3);
    }

    /**
     * Runs on each click and each focus change of the password input. With an empty field it sets
     * helper state 1 while the input has focus and state 0 otherwise. With text present it leaves
     * the helper's state unchanged. Either way it then scrolls the settings list so that item 1
     * sits at an offset of minus the input's height.
     */
    private void updatePasswordState() {
        if (passwordField.getText() == null || passwordField.getText().isEmpty()) {
            if (this.newPasswordInput.hasFocus())
                this.passwordField.applyState(1);
            else this.passwordField.applyState(0);
        }
        // Looks the layout manager up again when it was never cached or when the soft reference
        // has been cleared.
        if (this.layoutManagerRef == null || this.layoutManagerRef.get() == null)
            this.layoutManagerRef = new SoftReference<>(((RecyclerView)
                this.itemView.getRootView().findViewById(ResourceIds.content_settings_rv)).getLayoutManager());
        // The offset scroll is only available on LinearLayoutManager, so any other manager is left
        // unscrolled.
        if (this.layoutManagerRef != null && this.layoutManagerRef.get() instanceof LinearLayoutManager)
            ((LinearLayoutManager) layoutManagerRef.get())
                .scrollToPositionWithOffset(1, -newPasswordInput.getHeight());
    }

    /**
     * Each bind method removes the switch's listener before setChecked and restores it afterwards.
     * Showing the stored value therefore never sends a settings write.
     */
    private void bindLocationSwitch() {
        this.locationSwitch.setOnCheckedChangeListener(null);
        // The switch shows on only when coarse location permission is granted, the activity's
        // location helper reports location enabled and the stored toggle is on. If any one of
        // these is false, the switch shows off.
        if (ContextCompat.checkSelfPermission(MyApplication.getAppContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
            && MainActivity.getInstance().getLocationHelper().isLocationEnabled()
            && SharedPreferencesManager.getInstance().isLocationToggleOn())
            this.locationSwitch.setChecked(true);
        else this.locationSwitch.setChecked(false);
        this.locationSwitch.setOnCheckedChangeListener(this.locationListener);
    }

    private void bindRedeemSwitch() {
        this.redeemCreditsSwitch.setOnCheckedChangeListener(null);
        // Without loaded account settings this switch defaults to on.
        this.redeemCreditsSwitch.setChecked(DataService.getInstance().getAccountSettings() == null
            ? true : DataService.getInstance().getAccountSettings().redeemCreditsAutomatically());
        this.redeemCreditsSwitch.setOnCheckedChangeListener(this.redeemCreditsListener);
    }

    private void bindDailySwitch() {
        this.dailyEmailSwitch.setOnCheckedChangeListener(null);
        // Unlike the redeem and search switches, this one defaults to off when account settings
        // are not loaded.
        this.dailyEmailSwitch.setChecked(DataService.getInstance().getAccountSettings() != null
            && DataService.getInstance().getAccountSettings().isNotification_email_daily());
        this.dailyEmailSwitch.setOnCheckedChangeListener(this.dailyEmailListener);
    }

    private void bindSearchSwitch() {
        this.searchRadarSwitch.setOnCheckedChangeListener(null);
        // Without loaded account settings this switch also defaults to on.
        this.searchRadarSwitch.setChecked(DataService.getInstance().getAccountSettings() == null
            ? true : DataService.getInstance().getAccountSettings().isSearch_radar());
        this.searchRadarSwitch.setOnCheckedChangeListener(this.searchRadarListener);
    }

    /**
     * Wires the birthday picker onto the birthday input and hands the shared click handler to the
     * remaining buttons. The birthday handler needs both the row and the input view. Each of the
     * three connect buttons gets the handler only while the cached check named beside it is false,
     * so an already connected button stays unwired as of this call.
     */
    public void setClickListeners(View.OnClickListener onClickListener) {
        if (this.birthdayRow != null && this.birthdayInput != null) {
            this.birthdayInput.setOnClickListener(v -> {
                // pickerShowing blocks a second open between the tap and the dismissal, and
                // nothing opens while the activity is inactive.
                if (!this.pickerShowing && MainActivity.getInstance().isActive()) {
                    this.pickerShowing = true;
                    AppUtils.refreshCurrentPage();
                    // During the date-of-birth change cooldown, a notice replaces the picker. Its
                    // day count is the cooldown in minutes divided by 60 and then by 24 with
                    // integer truncation: 4320 minutes gives 3 days, and 2000 minutes gives 1 day.
                    if (BasicRegistrationInformation.isDobChangeCooldownActive()) {
                        int days = (int) (AppConfigService.getInstance().getDobChangeCooldownMinutes() / 60L / 24L);
                        HashMap map = NotificationManager2.getInstance().getStore().buildTimerNotification(days);
                        NotificationManager2.getInstance().showNotification(Identifiers.NotificationIdentifier.Notification_General_Error, map);
                        this.pickerShowing = false;
                    } else {
                        // Limits and the opening date are computed only on the first open. Later
                        // opens reuse them even if the profile's birthday has changed since.
                        if (this.birthdayConstraints == null || this.pickerCalendar == null) {
                            TimeZone utc = TimeZone.getTimeZone("UTC");
                            Calendar today = Calendar.getInstance(utc);
                            Calendar birthday = Calendar.getInstance(utc);
                            Calendar earliestAllowed = Calendar.getInstance(utc);
                            Calendar latestAllowed = Calendar.getInstance(utc);
                            this.pickerCalendar = Calendar.getInstance(utc);
                            // today is cut to midnight UTC, passed through shiftToLocalTime, and
                            // then serves as the base for both limits.
                            today.set(Calendar.HOUR_OF_DAY, 0);
                            today.set(Calendar.MINUTE, 0);
                            today.set(Calendar.SECOND, 0);
                            today.set(Calendar.MILLISECOND, 0);
                            today.setTime(AppUtils.shiftToLocalTime(today.getTime()));
                            if (this.userProfile != null && this.userProfile.getBirthday() != null) {
                                birthday.setTime(this.userProfile.getBirthday());
                            } else {
                                // Without a stored birthday, the start is 30 years before now at
                                // midnight UTC.
                                birthday.set(Calendar.YEAR, birthday.get(Calendar.YEAR) - 30);
                                birthday.set(Calendar.HOUR_OF_DAY, 0);
                                birthday.set(Calendar.MINUTE, 0);
                                birthday.set(Calendar.SECOND, 0);
                                birthday.set(Calendar.MILLISECOND, 0);
                            }
                            // selectedBirthday is reset to this starting value whenever the limits
                            // are built, before any year adjustment below.
                            this.selectedBirthday = birthday.getTime();
                            earliestAllowed.setTime(today.getTime());
                            // The earliest selectable day is 99 years before today. It is widened
                            // down to the stored birthday if that birthday is older, so an
                            // existing date stays inside the range. For example, in 2024 the start
                            // is 1925, unless the birthday is 1920, which then becomes the start.
                            earliestAllowed.set(Calendar.YEAR, today.get(Calendar.YEAR) - 99);
                            if (birthday.getTime().before(earliestAllowed.getTime())) {
                                earliestAllowed.setTime(birthday.getTime());
                            }
                            latestAllowed.setTime(today.getTime());
                            // The latest limit is 18 years before today. A starting date on or
                            // after it has its year set to 30 years before today, keeping its
                            // month and day, so the picker opens inside the range. For example, in
                            // 2024 the limit falls in 2006, and a stored 2010 birthday opens in
                            // 1994.
                            latestAllowed.set(Calendar.YEAR, today.get(Calendar.YEAR) - 18);
                            if (!birthday.getTime().before(latestAllowed.getTime())) {
                                birthday.set(Calendar.YEAR, today.get(Calendar.YEAR) - 30);
                            }
                            this.pickerCalendar.setTime(birthday.getTime());
                            DateValidatorPointForward startValidator = DateValidatorPointForward.from(earliestAllowed.getTimeInMillis());
                            DateValidatorPointBackward endValidator = DateValidatorPointBackward.before(latestAllowed.getTimeInMillis());
                            ArrayList<CalendarConstraints.DateValidator> compositeValidators = new ArrayList<>();
                            compositeValidators.add(startValidator);
                            compositeValidators.add(endValidator);
                            // A day is selectable only if it passes both the forward bound at the
                            // start and the backward bound at the end.
                            CalendarConstraints.DateValidator validator = CompositeDateValidator.allOf(compositeValidators);
                            Logger.log("AppSettingsAccountViewHolder",
                                "start: " + earliestAllowed.getTime().toString()
                                    + " end: " + latestAllowed.getTime().toString()
                                    + " openAt: " + this.pickerCalendar.getTime().toString());
                            this.birthdayConstraints = new CalendarConstraints.Builder()
                                .setValidator(validator)
                                .setStart(earliestAllowed.getTimeInMillis())
                                .setEnd(latestAllowed.getTimeInMillis())
                                .setOpenAt(this.pickerCalendar.getTimeInMillis())
                                .build();
                        }
                        // A new picker is built for every open, preselected at pickerCalendar and
                        // limited by the cached constraints.
                        MaterialDatePicker.Builder<Long> builder = MaterialDatePicker.Builder.datePicker();
                        MaterialDatePicker<Long> picker = builder.setTheme(ResourceIdTable.date_picker_theme)
                            .setInputMode(MaterialDatePicker.INPUT_MODE_CALENDAR)
                            .setTitleText(StyleResourceIds.birthday_picker_title)
                            .setCalendarConstraints(this.birthdayConstraints)
                            .setSelection(this.pickerCalendar.getTimeInMillis())
                            .build();
                        // A confirmed date that differs from selectedBirthday is not applied
                        // directly. A notice shows it in medium UTC format with the cooldown days,
                        // and the notice's action calls setBirthday. Confirming the current date
                        // does nothing.
                        picker.addOnPositiveButtonClickListener(selection -> {
                            Date dateFromSelection = new Date(selection.longValue());
                            if (!dateFromSelection.equals(this.selectedBirthday)) {
                                String formattedDate = AppUtils.formatDateUtc(dateFromSelection, DateFormat.MEDIUM);
                                Runnable changeAction = () -> this.setBirthday(dateFromSelection);
                                int days = (int) (AppConfigService.getInstance().getDobChangeCooldownMinutes() / 60L / 24L);
                                HashMap map = NotificationManager2.getInstance().getStore().buildLimitReachedNotification(formattedDate, days, changeAction);
                                NotificationManager2.getInstance().showNotification(Identifiers.NotificationIdentifier.Notification_General_Error, map);
                            }
                        });
                        // Dismissal clears pickerShowing so the next tap can open the picker
                        // again.
                        picker.addOnDismissListener(dialog -> this.pickerShowing = false);
                        // The picker is shown only if it is not already added and the activity is
                        // still active.
                        if (!picker.isAdded() && MainActivity.getInstance().isActive()) {
                            picker.show(MainActivity.getInstance().getSupportFragmentManager(), "BirthdayPicker");
                        }
                        // Opening the picker takes focus from the password input, and an empty
                        // password helper is reset to state 0.
                        this.newPasswordInput.clearFocus();
                        if (this.passwordField.getText() == null || this.passwordField.getText().isEmpty()) {
                            this.passwordField.applyState(0);
                        }
                    }
                }
            });
        }
        // The link button is wired only when its surrounding unlink section exists in the layout.
        if (this.unlinkSection != null && this.linkButton != null)
            this.linkButton.setOnClickListener(onClickListener);
        if (this.facebookButton != null && !DataCachingManager.getInstance().getCurrentUser().isFacebookConnected())
            this.facebookButton.setOnClickListener(onClickListener);
        if (this.twitterButton != null && !DataCachingManager.getInstance().isGoogleConnected())
            this.twitterButton.setOnClickListener(onClickListener);
        if (this.googleButton != null && !DataCachingManager.getInstance().isAppleConnected())
            this.googleButton.setOnClickListener(onClickListener);
        if (this.privacyButton != null) this.privacyButton.setOnClickListener(onClickListener);
        if (this.verifyButton != null) this.verifyButton.setOnClickListener(onClickListener);
        if (this.exportButton != null)
            this.exportButton.setOnClickListener(onClickListener);
        if (this.helpButton != null) this.helpButton.setOnClickListener(onClickListener);
        if (this.termsButton != null) this.termsButton.setOnClickListener(onClickListener);
        if (this.galleryRequestsButton != null) this.galleryRequestsButton.setOnClickListener(onClickListener);
        if (this.summaryText != null) this.summaryText.setOnClickListener(onClickListener);
    }

    /**
     * Reads the current user once into userProfile. The birthday row shows the date in long UTC
     * format only when the user has one. The email row shows when the email is not anonymous or
     * Facebook is connected, and the email hint and unlink section are hidden. The switches, the
     * verify button and the export button then follow cached values.
     */
    public void bindProfile(Bundle b) {
        UserProfile currentUser = DataCachingManager.getInstance().getCurrentUser();
        this.userProfile = currentUser;
        if (this.birthdayRow != null) {
            if (currentUser != null && currentUser.getBirthday() != null) {
                this.birthdayInput.setText(AppUtils.formatDateUtc(this.userProfile.getBirthday(), DateFormat.LONG));
                this.birthdayRow.setVisibility(View.VISIBLE);
            } else this.birthdayRow.setVisibility(View.GONE);
        }
        if (this.emailHint != null) this.emailHint.setVisibility(View.GONE);
        if (this.emailRow != null) {
            if (this.userProfile != null && (!this.userProfile.isEmailAnonymous() || this.userProfile.isFacebookConnected()))
                this.emailRow.setVisibility(View.VISIBLE);
            else this.emailRow.setVisibility(View.GONE);
        }
        if (this.unlinkSection != null)
            this.unlinkSection.setVisibility(View.GONE);
        if (this.socialSection != null) {
            this.socialSection.setVisibility(View.VISIBLE);
            // The Facebook row and button show only while getLoaded() is false. Twitter depends on
            // getOffline() and Google on isAppleLoginHidden() in the same way. In each case the row
            // appears only when connected, while the button stays visible.
            if (!com.example.myapp.DataServices.AppConfigService.getInstance().getLoaded()) {
                if (this.userProfile != null && this.userProfile.isFacebookConnected())
                    this.facebookRow.setVisibility(View.VISIBLE);
                else this.facebookRow.setVisibility(View.GONE);
                this.facebookButton.setVisibility(View.VISIBLE);
            } else {
                this.facebookRow.setVisibility(View.GONE);
                this.facebookButton.setVisibility(View.GONE);
            }
            if (!com.example.myapp.DataServices.AppConfigService.getInstance().getOffline()) {
                if (DataCachingManager.getInstance().isGoogleConnected())
                    this.twitterRow.setVisibility(View.VISIBLE);
                else this.twitterRow.setVisibility(View.GONE);
                this.twitterButton.setVisibility(View.VISIBLE);
            } else {
                this.twitterRow.setVisibility(View.GONE);
                this.twitterButton.setVisibility(View.GONE);
            }
            if (!com.example.myapp.DataServices.AppConfigService.getInstance().isAppleLoginHidden()) {
                if (DataCachingManager.getInstance().isAppleConnected())
                    this.googleRow.setVisibility(View.VISIBLE);
                else this.googleRow.setVisibility(View.GONE);
                this.googleButton.setVisibility(View.VISIBLE);
            } else {
                this.googleRow.setVisibility(View.GONE);
                this.googleButton.setVisibility(View.GONE);
            }
        }
        // The switches are re-read here and again in onBindData, and each bind step keeps its
        // listener from firing.
        if (this.redeemCreditsSwitch != null)
            this.bindRedeemSwitch();
        if (this.locationSwitch != null)
            this.bindLocationSwitch();
        if (this.searchRadarSwitch != null)
            this.bindSearchSwitch();
        if (this.dailyEmailSwitch != null)
            this.bindDailySwitch();
        // The label and the enabled state both follow the cached verify-email availability.
        if (this.verifyButton != null) {
            if (DataCachingManager.getInstance().isVerifyEmailAvailable()) {
                this.verifyButton.setText(MyApplication.getAppContext().getString(StyleResourceIds.verify_email_button_enabled));
                this.verifyButton.setEnabled(true);
            } else {
                this.verifyButton.setText(MyApplication.getAppContext().getString(StyleResourceIds.verify_email_button_disabled));
                this.verifyButton.setEnabled(false);
            }
        }
        // Without an export button this last step is skipped. Otherwise the button's enabled state
        // follows the cached data-request availability.
        if (this.exportButton == null) return;
        if (DataCachingManager.getInstance().isDataRequestAvailable())
            this.exportButton.setEnabled(true);
        else this.exportButton.setEnabled(false);
    }

    @Override
    public void onBindData(Bundle b) {
        this.bindProfile(null);
        bound = true;
        this.userProfile = DataCachingManager.getInstance().getCurrentUser();
        if (this.emailInput != null && this.userProfile != null)
            this.emailInput.setText(this.userProfile.getEmail());
        if (this.newPasswordInput != null && this.changePasswordButton != null) {
            this.newPasswordInput.setOnClickListener(view -> this.updatePasswordState());
            this.newPasswordInput.setOnFocusChangeListener((view, hasFocus) -> this.updatePasswordState());
            this.newPasswordInput.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_GO)
                    this.changePasswordButton.performClick();
                // Returning true marks every editor action as handled, not only Go, so the
                // keyboard's default action is skipped.
                return true;
            });
            this.changePasswordButton.setOnClickListener(view -> {
                // The typed text passes through StateAnimator.identity before the guard in
                // requestPasswordChange. Haptic feedback fires on every click, even when the guard
                // rejects the text.
                if (newPasswordInput.getText() != null) this.requestPasswordChange(
                    StateAnimator.identity(newPasswordInput.getText().toString()));
                view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            });
        }
        if (this.redeemCreditsSwitch != null)
            this.bindRedeemSwitch();
        if (this.locationSwitch != null)
            this.bindLocationSwitch();
        if (this.searchRadarSwitch != null) this.bindSearchSwitch();
        if (this.dailyEmailSwitch != null) this.bindDailySwitch();
        if (this.usernameText != null) {
            // With a help bot profile that has an avatar URL, its username and an avatar sized by
            // the quarter-display-width identifier are shown. Otherwise a fixed fallback name is
            // set and no avatar is loaded.
            UserProfile otherProfile = DataCachingManager.getInstance().getHelpBotProfile();
            if (otherProfile != null && otherProfile.getAvatarImageUrl() != null) {
                this.usernameText.setText(MyApplication.getAppContext().getString(StyleResourceIds.social_username_format, otherProfile.getUsername()));
                int imageWidth = ImageHelper.getInstance().getImageWidthForIdentifier(Identifiers.ImageWidthIdentifier.QUARTER_DISPLAY_WIDTH);
                ImageHelper.getInstance().displayImageSized(otherProfile.getAvatarImageUrl(),
                    imageWidth, true, false, this.avatarImage, DrawableIds.avatar_placeholder);
            } else this.usernameText.setText(MyApplication.getAppContext().getString(StyleResourceIds.social_username_format, "Lea - Help"));
            // The info text is filled only when usernameText exists.
            this.summaryText.setText(DataService.getInstance().getAppInfo().getInfoText(true));
        }
    }

    /**
     * All five StateListener callbacks ignore their state argument and recompute the button from
     * the password helper, so changes in the birthday helper also trigger a recompute.
     */
    @Override
    public void onFocused(int state) {
        this.updateChangeButton();
    }

    @Override
    public void onSuccess(int state) {
        this.updateChangeButton();
    }

    @Override
    public void onIdle(int state) {
        this.updateChangeButton();
    }

    @Override
    public void onWarning(int state) {
        this.updateChangeButton();
    }

    @Override
    public void onError(int state) {
        this.updateChangeButton();
    }
}
