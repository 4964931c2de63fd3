/*
 * One-method contract that takes a kiosk URL string, returns a boolean and may throw
 * LockdownException.
 */
package net.quaritor.mobicontrol.lockdown.kiosk;

import net.quaritor.mobicontrol.lockdown.exceptions.LockdownException;

public interface UrlLauncher {
    boolean route(String url) throws LockdownException;
}
