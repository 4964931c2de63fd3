/*
 * A schedule listener that starts PackageInstallerService with the install-on-schedule action when
 * its schedule fires. Removing the schedule does nothing.
 */
package net.quaritor.mobicontrol.packager;

import android.content.Context;
import android.content.Intent;

import net.quaritor.mobicontrol.schedule.ScheduleListener;

public class PackageInstallTrigger implements ScheduleListener {

    private final Context context;

    PackageInstallTrigger(final Context context) {
        this.context = context;
    }

    @Override
    public void onSchedule() {
        final Intent intent = new Intent(context, PackageInstallerService.class);
        intent.setAction("net.quaritor.mobicontrol.android.ACTION_INSTALL_ON_SCHEDULE");

        // The intent targets the service class directly, so the action string travels with it.
        context.startService(intent);
    }

    @Override
    public void onRemove() {

    }
}
