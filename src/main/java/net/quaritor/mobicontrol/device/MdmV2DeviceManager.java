/*
 * Device manager layered on MdmV1DeviceManager that routes through the enterprise SDK objects.
 * Support is judged from the device inventory, reboot goes through the password policy, and
 * shutdown goes through the security policy, each logged at debug level first. All other
 * operations are inherited.
 */
package net.quaritor.mobicontrol.device;

import android.app.enterprise.DeviceInventory;
import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.PasswordPolicy;
import android.app.enterprise.SecurityPolicy;
import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

public class MdmV2DeviceManager extends MdmV1DeviceManager {
    private final DeviceInventory inventory;
    private final SecurityPolicy securityPolicy;
    private final PasswordPolicy passwordPolicy;
    /**
     * Holds the same logger passed to the superclass, for the overrides below.
     */
    private final Logger logger4;

    @Inject
    public MdmV2DeviceManager(@NotNull final EventJournal eventLog,
                              @NotNull final Context context,
                              @NotNull final EnterpriseDeviceManager enterpriseDeviceManager,
                              @NotNull final DeviceInventory inventory,
                              @NotNull final SecurityPolicy securityPolicy,
                              @NotNull final PasswordPolicy passwordPolicy,
                              @NotNull final Logger logger) {
        super(eventLog, context, enterpriseDeviceManager, logger);
        this.inventory = inventory;
        this.securityPolicy = securityPolicy;
        this.passwordPolicy = passwordPolicy;
        this.logger4 = logger;
    }

    @Override
    public boolean isSupported() {
        // A capacity of zero still counts as supported; only a negative value reports unsupported.
        return inventory.getTotalCapacityExternal() >= 0;
    }

    /**
     * Reboots the device through the enterprise password policy.
     */
    @Override
    public void reboot(String reason) {
        logger4.debug("[MdmV2DeviceManager][reboot] rebooting device");
        // The reason string is handed to the password policy unchanged.
        passwordPolicy.reboot(reason);
    }

    @Override
    public void shutdown() {
        logger4.debug("[MdmV2DeviceManager][shutdown] shutdown device");
        // Powers off through the security policy rather than the shutdown intent used by
        // BaseDeviceManager.
        securityPolicy.powerOffDevice();
    }

}
