/*
 * Pending action of type GENERIC_LOCKDOWN. Its title and description are localized strings, and
 * its message is addressed to the generic lockdown pending-action destination with the action
 * "apply".
 */
package net.quaritor.mobicontrol.lockdown;

import android.content.Context;

import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.pendingaction.PendingAction;
import net.quaritor.mobicontrol.pendingaction.PendingAction2;
import net.quaritor.mobicontrol.resources2.StringResourceIds;

/**
 * Pending action shown when the generic lockdown configuration is required.
 */
public class GenericLockdownPendingAction extends PendingAction {

    public GenericLockdownPendingAction(Context context) {
        // The context resolves both strings once, here, so the action keeps the text of the locale
        // that was active when it was built.
        super(PendingAction2.GENERIC_LOCKDOWN, context.getString(StringResourceIds.str_pending_generic_lockdown_config_required_title), context.getString(StringResourceIds.str_pending_generic_lockdown_config_required_description),
                Message2.forDestinationAndAction("net.quaritor.mobicontrol.lockdown.GENERIC_LOCKDOWN_PENDING_ACTION", "apply"));
    }
}
