/*
 * Enables the device admin by calling setActiveAdmin on the EnterpriseDeviceManager through
 * reflection. The call is skipped when the platform DevicePolicyManager already reports the
 * component active, in which case only a message is logged.
 */
package net.quaritor.mobicontrol.admin;

import android.app.admin.DevicePolicyManager;
import android.app.enterprise.EnterpriseDeviceManager;
import android.content.ComponentName;

import com.google.inject.Inject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.quaritor.mobicontrol.logging.Logger;

/**
 * EnableAdmin for SAMSUNG MDM v2.
 */
public class SamsungMdmV2DeviceAdministrationManager extends BaseSamsungMdmDeviceAdministrationManager {

    private final DevicePolicyManager devicePolicyManager;

    @Inject
    public SamsungMdmV2DeviceAdministrationManager(@Admin final ComponentName adminComponent,
            final DevicePolicyManager devicePolicyManager, final EnterpriseDeviceManager enterpriseDeviceManager, final Logger logger) {
        super(adminComponent, enterpriseDeviceManager, logger);
        this.devicePolicyManager = devicePolicyManager;
    }

    @Override
    protected void doEnableAdmin() throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        getLogger().debug("[SamsungMdmV2DeviceAdministrationManager][doEnableAdmin] - begin");
        if (devicePolicyManager.isAdminActive(getAdminComponent())) {
            getLogger().info("[SamsungMdmV2DeviceAdministrationManager][doEnableAdmin] - admin already added.");
        } else {
            // getMethod finds only a public setActiveAdmin that takes one ComponentName, looked up
            // on the manager's runtime class. If no such method exists, or invoking it fails, the
            // reflection exception is thrown out of doEnableAdmin; an InvocationTargetException
            // wraps whatever setActiveAdmin itself threw.
            Method m = getEnterpriseDeviceManager().getClass().getMethod("setActiveAdmin", ComponentName.class);
            m.invoke(getEnterpriseDeviceManager(), getAdminComponent());
        }
        getLogger().debug("[SamsungMdmV2DeviceAdministrationManager][doEnableAdmin] - end");
    }
}
