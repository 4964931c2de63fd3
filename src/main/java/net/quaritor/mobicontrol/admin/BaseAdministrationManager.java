/*
 * Shared base for device admin managers. It holds the Android Context and the admin ComponentName,
 * which subclasses reach through the protected getters, and it supplies a root check and the
 * intent that asks the user to enable the admin. Subclasses still implement the admin state
 * methods of DeviceAdministrationManager.
 */
package net.quaritor.mobicontrol.admin;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.io.File;

import net.quaritor.mobicontrol.annotation.Legacy;
import net.quaritor.mobicontrol.resources2.StringResourceIds;

import org.jetbrains.annotations.NotNull;

/**
 * Base helper class for android device admin management.
 */
public abstract class BaseAdministrationManager implements DeviceAdministrationManager {

    private static final String SU_BINARY = "/system/xbin/su";
    private final Context context;
    private final ComponentName deviceAdmin;

    protected BaseAdministrationManager(@NotNull final Context context, @NotNull final ComponentName deviceAdmin) {
        this.context = context;
        this.deviceAdmin = deviceAdmin;
    }

    @Override
    public boolean isDeviceRooted() {
        // Starts as false, so a SecurityException while probing the su path reports the device as
        // not rooted. Only that one fixed path is checked.
        boolean result = false;
        try {
            result = new File(SU_BINARY).exists();
        } catch (SecurityException ignored) {
            // Assume not rooted if access to the file system is denied.
        }
        return result;
    }

    @Legacy
    Intent createAdminIntent() {
        // The action is the package name plus the .DEVICE_ADMIN suffix, and setPackage limits
        // resolution to this same package. FLAG_ACTIVITY_NEW_TASK is needed so the intent can be
        // started from a non-Activity Context.
        final Intent intent = new Intent(context.getPackageName() + ".DEVICE_ADMIN");
        intent.setPackage(context.getPackageName());
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, deviceAdmin);
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, context.getString(StringResourceIds.device_admin_description));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    protected Context getContext() {
        return context;
    }

    protected ComponentName getDeviceAdmin() {
        return deviceAdmin;
    }
}
