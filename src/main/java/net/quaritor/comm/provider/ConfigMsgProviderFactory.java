/*
 * Produces a new DeviceInfoMessage for each request, built from the caller's logger and the
 * DeviceSettings injected at construction.
 */
package net.quaritor.comm.provider;

import com.google.inject.Inject;

import net.quaritor.comm.BaseMsg;
import net.quaritor.comm.DeviceInfoMessage;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.snapshot2.DeviceSettings;

/**
 * Creates message producer for messages related to device configuration changes.
 */
public class ConfigMsgProviderFactory implements MsgProviderFactory {

	private final DeviceSettings deviceSettings;

	@Override
	public BaseMsg createProvider(final Logger logger) {
		return createMessage(logger);
	}

	@Inject
	public ConfigMsgProviderFactory(final DeviceSettings deviceSettings) {
		this.deviceSettings = deviceSettings;
	}

	/**
	 * Public so callers can get the concrete DeviceInfoMessage type; createProvider delegates here
	 * and returns the same object as a BaseMsg.
	 */
	public DeviceInfoMessage createMessage(final Logger logger) {
		return new DeviceInfoMessage(logger, deviceSettings);
	}
}
