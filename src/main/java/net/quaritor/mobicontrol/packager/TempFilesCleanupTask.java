/*
 * Schedule listener that, each time it fires, asks PackageInstallerService to clean temporary
 * files in one directory fixed at construction, using the same action and "param" extra as the
 * processor's startup cleanup.
 */
package net.quaritor.mobicontrol.packager;

import android.content.Context;
import android.content.Intent;

import net.quaritor.mobicontrol.schedule.ScheduleListener;

import org.jetbrains.annotations.NotNull;

/**
 * Scheduler listener to clean up temporary file.
 */
public class TempFilesCleanupTask implements ScheduleListener {

    private final Context context;
    private final String directory;

    /**
     * Construct task.
     *
     * @param context Context instance.
     * @param directory   Directory to clean up.
     */
    TempFilesCleanupTask(@NotNull final Context context, @NotNull final String directory) {
        this.context = context;
        this.directory = directory;
    }

    @Override
    public void onSchedule() {
        Intent intent = new Intent(context, PackageInstallerService.class);
        intent.setAction("net.quaritor.mobicontrol.android.ACTION_CLEANUP_TEMPORARY_FILES");
        intent.putExtra("param", directory);
        context.startService(intent);
    }

    /**
     * Removing the task starts no service and changes no state.
     */
    @Override
    public void onRemove() {
    }
}
