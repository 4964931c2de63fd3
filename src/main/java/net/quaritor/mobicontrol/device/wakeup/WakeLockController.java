/*
 * Holds one screen-on wake lock, created once in the constructor, for WakeUpProcessor's scheduled
 * wake-ups. acquire takes it with a timeout, so it releases itself, and reports user activity;
 * release drops it only if it is still held. Both methods synchronize on this instance.
 */
package net.quaritor.mobicontrol.device.wakeup;

import android.Manifest;
import android.content.Context;
import android.os.PowerManager;
import android.os.SystemClock;

import net.quaritor.mobicontrol.annotation.Setting;
import net.quaritor.mobicontrol.annotation.Settings2;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * WakeLockController manages wake lock.
 *
 */
@Settings2(values = {
        @Setting(name = Manifest.permission.DEVICE_POWER, type = PowerManager.class),
        @Setting(name = Manifest.permission.WAKE_LOCK, type = PowerManager.WakeLock.class)
})
public class WakeLockController {

    private final PowerManager powerManager;
    private final Logger logger;

    private PowerManager.WakeLock wakeLock;

    WakeLockController(@NotNull final Context context, @NotNull final Logger logger) {
        this.logger = logger;

        // The lock adds ON_AFTER_RELEASE, which resets the user activity timer on release so the
        // screen stays on a little longer; its tag is the class name plus .full.
        this.powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP effectively wakes device upon lock acquire.
        this.wakeLock = this.powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                        | PowerManager.ON_AFTER_RELEASE,
                WakeLockController.class.getCanonicalName() + ".full");
    }

    synchronized void acquire(long timeout) {
        logger.debug("[WakeUpHandler] Waking up device now ..");

        if (wakeLock != null) {
            logger.debug("[PowerManager.FULL_WAKE_LOCK] Acquiring wake lock!");
            wakeLock.acquire(timeout);
            // Reporting user activity also restarts the screen timeout while the lock is held.
            powerManager.userActivity(SystemClock.uptimeMillis(), true);
        }
    }

    synchronized void release() {
        logger.debug("[PowerManager.FULL_WAKE_LOCK] Releasing lock!");
        // A lock whose acquire timeout already ran out is no longer held, so that case only logs a
        // warning.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        } else {
            logger.warning("[PowerManager.FULL_WAKE_LOCK] Lock was already released!");
        }
    }

}
