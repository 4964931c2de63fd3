/*
 * Exception subclass whose only constructor passes the given exception to the superclass
 * constructor.
 */
package net.quaritor.mobicontrol.appcontrol;

import net.quaritor.mobicontrol.MobiControlException;

public class ActivityManagerException extends MobiControlException {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates a new instance.
	 *
	 */
	public ActivityManagerException(final Exception e) {
		super(e);
	}
}
