/*
 * Adds an unmount that calls the mount service's unmountVolume with the mount's path. When the
 * mount was mounted beforehand, it then waits for the state through the inherited waitForState.
 */
package net.quaritor.mobicontrol.sdcard;

import android.app.ActivityManager;
import android.os.RemoteException;
import android.os.storage.IMountService;

import java.io.File;

import net.quaritor.mobicontrol.logging.Logger;

public class UnmountingMountManager extends StorageVolumeMountManager {

    public UnmountingMountManager(final ActivityManager activityManager, final Logger logger) {
        super(activityManager, logger);
    }

    @Override
    public void unmount(final File mount, final boolean async) throws SdCardException {
        if (getUnmountService() == null) {
            refresh();
        }

        if (async) {
            isMountable(mount);
        }

        try {
            // The state is read before the unmount call so the wait receives the pre-unmount
            // state; only SD_CARD_MOUNTED triggers the wait, which is passed 1000.
            final MountState state = getState(mount);
            getUnmountService().unmountVolume(mount.getPath(), async, false);
            if (state == MountState.SD_CARD_MOUNTED) {
                waitForState(mount, state, 1000);
            }
        } catch (RemoteException e) {
            throw new SdCardException(e);
        }
    }

    protected IMountService getUnmountService() {
        return (IMountService) getService();
    }
}
