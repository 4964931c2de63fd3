/*
 * Defers reboot, shutdown and two kinds of wipe by scheduling one-shot tasks on a shared scheduled
 * executor. Each method returns at once, and the controller call runs later on an executor thread
 * after the given number of seconds. The returned futures are not kept, so this class offers no
 * way to cancel an action once it is scheduled.
 */
package net.quaritor.mobicontrol.device;

import com.google.inject.Inject;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DeviceActionScheduler {

    private final ScheduledExecutorService executor;
    final DeviceController deviceController;
    final DeviceWipeController deviceWipeController;

    @Inject
    public DeviceActionScheduler(final ScheduledExecutorService executor, final DeviceController deviceController,
                                 final DeviceWipeController deviceWipeController) {
        this.executor = executor;
        this.deviceController = deviceController;
        this.deviceWipeController = deviceWipeController;
    }

    /**
     * The message is captured by the task and passed to reboot when the task fires. A delay of
     * zero or less runs the task as soon as the executor can.
     */
    public void rebootAfterDelay(final String message, final int delaySeconds) {
        executor.schedule(new Runnable() {
            @Override
            public void run() {
                deviceController.reboot(message);
            }
        }, delaySeconds, TimeUnit.SECONDS);
    }

    /**
     * Schedules the same way as rebootAfterDelay, but calls shutdown, which takes no message.
     */
    public void shutdownAfterDelay(final int delaySeconds) {
        executor.schedule(new Runnable() {
            @Override
            public void run() {
                deviceController.shutdown();
            }
        }, delaySeconds, TimeUnit.SECONDS);
    }

    /**
     * Wipes go through DeviceWipeController, while reboot and shutdown use
     * DeviceController.
     */
    public void wipeAfterDelay(final int delaySeconds) {
        executor.schedule(new Runnable() {
            @Override
            public void run() {
                deviceWipeController.wipe();
            }
        }, delaySeconds, TimeUnit.SECONDS);
    }

    /**
     * Same as wipeAfterDelay, except that the task calls the wipe variant that also covers
     * external storage.
     */
    public void wipeWithExternalStorageAfterDelay(final int delaySeconds) {
        executor.schedule(new Runnable() {
            @Override
            public void run() {
                deviceWipeController.wipeWithExternalStorage();
            }
        }, delaySeconds, TimeUnit.SECONDS);
    }

}
