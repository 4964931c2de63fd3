/*
 * Returns a new CommFileBlockMsg on every call, combining the caller's logger with the
 * DeviceEnvironment injected once at construction, so calls share no message state.
 */
package net.quaritor.comm.provider;

import com.google.inject.Inject;

import net.quaritor.comm.BaseMsg;
import net.quaritor.comm.CommFileBlockMsg;
import net.quaritor.mobicontrol.storage.DeviceEnvironment;
import net.quaritor.mobicontrol.logging.Logger;

public class QueuedMsgProviderFactory implements MsgProviderFactory {

	private final DeviceEnvironment deviceEnvironment;

	@Inject
	public QueuedMsgProviderFactory(final DeviceEnvironment deviceEnvironment) {
		this.deviceEnvironment = deviceEnvironment;
	}

	@Override
	public BaseMsg createProvider(final Logger logger) {
		return new CommFileBlockMsg(logger, deviceEnvironment);
	}

}
