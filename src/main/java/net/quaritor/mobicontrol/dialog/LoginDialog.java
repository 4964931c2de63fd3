/*
 * Modal dialog whose intent opens the package's login/password box action with the "login" extra
 * set to true. The intent is built once, in the constructor, and handed to ModalActivityDialog.
 */
package net.quaritor.mobicontrol.dialog;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;


public class LoginDialog extends net.quaritor.mobicontrol.modalactivity.ModalActivityDialog {
    @Inject
    public LoginDialog(ModalDialogManager dialogManager, Context context) {
        super(dialogManager, context, createIntent(context));
    }

    public static Intent createIntent(Context context) {
        // PasswordDialog uses the same action string, so only the "login" extra tells the two
        // intents apart.
        Intent intent = new Intent(context.getPackageName() + ".DISPLAY_LOGIN_PASSWORD_BOX");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("login", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
