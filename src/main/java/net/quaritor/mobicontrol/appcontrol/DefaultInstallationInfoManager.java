package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps the list of packages the agent installed in shared preferences. Changes are made to a
 * working copy and stored by commitManagedInstalledList.
 */
public class DefaultInstallationInfoManager implements ApplicationInstallationInfoManager {

    private static final String PREFERENCES_NAME = "ManagedInstalledList";
    private static final String PACKAGES_KEY = "packages";

    private final Context context;
    private final Logger logger;
    /**
     * Working copy, filled from preferences at construction. Changes reach storage only through
     * commitManagedInstalledList.
     */
    private final Set<String> managedInstalledList = new HashSet<String>();

    @Inject
    public DefaultInstallationInfoManager(@NotNull final Context context, @NotNull final Logger logger) {
        this.context = context;
        this.logger = logger;
        managedInstalledList.addAll(readStoredList());
    }

    protected Context getContext() {
        return context;
    }

    protected Logger getLogger() {
        return logger;
    }

    @Override
    public boolean isApplicationInstalled(final String packageName) {
        try {
            // Flags 0 are enough, since only the package's presence is checked.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * A copy of the stored list; changes to it are not kept.
     */
    @Override
    public synchronized List<String> getManagedInstalledList() {
        // This reads the stored list, not the working copy, so adds and removes made since the
        // last commit do not show here.
        return new ArrayList<String>(readStoredList());
    }

    @Override
    public synchronized void addToManagedInstalledList(final String packageName) {
        // Adding a package already in the list has no effect.
        managedInstalledList.add(packageName);
    }

    @Override
    public synchronized void removeFromManagedInstalledList(final String packageName) {
        managedInstalledList.remove(packageName);
    }

    @Override
    public synchronized void commitManagedInstalledList() {
        // A copy is stored so that later changes to the working set do not touch the set handed to
        // the editor. The commit() result is ignored.
        getPreferences().edit().putStringSet(PACKAGES_KEY, new HashSet<String>(managedInstalledList)).commit();
        logger.debugFormat("[DefaultInstallationInfoManager][commit] managed list: %s", managedInstalledList);
    }

    /**
     * True when the working copy holds no package.
     */
    public synchronized boolean isManagedInstalledListEmpty() {
        return managedInstalledList.isEmpty();
    }

    private Set<String> readStoredList() {
        // The set returned by preferences must not be modified. Callers copy it: addAll in the
        // constructor and ArrayList in getManagedInstalledList.
        return getPreferences().getStringSet(PACKAGES_KEY, new HashSet<String>());
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
