/*
 * Adds and removes the T&C pending action through the PendingActionManager held by
 * PendingActionBase. The added action carries an apply message on the pending TC topic, which is
 * the topic TcPolicyReceiver subscribes to.
 */
package net.quaritor.mobicontrol.tnc;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.pendingaction.PendingAction;
import net.quaritor.mobicontrol.pendingaction.PendingAction2;
import net.quaritor.mobicontrol.pendingaction.PendingActionBase;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.resources2.StringResourceIds;

public class TcPendingActionManager extends PendingActionBase {

    @Inject
    public TcPendingActionManager(
            Context context,
            Logger logger,
            PendingActionManager pendingActionManager) {
        super(context, logger, pendingActionManager);
    }

    public void addTcPendingAction(){
        // Same type, strings and message that TcPendingItem builds; nothing is deleted first, so
        // each call adds one action.
        PendingAction tcAction = new PendingAction(
                PendingAction2.TC_TYPE,
                getContext().getString(StringResourceIds.tc_policy_pending),
                getContext().getString(StringResourceIds.str_tc_title),
                Message.create("net.quaritor.mobicontrol.policy.messagebus.pending.TC", "apply"));
        getPendingActionManager().addAction(tcAction);
    }

    public void removeTcPendingAction(){
        // Removal goes by TC_TYPE, the type both this class and TcPendingItem assign.
        getPendingActionManager().deleteActionsByType(PendingAction2.TC_TYPE);
    }
}
