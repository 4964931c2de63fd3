/*
 * Represents one storage mount point with a fixed removable flag and forwards each query and
 * operation to its owning manager with that point. Equality, hash code and ordering all derive
 * from the mount point alone, so sorting the manager's list and duplicate checks agree. It keeps
 * the last observed state and a listener list guarded by the object's lock, and fires listeners
 * only when the polled state differs.
 */
package net.quaritor.mobicontrol.sdcard;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.logging.Logger;

public class SdCardMount implements Comparable {

    private final SdCardManager mountService;
    private final File mountPoint;
    private final boolean removable;
    private final Logger logger;

    /**
     * Starts as SD_CARD_UNKNOWN so the first known state that is read counts as a change and is
     * reported.
     */
    private MountState previousState;

    private final List<SdCardStateListener> listeners;

    @Override
    public int compareTo(Object other) {
        return compareByMountPoint((SdCardMount) other);
    }

    /**
     * Package-private, so only classes in this package create mounts.
     */
    SdCardMount(final SdCardManager mountService, final File mountPoint, final boolean removable, final Logger logger) {
        this.mountService = mountService;
        this.mountPoint = mountPoint;
        this.removable = removable;
        this.logger = logger;

        previousState = MountState.SD_CARD_UNKNOWN;
        listeners = new ArrayList<>();
    }

    @Override
    public String toString() {
        // Falls back to SD_CARD_UNKNOWN and logs a warning when the state read fails, so toString
        // never throws SdCardException.
        MountState state = MountState.SD_CARD_UNKNOWN;
        try {
            state = getState();
        } catch (SdCardException e) {
            logger.warning("SdCardMount: Failed reading state");
        }

        return "SdCardMount: mountPoint=" + mountPoint.toString() +
                ", removal=" + removable +
                ", previousState=" + previousState +
                ", currentState=" + state;
    }

    public File getMountPoint() {
        return mountPoint;
    }

    public MountState getState() throws SdCardException {
        return mountService.getState(mountPoint);
    }

    public SdCardResult mount() throws SdCardException {
        return mountService.mount(mountPoint);
    }

    public void unmount(final boolean async) throws SdCardException {
        mountService.unmount(mountPoint, async);
    }

    public SdCardResult format() throws SdCardException {
        return mountService.format(mountPoint);
    }

    public boolean isRemovable() {
        return removable;
    }

    public boolean isEmulated() throws SdCardException {
        return mountService.isEmulated(mountPoint);
    }

    public int[] getSizes() throws SdCardException {
        return mountService.getSizes(mountPoint);
    }

    public boolean isMountable() throws SdCardException {
        return mountService.isMountable(mountPoint);
    }

    synchronized void notifyStateChanged() {
        try {
            final MountState currentState = getState();

            // Example: with previous UNKNOWN and current MOUNTED, each listener is notified once
            // and MOUNTED is stored; a second call still reading MOUNTED notifies nobody.
            // previousState changes only after all listeners return, so a listener throwing a
            // runtime exception leaves it unchanged.
            if (previousState != currentState) {
                for (SdCardStateListener listener : listeners) {
                    listener.onSdCardStateChanged(this, previousState, currentState);
                }
                previousState = currentState;
            }
        } catch (SdCardException e) {
            logger.errorFormat("Can't get SD card state");
        }
    }

    public synchronized void addStateListener(final SdCardStateListener listener) throws SdCardException {
        // Duplicate registrations, judged by equals, are ignored, so a listener is notified once
        // per change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeStateListener(final SdCardStateListener listener) throws SdCardException {
        listeners.remove(listener);
    }

    @Override
    public int hashCode() {
        return getMountPoint().hashCode();
    }

    @Override
    public boolean equals(Object other) {
        return (other instanceof SdCardMount) && (compareByMountPoint((SdCardMount) other) == 0);
    }

    public int compareByMountPoint(final SdCardMount other) {
        return getMountPoint().compareTo(other.getMountPoint());
    }

}
