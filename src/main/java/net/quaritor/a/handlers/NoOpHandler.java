package net.quaritor.a.handlers;

import com.google.inject.Inject;

import net.quaritor.deployment.ConnectionSettings;
import net.quaritor.messaging.queue.ControllableMessageQueue;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.KeyValueStore;

/**
 * Config handler that accepts settings and applies none of them.
 */
public class NoOpHandler extends ConfigHandlerBase {

    @Inject
    public NoOpHandler(ControllableMessageQueue connection,
            ConnectionSettings settings, SettingsStorage storage,
            Logger logger) {
        super(connection, settings, storage, logger);
    }

    @Override
    protected void applySettings(KeyValueStore buffer) {
        // Do nothing.
    }

}
