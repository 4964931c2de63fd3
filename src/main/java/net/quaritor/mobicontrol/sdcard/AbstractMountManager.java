package net.quaritor.mobicontrol.sdcard;

import android.app.ActivityManager;

import net.quaritor.mobicontrol.logging.Logger;

import java.util.List;

/**
 * Base of the mount managers that keep their own volume list: the mount service connection and the
 * state, format, mount and unmount calls come from MountServiceSdCardManager; subclasses rebuild
 * the list in loadMounts and may map result codes (toResult) and stop processes (killProcess)
 * their own way.
 */
public abstract class AbstractMountManager extends MountServiceSdCardManager {

    protected AbstractMountManager(final ActivityManager activityManager, final Logger logger) {
        super(activityManager, logger);
    }

    /**
     * The connected mount service proxy, or null before the first load.
     */
    protected Object getService() {
        return super.getMountService();
    }

    protected List<SdCardMount> getMountList() {
        return getVolumeList();
    }

    /**
     * Connects to the mount service when needed. Returns true when a service is available, so the
     * volume list may be rebuilt; force asks the subclass to rebuild it.
     */
    protected boolean loadMounts(final boolean force) throws SdCardException {
        // force is not passed on here; subclasses that honour it rebuild the list themselves. The
        // result only says whether a service proxy now exists.
        connectToMountService(false);
        return getService() != null;
    }

    @Override
    public void refresh() throws SdCardException {
        // A refresh always asks for a full rebuild; the returned flag is dropped.
        loadMounts(true);
    }

    protected SdCardResult toResult(final int code) {
        return super.toSdCardResult(code);
    }

    /**
     * The base class's conversion is routed through toResult. An override of toResult must not
     * call toSdCardResult, or the two calls loop forever.
     */
    @Override
    protected SdCardResult toSdCardResult(final int result) {
        return toResult(result);
    }

    protected void killProcess(final ActivityManager activityManager, final String packageName) {
        super.forceStopPackage(activityManager, packageName);
    }

    /**
     * Same routing as toSdCardResult: an override of killProcess must not call forceStopPackage,
     * or the calls loop forever.
     */
    @Override
    protected void forceStopPackage(final ActivityManager activityManager, final String processName) {
        killProcess(activityManager, processName);
    }
}
