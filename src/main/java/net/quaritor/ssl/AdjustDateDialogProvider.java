/*
 * Builds a new dialog about the security certificate on each get call, with a single positive
 * button. Pressing that button passes the stored certificate to the given
 * TrustDialogActionListener's onClickYes. Callers construct this provider directly, with the
 * listener, certificate, activity and logger for one dialog.
 */
package net.quaritor.ssl;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

import com.google.inject.Provider;

import java.security.cert.X509Certificate;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.ui.dialog.SafeDialog;

public class AdjustDateDialogProvider implements Provider<SafeDialog> {

    private final Activity activity;
    final TrustDialogActionListener action;
    final X509Certificate dsCert;
    final Logger logger;

    public AdjustDateDialogProvider(TrustDialogActionListener action, X509Certificate dsCert, Activity activity, Logger logger) {
        this.action = action;
        this.dsCert = dsCert;
        this.activity = activity;
        this.logger = logger;
    }

    @Override
    public SafeDialog get() {
        // The theme wrapper gives the dialog a translucent style without a title bar, leaving the
        // activity's own theme untouched.
        SafeDialog.Builder builder = new SafeDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_Translucent_NoTitleBar));
        final SafeDialog dialog;

        builder.setTitle(activity.getString(StringResourceIds.security_certificate));
        builder.setMessage(activity.getString(StringResourceIds.date_adjustment_dialog_message));
        // Only a positive button is set, so nothing in this dialog calls the listener's onClickNo.
        builder.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(StringResourceIds.settings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                logger.debug("[TrustDialogManager][onclickShowCert] clicked yes, storing cert");
                action.onClickYes(dsCert);
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }
        });

        dialog = builder.create();
        return dialog;
    }
}
