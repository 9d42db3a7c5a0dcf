/*
 * Runs a forgot-password form with one email field, a submit button that requests a reset for a
 * strictly valid address, and a cancel button that goes back. onCreateView binds the views and
 * builds a StateAnimator. onResume registers the focus, click and editor listeners and a local
 * error receiver, and onPause removes them again. Focus on the email field is first moved to an
 * anchor field so the keyboard opens, then handed back once the keyboard is shown, with
 * nextFocusId tracking that hand-off. The animator's callbacks decide whether submit is enabled.
 */
package ui.forgotpassword;

import app.util.AppUtils;
import app.util.Logger;

import app.text.StringUtils;

import app.registration3.AnimationTiming;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.airbnb.lottie.LottieAnimationView;
import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.DataServiceGlobals.RequestIdentifier;
import com.example.myapp.DataServices.DataService;
import com.example.myapp.NavigationManager;
import com.example.myapp.MainActivity;
import com.example.myapp.MyApplication;
import com.example.myapp.ViewIds;
import com.example.myapp.Shared.CustomBackgroundButton;
import com.example.myapp.Shared.CustomBackgroundTextInputEditText;
import com.example.myapp.UserInterface.Shared.BaseFragment;
import com.example.myapp.UserInterface.Shared.StateAnimator;
import com.example.myapp.ResourceIds;
import com.example.myapp.BoolResources;
import com.example.myapp.LayoutIds;
import com.google.android.material.textfield.TextInputLayout;

import org.springframework.http.HttpStatus;

public class ForgotPasswordFragment extends BaseFragment implements View.OnClickListener, View.OnFocusChangeListener, StateAnimator.StateListener {
    /**
     * Created once per fragment instance. It is registered in registerListeners and removed in
     * unregisterListeners.
     */
    private BroadcastReceiver errorReceiver;
    private StateAnimator focusManager;
    /**
     * Takes focus first so that the keyboard opens against it. It copies the email field's input
     * type and IME options, so the keyboard that opens matches the email field's.
     */
    private EditText anchorEditText;
    private ScrollView scrollView;
    private CustomBackgroundTextInputEditText inputEditText;
    private ConstraintLayout rootLayout;
    private CustomBackgroundButton submitButton;
    private TextInputLayout inputLayout;
    /**
     * Decides whether onKeyboardShown waits for the keyboard-open duration (true) or runs at once
     * (false). It is set on each redirect, based on how the focus arrived.
     */
    private boolean animateScroll;
    /**
     * Hand-off marker. 0 means no redirect is pending. A view id names the field that gets focus
     * back after the keyboard opens. -1 lets the next focus event on a field pass once and resets
     * the marker to 0.
     */
    private int nextFocusId;
    protected View rootView;
    private CustomBackgroundButton cancelButton;
    /**
     * Root height from the global-layout listener. It stays 0 until a layout pass reports a
     * positive height.
     */
    private int layoutHeight;
    /** A phone-sized layout (no large_screen_flag): the keyboard covers part of the form. */
    private boolean isCompactLayout;

