/*
 * Supplies the uninstallApplication step for BaseUninstallCommand by asking
 * ApplicationInstallationService to remove a package from a container. A false result from the
 * service or an ApplicationServiceException becomes a PolicyException, which the override then
 * wraps in a CommandException for its caller.
 */
package net.quaritor.mobicontrol.appcontrol.command;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.ApplicationInstallationService;
import net.quaritor.mobicontrol.appcontrol.ApplicationServiceException;
import net.quaritor.mobicontrol.container.PolicyException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.CommandException;

import org.jetbrains.annotations.NotNull;

/**
 * MDM uninstall command handler.
 */
public class MdmUninstallCommand extends BaseUninstallCommand {
	private final ApplicationInstallationService applicationInstallationService;

	@Inject
	MdmUninstallCommand(
			final ApplicationInstallationService applicationInstallationService,
			@NotNull final Logger logger) {
		// The logger is kept by the base class and read back here through getLogger().
		super(logger);
		this.applicationInstallationService = applicationInstallationService;
	}

	/**
	 * Wraps a PolicyException in a CommandException because this override may only throw
	 * CommandException.
	 */
	@Override
	protected void uninstallApplication(final String packageName, final String containerId) throws CommandException {
		try {
			doUninstallApplication(packageName, containerId);
		} catch (PolicyException e) {
			throw new CommandException(e);
		}
	}

	/**
	 * Returns normally only when the service reports true. The service takes the container id
	 * first and the package name second, the reverse of this method's parameters.
	 */
	private void doUninstallApplication(final String packageName, final String containerId) throws PolicyException {
		boolean uninstalled;
		try {
			// A service exception counts as not uninstalled. A failed uninstallation is reported
			// back to the caller.
			uninstalled = applicationInstallationService.uninstallApplication(containerId, packageName);
		} catch (ApplicationServiceException e) {
			getLogger().debugFormat("[MdmUninstallCommand][uninstallApplication] Uninstallation failed", e);
			uninstalled = false;
		}

		// Logged before the check, so the outcome is recorded whether or not the exception
		// follows.
		getLogger().debugFormat("[MdmUninstallCommand][uninstallApplication] Uninstallation of package %s, container %s status: %s", packageName, containerId, uninstalled);
		if (!uninstalled) {
			throw new PolicyException("Uninstallation of package " + packageName + " failed", null);
		}
	}
}
