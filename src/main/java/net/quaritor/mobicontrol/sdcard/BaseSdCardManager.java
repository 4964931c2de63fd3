/*
 * Implements the SdCardManager operations that do not depend on how the mount service is reached.
 * It leaves getState, getSizes, refresh, isReady, start, stop and forceStopPackage to a subclass.
 * The mount service reference and the volume list are shared state filled in by the subclass, and
 * each public operation here first calls refresh when no service reference is held yet. Volume
 * queries walk the list and listener changes are fanned out to every volume. isMountable
 * repeatedly force-stops other processes using a mount point until none remain or a round changes
 * nothing.
 */
package net.quaritor.mobicontrol.sdcard;

import android.app.ActivityManager;
import android.os.Environment;
import android.os.SystemClock;

import net.quaritor.mobicontrol.logging.Logger;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public abstract class BaseSdCardManager implements SdCardManager {

    protected static final String STATE_EJECT = "eject";
    protected static final String STATE_BAD_REMOVAL = "bad_removal";

    /**
     * Held as Object so this class does not depend on the service type; null means not yet
     * connected, which triggers refresh in the public methods.
     */
    private Object mountService; // ref to mount service

    /**
     * Filled by the subclass during refresh; getMounts returns a copy so callers cannot change
     * this list through it.
     */
    private final List<SdCardMount> volumes;
    private final ActivityManager activityManager;
    private final Logger logger;

    protected BaseSdCardManager(ActivityManager activityManager, Logger logger) {
        this.activityManager = activityManager;
        this.logger = logger;

        volumes = new LinkedList<>();
    }

    /**
     * File.equals compares abstract paths, so a differently written path to the same directory
     * does not match; returns null when nothing matches.
     */
    protected SdCardMount findVolume(File mountPoint) {
        for (SdCardMount volume : getVolumeList()) {
            if (volume.getMountPoint().equals(mountPoint)) {
                return volume;
            }
        }

        return null;
    }

    @Override
    public List<SdCardMount> getMounts() throws SdCardException {
        if (getMountService() == null) {
            refresh();
        }

        return new LinkedList<SdCardMount>(getVolumeList());
    }

    @Override
    public SdCardMount getSdCard() throws SdCardException {
        if (getMountService() == null) {
            refresh();
        }

        // Null when no volume's mount point equals the external storage directory.
        return findVolume(Environment.getExternalStorageDirectory());
    }

    /**
     * Asks each volume to re-check its state; the subclass calls this from mount service
     * callbacks.
     */
    protected void refreshVolumes() {
        for (SdCardMount volume : getVolumeList()) {
            volume.notifyStateChanged();
        }
    }

    @Override
    public void addStateListener(SdCardStateListener listener) throws SdCardException {
        if (getMountService() == null) {
            refresh();
        }

        // Registers the listener only on volumes present now; volumes added by a later refresh do
        // not get it.
        for (SdCardMount volume : getVolumeList()) {
            volume.addStateListener(listener);
        }
    }

    @Override
    public void removeStateListener(SdCardStateListener listener) throws SdCardException {
        if (getMountService() == null) {
            refresh();
        }

        for (SdCardMount volume : getVolumeList()) {
            volume.removeStateListener(listener);
        }
    }

    /**
     * Helper routine that waits while the mount point stays in the given state.
     * @param mountPoint mount point to poll
     * @param avoidState state to wait out
     * @param timeoutMillis maximum wait; zero or less waits without limit
     * @return false if the timeout elapsed, true otherwise
     * @throws SdCardException
     */
    protected boolean waitForState(File mountPoint, MountState avoidState, int timeoutMillis) throws SdCardException {
        // Polls every 50 ms using elapsedRealtime, which is monotonic, so wall-clock changes do
        // not affect the timeout. With timeoutMillis 1000, it gives up and returns false on the
        // first poll where more than 1000 ms have passed; if the state changes first, it returns
        // true.
        boolean result = true;
        long start = SystemClock.elapsedRealtime();
        while (getState(mountPoint) == avoidState) {
            final long now = SystemClock.elapsedRealtime();
            if (timeoutMillis > 0 && (now - start) > timeoutMillis) {
                result = false;
                break;
            }

            SystemClock.sleep(50);
        }

        return result;
    }

    /**
     * Maps a platform volume state string to MountState, with mounted read-only counted as mounted
     * and any unrecognised string as unknown. A null string throws NullPointerException at the
     * first equals.
     */
    protected static MountState parseState(String stateString) {
        MountState result;
        // "removed" "eject" "bad_removal" all mean the card is no longer present
        if (stateString.equals(Environment.MEDIA_REMOVED) || stateString.equals(STATE_EJECT) || stateString.equals(STATE_BAD_REMOVAL)) {
            result = MountState.SD_CARD_REMOVED;
        } else if (stateString.equals(Environment.MEDIA_UNMOUNTED)) {
            result = MountState.SD_CARD_UNMOUNTED;
        } else if (stateString.equals(Environment.MEDIA_MOUNTED) || stateString.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            result = MountState.SD_CARD_MOUNTED;
        } else if (stateString.equals(Environment.MEDIA_SHARED)) {
            result = MountState.SD_CARD_USB_SHARED;
        } else {
            result = MountState.SD_CARD_UNKNOWN;
        }

        return result;
    }

    private List<Integer> getOtherStorageUsers(File mountPoint) throws SdCardException {
        // The ints returned by getSizes are treated as the process ids of storage users.
        int[] sizeArray = getSizes(mountPoint);
        List<Integer> result = new LinkedList<>();

        int myPid = android.os.Process.myPid();
        if (sizeArray.length > 0) {
            // Sorting gives a stable order, so isMountable can compare successive lists with
            // equals.
            Arrays.sort(sizeArray);
            for (int pid : sizeArray) {
                // We don't consider ourselves to be the other storage user
                if (pid != myPid) {
                    result.add(pid);
                }
            }
        }
        return result;
    }

    @SuppressWarnings("deprecation")
    protected void forceStopProcesses(List<Integer> processIds) {
        List<String> processedPkgs = new LinkedList<>();

        // Several entries can share a process name, and processedPkgs makes sure each name is
        // stopped only once.
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (processIds.contains(process.pid) && !processedPkgs.contains(process.processName)) {
                processedPkgs.add(process.processName);
                forceStopPackage(activityManager, process.processName);
            }
        }

    }

    @Override
    public boolean isMountable(File mountPoint) throws SdCardException {
        if (getMountService() == null) {
            refresh();
        }

        List<Integer> otherStorageUsers = getOtherStorageUsers(mountPoint);
        // Each round stops the current users and queries again. It ends with true when none
        // remain, or false when a round leaves the list exactly unchanged, e.g. users [120, 340]
        // both before and after stopping.
        while (!otherStorageUsers.isEmpty()) {
            // something need to be unmounted
            forceStopProcesses(otherStorageUsers);
            final List<Integer> newOtherStorageUsers = getOtherStorageUsers(mountPoint);
            if (newOtherStorageUsers.equals(otherStorageUsers)) {
                // we could not stop anything.
                getLogger().errorFormat("Could not stop some storage users");
                return false;
            }
            otherStorageUsers = newOtherStorageUsers;
        }

        return true;
    }

    @Override
    public void reset() throws SdCardException {
        if (getMountService() == null) {
            refresh();
        }

        // stop runs first whenever isReady reports true; then every volume not already mounted is
        // mounted.
        if (isReady()) {
            stop();
        }

        for (SdCardMount volume : getVolumeList()) {
            if (volume.getState() != MountState.SD_CARD_MOUNTED) {
                volume.mount();
            }
        }
    }

    @Override
    public void release() throws SdCardException {
        if (getMountService() == null) {
            refresh();
        }

        if (isReady()) {
            stop();
        }

        // Copies before reversing so the shared volume list keeps its order; volumes are then
        // unmounted last-first with force.
        List<SdCardMount> volumes = new LinkedList<>(getVolumeList());
        Collections.reverse(volumes);
        for (SdCardMount volume : volumes) {
            if (volume.getState() == MountState.SD_CARD_MOUNTED) {
                volume.unmount(true);
            }
        }
    }

    @Override
    public boolean isMounted(File mountPoint) throws SdCardException {
        if (getMountService() == null) {
            refresh();
        }

        boolean result = false;
        // Only removable volumes count, matched by path string; the volume's state is not checked.
        for (SdCardMount volume : getVolumeList()) {
            if (volume.isRemovable()) {
                if (volume.getMountPoint().toString().equals(mountPoint.toString())) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    @Override
    public boolean isEmulatedMount() throws SdCardException {
        if (getMountService() == null) {
            refresh();
        }

        boolean result = false;
        // True when any removable volume is in a state other than removed.
        for (SdCardMount volume : getVolumeList()) {
            if (volume.isRemovable()) {
                if (volume.getState() != MountState.SD_CARD_REMOVED) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    @Override
    public boolean canMount() throws SdCardException {
        if (getMountService() == null) {
            refresh();
        }

        boolean result = false;
        // True when at least one removable volume is known, whatever its state.
        for (SdCardMount volume : getVolumeList()) {
            if (volume.isRemovable()) {
                result = true;
                break;
            }
        }

        return result;
    }

    protected abstract void forceStopPackage(ActivityManager activityManager, String processName);

    protected Logger getLogger() {
        return logger;
    }

    protected Object getMountService() {
        return mountService;
    }

    protected void setMountService(Object value) {
        this.mountService = value;
    }

    protected List<SdCardMount> getVolumeList() {
        return volumes;
    }

}
