package net.quaritor.mobicontrol.appcontrol;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lge.mdm.config.LGMDMApplicationState;

/**
 * LG based application info
 * 
 */
public class LgApplicationInfo extends ApplicationInfo {

	private boolean managedFlag;
	
	private boolean isLaunchEnabledFlag = true;
	private boolean installationEnabled = true;
	private boolean uninstallationEnabled = true;	

	public LgApplicationInfo(PackageManager packageManager, PackageInfo packageInfo, boolean managedFlag1, boolean isRunning, LGMDMApplicationState applicationState) {
		super(packageManager, packageInfo, isRunning);
		
		managedFlag = managedFlag1;
		// The platform's enabled flag is the default, and a non-null LG state below overrides it.
		isLaunchEnabledFlag = packageInfo.applicationInfo.enabled;
		
		updateManagedInfo(applicationState);
	}
	
	@Override
	public String toString() {
		String coreInfo = super.toString();
		StringBuilder sb = new StringBuilder(coreInfo);
		sb.append(", installationEnabled=").append(isInstallationEnabled()).
		   append(", uninstallationEnabled=").append(isUninstallationEnabled()).
		   append(", numberOfTimesInstalled=").append("not supported").
		   append(", numberOfTimesUninstalled=").append("not supported").
		   append(", applicationSize=").append(getApplicationSize()).
		   append(']');
		
		return sb.toString();
	}
		
	@Override
	protected int getFlags() {
		
		int flags=0;
		
		// - launch enabled ?
		flags |= (isLaunchEnabled() ? 1 : 0);
		
		// - uninstall enabled ?
		flags |= (isUninstallationEnabled() ? 2 : 0);		

		// - app running ?
		flags |= (isRunning() ? 4 : 0);
		
		// - install enabled ?
		flags |= (isInstallationEnabled() ? 8 : 0);		
		
		// - managed ?
		flags |= (isManaged() ? 16 : 0);		
		
		return flags;
	}
	
	/**
	 * (Re)load state info
	 */
	private void updateManagedInfo(final LGMDMApplicationState applicationState){

		// A null state leaves the defaults in place: launch comes from the package, and install
		// and uninstall are allowed.
		if (applicationState != null){
			// a value of 2 means disabled
            isLaunchEnabledFlag = applicationState.getEnable() != 2;
			installationEnabled = applicationState.getAllowInstallation() != 2;
			uninstallationEnabled = applicationState.getAllowUninstallation() != 2;
		}

		// A package not already marked managed becomes managed when any LG restriction is active;
		// a true flag passed in is never cleared.
		if (!managedFlag){
			managedFlag = !isLaunchEnabledFlag || !installationEnabled || !uninstallationEnabled;
		}
	}
	
	/**
	 * Check whether installation is allowed for the application
	 * @return Returns true if application installation is allowed , false otherwise.
	 */
	public boolean isInstallationEnabled(){
		return installationEnabled;
	}

	/**
	 * Returns the launch enabled status.
	 */
	@Override
	public boolean isLaunchEnabled(){
		return isLaunchEnabledFlag;
	}

    /**
	 * Checks whether the application is allowed for uninstallation.
	 * @return true if uninstall is allowed, false otherwise.
	 */
	@Override
	public boolean isUninstallationEnabled(){
		return uninstallationEnabled;
	}
	
	/**
	 * Check whether this is a managed application
	 * @return Return true if application is managed, false otherwise.
	 */
	@Override
	public boolean isManaged(){
		return managedFlag;
	}
}
