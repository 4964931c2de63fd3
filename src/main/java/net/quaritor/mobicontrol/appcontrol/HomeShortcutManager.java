/*
 * Adds or removes a package's shortcut on a given home screen, returning success.
 */
package net.quaritor.mobicontrol.appcontrol;

public interface HomeShortcutManager{

	public boolean addHomeShortcut(final String pkg, final String home);

	public boolean removeHomeShortcut(final String pkg, final String home);
}
