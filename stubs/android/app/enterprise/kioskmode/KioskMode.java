// Stand-in for the vendor enterprise SDK's kiosk mode (android.app.enterprise.kioskmode.KioskMode):
// keeps the task manager, system bar and multi-window states the calls set, and counts recent-task wipes.
package android.app.enterprise.kioskmode;

import android.app.enterprise.EnterpriseDevice;
import android.content.Context;

public class KioskMode {

    private final EnterpriseDevice device;

    private KioskMode(final EnterpriseDevice device) {
        this.device = device;
    }

    public static KioskMode getInstance(final Context context) {
        return new KioskMode(EnterpriseDevice.of(context));
    }

    public boolean wipeRecentTasks() {
        synchronized (device) {
            final Integer wipes = device.value("kiosk.recentTaskWipes");
            device.value("kiosk.recentTaskWipes", wipes == null ? 1 : wipes + 1);
        }
        return true;
    }

    public boolean allowTaskManager(final boolean allowed) {
        device.value("kiosk.taskManager", allowed);
        return true;
    }

    public boolean hideSystemBar(final boolean hide) {
        device.value("kiosk.systemBarHidden", hide);
        return true;
    }

    public boolean isSystemBarHidden() {
        return Boolean.TRUE.equals(device.value("kiosk.systemBarHidden"));
    }

    public boolean allowMultiWindowMode(final boolean allowed) {
        device.value("kiosk.multiWindow", allowed);
        return true;
    }

    public boolean isMultiWindowModeAllowed() {
        return !Boolean.FALSE.equals(device.value("kiosk.multiWindow"));
    }
}
