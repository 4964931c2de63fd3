/*
 * Records failed unlock attempts and reacts to the next successful unlock. onPasswordFailure
 * copies the device policy manager's current failed-attempt count into the private "password"
 * preferences. onPasswordSuccess reads that count back, clears the preferences and posts a
 * runnable to the handler only when the saved count was positive. A failure therefore has to be
 * recorded before a success for anything to be posted.
 */
package net.quaritor.mobicontrol.auth;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.logging.Logger;

@Singleton
public class FailedPasswordService {
    private final Context context;
    private final Handler handler;
    private final Logger logger;

    @Inject
    public FailedPasswordService(final Context context,
                                 final Handler handler,
                                 final Logger logger) {

        this.context = context;
        this.handler = handler;
        this.logger = logger;
    }

    public void onPasswordFailure() {
        logger.warning("[FailedPasswordService][onPasswordFailure] Invalid password entered");
        SharedPreferences preferences = context.getSharedPreferences("password", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // The count is read from the system each time rather than incremented here, so repeated
        // failures overwrite the stored value with the latest total.
        editor.putInt("failed_attempts", dpm.getCurrentFailedPasswordAttempts());
        editor.commit();
    }

    public void onPasswordSuccess() {
        logger.debug("[FailedPasswordService][onPasswordFailure] Correct password entered");
        SharedPreferences preferences = context.getSharedPreferences("password", Context.MODE_PRIVATE);
        // The default of 0 covers the case where no failure was recorded since the last clear.
        int failedAttempts = preferences.getInt("failed_attempts", 0);

        SharedPreferences.Editor edit = preferences.edit();
        // Clearing happens before posting, so a second success with no new failure finds 0 and
        // posts nothing.
        edit.clear();
        edit.commit();

        if (failedAttempts > 0) {
            logger.warning("[FailedPasswordService][onPasswordFailure] Notifying about invalid attempts");
            handler.post(createFailedPasswordDialog(failedAttempts));
        }
    }

    private Runnable createFailedPasswordDialog(int attempts) {
        return new Runnable() {

            @Override
            public void run() {
            }
        };
    }
}
