/*
 * Consumes the incoming synchronous queue on one thread. Each taken buffer restarts the inactivity
 * timer. If its peeked size is positive, the buffer is forwarded undecoded to the handler
 * registered under 100. Otherwise it is decoded and given to the handler registered for its type,
 * which gets onConnected before each process call. I/O and communication errors end the loop and
 * ask the state machine to disconnect unless it is already inactive; interruption ends it quietly.
 */
package net.quaritor.messaging.queue;

import java.io.IOException;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import net.quaritor.comm.BaseMsg;
import net.quaritor.comm.BindingQualifier;
import net.quaritor.comm.CommException;
import net.quaritor.a.comm.WakeLockManager;
import net.quaritor.comm.connection.state.ConnectionCommand;
import net.quaritor.comm.connection.state.StateMachine;
import net.quaritor.connection.wire.WireMessageDecoder;
import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.a.handlers.RemoteControlHandler;
import net.quaritor.mobicontrol.location.IncomingMessageHandler;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.pocket.PocketCommMsg;

/**
 * Single consumer of the incoming queue; one pass of run() drains buffers until stopped, then
 * disconnects every handler through notifyDisconnect.
 */
@Singleton
public class IncomingMessageProcessor implements Runnable {
    /**
     * Checked only between takes, so clearing it from another thread stops the loop only after the
     * blocking take returns.
     */
    private volatile boolean running;
    private final Map<Integer, IncomingMessageHandler> handlers;
    private final SynchronousMessageQueue queue;
    private final StateMachine stateMachine;
    private final Logger logger;
    private final WireMessageDecoder messageParser;
    private final InactivityMonitor inactivityMonitor;
    private final WakeLockManager sessionTracker;

    @Inject
    public IncomingMessageProcessor(@BindingQualifier Map<Integer, IncomingMessageHandler> handlers,
                                    SynchronousMessageQueue queue,
                                    StateMachine stateMachine,
                                    Logger logger,
                                    WireMessageDecoder messageParser,
                                    InactivityMonitor inactivityMonitor,
                                    WakeLockManager sessionTracker) {
        this.handlers = handlers;
        this.queue = queue;
        this.stateMachine = stateMachine;
        this.logger = logger;
        this.messageParser = messageParser;
        this.inactivityMonitor = inactivityMonitor;
        this.sessionTracker = sessionTracker;
    }

    @Override
    public void run() {
        try {
            // Set on entry, so a run started after an earlier stop loops again.
            setRunning(true);
            sessionTracker.reloadSettings();
            for (; isRunning(); ) {
                try {
                    BinaryBuffer buffer = queue.take();
                    // Every taken buffer counts as activity, even one that then fails to decode.
                    inactivityMonitor.start();
                    if (hasData(buffer)) {
                        // Handler 100 must be a RemoteControlHandler; if it is missing or of
                        // another type, the runtime exception reaches the outer catch and ends the
                        // loop.
                        sendToServer(buffer);
                    } else {
                        BaseMsg msg = messageParser.decode(buffer);
                        // The inner finally calls release after every iteration, whichever branch
                        // ran and whether or not take returned.
                        sessionTracker.acquire(msg.getType());
                        // A message type with no registered handler is logged and skipped.
                        final IncomingMessageHandler handler = handlers.get(msg.getType());
                        if (handler != null) {
                            handler.onConnected();
                            handler.process(msg);
                        } else {
                            logger.debugFormat("[IncomingMessageProcessor][run] No handler for message type %s",
                                    msg.getType());
                        }
                    }
                } catch (InterruptedException e) {
                    logger.debug("[IncomingMessageProcessor][run] Interrupted");
                    // Interruption ends the loop without a disconnect request.
                    setRunning(false);
                } catch (IOException e) {
                    logger.error("[IncomingMessageProcessor][run] Message processing failed", e);
                    setRunning(false);
                    // Skips the DISCONNECT command while disconnecting, disconnected or waiting,
                    // so a failure during teardown queues no further transition.
                    if (!stateMachine.isInactive()) {
                        stateMachine.handleAction(ConnectionCommand.DISCONNECT);
                    }

                } catch (CommException e) {
                    logger.error("[IncomingMessageProcessor][run] Message processing failed", e);
                    setRunning(false);
                    if (!stateMachine.isInactive()) {
                        stateMachine.handleAction(ConnectionCommand.DISCONNECT);
                    }

                } finally {
                    sessionTracker.release();
                }
            }
        } catch (Exception e) {
            logger.error("[IncomingMessageProcessor][run] Unknown Exception while processing Message Queue", e);
            setRunning(false);
        } finally {
            // Runs on every exit path, so the monitor's timer stops and handlers are told even
            // after an unexpected exception.
            inactivityMonitor.stop();
            notifyDisconnect();
        }
    }

    public synchronized boolean isRunning() {
        return running;
    }

    public synchronized void setRunning(final boolean running) {
        this.running = running;
    }

    /**
     * Calls onDisconnected() on every registered handler, in the map's iteration order.
     */
    private void notifyDisconnect() {
        logger.debug("[IncomingMessageProcessor][sendOnDisconnectToHandlers]");
        for (IncomingMessageHandler handler : handlers.values()) {
            logger.debugFormat("[IncomingMessageProcessor][executing] handler[%s] execute",
                    handler.getClass().getSimpleName());
            handler.onDisconnected();
        }
        logger.debug("[IncomingMessageProcessor][sendOnDisconnectToHandlers]end");
    }

    private void sendToServer(BinaryBuffer buffer) throws IOException {
        ((RemoteControlHandler) handlers.get(100)).forwardInput(buffer);
    }

    private boolean hasData(BinaryBuffer buffer) {
        // Peeks a size from offset 0 over the buffer's whole content.
        return PocketCommMsg.peekSize(buffer.getData(), 0, buffer.size()) > 0;
    }
}
