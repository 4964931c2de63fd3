/*
 * Lockdown profile with the fixed id 2, whose base URL is a fixed portal file name appended to the
 * working directory given to it.
 */
package net.quaritor.mobicontrol.lockdown;

import java.util.List;

import net.quaritor.mobicontrol.annotation.Legacy;
import net.quaritor.mobicontrol.lockdown.template.MenuItem;

/**
 * Profile generated from the kiosk lockdown settings.
 *
 */
public class PortalLockdownProfile extends LockdownProfile {

	private static final String PORTAL_FILE_NAME = "mcportal.htz";

	/**
	 * LockdownStorage.getActiveProfile compares the stored profile id against this value and falls
	 * back to it when no id is saved.
	 */
	@Legacy
	static final int PROFILE_ID = 2;

	protected PortalLockdownProfile(final List<MenuItem> menuItems, final String htzWorkingDir) {
		super(menuItems, htzWorkingDir + PORTAL_FILE_NAME);
	}

	@Override
	public int getProfileId() {
		return PROFILE_ID;
	}

}
