/*
 * Recognises the authentication sync results and opens the credentials dialog activity for them.
 * The foreground path starts it for a result tied to a fixed request code. The background path
 * starts it in a new task with a timeout extra. Both paths set a "login" extra that is false only
 * for the two simple-auth results.
 */
package net.quaritor.mobicontrol.ui.enrollment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import net.quaritor.comm.SyncResult;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.ui.AuthCredentialsDialogActivity;

/**
 * Shows the authentication credentials dialog for authentication-related sync results.
 */
public class EnrollmentAuthenticationHelper {
    /**
     * Request code passed to startActivityForResult; the calling activity's onActivityResult must
     * match on it.
     */
    private static final int DEVICE_AUTH_REQUIRED = 2;
    /**
     * Sent only by the background path, under the timeout extra key.
     */
    private static final int AUTH_DIALOG_TIMEOUT = 5000;
    private static final String LOGIN_EXTRA = "login";

    private final Logger logger;
    
    @Inject
    public EnrollmentAuthenticationHelper(final Logger logger){
        this.logger = logger;
    }
    
    /**
     * True for exactly four results, the full and simple forms of auth-required and auth-fail; any
     * other value, null included, gives false.
     */
    public static boolean isAuthenticationCode(SyncResult syncResult) {
        return syncResult == SyncResult.SYNC_RESULT_AUTH_REQUIRED
                || syncResult == SyncResult.SYNC_RESULT_AUTH_FAIL
                || syncResult == SyncResult.SYNC_RESULT_AUTH_SIMPLE_REQUIRED
                || syncResult == SyncResult.SYNC_RESULT_AUTH_SIMPLE_FAIL;
    }

    public void showDialogFromActivity(Activity activity, SyncResult serverResultCode) {
        logger.debugFormat("[EnrollmentAuthenticationHelper][showDialogFromActivity] - begin - serverCode: %s", serverResultCode);
        Intent authenticationIntent = new Intent(activity, AuthCredentialsDialogActivity.class);
        authenticationIntent.putExtra(LOGIN_EXTRA, isUsernameRequired(serverResultCode));
        // NO_HISTORY keeps the dialog off the back stack once the user leaves it.
        authenticationIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        activity.startActivityForResult(authenticationIntent, DEVICE_AUTH_REQUIRED);
        logger.debug("[EnrollmentAuthenticationHelper][showDialogFromActivity] - end");
    }

    public void showDialogFromBackground(Context context, SyncResult serverResultCode) {
        logger.debugFormat("[EnrollmentAuthenticationHelper][showDialogFromBackground] - begin - serverCode: %s", serverResultCode);
        Intent authenticationIntent = new Intent(context, AuthCredentialsDialogActivity.class);
        authenticationIntent.putExtra(LOGIN_EXTRA, isUsernameRequired(serverResultCode));
        authenticationIntent.putExtra("net.quaritor.mobicontrol.ui.TimeoutActivity.TIMEOUT", AUTH_DIALOG_TIMEOUT);
        // NEW_TASK is needed because a non-activity Context cannot start an activity without it;
        // no result comes back on this path.
        authenticationIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(authenticationIntent);
        logger.debug("[EnrollmentAuthenticationHelper][showDialogFromBackground] - end");
    }

    /**
     * Example: SYNC_RESULT_AUTH_SIMPLE_REQUIRED gives false, so no username is asked for, while
     * SYNC_RESULT_AUTH_FAIL gives true.
     */
    private static boolean isUsernameRequired(SyncResult serverResultCode) {
        return !(serverResultCode == SyncResult.SYNC_RESULT_AUTH_SIMPLE_REQUIRED
                || serverResultCode == SyncResult.SYNC_RESULT_AUTH_SIMPLE_FAIL);
    }
}
