/*
 * A PackageLauncher2 variant whose launches add only the new-task and exclude-from-recents flags.
 * It leaves out the clear-top flag that UriLauncher.applyLaunchFlags adds by default.
 */
package net.quaritor.mobicontrol.lockdown.kiosk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.inject.Inject;

public class IntentLauncher extends PackageLauncher2 {

    public static final String LAUNCH = "launch";

    @Inject
    public IntentLauncher(Context context, PackageManager packageManager) {
        super(context, packageManager);
    }

    @Override
    protected void applyLaunchFlags(Intent intent) {
        addNewTaskFlags(intent);
    }
}
