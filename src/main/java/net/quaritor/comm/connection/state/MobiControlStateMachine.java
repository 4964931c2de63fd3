/*
 * Runs connection states as Runnables built by factories keyed by MachineState, with this object
 * passed to each factory as the state's environment. Construction picks a map key marked as
 * starting and submits its state to a single-thread run executor. Commands go to the current
 * State's handleAction, and states request transitions through switchTo. switchTo queues each
 * switch on a second single-thread executor, so switches apply one at a time in request order. A
 * switch creates the target state, updates currentState, submits the new state to the run executor
 * and broadcasts a state change message naming the previous state.
 */
package net.quaritor.comm.connection.state;

import android.os.Bundle;

import com.google.common.base.Optional;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;
import javax.inject.Singleton;

import net.quaritor.connection.wire.ConnectionContext;
import net.quaritor.deployment.DeploymentServer;
import net.quaritor.mobicontrol.event.EventMessage;
import net.quaritor.mobicontrol.event.EventType;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.util.Preconditions2;

import org.jetbrains.annotations.NotNull;

@Singleton
public class MobiControlStateMachine implements StateMachine, StateMachineEnvironment {
    public static final String SERVER_KEY = "Server";
    public static final String PREV_STATE_KEY = "PrevState";
    /**
     * After construction this is written only on the notification thread, but getState, isInactive
     * and switchTo read it from any thread, hence volatile.
     */
    volatile MachineState currentState;
    volatile State state;
    final Logger logger;
    /**
     * Must hold a factory for every state a transition can target; an unknown target throws
     * InvalidStateException, which switchTo catches, logs and drops.
     */
    private final Map<MachineState, StateFactory> stateFactories;
    private final ConnectionContext context;
    private final MessageBus messageBus;
    /**
     * Runs each State's run in submission order on one thread, so a state whose run never returns
     * keeps every later state from starting.
     */
    final ExecutorService executor;
    /**
     * Applies switches off the caller's thread, so switchTo returns before the switch takes
     * effect.
     */
    private final ExecutorService notificationExecutor;

    @Inject
    public MobiControlStateMachine(@StateBinding Map<MachineState, StateFactory> stateFactories, ConnectionContext context, MessageBus messageBus, Logger logger) {
        this.logger = logger;
        Preconditions2.checkNotNull(stateFactories, "states parameter can't be null.");
        Preconditions2.checkNotNull(context, "context parameter can't be null.");
        Preconditions2.checkNotNull(messageBus, "messageBus parameter can't be null.");

        this.stateFactories = stateFactories;
        this.context = context;
        this.messageBus = messageBus;
        this.executor = Executors.newSingleThreadExecutor();
        this.notificationExecutor = Executors.newSingleThreadExecutor();
        // Called last because the factory receives this object and the starting state is submitted
        // at once.
        initStartingState();
    }

    private void initStartingState() {
        // If several keys are starting states, map iteration order decides which one wins; with
        // none, construction fails with InvalidStateException.
        for (MachineState candidate : this.stateFactories.keySet()) {
            if (candidate.isStartingState()) {
                this.currentState = candidate;
                this.state = newStateInstance(candidate);
                this.executor.submit(this.state);
                return;
            }
        }

        throw new InvalidStateException("++[MobiControlStateMachine][setStartingState] No starting state exists");
    }

    final State createState(MachineState machineState) {
        return newStateInstance(machineState);
    }

    private State newStateInstance(MachineState machineState) {
        if (!this.stateFactories.containsKey(machineState)) {
            throw new InvalidStateException("[MobiControlStateMachine][newStateInstance] Unknown state: " + machineState);
        }
        return (this.stateFactories.get(machineState)).create(this);
    }

    @Override
    public void handleAction(ConnectionCommand action) {
        this.state.handleAction(action);
    }

    @Override
    public MachineState getState() {
        return this.currentState;
    }

    @Override
    public boolean isInactive() {
        // WAITING counts as inactive along with the two disconnect states, so
        // IncomingMessageProcessor sends no DISCONNECT on errors in any of them.
        return (this.currentState == MachineState.DISCONNECTING || this.currentState == MachineState.DISCONNECTED || this.currentState == MachineState.WAITING);

    }

    @Override
    public void switchTo(@NotNull final MachineState target) {
        this.logger.debugFormat("[MobiControlStateMachine][switchTo] Request to switch to to %s ", target);
        // Reads currentState before earlier queued switches have applied, so it can pass a target
        // that becomes current by the time the task runs.
        if (target != this.currentState) {
            notificationExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    // Checked again where the switches are applied in order: two quick requests for
                    // the same target (two connects) would otherwise run that state twice.
                    if (target == currentState) {
                        return;
                    }
                    try {
                        State previous = state;
                        // The new state is created before anything changes; if create throws,
                        // state and currentState keep their old values and the error is only
                        // logged.
                        state = createState(target);
                        logger.debugFormat("[MobiControlStateMachine][switchTo] switching from %s to %s start", previous.getClass().getSimpleName(), state.getClass().getSimpleName());
                        MachineState previousState = currentState;
                        currentState = target;
                        // The new state starts only after the previous state's run has returned on
                        // the run executor.
                        executor.submit(state);
                        // Sent from the notification thread, possibly before the new state has
                        // begun running.
                        notifyStateChange(target, previousState);
                        logger.debugFormat("[MobiControlStateMachine][switchTo] switching from %s to %s end", previous.getClass().getSimpleName(), state.getClass().getSimpleName());
                    } catch (Exception e) {
                        logger.error("[MobiControlStateMachine][switchTo] failed to instantiate state " + target, e);
                    }
                }
            });
        }
    }

    @Override
    public void notifyStateChange(MachineState newState, MachineState previousState) {
        Bundle bundle = new Bundle();
        Optional<DeploymentServer> optional = context.getEndpoint();
        // The server entry is an empty string when the context has no endpoint. The previous state
        // travels as its ordinal, so reordering MachineState changes what receivers read.
        bundle.putString(SERVER_KEY, optional.isPresent() ? optional.get().getAddress() : "");
        bundle.putInt(PREV_STATE_KEY, previousState.ordinal());
        this.logger.infoFormat("[MobiControlStateMachine][sendStateChangeNotification] sending state change notification %s", new Object[]{newState});
        this.messageBus.sendMessage(Message2.create(BusActions.CONNECTION_STATE_CHANGED_ACTION, newState.name(), bundle));
    }

    @Override
    public void logEvent(String message) {
        Bundle bundle = new Bundle();
        // Stamps the entry with the current time as an info-level log event.
        bundle.putParcelable("message", new EventMessage(EventType.EVENT_LOG_INFO, new Date(System.currentTimeMillis()), message));
        Message2 logMessage = Message2.create("net.quaritor.mobicontrol.ADD_LOG_EVENT", null, bundle);
        this.messageBus.sendMessage(logMessage);
    }

    @Override
    @NotNull
    public ConnectionContext getContext() {
        return this.context;
    }
}
