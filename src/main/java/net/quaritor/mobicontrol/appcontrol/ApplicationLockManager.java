package net.quaritor.mobicontrol.appcontrol;

import org.jetbrains.annotations.NotNull;

/**
 * Per-package switches for blocking or allowing installation and uninstallation.
 */
public interface ApplicationLockManager {
	/**
	 * Allows application uninstallation.
	 * 
	 * @param applicationPackageName
	 *            Application package name.
	 */
    void enableApplicationUninstallation(@NotNull String applicationPackageName);

	/**
	 * Prevents application uninstallation.
	 * 
	 * @param applicationPackageName
	 *            Application package name.
	 */
    void disableApplicationUninstallation(@NotNull String applicationPackageName);

	/**
	 * Allows application installation.
	 * 
	 * @param applicationPackageName
	 *            Application package name.
	 */
    void enableApplicationInstallation(@NotNull String applicationPackageName);

	/**
	 * Prevents application installation.
	 * 
	 * @param applicationPackageName
	 *            Application package name.
	 */
    void disableApplicationInstallation(@NotNull String applicationPackageName);
}
