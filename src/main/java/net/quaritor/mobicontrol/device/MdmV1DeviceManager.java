/*
 * Device manager that reboots through EnterpriseDeviceManager instead of the base class's reboot.
 * The event journal and context still go to the base for the behaviour it inherits.
 */
package net.quaritor.mobicontrol.device;

import android.app.enterprise.EnterpriseDeviceManager;
import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

public class MdmV1DeviceManager extends BaseDeviceManager {
    private final EnterpriseDeviceManager enterpriseDeviceManager;

    private final Logger logger;

    @Inject
    public MdmV1DeviceManager(final @NotNull EventJournal eventJournal,
                              final @NotNull Context context,
                              final @NotNull EnterpriseDeviceManager enterpriseDeviceManager,
                              final @NotNull Logger logger) {
        super(eventJournal, context);
        this.enterpriseDeviceManager = enterpriseDeviceManager;
        this.logger = logger;
    }

    @Override
    public void reboot(final String reason) {
        logger.debug("[MdmV1DeviceManager][reboot] rebooting device");
        // Unlike DefaultDeviceManager, super.reboot is not called, so the base reboot logic is
        // skipped here. The reason string goes straight to the enterprise API.
        enterpriseDeviceManager.reboot(reason);
    }
}
