package net.quaritor.mobicontrol.email.popimap.activity;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import net.quaritor.mobicontrol.email.exchange.PendingActionReceiver;
import net.quaritor.mobicontrol.email.pendingaction.PendingActionCoordinator;
import net.quaritor.mobicontrol.email.popimap.configuration.PopImapAccount;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.modalactivity.ModalActivity;
import net.quaritor.mobicontrol.resources2.LayoutIds;
import net.quaritor.mobicontrol.resources2.ViewIds;

/**
 * Asks for the credentials of a POP/IMAP account that was configured without them. The pending
 * EMAIL action starts it with the account ("settings") and the destination of the reply
 * ("notify"): "apply_configuration" with the entered values, or "cancel_configuration" when the
 * user backs out.
 */
public class EmailPasswordDialogActivity extends ModalActivity {
    /**
     * Matches any text of at least one character; DOTALL lets line breaks count as well.
     */
    public static final Pattern PATTERN_ANY = Pattern.compile(".+", Pattern.DOTALL);
    public static final Pattern PATTERN_EMAIL = Patterns.EMAIL_ADDRESS;

    @Inject
    Logger logger;

    @Inject
    MessageBus messageBus;

    String emailSettingsId;
    String emailAddress;
    String emailUserName;
    String emailPassword;
    String emailOutUserName;
    String emailOutPassword;
    boolean isSameInOutCredentials;
    String notificationDestination;

    View editBlock;
    View progressBlock;

