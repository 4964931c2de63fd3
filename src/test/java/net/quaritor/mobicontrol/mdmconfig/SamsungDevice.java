package net.quaritor.mobicontrol.mdmconfig;

import android.content.ComponentName;
import android.content.Context;
import com.google.inject.Injector;
import net.quaritor.mobicontrol.AgentHost;
import net.quaritor.mobicontrol.Launcher;
import net.quaritor.mobicontrol.admin.DeviceAdminAdapter;

/** Test support for the payloads on the vendor SDK stand-in device (MDM 4.0.1). */
public final class SamsungDevice {

    private SamsungDevice() {}

    /** The user accepts the device administrator: the system makes it active and tells the manifest's receiver. */
    public static void enableAdmin(Context context, Injector injector) {
        // Unlike KioskSupport.activateAdmin, this does not idle the main looper before settling
        // the bus.
        Launcher.Host.activateAdmin(context, new ComponentName(context, DeviceAdminAdapter.class));
        AgentHost.settle(injector);
    }
}
