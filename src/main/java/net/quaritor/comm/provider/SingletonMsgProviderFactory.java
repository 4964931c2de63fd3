/*
 * Hands out one RemoteControlMessage to every caller; it is built once with the logger injected at
 * construction.
 */
package net.quaritor.comm.provider;

import com.google.inject.Inject;

import net.quaritor.comm.BaseMsg;
import net.quaritor.comm.RemoteControlMessage;
import net.quaritor.mobicontrol.logging.Logger;

public class SingletonMsgProviderFactory implements MsgProviderFactory {

	private final RemoteControlMessage message;

	@Inject
	public SingletonMsgProviderFactory(final Logger logger) {
		message = new RemoteControlMessage(logger);
	}

	/**
	 * The logger argument is ignored, and all callers share the same message instance.
	 */
	@Override
	public BaseMsg createProvider(final Logger logger) {
		return message;
	}

}
