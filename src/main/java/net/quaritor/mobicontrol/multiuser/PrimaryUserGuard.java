/*
 * Exposes the primary-user check through whichever PrimaryUserChecker the active module bound,
 * delegating each call without caching.
 */
package net.quaritor.mobicontrol.multiuser;

import com.google.inject.Inject;

public class PrimaryUserGuard {
	
	private final PrimaryUserChecker checker;

	@Inject
	public PrimaryUserGuard(PrimaryUserChecker checker) {
		this.checker = checker;
	}

	public boolean isPrimaryUser() {
		return checker.isPrimaryUser();
	}

}
