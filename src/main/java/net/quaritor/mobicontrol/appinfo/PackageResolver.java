package net.quaritor.mobicontrol.appinfo;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.InstallerApplication;

import org.jetbrains.annotations.Nullable;

/**
 * Tells the installer apart from an agent and finds an agent package installed next to this one.
 * Agent packages are those whose name starts with this application's package name.
 */
public class PackageResolver {
    private final Context context;

    @Inject
    public PackageResolver(Context context) {
        this.context = context;
    }

    /**
     * This is the package name of the running app, which every agent package name must start with.
     */
    public String getBasePackageName() {
        return context.getPackageName();
    }

    /**
     * True when this application is the installer.
     */
    public boolean isInstallerApp() {
        return context.getApplicationContext() instanceof InstallerApplication;
    }

    public boolean hasInstalledPackage() {
        return getInstalledPackageName() != null;
    }

    /**
     * The first installed package, other than this one, whose name starts with the base package
     * name; null when there is none.
     */
    @Nullable
    public String getInstalledPackageName() {
        // Excluded so the running app is never reported as its own agent.
        String own = context.getPackageName();
        // Flag 0 asks for no extra package details; only names are needed. The first match in the
        // package manager's order wins.
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            // For base "x.y" this matches "x.y.agent" and any other name with that prefix.
            if (!own.equals(info.packageName) && info.packageName.startsWith(getBasePackageName())) {
                return info.packageName;
            }
        }
        return null;
    }
}
