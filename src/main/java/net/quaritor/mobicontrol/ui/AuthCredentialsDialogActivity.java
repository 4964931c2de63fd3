/*
 * Asks for a password, or for a login name and a password when the "login" extra is true, and
 * hands them to the agent before requesting a silent reconnect. onCreate finishes when the intent
 * has no extras; otherwise onPostCreate shows the chosen managed dialog, built by onCreateDialog
 * through SafeDialog.Builder. Continue stores the credentials through success, then
 * onPositiveClick posts "success" on AUTH_DIALOG_COMPLETED and finishes; the cancel button, a
 * dialog cancel and the back key post "cancelled" instead. Once a dialog is shown, a
 * LoginAndPasswordWatcher keeps Continue disabled while a field is blank, and onPause allows
 * reconnect attempts again.
 */
package net.quaritor.mobicontrol.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import javax.inject.Inject;

import net.quaritor.deployment.ConnectionSettings;
import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.agent.AgentManager;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageBusException;
import net.quaritor.mobicontrol.pendingaction.PendingAction2;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.resources2.DrawableIds;
import net.quaritor.mobicontrol.resources2.LayoutIds;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.resources2.ViewIds;
import net.quaritor.mobicontrol.servicecontroller.ServiceCommand;
import net.quaritor.mobicontrol.ui.dialog.SafeDialog;

import org.jetbrains.annotations.Nullable;

/**
 * Activity that asks the user for their credentials and reconnects with them.
 */
public class AuthCredentialsDialogActivity extends Activity {

    private static final int DLG_LOGIN_PASSWORD = 1;

    private static final int DLG_PASSWORD = 2;

    @Inject
    private AgentManager agentManager;

    @Inject
    private ConnectionSettings connectionSettings;

    @Inject
    private Logger logger;

    @Inject
    MessageBus messageBus;

