/*
 * Builds the mount list by looking up getVolumeList on the mount service interface by name at run
 * time and invoking it on the inherited service object. Every mount it creates is marked
 * removable, and the result is sorted by mount point. Each reflection failure is wrapped in
 * SdCardException with the same message, and result code 0 counts as success.
 */
package net.quaritor.mobicontrol.sdcard;

import android.app.ActivityManager;
import android.os.Environment;
import android.os.storage.IMountService;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;

import net.quaritor.mobicontrol.logging.Logger;

/**
 * SdCardManager that uses reflection to access the MountService.
 */
public class ReflectiveMountManager extends AbstractMountManager {

    public static final String ERROR_LISTING_MOUNTS = "Error listing mounts";

    public ReflectiveMountManager(final ActivityManager activityManager, final Logger logger) {
        super(activityManager, logger);
    }

    protected IMountService getMountService() {
        return (IMountService) getService();
    }

    @Override
    protected boolean loadMounts(final boolean force) throws SdCardException {
        // The parent runs with force false, so here it only reports whether an update happened;
        // the rebuild below needs both that and force.
        final boolean updated = super.loadMounts(false);
        try {
            if (updated && force) {
                getMountList().clear();

                final Class<?> mountServiceClass = Class.forName("android.os.storage.IMountService");
                final Method getVolumeListMethod = mountServiceClass.getMethod("getVolumeList");

                final Class<?> returnType = getVolumeListMethod.getReturnType();
                // Checking the return type first turns a method with a different signature into an
                // SdCardException noting a bad method, instead of a ClassCastException at the cast
                // below. That exception is not among the caught types, so it propagates unwrapped.
                if (!returnType.equals(String[].class)) {
                    throw new SdCardException(ERROR_LISTING_MOUNTS + " (bad method)");
                }

                final String[] volumePaths = (String[]) getVolumeListMethod.invoke(getMountService());
                // A null or empty result still yields one mount, at the external storage
                // directory. Returning true matches updated, which is already true inside this
                // branch.
                if (volumePaths == null || volumePaths.length == 0) {
                    getMountList().add(new SdCardMount(this, Environment.getExternalStorageDirectory(), true, getLogger()));
                    return true;
                }

                for (String volumePath : volumePaths) {
                    getMountList().add(new SdCardMount(this, new File(volumePath), true, getLogger()));
                }
                Collections.sort(getMountList());
            }
            return updated;
        } catch (IllegalAccessException e) {
            throw new SdCardException(ERROR_LISTING_MOUNTS, e);
        } catch (InvocationTargetException e) {
            throw new SdCardException(ERROR_LISTING_MOUNTS, e);
        } catch (ClassNotFoundException e) {
            throw new SdCardException(ERROR_LISTING_MOUNTS, e);
        } catch (NoSuchMethodException e) {
            throw new SdCardException(ERROR_LISTING_MOUNTS, e);
        }
    }

    @Override
    protected SdCardResult toResult(int code) {
        if (code == 0) {
            return SdCardResult.SD_CARD_RESULT_SUCCEEDED;
        }
        return super.toResult(code);
    }

    @Override
    protected void killProcess(ActivityManager activityManager, String packageName) {
        activityManager.killBackgroundProcesses(packageName);
    }
}
