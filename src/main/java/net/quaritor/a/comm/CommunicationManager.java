/*
 * Drives the agent's server connection through the state machine, and reacts to connection-state
 * and device-info messages from the message bus. connect() and disconnect() check the current
 * machine state and issue one command. Later state-change messages arrive at
 * onConnectionStateChanged, which sends a device-info snapshot and passes the change on to
 * registered listeners. Device info is built by the provider factory after the shared device
 * settings are reset, then handed to the message queue.
 */
package net.quaritor.a.comm;

import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;

import net.quaritor.comm.DeviceInfoMessage;
import net.quaritor.messaging.queue.ControllableMessageQueue;
import net.quaritor.comm.connection.state.ConnectionCommand;
import net.quaritor.comm.connection.state.MachineState;
import net.quaritor.comm.connection.state.StateMachine;
import net.quaritor.comm.provider.ConfigMsgProviderFactory;
import net.quaritor.mobicontrol.agent.AgentManager;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageDeliveryException;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.SubscriberMarker;
import net.quaritor.mobicontrol.snapshot2.DeviceSettings;

import org.jetbrains.annotations.NotNull;

/**
 * <p>Sends device info when the connection state changes to ENROLLING or CONNECTED
 * (see {@link net.quaritor.comm.connection.state.MachineState}) and notifies
 * registered {@link ConnectionListener}s of connection changes.</p>
 */

@SubscriberMarker
public class CommunicationManager {
    private final StateMachine stateMachine;
    private final AgentManager connectivity;
    private final ControllableMessageQueue sender;
    private final ConfigMsgProviderFactory deviceInfoProvider;
    private final DeviceSettings deviceSettings;
    private final Logger logger;
    /**
     * Listeners are notified in registration order. Duplicates are allowed and each copy is
     * called; removeListener drops only the first match.
     */
    private final List<ConnectionListener> listeners;

    @Inject
    public CommunicationManager(@NotNull final StateMachine stateMachine,
                                @NotNull final AgentManager connectivity,
                                @NotNull final ControllableMessageQueue sender,
                                @NotNull final ConfigMsgProviderFactory deviceInfoProvider,
                                @NotNull final DeviceSettings deviceSettings,
                                @NotNull final Logger logger) {
        this.stateMachine = stateMachine;
        this.connectivity = connectivity;
        this.sender = sender;
        this.deviceInfoProvider = deviceInfoProvider;
        this.deviceSettings = deviceSettings;
        this.logger = logger;
        this.listeners = new LinkedList<>();
    }

    /**
     * Asks the state machine to connect to the enrollment server or, otherwise when registered,
     * to the server, unless a connection is already active or in progress.
     */
    public void connect() {
        logger.debugFormat("[CommunicationManager][connect] - begin - current state: %s",
                stateMachine.getState());

        // In-progress states pass this check too, so repeated connect() calls while connecting or
        // enrolling return here without issuing a second command.
        if (isConnectedState(stateMachine.getState())) {
            return;
        }

        // A known server address takes precedence over registration. With neither, no command is
        // issued and the state is left unchanged.
        if (connectivity.hasServerAddress()) {
            stateMachine.handleAction(ConnectionCommand.CONNECT_TO_ENROLLMENT);
        } else if (connectivity.isRegistered()) {
            stateMachine.handleAction(ConnectionCommand.CONNECT);
        }
    }

    public void disconnect() {
        // This also sends DISCONNECT while a connection or enrollment is still in progress, since
        // those states pass the same check. When already disconnected or disconnecting, nothing
        // happens.
        if (isConnectedState(stateMachine.getState())) {
            stateMachine.handleAction(ConnectionCommand.DISCONNECT);
        }
    }

    public void addListener(ConnectionListener listener){
        listeners.add(listener);
    }

    public void removeListener(ConnectionListener listener){
        listeners.remove(listener);
    }

