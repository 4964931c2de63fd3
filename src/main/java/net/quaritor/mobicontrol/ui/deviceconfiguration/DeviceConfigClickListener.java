/*
 * Base listener with no-op defaults, and onLongClick reports the press as not handled.
 */
package net.quaritor.mobicontrol.ui.deviceconfiguration;

public class DeviceConfigClickListener {
    void onClick() {
    }

    boolean onLongClick() {
        return false;
    }
}
