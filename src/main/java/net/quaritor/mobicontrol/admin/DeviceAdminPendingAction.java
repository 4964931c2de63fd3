/*
 * A pending action of the DEVICE_ADMIN type. Its title and description come from string resources,
 * and its action is an "apply" message on the topic that DeviceAdminPolicySetupEventListener
 * subscribes to, which opens the admin activation screen.
 */
package net.quaritor.mobicontrol.admin;

import android.content.Context;

import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.pendingaction.PendingAction;
import net.quaritor.mobicontrol.pendingaction.PendingAction2;
import net.quaritor.mobicontrol.resources2.StringResourceIds;

public class DeviceAdminPendingAction extends PendingAction {

    public DeviceAdminPendingAction(Context context) {
        super(
                PendingAction2.DEVICE_ADMIN,
                context.getString(StringResourceIds.str_pending_device_admin_policy),
                context.getString(StringResourceIds.str_pending_device_admin_policy_descr),
                Message2.create("net.quaritor.mobicontrol.policy.messagebus.pending.DEVICEADMIN", "apply")
        );
    }

}
