/*
 * Turns app launch on or off through LG MDM application state. Each change finds or creates the
 * package's LGMDMApplicationState, sets its enable and allow-installation values to 1 (on) or 2
 * (off) and saves it back, all while holding the state adapter's monitor. A launch check reads the
 * same state and treats only 2 as disabled. The base class receives the polling blacklist manager,
 * the logger and a one-element set holding this app's own package name.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;

import com.google.common.collect.ImmutableSet;
import com.google.inject.Inject;
import com.lge.mdm.config.LGMDMApplicationState;

import javax.annotation.concurrent.ThreadSafe;

import net.quaritor.mobicontrol.appcontrol.blacklist.manual.PollingBlacklistManager;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * LG specific application state manager.
 * 
 */
@ThreadSafe
public class LgApplicationControlManager extends ApplicationControlManagerWithSettingsControl {

    private final LgApplicationStateAdapter stateAdapter;

    @Inject
    public LgApplicationControlManager(@NotNull final Context context,
                                       @NotNull final LgApplicationStateAdapter applicationStateAdapter,
                                       @NotNull final PollingBlacklistManager pollingBlacklistManager,
                                       @NotNull final Logger logger) {

        super(pollingBlacklistManager, logger, ImmutableSet.of(context.getPackageName()));

        stateAdapter = applicationStateAdapter;
    }

    @Override
    public void doEnableApplicationLaunch(@NotNull final String packageName) {

        getLogger().debugFormat("[%s][enableApplicationLaunch] - packageName: %s", getClass().getName(), packageName);

        synchronized (stateAdapter) {
            LGMDMApplicationState appState = stateAdapter.findOrCreateStateByPackageName(packageName);

            // Enabling launch also sets allowInstallation to 1, so it lifts an installation block
            // set by LgApplicationLockManager for the same package.
            appState.setEnable(1);
            appState.setAllowInstallation(1);

            stateAdapter.saveApplicationState(appState);
        }

        getLogger().debugFormat("[%s][enableApplicationLaunch] - end", getClass().getName());
    }

    @Override
    public void doDisableApplicationLaunch(@NotNull final String packageName) {

        getLogger().debugFormat("[%s][disableApplicationLaunch] - begin - packageName: %s", getClass().getName(), packageName);

        synchronized (stateAdapter) {
            LGMDMApplicationState appState = stateAdapter.findOrCreateStateByPackageName(packageName);

            // Disabling launch also blocks installation; 2 is the value LgApplicationInfo and the
            // check below read as disabled.
            appState.setEnable(2);
            appState.setAllowInstallation(2);

            stateAdapter.saveApplicationState(appState);
        }

        getLogger().debugFormat("[%s][disableApplicationLaunch] - end", getClass().getName());
    }


   
    @Override
	public synchronized boolean doCheckApplicationLaunchEnabled(@NotNull String packageName) {
        // Any enable value except 2 counts as launchable; this method locks the manager instance,
        // not the adapter.
        LGMDMApplicationState appState = stateAdapter.findOrCreateStateByPackageName(packageName);

		return appState.getEnable() != 2;
	}
}
