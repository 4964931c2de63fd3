/*
 * Wipe manager for the enterprise SDK; both paths are reached from BaseWipeManager.performWipe
 * inside an admin task on the pipeline. A plain wipe calls DevicePolicyManager.wipeData with flag
 * 0. The internal-and-external wipe calls SecurityPolicy.wipeDevice(3). When the injected
 * DeviceController is null or reports unsupported, it follows that call with the plain wipe.
 */
package net.quaritor.mobicontrol.device;

import android.app.admin.DevicePolicyManager;
import android.app.enterprise.SecurityPolicy;
import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.pipeline.Pipeline;
import net.quaritor.mobicontrol.sdcard.SdCardManager;

import org.jetbrains.annotations.NotNull;

public class MdmV2DeviceWipeManager extends BaseWipeManager {
    private final static int DEFAULT_WIPE_FLAG = 0;

    private final DevicePolicyManager devicePolicyManager;
    private final DeviceController externalStorage;
    private final SecurityPolicy securityPolicy;

    /**
     * Instantiates a new device manager.
     *
     * @param context       the context
     * @param sdCardManager the sd card manager
     * @param apiLevel      the api level
     * @param eventLog      the event log
     * @param adminContext  the admin context
     * @param taskExecutor  task pipeline
     */
    @Inject
    public MdmV2DeviceWipeManager(@NotNull final Context context,
                                  @NotNull final SecurityPolicy securityPolicy,
                                  @NotNull final AdminContext adminContext,
                                  @NotNull final SdCardManager sdCardManager,
                                  @SdkVersion final int apiLevel,
                                  @NotNull final EventJournal eventLog,
                                  @NotNull final Logger logger,
                                  @NotNull final DevicePolicyManager devicePolicyManager,
                                  @NotNull final DeviceController externalStorage,
                                  @NotNull final Pipeline taskExecutor) {
        super(context, sdCardManager, apiLevel, eventLog, adminContext, taskExecutor, logger);
        this.devicePolicyManager = devicePolicyManager;
        this.externalStorage = externalStorage;
        this.securityPolicy = securityPolicy;
    }

    @Override
    protected void wipeData() {
        devicePolicyManager.wipeData(DEFAULT_WIPE_FLAG);
    }

    @Override
    protected void wipeInternalAndExternal() {
        // For an injected MdmV2DeviceManager, isSupported means the inventory reports a
        // non-negative external capacity.
        if (externalStorage != null && externalStorage.isSupported()) {
            getLogger().debug("[MdmV2DeviceWipeManager][doWipeInternalAndExternalStorage] wiping both internal and external storages...");
            // Both branches pass the same argument to wipeDevice; they differ only in the log line
            // and the trailing wipeData call.
            securityPolicy.wipeDevice(3);
        } else {
            getLogger().debug("[MdmV2DeviceWipeManager][doWipeInternalAndExternalStorage] external device not attached, wiping internal only...");
            securityPolicy.wipeDevice(3);
            // Runs after wipeDevice returns and issues the flag-0 reset as well.
            wipeData();
        }
    }

}
