package net.quaritor.mobicontrol.ui.enrollment;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

/**
 * Clears the enrollment status line as soon as the user edits the enrollment ID, so an old error
 * does not stay next to new input.
 */
class EnrollmentIdInputTextWatcher implements TextWatcher {

    private final TextView statusView;

    EnrollmentIdInputTextWatcher(final TextView statusView) {
        this.statusView = statusView;
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
    }

    @Override
    public void afterTextChanged(final Editable s) {
        // Clears only a non-empty status, so typing does not reset the view on every keystroke.
        if (statusView.getText().length() > 0) {
            statusView.setText("");
        }
    }
}
