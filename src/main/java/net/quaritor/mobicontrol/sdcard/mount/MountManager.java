/*
 * Mounts and unmounts a storage path through SdCardManager and waits for the change to take
 * effect. Each operation reads the state, registers a BroadcastReceiver and then asks the manager
 * for the change. If the state has not moved yet, it blocks on the shared lock object until the
 * receiver calls notifyAll or ten seconds pass. The state is then read again and returned, so
 * callers get whatever state the path reached, even after a timeout.
 */
package net.quaritor.mobicontrol.sdcard.mount;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.storage.IMountService;

import java.io.File;

import net.quaritor.mobicontrol.annotation.Setting;
import net.quaritor.mobicontrol.annotation.Settings2;
import net.quaritor.mobicontrol.sdcard.MountState;
import net.quaritor.mobicontrol.sdcard.SdCardException;
import net.quaritor.mobicontrol.sdcard.SdCardManager;

import org.jetbrains.annotations.NotNull;

@Settings2(values = @Setting(name = "android.permission.MOUNT_UNMOUNT_FILESYSTEMS", type = IMountService.class))
class MountManager {

	/**
	 * Upper bound for a single wait, in milliseconds. After 10000 ms the caller carries on and
	 * reports whatever state the path has.
	 */
	private static final int TIMEOUT_MS = 10000;

	/**
	 * Monitor shared by awaitMountBroadcast, which waits on it, and the receiver's onReceive,
	 * which notifies it. It is separate from the instance monitor held by the synchronized mount
	 * and unmount methods.
	 */
	final Object lock = new Object();

	private final SdCardManager storage;
	private final Context context;

	protected MountManager(@NotNull Context context, @NotNull SdCardManager storage) {
		this.storage = storage;
		this.context = context;
	}

	/**
	 * Synchronized together with mount, so only one mount or unmount runs per instance at a time.
	 * Only a mounted or USB-shared path is unmounted; any other state is returned unchanged and no
	 * receiver is registered.
	 */
	synchronized MountState unmount(@NotNull File path) throws SdCardException {
		MountState state = storage.getState(path);
		boolean isUnMountedNow = (state == MountState.SD_CARD_MOUNTED || state == MountState.SD_CARD_USB_SHARED);

		if (isUnMountedNow) {
            BroadcastReceiver receiver = registerMountReceiver(new String[]{});

            storage.unmount(path, true);
			// The wait is skipped when the unmount has already taken effect by the time the call
			// returns.
			if (storage.getState(path) != MountState.SD_CARD_UNMOUNTED) {
				awaitMountBroadcast();
            }
            context.unregisterReceiver(receiver);

            state = storage.getState(path);
		}
		return state;
	}

	/**
	 * Any state other than mounted, including USB-shared or unmounted, leads to a mount attempt.
	 */
	synchronized MountState mount(@NotNull File path) throws SdCardException {
		MountState state = storage.getState(path);

		if (state != MountState.SD_CARD_MOUNTED) {

            BroadcastReceiver receiver = registerMountReceiver(new String[]{});

            storage.mount(path);
			if (storage.getState(path) != MountState.SD_CARD_MOUNTED) {
				awaitMountBroadcast();
            }

            context.unregisterReceiver(receiver);
			state = storage.getState(path);
		}
		return state;
	}

	// Blocks until the registered receiver fires or the timeout passes
	private void awaitMountBroadcast() {
		synchronized (lock) {
			try {
				lock.wait(TIMEOUT_MS);
			} catch (InterruptedException e) {
				// Restores the interrupt flag, so the caller's thread still sees the interruption
				// after the early return.
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * Builds the filter from the given action strings and registers a receiver whose only job is
	 * to wake threads waiting on lock. The caller must unregister the returned receiver.
	 */
	private BroadcastReceiver registerMountReceiver(@NotNull String[] actions) {

		BroadcastReceiver broadcastReceiver =
				new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						synchronized (lock) {
							lock.notifyAll();
						}
					}
				};

		IntentFilter filter = new IntentFilter();
		for (String action : actions)
			filter.addAction(action);

		context.registerReceiver(broadcastReceiver, filter);

		return broadcastReceiver;
    }
}
