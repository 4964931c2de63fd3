/*
 * Builds plain application info and reports wipe and managed-info removal as not done, for devices
 * with no vendor hooks; the Android package manager comes from the base class.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;

/**
 * Application manager implementation for devices without any custom vendor support.
 */
public class GenericApplicationManager extends BaseApplicationManager {

    @Inject
    public GenericApplicationManager(final Context context, final Logger logger) {
        super(context, logger);
    }

    @Override
    public ApplicationInfo createApplicationInfo(final PackageInfo packageInfo) {
        // Passes false for the constructor's boolean, the slot LgApplicationInfo fills with its
        // running flag.
        return  new ApplicationInfo(getAndroidPackageManager(), packageInfo, false);
    }

    @Override
    public boolean wipeApplicationData(final String packageName) {
        // Returns false for every package name without touching its data, so callers see the wipe
        // as not done.
        return false;
    }

    @Override
    public boolean removeManagedInfoForApplication(final String packageName) {
        return false;
    }
}
