/*
 * Immutable holder that ties a CredentialField to the EditText holding its value and the
 * LinearLayout around it; all three are set once and only read back.
 */
package net.quaritor.mobicontrol.email.popimap.activity;

import android.widget.EditText;
import android.widget.LinearLayout;

class DialogViewHolder {
    private final CredentialField field;
    private final EditText editText;
    private final LinearLayout layout;

    DialogViewHolder(final CredentialField field, final EditText editText, final LinearLayout layout) {
        this.field = field;
        this.editText = editText;
        this.layout = layout;
    }

    public CredentialField getField() {
        return field;
    }

    public EditText getEditText() {
        return editText;
    }

    public LinearLayout getLayout() {
        return layout;
    }
}
