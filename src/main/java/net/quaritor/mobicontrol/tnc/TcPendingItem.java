/*
 * Defines the T&C pending action as a PendingAction subclass. It uses the same type, string
 * resources and pending TC apply message that TcPendingActionManager.addTcPendingAction builds
 * inline.
 */
package net.quaritor.mobicontrol.tnc;

import android.content.Context;

import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.pendingaction.PendingAction;
import net.quaritor.mobicontrol.pendingaction.PendingAction2;
import net.quaritor.mobicontrol.resources2.StringResourceIds;

public class TcPendingItem extends PendingAction {

    public TcPendingItem(Context context){
        super(PendingAction2.TC_TYPE,
                context.getString(StringResourceIds.tc_policy_pending),
                context.getString(StringResourceIds.str_tc_title),
                Message.create("net.quaritor.mobicontrol.policy.messagebus.pending.TC", "apply"));
    }
}
