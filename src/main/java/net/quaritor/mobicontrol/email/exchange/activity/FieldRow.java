/*
 * Immutable holder that ties one AccountField to its EditText and to the LinearLayout around it.
 * One object then gives the field's pattern and message resource id together with both views. All
 * three references are fixed in the constructor, and there are no setters.
 */
package net.quaritor.mobicontrol.email.exchange.activity;

import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Holds a dialog field together with its input and container views
 */
class FieldRow {
    private final AccountField field;
    private final EditText editText;
    private final LinearLayout container;

    FieldRow(final AccountField field, final EditText editText, final LinearLayout container) {
        this.field = field;
        this.editText = editText;
        this.container = container;
    }

    public AccountField getField() {
        return field;
    }

    public EditText getEditText() {
        return editText;
    }

    public LinearLayout getContainer() {
        return container;
    }
}
