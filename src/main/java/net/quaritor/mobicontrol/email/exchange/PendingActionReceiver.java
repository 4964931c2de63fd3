/*
 * Closes a modal activity, with a toast, when the pending email action it shows is removed.
 * ACTION_REMOVE_ALL always closes it, while ACTION_REMOVE closes it only when the broadcast's
 * settings id equals the id given to setMatcherId. These are the local broadcasts that
 * BasePendingActionHandler sends after deleting pending actions.
 */
package net.quaritor.mobicontrol.email.exchange;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import net.quaritor.mobicontrol.email.pendingaction.PendingActionCoordinator;
import net.quaritor.mobicontrol.modalactivity.ModalActivity;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.util.Assert;

public class PendingActionReceiver extends BroadcastReceiver {

    /**
     * Stays null until setMatcherId is called; while null, single-account removals never close the
     * activity.
     */
    private String matcherId;
    private final ModalActivity modalActivity;

    public PendingActionReceiver(final ModalActivity modalActivity) {
        Assert.notNull(modalActivity, "modalActivity parameter can't be null.");
        this.modalActivity = modalActivity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (intent.getAction().equals(PendingActionCoordinator.ACTION_REMOVE_ALL)) {
            removeInvalidActivity(context);

        } else if (intent.getAction().equals(PendingActionCoordinator.ACTION_REMOVE)) {
            final String settingsId = intent.getExtras().getString(PendingActionCoordinator.EXTRA_EMAIL_SETTINGS_ID);
            // Compared exactly, with case mattering, against the id carried in the removal
            // broadcast.
            if (matcherId != null && matcherId.equals(settingsId)) {
                removeInvalidActivity(context);
            }
        }
    }

    protected void removeInvalidActivity(final Context context) {
        // The toast is shown before finishing the activity.
        Toast.makeText(context, context.getString(StringResourceIds.str_email_invalid_config_removed), Toast.LENGTH_LONG).show();
        modalActivity.finish();
    }

    public void setMatcherId(final String matcherId) {
        this.matcherId = matcherId;
    }

    public String getMatcherId() {
        return matcherId;
    }

}
