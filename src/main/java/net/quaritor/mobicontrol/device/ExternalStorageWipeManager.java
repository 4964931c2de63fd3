/*
 * Wipes through DevicePolicyManager and gives subclasses a per-card hook. A plain wipe resets with
 * flag 0. The external variant first checks the base class's isExternalStorageAvailable. If
 * storage is available, it passes every mount from the SD card manager to wipeSdCard and then
 * resets with WIPE_EXTERNAL_STORAGE. Otherwise it logs a warning and falls back to the plain
 * reset. A failure to list mounts is logged and treated as no mounts, so the reset still happens.
 */
package net.quaritor.mobicontrol.device;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import com.google.inject.Inject;

import java.util.Collections;
import java.util.List;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.pipeline.Pipeline;
import net.quaritor.mobicontrol.sdcard.SdCardException;
import net.quaritor.mobicontrol.sdcard.SdCardManager;
import net.quaritor.mobicontrol.sdcard.SdCardMount;

import org.jetbrains.annotations.NotNull;

public abstract class ExternalStorageWipeManager extends BaseWipeManager {

    /**
     * Injected separately from the base class, which keeps no policy manager of its own.
     */
    private final DevicePolicyManager devicePolicyManager;

    /**
     * Instantiates a new device manager.
     *
     * @param context           the context
     * @param sdCardManager     the sd card manager
     * @param apiLevel          the api level
     * @param eventLog          the event log
     * @param adminContext      the admin context
     * @param devicePolicyManager     device policy manager
     * @param taskExecutor      task pipeline
     */
    @Inject
    public ExternalStorageWipeManager(@NotNull final Context context,
                                      @NotNull final AdminContext adminContext,
                                      @NotNull final DevicePolicyManager devicePolicyManager,
                                      @NotNull final Pipeline taskExecutor,
                                      @NotNull final SdCardManager sdCardManager,
                                      @SdkVersion final int apiLevel,
                                      @NotNull final EventJournal eventLog,
                                      @NotNull final Logger logger) {
        super(context, sdCardManager, apiLevel, eventLog, adminContext, taskExecutor, logger);
        this.devicePolicyManager = devicePolicyManager;
    }

    @Override
    protected void wipeData() {
        // Flag 0 resets the device without requesting the external storage wipe.
        devicePolicyManager.wipeData(0);
    }

    @Override
    protected void wipeInternalAndExternal() {
        // True only above API level 8 and when the SD card manager reports an emulated mount; an
        // SdCardException there counts as unavailable.
        if (isExternalStorageAvailable()) {
            // An empty list, whether from no mounts or from a listing error, skips straight to the
            // reset.
            for (final SdCardMount sdCardMount : listMountedSdCards()) {
                wipeSdCard(sdCardMount);
            }
            getLogger().debug("[%s][doWipeInternalAndExternalStorage] Reset device and Wipe external storage.", getClass().getSimpleName());
            // The per-mount step runs before this call because wipeData starts the factory reset.
            devicePolicyManager.wipeData(DevicePolicyManager.WIPE_EXTERNAL_STORAGE);
        } else {
            getLogger().warningFormat("[%s][doWipeInternalAndExternalStorage] Wipe external storage not supported.", getClass().getSimpleName());
            getLogger().debug("[%s][doWipeInternalAndExternalStorage] Reset device.", getClass().getSimpleName());
            devicePolicyManager.wipeData(0);
        }
    }

    @NotNull
    private List<SdCardMount> listMountedSdCards() {
        final List<SdCardMount> list;
        try {
            list = getSdCardManager().getMounts();
        } catch (final SdCardException err) {
            getLogger().errorFormat("[%s][listMountedSdCard] Trying list all mounted SD cards.", getClass().getSimpleName(), err);
            // Returning an empty list instead of propagating lets wipeInternalAndExternal continue
            // to the reset.
            return Collections.emptyList();
        }
        return list;
    }

    /**
     * Called once per listed mount before the reset; the subclass decides what, if anything, to do
     * with each mount.
     */
    protected abstract void wipeSdCard(@NotNull SdCardMount sdCardMount);
}