    private final List<DialogViewHolder> holders = new ArrayList<DialogViewHolder>();
    private CheckBox separateOutCredentials;
    private View outCredentialsBlock;
    private PendingActionReceiver pendingActionReceiver;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.ipe_password_dlg);

        final Bundle extras = getIntent().getExtras();
        // With no extras or no "settings" account the dialog closes at once, and nothing is sent
        // to the processor.
        final PopImapAccount account = extras == null ? null : (PopImapAccount) extras.getParcelable("settings");
        if (account == null) {
            logger.error("[EmailPasswordDialogActivity] No account settings, closing");
            finish();
            return;
        }
        notificationDestination = extras.getString("notify");
        emailSettingsId = account.getId();
        emailAddress = account.getAddress();
        emailUserName = account.getInUser();
        emailPassword = account.getInPassword();
        emailOutUserName = account.getOutUser();
        emailOutPassword = account.getOutPassword();
        // Counts as shared credentials when no outgoing user is set or it equals the incoming one.
        // Passwords are not compared, so in "jdoe"/"a" with out "jdoe"/"b" the outgoing block
        // still starts hidden.
        isSameInOutCredentials = TextUtils.isEmpty(emailOutUserName) || emailOutUserName.equals(emailUserName);

        editBlock = findViewById(ViewIds.ipe_dialog_block);
        progressBlock = findViewById(ViewIds.ipe_progress_block);
        outCredentialsBlock = findViewById(ViewIds.ipe_username_password_out_block);

        holders.add(bind(CredentialField.EMAIL, ViewIds.ipe_email, ViewIds.ipe_email_block, emailAddress));
        holders.add(bind(CredentialField.USER_NAME, ViewIds.ipe_username, ViewIds.ipe_username_block, emailUserName));
        holders.add(bind(CredentialField.PASSWORD, ViewIds.ipe_password, ViewIds.ipe_password_block, emailPassword));
        holders.add(bind(CredentialField.USER_NAME_OUT, ViewIds.ipe_username_out, ViewIds.ipe_username_out_block, emailOutUserName));
        holders.add(bind(CredentialField.PASSWORD_OUT, ViewIds.ipe_password_out, ViewIds.ipe_password_out_block, emailOutPassword));

        separateOutCredentials = (CheckBox) findViewById(ViewIds.ipe_separate_out_credentials);
        // The checkbox and the outgoing block both start from the same flag, so they always agree
        // at start.
        separateOutCredentials.setChecked(!isSameInOutCredentials);
        outCredentialsBlock.setVisibility(isSameInOutCredentials ? View.GONE : View.VISIBLE);
        separateOutCredentials.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                outCredentialsBlock.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        ((CheckBox) findViewById(ViewIds.ipe_show_pwd)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                showPasswords(isChecked);
            }
        });

        findViewById(ViewIds.ipe_ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (validate()) {
                    new ApplyConfigurationTask(EmailPasswordDialogActivity.this).execute();
                }
            }
        });

        pendingActionReceiver = new PendingActionReceiver(this);
        // Keyed by the settings id, not by the e-mail address.
        pendingActionReceiver.setMatcherId(emailSettingsId);
        final IntentFilter filter = new IntentFilter(PendingActionCoordinator.ACTION_REMOVE);
        filter.addAction(PendingActionCoordinator.ACTION_REMOVE_ALL);
        LocalBroadcastManager.getInstance(this).registerReceiver(pendingActionReceiver, filter);
    }

    private DialogViewHolder bind(final CredentialField field, final int editTextId, final int layoutId, final String value) {
        final EditText editText = (EditText) findViewById(editTextId);
        // A null value becomes empty text. Unlike the Exchange dialog, no row is hidden because
        // its value is already known.
        editText.setText(value == null ? "" : value);
        return new DialogViewHolder(field, editText, (LinearLayout) findViewById(layoutId));
    }

    private void showPasswords(final boolean visible) {
        final int inputType = InputType.TYPE_CLASS_TEXT
                | (visible ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD);
        for (final DialogViewHolder holder : holders) {
            // Only the two password fields change; user name and e-mail fields keep their input
            // type.
            if (holder.getField() == CredentialField.PASSWORD || holder.getField() == CredentialField.PASSWORD_OUT) {
                holder.getEditText().setInputType(inputType);
            }
        }
    }

    /**
     * Checks every shown field; the outgoing fields count only when separate credentials are
     * chosen. The first bad field gets the focus and its message.
     */
    private boolean validate() {
        for (final DialogViewHolder holder : holders) {
            final boolean outField = holder.getField() == CredentialField.USER_NAME_OUT
                    || holder.getField() == CredentialField.PASSWORD_OUT;
            // Hidden outgoing fields are skipped, so whatever text they hold never blocks OK.
            if (outField && !separateOutCredentials.isChecked()) {
                continue;
            }
            if (!holder.getField().isValid(holder.getEditText().getText().toString())) {
                holder.getEditText().requestFocus();
                // Only a toast is shown, and the dialog stays open for the user to correct the
                // value.
                Toast.makeText(this, getString(holder.getField().getResourceId()), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    private String textOf(final CredentialField field) {
        for (final DialogViewHolder holder : holders) {
            if (holder.getField() == field) {
                return holder.getEditText().getText().toString();
            }
        }
        // Unreachable while onCreate binds all five fields.
        return null;
    }

    /**
     * Reads the entered values into the fields sent by ApplyConfigurationTask.
     */
    void getParametersFromUi() {
        emailAddress = textOf(CredentialField.EMAIL);
        emailUserName = textOf(CredentialField.USER_NAME);
        emailPassword = textOf(CredentialField.PASSWORD);
        // The outgoing values are read whatever the checkbox says. isSameInOutCredentials records
        // which credentials the user chose.
        emailOutUserName = textOf(CredentialField.USER_NAME_OUT);
        emailOutPassword = textOf(CredentialField.PASSWORD_OUT);
        isSameInOutCredentials = !separateOutCredentials.isChecked();
    }

    @Override
    public void onBackPressed() {
        final Bundle bundle = new Bundle();
        bundle.putString("emailSettingsId", emailSettingsId);
        // emailAddress is the account's address unless getParametersFromUi() has already replaced
        // it with the entered text.
        bundle.putString("emailAddress", emailAddress);
        // Back reports the cancel itself. finish() calls from elsewhere, such as the early close
        // in onCreate, send nothing.
        messageBus.sendMessageSilent(new Message2(notificationDestination, "cancel_configuration", bundle));
        finish();
    }

    @Override
    protected boolean doFinishOnPause() {
        return false;
    }

    @Override
    protected void onDestroy() {
        // Null when onCreate returned before registering, so there is nothing to unregister.
        if (pendingActionReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(pendingActionReceiver);
        }
        super.onDestroy();
    }
}
