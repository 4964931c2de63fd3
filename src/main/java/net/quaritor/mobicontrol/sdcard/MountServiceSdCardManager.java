/*
 * Implements the SD card manager on top of the platform IMountService binder, looked up by the
 * name "mount" through ServiceManager. The first call to most operations connects, registers a
 * listener whose storage and USB callbacks refresh every volume's state, and replaces the volume
 * list with a single entry for the external storage directory. State queries, USB mass storage
 * switching, format, mount and unmount are forwarded to the service. Remote failures become
 * SdCardException, and numeric results are mapped to SdCardResult. Operations that change a
 * volume's state may then poll for up to MOUNT_TIMEOUT_MS for the old state to clear.
 */
package net.quaritor.mobicontrol.sdcard;

import android.app.ActivityManager;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.storage.IMountService;
import android.os.storage.IMountServiceListener;

import net.quaritor.mobicontrol.logging.Logger;

import java.io.File;

public class MountServiceSdCardManager extends BaseSdCardManager {

    public static final int MOUNT_TIMEOUT_MS = 1000; // 1 sec

    public MountServiceSdCardManager(ActivityManager activityManager, Logger logger) {
        super(activityManager, logger);
    }
    
    /**
     * Casts the stored service reference, which is null until connectToMountService has run.
     */
    protected IMountService getMountServiceProxy()  {
        return (IMountService) getMountService();
    }

    @Override
    public void refresh() throws SdCardException {
        // Connects and resets volumes only when no service is held yet; once connected this does
        // nothing, and the boolean result is dropped.
        connectToMountService(true);
    }

    /**
     * Returns true only when this call made a new connection, and false when one already existed.
     * A null binder means the service could not be obtained and raises SdCardException.
     */
    protected boolean connectToMountService(boolean resetVolumes) throws SdCardException  {
        boolean result = false;
        if (getMountService() == null) {
            final IBinder binder = ServiceManager.getService("mount");
            if (binder == null) {
                getLogger().errorFormat("Can't get mount service");
                throw new SdCardException("Error getting MountService");
            }

            // Stored before the listener is registered, since registration goes through
            // getMountServiceProxy.
            setMountService(IMountService.Stub.asInterface(binder));

            try {
                // Both callbacks ignore their arguments and ask every known volume to recheck its
                // state.
                getMountServiceProxy().registerListener(new IMountServiceListener.Stub() {

                    @Override
                    public void onUsbMassStorageConnectionChanged(boolean connected) {
                        refreshVolumes();
                    }

                    @Override
                    public void onStorageStateChanged(final String path, final String oldState, final String newState) {
                        refreshVolumes();
                    }
                });
            } catch (RemoteException ex) {
                // RemoteException, NoSuchMethodError and any other Exception each become an
                // SdCardException whose message names the cause type. NoSuchMethodError needs its
                // own clause because it is an Error, not an Exception.
                throw new SdCardException("Error listing mounts: RemoteException", ex);
            } catch (NoSuchMethodError e) {
                throw new SdCardException("Error listing mounts: NoSuchMethodError", e);
            } catch (Exception e) {
                throw new SdCardException("Error listing mounts: Throwable", e);
            }

            // Only the external storage directory is tracked, and any earlier volumes are
            // discarded.
            if (resetVolumes) {
                getVolumeList().clear();
                getVolumeList().add(new SdCardMount(this, Environment.getExternalStorageDirectory(), true, getLogger()));
            }

            result = true;
        }

        return result;
    }

    @Override
    public MountState getState(File mountPoint) throws SdCardException  {
        if (getMountServiceProxy() == null) {
            refresh();
        }

        try {
            // The service reports a state string per path, which parseState maps to MountState.
            return parseState(getMountServiceProxy().getVolumeState(mountPoint.getPath()));
        } catch (RemoteException ex) {
            throw new SdCardException(ex);
        }
    }

    @Override
    public boolean isEmulated(File mountPoint) throws SdCardException  {
        if (getMountServiceProxy() == null) {
            refresh();
        }

        try {
            // True only when the volume state string is exactly mounted read-only.
            return getMountServiceProxy().getVolumeState(mountPoint.getPath()).equals(Environment.MEDIA_MOUNTED_READ_ONLY);
        } catch (RemoteException ex) {
            throw new SdCardException(ex);
        }
    }

    @Override
    public boolean isStorageEmulated() throws SdCardException {
        // Always false for this implementation, with no call to the service.
        return false;
    }

    @Override
    public boolean isReady() throws SdCardException  {
        if (getMountServiceProxy() == null) {
            refresh();
        }

        try {
            // Ready means USB mass storage is currently enabled, as reported by the service.
            return getMountServiceProxy().isUsbMassStorageEnabled();
        } catch (RemoteException ex) {
            throw new SdCardException(ex);
        }
    }

    @Override
    public boolean isInitialized() throws SdCardException  {
        if (getMountServiceProxy() == null) {
            refresh();
        }

        try {
            // Initialized means a USB mass storage connection is present, as reported by the
            // service.
            return getMountServiceProxy().isUsbMassStorageConnected();
        } catch (RemoteException ex) {
            throw new SdCardException(ex);
        }
    }

