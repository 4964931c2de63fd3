/*
 * Contract for a storage manager that tracks mounts and acts on them by mount point: lifecycle,
 * state queries, mount, unmount, format and state listeners. Each per-mount call takes the mount's
 * File, which is how SdCardMount delegates its own operations. Every method may throw
 * SdCardException, which the managers shown use to wrap remote and lookup failures.
 */
package net.quaritor.mobicontrol.sdcard;

import java.io.File;
import java.util.List;

/**
 * SdCardService Manager API
 */
public interface SdCardManager {

    void start() throws SdCardException;

    void stop() throws SdCardException;

    boolean isInitialized() throws SdCardException;

    boolean isReady() throws SdCardException;

    boolean isStorageEmulated() throws SdCardException;

    boolean isEmulatedMount() throws SdCardException;

    void refresh() throws SdCardException;

    int[] getSizes(File mountPoint) throws SdCardException;

    boolean isEmulated(File mountPoint) throws SdCardException;

    boolean isMountable(File mountPoint) throws SdCardException;

    boolean isMounted(File mountPoint) throws SdCardException;

    MountState getState(File mountPoint) throws SdCardException;

    SdCardMount getSdCard() throws SdCardException;

    List<SdCardMount> getMounts() throws SdCardException;

    void release() throws SdCardException;

    boolean canMount() throws SdCardException;

    SdCardResult format(File mountPoint) throws SdCardException;

    SdCardResult mount(File mountPoint) throws SdCardException;

    void addStateListener(SdCardStateListener listener) throws SdCardException;

    void removeStateListener(SdCardStateListener listener) throws SdCardException;

    void reset() throws SdCardException;

    void unmount(File mountPoint, boolean async) throws SdCardException;
}
