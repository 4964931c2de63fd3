/*
 * Performs wipes through the LG MDM manager, with one path for internal storage and one for
 * internal plus external storage. Before either wipe it checks whether the admin component is
 * allowed to wipe data. If it is not, it grants that permission itself and logs a warning. The
 * remaining constructor arguments go to the base class.
 */
package net.quaritor.mobicontrol.device;

import android.content.ComponentName;
import android.content.Context;

import com.google.inject.Inject;
import com.lge.mdm.LGMDMManager;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.pipeline.Pipeline;
import net.quaritor.mobicontrol.sdcard.SdCardManager;

import org.jetbrains.annotations.NotNull;

/**
 * Implements support for LG Wipe operations based on MDM SDK.
 */
public class LgDeviceWipeManager extends BaseWipeManager {

    private final LGMDMManager lgManager;

    private final ComponentName adminComponent;

    @Inject
    public LgDeviceWipeManager(final @NotNull Context context,
                               final @NotNull LGMDMManager lgManager,
                               final @Admin ComponentName adminComponent,
                               final @NotNull SdCardManager sdCardManager,
                               final @SdkVersion int sdkVersion,
                               final @NotNull EventJournal eventLog,
                               final @NotNull AdminContext adminContext,
                               final @NotNull Pipeline taskExecutor,
                               final @NotNull Logger logger) {
        super(context, sdCardManager, sdkVersion, eventLog, adminContext, taskExecutor, logger);
        this.lgManager = lgManager;
        this.adminComponent = adminComponent;
    }

    @Override
    protected void wipeData() {
        ensureWipeAllowed();
        getLogger().info("[LgDeviceWipeManager] Wiping internal storage");
        // The flag 0 is what this class passes for the internal-only wipe, while
        // wipeInternalAndExternal passes 1.
        lgManager.wipeData(0);
    }

    @Override
    protected void wipeInternalAndExternal() {
        ensureWipeAllowed();
        getLogger().info("[LgDeviceWipeManager] Wiping internal + external storage");
        lgManager.wipeData(1);
    }

    /**
     * Must run before each wipeData call, since the wipe follows directly. It writes the setting
     * only when the current value is false, so repeated wipes do not grant it again.
     */
    private void ensureWipeAllowed() {
        if (!lgManager.getAllowWipeData(adminComponent)) {
            lgManager.setAllowWipeData(adminComponent, true);
            getLogger().warning("[LgDeviceWipeManager] Wipe was not allowed, enabling wipe from this component ..");
        }
    }
}
