/*
 * Builds a new CommFileInfoMsg on every call from the caller's logger and the DeviceEnvironment
 * injected once at construction, so each caller gets its own message object that shares nothing
 * with other callers.
 */
package net.quaritor.comm.provider;

import com.google.inject.Inject;

import net.quaritor.comm.BaseMsg;
import net.quaritor.comm.CommFileInfoMsg;
import net.quaritor.mobicontrol.storage.DeviceEnvironment;
import net.quaritor.mobicontrol.logging.Logger;

public class BufferedMsgProviderFactory implements MsgProviderFactory {

	private final DeviceEnvironment deviceEnvironment;

	@Inject
	public BufferedMsgProviderFactory(final DeviceEnvironment deviceEnvironment) {
		this.deviceEnvironment = deviceEnvironment;
	}

	@Override
	public BaseMsg createProvider(final Logger logger) {
		return new CommFileInfoMsg(logger, deviceEnvironment);
	}
}
