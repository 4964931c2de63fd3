/*
 * Error a PolicyProvider throws when it cannot produce a policy; PolicyManagerImpl rewraps it as
 * PolicyException.
 */
package net.quaritor.mobicontrol.container;

import net.quaritor.mobicontrol.MobiControlException;

public class PolicyLookupException extends MobiControlException {
	public PolicyLookupException(String message, Throwable cause) {
		super(message, cause);
	}
}
