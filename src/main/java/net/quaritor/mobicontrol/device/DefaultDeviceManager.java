/*
 * Device manager that writes a debug log line and then hands reboot to the base class. It carries
 * a Setting annotation naming the reboot permission and the PowerManager type. The journal and
 * context go straight to the base constructor, and the logger is kept for this log line.
 */
package net.quaritor.mobicontrol.device;

import android.Manifest;
import android.content.Context;
import android.os.PowerManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.annotation.Setting;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

@Setting(name = Manifest.permission.REBOOT, type = PowerManager.class)
public class DefaultDeviceManager extends BaseDeviceManager {
    private final Logger logger;

    @Inject
    public DefaultDeviceManager(final @NotNull Context context,
                                final @NotNull EventJournal eventJournal,
                                final @NotNull Logger logger) {
        super(eventJournal, context);
        this.logger = logger;
    }

    @Override
    public void reboot(final String reason) {
        // Logged before the base call so that the entry is written before any reboot begins.
        logger.debug("[DefaultDeviceManager][reboot] Rebooting the device...");
        super.reboot(reason);
    }

}
