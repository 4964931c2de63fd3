package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;

import com.google.common.collect.ImmutableCollection;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Provides information about all applications installed on device.
 */
public interface ApplicationManager {
	/**
	 * Returns information about all applications installed on device.
	 * 
	 * @return list of applications.
	 */
	List<ApplicationInfo> getApplicationsInfo();

	/**
	 * Returns list of application package names of all applications installed on
	 * device.
	 * 
	 * @return list of applications.
	 */
	List<String> getInstalledPrograms();

	/**
	 * Returns list of application package names of all system applications
	 * installed on device.
	 * 
	 * @return list of applications.
	 */
	List<String> getInstalledSystemPrograms();

	/**
	 * Removes management info for an application.
	 * 
	 * @param packageName
	 *            Application package name.
	 * @return <code>true</code> if the info was removed; <code>false</code> - otherwise.
	 */
	boolean removeManagedInfoForApplication(String packageName);

	/**
	 * Checks if application is running.
	 * 
	 * @param packageName
	 *            Application package name.
	 * @return <code>true</code> if application is running; <code>false</code> otherwise.
	 */
	boolean isApplicationRunning(String packageName);

	/**
	 * Checks if application in foreground (either has activity running in foreground)
	 * 
	 * @param context
	 *            Android context.
	 * @param applicationNames
	 *            Application package names.
	 * @return <code>true</code> if has any activity running in foreground; <code>false</code> otherwise.
	 */
	boolean anyForegroundActivities(Context context, List<String> applicationNames);

	/**
	 * Wipes all application data.
	 * 
	 * @param packageName
	 *            Application package name.
	 * @return <code>true</code> if data were wiped; <code>false</code> if error occurred.
	 */
	boolean wipeApplicationData(String packageName);

	/**
	 * Starts default activity of the application.
	 * 
	 * @param packageName
	 *            Application package name.
	 */
	void startDefaultPackageActivity(String packageName);

	/**
	 * Returns information about application.
	 * 
	 * @param packageName
	 *            Application package name.
	 * @return Instance of <code>ApplicationInfo</code> or <code>null</code>.
	 */
	@Nullable
	ApplicationInfo getApplicationInfo(String packageName);

	/**
	 * Returns package names of launchers other than the agent's own.
	 * 
	 * @return immutable collection of non-SOTI launchers.
	 */
	ImmutableCollection<String> getNonSotiLaunchers();
}
