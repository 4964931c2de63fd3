/*
 * Shared pending-action bookkeeping for one email account kind, built on PendingActionManager.
 * Subclasses build the action and the bus message it carries. This class adds and replaces
 * actions, enables or disables them through their priority, and deletes them. After each deletion
 * it sends a local ACTION_REMOVE or ACTION_REMOVE_ALL broadcast so that an open
 * PendingActionReceiver can close its dialog.
 */
package net.quaritor.mobicontrol.email.pendingaction;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.List;

import net.quaritor.mobicontrol.email.EmailEntry;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.pendingaction.PendingAction;
import net.quaritor.mobicontrol.pendingaction.PendingAction2;
import net.quaritor.mobicontrol.pendingaction.PendingActionBase;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;

abstract class BasePendingActionHandler extends PendingActionBase {
    private final LocalBroadcastManager broadcastManager;

    protected BasePendingActionHandler(final Context context, final Logger logger, final PendingActionManager pendingActionManager, final LocalBroadcastManager broadcastManager) {
        super(context, logger, pendingActionManager);
        this.broadcastManager = broadcastManager;
    }

    protected abstract Message createMessage(Object object);

    protected abstract PendingAction createPendingAction(Context context, EmailEntry emailEntry);

    public List<PendingAction> getPendingActionsByType(final PendingAction2 type) {
        return getPendingActionManager().getActionsByType(type);
    }

    /**
     * Acts on the first action in the whole manager whose id matches ignoring case, not only
     * actions of the given type. Enabling restores the type's priority and disabling sets -1; the
     * action is then re-registered through replacePendingAction.
     */
    public void setAccountEnabled(final String emailEntryId, final PendingAction2 type, final boolean isEnable) {
        for (final PendingAction pendingAction : getPendingActionManager().getAllActions()) {
            if (pendingAction.getId().equalsIgnoreCase(emailEntryId)) {
                if (isEnable) {
                    pendingAction.modifyPriority(type.getPriority());
                    getLogger().warningFormat("--> Enabled pending action for Account {id=%s}\n\t%s", emailEntryId, pendingAction);
                } else {
                    pendingAction.modifyPriority(-1);
                    getLogger().warningFormat("--> Disabled pending action for Account {id=%s}\n\t%s", emailEntryId, pendingAction);
                }

                replacePendingAction(pendingAction);
                break;
            }
        }
    }

    /**
     * An action counts as enabled while its priority is at least 0, so a disabled one (-1) reports
     * false, as does an id with no action.
     */
    public boolean isAccountEnabled(final String emailEntryId) {
        for (final PendingAction pendingAction : getPendingActionManager().getAllActions()) {
            if (pendingAction.getId().equalsIgnoreCase(emailEntryId)) {
                return pendingAction.getPriority() >= 0;
            }
        }

        return false;
    }

    public void addAccount(final EmailEntry emailEntry) {
        getPendingActionManager().addAction(createPendingAction(getContext(), emailEntry));
    }

    /**
     * Deleting first keeps the re-added action from sitting beside an older action with the same
     * id.
     */
    public void replacePendingAction(final PendingAction action) {
        getPendingActionManager().deleteActionById(action.getId());
        getPendingActionManager().addAction(action);
    }

    /**
     * The removal broadcast is sent even when no action had that id.
     */
    public void removeAccount(final String emailEntryId) {
        getPendingActionManager().deleteActionById(emailEntryId);
        final Intent intent = new Intent(PendingActionCoordinator.ACTION_REMOVE);
        intent.putExtra(PendingActionCoordinator.EXTRA_EMAIL_SETTINGS_ID, emailEntryId);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * The broadcast carries no id, so every listening PendingActionReceiver closes its activity.
     */
    public void removeAllOfType(final PendingAction2 type) {
        getPendingActionManager().deleteActionsByType(type);
        final Intent intent = new Intent(PendingActionCoordinator.ACTION_REMOVE_ALL);
        broadcastManager.sendBroadcast(intent);
    }
}
