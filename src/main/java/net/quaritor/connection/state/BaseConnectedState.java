/*
 * Runs a live connection session on the state's own thread. Activation wraps the context's stream
 * in a framed channel, starts a sender thread and an incoming-processor thread, and logs the
 * connected event. It then reads frames and hands each one to the incoming queue until the stream
 * ends, a read fails or the thread is interrupted. The finally block tears down in a fixed order,
 * after which the subclass's onActivateFinished2 picks the next state. interruptExecution, called
 * from another thread or by the sender on a write failure, closes the stream and interrupts the
 * reader so this loop can end.
 */
package net.quaritor.connection.state;

import android.content.Context;

import com.google.common.base.Optional;

import java.io.IOException;

import net.quaritor.messaging.queue.ControllableMessageQueue;
import net.quaritor.messaging.queue.IncomingMessageProcessor;
import net.quaritor.messaging.queue.SynchronousMessageQueue;
import net.quaritor.comm.connection.state.MachineState;
import net.quaritor.comm.connection.state.StateMachineEnvironment;
import net.quaritor.connection.wire.FramedWireChannel;
import net.quaritor.connection.wire.SocketStream;
import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.deployment.DeploymentServer;
import net.quaritor.mobicontrol.resources2.StringResourceIds;

public abstract class BaseConnectedState extends BaseConnectionMachineState {

    private final SynchronousMessageQueue incomingQueue;
    final ControllableMessageQueue outgoingQueue;
    private final IncomingMessageProcessor activeFlag;
    private final Context context;
    /**
     * Created once in the constructor; a Thread can be started only once, so each instance
     * supports a single activation.
     */
    private final Thread incomingThread;
    FramedWireChannel socketChannel;
    private OutgoingMessageQueueProcessor outgoingProcessor;
    /**
     * Set at the start of activation and read by interruptExecution from other threads, hence
     * volatile; it is the same thread that BaseConnectionMachineState.run records, since run calls
     * onDisconnect directly.
     */
    private volatile Thread mainThread;

    protected BaseConnectedState(final StateMachineEnvironment stateMachine, final SynchronousMessageQueue incomingQueue,
                                 final ControllableMessageQueue outgoingQueue,
                                 final IncomingMessageProcessor activeFlag,
                                 final Context context) {
        super(stateMachine);

        this.incomingQueue = incomingQueue;
        this.outgoingQueue = outgoingQueue;
        this.activeFlag = activeFlag;
        this.context = context;
        // The name suffix is the current milliseconds modulo 1000, so it ranges from 0 to 999; at
        // a clock reading ending in 123 the thread is called "[INCOMING][123]".
        this.incomingThread = new Thread(this.activeFlag, String.format("[INCOMING][%s]", System.currentTimeMillis() % 1000));
    }

    @Override
    public void onDisconnect() {
        mainThread = Thread.currentThread();

        mainThread.setName(String.format("[%s][%s]", getClass().getSimpleName(), this.hashCode()));

        getLogger().debugFormat("[BaseConnectedState][activate] Main working thread is %s", mainThread.getName());

        try {
            // Without a stream there is nothing to read. The early return still passes through
            // finally, where the null check in stopOutgoingThread and the running check in
            // stopIncomingThread cope with threads that were never started.
            Optional<SocketStream> socketOptional = getStateMachine().getContext().getStream();
            if (!socketOptional.isPresent()) {
                getLogger().errorFormat("[BaseConnectedState][activate] the guardedSocket is invalid ... exiting Connected state");
                return;
            }

            // Must be assigned before startOutgoingThread, because the sender reads socketChannel
            // directly; starting the thread afterwards makes the assignment visible to it.
            socketChannel = new FramedWireChannel(socketOptional.get());

            startOutgoingThread();
            startIncomingThread();
            reportConnected();

            // A null frame from receive marks the end of the stream and ends the session the same
            // way an I/O error does.
            while (!mainThread.isInterrupted()) {
                BinaryBuffer binaryBuffer = socketChannel.receive();
                if (binaryBuffer == null) {
                    break;
                }

                incomingQueue.put(binaryBuffer);
            }
        } catch (IOException e) {
            getLogger().error("[BaseConnectedState][activate] Connected state failed with I/O Error", e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            getLogger().error("[BaseConnectedState][activate] Connected state interrupted", e);
        } finally {
            // Teardown order: the queue is disabled first, mirroring the enable done by
            // BaseConnectingState on success, then both worker threads are stopped. Only then are
            // pending outgoing messages dropped, so nothing queued for this session is sent later.
            outgoingQueue.disable();
            stopOutgoingThread();
            stopIncomingThread();
            outgoingQueue.clear();
        }
    }

    private void reportConnected() {
        Optional<DeploymentServer> serverOptional = getStateMachine().getContext().getEndpoint();
        if (serverOptional.isPresent()) {
            String serverAddress = serverOptional.get().getHost();
            getStateMachine().logEvent(context.getString(StringResourceIds.str_device_connected, serverAddress));
        }
    }

    private void startIncomingThread() {
        incomingThread.start();
    }

    private void stopIncomingThread() {
        // Acts only while the processor reports running, so a processor whose thread was never
        // started or has already stopped is left alone.
        if (activeFlag.isRunning()) {
            activeFlag.setRunning(false);
            incomingThread.interrupt();
        }
    }

    private void startOutgoingThread() {
        this.outgoingProcessor = new OutgoingMessageQueueProcessor(this);
        this.outgoingProcessor.start();
    }

    private void stopOutgoingThread() {
        // the processor is not created yet when activation ends before the channel is set up
        if (this.outgoingProcessor != null && this.outgoingProcessor.isAlive()) {
            this.outgoingProcessor.interrupt();
        }
    }

    @Override
    protected void interruptExecution() {
        getLogger().debug("[BaseConnectedState][interruptExecution] stopping");

        // The stream is closed before the interrupt so that a receive blocked in the main loop has
        // a way to return; the interrupt then stops the loop at its next check. This override does
        // not call the base version, so the state thread is reached through mainThread instead.
        Optional<SocketStream> socketOptional = getStateMachine().getContext().getStream();
        if (socketOptional.isPresent()) {
            try {
                getLogger().debug("[BaseConnectedState][interruptExecution] closing the guarded Socket");
                socketOptional.get().close();
            } catch (IOException e) {
                getLogger().error("[BaseConnectedState][interruptExecution] guarded Socket closing Exception ", e);
            }
        }

        // mainThread stays null until activation begins, so an earlier call only closes the
        // stream.
        if (mainThread != null && mainThread.isAlive()) {
            getLogger().debug("[BaseConnectedState][interruptExecution] interrupting control thread");
            mainThread.interrupt();
        }
    }

    @Override
    protected void onDisconnect2() {
        // Stops the running session first, then requests DISCONNECTING.
        interruptExecution();
        getStateMachine().switchTo(MachineState.DISCONNECTING);
    }

}
