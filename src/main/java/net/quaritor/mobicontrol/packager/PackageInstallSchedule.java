package net.quaritor.mobicontrol.packager;

import net.quaritor.mobicontrol.schedule.Schedule;

/**
 * Class which reflects options to schedule task of installing package.
 */
public class PackageInstallSchedule implements Schedule {
    public static final String KEY_PREFIX = "PACKAGE_INSTALL_SCHEDULE_";

    private final String packageName;
    private final long delayMillis;

    /**
     * Creates {@link PackageInstallSchedule}.
     *
     * @param packageName package name
     * @param delayMillis time, in milliseconds, at which the task is scheduled
     */
    public PackageInstallSchedule(final String packageName, final long delayMillis) {
        this.packageName = packageName;
        this.delayMillis = delayMillis;
    }

    @Override
    public String getId() {
        // One schedule key per package name, so rescheduling a package replaces its earlier entry.
        return KEY_PREFIX + packageName;
    }

    @Override
    public boolean shouldWakeup() {
        return false;
    }

    @Override
    public boolean hasNextRun(final long currentTime) {
        // The single run is still ahead while the current time is before the stored time.
        return currentTime < delayMillis;
    }

    @Override
    public long nextRunAfter(final long currentTime) {
        // The stored value is returned as is, used as the absolute time of the single run.
        return delayMillis;
    }
}
