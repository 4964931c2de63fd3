package net.quaritor.mobicontrol.device;

import android.content.Context;
import android.os.Build;

import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.admin.AdminTask;
import net.quaritor.mobicontrol.annotation.Legacy;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.pipeline.Pipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.sdcard.SdCardException;
import net.quaritor.mobicontrol.sdcard.SdCardManager;

import org.jetbrains.annotations.NotNull;

/**
 * <p>
 * Base class for wipe managers. The wipe runs as an admin task on the task pipeline, either on the device only or
 * on the device together with its external storage.
 * </p>
 */
public abstract class BaseWipeManager implements DeviceWipeController {
    /**
     * Values passed to performWipe. Any value other than WIPE_DEVICE_ONLY is treated as a wipe
     * that includes external storage.
     */
    protected static final int WIPE_DEVICE_ONLY = 0;
    protected static final int WIPE_WITH_EXTERNAL = 1;

    private final EventJournal eventLog;
    private final int apiLevel;
    private final Pipeline taskExecutor;
    private final AdminContext adminContext;
    private final Logger logger;
    private final Context context;
    private final SdCardManager sdCardManager;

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
    public BaseWipeManager(@NotNull final Context context,
                           @NotNull final SdCardManager sdCardManager,
                           final int apiLevel,
                           @NotNull final EventJournal eventLog,
                           @NotNull final AdminContext adminContext,
                           @NotNull final Pipeline taskExecutor,
                           @NotNull final Logger logger) {
        this.adminContext = adminContext;
        this.taskExecutor = taskExecutor;
        this.context = context;
        this.sdCardManager = sdCardManager;
        this.eventLog = eventLog;
        this.logger = logger;
        this.apiLevel = apiLevel;
    }

    /* (non-Javadoc)
     * @see net.quaritor.mobicontrol.device.DeviceWipeController#wipe()
     */
    @Override
    public void wipe() {
        // The wipe is deferred as an AdminTask on the pipeline, so it runs within the admin
        // context rather than on the caller's thread.
        final SimpleTask<Void, MobiControlException> task = new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() throws MobiControlException {
                BaseWipeManager.this.performWipe(WIPE_DEVICE_ONLY);
            }
        };

        taskExecutor.execute(new AdminTask(task, adminContext));
    }

    /* (non-Javadoc)
     * @see net.quaritor.mobicontrol.device.DeviceWipeController#wipeWithExternalStorage()
     */
    @Override
    public void wipeWithExternalStorage() {
        final SimpleTask<Void, MobiControlException> task = new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() throws MobiControlException {
                BaseWipeManager.this.performWipe(WIPE_WITH_EXTERNAL);
            }
        };

        taskExecutor.execute(new AdminTask(task, adminContext));
    }

    /**
     * Do the actual wipe.
     *
     * @param wipeType Wipe device (0) or wipe with external (1).
     */
    @Legacy
    void performWipe(final int wipeType) {
        // The wipe is written to the event journal before the data is erased.
        final String action = context.getString(StringResourceIds.str_eventlog_action_wipe);
        eventLog.logInfo(action);

        if (wipeType == WIPE_DEVICE_ONLY) {
            wipeData();
        } else {
            wipeInternalAndExternal();
        }
    }

    protected abstract void wipeData();

    protected abstract void wipeInternalAndExternal();

    /**
     * Requires an API level above FROYO (8) and an emulated mount. An SdCardException counts as
     * not available.
     */
    protected boolean isExternalStorageAvailable() {
        try {
            return apiLevel > Build.VERSION_CODES.FROYO && getSdCardManager().isEmulatedMount();
        } catch (final SdCardException err) {
            return false;
        }
    }

    protected SdCardManager getSdCardManager() {
        return sdCardManager;
    }

    protected Logger getLogger() {
        return logger;
    }

    protected Context getContext() {
        return context;
    }
}
