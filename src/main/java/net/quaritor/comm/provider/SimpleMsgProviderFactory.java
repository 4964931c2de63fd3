/*
 * Holds no state; every call builds a new ContentInfoMessage that depends only on the logger
 * passed in.
 */
package net.quaritor.comm.provider;

import net.quaritor.comm.BaseMsg;
import net.quaritor.comm.ContentInfoMessage;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * Creates message factory for a {@link ContentInfoMessage}.
 */
public class SimpleMsgProviderFactory implements MsgProviderFactory {

	@Override
	public BaseMsg createProvider(final Logger logger) {
		return new ContentInfoMessage(logger);
	}

}
