/*
 * Error that PolicyManagerImpl.getPolicy throws, carrying the provider's lookup failure as its
 * cause.
 */
package net.quaritor.mobicontrol.container;

import net.quaritor.mobicontrol.MobiControlException;

public class PolicyException extends MobiControlException {
	public PolicyException(String message, Throwable cause) {
		super(message, cause);
	}
}
