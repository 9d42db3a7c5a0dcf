/*
 * Validates the email field as it is typed and strips whitespace from it. onTextChanged posts a
 * task that sets the manager's emailValid, colors the border, clears errors, refreshes the submit
 * button and switches the hint colors. afterTextChanged rewrites the text without whitespace and
 * keeps the caret in the same place.
 */
package com.example.myapp;

import android.content.res.ColorStateList;
import android.text.Editable;
import android.text.TextWatcher;

import androidx.core.content.ContextCompat;

import com.example.myapp.UserInterface.Shared.StateAnimator;

class EmailTextWatcher implements TextWatcher {
    /**
     * Manager whose fields and flags this watcher reads and writes.
     */
    final AnonymousRegistrationManager mgr;

    EmailTextWatcher(AnonymousRegistrationManager mgr) {
        this.mgr = mgr;

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int before, int count) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        final String enteredname = s.toString();
        // Posting defers the work to the field's message queue, after the current edit is
        // finished.
        mgr.emailField.post(() -> {
            String cleanedValue = StateAnimator.removeWhitespaceChars(enteredname);
            // The flag is set before the activity check, so it stays current even when no visual
            // update happens.
            mgr.emailValid = StateAnimator.isValidEmailStrict(cleanedValue);
            if (!(MainActivity.getInstance().isActive()) || mgr.emailField.getContext() == null) {
                return;
            }
            if (mgr.emailValid) {
                mgr.emailField.setCbBorderColor(ColorStringIds.validBorder); // Valid color
                mgr.emailField.setError(null); // Clear any error message
            } else {
                mgr.emailField.setCbBorderColor(ColorStringIds.invalidBorder);
            }
            mgr.emailField.setError(null, null); // Clear any errors during typing
            mgr.updateSubmitButton();
            // Non-empty text gets the active hint color; empty text shows the inactive default
            // color with an active collapsed hint.
            if (cleanedValue.length() > 0) {
                mgr.emailLayout.setDefaultHintTextColor(ColorStateList.valueOf(ContextCompat.getColor(MyApplication.getInstance(), ColorStringIds.hintActive)));
            } else {
                mgr.emailLayout.setDefaultHintTextColor(ColorStateList.valueOf(ContextCompat.getColor(MyApplication.getInstance(), ColorStringIds.hintInactive)));
                mgr.emailLayout.setHintTextColor(ColorStateList.valueOf(ContextCompat.getColor(MyApplication.getInstance(), ColorStringIds.hintActive)));
            }
        });
    }

    @Override
    public void afterTextChanged(Editable s) {
        String cleaned = StateAnimator.removeWhitespaceChars(s.toString());
        // Rewrites only when whitespace was present, so a second pass over the cleaned text
        // changes nothing.
        if (!s.toString().equals(cleaned)) {
            int caretPosition = mgr.emailField.getSelectionEnd();
            // Keeps the caret after the same non-whitespace characters. Example: a tab typed at
            // position 5 leaves the caret at 6, moved back to 5.
            if (caretPosition > 0) caretPosition = StateAnimator.removeWhitespaceChars(s.subSequence(0, Math.min(caretPosition, s.length())).toString()).length(); // compensate for deletion
            mgr.emailField.setText(cleaned);
            try {
                // The caret is clamped to the new length, and any selection exception is ignored.
                if (cleaned.length() >= caretPosition) {
                    mgr.emailField.setSelection(caretPosition);
                } else {
                    mgr.emailField.setSelection(cleaned.length());
                }
            } catch (Throwable ignored) {}
        }
    }
}
