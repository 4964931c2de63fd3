/*
 * Checked exception that only wraps a given throwable as its cause.
 */
package net.quaritor.comm;

//---------------------------------------------------------------
public class CommException extends Exception {
//---------------------------------------------------------------

	public CommException (Throwable e) {
		super(e);
	}


}