    @Override
    public void start() throws SdCardException {
        if (getMountServiceProxy() == null) {
            refresh();
        }

        try {
            final File mountPoint = getSdCard().getMountPoint();
            // The state is read before enabling sharing so the wait below can tell whether it
            // changed.
            final MountState state = getState(mountPoint);

            getMountServiceProxy().setUsbMassStorageEnabled(true);

            // Only a volume that was mounted is waited on, for up to 1000 ms, to leave the mounted
            // state; the wait result is ignored.
            if (state == MountState.SD_CARD_MOUNTED) {
                waitForState(mountPoint, state, MOUNT_TIMEOUT_MS);
            }
        } catch (RemoteException ex) {
            throw new SdCardException(ex);
        }
    }

    @Override
    public void stop() throws SdCardException {
        if (getMountServiceProxy() == null) {
            refresh();
        }

        try {
            final File mountPoint = getSdCard().getMountPoint();
            final MountState state = getState(mountPoint);

            getMountServiceProxy().setUsbMassStorageEnabled(false);

            // Mirrors start, waiting up to 1000 ms for a volume that was USB shared to leave that
            // state.
            if (state == MountState.SD_CARD_USB_SHARED) {
                waitForState(mountPoint, state, MOUNT_TIMEOUT_MS);
            }
        } catch (RemoteException ex) {
            throw new SdCardException(ex);
        }
    }

    /**
     * Maps the service's integer codes: 0 is success and -1 through -7 are specific failures. Any
     * other value, e.g. -8 or 5, becomes the generic SD_CARD_RESULT_FAILED.
     */
    protected SdCardResult toSdCardResult(final int result) {
        SdCardResult sdCardResult = SdCardResult.SD_CARD_RESULT_FAILED;

        if (result == 0) {
            sdCardResult = SdCardResult.SD_CARD_RESULT_SUCCEEDED;
        } else if (result == -1) {
            sdCardResult = SdCardResult.SD_CARD_RESULT_FAILED_INTERNAL_ERROR;
        } else if (result == -2) {
            sdCardResult = SdCardResult.SD_CARD_RESULT_FAILED_NO_MEDIA;
        } else if (result == -3) {
            sdCardResult = SdCardResult.SD_CARD_RESULT_FAILED_MEDIA_BLANK;
        } else if (result == -4) {
            sdCardResult = SdCardResult.SD_CARD_RESULT_FAILED_MEDIA_CORRUPT;
        } else if (result == -5) {
            sdCardResult = SdCardResult.SD_CARD_RESULT_FAILED_NOT_MOUNTED;
        } else if (result == -6) {
            sdCardResult = SdCardResult.SD_CARD_RESULT_FAILED_MOUNTED;
        } else if (result == -7) {
            sdCardResult = SdCardResult.SD_CARD_RESULT_FAILED_BUSY;
        }

        return sdCardResult;
    }

    @Override
    public SdCardResult format(File mountPoint) throws SdCardException  {
        if (getMountServiceProxy() == null) {
            refresh();
        }

        try {
            final MountState state = getState(mountPoint);
            final SdCardResult result = toSdCardResult(getMountServiceProxy().formatVolume(mountPoint.getPath()));

            // Waits only after a successful format of a volume that was mounted beforehand, for up
            // to 1000 ms.
            if (result == SdCardResult.SD_CARD_RESULT_SUCCEEDED) {
                if (state == MountState.SD_CARD_MOUNTED) {
                    waitForState(mountPoint, state, MOUNT_TIMEOUT_MS);
                }
            }

            return result;
        } catch (RemoteException ex) {
            throw new SdCardException(ex);
        }
    }

    @Override
    public SdCardResult mount(File mountPoint) throws SdCardException  {
        if (getMountServiceProxy() == null) {
            refresh();
        }

        try {
            final MountState state = getState(mountPoint);
            final SdCardResult result = toSdCardResult(getMountServiceProxy().mountVolume(mountPoint.getPath()));

            // As in format, the wait happens only on success and when the volume was already
            // mounted before the call.
            if (result == SdCardResult.SD_CARD_RESULT_SUCCEEDED) {
                if (state == MountState.SD_CARD_MOUNTED) {
                    waitForState(mountPoint, state, MOUNT_TIMEOUT_MS);
                }
            }

            return result;
        } catch (RemoteException ex) {
            throw new SdCardException(ex);
        }
    }

    @Override
    public void unmount(File mountPoint, boolean force)  throws SdCardException  {
        if (getMountServiceProxy() == null) {
            refresh();
        }

        if (force) {
            // Used for its side effect of force-stopping other processes that use the volume;
            // unmount is requested whether or not that succeeds.
            isMountable(mountPoint);
        }

        try {
            final MountState state = getState(mountPoint);

            getMountServiceProxy().unmountVolume(mountPoint.getPath(), force);

            if (state == MountState.SD_CARD_MOUNTED) {
                waitForState(mountPoint, state, MOUNT_TIMEOUT_MS);
            }
        } catch (RemoteException ex) {
            throw new SdCardException(ex);
        }
    }

    @Override
    public int[] getSizes(File mountPoint) throws SdCardException {
        if (getMountServiceProxy() == null) {
            refresh();
        }

        try {
            // The service returns the ids of the processes currently using the path.
            int[] result = getMountServiceProxy().getStorageUsers(mountPoint.getPath());
            if (result == null) {
                // Treat a null result as no storage users
                result = new int[0];
            }
            return result;
        } catch (RemoteException ex) {
            throw new SdCardException(ex);
        }
    }

    /**
     * Both ActivityManager calls receive the process name where a package name is taken.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void forceStopPackage(ActivityManager activityManager, String processName) {
        try {
            activityManager.forceStopPackage(processName);
        } catch (SecurityException se) {
            // Force stop is not permitted; fall back to killing its background processes.
            activityManager.killBackgroundProcesses(processName);
        }
    }

}
