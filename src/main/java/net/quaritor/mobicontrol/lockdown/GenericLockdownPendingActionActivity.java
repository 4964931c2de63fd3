/*
 * Policy dialog that GenericLockdownManager opens while generic lockdown is deferred. It closes at
 * creation if kiosk is already off. Otherwise it shows a title and an API-level-dependent message.
 * On OK it asks the lockdown session to activate if kiosk is still enabled. Fields are injected by
 * hand in onCreate.
 */
package net.quaritor.mobicontrol.lockdown;

import android.os.Build;
import android.os.Bundle;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.ui.MessageBoxDialog;
import net.quaritor.mobicontrol.ui.PolicyDialogActivity;

public class GenericLockdownPendingActionActivity extends PolicyDialogActivity {
    /**
     * Compared with Build.VERSION.SDK_INT: below 16 the pre-16 message is shown.
     */
    public static final int JELLY_BEAN = 16;

    @Inject
    private Logger logger;
    @Inject
    private LockdownSession lockdownProcessor;
    @Inject
    private LockdownStorage lockdownStorage;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate, so the injected fields stay null until this line.
        BaseApplication.getInjector().injectMembers(this);
        if (!lockdownStorage.isKioskEnabled()) {
            logger.errorFormat("[GenericLockdownPendingActionActivity][onCreate] closing dialog as lockdown is turned off already");
            finish();
        }
    }

    @Override
    protected void setTextMessages(final MessageBoxDialog dialog) {


        dialog.setTitle(getString(StringResourceIds.str_pending_generic_lockdown_config_required_description));

        if (Build.VERSION.SDK_INT < JELLY_BEAN) {
            dialog.setMessage(getString(StringResourceIds.str_pending_generic_lockdown_pre_jelly_bean_description));
        } else {
            dialog.setMessage(getString(StringResourceIds.str_pending_generic_lockdown_post_jelly_bean_description));
        }
    }

    @Override
    protected void setMessageBoxHandler(final MessageBoxDialog dialog) {
        // Dismiss handling goes to a separate listener that receives this activity.
        dialog.setOnDismissListener(new GenericLockdownDismissListener(this));
    }

    @Override
    protected void onMessageBoxOkPressed() {
        try {
            // Checked again at OK time, because the flag can change while the dialog is open. A
            // LockdownException is logged at debug level and not rethrown.
            if (lockdownStorage.isKioskEnabled()) {
                lockdownProcessor.activate();
            }
        } catch (final LockdownException lockdownException) {
            logger.debugFormat(lockdownException.getMessage(), lockdownException);
        }

    }

}
