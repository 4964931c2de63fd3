/*
 * Enables the device admin through the platform DevicePolicyManager, but only when the admin
 * component is not yet active. An already active admin is left as it is and is never refreshed.
 */
package net.quaritor.mobicontrol.admin;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Preconditions2;

/**
 * Plus22 implementation of MdmDeviceAdministrationManager. It uses the DevicePolicyManager api.
 */
public class Plus22DeviceAdministrationManager implements MdmDeviceAdministrationManager {

    private final ComponentName adminComponent;
    private final DevicePolicyManager devicePolicyManager;
    private final Logger logger;

    @Inject
    public Plus22DeviceAdministrationManager(@Admin final ComponentName adminComponent, final Context context, final Logger logger) {
        this.adminComponent = adminComponent;
        this.logger = logger;
        // The manager comes from the context's system services; the state check below requires it
        // to be present at construction.
        this.devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        Preconditions2.checkState(devicePolicyManager != null, "devicePolicyManager should exist.");
    }

    @Override
    public void enableAdmin() {
        if (!devicePolicyManager.isAdminActive(adminComponent)) {
            logger.debug("[Plus22DeviceAdministrationManager][enableAdmin] - begin");
            // The false argument asks for a plain activation, not a refresh of an existing admin.
            devicePolicyManager.setActiveAdmin(adminComponent, false);
            logger.debug("[Plus22DeviceAdministrationManager][enableAdmin] - end");
        }
    }
}
