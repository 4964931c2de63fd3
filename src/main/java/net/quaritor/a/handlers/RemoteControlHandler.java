package net.quaritor.a.handlers;

import java.io.IOException;

import javax.inject.Inject;

import net.quaritor.comm.CommException;
import net.quaritor.comm.RcFlag;
import net.quaritor.comm.RemoteControlMessage;
import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.messaging.queue.ControllableMessageQueue;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.mdmconfig.AgentConfiguration;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.pocket.PocketHandler;
import net.quaritor.pocket.PocketHandlerFactory;

/**
 * Remote control message processor: handles the commands of a message one by
 * one. Supports session start, stop and commands forwarding.
 */
public class RemoteControlHandler extends
        MessageHandlerBase<RemoteControlMessage> {
    private PocketHandler rcSession;
    private final PocketHandlerFactory rcEngineFactory;
    private final AgentConfiguration rcSettings;
    private final SettingsStorage storage;

    @Inject
    public RemoteControlHandler(ControllableMessageQueue connection,
            Logger logger, PocketHandlerFactory rcEngineFactory,
            AgentConfiguration rcSettings, SettingsStorage storage) {
        super(connection, logger);
        this.rcEngineFactory = rcEngineFactory;
        this.rcSettings = rcSettings;
        this.storage = storage;
    }

    public SettingsStorage getStorage() {
        return storage;
    }

    /**
     * Only one session can exist: finding a second one stops the old one and then throws.
     */
    private void startRemoteControl() {
        if (rcSession != null) {
            stopRemoteControl();

            throw new IllegalStateException(
                    "rcEngine is not able to manage more than one connection");
        }

        rcSession = rcEngineFactory.create(this, rcSettings, getLogger(),
                getStorage());

        rcSession.start();
    }

    private synchronized void stopRemoteControl() {
        getLogger().debug(
                "[IncomingMessageProcessor][stopRemoteControl]"); //$NON-NLS-1$
        if (rcSession != null) {
            rcSession.stop();
        }

        rcSession = null;
    }

    public void forwardInput(BinaryBuffer buffer) throws IOException {
        if (rcSession != null) {
            rcSession.handleResponse(buffer);
        }
    }

    @SuppressWarnings("PMD.AvoidBranchingStatementAsLastInLoop")
    private void processRequest(RemoteControlMessage message)
            throws CommException, IOException {
        boolean makeRequest = true;

        // An active session is replaced only when RCF_FORCE_RC is set; otherwise the message is
        // marked failed and the existing session handles the commands.
        if ((rcSession != null) && rcSession.isActive()) {
            if (message.hasFlag(RcFlag.RCF_FORCE_RC)) {
                stopRemoteControl();
                getLogger().info(
                        "Stopping active RC session, and starting the new one");
            } else {
                message.markFailed();
                makeRequest = false;
            }
        }

        if (makeRequest) {
            message.advanceStage();
            startRemoteControl();
        }

        BinaryBuffer pcCommands = message.getPcCommands();

        if (pcCommands != null) {
            BinaryBuffer result = new BinaryBuffer();
            // Each command byte is answered by the byte, an int status and the payload; a zero
            // byte ends the list.
            while (pcCommands.remaining() > 0) {
                byte command = pcCommands.nextByte();

                if (command == 0) {
                    break;
                }

                BinaryBuffer payload = pcCommands.copy();

                // rcSession is null here if the only session stopped after failing to start.
                int status = rcSession.handleCommand(command, payload);

                result.writeUnsignedByte(command);
                result.writeInt(status);
                result.writeSizedBuffer(payload);
            }
            message.setPcCommands(result);
        }

        send(message);
    }

    @Override
    public void process(RemoteControlMessage message) throws CommException {
        try {
            processRequest(message);
        } catch (IOException e) {
            throw new CommException(e);
        }
    }

    @Override
    public void onDisconnected() {
        super.onDisconnected();
        // A disconnect always ends any remote control session that was running.
        stopRemoteControl();
    }

    @Override
    public void onPocketDisconnect() {
        // the remote control session ends with the pocket connection
        stopRemoteControl();
    }
}
