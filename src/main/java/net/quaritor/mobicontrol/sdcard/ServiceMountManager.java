/*
 * Reuses the StorageVolume-based mount rebuild, but fetches the volume array through its own
 * binding accessor and routes getService through that accessor too.
 */
package net.quaritor.mobicontrol.sdcard;

import android.app.ActivityManager;
import android.os.RemoteException;
import android.os.storage.IMountService;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.bf.collect.FluentList;

public class ServiceMountManager extends UnmountingMountManager {

    @Override
    protected Object getService() {
        // getMountServiceBinding calls super.getService directly; calling getService there instead
        // would dispatch back here and recurse without end.
        return getMountServiceBinding();
    }

    public ServiceMountManager(final ActivityManager activityManager, final Logger logger) {
        super(activityManager, logger);
    }

    @Override
    protected boolean loadMounts(final boolean force) throws SdCardException {
        // Passing false skips every ancestor's rebuild, so only the list built here replaces the
        // mounts.
        final boolean updated = super.loadMounts(false);
        if (updated && force) {
            try {
                IMountService mountService = getMountServiceBinding();
                // Each Parcelable entry is cast to StorageVolume; an entry of another type throws
                // ClassCastException, which the generic catch below wraps.
                updateVolumes(FluentList.ofArray(mountService.getVolumeList()).map(createVolumeConverter()).toUnmodifiableList());
            } catch (RemoteException e) {
                throw new SdCardException("Error listing mounts: RemoteException", e);
            } catch (NoSuchMethodError e) {
                throw new SdCardException("Error listing mounts: NoSuchMethodError", e);
            } catch (Exception e) {
                throw new SdCardException("Error listing mounts: Throwable", e);
            }
        }

        return updated;
    }

    protected IMountService getMountServiceBinding() {
        return (IMountService) super.getService();
    }

}
