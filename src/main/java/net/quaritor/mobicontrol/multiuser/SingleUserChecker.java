/*
 * Checker that treats every user as primary by always returning true.
 */
package net.quaritor.mobicontrol.multiuser;

public class SingleUserChecker implements PrimaryUserChecker {

	@Override
	public boolean isPrimaryUser() {
		return true;
	}

}