    @Inject
    private PendingActionManager pendingActionManager;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.getInjector().injectMembers(this);
        // Finishing here skips onStart and the later callbacks, onPostCreate among them, which
        // read the extras.
        if (getIntent().getExtras() == null) {
            logger.errorFormat("extras should always be pressent for this activity:AuthCredentialsDialogActivity");
            finish();
        }
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // A missing "login" key reads as false, which shows the password-only dialog.
        if (getIntent().getExtras().getBoolean("login")) {
            showDialog(DLG_LOGIN_PASSWORD);
        } else {
            showDialog(DLG_PASSWORD);
        }
    }

    /**
     * @param login
     *            of type string
     * @param password
     *            of type string
     */
    public void success(@Nullable final String login, final String password) {
        // A MessageBusException from the reconnect is logged and shown as a toast; callers go on
        // to onPositiveClick either way.
        try {
            successInternal(login, password);
        } catch (MessageBusException e) {
            Log.e("soti", String.format("[%s] [success] - failed sending reconnect message, err=%s", getClass(), e), e);

            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void successInternal(final String login, final String password) throws MessageBusException {
        // Order: pending DS_AUTH actions are cleared, then the credentials are stored, then the
        // reconnect is sent, so the connect runs with the new values.
        pendingActionManager.deleteActionsByType(PendingAction2.DS_AUTH);

        // A null login, as from the password-only dialog, keeps the stored user name.
        if (login != null) {
            agentManager.setUserName(login);
        }

        agentManager.setAgentId(password);
        // Unlike sendMessageSilent, sendMessage throws MessageBusException, which success catches.
        messageBus.sendMessage(ServiceCommand.CONNECT_SILENT.asMessage());
    }

    /**
     * @param password
     *            of type string
     */
    public void success(final String password) {
        // Password-only path: the null login leaves the stored user name unchanged.
        this.success(null, password);
    }

    /**
     * Attaches a LoginAndPasswordWatcher to the dialog once it is shown.
     */
    static class ShowListener implements DialogInterface.OnShowListener {
        /**
         * Null for the password-only dialog, where the watcher then treats the user name as
         * filled.
         */
        private final EditText userText;

        private final EditText passwordText;

        ShowListener(final EditText userText, final EditText passwordText) {
            this.userText = userText;
            this.passwordText = passwordText;
        }

        /**
         * The watcher is built on show because an AlertDialog has no buttons to enable before
         * that; the cast requires the dialog to be an AlertDialog.
         */
        @Override
        public void onShow(final DialogInterface di) {
            // this will take control of the AlertDialogs buttons
            new LoginAndPasswordWatcher(userText, passwordText, (AlertDialog) di);
        }
    }

    @Override
    protected void onPause() {
        // Whichever way the activity is left, reconnect attempts are allowed again once it pauses.
        super.onPause();
        // enable reconnect attempts
        connectionSettings.setReconnectDisabled(false);

        logger.warning("[AuthCredentialsDialogActivity][onPause]");
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreateDialog (int)
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        final Dialog dialog;
        switch (id) {
            case DLG_LOGIN_PASSWORD:
                dialog = newLoginPasswordBox();
                break;

            case DLG_PASSWORD:
                dialog = newPasswordBox();
                break;

            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * Shared by both dialogs; reports RESULT_CANCELED and a "cancelled" completion, then ends the
     * activity.
     */
    private final DialogInterface.OnCancelListener onCancelListener =
            new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(final DialogInterface dialog) {
                    // report the dialog as cancelled
                    setResult(RESULT_CANCELED);

                    messageBus.sendMessageSilent(
                            Message2.create(
                                    "net.quaritor.mobicontrol.AUTH_DIALOG_COMPLETED",
                                    "cancelled"
                            )
                    );

                    finish();
                }
            };

    /**
     * cancel, not dismiss, is called so that onCancelListener runs and the cancellation is
     * reported.
     */
    private final DialogInterface.OnClickListener onNegativeListener =
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    // user hit cancel button
                    dialog.cancel();
                }
            };

    /**
     * @return Dialog A new instance of the login and password box
     */
    private Dialog newLoginPasswordBox() {
        final View view = View.inflate(this, LayoutIds.login_password_dialog, null);
        final EditText userText = (EditText) view.findViewById(ViewIds.txtLogin);
        final EditText passwordText = (EditText) view.findViewById(ViewIds.txtPassword);

        // The stored user name is filled in when it is not empty, so the user often needs only the
        // password.
        final String userName = agentManager.getUserName();
        if (!TextUtils.isEmpty(userName)) {
            userText.setText(userName);
        }

        final SafeDialog.Builder builder = new SafeDialog.Builder(this);
        builder.setTitle(getString(StringResourceIds.password_title));
        builder.setView(view);
        builder.setIcon(getResources().getDrawable(DrawableIds.icon));

        builder.setPositiveButton(StringResourceIds.str_btn_continue, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // Credentials are stored and the reconnect sent before the dialog is dismissed and
                // the activity finished.
                success(userText.getText().toString(), passwordText.getText().toString());
                onPositiveClick(dialog);
            }
        });

        builder.setNegativeButton(StringResourceIds.str_btn_cancel, onNegativeListener);

        final Dialog dialog = builder.createSystemDialog();

        dialog.setOnShowListener(new ShowListener(userText, passwordText));
        dialog.setOnCancelListener(onCancelListener);

        return dialog;
    }

    /**
     * Dismisses the dialog, sets RESULT_OK, posts "success" on AUTH_DIALOG_COMPLETED and finishes,
     * in that order.
     */
    final void onPositiveClick(final DialogInterface dialog) {
        dialog.dismiss();
        setResult(RESULT_OK);

        messageBus.sendMessageSilent(
                Message2.create(
                        "net.quaritor.mobicontrol.AUTH_DIALOG_COMPLETED",
                        "success"
                )
        );

        finish();
    }

    /**
     * Enables the Continue button of the given AlertDialog only while the user name and password fields hold text.
     * 
     * This class implements the TextWatcher interface to follow the changes in the EditText views.
     * 
     * Any user name or password that is whitespace only or zero length will leave the continue button in the disabled state. A missing field
     * counts as filled.
     */
    static class LoginAndPasswordWatcher implements TextWatcher {

        /**
         * Non-empty text used for an absent field, so the emptiness check passes for it.
         */
        public static final String NONE = "--none--";

        private final EditText userName;

        private final EditText password;

        private final AlertDialog dialog;

        /**
         * @param userName
         *            - the EditText for the login dialog
         * @param password
         *            - the EditText for the password dialog
         * @param d
         *            - the AlertDialog to set the Continue button state
         */
        LoginAndPasswordWatcher(final EditText userName, final EditText password, final AlertDialog d) {
            // The fields are assigned before the first button check, and the check runs before the
            // listeners are added, so Continue starts in the right state.
            this.userName = userName;
            this.password = password;
            this.dialog = d;

            // set the initial state of the button
            setContinueButtonState();

            if (userName != null) {
                userName.addTextChangedListener(this);
            }

            if (password != null) {
                password.addTextChangedListener(this);
            }
        }

        /**
         * Example: a login of "  " trims to "" and blocks Continue; with no login field and
         * password "abc", login is NONE and Continue is allowed.
         */
        private boolean isContinueAllowed() {
            // a missing field counts as filled
            final String login = (userName == null) ? NONE : userName.getText().toString().trim();
            final String pass = (password == null) ? NONE : password.getText().toString().trim();

            return (!TextUtils.isEmpty(login) && !TextUtils.isEmpty(pass));
        }

        // enable the Continue button only when both fields are filled
        private void setContinueButtonState() {
            // Needs the dialog to be shown already, since getButton returns the button only after
            // that.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(isContinueAllowed());
        }

        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            // do nothing
        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            // do nothing
        }

        /**
         * Runs after every edit in either field, so the button follows the text as it is typed.
         */
        @Override
        public void afterTextChanged(final Editable s) {
            // call the button state check
            setContinueButtonState();
        }
    }

    /**
     * Runs when the back key reaches the activity rather than the dialog, and reports the same
     * cancellation as onCancelListener.
     */
    @Override
    public void onBackPressed() {
        // report the dialog as cancelled
        setResult(RESULT_CANCELED);

        messageBus.sendMessageSilent(
                Message2.create(
                        "net.quaritor.mobicontrol.AUTH_DIALOG_COMPLETED",
                        "cancelled"
                )
        );

        finish();
    }

    /**
     * Unlike the login box, nothing is pre-filled; the watcher gets no user field, so only the
     * password decides Continue.
     */
    private Dialog newPasswordBox() {
        final View view = View.inflate(this, LayoutIds.password_dialog, null);
        final EditText passwordText = (EditText) view.findViewById(ViewIds.txtPassword);

        final SafeDialog.Builder builder = new SafeDialog.Builder(this);
        builder.setIcon(getResources().getDrawable(DrawableIds.icon));
        builder.setTitle(getString(StringResourceIds.password_title));
        builder.setView(view);
        builder.setPositiveButton(StringResourceIds.str_btn_continue, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                success(passwordText.getText().toString());
                onPositiveClick(dialog);
            }
        });

        builder.setNegativeButton(StringResourceIds.str_btn_cancel, onNegativeListener);

        final Dialog dialog = builder.createSystemDialog();
        dialog.setOnCancelListener(onCancelListener);
        dialog.setOnShowListener(new ShowListener(null, passwordText));

        return dialog;
    }

}
