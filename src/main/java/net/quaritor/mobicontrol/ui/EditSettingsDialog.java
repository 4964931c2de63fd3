package net.quaritor.mobicontrol.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsValue;

/**
 * Debug dialog that edits one setting. The entry is a row of the database screen,
 * "Section.key = value"; OK stores the edited value under that section and key.
 */
public class EditSettingsDialog extends AlertDialog {

    private static final String VALUE_SEPARATOR = " = ";

    private final SettingsStorage storage;
    private final EditText valueInput;
    private final String section;
    private final String key;

    public EditSettingsDialog(final Activity activity, final String entry, final SettingsStorage storage) {
        super(activity);
        this.storage = storage;

        // Splits at the first " = ", so a value may itself contain " = "; without a separator the
        // whole entry is the name and the value is empty.
        final int valueAt = entry.indexOf(VALUE_SEPARATOR);
        final String name = valueAt >= 0 ? entry.substring(0, valueAt) : entry;
        final String value = valueAt >= 0 ? entry.substring(valueAt + VALUE_SEPARATOR.length()) : "";
        // The section ends at the first dot: "A.b.c" gives section "A" and key "b.c"; a name
        // without a dot gives an empty key.
        final int dot = name.indexOf('.');
        section = dot >= 0 ? name.substring(0, dot) : name;
        key = dot >= 0 ? name.substring(dot + 1) : "";

        setTitle(name);
        valueInput = new EditText(activity);
        valueInput.setSingleLine(true);
        valueInput.setText(value);
        setView(valueInput);
        setButton(BUTTON_POSITIVE, activity.getString(StringResourceIds.messagebox_ok), new OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                save();
            }
        });
        // A null listener means Cancel only dismisses the dialog and nothing is stored.
        setButton(BUTTON_NEGATIVE, activity.getString(StringResourceIds.cancel), (OnClickListener) null);
    }

    final void save() {
        storage.putValue(SettingsKey.forNameAndKey(section, key), SettingsValue.fromString(valueInput.getText().toString()));
    }
}
