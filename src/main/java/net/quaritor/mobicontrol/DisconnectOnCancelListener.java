/*
 * When a dialog is cancelled, posts ServiceCommand.DISCONNECT_SILENT as a message on the message
 * bus held by the given EnrollmentProgressController.
 */
package net.quaritor.mobicontrol;

import android.content.DialogInterface;

import net.quaritor.mobicontrol.servicecontroller.ServiceCommand;

class DisconnectOnCancelListener implements DialogInterface.OnCancelListener {
    
    final EnrollmentProgressController controller;
    
    DisconnectOnCancelListener(EnrollmentProgressController controller){
        this.controller = controller;
    }

	@Override
    public void onCancel(DialogInterface dialog) {
        controller.messageBus.send(ServiceCommand.DISCONNECT_SILENT.asMessage());
    }
}
