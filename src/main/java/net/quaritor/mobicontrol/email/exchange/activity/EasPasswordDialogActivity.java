package net.quaritor.mobicontrol.email.exchange.activity;

import android.app.AlertDialog;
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

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import net.quaritor.mobicontrol.email.exchange.PendingActionReceiver;
import net.quaritor.mobicontrol.email.exchange.configuration.ExchangeAccount;
import net.quaritor.mobicontrol.email.pendingaction.PendingActionCoordinator;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.modalactivity.ModalActivity;
import net.quaritor.mobicontrol.resources2.LayoutIds;
import net.quaritor.mobicontrol.resources2.ViewIds;

/**
 * Asks for the missing e-mail address, user name and password of an Exchange account. The
 * pending EAS action starts it with the account ("eas") and the processor's topic ("notify").
 * The completed account goes to "net.quaritor.mobicontrol.eas.COMPLETE"; a cancel is reported to
 * the processor as "cancel_configuration".
 */
public class EasPasswordDialogActivity extends ModalActivity {
    /**
     * Matches any text of at least one character; DOTALL lets line breaks count as well.
     */
    public static final Pattern ANY_PATTERN = Pattern.compile(".+", Pattern.DOTALL);
    public static final Pattern EMAIL_PATTERN = Patterns.EMAIL_ADDRESS;

    @Inject
    Logger logger;

    @Inject
    MessageBus messageBus;

    ExchangeAccount accountSettings;
    String notificationDestination;
    View editBlock;
    View progressBlock;
    boolean dialogCancelled;

    private final List<FieldRow> rows = new ArrayList<FieldRow>();
    private PendingActionReceiver pendingActionReceiver;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.eas_password_dlg);

        final Bundle extras = getIntent().getExtras();
        // With no extras or no "eas" account the dialog closes at once. accountSettings stays
        // null, so finish() sends no cancel message.
        accountSettings = extras == null ? null : (ExchangeAccount) extras.getParcelable("eas");
        if (accountSettings == null) {
            logger.error("[EasPasswordDialogActivity] No account settings, closing");
            finish();
            return;
        }
        // Null when the starter gave no "notify" extra; the cancel message is then addressed to
        // null.
        notificationDestination = extras.getString("notify");

        editBlock = findViewById(ViewIds.eas_dialog_block);
        progressBlock = findViewById(ViewIds.eas_progress_block);

        // Known values are not asked again; the password is always asked.
        addRow(AccountField.Email, ViewIds.eas_email, ViewIds.eas_email_block, accountSettings.getLoginName());
        addRow(AccountField.UserName, ViewIds.eas_username, ViewIds.eas_username_block, accountSettings.getUserName());
        addRow(AccountField.Password, ViewIds.eas_password, ViewIds.eas_password_block, null);

        ((CheckBox) findViewById(ViewIds.eas_show_pwd)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                // TYPE_CLASS_TEXT stays set in both states; only the variation switches between
                // masked and visible.
                getRow(AccountField.Password).getEditText().setInputType(InputType.TYPE_CLASS_TEXT
                        | (isChecked ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
            }
        });

        findViewById(ViewIds.eas_ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (validate()) {
                    new ApplyConfigurationTask(EasPasswordDialogActivity.this).execute();
                }
            }
        });

        pendingActionReceiver = new PendingActionReceiver(this);
        // The receiver is keyed by the account's e-mail address, not by its settings id.
        pendingActionReceiver.setMatcherId(accountSettings.getEmailAddress());
        final IntentFilter filter = new IntentFilter(PendingActionCoordinator.ACTION_REMOVE);
        filter.addAction(PendingActionCoordinator.ACTION_REMOVE_ALL);
        // Registered with the local broadcast manager and removed in onDestroy. Both remove
        // actions go to the same receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(pendingActionReceiver, filter);
    }

    private void addRow(final AccountField field, final int editTextId, final int containerId, final String value) {
        final EditText editText = (EditText) findViewById(editTextId);
        final LinearLayout container = (LinearLayout) findViewById(containerId);
        // Only a non-empty known value hides its row. The hidden field still holds that value, so
        // validate() and readParametersFromUi() still see it.
        if (!TextUtils.isEmpty(value)) {
            editText.setText(value);
            container.setVisibility(View.GONE);
        }
        rows.add(new FieldRow(field, editText, container));
    }

    private FieldRow getRow(final AccountField field) {
        for (final FieldRow row : rows) {
            if (row.getField() == field) {
                return row;
            }
        }
        // Unreachable while onCreate adds a row for every AccountField that is looked up.
        throw new IllegalArgumentException("No row for " + field);
    }

    /**
     * A bad value shows its message; the user may correct it or give up.
     */
    private boolean validate() {
        for (final FieldRow row : rows) {
            // Rows are checked in the order they were added (e-mail, user name, password). The
            // first invalid one stops the check.
            if (!row.getField().isValid(row.getEditText().getText().toString())) {
                row.getEditText().requestFocus();
                new AlertDialog.Builder(this)
                        .setMessage(getString(row.getField().getResourceId()))
                        .setPositiveButton(android.R.string.ok, new DismissClickListener())
                        .setNegativeButton(android.R.string.cancel, new CancelClickListener(this))
                        .show();
                return false;
            }
        }
        return true;
    }

    /**
     * Writes the entered values into the account, in the fields the configuration readers keep
     * them in (e-mail in the login name, password in the user name field).
     */
    void readParametersFromUi() {
        accountSettings.setLoginName(getRow(AccountField.Email).getEditText().getText().toString());
        accountSettings.setUserName(getRow(AccountField.UserName).getEditText().getText().toString());
        accountSettings.setUsername(getRow(AccountField.Password).getEditText().getText().toString());
    }

    @Override
    public void onBackPressed() {
        // The flag makes finish() report the cancel. Other finish() calls send nothing.
        dialogCancelled = true;
        finish();
    }

    @Override
    public void finish() {
        // accountSettings is null only when onCreate closed early, and then there is nothing to
        // cancel. Clearing the flag first means a repeated finish() sends the message only once.
        if (dialogCancelled && accountSettings != null) {
            dialogCancelled = false;
            final Bundle bundle = new Bundle();
            bundle.putString("emailSettingsId", accountSettings.getId());
            bundle.putString("emailAddress", accountSettings.getEmailAddress());
            messageBus.sendMessageSilent(new Message2(notificationDestination, "cancel_configuration", bundle));
        }
        super.finish();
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
