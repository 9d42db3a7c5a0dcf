/*
 * Lets the user enter a coupon code and redeem it, reacting to local broadcasts that report
 * finished validate and redeem requests and request errors. onCreateView finds the views, prefills
 * the code from the arguments and creates or rebinds the StateAnimator. onResume registers the
 * receivers and view listeners and onPause removes them, so callbacks only arrive while the
 * fragment is resumed. The StateAnimator's state callbacks decide whether the redeem button is
 * enabled. Focus on an input is routed through secondaryInput, when it is not GONE, so the soft
 * keyboard opens before focus returns to the target, with nextFocusId tracking the detour.
 */
package app.valmelio.browser;

import app.notifications.NotificationManager2;
import app.util.Logger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.registration3.AnimationTiming;

import com.airbnb.lottie.LottieAnimationView;
import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.DataAdapter.Responses.CouponCodeResponse;
import com.example.myapp.DataServices.DataServiceGlobals;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataCachingManager;
import com.example.myapp.DataServices.DataService;
import com.example.myapp.NavigationManager;
import com.example.myapp.MainActivity;
import com.example.myapp.MyApplication;
import com.example.myapp.ColorStringIds;
import com.example.myapp.Shared.CustomBackgroundTextInputEditText;
import com.example.myapp.DrawableIds;
import com.example.myapp.UserInterface.Shared.BaseFragment;
import com.example.myapp.UserInterface.Shared.StateAnimator;
import com.example.myapp.ResourceIds;
import com.example.myapp.LayoutIds2;
import com.example.myapp.StyleResourceIds;
import com.example.myapp.constants.Identifiers;

import java.io.Serializable;

public class CouponsRedeemFragment extends BaseFragment implements View.OnFocusChangeListener, StateAnimator.StateListener {
    private CustomBackgroundTextInputEditText couponCodeInput;
    private EditText secondaryInput;
    private Button redeemButton;
    private StateAnimator presenter;
    /**
     * Id of the view that should end up focused after the detour through secondaryInput; 0 means
     * no detour is pending, and -1 marks the refocus that onKeyboardShown itself requested, so the
     * next focus event clears it instead of starting a new detour.
     */
    private int nextFocusId;
    /**
     * Height of the root view, recorded by a one-shot layout listener; it stays 0 until a layout
     * pass gives a positive height.
     */
    private int rootHeight;
    /**
     * Chooses whether onKeyboardShown is posted after the keyboard-open duration or at once; it is
     * recomputed each time a detour starts.
     */
    private boolean nextFocusIsDelayed = true;
    private View rootView;

