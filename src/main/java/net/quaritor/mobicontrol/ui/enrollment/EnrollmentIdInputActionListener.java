/*
 * Turns the keyboard's Go action on the ID field into a click on the enroll button after hiding
 * the keyboard, so both routes run the same handler.
 */
package net.quaritor.mobicontrol.ui.enrollment;

import android.content.Context;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

class EnrollmentIdInputActionListener implements TextView.OnEditorActionListener {

    private final Context context;
    private final Button enrollButton;

    EnrollmentIdInputActionListener(final Context context, final Button enrollButton) {
        this.context = context;
        this.enrollButton = enrollButton;
    }

    @Override
    public boolean onEditorAction(final TextView view, final int actionId, final KeyEvent keyEvent) {
        // Returns true for every action ID, so actions other than Go are reported as handled
        // without doing anything.
        if (actionId == EditorInfo.IME_ACTION_GO) {
            hideKeyboard(view.getApplicationWindowToken());
            enrollButton.performClick();
        }
        return true;
    }

    private void hideKeyboard(final IBinder applicationWindowToken) {
        InputMethodManager inputManager = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(applicationWindowToken, InputMethodManager.HIDE_NOT_ALWAYS);
    }

}
