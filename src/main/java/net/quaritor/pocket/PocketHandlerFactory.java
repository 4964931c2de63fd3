package net.quaritor.pocket;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.mdmconfig.AgentConfiguration;
import net.quaritor.mobicontrol.settings.SettingsStorage;

/**
 * Creates Pocket Comm protocol handler.
 */
public interface PocketHandlerFactory {

	/**
	 * Create protocol handler.
	 * <p/>
	 * Implementation MUST make it's {@link PocketHandler#isActive()} to return {@code true} when command handing can
	 * start. <br/> {@link PocketHandler#isActive()} will not be called before this method is called.
	 *
	 * @param listener      event listener instance
	 * @param configuration configuration instance.
	 * @param logger        a logger instance.
	 * @param settings      a settings storage.
	 */
	PocketHandler create(PocketListener listener, AgentConfiguration configuration, Logger logger, SettingsStorage settings);
}
