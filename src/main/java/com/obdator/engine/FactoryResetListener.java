package com.obdator.engine;

/**
 * The FactoryResetListener interface provides methods for
 * receiving notification when Factory Reset is detected.
 */
public interface FactoryResetListener {

	/**
	 * This method is called whenever factory reset for phone has been
	 * detected.  This provides an opportunity for the application to
	 * clean up sensitive information.
	 */
	public void factoryResetDetection();
}
