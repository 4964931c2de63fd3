/*
 * Handler callback that runs the admin helper's password-changed handling for every message
 * delivered to it, whatever its code, and reports each message as handled.
 */
package net.quaritor.mobicontrol.admin;

import android.os.Handler;
import android.os.Message;

final class AdminPasswordChangeCallback implements Handler.Callback {

    private final DeviceAdmin deviceAdmin;

    AdminPasswordChangeCallback(DeviceAdmin deviceAdmin) {
        this.deviceAdmin = deviceAdmin;
    }

    @Override
    public boolean handleMessage(Message msg) {
        deviceAdmin.adminHelper.handleAdminPasswordChanged();
        return true;
    }
}