    /**
     * Sends device info when connected.
     */
    @Subscribe(targets = @MessageTarget(topic = "net.quaritor.mobicontrol.SEND_DEVICE_INFO"))
    public void sendDeviceInfo(Message2 msg) throws MessageDeliveryException {
        logger.debug("[CommunicationManager][sendDeviceInfo] - begin");

        MachineState state = stateMachine.getState();

        // Any other state, including CONNECTING or ENROLLING, ignores the request. Here info is
        // sent with force refresh off, unlike the state-change path, which forces it.
        if (MachineState.CONNECTED == state) {
            logger.debug("[CommunicationManager][sendDeviceInfo] - CONNECTED - sending device info");
            sendInfo(false);
        }

        logger.debug("[CommunicationManager][sendDeviceInfo] - end");
    }

    @Subscribe(targets = @MessageTarget(topic = "net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED"))
    public void onConnectionStateChanged(Message2 msg) throws MessageDeliveryException {
        logger.debugFormat("[CommunicationManager][connectionStateChanged] - begin - message: %s", msg);

        // The branches are exclusive and checked in this order. A state message for any other
        // state, such as CONNECTING, is logged and otherwise ignored.
        if(isConnectedMessage(msg)) {
            notifyConnected();
        }else if(isEnrolling(msg)) {
            // Enrolling sends forced device info but notifies no listener.
            sendInfo(true);
        }else if(isDisconnectingMessage(msg)){
            notifyDisconnecting();
        } else if (isDisconnectedMessage(msg)) {
            notifyDisconnected();
        }

        logger.debug("[CommunicationManager][connectionStateChanged] - end");
    }

    public boolean isDisconnected() {
        // True only for DISCONNECTED; a DISCONNECTING machine reports false.
        return stateMachine.getState() == MachineState.DISCONNECTED;
    }

    private void notifyDisconnected(){
        for(ConnectionListener listener: listeners){
            listener.onDisconnected();
        }
    }

    private void notifyDisconnecting(){
        for(ConnectionListener listener: listeners){
            listener.onDisconnecting();
        }
    }

    private void notifyConnected() throws MessageDeliveryException {
        // Info is sent before the listeners run, so if the send throws, onConnected is never
        // called for this state change.
        sendInfo(true);

        for(ConnectionListener listener: listeners){
            listener.onConnected();
        }
    }

    private void sendInfo(boolean isForce) throws MessageDeliveryException {
        try {
            // The force flag and the reset are applied to the shared settings before the message
            // is created. Each call overwrites the flag left by the previous one.
            deviceSettings.setForceRefresh(isForce);
            deviceSettings.reset();
            DeviceInfoMessage message = deviceInfoProvider.createMessage(logger);
            sender.sendPrepared(message);
        } catch (Exception e) {
            logger.error("[CommunicationManager][receive] Failed to send device info", e);
            throw new MessageDeliveryException(e);
        }
    }

    private static boolean isConnectedState(MachineState state){
        return state == MachineState.CONNECTED
                || state == MachineState.CONNECTING
                || state == MachineState.ENROLLING
                || state == MachineState.CONNECTING_TO_ENROLLMENT_SERVER;
    }

    private static boolean isEnrolling(Message2 msg) {
        // Each of these predicates requires both the state-changed action and the matching state
        // name, so a message carrying only one of them matches none.
        return msg.hasAction("net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED") && msg.hasState(MachineState.ENROLLING.name());
    }

    private static boolean isConnectedMessage(Message2 msg) {
        return msg.hasAction("net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED") && msg.hasState(MachineState.CONNECTED.name());
    }

    private static boolean isDisconnectingMessage(Message2 msg) {
        return msg.hasAction("net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED")
                && msg.hasState(MachineState.DISCONNECTING.name());
    }

    private static boolean isDisconnectedMessage(Message2 msg) {
        return msg.hasAction("net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED")
                && msg.hasState(MachineState.DISCONNECTED.name());
    }
}
