/*
 * Allows or blocks installation and uninstallation of a package by editing its LG MDM application
 * state. Each method finds or creates the state, sets one flag to 1 (allowed) or 2 (blocked) and
 * saves it while holding the state adapter's monitor. Only the named flag changes; the enable
 * value stays as it is. LgApplicationControlManager also rewrites the installation flag when it
 * enables or disables launch, so whichever call runs last decides that flag.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Inject;
import com.lge.mdm.config.LGMDMApplicationState;

import javax.annotation.concurrent.ThreadSafe;

import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * LG specific application lock manager.
 * 
 */
@ThreadSafe
public class LgApplicationLockManager implements ApplicationLockManager {

	private final Logger logger;
	/**
	 * Used as the lock object; it excludes LgApplicationControlManager's changes when both are
	 * injected with the same adapter instance.
	 */
	private final LgApplicationStateAdapter stateAdapter;
	
	@Inject
	public LgApplicationLockManager(final @NotNull LgApplicationStateAdapter appStateAdapter,
									final @NotNull Logger pLogger)
	{
		stateAdapter = appStateAdapter;
		logger = pLogger;
	}
	
	@Override
	public void enableApplicationInstallation(final @NotNull String packageName) {
		logger.debugFormat("[%s][enableApplicationInstallation] - begin - packageName: %s", getClass().getName(), packageName);
		
		synchronized (stateAdapter) {
			LGMDMApplicationState appState = stateAdapter.findOrCreateStateByPackageName(packageName);
		
			// Every read-modify-save on the shared LG state holds the state adapter, which the
			// control manager shares, so the changes do not interleave.
			appState.setAllowInstallation(1); //enabled
		
			stateAdapter.saveApplicationState(appState);
		}

		logger.debugFormat("[%s][enableApplicationInstallation] - end", getClass().getName());
	}

	
	@Override
	public void disableApplicationInstallation(final @NotNull String packageName){
		
		logger.debugFormat("[%s][disableApplicationInstallation] - begin - packageName: %s", getClass().getName(), packageName);
		
		synchronized (stateAdapter) {
			LGMDMApplicationState appState = stateAdapter.findOrCreateStateByPackageName(packageName);
		
			// 2 is the value LgApplicationInfo reads as installation disabled.
			appState.setAllowInstallation(2); //disabled
		
			stateAdapter.saveApplicationState(appState);
		}

		logger.debugFormat("[%s][disableApplicationInstallation] - end", getClass().getName());
	}


		
	@Override
	public void enableApplicationUninstallation(final @NotNull String packageName) {
		logger.debugFormat("[%s][enableApplicationUninstallation] - begin - packageName: %s", getClass().getName(), packageName);
		
		synchronized (stateAdapter) {
			LGMDMApplicationState appState = stateAdapter.findOrCreateStateByPackageName(packageName);
		
			// Uninstallation has its own allowUninstallation flag, which launch changes in
			// LgApplicationControlManager do not touch.
			appState.setAllowUninstallation(1); //enabled
		
			stateAdapter.saveApplicationState(appState);
		}

		logger.debugFormat("[%s][enableApplicationUninstallation] - end", getClass().getName());
	}

	
	@Override
	public void disableApplicationUninstallation(final @NotNull String packageName){
		
		logger.debugFormat("[%s][disableApplicationUninstallation] - begin - packageName: %s", getClass().getName(), packageName);
		
		synchronized (stateAdapter) {
			LGMDMApplicationState appState = stateAdapter.findOrCreateStateByPackageName(packageName);
		
			// LgApplicationInfo reports uninstallation disabled only for this value 2.
			appState.setAllowUninstallation(2); //disabled
		
			stateAdapter.saveApplicationState(appState);
		}

		logger.debugFormat("[%s][disableApplicationUninstallation] - end", getClass().getName());
	}
}
