/*
 * Holds the current Activity and the last shown dialog so certificate prompts can be shown on that
 * activity. Callers build a provider with getDialogProvider and pass it to asyncAction.
 * asyncAction posts the prompt to the UI thread unless a dialog is already showing. Setting the
 * activity to null dismisses the dialog, and resetActivity or removeActivity clear the activity
 * only when given the registered instance.
 */
package net.quaritor.ssl;

import android.app.Activity;

import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.security.cert.X509Certificate;

import net.quaritor.mobicontrol.annotation.Legacy;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.ui.dialog.SafeDialog;

import org.jetbrains.annotations.NotNull;

@Singleton
public class TrustDialogManager {
    public static final int HEX = 16;
    public static final String NEWLINE = "\n";
    public static final String TWO_NEWLINE = "\n\n";
    public static final String ORGANIZATION = "O";
    public static final String ORGANIZATIONAL_UNIT = "OU";

    private final Logger logger;

    /**
     * setActivity writes activity, and the posted prompt reads it on the UI thread.
     */
    private Activity activity;
    private SafeDialog dialog;

    @Inject
    public TrustDialogManager(@NotNull final Logger logger) {
        logger.debug("[TrustDialogManager] created");
        this.logger = logger;
    }

    /**
     * Does nothing without an activity, and skips the request while an earlier dialog is still
     * showing, so repeated requests do not pile onto a visible prompt.
     */
    public void asyncAction(final Provider<SafeDialog> provider) {
        if (activity == null) {
            logger.debug("[TrustDialogManager] [asyncAction] No activity to show prompt");
        } else if ((dialog == null) || !dialog.isShowing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doShowUserTrustPrompt(provider);
                }
            });
        }
    }

    final void doShowUserTrustPrompt(final Provider<SafeDialog> dialogProvider) {
        // Checked again because the activity may be cleared between posting the runnable and its
        // run on the UI thread.
        if (activity == null) {
            logger.debug("[TrustDialogManager] [doShowUserTrustPrompt] No activity to show prompt");
            return;
        }

        dialog = dialogProvider.get();
        dialog.show();
    }

    public void setActivity(final Activity activity) {
        // Clearing the activity dismisses any current dialog; setting a new non-null activity
        // leaves it alone.
        if ((activity == null) && (dialog != null)) {
            dialog.dismiss();
        }

        this.activity = activity;

        logger.debugFormat("[TrustDialogManager] [setActivity] [%s]", activity);
    }

    /**
     * Compares by reference, so tearing down an older activity cannot clear a newer one registered
     * after it; removeActivity behaves the same.
     */
    public void resetActivity(final Activity activity) {
        if (activity == this.activity) {
            setActivity(null);
        }
    }

    @Legacy
    Optional<Activity> getActivity() {
        logger.debugFormat("[TrustDialogManager] [getActivity] [%s]", activity);
        return Optional.fromNullable(activity);
    }

    public void removeActivity(final Activity activity) {
        if (this.activity == activity) {
            setActivity(null);
        }
    }

    /**
     * Expired or not-yet-valid certificates get an AdjustDateDialogProvider wired to a
     * ConfigureSettingsListener, and trustListener is unused for them. Every other error gets a
     * UserTrustDialogProvider that reports to trustListener. Both capture the current activity,
     * which may be null.
     */
    public Provider<SafeDialog> getDialogProvider(final CertificateValidationErrorType cvLoadStatus, final X509Certificate cert, final String host,
                                                  final TrustDialogActionListener trustListener) {
        Provider<SafeDialog> dialogProvider;

        if (cvLoadStatus == CertificateValidationErrorType.CERT_EXPIRED || cvLoadStatus == CertificateValidationErrorType.CERT_TIME_IS_NOT_VALID) {
            dialogProvider = new AdjustDateDialogProvider(new ConfigureSettingsListener(activity), cert, activity, logger);

        } else {
            dialogProvider = new UserTrustDialogProvider(trustListener, cert, host, activity, cvLoadStatus, logger);
        }
        return dialogProvider;
    }
}
