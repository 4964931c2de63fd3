/*
 * Supplies the per-mount step for ExternalStorageWipeManager. Each mount the SD card manager lists
 * is formatted through VolumeFormatter when it is removable, all before the device reset. A
 * formatting failure is logged and swallowed, so the remaining mounts and the reset still go
 * ahead.
 */
package net.quaritor.mobicontrol.device;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.pipeline.Pipeline;
import net.quaritor.mobicontrol.sdcard.SdCardException;
import net.quaritor.mobicontrol.sdcard.SdCardManager;
import net.quaritor.mobicontrol.sdcard.SdCardMount;
import net.quaritor.mobicontrol.sdcard.mount.VolumeFormatter;

import org.jetbrains.annotations.NotNull;

public class MdmV2ExternalWipeManager extends ExternalStorageWipeManager {

    private final VolumeFormatter volumeFormatter;

    @Inject
    public MdmV2ExternalWipeManager(@NotNull final Context context,
                                    @NotNull final AdminContext adminContext,
                                    @NotNull final DevicePolicyManager devicePolicyManager,
                                    @NotNull final Pipeline pipeline,
                                    @NotNull final SdCardManager sdCardManager,
                                    @SdkVersion final int apiLevel,
                                    @NotNull final EventJournal eventLog,
                                    @NotNull final Logger logger,
                                    @NotNull final VolumeFormatter volumeFormatter) {
        super(context, adminContext, devicePolicyManager, pipeline, sdCardManager, apiLevel, eventLog, logger);
        this.volumeFormatter = volumeFormatter;
    }

    @Override
    protected void wipeSdCard(@NotNull final SdCardMount sdCardMount) {
        // Non-removable mounts are left untouched here.
        if (sdCardMount.isRemovable()) {
            try {
                final String mount = sdCardMount.getMountPoint().toString();
                // The mount point's string form is what the formatter receives, with both boolean
                // options false.
                volumeFormatter.formatVolume(mount, false, false);
            } catch (final SdCardException err) {
                getLogger().errorFormat("[%s][wipeExternalStorage] Failed formatting mount '%s', err=%s",
                        sdCardMount,
                        err);
            }
        }
    }
}
