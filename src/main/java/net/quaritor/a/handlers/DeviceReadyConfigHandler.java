/*
 * Config handler whose own stage publishes the whole received config, serialized, as a
 * device-ready event after the base class has stored the common fields.
 */
package net.quaritor.a.handlers;

import android.os.Bundle;

import com.google.inject.Inject;

import net.quaritor.deployment.ConnectionSettings;
import net.quaritor.messaging.queue.ControllableMessageQueue;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.DeliveryStrategies;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.KeyValueStore;

/**
 * Forwards the received device configuration to the message bus as a device-ready broadcast.
 */
public class DeviceReadyConfigHandler extends ConfigHandlerBase
{
    private final MessageBus eventBus;

    @Inject
    public DeviceReadyConfigHandler(
        ControllableMessageQueue messageQueue,
        ConnectionSettings connectionSettings,
        SettingsStorage storage,
        Logger logger,
        MessageBus eventBus)
    {
        super(messageQueue, connectionSettings, storage, logger);
        this.eventBus = eventBus;
    }

    @Override
    protected void applySettings(KeyValueStore settings)
    {
        // Sent asynchronously, so processing and the reply to the server do not wait on bus
        // listeners.
        eventBus.send(logConfig(settings), DeliveryStrategies.<Message2>asynchronous());
    }

    /**
     * Builds the device-ready event rather than logging: the serialized config goes under the
     * settings key, with an empty second argument; unrelated to the base class's private method of
     * the same name.
     */
    private static Message2 logConfig(KeyValueStore settings)
    {
        Bundle extras = new Bundle();
        extras.putString("settings", settings.serialize());

        return Message2.create("net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY", "", extras);
    }
}