    /**
     * A finished validate request counts only for a CouponCodeResponse whose code is not "400",
     * whose from and to dates both exist and strictly bracket the time from AppConfigService, and
     * whose amount is positive. Example: from 1000, to 5000, time 3000, amount 1 passes, while
     * time 5000 fails because both bounds are strict. The button is disabled and state 3 applied
     * only while MainActivity is resumed, but validateCouponCode is called with the response's
     * code either way.
     */
    private final BroadcastReceiver couponValidateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("FLIRTDS_NOTIF_Param_Data")) {
                Serializable data = intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Data");
                if (data != null && (data instanceof CouponCodeResponse)) {
                    CouponCodeResponse response = (CouponCodeResponse) data;
                    long currentTime = AppConfigService.getInstance().getSyncedTimeMillis(true);
                    if (!response.getCode().equals("400")) {
                        if (response.getValidToDate() != null && response.getValidFromDate() != null && response.getValidFromDate().getTime() < currentTime && response.getValidToDate().getTime() > currentTime && response.getAmount() > 0) {
                            if (MainActivity.getInstance().isResumed()) {
                                CouponsRedeemFragment.this.setRedeemEnabled(false);
                                CouponsRedeemFragment.this.presenter.applyState(3);
                            }
                            DataService.getInstance().validateCouponCode(response.getCode());
                        }
                    }
                }
            }
        }
    };
    
    /**
     * Applies the same code, date and amount checks as couponValidateReceiver, but compares
     * against the device clock from System.currentTimeMillis and first requires a current user
     * from DataCachingManager. A passing response clears the field through resetCouponInput;
     * anything else leaves the screen as it is.
     */
    private final BroadcastReceiver couponRedeemReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("FLIRTDS_NOTIF_Param_Data")) {
                Serializable data = intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Data");
                if (data instanceof CouponCodeResponse) {
                    if (!(DataCachingManager.getInstance().getCurrentUser() == null)) {
                        CouponCodeResponse response = (CouponCodeResponse) data;
                        if (!response.getCode().equals("400")) {
                            if (response.getValidToDate() != null && response.getValidFromDate() != null && response.getValidFromDate().getTime() < System.currentTimeMillis() && response.getValidToDate().getTime() > System.currentTimeMillis() && response.getAmount() > 0) {
                                CouponsRedeemFragment.this.resetCouponInput();
                            }
                        }
                    }
                }
            }
        }
    };
    
    /**
     * Only errors with a non-null status for CouponCodeValidate move the presenter to state 4, their
     * words shown under the field.
     * Every other request error is ignored here.
     */
    private final BroadcastReceiver requestErrorReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            DataServiceGlobals.RequestIdentifier req_code = (DataServiceGlobals.RequestIdentifier) intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Data_Request_Code");
            // The error code extra is read only to test it for null, and the request code must be
            // CouponCodeValidate, so errors from redeem requests are not handled here.
            if (((org.springframework.http.HttpStatus) intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Error_Code")) != null && req_code == DataServiceGlobals.RequestIdentifier.CouponCodeValidate) {
                if (MainActivity.getInstance().isResumed()) {
                    CouponsRedeemFragment.this.setRedeemEnabled(false);
                    CouponsRedeemFragment.this.presenter.applyState(4);
                    // The notification is anchored to the couponInputLayout view inside rootView,
                    // so this needs onCreateView to have run.
                    NotificationManager2.getInstance().handleNotification(CouponsRedeemFragment.this.rootView.findViewById(ResourceIds.couponInputLayout), Identifiers.NotificationIdentifier.Unspecified, NotificationManager2.getInstance().getStore().buildInputErrorNotification());
                }
            }
        }
    };

    /**
     * Does nothing while MainActivity is not resumed, so a redeem result that arrives then leaves
     * the entered code in place.
     */
    private void resetCouponInput() {
        if (MainActivity.getInstance().isResumed()) {
            NavigationManager viewManager = NavigationManager.getInstance();
            if (viewManager != null) {
                viewManager.hideKeyboard();
            }
            this.couponCodeInput.setText("");
            setRedeemEnabled(false);
        }
    }

    /**
     * Tints a mutated copy of the drawable so the color filter does not carry over to other users
     * of the same resource; the bounds are set to the intrinsic size because
     * setCompoundDrawablesRelative draws with the bounds it is given.
     */
    private void applyIconTint(EditText editText, boolean z) {
        Drawable mutate = getResources().getDrawable(DrawableIds.couponInputIcon).mutate();
        mutate.setColorFilter(new PorterDuffColorFilter(getResources().getColor(ColorStringIds.inputIconTint), PorterDuff.Mode.SRC_ATOP));
        mutate.setBounds(0, 0, mutate.getIntrinsicWidth(), mutate.getIntrinsicHeight());
        editText.setCompoundDrawablesRelative(mutate, null, null, null);
    }

    /**
     * Paired with detachListeners in onPause, so each resume registers the receivers and listeners
     * again after the previous pause removed them.
     */
    private void attachListeners() {
        LocalBroadcastManager.getInstance(MyApplication.getAppContext()).registerReceiver(this.couponValidateReceiver, new IntentFilter("NOTIF_API_Coupon_Code_Validate_Request_Finished"));
        LocalBroadcastManager.getInstance(MyApplication.getAppContext()).registerReceiver(this.couponRedeemReceiver, new IntentFilter("NOTIF_API_Coupon_Code_Redeem_Request_Finished"));
        LocalBroadcastManager.getInstance(MyApplication.getAppContext()).registerReceiver(this.requestErrorReceiver, new IntentFilter("NOTIF_API_REQUEST_ERROR"));
        if (this.couponCodeInput != null) {
            this.couponCodeInput.setOnFocusChangeListener(this);
            // A tap on a field that already has focus causes no focus change, so the click path
            // calls handleFocusChange with false, which continues only when the view already has
            // focus.
            this.couponCodeInput.setOnClickListener(view -> handleFocusChange(view, false));
            this.couponCodeInput.setOnEditorActionListener((textView, actionId, keyEvent) -> {
                // IME action "go" triggers the redeem button
                if (actionId == 2) {
                    if (this.redeemButton.isEnabled()) {
                        this.redeemButton.performClick();
                    }
                }
                // True is returned for every action id, so every editor action is reported as
                // consumed, not only go.
                return true;
            });
        }
        if (this.secondaryInput != null) {
            this.secondaryInput.setOnFocusChangeListener(this);
        }
        if (this.redeemButton != null) {
            this.redeemButton.setOnClickListener(view -> {
                // Sends the trimmed field text; the result comes back through
                // couponRedeemReceiver.
                DataService.getInstance().redeemCouponCode(this.couponCodeInput.getText().toString().trim());
            });
        }
        if (this.presenter != null) {
            this.presenter.attach();
        }
    }

    /**
     * Undoes everything attachListeners set, so no broadcast or view callback reaches the fragment
     * while it is paused.
     */
    private void detachListeners() {
        LocalBroadcastManager.getInstance(MyApplication.getAppContext()).unregisterReceiver(this.couponValidateReceiver);
        LocalBroadcastManager.getInstance(MyApplication.getAppContext()).unregisterReceiver(this.couponRedeemReceiver);
        LocalBroadcastManager.getInstance(MyApplication.getAppContext()).unregisterReceiver(this.requestErrorReceiver);

        if (this.couponCodeInput != null) {
            this.couponCodeInput.setOnFocusChangeListener(null);
            this.couponCodeInput.setOnClickListener(null);
            this.couponCodeInput.setOnEditorActionListener(null);
        }
        if (this.secondaryInput != null) {
            this.secondaryInput.setOnFocusChangeListener(null);
        }
        if (this.redeemButton != null) {
            this.redeemButton.setOnClickListener(null);
        }
        if (this.presenter != null) {
            this.presenter.detach();
        }
    }

    /**
     * Acts only when secondaryInput exists and its visibility is not 8 (GONE). When another field
     * gains focus and no detour is pending, its id goes into nextFocusId and focus moves to
     * secondaryInput. When secondaryInput then gains focus, the keyboard is shown and
     * onKeyboardShown is posted to move focus back. Example: the code field gains focus with the
     * keyboard hidden, so nextFocusId becomes its id, nextFocusIsDelayed is true, and the return
     * waits the keyboard-open duration.
     */
    private void handleFocusChange(View view, boolean z) {
        Logger.log("CouponsRedeemFragment", "handleEditTextsFocussing id: " + view.getId() + " nextFocusId: " + this.nextFocusId + " focusChangedToTrue? " + z + " nextFocusIsDelayed? " + nextFocusIsDelayed);
        if (this.secondaryInput != null && this.secondaryInput.getVisibility() != 8) {
            if (!(z || view.hasFocus())) {
                Logger.log("CouponsRedeemFragment", "handleEditTextsFocussing ignored");
                return;
            }
            if (view.getId() == this.secondaryInput.getId()) {
                if (this.nextFocusId != 0) {
                    if (!(NavigationManager.getInstance().getInputMethodManager() == null || !z)) {
                        NavigationManager.getInstance().getInputMethodManager().showSoftInput(view, 0);
                    }
                    view.postDelayed(() -> onKeyboardShown(), this.nextFocusIsDelayed ? AnimationTiming.getKeyboardOpenDuration() : 0);
                }
            } else if (this.nextFocusId == 0) {
                // Route focus through the secondary input first so the keyboard opens, then move it back
                this.nextFocusId = view.getId();
                if (view instanceof EditText) {
                    try {
                        // Copying the input type and IME options makes the keyboard opened for
                        // secondaryInput match the one the target would open; a failure is only
                        // reported, and the detour still goes ahead.
                        this.secondaryInput.setInputType(((EditText) view).getInputType());
                        this.secondaryInput.setImeOptions(((EditText) view).getImeOptions());
                    } catch (Throwable th) {
                        CrashReporter.report(th);
                    }
                }
                // Only a click (z false) while the keyboard is already visible skips the wait.
                this.nextFocusIsDelayed = z || !BaseFragment.keyboardVisible;
                this.secondaryInput.requestFocus();
            } else if (this.nextFocusId == -1) {
                this.nextFocusId = 0;
            }
        }
    }

    /**
     * The button is changed only when it exists, still has a context and its state actually
     * differs, so repeated state callbacks leave it untouched.
     */
    private void setRedeemEnabled(boolean z) {
        if (this.redeemButton != null && this.redeemButton.isEnabled() != z && this.redeemButton.getContext() != null) {
            this.redeemButton.setEnabled(z);
        }
    }

    /**
     * Focus goes back only when the pending target is the code field and it lacks focus; setting
     * -1 first lets the focus event that follows close the detour. Any other pending id is left as
     * it is.
     */
    public void onKeyboardShown() {
        if (this.nextFocusId == this.couponCodeInput.getId() && !this.couponCodeInput.hasFocus()) {
            this.nextFocusId = -1;
            this.couponCodeInput.requestFocus();
        }
    }

    public void onToolbarInitialization() {
        super.onToolbarInitialization();
        if (this.toolbar != null) {
            this.toolbar.setTitle(StyleResourceIds.couponsRedeemTitle);
        }
    }

    /**
     * StateAnimator callbacks: focused, success, idle and error all keep the button disabled,
     * whatever state index is passed.
     */
    public void onFocused(int i) {
        setRedeemEnabled(false);
    }

    public void onSuccess(int i) {
        setRedeemEnabled(false);
    }

    public void onIdle(int i) {
        setRedeemEnabled(false);
    }

    /**
     * When a StateAnimator already exists it is rebound to the new input and animation views
     * instead of being replaced, and only a new one is put into state 0. The button always starts
     * disabled, even when the arguments prefill a code.
     */
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.rootView = layoutInflater.inflate(LayoutIds2.couponsRedeemFragment, viewGroup, false);
        if (this.rootHeight == 0) {
            // Added only while no height is known; the listener keeps firing on each layout until
            // one gives a positive height, then removes itself.
            this.rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    CouponsRedeemFragment.this.rootHeight = CouponsRedeemFragment.this.rootView.getHeight();
                    if (CouponsRedeemFragment.this.rootHeight > 0) {
                        CouponsRedeemFragment.this.rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }
        this.couponCodeInput = (CustomBackgroundTextInputEditText) this.rootView.findViewById(ResourceIds.couponCodeInput);
        applyIconTint(this.couponCodeInput, false);

        this.secondaryInput = (EditText) this.rootView.findViewById(ResourceIds.secondaryInput);
        this.redeemButton = (Button) this.rootView.findViewById(ResourceIds.redeemButton);
        Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey(Identifiers.ParameterKeysIdentifiers.param1.name())) {
            this.couponCodeInput.setText(arguments.getString(Identifiers.ParameterKeysIdentifiers.param1.name()));
        }
        LottieAnimationView lottieAnimationView = (LottieAnimationView) this.rootView.findViewById(ResourceIds.couponStateAnimation);
        if (this.presenter == null) {
            this.presenter = new StateAnimator(this.couponCodeInput, lottieAnimationView, 8, null, this);
            this.presenter.applyState(0);
        } else {
            this.presenter.initialize(this.couponCodeInput, lottieAnimationView, 8, null, this);
        }
        this.redeemButton.setEnabled(false);
        return this.rootView;
    }

    /**
     * The keyboard is hidden before detaching so it does not stay open once the fragment is gone.
     */
    public void onDetach() {
        NavigationManager viewManager = NavigationManager.getInstance();
        if (viewManager != null) {
            viewManager.hideKeyboard();
        }
        super.onDetach();
    }

    /**
     * Only focus gains are forwarded, with true, so handleFocusChange may start or finish a
     * detour.
     */
    public void onFocusChange(View view, boolean z) {
        if (z) {
            handleFocusChange(view, true);
        }
    }

    public void onPause() {
        detachListeners();
        super.onPause();
    }

    /**
     * Listeners are attached only while the activity is alive and the fragment is neither detached
     * nor being removed, so a fragment on its way out gets no callbacks.
     */
    public void onResume() {
        super.onResume();
        Logger.log("CouponsRedeemFragment", "intentStartupDebug:    onResume");
        if (getActivity() != null && !getActivity().isFinishing() && !isDetached() && !isRemoving()) {
            attachListeners();
        }
    }

    public void onSaveInstanceState(Bundle bundle) {
        Logger.log("CouponsRedeemFragment", "intentStartupDebug:    onSaveInstanceState");
        super.onSaveInstanceState(bundle);
    }

    /**
     * This is the only place in the class that enables the button, so redeeming depends on the
     * presenter reaching its warning state.
     */
    public void onWarning(int i) {
        setRedeemEnabled(true);
    }

    public void onError(int i) {
        setRedeemEnabled(false);
    }
}
