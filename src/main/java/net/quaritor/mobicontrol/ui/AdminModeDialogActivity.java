/*
 * Shows an admin password dialog or a progress dialog, chosen by the "dialog_type" extra of each
 * intent that reaches onCreate or onNewIntent. dispatchDialog first dismisses whatever
 * activeDialogId records, then records and shows the new one through the managed showDialog path,
 * which calls onCreateDialog to build it. A valid password posts an admin mode "start" message on
 * the bus and leaves the activity open for a later intent. An invalid password, cancel, type 3 or
 * an unknown type finishes the activity.
 */
package net.quaritor.mobicontrol.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.admin.AdminModeDirector;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.resources2.LayoutIds;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.resources2.ViewIds;

/**
 * Activity that shows the admin mode password and progress dialogs requested by its intents.
 */
public class AdminModeDialogActivity extends Activity {

    private static final int DLG_ADMIN_MODE_PASSWORD = 1;

    private static final int DLG_ADMIN_MODE_PROGRESS = 2;

    @Inject
    AdminModeDirector adminModeDirector;

    @Inject
    Logger logger;

    @Inject
    MessageBus messageBus;

    /**
     * Id of the dialog shown through showDialog, or 0 when none is shown; closeActiveDialog uses
     * it to know what to dismiss.
     */
    private int activeDialogId;

    /**
     * Read from every intent, but managed dialogs are built only once per id, so the progress
     * message is taken when the progress dialog is first created.
     */
    private int lastMessageResource;

    private void dispatchDialog(Intent intent) {
        if (activeDialogId != 0) {
            closeActiveDialog();
        }

        // dialog types: 1 = admin password, 2 = progress, 3 = close
        int dialogId = intent.getIntExtra("dialog_type", 3);

        logger.debugFormat("[AdminModeDialogActivity][dispatchDialog] Active dialog: %d, requested dialog: %d", activeDialogId, dialogId);
        // With no "progress_message" extra, the messagebox_empty string resource is used.
        lastMessageResource = intent.getIntExtra("progress_message", StringResourceIds.messagebox_empty);

        logger.debugFormat("[AdminModeDialogActivity][dispatchDialog] Dialog type: %d", dialogId);
        // Example: dialog_type 2 sets activeDialogId to 2 and shows the progress dialog; an intent
        // with no dialog_type falls to case 3.
        switch (dialogId) {
            case 1:
                activeDialogId = DLG_ADMIN_MODE_PASSWORD;
                showDialog(DLG_ADMIN_MODE_PASSWORD);
                break;

            case 2:
                activeDialogId = DLG_ADMIN_MODE_PROGRESS;
                showDialog(DLG_ADMIN_MODE_PROGRESS);
                break;

            case 3:
                closeActiveDialog();
                finish();
                break;

            // Any other value, say 7, is logged and ends the activity without showing anything.
            default:
                logger.warningFormat("[AdminModeDialogActivity][dispatchDialog] Unknown dialog type: %d", dialogId);
                finish();
                break;
        }
    }

    /**
     * dismissDialog hides the managed dialog but keeps it cached, so the next showDialog with the
     * same id reuses the instance.
     */
    private void closeActiveDialog() {
        if (activeDialogId != 0) {
            dismissDialog(activeDialogId);
            activeDialogId = 0;
        }
    }

    /**
     * Called from the button listeners; clearing the id first keeps a later dispatchDialog from
     * dismissing a dialog that is already gone.
     */
    final void closeDialog(final DialogInterface di) {
        logger.debugFormat("[AdminModeDialogActivity][closeDialog] Closing dialog %d", activeDialogId);
        activeDialogId = 0;
        di.dismiss();
    }

    private Dialog createAdminModePasswordDialog() {
        logger.debug("[AdminModeDialogActivity][createAdminModePasswordDialog] Creating password dialog");
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        final View view = LayoutInflater.from(this).inflate(LayoutIds.kiosk_administrator_password_dialog, null);

        builder.setTitle(StringResourceIds.lockdown_password_dlg_title);
        builder.setView(view);
        // Not cancelable, so the back key cannot close it; only the two buttons end it.
        builder.setCancelable(false);
        builder.setPositiveButton(StringResourceIds.messagebox_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface di, final int id) {
                        // The field is read at click time from the inflated view, so it holds what
                        // the user typed.
                        final EditText password = (EditText) view.findViewById(ViewIds.password);
                        if (adminModeDirector.isAdminPasswordValid(password.getText().toString())) {
                            logger.debug("[AdminModeDialogActivity][onClick] Requesting policy rollback");
                            // The activity is not finished here, so a following intent can switch
                            // to progress or close it.
                            messageBus.sendMessageSilent(Message2.create("net.quaritor.mobicontrol.ADMIN_MODE", "start"));
                            closeDialog(di);
                        } else {
                            logger.debug("[AdminModeDialogActivity][onClick] Invalid admin password");
                            Toast.makeText(AdminModeDialogActivity.this, StringResourceIds.lockdown_invalid_password, Toast.LENGTH_SHORT).show();
                            closeDialog(di);
                            finish();
                        }
                    }
                }
        );

        builder.setNegativeButton(StringResourceIds.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface di, final int id) {
                        closeDialog(di);
                        finish();
                    }
                }
        );

        return builder.create();
    }

    private Dialog createAdminModeProgressDialog() {
        logger.debug("[AdminModeDialogActivity][createAdminModeProgressDialog] Creating progress dialog");
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(lastMessageResource));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);

        return progressDialog;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.getInjector().injectMembers(this);
        dispatchDialog(getIntent());
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        logger.debugFormat("[AdminModeDialogActivity][onNewIntent] Got new intent %s", intent);
        dispatchDialog(intent);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        final Dialog dialog;

        // Recorded here as well, since showDialog may build a dialog that dispatchDialog did not
        // record.
        activeDialogId = id;
        switch (id) {
            case DLG_ADMIN_MODE_PASSWORD:
                dialog = createAdminModePasswordDialog();
                break;

            case DLG_ADMIN_MODE_PROGRESS:
                dialog = createAdminModeProgressDialog();
                break;

            default:
                // Unknown ids go to the Activity default, which returns null.
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }
}
