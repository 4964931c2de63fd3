/*
 * Overrides the base class's per-mount SD card wipe step so that only removable storage is
 * emptied. A mount is cleared only if it is removable, its emulated check returns false and its
 * state is mounted or USB-shared. In that case each entry directly under the mount point is
 * deleted. Other mounts only produce a warning or are left alone. Query failures are logged and
 * fall back to skipping the mount.
 */
package net.quaritor.mobicontrol.device;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import com.google.inject.Inject;

import java.io.File;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.pipeline.Pipeline;
import net.quaritor.mobicontrol.sdcard.MountState;
import net.quaritor.mobicontrol.sdcard.SdCardException;
import net.quaritor.mobicontrol.sdcard.SdCardManager;
import net.quaritor.mobicontrol.sdcard.SdCardMount;

import org.jetbrains.annotations.NotNull;

/**
 * Wipe manager that deletes the files on removable, writable storage.
 */
public class StorageWipeManager extends ExternalStorageWipeManager {

    @Inject
    public StorageWipeManager(
            final @NotNull Context context,
            final @NotNull AdminContext adminContext,
            final @NotNull DevicePolicyManager devicePolicyManager,
            final @NotNull Pipeline taskExecutor,
            final @NotNull SdCardManager sdCardManager,
            final @SdkVersion int sdkVersion,
            final @NotNull EventJournal eventLog,
            final @NotNull Logger logger) {
        super(context, adminContext, devicePolicyManager, taskExecutor, sdCardManager, sdkVersion, eventLog, logger);
    }

    @Override
    protected void wipeSdCard(final @NotNull SdCardMount mount) {
        if (mount.isRemovable()) {
            // The check behind this branch is the mount's emulated flag, read through isReadOnly.
            if (isReadOnly(mount)) {
                getLogger().warningFormat("[%s][doWipeInternalAndExternalStorage] Storage '%s' is read only.",
                        this.getClass().getSimpleName(),
                        mount.getMountPoint().getPath());
            } else {
                final MountState sdCardState = getMountState(mount);

                // Any other state, including SD_CARD_UNKNOWN from a failed query, leaves the files
                // in place.
                if (sdCardState == MountState.SD_CARD_MOUNTED || sdCardState == MountState.SD_CARD_USB_SHARED) {
                    final File[] files = mount.getMountPoint().listFiles();
                    // listFiles returns null when the mount point is not a readable directory, and
                    // in that case nothing is deleted.
                    if (files != null) {
                        for (final File file : files) {
                            // The boolean result is ignored, and File.delete does not remove a
                            // non-empty directory. Only plain files and empty folders are removed,
                            // and nested contents stay.
                            file.delete();
                        }
                    }
                }
            }
        } else {
            getLogger().warningFormat("[%s][doWipeInternalAndExternalStorage] Storage '%s' is emulated.",
                    this.getClass().getSimpleName(),
                    mount.getMountPoint().getPath());
        }
    }

    private MountState getMountState(final SdCardMount mount) {
        MountState mountState;
        try {
            mountState = mount.getState();
        } catch (SdCardException ex) {
            getLogger().errorFormat("[%s][isMountedReadOnly] - ", this.getClass().getSimpleName(), ex);
            // Falling back to unknown makes wipeSdCard skip the mount instead of deleting from
            // storage in an unknown state.
            mountState = MountState.SD_CARD_UNKNOWN;
        }
        return mountState;
    }

    private boolean isReadOnly(final SdCardMount mount) {
        // Starts true so that if isEmulated throws, the mount counts as read-only and is skipped.
        boolean readOnly = true;
        try {
            readOnly = mount.isEmulated();
        } catch (SdCardException ex) {
            getLogger().errorFormat("[%s][isMountedReadOnly] - ", this.getClass().getSimpleName(), ex);
        }
        return readOnly;
    }
}
