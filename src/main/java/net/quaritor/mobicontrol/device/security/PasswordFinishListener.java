/*
 * Callback PasswordFinishChecker calls once, on its own thread, when polling ends.
 */
package net.quaritor.mobicontrol.device.security;

interface PasswordFinishListener {
	public void onFinish();
}
