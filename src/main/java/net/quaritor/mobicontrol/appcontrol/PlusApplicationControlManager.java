/*
 * Turns application launch on and off on Plus devices by writing enabled states to the package
 * manager, and reads that state back to report whether launch is enabled. A name holding a slash
 * is treated as a flattened component, and only that component is switched; any other name
 * switches the whole package. Enable and disable each log the request, trim the name, act on it
 * and log the outcome. An IllegalArgumentException from the package manager is logged as a warning
 * and swallowed, so the caller sees a normal return.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.common.collect.ImmutableSet;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.blacklist.manual.PollingBlacklistManager;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * Application control for Plus devices. Enables and disables whole applications, or single activities
 * given as flattened component names, through the package manager.
 */
public class PlusApplicationControlManager extends ApplicationControlManagerWithSettingsControl {

    private final PackageManager packageManager;

    @Inject
    public PlusApplicationControlManager(@NotNull final Context context,
                                         @NotNull final PackageManager packageManager,
                                         @NotNull final PollingBlacklistManager pollingBlacklistManager,
                                         @NotNull final Logger logger) {
        // The base class receives a one-element set holding this app's own package name, taken
        // from the context.
        super(pollingBlacklistManager, logger, ImmutableSet.of(context.getPackageName()));
        this.packageManager = packageManager;
    }

    @Override
    protected void doEnableApplicationLaunch(@NotNull String packageName) throws ApplicationControlManagerException {
        getLogger().debugFormat("[PlusApplicationControlManager][enableApplicationLaunch] enabling the application: %s", packageName);
        try {
            String packageNameToEnable = packageName.trim();
            if (isActivity(packageNameToEnable)) {
                ComponentName componentName = ComponentName.unflattenFromString(packageNameToEnable);
                // For example, "com.example/.Main" unflattens to package com.example and class
                // com.example.Main. DONT_KILL_APP asks the platform not to stop the owning app
                // when the component is enabled.
                packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            } else {
                // The trimmed name is passed here, so surrounding spaces do not reach the
                // package manager.
                packageManager.setApplicationEnabledSetting(packageNameToEnable, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
            }
            getLogger().debugFormat("[PlusApplicationControlManager][doEnableApplicationLaunch] the application %s is enabled", packageNameToEnable);
        } catch (IllegalArgumentException ex) {
            getLogger().warning("[PlusApplicationControlManager][doEnableApplicationLaunch] Failed to enable application launch : " + packageName);
        }
    }

    @Override
    protected void doDisableApplicationLaunch(@NotNull String packageName) throws ApplicationControlManagerException {
        getLogger().debugFormat("[PlusApplicationControlManager][doDisableApplicationLaunch] disabling the application: %s", packageName);
        try {
            String packageNameToDisable = packageName.trim();
            if (isActivity(packageNameToDisable)) {
                ComponentName componentName = ComponentName.unflattenFromString(packageNameToDisable);
                // Unlike the enable path, the flag here is 0, so the platform may stop the owning
                // app when one of its components is disabled.
                packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
            } else {
                packageManager.setApplicationEnabledSetting(packageNameToDisable, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
            }
            getLogger().debugFormat("[PlusApplicationControlManager][doDisableApplicationLaunch] application %s is disabled", packageNameToDisable);
        } catch (IllegalArgumentException ex) {
            getLogger().warning("[PlusApplicationControlManager][doDisableApplicationLaunch] Failed to disable application launch :" + packageName);
        }
    }

    @Override
    protected boolean doCheckApplicationLaunchEnabled(String packageName) {
        try {
            // The name is used untrimmed and always as a package, so a flattened component name is
            // looked up as if it were a package name.
            int state = packageManager.getApplicationEnabledSetting(packageName);
            // Any state other than COMPONENT_ENABLED_STATE_DISABLED counts as enabled, so the
            // default state of an untouched package gives true.
            return state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        } catch (IllegalArgumentException ex) {
            // The package manager throws IllegalArgumentException for a package it does not know,
            // and that case is reported as launch disabled.
            return false;
        }
    }

    /**
     * Only the presence of a slash is checked: "com.example/.Main" counts as an activity and
     * "com.example" as a package.
     */
    private boolean isActivity(String packageName) {
        return packageName.contains("/");
    }
}
