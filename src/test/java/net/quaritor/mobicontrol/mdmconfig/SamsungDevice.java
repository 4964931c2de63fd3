package net.quaritor.mobicontrol.mdmconfig;

import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import com.google.inject.Injector;
import net.quaritor.mobicontrol.AgentHost;
import net.quaritor.mobicontrol.admin.DeviceAdminAdapter;

/** Test support for the payloads on the vendor SDK stand-in device (MDM 4.0.1). */
public final class SamsungDevice {

    private SamsungDevice() {}

    /** The user accepts the device administrator: the system makes it active and tells the manifest's receiver. */
    public static void enableAdmin(Context context, Injector injector) {
        ComponentName admin = new ComponentName(context, DeviceAdminAdapter.class);
        shadowOf((DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(admin);
        context.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setComponent(admin));
        AgentHost.settle(injector);
    }
}
