/*
 * Handles the device admin pending action's "apply" message by opening ActivateAdminActivity. The
 * base launcher's receive runs first, then the activity is started from the injected context. Any
 * message on that topic triggers it, because the message content is only passed to the base class.
 */
package net.quaritor.mobicontrol.admin;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.modalactivity.ModalDialogFactory;
import net.quaritor.mobicontrol.pendingaction.PendingActionLauncher;
import net.quaritor.mobicontrol.ui.ActivateAdminActivity;

@Subscribe(
        targets = @MessageTarget(topic = "net.quaritor.mobicontrol.policy.messagebus.pending.DEVICEADMIN")
)
public class DeviceAdminPolicySetupEventListener extends PendingActionLauncher {

    @Inject
    public DeviceAdminPolicySetupEventListener(Context context,
                                               Logger logger,
                                               ModalDialogFactory modalDialogFactory) {
        super(context, logger, modalDialogFactory);
    }

    @Override
    public void receive(Message2 message) {
        super.receive(message);
        Intent intentToStart = createIntent(ActivateAdminActivity.class, null);
        // The action is the app's package name plus a suffix. For package a.b, the intent action
        // is a.b.DEVICE_ADMIN.
        intentToStart.setAction(getContext().getPackageName() + ".DEVICE_ADMIN");
        getContext().startActivity(intentToStart);
    }
}
