/*
 * Clears a field's hint while the field has focus and restores the given string resource when it
 * loses focus while empty.
 */
package net.quaritor.mobicontrol.ui.enrollment;

import android.view.View;
import android.widget.EditText;

final class HintUpdaterFocusChangeListener implements View.OnFocusChangeListener {

    private final int stringResource;
    private final EditText editText;

    HintUpdaterFocusChangeListener(final int stringResource, final EditText editText) {
        this.stringResource = stringResource;
        this.editText = editText;
    }

    @Override
    public void onFocusChange(final View view, final boolean hasFocus) {
        if (hasFocus) {
            editText.setHint("");
        } else if (editText.getText().toString().length() == 0) {
            editText.setHint(stringResource);
        }
    }
}