    public ForgotPasswordFragment() {
        this.rootView = null;
        this.animateScroll = true;
        // Reacts only to a failed password-reset request that carries a non-null error code, and
        // only while the main activity is active. Any other request code is ignored.
        this.errorReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                RequestIdentifier requestCode = (RequestIdentifier)intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Data_Request_Code");
                HttpStatus errorCode = (HttpStatus)intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Error_Code");
                if(errorCode != null && requestCode == RequestIdentifier.RequestResetPassword && MainActivity.getInstance().isActive()) {
                    ForgotPasswordFragment.this.focusManager.applyState(4);
                }

            }
        };
    }

    private void registerListeners() {
        // LocalBroadcastManager delivers only broadcasts sent within this process.
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(this.errorReceiver, new IntentFilter("NOTIF_API_REQUEST_ERROR"));
        if(this.inputEditText != null) {
            this.inputEditText.setOnFocusChangeListener(this);
            // A tap goes through the focus path with hasFocus=false. It acts only if the field
            // already holds focus, and on a compact layout the hand-off it starts runs with no
            // keyboard delay.
            this.inputEditText.setOnClickListener((view) -> {
                this.handleEditTextFocus(view, false);
            });
            this.inputEditText.setOnEditorActionListener((v, actionId, event) -> {
                // Returning true consumes every editor action, so other actions do nothing.
                if(actionId == EditorInfo.IME_ACTION_GO) {
                    this.submitButton.performClick();
                }
                return true;
            });
        }

        this.focusManager.attach();
        if(this.anchorEditText != null) {
            this.anchorEditText.setOnFocusChangeListener(this);
        }

        if(this.submitButton != null) {
            this.submitButton.setOnClickListener(this);
        }

        if(this.cancelButton != null) {
            this.cancelButton.setOnClickListener(this);
        }

    }

    private void unregisterListeners() {
        if(MyApplication.getInstance().getApplicationContext() != null) {
            LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(this.errorReceiver);
        }

        if(this.inputEditText != null) {
            this.inputEditText.setOnFocusChangeListener(null);
            this.inputEditText.setOnClickListener(null);
            this.inputEditText.setOnEditorActionListener(null);
        }

        this.focusManager.detach();
        if(this.anchorEditText != null) {
            this.anchorEditText.setOnFocusChangeListener(null);
        }

        if(this.submitButton != null) {
            this.submitButton.setOnClickListener(null);
        }

        if(this.cancelButton != null) {
            this.cancelButton.setOnClickListener(null);
        }

    }

    /**
     * Moves focus between the email field and the anchor. Example: the field gains focus, so
     * nextFocusId becomes its id and the anchor requests focus. The anchor's own focus event
     * re-enters this method, shows the keyboard and schedules onKeyboardShown. That method sets -1
     * and refocuses the field, and the field's event then resets the marker to 0.
     */
    private void handleEditTextFocus(View currentView, boolean hasFocus) {
        // Without a visible anchor no redirect happens.
        if(this.anchorEditText == null || this.anchorEditText.getVisibility() == View.GONE) {
            if(StringUtils.isEmpty(this.focusManager.getText())) {
                this.focusManager.setText(this.focusManager.getText());
            }
        } else if(hasFocus || currentView.hasFocus()) {
            if(currentView.getId() == this.anchorEditText.getId()) {
                // A nonzero marker means a redirect is in progress. If the anchor gains focus with
                // no redirect pending, nothing happens here.
                if(this.nextFocusId != 0) {
                    if(NavigationManager.getInstance().getInputMethodManager() != null) {
                        NavigationManager.getInstance().getInputMethodManager().showSoftInput(currentView, 0);
                    }

                    // When animateScroll is set, the delay waits for the keyboard to finish
                    // opening before focus is handed back; otherwise the hand-off runs at once.
                    currentView.postDelayed(() -> {
                        this.onKeyboardShown();
                    }, this.animateScroll?AnimationTiming.getKeyboardOpenDuration():0L);
                }
            } else if(this.nextFocusId == 0) {
                // The id is recorded before the anchor requests focus below, because the anchor's
                // focus event needs a nonzero marker to open the keyboard.
                this.nextFocusId = currentView.getId();
                if(currentView instanceof EditText) {
                    Logger.debug("ForgotPasswordFragment", "focusDebug - currentView instanceof EditText");

                    try {
                        this.anchorEditText.setInputType(((EditText)currentView).getInputType());
                        this.anchorEditText.setImeOptions(((EditText)currentView).getImeOptions());
                        if(((EditText)currentView).getText() == null || ((EditText)currentView).getText().length() == 0) {
                            this.focusManager.applyState(1);
                        }
                    } catch (Throwable e) {
                        // A failure here is reported, and the redirect below still happens.
                        CrashReporter.report(e);
                    }
                }

                // Set before the anchor takes focus, because its focus event schedules
                // onKeyboardShown using this flag. A tap (hasFocus false) on a compact layout
                // gives false here; every other case gives true.
                this.animateScroll = hasFocus || !isCompactLayout;
                Logger.debug("ForgotPasswordFragment", "focusDebug - etAnchor.requestFocus()");
                this.anchorEditText.requestFocus();
            } else if(this.nextFocusId == -1) {
                // This is the focus event caused by onKeyboardShown. It is let through, and the
                // marker returns to 0 so the next focus can be redirected again.
                this.nextFocusId = 0;
            }
        } else {
            Logger.debug("ForgotPasswordFragment", "focusDebug - handleEditTextsFocussing ignored");
        }

        // Runs after every branch, including ignored events, so a compact layout in state 4 checks
        // the submit button's visibility on each focus change.
        if(isCompactLayout && this.focusManager.getState() == 4) {
            this.scrollIntoView(true);
        }

    }

    /**
     * Scrolls by the scrollOffset dimension only when no part of the submit button is visible,
     * which is when getLocalVisibleRect returns false. If the fragment is detached or being
     * removed when the post runs (200 ms later when delayed), the scroll is skipped.
     */
    private void scrollIntoView(boolean delayed) {
        Rect scrollBounds = new Rect();
        this.scrollView.getHitRect(scrollBounds);
        int offset;
        if(this.submitButton.getLocalVisibleRect(scrollBounds)) {
            offset = 0;
        } else {
            offset = MyApplication.getInstance().getResources().getDimensionPixelSize(ViewIds.scrollOffset);
        }

        if(offset != 0) {
            this.scrollView.postDelayed(() -> {
                if(!this.isDetached() && !this.isRemoving()) {
                    this.scrollView.smoothScrollBy(0, offset);
                }

            }, delayed?200L:0L);
        }

    }

    /**
     * Only the submit button is toggled here, and only while the main activity is active; the
     * cancel button is never changed.
     */
    private void setButtonsEnabled(boolean enabled) {
        if(this.submitButton != null && MainActivity.getInstance().isActive()) {
            this.submitButton.setEnabled(enabled);
        }

    }

    @Override
    public void onKeyboardShown() {
        Logger.debug("ForgotPasswordFragment", "focusDebug - handleEditTextsFocussing onKeyboardOpen. nextFocusId: " + this.nextFocusId);
        if(this.nextFocusId == this.inputEditText.getId() && !this.inputEditText.hasFocus()) {
            // -1 lets the focus event caused by this request pass without being redirected again
            this.nextFocusId = -1;
            this.inputEditText.requestFocus();
        }

        if(this.focusManager.getState() == 4) {
            this.scrollIntoView(true);
        }

    }

    /**
     * Among these callbacks only onWarning enables submit. Every other state disables it, and
     * onSuccess also scrolls toward the submit button.
     */
    @Override
    public void onFocused(int state) {
        this.setButtonsEnabled(false);
    }

    @Override
    public void onIdle(int state) {
        this.setButtonsEnabled(false);
    }

    @Override
    public void onWarning(int state) {
        this.setButtonsEnabled(true);
    }

    @Override
    public void onError(int state) {
        this.setButtonsEnabled(false);
    }

    @Override
    public void onSuccess(int state) {
        this.setButtonsEnabled(false);
        this.scrollIntoView(true);
    }

    @Override
    public void onClick(View sender) {
        // Whitespace is removed before the strict check, and an invalid address sends nothing. The
        // reset is requested whether or not the device is online; only hiding the keyboard depends
        // on being online.
        if(sender.getId() == ResourceIds.submitButton) {
            if(this.inputEditText != null) {
                String email = StateAnimator.removeWhitespaceChars(this.inputEditText.getText().toString());
                if(StateAnimator.isValidEmailStrict(email)) {
                    if(AppUtils.isOnline() && MainActivity.getInstance().isActive()) {
                        NavigationManager.getInstance().hideKeyboard();
                    }

                    DataService.getInstance().requestPasswordReset(email);
                }
            }
        } else if(sender.getId() == ResourceIds.cancelButton) {
            // On a compact layout the keyboard is hidden first, and the back press follows 75 ms
            // later. Before pressing back, the code checks again that the activity is active and
            // the fragment is still attached, since that may have changed in the meantime.
            if(isCompactLayout) {
                NavigationManager.getInstance().hideKeyboard();
                (new Handler(Looper.getMainLooper())).postDelayed(() -> {
                    if(MainActivity.getInstance().isActive() && !this.isDetached() && !this.isRemoving()) {
                        MainActivity.getInstance().onBackPressed();
                    }

                }, 75L);
            } else {
                MainActivity.getInstance().onBackPressed();
            }
        }

        // It fires on every click, including rejected submissions.
        sender.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(LayoutIds.forgotPassword, container, false);
        // Without the large-screen flag the layout is compact. That turns on the delayed back
        // press, the state-4 scroll in handleEditTextFocus, and the no-delay hand-off on taps.
        this.isCompactLayout = !getResources().getBoolean(BoolResources.largeScreenFlag);
        // The listener is added only while no height is known. It keeps running through
        // zero-height layouts and removes itself after the first positive height.
        if(this.layoutHeight == 0) {
            this.rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ForgotPasswordFragment.this.layoutHeight = ForgotPasswordFragment.this.rootView.getHeight();
                    if(ForgotPasswordFragment.this.layoutHeight > 0) {
                        ForgotPasswordFragment.this.rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                }
            });
        }

        LottieAnimationView statusView = this.rootView.findViewById(ResourceIds.statusAnimation);
        this.inputLayout = this.rootView.findViewById(ResourceIds.inputLayout);
        this.inputEditText = this.rootView.findViewById(ResourceIds.inputEditText);
        this.submitButton = this.rootView.findViewById(ResourceIds.submitButton);
        this.cancelButton = this.rootView.findViewById(ResourceIds.cancelButton);
        this.anchorEditText = this.rootView.findViewById(ResourceIds.anchorEditText);
        this.rootLayout = this.rootView.findViewById(ResourceIds.rootLayout);
        this.scrollView = this.rootView.findViewById(ResourceIds.scrollView);
        // Built only after the views are found, because it takes the email field, the status
        // animation and the input layout. It reports state changes back to this fragment through
        // the StateListener callbacks.
        this.focusManager = new StateAnimator(this.inputEditText, statusView, 5, this.inputLayout, this);
        this.focusManager.applyState(0);
        return this.rootView;
    }

    @Override
    public void onDestroy() {
        Logger.debug("ForgotPasswordFragment", "startDebug:    ForgotPasswordFragment - onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Both fields are made non-focusable before their focus is cleared, so neither can take
        // focus back while it is cleared during teardown.
        if(this.inputEditText != null) {
            this.inputEditText.setFocusable(false);
            this.inputEditText.setFocusableInTouchMode(false);
        }

        if(this.anchorEditText != null) {
            this.anchorEditText.setFocusable(false);
            this.anchorEditText.setFocusableInTouchMode(false);
        }

        if(this.inputEditText != null) {
            this.inputEditText.clearFocus();
        }

        if(this.anchorEditText != null) {
            this.anchorEditText.clearFocus();
        }

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        NavigationManager viewManager = NavigationManager.getInstance();
        // Guarded against a null manager, and the keyboard is hidden before the fragment detaches.
        if(viewManager != null) {
            viewManager.hideKeyboard();
        }

        super.onDetach();
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Only gaining focus is routed; losing focus is ignored.
        if(hasFocus) {
            Logger.debug("ForgotPasswordFragment", "focusDebug - onFocusChange hasFocus");
            this.handleEditTextFocus(view, true);
        }

    }

    @Override
    public void onPause() {
        Logger.debug("ForgotPasswordFragment", "startDebug:    ForgotPasswordFragment - onPause()");
        // Runs on every pause, even when onResume skipped registration.
        this.unregisterListeners();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is skipped when the activity is missing or finishing, or when the fragment
        // is detached or being removed.
        if(this.getActivity() != null && !this.getActivity().isFinishing() && !this.isDetached() && !this.isRemoving()) {
            Logger.debug("ForgotPasswordFragment", "startDebug:    ForgotPasswordFragment - onResume()");
            this.registerListeners();
            // The current text is queued for validation on each resume, and null is passed when
            // the field has no text.
            if(this.inputEditText.getText() == null) {
                this.focusManager.validateLater(null);
            } else {
                this.focusManager.validateLater(this.inputEditText.getText().toString());
            }

        }
    }
}
