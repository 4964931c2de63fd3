/*
 * Rebuilds the mount list from the mount service's array of external volume paths, one mount per
 * path, sorted by mount point. The emulated flag is read once and applied to every mount:
 * removable is its negation, so on emulated storage every mount is non-removable. An empty array
 * falls back to one mount at the external storage directory.
 */
package net.quaritor.mobicontrol.sdcard;

import android.app.ActivityManager;
import android.os.Environment;
import android.os.RemoteException;
import android.os.storage.IMountService;

import java.io.File;
import java.util.Collections;

import net.quaritor.mobicontrol.logging.Logger;

/**
 * SdCardManager that builds its mounts from the external volume list of the MountService.
 */
public class ExternalVolumeMountManager extends EmulatedMountManager {

    public ExternalVolumeMountManager(final ActivityManager activityManager, final Logger logger) {
        super(activityManager, logger);
    }

    protected IMountService getExternalMountService() {
        return (IMountService) getService();
    }

    @Override
    protected boolean loadMounts(final boolean force) throws SdCardException {
        // Passing false skips the parent's single-mount rebuild, so only the volume-based list
        // below is built.
        final boolean updated = super.loadMounts(false);
        try {
            if (updated && force) {
                final boolean emulated = getExternalMountService().isExternalStorageEmulated();

                getMountList().clear();

                final String[] volumeList = getExternalMountService().getExternalVolumeList();
                if (volumeList.length == 0) {
                    getMountList().add(new SdCardMount(this, Environment.getExternalStorageDirectory(), !emulated, getLogger()));
                } else {
                    for (String volume : volumeList) {
                        getMountList().add(new SdCardMount(this, new File(volume), !emulated, getLogger()));
                    }
                    Collections.sort(getMountList());

                }
            }
            return updated;
        } catch (RemoteException e) {
            throw new SdCardException("Error listing mounts: RemoteException", e);
        } catch (NoSuchMethodError e) {
            throw new SdCardException("Error listing mounts: NoSuchMethodError", e);
        } catch (Exception e) {
            throw new SdCardException("Error listing mounts: Throwable", e);
        }
    }
}
