/*
 * Creates messages by reflection from a stored message class, calling that class's public
 * constructor that takes a single Logger.
 */
package net.quaritor.comm.provider;

import net.quaritor.comm.BaseMsg;
import net.quaritor.mobicontrol.logging.Logger;

public class ClassMsgProviderFactory<T extends Class<? extends BaseMsg>> implements MsgProviderFactory {

	private final T msgClass;

	public static <T extends Class<? extends BaseMsg>> MsgProviderFactory of(final T msgClass) {
		return new ClassMsgProviderFactory<>(msgClass);
	}

	public ClassMsgProviderFactory(final T msgClass) {
		this.msgClass = msgClass;
	}

	@Override
	public BaseMsg createProvider(final Logger logger) {
		BaseMsg msg = null;
		// If the class has no public Logger-only constructor, or that constructor throws, the
		// error is logged and null is returned, so callers must handle a null message.
		try {
			msg = msgClass.getConstructor(Logger.class).newInstance(logger);
		} catch (final Exception e) {
			logger.error("[UniversalCommMsgProvider][newInstance] Failed to construct class " + msgClass, e);
		}

		return msg;
	}
}
