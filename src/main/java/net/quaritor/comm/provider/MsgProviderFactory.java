package net.quaritor.comm.provider;

import net.quaritor.comm.BaseMsg;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * Creates producers that are able to provide required type of messages for send initialization to a server.
 */
public interface MsgProviderFactory {

	/**
	 * Creates instance of {@link net.quaritor.comm.BaseMsg}.
	 *
	 * @param logger logger to operate with.
	 *
	 * @return corresponding {@link net.quaritor.comm.BaseMsg} instance.
	 */
	BaseMsg createProvider(Logger logger);

}
