/*
 * Forwards server-bound messages from the bus to the transport, and buffers them in DsMessageStore
 * while the connection state is not CONNECTED. Messages on the event_log, alert and malware topics
 * are unwrapped from their bundle and converted to a NotifyMsg with the device id from settings.
 * Each one is then either submitted to the executor for sending or saved. When a connection-state
 * message reports CONNECTED, every stored message is loaded, which empties the store, and sent
 * back through the same path.
 */
package net.quaritor.mobicontrol.dsmessage;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.List;
import java.util.concurrent.Executor;

import net.quaritor.comm.AgentConstants;
import net.quaritor.comm.NotifyMsg;
import net.quaritor.messaging.queue.ControllableMessageQueue;
import net.quaritor.comm.connection.state.MachineState;
import net.quaritor.comm.connection.state.StateMachine;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.SubscriberMarker;

import org.jetbrains.annotations.NotNull;

/**
 * Listens on DS notification messages and forwards them to the server,
 * storing them while there is no connection.
 */
@SubscriberMarker
public class DsMessageListener {
    private final DsMessageStore store;
    private final SettingsStorage deviceIdProvider;
    private final StateMachine connectionState;
    private final Executor executor;
    final Logger logger;

    final ControllableMessageQueue transport;

    @Inject
    public DsMessageListener(@NotNull final Executor executor, @NotNull final DsMessageStore store,
                             @NotNull final SettingsStorage deviceIdProvider,
                             @NotNull final ControllableMessageQueue transport,
                             @NotNull final StateMachine connectionState,
                             @NotNull final Logger logger) {
        this.store = store;
        this.transport = transport;
        this.deviceIdProvider = deviceIdProvider;
        this.executor = executor;
        this.logger = logger;
        this.connectionState = connectionState;
    }

    @Subscribe(
            targets = {
                    @MessageTarget( topic = "net.quaritor.mobicontrol.dsNotification.event_log"),
                    @MessageTarget( topic = "net.quaritor.mobicontrol.dsNotification.alert"),
                    @MessageTarget( topic = "net.quaritor.mobicontrol.dsNotification.malware")
            })
    public void onServerMessage(final Message2 e) {
        // A bus message with no parcelable under the message key is dropped without any log entry.
        final ServerMessage message = e.getData().getParcelable(ServerMessage.MESSAGE_KEY);
        if (message != null) {
            forwardMessage(message);
        }
    }

    private void forwardMessage(final ServerMessage message) {
        // Without a device id the message is neither sent nor stored, only logged, so it is lost.
        final Optional<String> deviceId = getDeviceId();
        if (deviceId.isPresent()) {
            final NotifyMsg notifyMsg = message.toNotifyMessage(logger, deviceId.get());
            if (connectionState.getState() == MachineState.CONNECTED) {
                sendNotifyMessage(notifyMsg);
            } else {
                storeMessage(message);
                logger.warning("[DsMessageListener][forwardMessageToServer] Cannot send message - no connection, storing for later");
            }
        } else {
            logger.errorFormat("[DsNotificationListener] DeviceId is empty, cannot send message to DS");
        }
    }

    private Optional<String> getDeviceId() {
        return deviceIdProvider.getValue(AgentConstants.DEVICE_ID_SETTING).getString();
    }

    private void storeMessage(final ServerMessage message) {
        store.save(message);
    }

    @Subscribe(targets = @MessageTarget( topic = "net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED"))
    private void onConnectionStateChanged(final Message2 ev) {
        if (ev.hasState(MachineState.CONNECTED.name())) {
            // If the connection has already dropped again while replaying, forwardMessage saves
            // the message back into the emptied store.
            final List<ServerMessage> messages = store.loadAll();
            for (ServerMessage message : messages) {
                forwardMessage(message);
            }
        }
    }

    public void sendNotifyMessage(final NotifyMsg msg) {
        executor.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        // Once submitted, a message is never stored again, even if the transport
                        // throws. The failure is only logged.
                        try {
                            //Send the message
                            transport.send(msg);
                        } catch (Exception e) {
                            logger.error("[DsMessageListener][run] Error occurred during sending DS message: ", e);
                        }
                    }
                });
    }

}
