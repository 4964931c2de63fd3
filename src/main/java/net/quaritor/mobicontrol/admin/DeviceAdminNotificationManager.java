/*
 * Keeps a device admin entry in the pending-action list in step with message bus events. A
 * cancelled admin enable adds a DeviceAdminPendingAction, and a completed enable deletes every
 * pending action of the DEVICE_ADMIN type. Both methods also implement AdminNotificationManager,
 * so they can be called directly as well as from the bus.
 */
package net.quaritor.mobicontrol.admin;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.SubscriberMarker;
import net.quaritor.mobicontrol.pendingaction.PendingAction;
import net.quaritor.mobicontrol.pendingaction.PendingAction2;
import net.quaritor.mobicontrol.pendingaction.PendingActionBase;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;

@SubscriberMarker
public class DeviceAdminNotificationManager extends PendingActionBase implements AdminNotificationManager {

    @Inject
    public DeviceAdminNotificationManager(Context context, Logger logger, PendingActionManager pendingActionManager) {
        super(context, logger, pendingActionManager);
    }

    @Subscribe(
            targets = @MessageTarget(topic = "net.quaritor.mobicontrol.admin.onEnableCanceled")
    )
    @Override
    public void addNotification() {
        PendingAction pendingAction = createPendingAction(getContext());
        getPendingActionManager().addAction(pendingAction);
    }

    @Subscribe(
            targets = @MessageTarget(topic = "net.quaritor.mobicontrol.admin.onEnabled")
    )
    @Override
    public void removeNotification() {
        // Removal is by type, not by instance, so it clears any entry of that type, whichever code
        // added it.
        getPendingActionManager().deleteActionsByType(PendingAction2.DEVICE_ADMIN);
    }

    private static PendingAction createPendingAction(Context context) {
        return new DeviceAdminPendingAction(context);
    }

}
