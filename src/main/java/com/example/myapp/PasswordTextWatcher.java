/*
 * Marks the manager's passwordValid from StateAnimator.getPasswordError as the password is typed.
 * It recolors the border and hint, refreshes the submit button, and rewrites the text when
 * identity changes it.
 */
package com.example.myapp;

import android.content.res.ColorStateList;
import android.text.Editable;
import android.text.TextWatcher;

import androidx.core.content.ContextCompat;

import com.example.myapp.UserInterface.Shared.StateAnimator;

/**
 * Same flow as the email watcher. Validity means getPasswordError returns 0, and text is passed
 * through StateAnimator.identity.
 */
class PasswordTextWatcher implements TextWatcher {
    /**
     * Manager whose passwordValid flag and views this watcher updates.
     */
    final AnonymousRegistrationManager mgr;

    PasswordTextWatcher(AnonymousRegistrationManager mgr) {
        this.mgr = mgr;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int before, int count) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String typedText = StateAnimator.identity(s.toString());
        mgr.passwordField.post(() -> {
            // Unlike the email watcher, the flag is set after this guard, so it stays unchanged
            // while the activity is inactive; the guard checks the email field's context.
            if (!(MainActivity.getInstance().isActive()) || mgr.emailField.getContext() == null) {
                return;
            }
            // Any nonzero code from getPasswordError marks the password invalid.
            if (StateAnimator.getPasswordError(typedText) == 0) {
                mgr.passwordValid = true;
                mgr.passwordField.setCbBorderColor(ColorStringIds.validBorder); // Valid color
                mgr.passwordField.setError(null); // Clear any error message
            } else {
                mgr.passwordValid = false;
                mgr.passwordField.setCbBorderColor(ColorStringIds.invalidBorder);
            }
            mgr.updateSubmitButton();
            if (typedText.length() > 0) {
                mgr.passwordLayout.setDefaultHintTextColor(ColorStateList.valueOf(ContextCompat.getColor(MyApplication.getInstance(), ColorStringIds.hintActive)));
            } else {
                mgr.passwordLayout.setDefaultHintTextColor(ColorStateList.valueOf(ContextCompat.getColor(MyApplication.getInstance(), ColorStringIds.hintInactive)));
                mgr.passwordLayout.setHintTextColor(ColorStateList.valueOf(ContextCompat.getColor(MyApplication.getInstance(), ColorStringIds.hintActive)));
            }
        });
    }

    @Override
    public void afterTextChanged(Editable s) {
        String cleanedPw = StateAnimator.identity(s.toString());
        // The text is replaced only when identity returned something different.
        if (!s.toString().equals(cleanedPw)) {
            int cursor = mgr.passwordField.getSelectionEnd();
            // Moves the cursor back one place, then clamps it to the new length. Example: cursor 8
            // with a cleaned length of 5 gives 7, then 5.
            if (cursor > 0) cursor--;
            mgr.passwordField.setText(cleanedPw);
            try {
                if (cleanedPw.length() >= cursor) {
                    mgr.passwordField.setSelection(cursor);
                } else {
                    mgr.passwordField.setSelection(cleanedPw.length());
                }
            } catch (Throwable ignored) {}
        }
    }
}
