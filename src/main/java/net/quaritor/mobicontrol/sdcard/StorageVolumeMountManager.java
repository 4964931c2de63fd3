/*
 * Rebuilds mounts from the mount service's StorageVolume array, taking each mount's path and
 * removable flag from the volume itself rather than from the emulated flag. updateVolumes is the
 * shared step that subclasses reuse with their own fetched list. It clears the list, adds one
 * mount per volume and sorts by mount point, or falls back to a single external storage mount when
 * the list is empty.
 */
package net.quaritor.mobicontrol.sdcard;

import android.app.ActivityManager;
import android.os.Environment;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.storage.IMountService;
import android.os.storage.StorageVolume;

import java.io.File;
import java.util.Collections;
import java.util.List;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.bf.collect.FluentList;
import net.quaritor.mobicontrol.util.functional.function.Transformer;

/**
 * SdCardManager that builds its mounts from the StorageVolume list of the MountService.
 */
public class StorageVolumeMountManager extends ExternalVolumeMountManager {

    public StorageVolumeMountManager(final ActivityManager activityManager, final Logger logger) {
        super(activityManager, logger);
    }

    protected IMountService getVolumeService() {
        return (IMountService) getService();
    }

    @Override
    protected boolean loadMounts(final boolean force) throws SdCardException {
        final boolean updated = super.loadMounts(false);
        try {
            if (updated && force) {
                // Runs only when the parent reports an update and force is true; the parent's
                // path-based rebuild is skipped because it was called with false.
                updateVolumes(FluentList.ofArray(getVolumeService().getVolumeList()).map(createVolumeConverter()).toUnmodifiableList());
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

    protected void updateVolumes(final List<StorageVolume> volumes) throws RemoteException {
        // The flag is read before the list is cleared, so a RemoteException here leaves the
        // previous mounts intact. It is used only in the empty-list fallback, where removable is
        // its negation.
        final boolean emulated = getVolumeService().isExternalStorageEmulated();

        getMountList().clear();

        if (volumes.isEmpty()) {
            getMountList().add(new SdCardMount(this, Environment.getExternalStorageDirectory(), !emulated, getLogger()));
        } else {
            for (StorageVolume volume : volumes) {
                getMountList().add(new SdCardMount(this, new File(volume.getPath()), volume.isRemovable(), getLogger()));
            }
            Collections.sort(getMountList());

        }
    }

    protected static Transformer<StorageVolume, Parcelable> createVolumeConverter() {
        return new Transformer<StorageVolume, Parcelable>() {

            @Override
            public StorageVolume transform(final Parcelable source) {
                return (StorageVolume) source;
            }
        };
    }

}
