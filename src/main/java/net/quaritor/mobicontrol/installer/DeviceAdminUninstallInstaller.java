/*
 * Runs the installer removal scan on the onEnabled admin topic, the boot-complete topic and the
 * lockdown topic, proceeding only while DeviceAdministrationManager reports admin active.
 * InstallerRemoveModule binds BaseUninstallInstaller to this class as a singleton, so one instance
 * handles all three topics.
 */
package net.quaritor.mobicontrol.installer;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;
import net.quaritor.mobicontrol.appcontrol.ApplicationInstallationService;
import net.quaritor.mobicontrol.appcontrol.ApplicationService;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.pipeline.Pipeline;

import org.jetbrains.annotations.NotNull;

/**
 * Removes agent installers on admin enabled, boot completed and lockdown messages.
 */
@Subscribe(targets = {
        @MessageTarget(topic = "net.quaritor.mobicontrol.admin.onEnabled"),
        @MessageTarget(topic = "net.quaritor.mobicontrol.BroadcastReceiver.BOOT_COMPLETE"),
        @MessageTarget(topic = "net.quaritor.mobicontrol.lockdown")
})
public class DeviceAdminUninstallInstaller extends BaseUninstallInstaller {

    private final DeviceAdministrationManager deviceAdministrationManager;

    @Inject
    public DeviceAdminUninstallInstaller(@NotNull final ApplicationService applicationService, @NotNull final ApplicationInstallationService applicationInstallationService,
                                         @NotNull final DeviceAdministrationManager deviceAdministrationManager,
                                         @NotNull final Pipeline taskRunner, @NotNull final Logger logger) {
        super(applicationService, applicationInstallationService, taskRunner, logger);
        this.deviceAdministrationManager = deviceAdministrationManager;
    }

    @Override
    protected boolean isDeviceAdminActive() {
        // Queried on every message, so the outcome follows the current platform state and not the
        // state at injection time.
        return deviceAdministrationManager.isAdminActive();
    }
}
