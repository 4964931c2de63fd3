/*
 * Connected session whose end, for any reason, leads to DISCONNECTING; reading, sending and
 * teardown all happen in BaseConnectedState.
 */
package net.quaritor.connection.state;

import android.content.Context;
import android.util.Log;

import net.quaritor.messaging.queue.ControllableMessageQueue;
import net.quaritor.messaging.queue.IncomingMessageProcessor;
import net.quaritor.messaging.queue.SynchronousMessageQueue;
import net.quaritor.comm.connection.state.MachineState;
import net.quaritor.comm.connection.state.StateMachineEnvironment;

public class DsConnectedState extends BaseConnectedState {

    public DsConnectedState(final StateMachineEnvironment stateMachine,
                            final SynchronousMessageQueue incomingQueue,
                            final ControllableMessageQueue outgoingQueue,
                            final IncomingMessageProcessor activeFlag,
                            final Context context) {
        super(stateMachine, incomingQueue, outgoingQueue, activeFlag, context);
    }

    /**
     * Runs after the base activation's finally block has stopped both worker threads and dropped
     * pending outgoing messages.
     */
    @Override
    protected void onActivateFinished2() {
        Log.d("agent", "[DSConnectedState][onActivateFinished] Disconnecting");

        getStateMachine().switchTo(MachineState.DISCONNECTING);
    }

}
