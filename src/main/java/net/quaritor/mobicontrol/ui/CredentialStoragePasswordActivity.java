/*
 * Asks the user for a credential-storage password and keeps the OK button disabled until the text
 * is long enough. A text watcher on the password field checks the length after every edit,
 * enabling the button and hiding the warning label when the rule is met. The activity can also
 * supply an indeterminate "unlocking" progress dialog under the DLG_WAITING id.
 */
package net.quaritor.mobicontrol.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.resources2.LayoutIds;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.resources2.ViewIds;
import net.quaritor.mobicontrol.ui.dialog.SafeProgressDialog;

/**
 * Credential Storage Password Activity.
 */
public class CredentialStoragePasswordActivity extends Activity {

    /**
     * Dialog id handled by onCreateDialog.
     */
    private static final int DLG_WAITING = 1;
    /**
     * Inclusive lower bound: 7 characters are rejected, 8 are accepted.
     */
    private static final int MIN_PASSWORD_LENGTH = 8;
    private EditText password;

    Button okButton;

    TextView passwordWarning;

    /**
     * Reads okButton and passwordWarning, so both must be assigned in onCreate before the user can
     * edit the field.
     */
    private final TextWatcher passwordValidator = new TextWatcher() {

        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            // no need to implement here
        }
        
        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            // no need to implement here
        }

        private boolean isPasswordValid(final CharSequence password) {
            return password.length() >= MIN_PASSWORD_LENGTH;
        }
        
        @Override
        public void afterTextChanged(final Editable s) {
            // Runs on every edit; for example, typing the 8th character enables OK and hides the
            // warning, and deleting back to 7 disables OK and shows it again.
            final boolean isValid = isPasswordValid(s.toString());
            okButton.setEnabled(isValid);
            passwordWarning.setVisibility(isValid ? View.GONE : View.VISIBLE);
        }
    };

    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.credential_storage_password_dialog);

        // Done after setContentView and before the views are looked up.
        BaseApplication.getInjector().injectMembers(this);

        this.okButton = (Button) findViewById(ViewIds.cs_ok_btn);
        // Starts disabled because the field is empty until the watcher sees a valid length.
        okButton.setEnabled(false);
        final TextView label = (TextView) findViewById(ViewIds.txt_password_label);
        password = (EditText) findViewById(ViewIds.txtPassword);
        // Safe to add before passwordWarning is assigned, because nothing in onCreate changes the
        // field's text, so the watcher cannot fire yet.
        password.addTextChangedListener(passwordValidator);
        this.passwordWarning = (TextView) findViewById(ViewIds.cs_password_warning);

        setTitle(StringResourceIds.credential_storage_password_title);
        label.setText(StringResourceIds.credential_storage_password_label);
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog;
        switch (id) {
        // Indeterminate because there is no progress amount to show while storage unlocks; the
        // platform dialog is taken from the SafeProgressDialog wrapper.
        case DLG_WAITING: {
            SafeProgressDialog waitingDialog = new SafeProgressDialog(this);
            waitingDialog.setIndeterminate(true);
            waitingDialog.setMessage(getString(StringResourceIds.unlocking_credential_storage));
            dialog = waitingDialog.getSystemDialog();
            break;
        }
        
        default: {
            // Any other id is left to the platform default.
            dialog = super.onCreateDialog(id);
        }
        }
        return dialog;
    }
}
