/*
 * Mount manager that reads the system mount service, cast from the inherited service object, and
 * builds one mount at the external storage directory. That mount is flagged removable only when
 * the service reports the storage as not emulated. The class also maps the platform success code
 * to a success result and stops a package through the activity manager's background-process call.
 */
package net.quaritor.mobicontrol.sdcard;

import android.app.ActivityManager;
import android.os.Environment;
import android.os.RemoteException;
import android.os.storage.IMountService;
import android.os.storage.StorageResultCode;

import net.quaritor.mobicontrol.logging.Logger;

/**
 * SdCardManager whose single mount is removable unless the external storage is emulated.
 */
public class EmulatedMountManager extends AbstractMountManager {

    public EmulatedMountManager(final ActivityManager activityManager, final Logger logger) {
        super(activityManager, logger);
    }

    protected IMountService getMountService() {
        return (IMountService) getService();
    }

    @Override
    protected boolean loadMounts(final boolean force) throws SdCardException {
        // The parent is called with force false, so its own rebuild is skipped. The list is
        // rebuilt here only when the parent reports an update and the caller forced it.
        final boolean updated = super.loadMounts(false);
        if (updated && force) {
            try {
                final boolean emulated = getMountService().isExternalStorageEmulated();
                getMountList().clear();
                getMountList().add(new SdCardMount(this, Environment.getExternalStorageDirectory(), !emulated, getLogger()));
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

    @Override
    public boolean isStorageEmulated() throws SdCardException {
        final IMountService mountService = getMountService();
        if (mountService == null) {
            refresh();
        }

        try {
            return getMountService().isExternalStorageEmulated();
        } catch (RemoteException e) {
            throw new SdCardException(e);
        }
    }

    @Override
    protected SdCardResult toResult(int code) {
        if (code == StorageResultCode.OperationSucceeded) {
            return SdCardResult.SD_CARD_RESULT_SUCCEEDED;
        }
        return super.toResult(code);
    }

    @Override
    protected void killProcess(ActivityManager activityManager, String packageName) {
        activityManager.killBackgroundProcesses(packageName);
    }
}
