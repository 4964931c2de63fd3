/*
 * Holds the context and logger for installation managers and reports whether a package is
 * installed by asking the Android package manager for its info.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

public abstract class BaseApplicationInstallationManager implements ApplicationInstallationManager {
    private final Context context;
    private final Logger logger;

    protected BaseApplicationInstallationManager(@NotNull final Context context, @NotNull final Logger logger) {
        this.context = context;
        this.logger = logger;
    }

    @Override
    public boolean isApplicationInstalled(final String packageName) {
        boolean installed = false;
        try {
            final PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            installed = info.packageName.equals(packageName);
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        return installed;
    }

    @NotNull
    protected Logger getLogger() {
        return logger;
    }

    @NotNull
    protected Context getContext() {
        return context;
    }
}
