/*
 * Modal dialog whose intent opens the same login/password box action as LoginDialog, but with the
 * "login" extra set to false. The intent is built at construction and handed to
 * ModalActivityDialog.
 */
package net.quaritor.mobicontrol.dialog;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;


public class PasswordDialog extends net.quaritor.mobicontrol.modalactivity.ModalActivityDialog {
    @Inject
    public PasswordDialog(ModalDialogManager dialogManager, Context context) {
        super(dialogManager, context, createIntent(context));
    }

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context.getPackageName() + ".DISPLAY_LOGIN_PASSWORD_BOX");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("login", false);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
