package net.quaritor.mobicontrol.multiuser;

/**
 * Interface to check if current user is Primary user of the Device or not.
 */
public interface PrimaryUserChecker {

	/**
	 * Method to check current user and check if user is Primary or not.
	 *
	 * @return <code>true</code> if user is primary <code>false</code> otherwise
	 */
	boolean isPrimaryUser();

}
