/*
 * Base for location consumers that receive fixes and can be released.
 */
package net.quaritor.mobicontrol.location;

public abstract class AbstractLocationClient implements LocationEventListener {
	abstract void release();
	@Override
	abstract public void onLocationEvent(final LocationEvent loc);
}
